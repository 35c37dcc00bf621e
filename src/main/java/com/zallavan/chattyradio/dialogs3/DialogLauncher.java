/*
 * Opens the app's bottom-sheet dialogs. Each static method serializes its model to a JSON string,
 * stores it in a fresh Bundle under a fixed key, and shows a new dialog fragment through the given
 * FragmentManager, tagged with that dialog's class name. The receiving dialog reads the same key
 * back in onCreateView, so the key strings here and in the dialogs must stay in step. The Context
 * argument is only tested for null.
 */
package com.zallavan.chattyradio.dialogs3;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentManager;

import com.zallavan.chattyradio.models.data.LiveModel;
import com.zallavan.chattyradio.shows.db.ShowData;

public class DialogLauncher {
    public static void showActionsDialog(Context context, ShowData show, FragmentManager fragmentManager) {

        // A null context makes the call a no-op, and no dialog is created or shown.
        if (context == null) {
            return;
        }

        ShowActionsDialog f = new ShowActionsDialog();
        Bundle args = new Bundle();
        args.putString("SHOW_MODEL", ShowData.toJson(show));
        f.setArguments(args);
        f.show(fragmentManager, ShowActionsDialog.class.getName());
    }

    public static void showDetailsDialog(Context context, ShowData show, FragmentManager fragmentManager) {

        if (context == null) {
            return;
        }

        ShowDetailsDialog f = new ShowDetailsDialog();
        Bundle args = new Bundle();
        args.putString("SHOW_MODEL", ShowData.toJson(show));
        f.setArguments(args);
        f.show(fragmentManager, ShowDetailsDialog.class.getName());
    }

    public static void showSharingDialog(Context context, ShowData show, FragmentManager fragmentManager) {

        if (context == null) {
            return;
        }

        ShowSharingDialog f = new ShowSharingDialog();
        Bundle args = new Bundle();
        args.putString("SHOW_MODEL", ShowData.toJson(show));
        f.setArguments(args);
        f.show(fragmentManager, ShowSharingDialog.class.getName());
    }

    public static void showLiveDialog(Context context, LiveModel liveModel, Window window, FragmentManager fragmentManager) {

        if (context == null) {
            return;
        }

        LiveLongClickDialog f = new LiveLongClickDialog();
        Bundle args = new Bundle();
        args.putString("LIVE_MODEL", LiveModel.toJson(liveModel));
        // The Window itself is not passed on, only whether it was non-null, encoded as a null or
        // non-null string. LiveLongClickDialog shows its light row only when this string is
        // non-null.
        if (window == null) {
            args.putString("window", null);
        } else {
            args.putString("window", "window");
        }
        f.setArguments(args);
        f.show(fragmentManager, LiveLongClickDialog.class.getName());
    }

    /**
     * Unlike the other launchers, this one takes no Context and has no early return.
     */
    public static void showSearchDialog(ShowData showData, FragmentManager fragmentManager) {

        SmartSearchDialog f = new SmartSearchDialog();
        Bundle args = new Bundle();
        args.putString("KEY_DATA", ShowData.toJson(showData));
        f.setArguments(args);
        f.show(fragmentManager, SmartSearchDialog.class.getName());
    }
}
