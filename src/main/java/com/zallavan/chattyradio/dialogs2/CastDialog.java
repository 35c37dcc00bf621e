/*
 * Bottom sheet offering two ways to cast: a MiraCast launch and a web cast of one live item. The
 * item arrives as JSON under the "LIVE_MODEL" argument, and onCreateView parses it into liveModel,
 * which only the web cast path reads. Both handlers call CastLauncher with the fragment's context
 * and activity, then dismiss.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.helpers.CastLauncher;
import com.zallavan.chattyradio.models.data.LiveModel;

public class CastDialog extends BottomSheetDialogFragment {

    /**
     * Null until onCreateView finds a LIVE_MODEL argument, and stays null without one; the web
     * cast option then shows a message instead.
     */
    private LiveModel liveModel;

    private void onMiraCastClick(View v) {
        if (getContext() != null && getActivity() != null) {
            // Casting starts before dismiss, while the context and activity just checked are still
            // at hand.
            CastLauncher.startMiraCast(getContext(), getActivity());
            dismiss();
        }
    }

    private void onWebCastClick(View v) {
        if (getContext() != null && getActivity() != null) {

            // With no live item there is nothing to hand to the web caster, so a long toast
            // explains the limit; the sheet is dismissed either way.
            if(liveModel == null){
                Toast.makeText(getContext(), getText(R.string.message_web_caster_limit), Toast.LENGTH_LONG).show();
            }else {

                CastLauncher.startWebCast(getContext(), getActivity(), liveModel);
            }

            dismiss();
        }
    }

    @SuppressLint("PrivateResource")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Once shown, the sheet is expanded and the collapsed state is skipped, so a swipe down
        // hides it.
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
        View rootView = inflate.inflate(R.layout.dialog_cast, container, false);

        // Arguments are parsed and buttons wired only when both context and activity are present;
        // otherwise the layout is returned with no click handlers.
        if (getContext() != null && getActivity() != null) {
            Bundle b = getArguments();
            if (b != null) {
                // A missing key or a stored null leaves liveModel as it was.
                if (b.getString("LIVE_MODEL") != null) {
                    liveModel = LiveModel.fromJson(b.getString("LIVE_MODEL"));
                }
            }

            rootView.findViewById(R.id.mira_cast_textView).setOnClickListener(v -> onMiraCastClick(v));
            rootView.findViewById(R.id.web_caster_textView).setOnClickListener(v -> onWebCastClick(v));

        }
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


}
