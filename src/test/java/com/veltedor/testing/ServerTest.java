package com.veltedor.testing;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Login.LoggedOutActivity;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Member;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Starts the replacement API server on a free port and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // frames run as the clock moves on, not at once, so that animations and scrolls end
        ShadowChoreographer.setPaused(true);
        // public folders such as Pictures lie inside the external storage, as on a phone
        java.nio.file.Path storage = java.nio.file.Files.createTempDirectory("external-storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        server = new ApiServer(0);
        server.start();
        ApiConstants.Services.baseURL = server.baseUrl();
        LoginManager.logOut();
        // each test starts with the managers' caches empty, as a new process would
        for (Class<?> manager : new Class<?>[]{com.veltedor.MyAppAPI.Managers.IndustriesManager.class,
                com.veltedor.MyAppAPI.Managers.AlbumManager.class}) {
            for (java.lang.reflect.Field field : manager.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // FileProvider keeps the folders it found per authority, and each test's app has its own
        java.lang.reflect.Field folders = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((java.util.Map<?, ?>) folders.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive there. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** What a callback received; wait() runs the looper until it has. */
    public static class Box<T> {
        public T value;
        public ApiServiceErrorInfo error;
        public boolean done;

        public void set(T value, ApiServiceErrorInfo error) {
            this.value = value;
            this.error = error;
            done = true;
        }

        public Box<T> await() {
            waitFor(() -> done);
            return this;
        }
    }

    /** Logs in as the app does, straight into the organization given (0 for none). */
    protected Member login(String email, String password, int organizationId) {
        Box<Member> box = new Box<>();
        LoginManager.login(email, password, organizationId, new ApiServiceCallback<Member>() {
            @Override
            public void result(Member member, ApiServiceErrorInfo error) {
                box.set(member, error);
            }
        });
        assertNull(box.await().error);
        return box.value;
    }

    private static org.robolectric.android.controller.ActivityController<? extends Activity> launchedLast;

    /** The activity that the intent names, created and shown as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            launchedLast = controller;
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity launched last, made again from its saved state, as after a rotation or a restart. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T madeAgain() {
        android.os.Bundle state = new android.os.Bundle();
        Activity activity = launchedLast.get();
        launchedLast.saveInstanceState(state).pause().stop().destroy();
        T again = (T) Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(state).get();
        settle();
        return again;
    }

    /** The next activity that the app started, waiting for it while callbacks come in. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The tabs as a returning member reaches them: the log-in screen logs in with the stored
     * refresh token and goes straight on, the welcome screen having been seen.
     */
    protected MainTabBarActivity openTabs(String email, String password, int organizationId) {
        login(email, password, organizationId);
        LocalCacheManager.setShowWelcomeScreen(String.valueOf(organizationId));
        launch(new Intent(AppContext.context, LoggedOutActivity.class));
        MainTabBarActivity tabs = launch(nextStarted());
        waitFor(() -> MembersManager.getCurrentMember() != null);
        return tabs;
    }

    /** The activity's fragment of that type whose view is made, else null. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) return type.cast(fragment);
        }
        return null;
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE and so on) of the dialog shown last. */
    public static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        settle();
    }

    /** Lets a second pass on the main looper, so that animations and scrolls end. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The search view that the action bar shows. */
    public static androidx.appcompat.widget.SearchView searchView(android.view.View view) {
        if (view instanceof androidx.appcompat.widget.SearchView) return (androidx.appcompat.widget.SearchView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                androidx.appcompat.widget.SearchView found = searchView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
