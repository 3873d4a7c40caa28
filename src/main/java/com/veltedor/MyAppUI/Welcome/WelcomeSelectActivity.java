/*
 * Lets the user pick one of several organizations, received as a JSON list, and logs in to the
 * chosen one. onCreate decodes the list, gives it to WelcomeSelectAdapter for the ListView, and
 * keeps the intent if a notification click opened this screen. Tapping a row sets the shared
 * ThemeManager theme from that organization and logs in with the refresh token for its id. On
 * success, LoginUtilities chooses the next screen and receives pushIntent, which may be null.
 */
package com.veltedor.MyAppUI.Welcome;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.Login.LoginUtilities;
import com.veltedor.MyAppUI.PushNotifications.MyAppFirebaseMessagingService;
import com.veltedor.MyAppUI.R;

import java.lang.reflect.Type;
import java.util.List;

public class WelcomeSelectActivity extends AppCompatActivity
{
    private View overlayView;
    /**
     * This is the same list instance the adapter displays, so a row position indexes it directly
     * in the click listener.
     */
    private List<Organization> organizations;
    private Intent pushIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_select);

        overlayView = findViewById(R.id.overlayView);
        ListView listView = findViewById(R.id.listView);
        ImageView logoImageView = findViewById(R.id.imageViewLogo);

        // The bundled logo is looked up by resource name and does not depend on any organization.
        Drawable logo = ResourceHelper.getDrawable("org_logo_white");
        logoImageView.setImageDrawable(logo);


        String organizationsJson = getIntent().getStringExtra(getString(R.string.intent_select_organization));

        Gson gson = new Gson();
        // A TypeToken is needed because a plain List class would lose the Organization element
        // type, and Gson would then build generic maps instead of Organization objects.
        Type listType = new TypeToken<List<Organization>>(){}.getType();
        organizations = gson.fromJson(organizationsJson, listType);

        WelcomeSelectAdapter adapter = new WelcomeSelectAdapter(getApplicationContext(), organizations);
        listView.setAdapter(adapter);

        // itemClickListener is a field initializer, so it already exists when onCreate runs.
        listView.setOnItemClickListener(itemClickListener);

        applyTheme();


        if (getIntent().getAction() != null) {
            if (getIntent().getAction().equals(MyAppFirebaseMessagingService.NotificationClicked)) {
                pushIntent = getIntent();
            }
        }

    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

            final Organization organization = organizations.get(position);
             // The theme is set on every tap, with null passed when the organization has no theme.
             if (organization.theme == null) {
                 ThemeManager.setCurrentThemeFromDictionary(null);
             }
            else {
                ThemeManager.setCurrentThemeFromDictionary(organization.theme.colors);
            }

            // Login is asynchronous; organization is final so the callback can still use it when
            // the result arrives.
            LoginManager.loginWithRefreshToken(organization.id, new ApiServiceCallback<Member>() {
                @Override
                public void result(Member object, ApiServiceErrorInfo error) {

                    // take care of the two login scenarios
                    if (error != null) {
                        // Any error, whatever its cause, shows the same no-network message and
                        // returns, leaving the user on this list to try again.
                        new AlertDialog.Builder(WelcomeSelectActivity.this)
                                .setTitle(AppContext.appName)
                                .setPositiveButton(android.R.string.ok, null)
                                .setIcon(R.mipmap.ic_launcher)
                                .setMessage("There is no network detected. Please check your internet connection.")
                                .show();
                        return;
                    }
                    else {
                        LoginUtilities.showWelcomeOrContentScreen(WelcomeSelectActivity.this, organization, pushIntent);
                    }
                }
            });
        }
    };

    //Setup
    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        overlayView.setBackgroundColor(theme.overlayColor);

    }

}
