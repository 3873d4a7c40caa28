/*
 * Drives the news tab end to end under Robolectric against the server that ServerTest provides.
 * Each test opens the tab bar through openTabs with an email and password, then uses waitFor to
 * poll until asynchronous loads land. The tests check the feed's row types and paging, the detail
 * screen and what it opens, the notifications count, how push messages and new tokens are handled,
 * and the empty and failed feed messages. madeAgain recreates the activity so the tests can check
 * that an open detail survives a restart.
 */
package com.veltedor.MyAppUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.News.ClickableSpan;
import com.veltedor.MyAppUI.News.NewsDetailFragment;
import com.veltedor.MyAppUI.News.NewsInstagramView;
import com.veltedor.MyAppUI.News.NewsTwitterView;
import com.veltedor.MyAppUI.News.NewsView;
import com.veltedor.MyAppUI.News.NotificationsFragment;
import com.veltedor.MyAppUI.Photos.PhotosFragment;
import com.veltedor.MyAppUI.PushNotifications.MyAppFirebaseMessagingService;
import com.veltedor.testing.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewsTest extends ServerTest {

    @Test
    public void feedShowsNewsTweetAndInstagramRowsAndStopsAtItsEnd() {
        MainTabBarActivity tabs = openTabs("ben@example.org", "canoe-2026", 1);
        ListView feed = tabs.findViewById(R.id.listView);
        // The feed loads asynchronously, so the test polls until all five rows are present. The
        // checks below rely on rows 0, 2 and 3 being a news item, a tweet and an Instagram post.
        waitFor(() -> feed.getAdapter().getCount() == 5);
        assertTrue(feed.getAdapter().getView(0, null, feed) instanceof NewsView);
        assertTrue(feed.getAdapter().getView(2, null, feed) instanceof NewsTwitterView);
        assertTrue(feed.getAdapter().getView(3, null, feed) instanceof NewsInstagramView);

        // reaching the end asks for the next page, which is empty: nothing is added twice
        feed.smoothScrollToPosition(4);
        // waitFor needs a condition, so a deadline one second ahead turns it into a fixed pause.
        // That gives the next-page request time to finish; a count still at 5 afterwards shows
        // that nothing was appended or duplicated.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(5, feed.getAdapter().getCount());
    }

    @Test
    public void anItemOpensItsDetailWithLinksPdfCallToActionAndAlbum() {
        MainTabBarActivity tabs = openTabs("ben@example.org", "canoe-2026", 1);
        ListView feed = tabs.findViewById(R.id.listView);
        waitFor(() -> feed.getAdapter().getCount() == 5);
        // Clicking position 0 through the list's item listener opens that item's detail. The
        // fragment is added asynchronously, so it is looked up by class only after waiting for it.
        feed.performItemClick(feed.getAdapter().getView(0, null, feed), 0, 0);
        waitFor(() -> fragment(tabs, NewsDetailFragment.class) != null);
        View view = fragment(tabs, NewsDetailFragment.class).getView();
        assertEquals("Cabin lists are out", ((TextView) view.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("Read more", ((Button) view.findViewById(R.id.callToActionButton)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.pdfButton).getVisibility());

        // a link in the text opens in the app, over the detail
        Spanned description = (Spanned) ((TextView) view.findViewById(R.id.descriptionTextView)).getText();
        // Calls onClick on the first ClickableSpan in the description, as tapping the link would.
        // The WebFragment that opens must then hold that link's URL.
        description.getSpans(0, description.length(), ClickableSpan.class)[0].onClick(view);
        waitFor(() -> fragment(tabs, WebFragment.class) != null);
        assertEquals("https://campshalom.example/cabins", fragment(tabs, WebFragment.class).urlString);

        View albumButton = view.findViewById(R.id.albumButton);
        // The album button becomes visible only some time after the detail shows, so the test
        // waits for it before clicking.
        waitFor(() -> albumButton.getVisibility() == View.VISIBLE);
        albumButton.performClick();
        // Tapping it switches to the photos tab, found by the tag "tab2", whose initialAlbumId
        // must then be 203.
        assertEquals(203, ((PhotosFragment) tabs.getSupportFragmentManager().findFragmentByTag("tab2")).initialAlbumId);

        // the open item comes back after a restart
        MainTabBarActivity again = madeAgain();
        // The detail is read from the recreated activity without waiting, so it must be restored
        // along with the activity.
        assertEquals("Cabin lists are out", ((TextView) fragment(again, NewsDetailFragment.class).getView().findViewById(R.id.titleTextView)).getText().toString());
    }

    @Test
    public void notificationsListShowsTheUnseenCountThenTheList() {
        MainTabBarActivity tabs = openTabs("ben@example.org", "canoe-2026", 1);
        Button button = tabs.findViewById(R.id.notificationsButton);
        // The button text carries this account's unseen count. After the list opens it reads plain
        // "Notifications" again, so opening the list clears the count.
        waitFor(() -> button.getText().toString().equals("Notifications (2 new)"));
        button.performClick();
        waitFor(() -> fragment(tabs, NotificationsFragment.class) != null);
        ListView list = fragment(tabs, NotificationsFragment.class).getView().findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Notifications", button.getText().toString());
    }

    @Test
    public void pushMessageShowsItsNotificationReachesTheOpenAppAndNewTokensTheServer() {
        openTabs("ben@example.org", "canoe-2026", 1);
        // The messaging service is built directly and its callbacks are called by hand, since no
        // real push reaches a test.
        MyAppFirebaseMessagingService service = Robolectric.buildService(MyAppFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("message", "Pick-up moved to 4 PM").build());
        // The message data must reach the running app as a dialog, and exactly one system
        // notification must be posted.
        waitFor(() -> "Pick-up moved to 4 PM".equals(dialogMessage()));
        NotificationManager notificationManager = (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notificationManager).getAllNotifications().size());

        service.onNewToken("device-token-7");
        // onNewToken must send the token to the server for the signed-in account; the test polls
        // the server's record until it appears.
        waitFor(() -> server.deviceTokens("ben@example.org").contains("device-token-7"));
    }

    @Test
    public void emptyFeedAndFailedFeedShowTheirMessages() {
        // The second account has no news, so the message view shows the empty text instead of
        // rows.
        MainTabBarActivity tabs = openTabs("ann@example.org", "lake-2026", 2);
        TextView message = tabs.findViewById(R.id.messageTextView);
        waitFor(() -> message.getVisibility() == View.VISIBLE && message.getText().toString().equals("There is no news yet."));

        // With the server stopped, a freshly launched activity's feed request fails, and the
        // message view shows the connection error, matched on "refused".
        server.stop();
        MainTabBarActivity offline = launch(new android.content.Intent(AppContext.context, MainTabBarActivity.class));
        TextView failure = offline.findViewById(R.id.messageTextView);
        waitFor(() -> failure.getVisibility() == View.VISIBLE && failure.getText().toString().contains("refused"));
    }
}
