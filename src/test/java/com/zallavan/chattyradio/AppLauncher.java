/*
 * Drives the whole app under Robolectric as a user would, one screen at a time. launch follows the
 * chain of started activities from the launcher intent. For each screen, settle lets background
 * work finish, save writes pictures and prints texts, and pressThrough clicks through paging
 * screens. The shots counter is shared by all screens, so the file names sort in the order the
 * pictures were taken.
 */
package com.zallavan.chattyradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;


import com.google.firebase.FirebaseApp;
import com.zallavan.chattyradio.chat.XmppTestSupport;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in Robolectric from the manifest's launcher intent, follows every activity it
 * starts, saves each screen (and each dialog shown on it) to target/screens/*.png and prints the
 * texts shown. Not a test: run it with the README's start command, which first starts the servers
 * of stubs/ that the shipped settings point at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    /**
     * The path is relative to the JVM's working directory.
     */
    private static final File SCREENS = new File("target/screens");
    /**
     * Counts every picture across all screens; shot increments it before use, so numbering starts
     * at 01.
     */
    private int shots;

    public static void main(String[] args) {
        // JUnitCore is given no listener here, so the crash handler is installed directly before
        // the run.
        CrashHandlerListener.install();
        // Running through JUnit lets the Robolectric runner set up the Android environment. The
        // process exits with 0 only when the run passed.
        Result result = JUnitCore.runClasses(AppLauncher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        SCREENS.mkdirs();
        Context context = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(context); // the manifest's FirebaseInitProvider does this on a device
        // The launcher intent is the entry screen; if it is null the loop never runs.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity previous = null;
        // At most 8 screens are visited, so activities that keep starting each other still end the
        // walk. It also ends when a screen starts nothing.
        for (int screen = 0; intent != null && screen < 8; screen++) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            save(activity);
            pressThrough(activity);
            // Only a screen that finished during pressThrough and has a predecessor hands back a
            // result. The predecessor then becomes current again, and its next started activity is
            // followed.
            if (activity.isFinishing() && previous != null) {
                // A screen started for a result (the intro) hands it back, as the system would.
                shadowOf(previous).receiveResult(intent, shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
                settle();
                activity = previous;
            }
            previous = activity;
            // Null when the current screen started nothing more, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** Acts as a user on a paging screen: ticks its check boxes and presses NEXT until DONE (or START). */
    private void pressThrough(Activity activity) throws Exception {
        // At most 5 presses per screen; the loop stops early once the screen finishes.
        for (int step = 0; step < 5 && !activity.isFinishing(); step++) {
            List<View> views = new ArrayList<>();
            all(activity.getWindow().getDecorView(), views);
            View next = null;
            for (View view : views) {
                // Each visible unticked box is ticked before the press, so buttons that wait on a
                // ticked box become usable.
                if (view instanceof CheckBox && !((CheckBox) view).isChecked()) {
                    view.performClick();
                }
                // The match is on the whole text and ignores case. When several buttons match, the
                // last one in tree order is pressed.
                String text = view instanceof Button ? ((Button) view).getText().toString() : "";
                if (text.matches("(?i)next|done|start")) {
                    next = view;
                }
            }
            // A screen with no such button is left as it is.
            if (next == null) {
                return;
            }
            next.performClick();
            settle();
            // Only a screen still open after the press is saved again.
            if (!activity.isFinishing()) {
                save(activity);
            }
        }
    }

    private static void all(View view, List<View> views) {
        // A hidden view is skipped with all its children, so buttons on pages not shown are never
        // pressed.
        if (view.isShown()) {
            views.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    all(((ViewGroup) view).getChildAt(i), views);
                }
            }
        }
    }

    /**
     * Runs the chat service the app started and lets the network threads (backend, XMPP) answer
     * and their results reach the main thread.
     */
    private static void settle() throws InterruptedException {
        // Forty rounds of 100 ms give each call about 4 seconds, with no early exit.
        for (int i = 0; i < 40; i++) {
            XmppTestSupport.runServices();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private void save(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        shot(name, activity.getWindow().getDecorView());
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
                if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
                    shot(name + "-" + f.getClass().getSimpleName(), dialog.getWindow().getDecorView());
                }
            }
        }
    }

    private void shot(String name, View root) throws Exception {
        // For example, the third picture, taken of HomeActivity, is 03-HomeActivity.png. The
        // number advances even when nothing is written, so gaps mark views with no size.
        File file = new File(SCREENS, String.format("%02d-%s.png", ++shots, name));
        // A view that is not laid out has zero size and cannot back a bitmap; in that case only
        // its texts are printed.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + file.getName() + ": " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        // Hidden views and their children add no text, so the printed line holds only what is
        // shown.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
