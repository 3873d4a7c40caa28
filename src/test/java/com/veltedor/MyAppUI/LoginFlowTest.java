/*
 * Walks through the logged-out screens to the main tabs. A member of one organization passes the
 * splash, login and welcome screens, and a member of two organizations picks one. Bad input shows
 * its dialog, and a stored refresh token skips the form. Screens are chained by launching the
 * intent the previous screen started, read with nextStarted, rather than by following real
 * activity transitions.
 */
package com.veltedor.MyAppUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Login.LoggedOutActivity;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.Photos.PhotosFragment;
import com.veltedor.MyAppUI.Welcome.SplashActivity;
import com.veltedor.MyAppUI.Welcome.WelcomeOrganizationActivity;
import com.veltedor.MyAppUI.Welcome.WelcomeSelectActivity;
import com.veltedor.testing.ServerTest;

import org.junit.Test;

public class LoginFlowTest extends ServerTest {

    @Test
    public void memberOfOneOrganizationLogsInThroughTheWelcomeScreenToTheTabs() {
        // The intent the splash screen starts is launched as the login screen.
        LoggedOutActivity login = launch(nextStartedBy(new Intent(AppContext.context, SplashActivity.class)));
        Activity welcome = launch(submit(login, "ben@example.org", "canoe-2026"));
        assertTrue(welcome instanceof WelcomeOrganizationActivity);

        welcome.findViewById(R.id.buttonContinue).performClick();
        MainTabBarActivity tabs = launch(nextStarted());
        ListView feed = tabs.findViewById(R.id.listView);
        // The first tab's feed fills with five items from the server, and that tab hides the
        // action bar.
        waitFor(() -> feed.getAdapter().getCount() == 5);
        assertFalse(tabs.getSupportActionBar().isShowing());

        tabs.findViewById(R.id.eventsTabButton).performClick();
        assertTrue(tabs.getSupportActionBar().isShowing());
        // switchToPhotos hands the album id to the photos tab, which keeps it in initialAlbumId.
        tabs.switchToPhotos(203);
        PhotosFragment photos = (PhotosFragment) tabs.getSupportFragmentManager().findFragmentByTag("tab2");
        assertEquals(203, photos.initialAlbumId);
        // the album opens its gallery over the tab; Back closes it
        waitFor(() -> tabs.getSupportFragmentManager().getBackStackEntryCount() == 1);
        tabs.onBackPressed();
        waitFor(() -> tabs.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    @Test
    public void memberOfTwoOrganizationsPicksOne() {
        LoggedOutActivity login = launch(new Intent(AppContext.context, LoggedOutActivity.class));
        Intent select = submit(login, "ann@example.org", "lake-2026");
        assertEquals(WelcomeSelectActivity.class.getName(), select.getComponent().getClassName());
        ListView list = ((Activity) launch(select)).findViewById(R.id.listView);
        // Clicking position 0 with no view picks the first organization in the list.
        list.performItemClick(null, 0, 0);
        assertEquals(WelcomeOrganizationActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The choice is stored as organization 1.
        assertEquals(1, LocalCacheManager.getOrganizationId());
    }

    @Test
    public void wrongPasswordAndEmptyFieldShowTheirMessages() {
        LoggedOutActivity login = launch(new Intent(AppContext.context, LoggedOutActivity.class));
        type(login, "ben@example.org", "");
        // An empty password is refused at once, before any request is made.
        assertEquals("Please enter your e-mail address and password.", dialogMessage());
        type(login, "ben@example.org", "wrong");
        // A wrong password needs the server's answer, so the test waits for the message.
        waitFor(() -> "The user name or password is incorrect.".equals(dialogMessage()));
    }

    @Test
    public void storedRefreshTokenLogsInWithoutTheForm() {
        // Logging in first stores a refresh token, and the welcome flag set next lets the login
        // screen go straight to the tabs.
        login("ben@example.org", "canoe-2026", 1);
        LocalCacheManager.setShowWelcomeScreen("1");
        launch(new Intent(AppContext.context, LoggedOutActivity.class));
        assertEquals(MainTabBarActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Launches the intent and returns the intent that the new activity started.
     */
    private static Intent nextStartedBy(Intent intent) {
        launch(intent);
        return nextStarted();
    }

    /**
     * Fills both fields and taps login; the caller reads any started intent or dialog afterwards.
     */
    private static void type(LoggedOutActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    private static Intent submit(LoggedOutActivity login, String email, String password) {
        type(login, email, password);
        return nextStarted();
    }
}
