package com.veltedor.MyAppUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Login.SignUpActivity;
import com.veltedor.MyAppUI.Welcome.WelcomeOrganizationActivity;
import com.veltedor.MyAppUI.Welcome.WelcomeSelectActivity;
import com.veltedor.testing.ServerTest;

import org.junit.Test;

import java.util.List;

public class WelcomeAndSignUpTest extends ServerTest {

    @Test
    public void welcomeScreenShowsTheOrganizationInItsColors() {
        login("ben@example.org", "canoe-2026", 1);
        Organization camp = organizations().get(0);
        ThemeManager.setCurrentThemeFromDictionary(camp.theme.colors);
        // as LoginUtilities.showWelcomeOrContentScreen does before opening the screen
        OrganizationManager.setOrganization(camp);
        Intent intent = new Intent(AppContext.context, WelcomeOrganizationActivity.class)
                .putExtra(AppContext.context.getString(R.string.intent_welcome_organization), new Gson().toJson(camp));
        WelcomeOrganizationActivity welcome = launch(intent);

        assertEquals("Camp Shalom", ((TextView) welcome.findViewById(R.id.textViewOrganizationName)).getText().toString());
        assertEquals("Where summer friendships begin", ((TextView) welcome.findViewById(R.id.textViewTagLine)).getText().toString());
        assertEquals(Color.parseColor("#F2A900"), ((ColorDrawable) welcome.findViewById(R.id.buttonContinue).getBackground()).getColor());
        waitFor(() -> ((ImageView) welcome.findViewById(R.id.imageViewLogo)).getDrawable() != null);
        assertTrue(LocalCacheManager.getShowWelcomeScreen("1"));

        welcome.findViewById(R.id.buttonContinue).performClick();
        assertEquals("com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity", nextStarted().getComponent().getClassName());

        // pictures that fail to load leave the bundled background
        OrganizationManager.setOrganization(organizations().get(0));
        com.veltedor.MyAppAPI.ApiConstants.Services.baseURL = "http://127.0.0.1:1/";
        WelcomeOrganizationActivity offline = launch(intent);
        waitFor(() -> ((ImageView) offline.findViewById(R.id.imageViewBackground)).getDrawable() != null);
    }

    @Test
    public void pickingAnOrganizationLogsInToIt() {
        login("ann@example.org", "lake-2026", 0);
        Intent intent = new Intent(AppContext.context, WelcomeSelectActivity.class)
                .putExtra(AppContext.context.getString(R.string.intent_select_organization), new Gson().toJson(organizations()));
        WelcomeSelectActivity select = launch(intent);
        ListView list = select.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Shalom Day Club", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.textTitle)).getText().toString());

        list.performItemClick(null, 1, 1);
        assertEquals(Color.parseColor("#7B1FA2"), ThemeManager.currentTheme.navBarColor);
        Intent next = nextStarted();
        assertEquals(WelcomeOrganizationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, LocalCacheManager.getOrganizationId());
        assertEquals("Shalom Day Club", OrganizationManager.getOrganizationImmediate().name);
    }

    @Test
    public void signUpChecksShowTheirMessagesThenRegisters() {
        SignUpActivity signUp = launch(new Intent(AppContext.context, SignUpActivity.class));
        waitFor(() -> signUp.findViewById(R.id.authorizedMemberLayout).getVisibility() == View.VISIBLE);

        assertEquals("Please enter your registration code.", signUpMessage(signUp));
        type(signUp, R.id.registrationCodeEditText, "SHALOM2026");
        assertEquals("Please enter your first and last name.", signUpMessage(signUp));
        type(signUp, R.id.firstNameEditText, "Rina");
        type(signUp, R.id.lastNameEditText, "Weiss");
        assertEquals(" is not a valid e-mail address.", signUpMessage(signUp));
        type(signUp, R.id.editTextEmail, "rina@example");
        assertEquals("rina@example is not a valid e-mail address.", signUpMessage(signUp));
        type(signUp, R.id.editTextEmail, "rina@example.org");
        type(signUp, R.id.editTextPassword, "secret-9");
        assertEquals("The passwords do not match.", signUpMessage(signUp));
        type(signUp, R.id.editTextPassword, "");
        assertEquals("Please enter a password.", signUpMessage(signUp));

        type(signUp, R.id.editTextPassword, "secret-9");
        type(signUp, R.id.editTextConfirmPassword, "secret-9");
        signUp.findViewById(R.id.buttonSignUp).performClick();
        waitFor(() -> "Your account rina@example.org is ready. You can log in now.".equals(dialogMessage()));
        login("rina@example.org", "secret-9", 1);
    }

    private static String signUpMessage(SignUpActivity signUp) {
        signUp.findViewById(R.id.buttonSignUp).performClick();
        return dialogMessage();
    }

    private static void type(SignUpActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static List<Organization> organizations() {
        Box<List<Organization>> box = new Box<>();
        OrganizationManager.getOrganizations(new ApiServiceCollectionCallback<Organization>() {
            @Override
            public void result(List<Organization> list, ApiServiceErrorInfo error) {
                box.set(list, error);
            }
        });
        return box.await().value;
    }
}
