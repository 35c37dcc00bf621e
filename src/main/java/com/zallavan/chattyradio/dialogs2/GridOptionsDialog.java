/*
 * Shows a bottom sheet listing the choices for one setting, either video quality or channel view,
 * picked by the "type" argument. onCreateView takes the option map for the current language and
 * the stored value. It then gives OptionsAdapter a listener that writes the picked key into the
 * local settings model, saves it through SettingsStore and closes the sheet. The sheet opens fully
 * expanded.
 */
package com.zallavan.chattyradio.dialogs2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.adapters.layoutManager.WrapContentLinearLayoutManager;
import com.zallavan.chattyradio.helpers.OptionMaps;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.listadapters.OptionsAdapter;
import com.zallavan.chattyradio.models.data.LocalSettingsModel;

import java.util.HashMap;
import java.util.Locale;

public class GridOptionsDialog extends BottomSheetDialogFragment {

    /**
     * The value "videoQuality" selects video quality; any other value selects channel view.
     */
    private String type;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final BottomSheetDialog bottomSheetDialog = (BottomSheetDialog)super.onCreateDialog(savedInstanceState);
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // With skipCollapsed set, the sheet opens fully expanded, and a downward drag
                // hides it instead of stopping at the peek height.
                FrameLayout bottomSheet = bottomSheetDialog
                    .findViewById(R.id.design_bottom_sheet);

                if (bottomSheet != null) {

                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

                    behavior.setSkipCollapsed(true);

                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                }

            }
        });

        return bottomSheetDialog;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_gridview_without_header, container, false);

        Bundle args = getArguments();
        if (args != null) {
            // Both DialogLauncher entry points set "type", and the branch below reads it directly.
            if (args.getString("type") != null) {
                type = args.getString("type");
            }
        }

        // Loaded once and captured by the listener, which changes one field and saves the whole
        // model. Every other local setting is written back as it was loaded here.
        LocalSettingsModel localSettingsModel =  SettingsStore.getLocalSettings(getContext());

        OptionsAdapter.OnOptionSelectedListener listener;
        HashMap<String, String> map;
        String selectedKey;

        if (type.equals("videoQuality")) {

            listener = new OptionsAdapter.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(String newVideoQuality) {

                    if (getContext() == null) {
                        return;
                    }

                    if (getActivity() == null) {
                        return;
                    }

                    localSettingsModel.setVideoQuality(newVideoQuality);

                    SettingsStore.saveLocalSettings(getContext(), localSettingsModel);

                    dismiss();

                }

            };

            // Only "ar" and "fr" have their own maps; every other language, Spanish for example,
            // uses VIDEO_QUALITIES.
            if (Locale.getDefault().getLanguage().equals("ar")) {

                map = OptionMaps.VIDEO_QUALITIES_AR;

            } else if (Locale.getDefault().getLanguage().equals("fr")) {

                map = OptionMaps.VIDEO_QUALITIES_FR;

            } else {

                map = OptionMaps.VIDEO_QUALITIES;

            }

            // The stored value goes to the adapter as the selected key alongside the map of
            // choices.
            selectedKey = localSettingsModel.getVideoQuality();

        } else  {

            listener = new OptionsAdapter.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(String newChannelsView) {

                    if (getContext() == null) {
                        return;
                    }

                    if (getActivity() == null) {
                        return;
                    }

                    localSettingsModel.setChannelsView(newChannelsView);

                    SettingsStore.saveLocalSettings(getContext(), localSettingsModel);

                    dismiss();
                }

            };

            // Channel-view maps follow the same language rule as video quality.
            if (Locale.getDefault().getLanguage().equals("ar")) {

                map = OptionMaps.CHANNELS_VIEWS_AR;

            } else if (Locale.getDefault().getLanguage().equals("fr")) {

                map = OptionMaps.CHANNELS_VIEWS_FR;

            } else {

                map = OptionMaps.CHANNELS_VIEWS;

            }

            selectedKey = localSettingsModel.getChannelsView();

        }

        // The list is filled only while the fragment has an activity; otherwise the layout is
        // returned without an adapter.
        if (getActivity() != null) {
            OptionsAdapter adapter = new OptionsAdapter(getActivity(),
                R.layout.item_dialog_option,
                map,
                selectedKey,
                listener);

            RecyclerView rv = view.findViewById(R.id.recycleview);
            rv.setLayoutManager(new WrapContentLinearLayoutManager(
                getActivity(),
                RecyclerView.VERTICAL, false));

            rv.setAdapter(adapter);
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);

    }

    @Override
    public void setupDialog(Dialog dialog, int style) {

        // Makes the parent of the content view transparent, so only the layout's own background is
        // drawn behind the options.
        View contentView = View.inflate(getContext(), R.layout.dialog_gridview_without_header, null);
        dialog.setContentView(contentView);

        ((View) contentView.getParent())
            .setBackgroundColor(getResources().getColor(android.R.color.transparent));

    }

}
