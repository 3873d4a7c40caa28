/*
 * Holds one fragment per tab in tabs, made the first time selectTab chooses it and afterwards only
 * hidden and shown, so each tab keeps its state while another is on screen. selectTab also
 * recolors the tab buttons, shows or hides the action bar, logs the view and tells the tab it
 * became visible; backStackCount lets the back-stack listener repeat that call when a pushed
 * screen is popped. Push broadcasts refresh the News tab's notifications and show the message body
 * in an alert. Permission requests pass through here, with the requester and tag kept per request
 * code until the system answers.
 */
package com.veltedor.MyAppUI.MainTabBar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.PermissionsHelper;
import com.veltedor.MyAppUI.Contacts.ContactsFragment;
import com.veltedor.MyAppUI.Events.EventsFragment;
import com.veltedor.MyAppUI.Extensions.AppCompatActivityExtension;
import com.veltedor.MyAppUI.More.MoreFragment;
import com.veltedor.MyAppUI.News.NewsFragment;
import com.veltedor.MyAppUI.Photos.PhotosFragment;
import com.veltedor.MyAppUI.PushNotifications.MyAppFirebaseMessagingService;
import com.veltedor.MyAppUI.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The main screen: one tab each for News, Events, Photos, Contacts and More, in the order of
 * StatisticsManager.ViewType. Back goes first to the current tab, then to the back stack. The
 * action bar shows only on the tabs that search (Events, Contacts) and on screens that show it.
 */
public class MainTabBarActivity extends AppCompatActivityExtension implements PermissionsHelper.PermissionRequestHandler {
    /**
     * Indexes into tabs and TAB_BUTTON_IDS; index 4, More, has no constant and is what newTab's
     * default case builds.
     */
    private static final int NEWS = 0, EVENTS = 1, PHOTOS = 2, CONTACTS = 3;
    /**
     * The order must match StatisticsManager.ViewType, since selectTab logs
     * ViewType.values()[tab].
     */
    private static final int[] TAB_BUTTON_IDS = {R.id.newsTabButton, R.id.eventsTabButton, R.id.photosTabButton, R.id.contactsTabButton, R.id.moreTabButton};

    private final TabBarFragment[] tabs = new TabBarFragment[TAB_BUTTON_IDS.length];
    /**
     * -1 means no tab yet, so the first selectTab has nothing to hide; switchToPhotos also sets it
     * to force a reselect.
     */
    private int currentTab = -1;
    /**
     * The back-stack size last seen; a drop means a screen was popped and the current tab is
     * showing again.
     */
    private int backStackCount;
    private final Map<Integer, PermissionsHelper.PermissionRequestor> requestors = new HashMap<>();
    private final Map<Integer, Object> requestTags = new HashMap<>();

    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null only while the News tab has not been made yet.
            if (tabs[NEWS] != null) {
                ((NewsFragment) tabs[NEWS]).refreshNotifications();
            }
            new AlertDialog.Builder(MainTabBarActivity.this)
                    .setTitle(AppContext.appName)
                    .setMessage(intent.getStringExtra("body"))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab_bar);
        ApplicationTheme theme = ThemeManager.currentTheme;
        setBarColorsForTheme(theme);
        findViewById(R.id.tabBar).setBackgroundColor(theme.navBarColor);

        for (int i = 0; i < TAB_BUTTON_IDS.length; i++) {
            final int tab = i;
            findViewById(TAB_BUTTON_IDS[i]).setOnClickListener(v -> selectTab(tab));
        }

        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count < backStackCount) {
                tabs[currentTab].tabBecameVisible();
            }
            backStackCount = count;
        });
        // Registered here and unregistered in onDestroy, so push alerts show only while this
        // activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter(MyAppFirebaseMessagingService.PushNotificationReceived));

        // News is selected before the check below, so the cast finds its fragment.
        selectTab(NEWS);
        if (MyAppFirebaseMessagingService.NotificationClicked.equals(getIntent().getAction())) {
            ((NewsFragment) tabs[NEWS]).showNotifications();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onDestroy();
    }

    private void selectTab(int tab) {
        // Choosing the current tab again does nothing, not even logging.
        if (tab == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(tabs[currentTab]);
        }
        // each tab is made the first time it is chosen
        if (tabs[tab] == null) {
            tabs[tab] = newTab(tab);
            transaction.add(R.id.tabContent, tabs[tab], "tab" + tab);
        } else {
            transaction.show(tabs[tab]);
        }
        // commitNow applies the change at once, so the fragment is added or shown before
        // tabBecameVisible is called below.
        transaction.commitNow();
        currentTab = tab;

        ApplicationTheme theme = ThemeManager.currentTheme;
        for (int i = 0; i < TAB_BUTTON_IDS.length; i++) {
            ((Button) findViewById(TAB_BUTTON_IDS[i])).setTextColor(i == tab ? theme.accentColor : theme.lightTextColor);
        }
        // Only Events and Contacts get the action bar, titled with their tab button's text.
        if (tab == EVENTS || tab == CONTACTS) {
            getSupportActionBar().setTitle(((Button) findViewById(TAB_BUTTON_IDS[tab])).getText());
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }
        // For example, tab 1, Events, logs the value of ViewType.values()[1].
        StatisticsManager.logEvent(StatisticsManager.ActionType.ViewSelected, StatisticsManager.ViewType.values()[tab].getValue());
        tabs[tab].tabBecameVisible();
    }

    private static TabBarFragment newTab(int tab) {
        switch (tab) {
            case NEWS: return new NewsFragment();
            case EVENTS: return new EventsFragment();
            case PHOTOS: return new PhotosFragment();
            case CONTACTS: return new ContactsFragment();
            default: return new MoreFragment();
        }
    }

    /**
     * Opens the Photos tab anew, on the album given.
     */
    public void switchToPhotos(int albumId) {
        PhotosFragment photos = new PhotosFragment();
        photos.initialAlbumId = albumId;
        if (tabs[PHOTOS] != null) {
            getSupportFragmentManager().beginTransaction().remove(tabs[PHOTOS]).commitNow();
        }
        tabs[PHOTOS] = photos;
        // The old Photos fragment is removed first, losing its state, and the new one is added
        // hidden so selectTab can show it like any existing tab.
        getSupportFragmentManager().beginTransaction().add(R.id.tabContent, photos, "tab" + PHOTOS).hide(photos).commitNow();
        // Without this reset selectTab would return at once while Photos is current, and the new
        // fragment would stay hidden.
        if (currentTab == PHOTOS) {
            currentTab = -1;
        }
        selectTab(PHOTOS);
    }

    @Override
    public void onBackPressed() {
        // The current tab handles back first; true means it used the press itself.
        if (tabs[currentTab].onBackPressed()) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            // With nothing to pop, this activity and those below it in the task with the same
            // affinity are finished.
            finishAffinity();
        }
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionsHelper.PermissionRequestor requester, Object tag) {
        // One missing permission is enough to ask for the whole set; when every one is held, the
        // requester is called at once with no prompt.
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requestors.put(requestCode, requester);
                requestTags.put(requestCode, tag);
                // The framework's two-argument method, not this four-argument one.
                requestPermissions(permissions, requestCode);
                return;
            }
        }
        requester.permissionGranted(requestCode, tag);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Removed on every answer, so a refused request leaves nothing stored for its code.
        PermissionsHelper.PermissionRequestor requester = requestors.remove(requestCode);
        Object tag = requestTags.remove(requestCode);
        // A single refusal, or an empty result from an interrupted request, means the requester is
        // never called.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (requester != null && grantResults.length > 0) {
            requester.permissionGranted(requestCode, tag);
        }
    }
}
