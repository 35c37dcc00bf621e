/*
 * Shows a bottom sheet with up to three store links for one app; each link opens in
 * ActionHelper.openLink and closes the sheet. The app arrives as a serialized AppModel string
 * under the "KEY_DATA" argument, which DialogLauncher.showAppDownloadDialog writes. onCreateView
 * decodes that string and hides every store row whose link is empty. The click handlers then read
 * the links from the same decoded model.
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

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.helpers.ActionHelper;
import com.zallavan.chattyradio.models.data.AppModel;
import com.zallavan.chattyradio.helpers.StringUtils;

public class AppDownloadDialog extends BottomSheetDialogFragment {

    /**
     * Only assigned from the "KEY_DATA" argument in onCreateView, so the rows and their click
     * handlers work from one decoded model.
     */
    private AppModel appModel;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final BottomSheetDialog bottomSheetDialog = (BottomSheetDialog)super.onCreateDialog(savedInstanceState);
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // Finds the sheet container by the Material library's id. With skipCollapsed set,
                // the sheet opens fully expanded, and a downward drag hides it instead of stopping
                // at the peek height.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Uses the activity's inflater rather than the one passed in, so the layout is inflated
        // with the activity's context and theme.
        LayoutInflater newInflater =
            (LayoutInflater)requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = newInflater.inflate(R.layout.dialog_app_download_options, container, false);

        Bundle args = getArguments();
        if (args != null) {

            if (args.getString("KEY_DATA") != null) {

                appModel = AppModel.deserialize(args.getString("KEY_DATA"));

            }

        }

        // appModel is set only from "KEY_DATA" above, so this dialog relies on that argument being
        // present. A link that StringUtils.isEmpty reports empty hides its row. For example, with
        // only a Play link, the Aptoide and APKPure rows are gone and the Play row alone is
        // clickable.
        if (StringUtils.isEmpty(appModel.getPlayStoreLink())) {

            view.findViewById(R.id.play_textView).setVisibility(View.GONE);

        } else {

            view.findViewById(R.id.play_textView).setOnClickListener((view1) -> openPlayStore(view1));

        }

        if (StringUtils.isEmpty(appModel.getAptoideLink())) {

            view.findViewById(R.id.aptoide_textView).setVisibility(View.GONE);

        } else {

            view.findViewById(R.id.aptoide_textView).setOnClickListener((view1) -> openAptoide(view1));

        }

        if (StringUtils.isEmpty(appModel.getApkPureLink())) {

            view.findViewById(R.id.apkpure_textView).setVisibility(View.GONE);

        } else {

            view.findViewById(R.id.apkpure_textView).setOnClickListener((view1) -> openApkPure(view1));

        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
    }


    private void openPlayStore(View view) {

        // Does nothing once the fragment has no context or activity. Otherwise it closes the sheet
        // and opens the Play link. The two handlers below follow the same steps with their own
        // link.
        if (getContext() == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        dismiss();

        ActionHelper.openLink(getContext(), appModel.getPlayStoreLink());

    }

    private void openAptoide(View view) {

        if (getContext() == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        dismiss();

        ActionHelper.openLink(getContext(), appModel.getAptoideLink());

    }

    private void openApkPure(View view) {

        if (getContext() == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        dismiss();

        ActionHelper.openLink(getContext(), appModel.getApkPureLink());

    }

}
