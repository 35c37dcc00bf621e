/*
 * Opens a conversation by replacing the chat_frame container with a new ChatFragment that receives
 * the friend as JSON, using fade animations and adding a back-stack entry.
 */
package com.zallavan.chattyradio.messaging.utils;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.messaging.ui.ChatFragment;

public class LiveChatNavigator {

    /**
     * A null context is ignored. Any other context must be a FragmentActivity, because it is cast
     * to reach the fragment manager.
     */
    public static void openLiveChat(Context context, String friendJson) {
        if (context == null) {
            return;
        }
        Fragment chatFragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString("ATTR_FRIEND", friendJson);
        args.putString("activity", "ACTIVITY_LIVE");
        chatFragment.setArguments(args);
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in,
                R.anim.fade_out).replace(R.id.chat_frame, chatFragment).addToBackStack(ChatFragment.class.getSimpleName()).commit();
    }

}
