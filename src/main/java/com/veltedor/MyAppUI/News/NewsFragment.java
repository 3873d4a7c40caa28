/*
 * Shows the news feed in a list and keeps the notifications button's label current. onCreateView
 * wires the list, applies the theme, and starts the first feed page and a notification load.
 * Scrolling to the end calls loadFeed again, guarded by the loading and allLoaded flags it shares
 * with the feed callback. Tapping a NewsView row or the button pushes a detail or notifications
 * screen over the feed through showOverFeed, so Back pops it. Each notification result replaces
 * the stored list and recounts the unseen ones for the button's text.
 */
package com.veltedor.MyAppUI.News;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.NewsEventsManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Models.Notification;
import com.veltedor.MyAppAPI.Services.NewsEventsService;
import com.veltedor.MyAppUI.MainTabBar.TabBarFragment;
import com.veltedor.MyAppUI.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The News tab: the feed, a page more each time the list reaches its end, and the button to the
 * recent notifications with the count of those not yet seen.
 */
public class NewsFragment extends TabBarFragment {
    /**
     * How many recent notifications each request asks for; the unseen count on the button is taken
     * from the returned list.
     */
    private static final int NOTIFICATION_COUNT = 20;

    private ListView listView;
    private TextView messageTextView;
    private View statusView;
    private Button notificationsButton;
    private NewsArrayAdapter adapter;
    private List<Notification> notifications;
    /**
     * Set while a feed request is out, so the scroll listener, which fires on every scroll step,
     * does not start a second one.
     */
    private boolean loading;
    /**
     * Set when a page brings no new rows; it stops the scroll listener from asking for more.
     */
    private boolean allLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        listView = view.findViewById(R.id.listView);
        messageTextView = view.findViewById(R.id.messageTextView);
        statusView = view.findViewById(R.id.statusView);
        notificationsButton = view.findViewById(R.id.notificationsButton);

        adapter = new NewsArrayAdapter(getContext(), 0, new ArrayList<NewsEvent>(), this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            // Only NewsView rows open a detail screen here; other row kinds are ignored, and
            // NewsTwitterView, for one, sets its own click listener.
            if (itemView instanceof NewsView) {
                onItemClicked((NewsView) itemView);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisible, int visibleCount, int totalCount) {
                // Fires when the last row is in view: with firstVisible 10, visibleCount 5 and
                // totalCount 15, 10 + 5 >= 15 asks for the next page. totalCount > 0 keeps an
                // empty list from asking for pages before the first result has filled it.
                if (!loading && !allLoaded && totalCount > 0 && firstVisible + visibleCount >= totalCount) {
                    loadFeed(-1);
                }
            }
        });
        notificationsButton.setOnClickListener(v -> showNotifications());

        ApplicationTheme theme = ThemeManager.currentTheme;
        view.setBackgroundColor(theme.mediumBGColor);
        notificationsButton.setTextColor(theme.lightTextColor);
        notificationsButton.setBackgroundColor(theme.mainThemeDarkColor);
        messageTextView.setTextColor(theme.darkTextColor);

        // Feed and notifications are requested independently, so their results may arrive in
        // either order.
        loadFeed(0);
        loadNotifications(false);
        return view;
    }

    /**
     * Page 0 starts the feed again; -1 asks for the page after the last one.
     */
    private void loadFeed(int page) {
        // Cleared by the callback on success and on error alike, so a failed page can be asked for
        // again on the next scroll.
        loading = true;
        NewsEventsManager.getFeed(page, null, new ApiServiceCollectionCallback<NewsEvent>() {
            @Override
            public void result(List<NewsEvent> list, ApiServiceErrorInfo error) {
                loading = false;
                statusView.setVisibility(View.GONE);
                if (error != null) {
                    messageTextView.setText(error.errorMessage);
                    messageTextView.setVisibility(View.VISIBLE);
                    return;
                }
                // a page that adds nothing means the feed has no more
                allLoaded = list.size() == adapter.getCount();
                // Runs after the allLoaded check, which needs the adapter's count from before this
                // result.
                adapter.updateData(list);
                messageTextView.setText(R.string.no_news);
                // The no-news text shows only when the feed is empty after a successful load;
                // after an error the message stays the error text.
                messageTextView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    void onItemClicked(NewsView itemView) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        fragment.newsEvent = itemView.newsEvent;
        // Logged with the event's id before the detail screen is pushed.
        StatisticsManager.logEvent(StatisticsManager.ActionType.NewsItemViewed, fragment.newsEvent.id);
        showOverFeed(fragment);
    }

    /** Loads the recent notifications again, as when a push message came in. */
    public void refreshNotifications() {
        loadNotifications(false);
    }

    /** Opens the recent notifications, loading them first, and marks them seen. */
    public void showNotifications() {
        loadNotifications(true);
    }

    private void loadNotifications(final boolean thenShow) {
        NewsEventsService.getRecentNotifications(NOTIFICATION_COUNT, false, new ApiServiceCollectionCallback<Notification>() {
            @Override
            public void result(List<Notification> list, ApiServiceErrorInfo error) {
                // Errors are dropped silently, keeping the previous list and label; a result that
                // arrives after the fragment left its activity is ignored, since getString and the
                // button need it attached.
                if (error != null || getActivity() == null) {
                    return;
                }
                notifications = list;
                if (thenShow) {
                    NotificationsFragment fragment = new NotificationsFragment();
                    fragment.notifications = notifications;
                    // Marked seen before the count below, so the count uses the newly stored
                    // viewed date.
                    LocalCacheManager.setNotificationsViewed();
                    StatisticsManager.logEvent(StatisticsManager.ActionType.ViewSelected, StatisticsManager.ViewType.NotificationList.getValue());
                    showOverFeed(fragment);
                }
                int unseen = 0;
                Date viewed = LocalCacheManager.getNotificationViewedDate();
                for (Notification notification : notifications) {
                    // Only notifications dated after the stored viewed date count; undated ones
                    // never do.
                    if (notification.date != null && notification.date.after(viewed)) unseen++;
                }
                notificationsButton.setText(unseen == 0 ? getString(R.string.notifications) : getString(R.string.notifications_unseen, unseen));
            }
        });
    }

    private void showOverFeed(Fragment fragment) {
        // Added over the feed rather than replacing it, and put on the back stack under its
        // toString tag, so Back removes it and the feed underneath keeps its state.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                .add(R.id.news_fragment_container, fragment, fragment.toString())
                .addToBackStack(fragment.toString())
                .commit();
    }
}
