package com.zallavan.chattyradio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zallavan.chattyradio.helpers.SettingsStore;

import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Starts the backend replacement (stubs/backend) in-process for a test and points the settings at it. */
public final class TestBackend {

    private TestBackend() {
    }

    public static Backend start(Context context) throws IOException {
        Backend backend = Backend.start(0, Files.createTempDirectory("backend"));
        String base = "http://127.0.0.1:" + backend.port() + "/";
        SettingsStore.saveSettings(context, "{\"settings\":{\"serverUrl\":\"" + base
                + "\",\"xmppHost\":\"127.0.0.1\",\"xmppPort\":5222}}");
        return backend;
    }

    /** Runs the main looper (where Volley delivers) until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
