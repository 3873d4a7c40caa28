/*
 * Covers the More tab and the screens it opens: organization info, the profile with its
 * industries, communication and category settings, sponsors, locations, links, campers with face
 * photos, help entries and account actions. moreTab logs in and waits for the Packing List row,
 * and rowOf and openRow find rows by their text rather than by position. clickMenu taps the action
 * bar's actionEdit item, which edits, saves or adds depending on the screen. memberFromServer
 * reads back what the server holds. Failures are forced by stopping the server or by pointing the
 * base URL at a closed local port.
 */
package com.veltedor.MyAppUI.More;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppUI.CameraAndImageSelection.CaptureFaceActivity;
import com.veltedor.MyAppUI.CameraAndImageSelection.CaptureFaceOverlayView;
import com.veltedor.MyAppUI.Children.ChildFragment;
import com.veltedor.MyAppUI.Children.ChildrenFragment;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.Locations.LocationDetailsFragment;
import com.veltedor.MyAppUI.Locations.LocationsFragment;
import com.veltedor.MyAppUI.Login.LoggedOutActivity;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.Profile.EditIndustriesFragment;
import com.veltedor.MyAppUI.Profile.ProfileFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Settings.CategoryTypesFragment;
import com.veltedor.MyAppUI.Settings.SettingsFragment;
import com.veltedor.MyAppUI.Sponsors.SponsorsFragment;
import com.veltedor.MyAppUI.Welcome.WelcomeOrganizationActivity;
import com.veltedor.MyAppUI.Welcome.WelcomeSelectActivity;
import com.veltedor.testing.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

public class MoreTest extends ServerTest {

    @Test
    public void organizationInfoWithHoursPhoneWebsiteAndTheWelcomeScreen() {
        MainTabBarActivity tabs = moreTab("ben@example.org", "canoe-2026");
        openRow(tabs, "Camp Info");
        waitFor(() -> fragment(tabs, OrgInfoFragment.class) != null);
        View info = fragment(tabs, OrgInfoFragment.class).getView();
        // The name is filled in by a later load, so the test waits on its text.
        waitFor(() -> text(info, R.id.nameTextView).equals("Camp Shalom"));
        assertEquals("413-555-0100", text(info, R.id.phoneNumberTextView));
        assertTrue(text(info, R.id.timesTextView).startsWith("8:00 AM - 6:00 PM"));
        info.findViewById(R.id.orgWebsiteButton).performClick();
        waitFor(() -> fragment(tabs, WebFragment.class) != null);
        // The website button opens the organization's site in the in-app web screen.
        assertEquals("https://campshalom.example", fragment(tabs, WebFragment.class).urlString);

        View welcome = info.findViewById(R.id.welcomeLayout);
        long now = SystemClock.uptimeMillis();
        // A bare ACTION_UP at (1,1) in the welcome area, built with MotionEvent.obtain, is enough
        // to start the welcome screen again.
        welcome.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(WelcomeOrganizationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void profileWithIndustriesIsSaved() {
        MainTabBarActivity tabs = moreTab("ben@example.org", "canoe-2026");
        openRow(tabs, "My Profile");
        waitFor(() -> fragment(tabs, ProfileFragment.class) != null);
        View profile = fragment(tabs, ProfileFragment.class).getView();
        // Waiting for the stored title confirms the profile has loaded before editing starts.
        waitFor(() -> text(profile, R.id.titleEditText).equals("Nurse"));
        // The first menu tap switches the profile into editing, so the fields and buttons accept
        // input.
        clickMenu(tabs);
        ((EditText) profile.findViewById(R.id.titleEditText)).setText("Head Nurse");
        profile.findViewById(R.id.industriesButton).performClick();
        waitFor(() -> fragment(tabs, EditIndustriesFragment.class) != null);
        ListView industries = fragment(tabs, EditIndustriesFragment.class).getView().findViewById(R.id.listView);
        waitFor(() -> industries.getAdapter() != null && industries.getAdapter().getCount() == 4);
        // Checking the box in row 3, the last of the four, adds a second industry.
        industries.getAdapter().getView(3, null, industries).findViewById(R.id.checkbox).performClick();
        tabs.onBackPressed();
        settle();
        // Back from the industry list updates the profile button's text with the chosen
        // industries.
        assertEquals("Industries: Health Care, Technology", text(profile, R.id.industriesButton));

        // The second menu tap saves the profile.
        clickMenu(tabs);
        waitFor(() -> "Your profile was saved.".equals(dialogMessage()));
        // Reading the member fresh from the server proves the title and the new industry were
        // sent, not only kept on screen.
        Member saved = memberFromServer();
        assertEquals("Head Nurse", saved.professionalInfo.title);
        assertTrue(saved.professionalInfo.industryIds.contains(4));
    }

    @Test
    public void communicationAndCategorySettingsAreSavedAndAFailedSaveSaysWhy() {
        MainTabBarActivity tabs = moreTab("ben@example.org", "canoe-2026");
        openRow(tabs, "Communication Settings");
        waitFor(() -> fragment(tabs, SettingsFragment.class) != null);
        ListView settings = fragment(tabs, SettingsFragment.class).getView().findViewById(R.id.listView);
        waitFor(() -> settings.getAdapter() != null && settings.getAdapter().getCount() > 0);
        settle();
        // Edit is tapped before the checkbox so that the row accepts the change.
        clickMenu(tabs);
        // "Receive Text Messages", under the Settings header
        View sms = settings.getAdapter().getView(4, null, settings);
        // Row 4 is checked by its text, so a change in the list's order fails here rather than
        // toggling a different setting.
        assertEquals("Receive Text Messages", text(sms, R.id.nameTextView));
        sms.findViewById(R.id.checkbox).performClick();
        clickMenu(tabs);
        // A successful save closes the settings screen, and the server then holds the SMS choice.
        waitFor(() -> fragment(tabs, SettingsFragment.class) == null);
        assertTrue(memberFromServer().memberInfo.shouldReceiveSmsNotifications);
        // Back from the settings screen finds it by the tag it was added under and reloads the More list
        openRow(tabs, "Communication Settings");
        waitFor(() -> fragment(tabs, SettingsFragment.class) != null);
        // When opened from the More list, the settings screen is added under the tag Settings.
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("Settings") instanceof SettingsFragment);
        ((MoreArrayAdapter) ((ListView) fragment(tabs, MoreFragment.class).getView().findViewById(R.id.listView)).getAdapter()).updateData(new java.util.ArrayList<>());
        // The More list was emptied just before, so the row reappearing proves that Back reloaded
        // it.
        tabs.onBackPressed();
        waitFor(() -> rowOf(tabs, "My Camp Settings") >= 0);

        openRow(tabs, "My Camp Settings");
        waitFor(() -> fragment(tabs, CategoryTypesFragment.class) != null);
        ListView types = fragment(tabs, CategoryTypesFragment.class).getView().findViewById(R.id.listView);
        // Two category types are listed; row 1 opens the settings for the second one.
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        waitFor(() -> fragment(tabs, SettingsFragment.class) != null);
        SettingsFragment categories = fragment(tabs, SettingsFragment.class);
        ListView categoryList = categories.getView().findViewById(R.id.listView);
        waitFor(() -> categoryList.getAdapter() != null && categoryList.getAdapter().getCount() > 0);
        settle();
        clickMenu(tabs);
        // Select all changes every category. The server is then stopped, so the save fails and its
        // dialog names the refused connection.
        categories.getView().findViewById(R.id.selectAllTextView).performClick();
        server.stop();
        clickMenu(tabs);
        waitFor(() -> dialogMessage() != null && dialogMessage().contains("refused"));
    }

    @Test
    public void sponsorsLocationsAndLinks() {
        MainTabBarActivity tabs = moreTab("ben@example.org", "canoe-2026");
        openRow(tabs, "Sponsors & Partners");
        waitFor(() -> fragment(tabs, SponsorsFragment.class) != null);
        ListView sponsors = (ListView) fragment(tabs, SponsorsFragment.class).getView();
        waitFor(() -> sponsors.getAdapter() != null && sponsors.getAdapter().getCount() == 4);
        // Row 1 is the bank sponsor, whose button opens its site outside the app.
        View bank = sponsors.getAdapter().getView(1, null, sponsors);
        assertEquals("Greenfield Bank", text(bank, R.id.nameTextView));
        bank.findViewById(R.id.callToActionButton).performClick();
        // The call to action starts an outside activity with the sponsor's web address as its
        // data.
        assertEquals(Uri.parse("https://bank.example"), shadowOf(tabs.getApplication()).getNextStartedActivity().getData());
        tabs.onBackPressed();

        openRow(tabs, "Locations");
        waitFor(() -> fragment(tabs, LocationsFragment.class) != null);
        ListView locations = fragment(tabs, LocationsFragment.class).getView().findViewById(R.id.listView);
        waitFor(() -> locations.getAdapter() != null && locations.getAdapter().getCount() == 2);
        // sorted by name
        View boathouse = locations.getAdapter().getView(0, null, locations);
        assertEquals("Boathouse", text(boathouse, R.id.textView));
        boathouse.findViewById(R.id.frameLayout).performClick();
        waitFor(() -> fragment(tabs, LocationDetailsFragment.class) != null);
        // substring(0, 12) takes exactly the street line's 12 characters, 1 + 1 + 5 + 1 + 4, and
        // ignores what follows.
        assertEquals("5 Shore Lane", text(fragment(tabs, LocationDetailsFragment.class).getView(), R.id.addressTextView).substring(0, 12));
        // Two Backs leave the location detail and then the locations list.
        tabs.onBackPressed();
        tabs.onBackPressed();

        openRow(tabs, "Packing List");
        waitFor(() -> fragment(tabs, WebFragment.class) != null);
        // The Packing List row opens its link in the in-app web screen.
        assertEquals("https://campshalom.example/packing", fragment(tabs, WebFragment.class).urlString);
    }

    @Test
    @Config(shadows = CameraWithPicture.class)
    public void campersAreAddedWithFacePhotosEditedAndDeleted() throws Exception {
        MainTabBarActivity tabs = moreTab("ben@example.org", "canoe-2026");
        // Declaring a camera lets the add-photo flow start the camera screen.
        shadowOf(tabs.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // the list fails to load; a camper added then is still listed
        ApiConstants.Services.baseURL = "http://127.0.0.1:1/";
        openRow(tabs, "My Campers");
        waitFor(() -> dialogMessage() != null && dialogMessage().contains("refused"));
        ApiConstants.Services.baseURL = server.baseUrl();
        waitFor(() -> fragment(tabs, ChildrenFragment.class) != null);
        settle();
        // Here the menu item adds a camper and opens an empty camper screen.
        clickMenu(tabs);
        waitFor(() -> fragment(tabs, ChildFragment.class) != null);
        settle();
        View child = fragment(tabs, ChildFragment.class).getView();
        ((EditText) child.findViewById(R.id.firstNameEditText)).setText("Leo");
        ((EditText) child.findViewById(R.id.lastNameEditText)).setText("Cohen");
        // Saving the new camper is what enables the photo button, so the test waits for it.
        clickMenu(tabs);
        waitFor(() -> child.findViewById(R.id.addPhotoButton).isEnabled());

        // a face photo from the camera screen, taken once however often the button is tapped, kept
        // from other apps and gone once uploaded
        child.findViewById(R.id.addPhotoButton).performClick();
        // The camera screen is started for a result, and its intent is kept so that the same
        // request can be answered later.
        Intent capture = shadowOf(tabs).getNextStartedActivityForResult().intent;
        shadowOf(tabs.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CaptureFaceActivity camera = Robolectric.buildActivity(CaptureFaceActivity.class, capture).setup().get();
        CaptureFaceOverlayView preview = camera.findViewById(R.id.surface);
        // preview.surfaceCreated is called directly so that the camera preview starts in the test.
        preview.surfaceCreated(preview.getHolder());
        View takePicture = camera.findViewById(R.id.buttonTakePicture);
        takePicture.performClick();
        // After one tap the button is disabled, and the shadow camera throws on a second
        // takePicture while a picture is pending.
        assertFalse(takePicture.isEnabled());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 60 by 80 JPEG written by ImageIO is handed to the stored jpeg callback as the
        // camera's picture.
        ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        CameraWithPicture.taken.onPictureTaken(jpeg.toByteArray(), preview.camera);
        Uri photo = shadowOf(camera).getResultIntent().getData();
        File pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        // The photo is not written under the public Pictures folder.
        assertFalse(new File(pictures, "myapp").exists());
        // The camera's result is passed back to the tab activity for the original request.
        shadowOf(tabs).receiveResult(capture, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        GridView photos = child.findViewById(R.id.gridView);
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 1);
        // Once the photo is uploaded, the file behind the returned Uri is gone, so opening it
        // throws.
        assertThrows(FileNotFoundException.class, () -> tabs.getContentResolver().openInputStream(photo));
        // Selecting the only photo enables removal; removing it empties the grid and disables the
        // button again.
        photos.performItemClick(null, 0, 0);
        assertTrue(child.findViewById(R.id.removePhotoButton).isEnabled());
        child.findViewById(R.id.removePhotoButton).performClick();
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 0);
        assertFalse(child.findViewById(R.id.removePhotoButton).isEnabled());

        // a last name alone is a change, and a missing name is refused
        ((EditText) child.findViewById(R.id.lastNameEditText)).setText("");
        clickMenu(tabs);
        // Saving with an empty last name stops at the required-name dialog.
        waitFor(() -> "First and last name are required.".equals(dialogMessage()));

        tabs.onBackPressed();
        settle();
        RecyclerView list = fragment(tabs, ChildrenFragment.class).getView().findViewById(R.id.listView);
        // Back at the list, the camper added while the first load failed is listed.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        // a name typed while the camper can't be loaded
        ApiConstants.Services.baseURL = "http://127.0.0.1:1/";
        // With the base URL broken again, opening the camper fails to load its details.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.frameLayout).performClick();
        waitFor(() -> dialogMessage() != null && dialogMessage().contains("refused"));
        ((EditText) fragment(tabs, ChildFragment.class).getView().findViewById(R.id.firstNameEditText)).setText("Leo");
        ApiConstants.Services.baseURL = server.baseUrl();
        tabs.onBackPressed();
        settle();
        // The swipe is simulated through the list's ItemTouchHelper, and the dialog that follows
        // confirms the deletion.
        swipeAway(list, 0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void versionHelpPagesFeedbackAndHelpOverlayReset() {
        MainTabBarActivity tabs = openTabs("ben@example.org", "canoe-2026", 1);
        // the tab opens before the product has come in
        com.veltedor.MyAppAPI.Managers.OrganizationManager.product = null;
        tabs.findViewById(R.id.moreTabButton).performClick();
        // The wait for Packing List shows that the list still fills in once the product arrives.
        waitFor(() -> rowOf(tabs, "Packing List") >= 0);
        View more = fragment(tabs, MoreFragment.class).getView();
        assertEquals("2.3.74 (377)", text(more, R.id.versionInfoTextView));
        more.findViewById(R.id.faqButton).performClick();
        waitFor(() -> fragment(tabs, WebFragment.class) != null);
        // The FAQ is a page bundled in the app's assets.
        assertEquals("file:///android_asset/FAQ.html", fragment(tabs, WebFragment.class).urlString);
        tabs.onBackPressed();

        more.findViewById(R.id.sendFeedbackButton).performClick();
        Intent chooser = shadowOf(tabs.getApplication()).getNextStartedActivity();
        // Feedback starts a chooser, and the e-mail intent inside it is read from EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Camp Shalom Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // The showcase sequence is made with the same id, MoreFragment. After the reset it reads
        // as not fired, so the overlays can show again.
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(tabs, "MoreFragment");
        more.findViewById(R.id.resetHelpOverlaysButton).performClick();
        assertEquals("The help overlays will show again.", dialogMessage());
        assertFalse(sequence.hasFired());
    }

    @Test
    public void switchAccountLogOutAndRemoveAccount() {
        MainTabBarActivity ann = moreTab("ann@example.org", "lake-2026");
        View annMore = fragment(ann, MoreFragment.class).getView();
        // The switch-account button appears for this member of two organizations once the tab has
        // loaded.
        waitFor(() -> annMore.findViewById(R.id.switchAccountButton).getVisibility() == View.VISIBLE);
        annMore.findViewById(R.id.switchAccountButton).performClick();
        assertEquals(WelcomeSelectActivity.class.getName(), nextStarted().getComponent().getClassName());

        MainTabBarActivity tabs = moreTab("ben@example.org", "canoe-2026");
        View more = fragment(tabs, MoreFragment.class).getView();
        more.findViewById(R.id.logoutButton).performClick();
        assertEquals(LoggedOutActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Logout clears the stored refresh token to an empty string.
        assertEquals("", LocalCacheManager.getRefreshToken());

        tabs = moreTab("ben@example.org", "canoe-2026");
        fragment(tabs, MoreFragment.class).getView().findViewById(R.id.removeAccountButton).performClick();
        assertEquals("Remove your account? This cannot be undone.", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // After the confirmation, the app returns to the login screen.
        assertEquals(LoggedOutActivity.class.getName(), nextStarted().getComponent().getClassName());
        Box<Member> gone = new Box<>();
        // Logging in again directly through LoginManager must then fail with the wrong-credentials
        // message, which shows the account is gone on the server.
        com.veltedor.MyAppAPI.Managers.LoginManager.login("ben@example.org", "canoe-2026", 1, new ApiServiceCallback<Member>() {
            @Override
            public void result(Member member, ApiServiceErrorInfo error) {
                gone.set(member, error);
            }
        });
        assertEquals("The user name or password is incorrect.", gone.await().error.errorMessage);
    }

    /**
     * Waiting for the Packing List row and settling make sure the menu has loaded before a test
     * reads or clicks its rows.
     */
    private MainTabBarActivity moreTab(String email, String password) {
        MainTabBarActivity tabs = openTabs(email, password, 1);
        tabs.findViewById(R.id.moreTabButton).performClick();
        waitFor(() -> rowOf(tabs, "Packing List") >= 0);
        settle();
        return tabs;
    }

    /**
     * Scans the menu rows top to bottom by their textView text and returns the first match's
     * position, or -1 when none matches.
     */
    private static int rowOf(MainTabBarActivity tabs, String text) {
        ListView list = fragment(tabs, MoreFragment.class).getView().findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(list.getAdapter().getView(i, null, list), R.id.textView).equals(text)) return i;
        }
        return -1;
    }

    /**
     * Clicks the row found by rowOf, passing a freshly inflated view as the clicked item.
     */
    private static void openRow(MainTabBarActivity tabs, String text) {
        ListView list = fragment(tabs, MoreFragment.class).getView().findViewById(R.id.listView);
        int row = rowOf(tabs, text);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /**
     * Reads a TextView's text as a String; the cast fails if the id does not name a TextView in
     * that view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the action bar's Edit / Save / Add item. */
    private static void clickMenu(MainTabBarActivity tabs) {
        // Settling before the tap lets the action bar's item exist, and settling after it lets the
        // click's effects land.
        settle();
        tabs.getWindow().getDecorView().findViewById(R.id.actionEdit).performClick();
        settle();
    }

    /** What a swipe to the left on the row ends in. */
    private static void swipeAway(RecyclerView list, int position) throws Exception {
        // Finds each ItemTouchHelper among the list's item decorations, reads its private
        // mCallback by reflection and calls onSwiped with LEFT for the view holder at the
        // position. The row must be laid out, since findViewHolderForAdapterPosition gives null
        // for a row without a holder.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i)))
                        .onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
            }
        }
    }

    /** The phone's camera, whose picture the test hands in; it takes one picture at a time. */
    @Implements(Camera.class)
    public static class CameraWithPicture extends ShadowCamera {
        /**
         * Static, so the test reaches it through the class; it holds the jpeg callback of the
         * picture being taken.
         */
        static Camera.PictureCallback taken;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // A second takePicture while a callback is stored fails loudly, so a repeated shot
            // shows up as an error.
            if (taken != null) throw new RuntimeException("takePicture failed");
            taken = jpeg;
        }
    }

    private static Member memberFromServer() {
        // Clearing the cache first makes getMember fetch the member from the server instead of
        // returning the cached one.
        MembersManager.clearCache();
        Box<Member> box = new Box<>();
        MembersManager.getMember(null, new ApiServiceCallback<Member>() {
            @Override
            public void result(Member member, ApiServiceErrorInfo error) {
                box.set(member, error);
            }
        });
        // Returns the fetched member; the callback's error is not checked here.
        return box.await().value;
    }
}
