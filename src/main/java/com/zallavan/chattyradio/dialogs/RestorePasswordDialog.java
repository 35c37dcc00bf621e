/*
 * Runs a two-step password reset in one form. The first submit sends the email to
 * PasswordResetRequest, and on success the form swaps the email field for token and new-password
 * fields. The second submit sends email, token and new password to PasswordResetConfirm. tokenSent
 * records the step and also decides which fields validateInputs checks. Each submit hides the form
 * behind a spinner and failures bring it back with a toast; success of the second step, or the
 * cancel button, opens AuthenticationDialog with the same static context and flags.
 */
package com.zallavan.chattyradio.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.helpers.BroadcastHelper;
import com.zallavan.chattyradio.helpers.KeyboardUtils;
import com.zallavan.chattyradio.helpers.NetworkUtils;
import com.zallavan.chattyradio.auth.PasswordResetConfirm;
import com.zallavan.chattyradio.auth.PasswordResetRequest;
import com.zallavan.chattyradio.messaging.utils.IdUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class RestorePasswordDialog extends DialogFragment {

    /**
     * Static and shared like the flags; newInstance sets it, and onCreateDialog fills it if it is
     * still null.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext = null;

    /**
     * Only passed back to AuthenticationDialog; this dialog itself is always non-cancelable.
     */
    private static boolean cancelable = false;

    private SweetAlertDialog loadingDialog;

    private EditText emailInput;
    private EditText passwordInput;
    private EditText tokenInput;

    private TextInputLayout emailLayout;
    private TextInputLayout tokenLayout;
    private TextInputLayout passwordLayout;

    private TextView infoText;

    private String email;
    private String token;
    private String emailHash;
    private String newPassword;

    /**
     * Like cancelable, it is only passed back to AuthenticationDialog.
     */
    private static boolean restoreMode = false;

    /**
     * Becomes true once a token request succeeds and is never reset in this instance; a new
     * instance starts again at the email step.
     */
    private Boolean tokenSent = false;
    private long lastClickTime = 0;

    /**
     * Sends the hashed and plain email, the token and the new password stored by validateInputs.
     * On success the spinner and this dialog are closed and a new AuthenticationDialog opens for
     * logging in.
     */
    private void submitNewPassword() {
        new PasswordResetConfirm(appContext, PasswordResetConfirm.getTagName())
                .confirmPasswordReset(emailHash, email, token, newPassword,
                        new PasswordResetConfirm.ResetConfirmCallback() {
                            @Override
                            public void onResult(String status, String message) {
                                if (status.equals("success")) {
                                    Toast.makeText(appContext,
                                            getResources().getString(R.string.message_update_password_success),
                                            Toast.LENGTH_LONG).show();
                                    emailInput.setError(null);
                                    tokenInput.setError(null);
                                    passwordInput.setError(null);

                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                    if (getDialog() != null) {
                                        getDialog().hide();
                                        getDialog().dismiss();
                                        getDialog().cancel();
                                    }

                                    AuthenticationDialog.newInstance(appContext, cancelable, restoreMode).
                                            show(getActivity().getSupportFragmentManager(),
                                                    getClass().getSimpleName());

                                } else {
                                    // On failure the spinner is closed and the form comes back
                                    // with its input intact, so the user can correct it and
                                    // resubmit.
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                    if (getDialog() != null) {
                                        getDialog().show();
                                    }
                                    Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
    }

    private void onSubmitClicked(View v) {
        // Taps within one second of the last accepted one are dropped; the time is recorded even
        // when the device is offline and nothing is sent.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // Connectivity is checked before validation, so an offline tap shows only the no-internet
        // toast and leaves the field errors as they were.
        if (NetworkUtils.isConnected(getActivity())) {
            if (!validateInputs()) {
                return;
            }

            if (getDialog() != null) getDialog().hide();

            // A new loading dialog is built on each submit. The field keeps only the latest one,
            // which is the one the callbacks dismiss.
            loadingDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            loadingDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorPrimary));
            loadingDialog.getProgressHelper().setRimColor(getResources().getColor(R.color.black));
            loadingDialog.setTitleText(getResources().getString(R.string.message_Verifying));
            loadingDialog.setCancelable(false);

            if (null != loadingDialog && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }

            // tokenSent picks the step: false requests a token for the email, true confirms it
            // with the new password.
            if (tokenSent) {
                submitNewPassword();
            } else {
                requestToken();
            }
        } else {
            Toast.makeText(appContext, getResources().getString(R.string.message_no_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Goes back to AuthenticationDialog without sending any request; it acts only while appContext
     * is set.
     */
    private void onCancelClicked(View v) {
        if (appContext != null) {
            emailInput.setError(null);
            tokenInput.setError(null);
            passwordInput.setError(null);
            if (getDialog() != null) {
                getDialog().hide();
                getDialog().dismiss();
                getDialog().cancel();
            }
            KeyboardUtils.hideKeyboard(getActivity());

            AuthenticationDialog.newInstance(appContext, cancelable, restoreMode)
                    .show(getActivity().getSupportFragmentManager(),
                            getClass().getSimpleName());
        }
    }

    /**
     * The flags go into static fields, so they carry over to the AuthenticationDialog this dialog
     * reopens and are overwritten by the next call.
     */
    public static RestorePasswordDialog newInstance(Context context, boolean cancelable,
                                                    boolean restoreMode) {
        RestorePasswordDialog.appContext = context;
        RestorePasswordDialog.cancelable = cancelable;
        RestorePasswordDialog.restoreMode = restoreMode;
        return new RestorePasswordDialog();
    }

    private void requestToken() {
        new PasswordResetRequest(appContext, PasswordResetRequest.getTagName())
                .requestPasswordReset(emailHash, email,
                        new PasswordResetRequest.ResetRequestCallback() {
                            @Override
                            public void onResult(String status, String message) {
                                // On success the form comes back in its second step; the email
                                // field is hidden but keeps its text, which validateInputs still
                                // checks and submitNewPassword still sends.
                                if (status.equals("success")) {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                    if (getDialog() != null) {
                                        getDialog().show();
                                    }
                                    tokenSent = true;
                                    infoText.setVisibility(View.VISIBLE);
                                    emailLayout.setVisibility(View.GONE);
                                    tokenLayout.setVisibility(View.VISIBLE);
                                    passwordLayout.setVisibility(View.VISIBLE);

                                } else {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                    if (getDialog() != null) {
                                        getDialog().show();
                                    }
                                    Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
    }

    /**
     * The email is checked in both steps, while the token (3 to 64 characters) and the new
     * password (3 to 32) are checked only after a token was sent. Every failing field gets its
     * error; for example, in step two a 2-character token and a 40-character password both fail.
     */
    public boolean validateInputs() {
        email = emailInput.getText().toString();
        token = tokenInput.getText().toString();
        newPassword = passwordInput.getText().toString();
        boolean valid = true;

        if (!IdUtils.isValidEmail(email)) {
            emailInput.setError(getString(R.string.valid_email));
            valid = false;
        } else {
            // The hash is recomputed only for a valid email.
            emailHash = IdUtils.hashEmail(email);
            emailInput.setError(null);
        }

        if (tokenSent) {
            if (newPassword.isEmpty() || newPassword.length() < 3 || newPassword.length() > 32) {
                passwordInput.setError(getString(R.string.valid_password));
                valid = false;
            } else {
                passwordInput.setError(null);
            }
            if (token.isEmpty() || token.length() < 3 || token.length() > 64) {
                tokenInput.setError(getString(R.string.valid_token));
                valid = false;
            } else {
                tokenInput.setError(null);
            }
        }

        return valid;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // Recreated after the process was killed, newInstance has not set the static context.
        if (appContext == null) appContext = requireContext().getApplicationContext();

        AlertDialog.Builder aBuilder = new AlertDialog.Builder(getActivity());

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_restore_password, null);

        Button submitButton = view.findViewById(R.id.btn_action);
        Button cancelButton = view.findViewById(R.id.cancel_button);

        emailInput = view.findViewById(R.id.input_email);
        tokenInput = view.findViewById(R.id.input_token);
        passwordInput = view.findViewById(R.id.input_password);

        emailLayout = view.findViewById(R.id.inputLayoutEmail);
        tokenLayout = view.findViewById(R.id.inputLayoutToken);
        passwordLayout = view.findViewById(R.id.inputLayoutPassword);

        infoText = view.findViewById(R.id.info_textView);

        submitButton.setOnClickListener(v -> onSubmitClicked(v));

        cancelButton.setOnClickListener(v -> onCancelClicked(v));

        // Always non-cancelable, whatever flag newInstance got; the cancel button is the way back.
        aBuilder.setCancelable(false);
        setCancelable(false);
        aBuilder.setView(view);
        emailInput.requestFocus();
        KeyboardUtils.showKeyboard(getActivity());

        return aBuilder.create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // When the dialog stops, passes to BroadcastHelper.cancelAll the tags both reset requests
        // were created with.
        BroadcastHelper.getInstance(appContext).cancelAll(PasswordResetRequest.getTagName());
        BroadcastHelper.getInstance(appContext).cancelAll(PasswordResetConfirm.getTagName());
        super.onStop();
    }
}
