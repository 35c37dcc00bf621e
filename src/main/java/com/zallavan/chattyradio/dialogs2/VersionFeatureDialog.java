/*
 * A bottom sheet shows the fixed dialog_version_feature layout and closes when OK is pressed. It
 * reads no arguments and keeps no state.
 */
package com.zallavan.chattyradio.dialogs2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.chattyradio.R;

public class VersionFeatureDialog extends BottomSheetDialogFragment {

    private void onOkClicked(View view) {
        if(getContext() != null && getActivity() != null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // On show, the sheet expands fully and skips the collapsed state.
        dialog.setOnShowListener(dialog1 -> {
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);

            if (bottomSheet != null) {
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflaterSrc, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the activity's inflater so the layout takes the activity's context and
        // theme.
        LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_version_feature, container, false);

        if(getContext() != null && getActivity() != null) {
            // OK is the only wired control. Back or an outside tap also closes the sheet through
            // the default cancel.
            view.findViewById(R.id.ok_button).setOnClickListener(this::onOkClicked);
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Adds nothing to the default dismiss.
        super.onDismiss(dialog);
    }


    @Override
    public void setupDialog(Dialog dialog, int style) {
        //Inflate the dialog layout
        View view = View.inflate(getContext(), R.layout.dialog_version_feature, null);
        //Set the view on the dialog
        dialog.setContentView(view);
        //Set the background to transparent
        ((View)view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }
}
