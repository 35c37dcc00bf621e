/*
 * Shows one-time TapTargetView hints on toolbar menu items: a swap hint on LiveActivity's toolbar
 * and an edit hint on a toolbar the caller passes. Each public method returns early if the context
 * or activity is null or if SettingsStore already records its key as shown. Otherwise it posts a
 * runnable to the main looper, which builds and styles a TapTarget and shows it over the given
 * activity. The runnable's listener writes the key back when the hint is cancelled or dismissed,
 * and that keeps it from showing again.
 */
package com.zallavan.chattyradio.dialogs2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.activities.LiveActivity;
import com.zallavan.chattyradio.helpers.SettingsStore;

public class TipsHelper {

    public static void showSwapTip(Context context, Activity activity){
        if (context == null || activity == null)
            return;
        
        final String key = "action_swap";

        if (SettingsStore.isTipShown(context,key))
            return;

        // Posting to the main looper runs the hint on the main thread after messages already
        // queued, so either method can be called from any thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new SwapTipRunnable(activity, context, key));
    }

    public static void showEditTip(Context context, Activity activity, Toolbar toolbar){

        if (context == null || activity == null)
            return;

        final String key = "action_edit";

        if (SettingsStore.isTipShown(context,key))
            return;

        // Same gate and hand-off as showSwapTip, with the caller's toolbar carried along.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new EditTipRunnable(activity, toolbar, context, key));
    }

    ////////////////////////// Tips Runnables /////////////////////////////////////////////////////

    static final class SwapTipRunnable implements Runnable {
        /**
         * The listener later reads these fields: the activity to draw over, plus the context and
         * key used to mark the tip shown.
         */
        final Activity activity;
        final Context context;
        final String key;

        SwapTipRunnable(Activity activity, Context context, String key) {
            this.activity = activity;
            this.context = context;
            this.key = key;
        }

        @Override
        public void run() {

            // Targets the toolbar of LiveActivity.getInstance(), not the activity passed in. That
            // instance must be non-null when this runs. LiveActivity may hide the swap item (swap
            // off, M3U channels); then there is nothing to point at.
            MenuItem swapItem = LiveActivity.getInstance().toolbar.getMenu().findItem(R.id.action_swap);
            // Returning here leaves the key unrecorded, since only the listener calls setTipShown,
            // so a later call can try the hint again.
            if (swapItem == null || !swapItem.isVisible())
                return;
            TapTarget builder = TapTarget.forToolbarMenuItem(LiveActivity.getInstance().toolbar,
                    R.id.action_swap,
                    context.getResources().getString(R.string.message_swap_chat));

            // The color arguments are resource ids, not color values. The outer circle is the
            // accent color at 0.96 alpha, with white text and target circle and a black dim.
            builder.outerCircleColor(R.color.colorAccent);
            builder.outerCircleAlpha(0.96f);
            builder.targetCircleColor(R.color.white);
            builder.titleTextSize(20);
            builder.titleTextColor(R.color.white);
            builder.descriptionTextSize(10);
            builder.descriptionTextColor(R.color.white);
            builder.textColor(R.color.white);
            builder.textTypeface(Typeface.SANS_SERIF);
            builder.dimColor(R.color.black);

            builder.drawShadow(true);
            // cancelable(true) lets a tap outside close the hint, which goes to onTargetCancel and
            // so still records the key.
            builder.cancelable(true);
            builder.tintTarget(true);
            builder.transparentTarget(true);
            builder.targetRadius(20);

            TapTargetView.showFor(activity, builder, new SwapTipListener(this));
        }


        /**
         * The key is written only in onTargetCancel and onTargetDismissed; the target, long-press
         * and outer-circle handlers just call dismiss(true).
         */
        static class SwapTipListener extends TapTargetView.Listener {
            /**
             * Back-reference used only to reach the runnable's context and key.
             */
            final SwapTipRunnable runnable;
            @Override
            public void onOuterCircleClick(TapTargetView view) {
                super.onOuterCircleClick(view);
                view.dismiss(true);
            }
            @Override
            public void onTargetCancel(TapTargetView view) {
                super.onTargetCancel(view);
                SettingsStore.setTipShown(runnable.context, runnable.key);
            }
            @Override
            public void onTargetClick(TapTargetView view) {
                super.onTargetClick(view);
                view.dismiss(true);
            }
            @Override
            public void onTargetDismissed(TapTargetView view, boolean fromOutside) {
                super.onTargetDismissed(view, fromOutside);
                SettingsStore.setTipShown(runnable.context, runnable.key);
            }
            @Override
            public void onTargetLongClick(TapTargetView view) {
                super.onTargetLongClick(view);
                view.dismiss(true);
            }
            SwapTipListener(SwapTipRunnable runnable) {
                this.runnable = runnable;
            }
        }
    }
    
    /**
     * Same flow as SwapTipRunnable, but it targets the edit item of the toolbar it was given and
     * shows the hint without checking that item's visibility.
     */
    static final class EditTipRunnable implements Runnable {
        final Activity activity;
        final Toolbar toolbar;
        final Context context;
        final String key;

        EditTipRunnable(Activity activity, Toolbar toolbar, Context context, String key) {
            this.activity = activity;
            this.toolbar = toolbar;
            this.context = context;
            this.key = key;
        }

        @Override
        public void run() {
            // forToolbarMenuItem looks up R.id.action_edit in this toolbar, with the drag-and-drop
            // message as the hint text.
            TapTarget builder = TapTarget.forToolbarMenuItem(toolbar,
                    R.id.action_edit,
                    context.getResources().getString(R.string.message_drag_and_drop));

            builder.outerCircleColor(R.color.colorAccent);
            builder.outerCircleAlpha(0.96f);
            builder.targetCircleColor(R.color.white);
            builder.titleTextSize(20);
            builder.titleTextColor(R.color.white);
            builder.descriptionTextSize(10);
            builder.descriptionTextColor(R.color.white);
            builder.textColor(R.color.white);
            builder.textTypeface(Typeface.SANS_SERIF);
            builder.dimColor(R.color.black);

            builder.drawShadow(true);
            builder.cancelable(true);
            builder.tintTarget(true);
            builder.transparentTarget(true);
            builder.targetRadius(20);

            TapTargetView.showFor(activity, builder, new EditTipListener(this));
        }

        /**
         * Mirrors SwapTipListener: cancel and dismiss record the key, and the target, long-press
         * and outer-circle clicks close the view.
         */
        static class EditTipListener extends TapTargetView.Listener {
            final EditTipRunnable runnable;

            EditTipListener(EditTipRunnable runnable) {
                this.runnable = runnable;
            }

            @Override
            public void onOuterCircleClick(TapTargetView view) {
                super.onOuterCircleClick(view);
                view.dismiss(true);
            }

            @Override
            public void onTargetCancel(TapTargetView view) {
                super.onTargetCancel(view);
                SettingsStore.setTipShown(runnable.context, runnable.key);
            }

            @Override
            public void onTargetClick(TapTargetView view) {
                super.onTargetClick(view);
                view.dismiss(true);
            }

            @Override
            public void onTargetDismissed(TapTargetView view, boolean fromOutside) {
                super.onTargetDismissed(view, fromOutside);
                SettingsStore.setTipShown(runnable.context, runnable.key);
            }

            @Override
            public void onTargetLongClick(TapTargetView view) {
                super.onTargetLongClick(view);
                view.dismiss(true);
            }
        }
    }

}
