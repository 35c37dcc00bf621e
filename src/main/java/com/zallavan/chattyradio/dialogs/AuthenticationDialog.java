/*
 * Shows one modal form that either signs a user in or registers a new account, switched by two tab
 * buttons. A submit is debounced and validated, and then the form is hidden behind a progress
 * spinner while LoginRequest or RegisterRequest runs. On failure the spinner closes and the same
 * form comes back with a toast. On success the account data is saved, the settings are reset, a
 * success dialog shows for 2.5 seconds, and then the host activity is restarted or replaced by
 * HomeActivity. The context and the cancelable and restoreMode flags are static and set by
 * newInstance, so every instance reads the last values passed there.
 */
package com.zallavan.chattyradio.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.activities.HomeActivity;
import com.zallavan.chattyradio.chat.model.MyInfoModel;
import com.zallavan.chattyradio.chat.services.ConnectXmpp;
import com.zallavan.chattyradio.network.sync.AppSync;
import com.zallavan.chattyradio.helpers.BroadcastHelper;
import com.zallavan.chattyradio.helpers.DeviceInfo;
import com.zallavan.chattyradio.helpers.KeyboardUtils;
import com.zallavan.chattyradio.helpers.NetworkUtils;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.helpers.StringUtils;
import com.zallavan.chattyradio.models.data.FGModel;
import com.zallavan.chattyradio.auth.LoginRequest;
import com.zallavan.chattyradio.auth.RegisterRequest;
import com.zallavan.chattyradio.messaging.utils.AccountStore;
import com.zallavan.chattyradio.messaging.utils.IdUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;
import timber.log.Timber;

public class AuthenticationDialog extends DialogFragment {

    /**
     * Shared by all instances. It is set by newInstance or, if still null, by onCreateDialog, and
     * it is passed to the requests, the toasts and the restore dialog opened from here.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext = null;
    /**
     * When false, the header is hidden and the dialog cannot be cancelled; together with
     * restoreMode it also chooses where navigateHome goes.
     */
    private static boolean cancelable = false;
    /**
     * Besides changing the layout, it makes navigateHome open HomeActivity even when cancelable is
     * true.
     */
    private static boolean restoreMode = false;
    private SweetAlertDialog loadingDialog;
    private String gender;
    private String email;
    private String password;
    private String name;
    private String fcmToken;
    private String emailHash;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText nameInput;
    private TextView resetPasswordText;
    /**
     * Chooses which request onSubmitClicked sends and whether validateInputs checks name and
     * gender; it starts true, so a submit before any tab is touched logs in.
     */
    private Boolean isLoginMode = true;
    private TextInputLayout nameLayout;
    private TextInputLayout genderLayout;
    private LinearLayout genderContainer;
    private RadioGroup genderGroup;

    private Button signinButton;
    private Button signupButton;
    private Button submitButton;

    private MyInfoModel myInfoModel;
    /**
     * Time of the last accepted submit tap in elapsedRealtime milliseconds; the starting 0 lets
     * the first tap through.
     */
    private long lastClickTime = 0;

    /**
     * Highlights the sign-up tab, turns the submit button into a register button, shows the name
     * and gender fields and hides the reset link; errors from the other mode are cleared first so
     * none linger.
     */
    private void switchToRegister(View v) {
        emailInput.setError(null);
        nameInput.setError(null);
        passwordInput.setError(null);
        genderLayout.setError(null);

        isLoginMode = false;
        signupButton.setBackground(
                ResourcesCompat.getDrawable(getResources(), R.drawable.background_main_accent_no_shape, null));
        signupButton.setTextColor(getResources().getColor(R.color.Primary_text_white));
        signupButton.setTextSize(16);
        signinButton.setBackground(
                ResourcesCompat.getDrawable(getResources(), R.drawable.background_main_white_no_shape, null));
        signinButton.setTextColor(getResources().getColor(R.color.Secondary_text_dark));
        signinButton.setTextSize(12);
        submitButton.setText(getResources().getString(R.string.button_register));
        nameLayout.setVisibility(View.VISIBLE);
        genderContainer.setVisibility(View.VISIBLE);
        resetPasswordText.setVisibility(View.GONE);
    }

    private void onSubmitClicked(View v) {
        // Taps less than one second apart are dropped: a second tap 400 ms after the first is
        // ignored, one at 1000 ms passes. The time is stored before validation, so a rejected tap
        // also starts a new window.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        if (!validateInputs()) {
            return;
        }

        if (NetworkUtils.isConnected(getActivity())) {
            // The form is hidden, not dismissed, so the failure callbacks can show it again with
            // its input kept.
            if (getDialog() != null) getDialog().hide();

            loadingDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            loadingDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorPrimary));
            loadingDialog.getProgressHelper().setRimColor(getResources().getColor(R.color.black));
            loadingDialog.setTitleText(getResources().getString(R.string.message_Verifying));
            loadingDialog.setCancelable(false);

            // An error while showing the spinner is only logged, and the request below is still
            // sent.
            if (null != loadingDialog && !loadingDialog.isShowing()) {
                try {
                    loadingDialog.show();
                } catch (Throwable throwable) {
                    Timber.d("lana_test: AuthenticationDialog: error = %s",
                            throwable.getMessage());
                }
            }
            // The values the requests send were stored by validateInputs just above.
            if (isLoginMode) {
                loginRequest();
            } else {
                registerRequest();
            }
        } else {
            Toast.makeText(appContext, getResources().getString(R.string.message_no_internet),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs from the delayed handler in onAuthSuccess: it closes the success dialog and then leaves
     * this screen.
     */
    private void dismissAndNavigate(SweetAlertDialog pDialog) {
        pDialog.dismissWithAnimation();
        navigateHome();
    }

    /**
     * Sends the hashed email, the password, the stored account id, the current FCM token (still
     * null or empty if none has arrived) and device data; only the callback decides what the user
     * sees next.
     */
    private void loginRequest() {
        new LoginRequest(appContext,
                LoginRequest.getTagName())
                .login(emailHash, password, AccountStore.getAccountId(appContext),
                        fcmToken, DeviceInfo.getDeviceName(appContext), DeviceInfo.getAppVersion(appContext),
                        new LoginRequest.LoginCallback() {
                            @Override
                            public void onResult(String status, String message, String infoModel,
                                                 String appModel) {
                                // The info JSON is parsed and stored first because onAuthSuccess
                                // logs its id and the XMPP login reads its id and password; the
                                // cancelable flag is passed on to the XMPP login.
                                if (status.equals("success")) {
                                    myInfoModel = MyInfoModel.fromJson(infoModel);
                                    AccountStore.saveMyInfo(getActivity(), myInfoModel);

                                    onAuthSuccess(appModel);

                                    ConnectXmpp.xmppLoginCancelable(appContext, myInfoModel.getId(),
                                            myInfoModel.getPassword(), cancelable);

                                } else {
                                    // A failed attempt is used to fetch a token that did not
                                    // arrive earlier, so the next submit can send it.
                                    if (StringUtils.isEmpty(fcmToken)) {
                                        fetchFcmToken();
                                    }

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
     * Stores the arguments in static fields, not in the fragment's arguments, so they outlive this
     * instance and are overwritten by the next call.
     */
    public static AuthenticationDialog newInstance(Context context, boolean cancelable,
                                                   boolean restoreMode) {
        AuthenticationDialog.appContext = context;
        AuthenticationDialog.cancelable = cancelable;
        AuthenticationDialog.restoreMode = restoreMode;
        return new AuthenticationDialog();
    }

    /**
     * SettingsStore.clear must run before setAppMode and setFGModel, otherwise it would wipe them.
     * The appModel string from the server is stored as the FG token.
     */
    private void onAuthSuccess(String fgToken) {
        new AppSync(appContext, AppSync.getTagName()).start();

        SettingsStore.clear(appContext);
        SettingsStore.setAppMode(getContext(), "FG");
        SettingsStore.setFGModel(getContext(), new FGModel(fgToken));

        AccountStore.setLoggedIn(getActivity(), true);
        AccountStore.setGuest(getActivity(), false);
        Timber.d("xmpp: AuthenticationDialog: myInfoModel: %s",
                myInfoModel.getId());

        KeyboardUtils.hideKeyboard(getActivity());

        // The progress spinner is closed before the success dialog takes its place.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // The handler uses the main looper, so after 2500 ms the success dialog is closed and
        // navigateHome runs on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setTitleText(getString(R.string.success_dialog_title));
        pDialog.setContentText(getString(R.string.sign_up_dialog_message));
        // With no confirm button and cancelling turned off, the success dialog can only close
        // through the timed dismissal.
        pDialog.hideConfirmButton();
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        handler.postDelayed(() -> dismissAndNavigate(pDialog), 2500);
    }

    /**
     * Same flow as loginRequest, but it also sends the plain email, the name and the gender from
     * validateInputs, and on success it registers the new user with XMPP instead of logging in.
     */
    private void registerRequest() {
        new RegisterRequest(appContext, RegisterRequest.getLogTag())
                .register(emailHash, email, name, password, gender,
                        AccountStore.getAccountId(appContext), fcmToken,
                        DeviceInfo.getDeviceName(appContext), DeviceInfo.getAppVersion(appContext),
                        new RegisterRequest.RegisterCallback() {
                            @Override
                            public void onResult(String status, String message, String infoModel,
                                                 String appModel) {
                                if (status.equals("success")) {
                                    myInfoModel = MyInfoModel.fromJson(infoModel);
                                    AccountStore.saveMyInfo(getActivity(), myInfoModel);

                                    onAuthSuccess(appModel);

                                    ConnectXmpp.xmppRegistration(appContext, myInfoModel.getId(),
                                            myInfoModel.getName(), myInfoModel.getPassword());

                                } else {
                                    if (StringUtils.isEmpty(fcmToken)) {
                                        fetchFcmToken();
                                    }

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
     * Does nothing once the fragment is detached. A cancelable, non-restore dialog restarts its
     * host activity with the same intent; otherwise the host is replaced by HomeActivity.
     */
    private void navigateHome() {
        if (getActivity() != null) {
            if (cancelable && !restoreMode) {
                getActivity().finish();
                getActivity().startActivity(getActivity().getIntent());
            } else {
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        }
    }

    /**
     * The call is asynchronous and its result lands in onTokenResult later, so a submit made
     * before then sends whatever fcmToken holds.
     */
    private void fetchFcmToken() {
        FirebaseMessaging.getInstance()
                .getToken().addOnCompleteListener(this::onTokenResult);
    }

    private void onTokenResult(Task<String> task) {
        // On failure, any earlier token is kept.
        if (!task.isSuccessful()) {
            Timber.e(task.getException(), "xmpp: getInstanceId failed");
            return;
        }

        fcmToken = task.getResult();

        Timber.d("xmpp: getInstanceId: token received");
    }

    /**
     * Mirror of switchToRegister: highlights the sign-in tab, shows the reset link and hides name
     * and gender.
     */
    private void switchToLogin(View v) {
        emailInput.setError(null);
        nameInput.setError(null);
        passwordInput.setError(null);
        genderLayout.setError(null);

        isLoginMode = true;
        signinButton.setBackground(
                ResourcesCompat.getDrawable(getResources(), R.drawable.background_main_accent_no_shape, null));
        signinButton.setTextColor(getResources().getColor(R.color.Primary_text_white));
        signinButton.setTextSize(16);
        signupButton.setBackground(
                ResourcesCompat.getDrawable(getResources(), R.drawable.background_main_white_no_shape, null));
        signupButton.setTextColor(getResources().getColor(R.color.Secondary_text_dark));
        signupButton.setTextSize(12);
        submitButton.setText(getResources().getString(R.string.button_login));
        nameLayout.setVisibility(View.GONE);
        genderContainer.setVisibility(View.GONE);
        resetPasswordText.setVisibility(View.VISIBLE);
    }

    /**
     * Reads all three inputs into the fields the requests send and marks every failing field, so
     * several errors show at once; name and gender are checked only in register mode. Lengths are
     * inclusive: a 3-character password passes, while 2 or 33 characters fail.
     */
    public boolean validateInputs() {
        email = emailInput.getText().toString();
        password = passwordInput.getText().toString();
        name = nameInput.getText().toString();
        boolean valid = true;

        if (!IdUtils.isValidEmail(email)) {
            emailInput.setError(getString(R.string.valid_email));
            valid = false;
        } else {
            // emailHash is refreshed only for a valid email; an invalid one leaves the old hash,
            // but the method then returns false.
            emailHash = IdUtils.hashEmail(email);
            emailInput.setError(null);
        }

        if (password.isEmpty() || password.length() < 3 || password.length() > 32) {
            passwordInput.setError(getString(R.string.valid_password));
            valid = false;
        } else {
            passwordInput.setError(null);
        }

        if (!isLoginMode) {
            if (name.isEmpty() || name.length() < 3 || name.length() > 64) {
                nameInput.setError(getString(R.string.valid_username));
                valid = false;
            } else {
                nameInput.setError(null);
            }

            int checkedGenderId = genderGroup.getCheckedRadioButtonId();
            // -1 means no radio button is checked. The method returns false at once, after the
            // name check has already set its error.
            if (checkedGenderId == -1) {
                genderLayout.setError(getString(R.string.valid_gender));
                return false;
            } else {
                genderLayout.setError(null);
                // Any checked button other than radioM counts as "f".
                if (genderGroup.getCheckedRadioButtonId() == R.id.radioM) {
                    gender = "m";
                } else {
                    gender = "f";
                }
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

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_authentication, null);

        signinButton = view.findViewById(R.id.signin_button);
        signupButton = view.findViewById(R.id.signup_button);
        submitButton = view.findViewById(R.id.btn_action);

        emailInput = view.findViewById(R.id.input_email);
        passwordInput = view.findViewById(R.id.input_password);
        nameInput = view.findViewById(R.id.input_name);

        nameLayout = view.findViewById(R.id.inputLayoutName);
        genderLayout = view.findViewById(R.id.inputLayoutGender);

        genderContainer = view.findViewById(R.id.gender_layout);
        resetPasswordText = view.findViewById(R.id.reset_password_textview);
        genderGroup = view.findViewById(R.id.genderGroup);

        // The header is hidden without the cancelable flag; restoreMode below still sets its text.
        if (!cancelable) {
            view.findViewById(R.id.header_textview).setVisibility(View.GONE);
        }

        if (restoreMode) {
            view.findViewById(R.id.action_linearLayout).setVisibility(View.GONE);

            TextView headerTextview = view.findViewById(R.id.header_textview);
            headerTextview.setText(getText(R.string.message_login_restore_fg_code));

        } else {
            view.findViewById(R.id.action_linearLayout).setVisibility(View.VISIBLE);
        }

        // The token fetch starts as soon as the dialog is built, so it is usually ready by the
        // first submit.
        fetchFcmToken();

        signinButton.setOnClickListener(v -> switchToLogin(v));

        signupButton.setOnClickListener(v -> switchToRegister(v));

        submitButton.setOnClickListener(v -> onSubmitClicked(v));

        // Tears this dialog down and opens RestorePasswordDialog with the same flags; that dialog
        // reopens this one when it finishes or is cancelled.
        resetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appContext != null) {
                    emailInput.setError(null);
                    nameInput.setError(null);
                    passwordInput.setError(null);
                    genderLayout.setError(null);

                    if (getDialog() != null) {
                        getDialog().hide();
                        getDialog().dismiss();
                        getDialog().cancel();
                    }
                    KeyboardUtils.hideKeyboard(getActivity());

                    RestorePasswordDialog.newInstance(appContext, cancelable, restoreMode)
                            .show(getActivity().getSupportFragmentManager(),
                                    getClass().getSimpleName());
                }
            }
        });

        // The builder and the fragment get the same flag, so both agree on whether the dialog can
        // be cancelled.
        aBuilder.setCancelable(cancelable);
        setCancelable(cancelable);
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
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // When the dialog stops, passes to BroadcastHelper.cancelAll the same tags the login and
        // register requests were created with.
        BroadcastHelper.getInstance(appContext).cancelAll(LoginRequest.getTagName());
        BroadcastHelper.getInstance(appContext).cancelAll(RegisterRequest.getLogTag());
        super.onStop();
    }
}
