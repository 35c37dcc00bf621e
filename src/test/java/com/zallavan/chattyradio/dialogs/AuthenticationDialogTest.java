/*
 * Drives the sign-in and sign-up dialog through its real form against a local test backend that is
 * started before each test and stopped after it. The static show, type and submit helpers open a
 * dialog, fill fields and press the action button, and RestorePasswordDialogTest reuses them.
 * Server work runs asynchronously, so every outcome is awaited with TestBackend.waitFor and not
 * asserted right after the click. Firebase must be initialised before the backend and dialogs are
 * used, which fixes the order of steps in setUp.
 */
package com.zallavan.chattyradio.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.FirebaseApp;

import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.TestBackend;
import com.zallavan.chattyradio.auth.RegisterRequest;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.messaging.utils.AccountStore;
import com.zallavan.chattyradio.messaging.utils.IdUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

import backend.Backend;
import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationDialogTest {

    private AppCompatActivity activity;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FirebaseApp.initializeApp(activity); // the manifest's FirebaseInitProvider does not run under Robolectric
        backend = TestBackend.start(activity);
    }

    @After
    public void tearDown() {
        // JUnit runs this even when a test fails, so the backend started in setUp is always
        // stopped.
        backend.stop();
    }

    /**
     * Idling the main looper lets the fragment transaction commit and the dialog be created, so
     * getDialog() is non-null. The form is reached through the root view of btn_action, which
     * means any dialog passed here must contain that button; the whole form can then be searched
     * from the returned view.
     */
    static View show(AppCompatActivity activity, DialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getDialog().findViewById(R.id.btn_action).getRootView();
    }

    /**
     * Casts without checking, so an id that is not an EditText throws ClassCastException.
     */
    static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Taps submit past the form's one-second double-tap guard. */
    static void submit(View form) {
        // Moving the shadow clock two seconds ahead before every click keeps repeated submits in
        // one test, such as the wrong-then-right login, outside the one-second guard.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        form.findViewById(R.id.btn_action).performClick();
    }

    @Test
    public void registerCreatesTheAccountAndSignsIn() throws Exception {
        View form = show(activity, AuthenticationDialog.newInstance(activity, true, false));
        // The sign-up mode has to be chosen before typing, because the name and gender fields
        // belong to that mode.
        form.findViewById(R.id.signup_button).performClick();
        type(form, R.id.input_email, "ann@example.com");
        type(form, R.id.input_password, "secret1");
        type(form, R.id.input_name, "Ann");
        ((RadioGroup) form.findViewById(R.id.genderGroup)).check(R.id.radioF);
        submit(form);

        // The request finishes off the main thread, so the test polls for the logged-in flag.
        TestBackend.waitFor(() -> AccountStore.isLoggedIn(activity));
        // The stored account id is the email's hash, the same value IdUtils.hashEmail gives for
        // the typed address.
        assertEquals(IdUtils.hashEmail("ann@example.com"), AccountStore.getMyInfo(activity).getId());
        assertEquals("Ann", AccountStore.getMyInfo(activity).getName());
        // A fresh registration is expected to switch the app to FG mode with radio_1 as its model.
        assertEquals("FG", SettingsStore.getAppMode(activity));
        assertEquals("radio_1", SettingsStore.getFGModel(activity).getCode());
        // All dialogs shown are searched, not just the latest, because the success alert may not
        // be the last dialog shown.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SweetAlertDialog
                && activity.getString(R.string.success_dialog_title).equals(((SweetAlertDialog) d).getTitleText())));
    }

    @Test
    public void loginShowsTheServerMessageForAWrongPasswordThenSignsIn() throws Exception {
        // A one-element array gives the callback lambda a slot it can write to from another
        // thread.
        String[] registered = {null};
        // The account is created directly through RegisterRequest so that this test starts with an
        // existing user and only the login goes through the form.
        new RegisterRequest(activity, null).register(IdUtils.hashEmail("bob@example.com"), "bob@example.com",
                "Bob", "secret1", "m", "device", null, null, null, (result, message, data, code) -> registered[0] = result);
        TestBackend.waitFor(() -> "success".equals(registered[0]));

        View form = show(activity, AuthenticationDialog.newInstance(activity, true, false));
        type(form, R.id.input_email, "bob@example.com");
        type(form, R.id.input_password, "wrong1");
        submit(form);
        // The toast text is the server's own message, and the user stays logged out after it.
        TestBackend.waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, AccountStore.isLoggedIn(activity));

        // The same form is reused; only the password changes, and submit again moves the clock
        // past the guard.
        type(form, R.id.input_password, "secret1");
        submit(form);
        TestBackend.waitFor(() -> AccountStore.isLoggedIn(activity));
        assertEquals("Bob", AccountStore.getMyInfo(activity).getName());
    }

    @Test
    public void aLoginThatTheServerNeverAnswersEndsWithTryAgain() throws Exception {
        // Port 0 asks the system for any free port; the socket is never read from or written to,
        // so the login request gets no answer. Try-with-resources closes it when the test ends.
        try (ServerSocket silent = new ServerSocket(0)) {
            // Points the saved server address at the silent socket, replacing the test backend for
            // this test.
            SettingsStore.saveSettings(activity, "{\"settings\":{\"serverUrl\":\"http://127.0.0.1:" + silent.getLocalPort() + "/\"}}");
            View form = show(activity, AuthenticationDialog.newInstance(activity, true, false));
            type(form, R.id.input_email, "cid@example.com");
            type(form, R.id.input_password, "secret1");
            submit(form);
            String tryAgain = activity.getString(R.string.message_try_again);
            // The extra bound gives the client time to give up on the silent server before the
            // toast appears.
            TestBackend.waitFor(() -> tryAgain.equals(ShadowToast.getTextOfLatestToast()), 30);
            // The form stays open after the failure so the user can try again.
            assertTrue(form.isShown());
        }
    }
}
