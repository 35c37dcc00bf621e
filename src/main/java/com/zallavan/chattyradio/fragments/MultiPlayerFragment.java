/*
 * Inflates the chooser and wires its four buttons in order, so the button at index i starts
 * MultyPlayerActivity with i + 2 in KEY_DATA.
 */
package com.zallavan.chattyradio.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.activities.MultyPlayerActivity;

/** The drawer's multi-player item: choose 2 to 5 players and open the grid with that many cells. */
public class MultiPlayerFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multi_player, container, false);
        int[] buttons = {R.id.multi_player_2, R.id.multi_player_3, R.id.multi_player_4, R.id.multi_player_5};
        for (int i = 0; i < buttons.length; i++) {
            // Copied into a final local on each pass so that each lambda keeps its own count; for
            // example, the third button sends 4.
            final int players = i + 2;
            view.findViewById(buttons[i]).setOnClickListener(v ->
                    startActivity(new Intent(getContext(), MultyPlayerActivity.class).putExtra("KEY_DATA", players)));
        }
        return view;
    }
}
