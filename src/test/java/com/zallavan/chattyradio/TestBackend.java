/*
 * Starts the stub backend in a new temporary folder and saves app settings that name it as the
 * server. data and waitFor let tests read its stored state and run the main looper until a
 * condition holds.
 */
package com.zallavan.chattyradio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zallavan.chattyradio.helpers.SettingsStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Starts the backend replacement (stubs/backend) in-process for a test and points the settings at it. */
public final class TestBackend {

    private TestBackend() {
    }

    /** The data folder of the backend last started (its db.json keeps users, reports, stats counts). */
    public static Path dataDir;

    public static Backend start(Context context) throws IOException {
        // Each start gets its own folder, so one test never sees another test's db.json.
        dataDir = Files.createTempDirectory("backend");
        Backend backend = Backend.start(0, dataDir);
        // The server URL is built from the port the backend reports.
        String base = "http://127.0.0.1:" + backend.port() + "/";
        // XMPP is pointed at the local host, port 5222, apart from the backend.
        SettingsStore.saveSettings(context, "{\"settings\":{\"serverUrl\":\"" + base
                + "\",\"xmppHost\":\"127.0.0.1\",\"xmppPort\":5222}}");
        return backend;
    }

    /** The backend's stored data (db.json) as text, or "" before its first write. */
    public static String data() {
        try {
            return new String(Files.readAllBytes(dataDir.resolve("db.json")), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing file or a failed read yields "" instead of failing the caller.
            return "";
        }
    }

    /** Runs the main looper (where Volley delivers) until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 10);
    }

    public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Fifty rounds of 20 ms per second, so 10 seconds gives 500 rounds; the loop stops as soon
        // as the condition holds.
        for (int i = 0; i < seconds * 50 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a timeout fails the test with an
        // assertion error.
        assertTrue(condition.getAsBoolean());
    }
}
