/*
 * Installs a default uncaught-exception handler that prints the stack trace. This happens when a
 * test run starts, or when install is called directly.
 */
package com.zallavan.chattyradio;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Gives the test JVM the default uncaught-exception handler that every Android process has, so
 * that MyApplication's ACRA set-up runs under Robolectric as it does on a device. Registered as a
 * surefire listener and used by AppLauncher.
 */
public class CrashHandlerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        install();
    }

    public static void install() {
        // An existing handler is kept, so repeated calls change nothing.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        }
    }
}
