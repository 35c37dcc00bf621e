/*
 * Drives the password-reset dialog against the test backend, using the show, type and submit
 * helpers from AuthenticationDialogTest. The first test registers an account, asks for a code, has
 * a made-up code refused, takes the real code from the backend's outbox, and finally proves the
 * new password with a direct login. The second test clears the dialog's static context through
 * reflection, then checks that cancel still returns to the login dialog.
 */
package com.zallavan.chattyradio.dialogs;

import static com.zallavan.chattyradio.dialogs.AuthenticationDialogTest.show;
import static com.zallavan.chattyradio.dialogs.AuthenticationDialogTest.submit;
import static com.zallavan.chattyradio.dialogs.AuthenticationDialogTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;

import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.TestBackend;
import com.zallavan.chattyradio.auth.LoginRequest;
import com.zallavan.chattyradio.auth.RegisterRequest;
import com.zallavan.chattyradio.messaging.utils.IdUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RestorePasswordDialogTest {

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
        backend.stop();
    }

    @Test
    public void resetSendsACodeRefusesAWrongOneAndSetsTheNewPassword() throws Exception {
        // The account id is the hash of the email, which both registration and the later login
        // need.
        String id = IdUtils.hashEmail("cy@example.com");
        String[] result = {null};
        new RegisterRequest(activity, null).register(id, "cy@example.com", "Cy", "secret1", "f",
                "device", null, null, null, (status, message, data, code) -> result[0] = status);
        // The reset form is opened only after registration has succeeded, so the address exists on
        // the server.
        TestBackend.waitFor(() -> "success".equals(result[0]));

        View form = show(activity, RestorePasswordDialog.newInstance(activity, true, false));
        type(form, R.id.input_email, "cy@example.com");
        submit(form);
        // Once the code is sent, the form swaps the email field for the code field.
        TestBackend.waitFor(() -> form.findViewById(R.id.inputLayoutToken).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, form.findViewById(R.id.inputLayoutEmail).getVisibility());

        // This code was never issued, so the server refuses it and its message is shown as a
        // toast.
        type(form, R.id.input_token, "000000");
        type(form, R.id.input_password, "newpass");
        submit(form);
        TestBackend.waitFor(() -> "Invalid or expired reset code".equals(ShadowToast.getTextOfLatestToast()));

        // Only the code changes; the new password typed earlier stays in its field.
        type(form, R.id.input_token, backend.outbox("cy@example.com"));
        submit(form);
        String done = activity.getString(R.string.message_update_password_success);
        TestBackend.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));

        // Clearing the slot matters because it still holds "success" from registration, which
        // would end the wait below at once.
        result[0] = null;
        new LoginRequest(activity, null).login(id, "newpass", "device", null, null, null,
                (status, message, data, code) -> result[0] = status);
        TestBackend.waitFor(() -> "success".equals(result[0]));
    }

    @Test
    public void aFormRebuiltAfterTheProcessDiedStillCancelsBackToTheLogin() throws Exception {
        // A killed process loses the static context; the framework rebuilds the form without newInstance.
        Field appContext = RestorePasswordDialog.class.getDeclaredField("appContext");
        // The field is static, so set takes null as the target object.
        appContext.setAccessible(true);
        appContext.set(null, null);
        // Building the dialog with its no-argument constructor mirrors how the framework recreates
        // it.
        View form = show(activity, new RestorePasswordDialog());
        form.findViewById(R.id.cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel puts an AuthenticationDialog under the tag "RestorePasswordDialog", so lookups by
        // that tag now find the login form.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("RestorePasswordDialog") instanceof AuthenticationDialog);
    }
}
