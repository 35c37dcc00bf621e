/*
 * Bottom sheet for setting the window background in one of three ways: pick a gallery image,
 * choose a color, or restore the default. Each option dismisses the sheet first. The color and
 * default paths then load the stored LocalSettingsModel, change its background string, save it
 * back and ask a live HomeActivity to reapply its window style. The gallery path only hands the
 * activity to ImagePicker, which handles the chosen image.
 */
package com.zallavan.chattyradio.dialogs2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.activities.HomeActivity;
import com.zallavan.chattyradio.helpers.ImagePicker;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.models.data.LocalSettingsModel;

public class BackgroundOptionsDialog extends BottomSheetDialogFragment {

    private void onGalleryClick(View v) {
        if (getContext() != null && getActivity() != null) {
            dismiss();

            // The third argument, 2, is passed to ImagePicker unchanged.
            ImagePicker.pickImage(getContext(),getActivity(),2);
        }
    }

    private void onColorClick(View v) {
        if (getContext() != null && getActivity() != null) {
            dismiss();

            // The context goes to showColorPicker, whose dialog and callback use it rather than
            // this fragment, so a color can still be chosen after the sheet is dismissed.
            showColorPicker (getContext()  );
        }
    }

    private void onDefaultClick(View v) {
        if (getContext() != null && getActivity() != null) {
            dismiss();
            
            // The whole settings object is loaded and saved back, so only the background field
            // changes; this option stores an empty string.
            LocalSettingsModel localSettings = SettingsStore.getLocalSettings(getContext());
            localSettings.setBackground("");
            SettingsStore.saveLocalSettings(getContext(), localSettings);

            // getInstance() may be null when no HomeActivity exists; the setting is saved anyway.
            if(HomeActivity.getInstance() != null)
            HomeActivity.getInstance().applyWindowStyle();
        }
    }

    /**
     * The flower wheel starts on red with density 12. A choice is stored as the decimal string of
     * its ARGB int: Color.RED, 0xFFFF0000, becomes "-65536" because the alpha bits make the int
     * negative.
     */
    private static void showColorPicker(Context context) {
        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(context);
        builder.setTitle(context.getResources().getString(R.string.message_choose_color));

        builder.initialColor(Color.RED);
        builder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
        builder.density(12);
        builder.setPositiveButton(context.getResources().getString(R.string.message_ok), new ColorPickerClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                
                LocalSettingsModel localSettings = SettingsStore.getLocalSettings(context);
                localSettings.setBackground(Integer.toString(selectedColor));
                SettingsStore.saveLocalSettings(context, localSettings);

                if(HomeActivity.getInstance() != null)
                HomeActivity.getInstance().applyWindowStyle();

            }
        });
        // Cancel stores nothing, so the saved background stays as it was.
        builder.setNegativeButton(context.getResources().getString(R.string.message_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
            }
        });

        builder.build().show();
    }

    @SuppressLint("PrivateResource")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each time the sheet shows, its Material container is expanded. setSkipCollapsed(true)
        // makes a swipe down hide the sheet instead of stopping half open. design_bottom_sheet is
        // the library's own id, hence the PrivateResource suppression.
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
        // attachToRoot is false because the fragment attaches the returned view itself.
        View rootView = inflate.inflate(R.layout.dialog_background_options, container, false);

        rootView.findViewById(R.id.gallery_textView).setOnClickListener(v -> onGalleryClick(v));
        rootView.findViewById(R.id.color_textView).setOnClickListener( v -> onColorClick(v));
        rootView.findViewById(R.id.default_textView).setOnClickListener(v -> onDefaultClick(v));
        
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
