/*
 * Registration screen. On creation it binds the form, prefills the email from an "Email" intent
 * extra, themes the views and asks the server whether registration codes are allowed, which
 * reveals the code and name fields. On submit it validates the fields and then calls one of two
 * register methods, depending on whether that section is visible. Both methods feed
 * handleRegistrationResponse, which stores the email and shows the server's status text before
 * moving to the logged-out screen. The other buttons open an email chooser to request guest
 * access, or show the bundled privacy policy and terms pages in a fragment.
 */
package com.veltedor.MyAppUI.Login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.SimpleRegisterResult;
import com.veltedor.MyAppAPI.Services.OrganizationService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.AppCompatActivityExtension;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.R;

public class SignUpActivity extends AppCompatActivityExtension {
    /**
     * Holds the registration code and name fields. Its visibility is the only switch between the
     * two sign-up paths in onClickSignUp.
     */
    private LinearLayout authorizedMemberLayout;
    private EditText registrationCodeEditText, firstNameEditText, lastNameEditText, phoneNumberEditText,
            emailEditText, passwordEditText, confirmPasswordEditText;
    private TextView mustBeMemberTextView, requestGuestLoginTextView;
    private Button buttonPrivacyPolicy, buttonTermsOfService, signUpButton, requestGuestLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locked to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up);

        authorizedMemberLayout = (LinearLayout) findViewById(R.id.authorizedMemberLayout);
        // Hidden until the server says registration codes are allowed, so by default the form
        // follows the plain email-and-password path.
        authorizedMemberLayout.setVisibility(View.GONE);

        registrationCodeEditText = (EditText) findViewById(R.id.registrationCodeEditText);
        firstNameEditText = (EditText) findViewById(R.id.firstNameEditText);
        lastNameEditText = (EditText) findViewById(R.id.lastNameEditText);
        phoneNumberEditText = (EditText) findViewById(R.id.phoneNumberEditText);
        emailEditText = (EditText) findViewById(R.id.editTextEmail);
        passwordEditText = (EditText) findViewById(R.id.editTextPassword);
        confirmPasswordEditText = (EditText) findViewById(R.id.editTextConfirmPassword);
        mustBeMemberTextView = (TextView) findViewById(R.id.mustBeMemberTextView);
        requestGuestLoginTextView = (TextView) findViewById(R.id.requestGuestLoginTextView);
        signUpButton = (Button) findViewById(R.id.buttonSignUp);
        requestGuestLoginButton = (Button) findViewById(R.id.requestGuestLoginButton);
        buttonPrivacyPolicy = (Button) findViewById(R.id.buttonPrivacyPolicy);
        buttonTermsOfService = (Button) findViewById(R.id.buttonTermsOfService);

        Bundle extras = getIntent().getExtras();
        if(extras != null)
            if(extras.getString("Email") != null)
                emailEditText.setText(extras.getString("Email"));

        String contactEmail = AppContext.getResourceString(R.string.request_guest_login_email);
        requestGuestLoginTextView.setVisibility(View.GONE);
        // The guest request button is shown only when the contact-email resource is non-empty,
        // since the email intent needs that address.
        requestGuestLoginButton.setVisibility( contactEmail.isEmpty() ? View.GONE : View.VISIBLE);

        applyTheme();
        // Asynchronous, so until its callback runs a submit takes the plain path.
        checkForAuthorizationCodeTenant();
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;

        firstNameEditText.setTextColor(theme.darkTextColor);
        lastNameEditText.setTextColor(theme.darkTextColor);
        phoneNumberEditText.setTextColor(theme.darkTextColor);
        emailEditText.setTextColor(theme.darkTextColor);
        passwordEditText.setTextColor(theme.darkTextColor);
        confirmPasswordEditText.setTextColor(theme.darkTextColor);

        signUpButton.setBackgroundColor(theme.accentColor);

        requestGuestLoginButton.setTextColor(theme.accentColor);
        buttonPrivacyPolicy.setTextColor(theme.accentColor);
        buttonTermsOfService.setTextColor(theme.accentColor);

        setBarColorsForTheme(theme);
    }

    private void checkForAuthorizationCodeTenant() {
        OrganizationService.allowsAuthorizationCode(new ApiServiceCallback<Boolean>() {
            @Override
            public void result(Boolean allowsAuthorizationCode, ApiServiceErrorInfo error) {
                authorizedMemberLayout.setVisibility(allowsAuthorizationCode ? View.VISIBLE : View.GONE);
                mustBeMemberTextView.setText(getString(R.string.must_be_member));

                // When codes are allowed, focus moves to the code field and the guest button is
                // reworded with the app name.
                if(allowsAuthorizationCode) {
                    registrationCodeEditText.requestFocus();
                    requestGuestLoginTextView.setVisibility(View.GONE);
                    requestGuestLoginButton.setText(String.format(getString(R.string.contact_email), AppContext.appName));
                }
            }
        });
    }

    public void onClickSignUp(View view) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        // The code and both names are required only when the authorized section is visible. The
        // phone number is never validated.
        if(authorizedMemberLayout.getVisibility() == View.VISIBLE) {
            if (registrationCodeEditText.getText().toString().isEmpty()) {
                alert.setTitle(getString(R.string.app_name)).setPositiveButton(android.R.string.ok, null).setMessage(R.string.enter_valid_registration_code).show();
                return;
            }

            if (firstNameEditText.getText().toString().isEmpty() || lastNameEditText.getText().toString().isEmpty()) {
                alert.setTitle(getString(R.string.app_name)).setPositiveButton(android.R.string.ok, null).setMessage(R.string.enter_valid_first_and_last_name).show();
                return;
            }
        }

        final String email = emailEditText.getText().toString();

        if(!ApiUtilities.isValidEmail(email)) {
            alert.setTitle(AppContext.appName).setPositiveButton(android.R.string.ok, null).setMessage(String.format(getString(R.string.invalid_email), emailEditText.getText().toString())).show();
            return;
        }

        // The mismatch test runs before the emptiness test, so two empty fields pass here and are
        // caught by the next check.
        if(!passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
            alert.setTitle(AppContext.appName).setPositiveButton(android.R.string.ok, null).setMessage(R.string.passwords_do_not_match).show();
            return;
        }

        if(passwordEditText.getText().toString().isEmpty()) {
            alert.setTitle(AppContext.appName).setPositiveButton(android.R.string.ok, null).setMessage(R.string.invalid_password).show();
            return;
        }

        // Shown only after every check passes. handleRegistrationResponse hides it on every
        // outcome.
        final ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading), true);

        if(authorizedMemberLayout.getVisibility() == View.VISIBLE) {
            LoginManager.registerAndAddUser(email, firstNameEditText.getText().toString(), lastNameEditText.getText().toString(),
                    phoneNumberEditText.getText().toString(), passwordEditText.getText().toString(), registrationCodeEditText.getText().toString(), new ApiServiceCallback<Member>() {
                @Override
                public void result(Member member, ApiServiceErrorInfo error) {
                    // Both paths reduce their result to a register status string, which is null
                    // when no result object came back.
                    handleRegistrationResponse(alert, dialog, email, error, member == null ? null : member.registerStatus);
                }
            });
        } else {
            LoginManager.registerUser(email, passwordEditText.getText().toString(), new ApiServiceCallback<SimpleRegisterResult>() {
                @Override
                public void result(SimpleRegisterResult result, ApiServiceErrorInfo error) {
                    handleRegistrationResponse(alert, dialog, email, error, result == null ? null : result.registerStatus);
                }
            });
        }
    }

    private void handleRegistrationResponse(AlertDialog.Builder alert, ProgressDialog dialog, String email, ApiServiceErrorInfo error, String registerStatus) {
        dialog.hide();

        if(error != null) {
            alert.setTitle(AppContext.appName).setPositiveButton(android.R.string.ok, null).setMessage(error.errorMessage).show();
            return;
        }

        LocalCacheManager.setEmail(email);

        alert.setTitle(AppContext.appName)
                .setMessage(String.format(registerStatus, email))
                .setPositiveButton(android.R.string.ok, (alertDialog, which) -> {
                    Intent intent = new Intent(SignUpActivity.this, LoggedOutActivity.class);
                    startActivity(intent);
                }).show();
    }

    public void onClickRequestGuestLogin(View view) {
        // The message/rfc822 type limits the chooser to apps that handle email, and the body is
        // left empty for the user to fill in.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppContext.getResourceString(R.string.request_guest_login_email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.request_app_login));
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");

        // If the activity cannot be started, ActivityNotFoundException is caught and a toast is
        // shown instead of the app crashing.
        try {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_email_clients_installed, Toast.LENGTH_SHORT).show();
        }
    }

    public void onClickPrivacyPolicy(View view) {
        WebFragment fragment = new WebFragment();
        // Loads a page packaged in the app's assets instead of a remote URL.
        fragment.urlString = "file:///android_asset/PrivacyPolicy.html";

        // Replaces whatever is in the placeholder and records the transaction on the back stack,
        // so Back returns to the form.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(R.id.more_frame_placeholder, fragment, fragment.toString())
                .addToBackStack(fragment.toString()).commit();
    }

    public void onClickTerms(View view) {
        WebFragment fragment = new WebFragment();
        fragment.urlString = "file:///android_asset/TermsOfService.html";

        // Adds the fragment on top of the placeholder's current content instead of replacing it.
        // The back stack entry lets Back remove it.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                .add(R.id.more_frame_placeholder, fragment, fragment.toString())
                .addToBackStack(fragment.toString()).commit();
    }
}
