/*
 * Bottom sheet that hosts a PlayerFragment2 as a child fragment and passes it the player type and
 * multi-player frame index it was given. While started, it listens on the default EventBus for
 * CloseLiveFragmentDialog and closes on any such event. On dismiss it clears
 * DialogLauncher.multiPlayerDialog and posts its own CloseLiveFragmentDialog carrying its frame
 * index.
 */
package com.zallavan.chattyradio.dialogs2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.fragments.PlayerFragment2;
import com.zallavan.chattyradio.models.event.CloseLiveFragmentDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LiveFragmentDialog extends BottomSheetDialogFragment {

    /**
     * These defaults apply when an argument is missing: type "tv" and frame 0.
     */
    private String dialogType = "tv";

    private int multiPlayerFrame = 0;

    private void onOkClick(View v) {
        dismiss();
    }

    @SuppressLint("PrivateResource")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout modalBottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);

                if (modalBottomSheet != null) {
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(modalBottomSheet);
                    behavior.setSkipCollapsed(true);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        return bottomSheetDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        LayoutInflater inflate = (LayoutInflater) requireActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View rootView = inflate.inflate(R.layout.dialog_live_fragment, container, false);

        Bundle b = getArguments();

        if (b != null) {
            if (b.containsKey("type")) {
                // containsKey is true even for a stored null, so dialogType can become null here
                // and is passed on as null.
                dialogType = b.getString("type");
            }

            if(b.containsKey("KEY_MULTY_PLAYER_FRAME")){
                multiPlayerFrame =  b.getInt("KEY_MULTY_PLAYER_FRAME");
            }
        }

        PlayerFragment2 pf = new PlayerFragment2();

        // The fresh Bundle carries only these two values, so no other arguments of this dialog
        // reach the player.
        b = new Bundle();

        b.putString("type", dialogType);
        b.putInt("KEY_MULTY_PLAYER_FRAME", multiPlayerFrame);

        pf.setArguments(b);

        // Because the child fragment manager is used, the player is tied to this dialog's
        // lifecycle. replace swaps out any player already in R.id.fragment.
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in,
                R.anim.fade_out).replace(R.id.fragment, pf).commit();

        ImageButton okButton = rootView.findViewById(R.id.ok_button);


        okButton.setOnClickListener( v -> onOkClick(v));

        okButton.requestFocus();

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the launcher's static reference, then posts a close event with this dialog's
        // frame index and false.
        DialogLauncher.multiPlayerDialog = null;

        EventBus.getDefault().post(new CloseLiveFragmentDialog(multiPlayerFrame, false));
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Sets the sheet's content directly and makes the parent container transparent, so only
        // the layout's own background shows; setupDialog is a restricted hook, hence
        // RestrictedApi.
        View v = View.inflate(getContext(), R.layout.dialog_live_fragment, null);
        dialog.setContentView(v);
        ((View)v.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    private void dismissDialog(){
        dismiss();
    }

    ///////////////////////////// Events //////////////////////////////////////////////////////////

    @Subscribe
    public void onMessageEvent(final CloseLiveFragmentDialog event) {
        // A plain @Subscribe runs on the posting thread, so dismissal is moved to the UI thread.
        // The event's frame is not checked, so every started instance closes. Once detached,
        // getActivity() is null and the event is ignored.
        if(getActivity() != null) {
            getActivity().runOnUiThread( () -> dismissDialog());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop; events posted while the dialog is
        // stopped do not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
