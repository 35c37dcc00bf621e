/*
 * Checks the one-time prompts: the message-of-the-day bar that DialogLauncher.checkPrompts adds to
 * a screen, and the swap tip that LiveActivity shows. Each test opens a screen, dismisses what it
 * shows, then opens the screen again to prove the dismissal was stored in SettingsStore.
 * checkPrompts and tip return the prompt's view or null, and the tests assert on that.
 */
package com.zallavan.chattyradio.dialogs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.activities.LiveActivity;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.models.data.LiveModel;
import com.zallavan.chattyradio.models.data.TopicModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DialogLauncherTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The prompt check of a screen (as LiveActivity runs it on resume); returns the bar shown, if any. */
    private static View checkPrompts() {
        // A new activity for each call means a bar from an earlier check cannot be found again.
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DialogLauncher.checkPrompts(screen, screen.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when no bar was added.
        return screen.findViewById(R.id.message_textView);
    }

    @Test
    public void thePromptBarShowsTheMessageOfTheDayOnce() {
        // The message is saved as if it came from the server settings.
        SettingsStore.saveSettings(context, "{\"messageOfDay\":{\"link\":\"https://motd.example/today\","
                + "\"message\":\"Big match tonight\",\"messageAr\":\"\"}}");
        View bar = checkPrompts();
        assertEquals("Big match tonight", ((TextView) bar).getText().toString());
        ((View) bar.getParent()).findViewById(R.id.ok_button).performClick();

        // A second check after OK shows no bar, so the dismissal is remembered.
        assertNull(checkPrompts());
    }

    @Test
    public void theSwapTipOfTheLiveScreenShowsOnceAndIsRemembered() {
        Intent intent = new Intent(context, LiveActivity.class).putExtra("LIVE_MODEL", LiveModel.toJson(new LiveModel("n1",
                "Channel n1", "http://127.0.0.1:9/n1.m3u8", "hls", "radio", "", null, new TopicModel("news", "news"))));
        // The tip appears after a delay, so the looper is run for two seconds before the tip is
        // looked for.
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tip(live).performClick(); // a tap away from the target closes the tip
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Closing the tip stores it as shown under the key action_swap.
        assertTrue(SettingsStore.isTipShown(context, "action_swap"));

        // The same intent opens a new screen, which must not show the tip again.
        LiveActivity again = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(tip(again));
    }

    /**
     * Looks only at the direct children of the decor view, where the TapTargetView is added, and
     * returns null when none is there.
     */
    private static View tip(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) {
                return decor.getChildAt(i);
            }
        }
        return null;
    }
}
