package com.zallavan.chattyradio.dialogs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.helpers.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogLauncherTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The prompt check of a screen (as LiveActivity runs it on resume); returns the bar shown, if any. */
    private static View checkPrompts() {
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DialogLauncher.checkPrompts(screen, screen.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(R.id.message_textView);
    }

    @Test
    public void thePromptBarShowsTheMessageOfTheDayOnce() {
        SettingsStore.saveSettings(context, "{\"messageOfDay\":{\"link\":\"https://motd.example/today\","
                + "\"message\":\"Big match tonight\",\"messageAr\":\"\"}}");
        View bar = checkPrompts();
        assertEquals("Big match tonight", ((TextView) bar).getText().toString());
        ((View) bar.getParent()).findViewById(R.id.ok_button).performClick();

        assertNull(checkPrompts());
    }
}
