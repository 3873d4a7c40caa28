/*
 * Shows a welcome screen for one organization received as JSON, then opens the main tab bar.
 * onCreate decodes the organization, hands its id to LocalCacheManager and fills the texts. It
 * then requests the logo and welcome images, which are set later in a callback. Colors come from
 * the shared ThemeManager.currentTheme, and an intent from a notification click is kept so that
 * Continue can forward it.
 */
package com.veltedor.MyAppUI.Welcome;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppUI.Extensions.AppCompatActivityExtension;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.PushNotifications.MyAppFirebaseMessagingService;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.GlideApp;

public class WelcomeOrganizationActivity  extends AppCompatActivityExtension
{
    private View overlayView;
    private ImageAssetImageView imageViewBackground;
    private ImageView imageViewLogo;
    private TextView textViewOrganizationName;
    private TextView textViewTagLine;
    private TextView textViewDescription;
    private Button buttonContinue;
    private Organization organization;
    /**
     * Set only when the launching intent's action is the notification-clicked action; when it
     * stays null, Continue starts the tab bar with a plain intent.
     */
    private Intent pushIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_organization);

        overlayView = findViewById(R.id.overlayView);
        imageViewBackground = findViewById(R.id.imageViewBackground);
        imageViewLogo = findViewById(R.id.imageViewLogo);
        textViewOrganizationName = findViewById(R.id.textViewOrganizationName);
        textViewTagLine = findViewById(R.id.textViewTagLine);
        textViewDescription = findViewById(R.id.textViewDescription);
        buttonContinue = findViewById(R.id.buttonContinue);

        // The intent must carry the organization JSON under this key, because organization is
        // dereferenced straight after decoding.
        String organizationJson = getIntent().getStringExtra(getString(R.string.intent_welcome_organization));

        Gson gson = new Gson();
        organization = gson.fromJson(organizationJson, Organization.class);

        LocalCacheManager.setShowWelcomeScreen(String.valueOf(organization.id));

        textViewOrganizationName.setText(organization.name);
        textViewTagLine.setText(organization.tagLine);
        textViewDescription.setText(organization.shortDescription);

        // Images arrive after the text is shown. The callback's organization is null-checked, so
        // on a null result the logo stays unset and the background uses the bundled drawable, the
        // same as when there is no welcome image.
        OrganizationManager.getOrganizationImages(new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization resultOrganization, ApiServiceErrorInfo errorInfo) {

                // Pictures that fail to load are treated as missing.
                if ((resultOrganization != null) && (resultOrganization.logo != null)) {
                    // Uses the application context for Glide and passes 300 and 300 to the logo's
                    // getAbsoluteUrlString.
                    GlideApp.with(getApplicationContext())
                            .asBitmap()
                            .load(resultOrganization.logo.getAbsoluteUrlString(300, 300))
                            .into(imageViewLogo);
                }
                if ((resultOrganization != null) && (resultOrganization.welcomeImage != null)) {
                    imageViewBackground.setAsset(resultOrganization.welcomeImage, View.VISIBLE);
                }
                else {
                    //Fallback image when the organization has no welcome image.
                    Drawable mainBackgroundImage = ResourceHelper.getDrawable("main_background_image");
                    imageViewBackground.setImageDrawable(mainBackgroundImage);
                }
            }
        });

        // Must run after the views are found, since it writes to overlayView and buttonContinue.
        applyTheme();

        // Checking for null first keeps equals from being called on a missing action.
        if (getIntent().getAction() != null) {
            if (getIntent().getAction().equals(MyAppFirebaseMessagingService.NotificationClicked)) {
                pushIntent = getIntent();
            }
        }
    }

    //Setup
    private void applyTheme() {
        // currentTheme is static shared state; WelcomeSelectActivity sets it from the chosen
        // organization's colors.
        ApplicationTheme theme = ThemeManager.currentTheme;
        overlayView.setBackgroundColor(theme.overlayColor);
        buttonContinue.setBackgroundColor(theme.accentColor);
    }

    /**
     * Copying pushIntent and replacing only its target class keeps the notification's action and
     * extras, so MainTabBarActivity gets the same data the notification carried.
     */
    public void onClickContinue(View view) {
        if (pushIntent == null) {
            startActivity(new Intent(this, MainTabBarActivity.class));
        }
        else {
            startActivity(new Intent(pushIntent).setClass(this,MainTabBarActivity.class));
        }
    }
}
