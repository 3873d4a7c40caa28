/*
 * Builds the form, then tries the stored refresh token at once; both the token path and the form
 * path end in LoginUtilities.checkOrganizationAndContinueLogin with the member and any push
 * intent. pushIntent is kept only when a clicked notification launched the screen, and is handed
 * on so the next screen can act on it. Errors and results show in a plain alert titled with the
 * app name. The organization id for both kinds of log-in comes from the local cache.
 */
package com.veltedor.MyAppUI.Login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.AppCompatActivityExtension;
import com.veltedor.MyAppUI.PushNotifications.MyAppFirebaseMessagingService;
import com.veltedor.MyAppUI.R;

/**
 * The log-in screen. With a stored refresh token it logs in by itself; otherwise it takes an
 * e-mail and password. It also leads to sign-up and to the password reset, and a long press on the
 * logo opens the hidden choice of API environment.
 */
public class LoggedOutActivity extends AppCompatActivityExtension {
    private EditText emailEditText, passwordEditText;
    private Intent pushIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logged_out);
        emailEditText = findViewById(R.id.emailEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        Button loginButton = findViewById(R.id.loginButton);

        // Only a launch from a clicked notification carries this action; any other launch leaves
        // pushIntent null.
        if (MyAppFirebaseMessagingService.NotificationClicked.equals(getIntent().getAction())) {
            pushIntent = getIntent();
        }
        // Prefills the e-mail from the local cache.
        emailEditText.setText(LocalCacheManager.getEmail());
        loginButton.setOnClickListener(v -> logIn());
        findViewById(R.id.forgotPasswordButton).setOnClickListener(v -> forgotPassword());
        findViewById(R.id.signUpButton).setOnClickListener(v ->
                startActivity(new Intent(this, SignUpActivity.class).putExtra("Email", emailEditText.getText().toString())));
        findViewById(R.id.logoImageView).setOnLongClickListener(v -> {
            SelectApiEnvironment.promptUser(this);
            return true;
        });

        loginButton.setBackgroundColor(ThemeManager.currentTheme.accentColor);
        setBarColorsForTheme(ThemeManager.currentTheme);

        // Runs after the form is fully set up, so a failed token log-in leaves a working form; the
        // check needs getRefreshToken to give an empty string, not null, when no token is stored.
        if (!LocalCacheManager.getRefreshToken().isEmpty()) {
            logInWithRefreshToken();
        }
    }

    private void logInWithRefreshToken() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading), true);
        LoginManager.loginWithRefreshToken(LocalCacheManager.getOrganizationId(), new ApiServiceCallback<Member>() {
            @Override
            public void result(Member member, ApiServiceErrorInfo error) {
                // Dismissed before the member is checked, so the dialog closes on success and
                // failure alike.
                progressDialog.dismiss();
                // an expired or refused token leaves the form to log in with
                if (member != null) {
                    LoginUtilities.checkOrganizationAndContinueLogin(member, LoggedOutActivity.this, LoggedOutActivity.this, pushIntent);
                }
            }
        });
    }

    private void logIn() {
        // Only the e-mail is trimmed; the password is sent exactly as typed, spaces included.
        String email = emailEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        // Empty fields and a malformed address are caught here with no server call; the
        // invalid-email text has the address put into it through String.format.
        if (email.isEmpty() || password.isEmpty()) {
            showMessage(getString(R.string.enter_email_and_password));
            return;
        }
        if (!ApiUtilities.isValidEmail(email)) {
            showMessage(String.format(getString(R.string.invalid_email), email));
            return;
        }
        final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading), true);
        LoginManager.login(email, password, LocalCacheManager.getOrganizationId(), new ApiServiceCallback<Member>() {
            @Override
            public void result(Member member, ApiServiceErrorInfo error) {
                progressDialog.dismiss();
                // A null member with no error still counts as failure and shows the generic update
                // error text.
                if (error != null || member == null) {
                    showMessage(error == null ? getString(R.string.update_error) : error.errorMessage);
                    return;
                }
                LoginUtilities.checkOrganizationAndContinueLogin(member, LoggedOutActivity.this, LoggedOutActivity.this, pushIntent);
            }
        });
    }

    private void forgotPassword() {
        final EditText emailInput = new EditText(this);
        // The dialog starts with the form's e-mail, and its trimmed text is sent with no format
        // check.
        emailInput.setText(emailEditText.getText());
        new AlertDialog.Builder(this)
                .setTitle(R.string.forgot_password)
                .setView(emailInput)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        LoginManager.forgotPassword(emailInput.getText().toString().trim(), new ApiServiceCallback<GenericJsonSerializableObject>() {
                            @Override
                            public void result(GenericJsonSerializableObject value, ApiServiceErrorInfo error) {
                                // A null error means the request went through, and the
                                // confirmation text shows.
                                showMessage(error == null ? getString(R.string.forgot_password_sent) : error.errorMessage);
                            }
                        }))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void showMessage(String message) {
        new AlertDialog.Builder(this).setTitle(AppContext.appName).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
