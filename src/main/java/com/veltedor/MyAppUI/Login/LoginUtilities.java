/*
 * Finishes a login by choosing an organization and opening the next screen.
 * checkOrganizationAndContinueLogin reuses the cached organization when an id is stored and
 * otherwise falls back to getOrganizationsAndNavigate. That method fetches the member's
 * organizations and branches on the count: none logs out, several open the selection screen, and
 * exactly one is themed, refreshed with a token login and then opened. showWelcomeOrContentScreen
 * caches the organization in memory and starts background loads of the product, the member and
 * push registration, while at once starting either the main tab screen or the welcome screen. A
 * push intent passed in is copied into the main-tab or selection intent, so its action and extras
 * travel on.
 */
package com.veltedor.MyAppUI.Login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.PushNotificationManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Services.OrganizationService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.PushNotifications.MyAppFirebaseMessagingService;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Welcome.WelcomeOrganizationActivity;
import com.veltedor.MyAppUI.Welcome.WelcomeSelectActivity;

import java.util.List;
import java.util.Map;

public class LoginUtilities {
    /**
     * Request code handed to the Play Services resolution dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Entry point once the user is authenticated. A cached organization id of 0 means none has
     * been chosen yet, so the full list is fetched. Otherwise the stored organization is loaded,
     * and if that load fails the flow falls back to the list as well. member and context are only
     * passed on to the list path.
     */
    public static void checkOrganizationAndContinueLogin(final Member member, final AppCompatActivity currentActivity, final Context context, final Intent pushIntent) {
        if (LocalCacheManager.getOrganizationId() == 0) {
            getOrganizationsAndNavigate(member, currentActivity, context, pushIntent);
            return;
        }

        OrganizationManager.getOrganization(false, null, new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization organization, ApiServiceErrorInfo error) {
                // Any error sends the flow to the list path rather than ending the login.
                if (error != null) {
                    getOrganizationsAndNavigate(member, currentActivity, context, pushIntent);
                    return;
                }

                finalizeLoginWithSelectedOrg(organization, currentActivity, pushIntent);
            }
        });

    }

    /**
     * Applies the organization's theme colors, or null when it has no theme, before the next
     * screen is started.
     */
    private static void finalizeLoginWithSelectedOrg(Organization organization, AppCompatActivity currentActivity, Intent pushIntent) {
        Map<String, String> colorDictionary = organization.theme == null ? null : organization.theme.colors;
        ThemeManager.setCurrentThemeFromDictionary(colorDictionary);
        showWelcomeOrContentScreen(currentActivity, organization, pushIntent);
    }

    public static void getOrganizationsAndNavigate(final Member member, final AppCompatActivity currentActivity, final Context context, final Intent pushIntent) {
        // Indeterminate progress dialog shown for the whole fetch. Each branch below dismisses it,
        // and the single-organization branch does so only once its token login returns.
        final ProgressDialog progressDialog = ProgressDialog.show(context, "Please Wait", "Finishing login...", true);

        OrganizationManager.getOrganizations(new ApiServiceCollectionCallback<Organization>() {
            @Override
            public void result(final List<Organization> organizationList, ApiServiceErrorInfo error) {
                if (error != null) {
                    progressDialog.dismiss();
                    progressDialog.hide();

                    // Falls back to a generic message when the server sent none.
                    new AlertDialog.Builder(context)
                            .setTitle(AppContext.appName)
                            .setPositiveButton(android.R.string.ok, null)
                            .setMessage(ApiUtilities.isStringNullOrEmpty(error.errorMessage) ? "Error getting organization" : error.errorMessage)
                            .show();
                    return;
                }
                // A missing or empty list means there is no organization to enter, so the session
                // is ended before the user is told.
                if (organizationList == null || organizationList.size() == 0) {
                    progressDialog.dismiss();
                    progressDialog.hide();

                    LoginManager.logOut();

                    new AlertDialog.Builder(context)
                            .setTitle(AppContext.appName)
                            .setPositiveButton(android.R.string.ok, null)
                            .setMessage(String.format(AppContext.getResourceString(R.string.no_organizations), AppContext.getResourceString(R.string.organization_type)))
                            .show();

                } else if (organizationList.size() > 1) {
                    progressDialog.dismiss();
                    progressDialog.hide();

                    Intent intent;
                    if (pushIntent == null) {
                        intent = new Intent(currentActivity, WelcomeSelectActivity.class);
                    } else {
                        // The copy constructor keeps the push intent's action and extras, and
                        // setClass then redirects it to the selection screen.
                        intent = new Intent(pushIntent).setClass(currentActivity, WelcomeSelectActivity.class);
                    }

                    // The whole list is passed as JSON under a string-resource key, which the
                    // selection screen must read with the same key.
                    intent.putExtra(context.getString(R.string.intent_select_organization), new Gson().toJson(organizationList));
                    currentActivity.startActivity(intent);

                } else {
                    // With exactly one organization, it is chosen without asking. Its theme is set
                    // before the token refresh, and the next screen is shown in the refresh
                    // callback whatever that call returns.
                    final Organization organization = organizationList.get(0);
                    Map<String, String> colorDictionary = organization.theme == null ? null : organization.theme.colors;
                    ThemeManager.setCurrentThemeFromDictionary(colorDictionary);

                    // Logs in again with the refresh token, scoped to this organization's id.
                    LoginManager.loginWithRefreshToken(organization.id, new ApiServiceCallback<Member>() {
                        @Override
                        public void result(Member refreshResult, ApiServiceErrorInfo error) {
                            progressDialog.dismiss();
                            progressDialog.hide();

                            showWelcomeOrContentScreen(currentActivity, organization, pushIntent);
                        }
                    });
                }
            }
        });
    }

    /**
     * The organization is cached in memory first, so that the requests and screens that follow see
     * it. The product fetch runs asynchronously while the screen switch below happens immediately,
     * so the next activity can start before the product, member and push setup have finished.
     */
    public static void showWelcomeOrContentScreen(final AppCompatActivity currentActivity, final Organization organization, final Intent pushIntent) {
        //Set the memory cached value for organization
        OrganizationManager.setOrganization(organization);

        OrganizationService.getProduct(new ApiServiceCallback<Product>() {
            @Override
            public void result(Product productFromApi, ApiServiceErrorInfo error) {
                // Assigned whatever the call returned, without checking error.
                OrganizationManager.product = productFromApi;

                //Update the memory cached value for member
                MembersManager.getMember(new ApiServiceCallback<Member>() {
                    @Override
                    public void result(Member member, ApiServiceErrorInfo error) {

                    }
                }, null);

                //Register with notification hub
                registerWithNotificationHub(currentActivity, productFromApi);

                // Sets up notification handling with the application context once the product has
                // arrived.
                MyAppFirebaseMessagingService.createChannelAndHandleNotifications(currentActivity.getApplicationContext());
            }
        });

        Context context = currentActivity.getApplicationContext();

        // The cached flag is keyed by the organization id as a string. true goes straight to the
        // main tabs and carries any push extras. false opens the welcome screen with the
        // organization as JSON, and push extras are not forwarded there.
        if (LocalCacheManager.getShowWelcomeScreen(String.valueOf(organization.id)) == true) {
            Intent intent = pushIntent == null ? new Intent(context, MainTabBarActivity.class) : new Intent(pushIntent).setClass(context, MainTabBarActivity.class);
            currentActivity.startActivity(intent);
        } else {
            Intent intent = new Intent(context, WelcomeOrganizationActivity.class);
            intent.putExtra(context.getString(R.string.intent_welcome_organization), new Gson().toJson(organization));
            currentActivity.startActivity(intent);
        }
    }

    /**
     * Public hook that forwards a push token to PushNotificationManager, the same call the
     * instance-id listener below makes.
     */
    public static void fcmRegistrationComplete(String pnsToken) {
        PushNotificationManager.updatePnsToken(pnsToken);
    }

    /**
     * Returns false without registering when Play Services is unavailable, and shows the
     * platform's resolution dialog only when the user can fix the problem. true means the token
     * request was started, not that it succeeded.
     */
    private static boolean registerWithNotificationHub(final AppCompatActivity currentActivity, final Product product) {
        Context context = currentActivity.getApplicationContext();

        // Check if Google Play Services is installed on device, Firebase Notifications requires Google Play Services
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(currentActivity, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }

        // Asynchronous. Only the success path forwards the token, and failures are not observed
        // here.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                PushNotificationManager.updatePnsToken(instanceIdResult.getToken());
            }
        });

        return true;
    }
}
