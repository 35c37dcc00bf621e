/*
 * Inflates the intro's closing slide and wires its start button so that it reports success to the
 * hosting activity and closes it.
 */
package com.zallavan.chattyradio.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zallavan.chattyradio.R;

/**
 * The last slide of the intro: its start button ends the intro (IntroActivity hides skip, done and
 * back), handing the first launch back to StartActivity.
 */
public class SetupSlide extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setup_slide, container, false);
        v.findViewById(R.id.start_button).setOnClickListener(view -> {
            // The fragment may already be detached when the click arrives. getActivity is then
            // null and the click does nothing.
            if (getActivity() != null) {
                // The result has to be set before finish for the launching screen to receive
                // RESULT_OK.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
        return v;
    }
}
