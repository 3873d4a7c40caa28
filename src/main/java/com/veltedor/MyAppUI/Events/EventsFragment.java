package com.veltedor.MyAppUI.Events;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.EventsManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.MainTabBar.TabBarFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Fragment for the Events tab. It switches the list between the Calendar, My Events and Search
 * modes, and opens event details inside its own container. It also implements the list item
 * callback so that changes to My Events refresh the adapter.
 */
public class EventsFragment extends TabBarFragment implements EventsListItem.EventListItemCallback {

    /**
     * The date range shown on the calendar and the currently selected date.
     */
    private Date firstDate, lastDate, selectedDate;

    /**
     * The entire list is managed by an instance of this object.
     */
    private EventsArrayAdapter adapter;

    /**
     * The search item in the options menu.
     */
    private MenuItem searchMenuItem;

    /**
     * The search view in the search bar.
     */
    private SearchView searchView;

    /**
     * The text value of the previous search.
     */
    private String previousSearchText = null;

    /**
     * The previous view mode, which will be restored when search ends.
     */
    private EventsArrayAdapter.ViewMode preSearchViewMode;

    /**
     * The view that shows loading/errors/etc.
     */
    private View statusView;

    /**
     * References to various sub-views in the UI.
     */
    private TextView statusTextView, messageTextView;
    private ProgressBar progressBar;
    private Button calendarButton, myEventsButton;
    private MaterialCalendarView calendarView;
    private ListView eventsListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events, container, false);
        setHasOptionsMenu(true);

        calendarButton = view.findViewById(R.id.calendarButton);
        myEventsButton = view.findViewById(R.id.myEventsButton);
        calendarView = view.findViewById(R.id.calendarView);
        eventsListView = view.findViewById(R.id.eventsListView);
        messageTextView = view.findViewById(R.id.messageTextView);
        statusView = view.findViewById(R.id.statusView);
        statusTextView = view.findViewById(R.id.statusTextView);
        progressBar = view.findViewById(R.id.progressBar);

        final View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToViewMode(v == calendarButton
                        ? EventsArrayAdapter.ViewMode.Calendar
                        : EventsArrayAdapter.ViewMode.MyEvents);
            }
        };

        // Finish configuring all of the views that present UI.
        calendarButton.setOnClickListener(buttonClickListener);
        myEventsButton.setOnClickListener(buttonClickListener);
        // The adapter receives this fragment as its item callback. It must exist before applyTheme
        // because the calendar decorator added there queries it.
        adapter = new EventsArrayAdapter(getContext(), 0, this);
        eventsListView.setAdapter(adapter);
        eventsListView.setOnItemClickListener(onItemClickListener);

        // Figure out the range of dates the calendar will show: from three months ago to nine months ahead.
        Calendar calendar = Calendar.getInstance();
        // Calendar.add clamps the day of the month. For example, on May 31, going back 3 months
        // gives Feb 28 (or 29), and adding 12 then gives Feb 28 of the next year, not May 31. Both
        // steps use the same instance, so the range is always 12 months wide at most.
        calendar.add(Calendar.MONTH, -3);
        firstDate = calendar.getTime();
        calendar.add(Calendar.MONTH, 12);
        lastDate = calendar.getTime();
        // Order matters here. setupCalendar needs firstDate and lastDate, and loadData fetches
        // exactly that range.
        setupCalendar();
        applyTheme();
        loadData();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);

        // Configure the action bar to show the text search UI.
        searchMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchMenuItem.getActionView();
        int searchImeOptions = searchView.getImeOptions();
        // Adds the no-extract flag to the existing IME options instead of replacing them. This
        // stops the keyboard from opening a full-screen editor in landscape and hiding the
        // filtered list.
        searchView.setImeOptions(searchImeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The list is filtered on every text change, so submitting has nothing left to do.
                // Returning true marks the submit as consumed.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.search(newText);
                return true;
            }
        });

        // Notice when the search view opens and closes.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // The current mode must be saved before switching to Search, because collapsing
                // switches back to this saved mode.
                preSearchViewMode = adapter.getViewMode();
                switchToViewMode(EventsArrayAdapter.ViewMode.Search);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                switchToViewMode(preSearchViewMode);
                return true;
            }
        });
    }

    @Override
    public void tabBecameVisible() {
        // Reset the search view if it was on screen.
        restoreSearch();
    }

    @Override
    public boolean onBackPressed() {
        // The detail fragment is found by the "eventDetail" tag it was added with when an item was
        // clicked.
        EventDetailFragment fragment = (EventDetailFragment)getActivity().getSupportFragmentManager().findFragmentByTag("eventDetail");
        if (fragment != null && fragment.didMyEventChange()) {
            // We know that the user's events have changed. We'll reload all of the data.
            loadData();
        }
        // Always returns false, so the default back handling still runs (for example, popping the
        // detail fragment) even after a reload.
        return false;
    }

    @Override
    public void myEventsChanged(Event event) {
        adapter.myEventsChanged();
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        calendarButton.setTextColor(theme.lightTextColor);
        calendarButton.setBackgroundColor(theme.mainThemeDarkColor);
        myEventsButton.setTextColor(theme.lightTextColor);
        myEventsButton.setBackgroundColor(theme.mainThemeLightColor);
        calendarView.setSelectionColor(theme.accentColor);
        calendarView.addDecorator(new CalendarEventDecorator(theme.accentColor));
        calendarView.setArrowColor(theme.accentColor);
        statusTextView.setTextColor(theme.darkTextColor);
        progressBar.getIndeterminateDrawable().setColorFilter(theme.accentColor, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Hides the keyboard before collapsing, while the view still has a window token.
     */
    private void collapseSearch(View v) {
        hideKeyboardFrom(getContext(), v);
        MenuItemCompat.collapseActionView(searchMenuItem);
    }

    /**
     * Shows the search item again; it was hidden while details were shown. If a search was active
     * when details opened, the search is reopened with the same query. A null previousSearchText
     * means no search was open.
     */
    private void restoreSearch() {
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(true);
            if (previousSearchText != null) {
                searchMenuItem.expandActionView();
                searchView.setQuery(previousSearchText, false);
                searchView.setIconified(false);
                // restored once; a search the user closes stays closed
                previousSearchText = null;
            }
        }
    }

    private void setupCalendar() {
        calendarView.state().edit()
                .setMinimumDate(firstDate)
                .setMaximumDate(lastDate)
                .commit();

        // Initially the calendar will select today.
        selectedDate = new Date();
        calendarView.setSelectedDate(selectedDate);
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                selectedDate = date.getDate();
                scrollToSelectedDateInList();
            }
        });

        // When the user selects a different month, we choose the first day of the month to
        // highlight (unless the month is the current month).
        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // When the user selects a different month, we highlight the first day of the month.
                Calendar today = Calendar.getInstance();
                // If the shown month equals the current month, today is selected; otherwise the
                // first day of the shown month is selected. Only the month field is compared.
                selectedDate = date.getMonth() == today.get(Calendar.MONTH) ? today.getTime() :
                        ApiUtilities.startOfMonth(date.getDate());
                calendarView.setSelectedDate(selectedDate);
                scrollToSelectedDateInList();
            }
        });

        calendarView.getChildAt(0).setBackgroundColor(Color.BLACK);
    }

    private void scrollToSelectedDateInList() {
        // changeDate returns the list position for the selected date, and the list scrolls so that
        // row sits at the top.
        int position = adapter.changeDate(selectedDate);
        eventsListView.smoothScrollToPositionFromTop(position, 0);
        // The "no events" message is visible only while the adapter has no rows.
        messageTextView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void loadData() {
        eventsListView.setVisibility(View.GONE);
        messageTextView.setVisibility(View.INVISIBLE);
        // Always fetches the full calendar range, so the decorators and the list use the same
        // data.
        EventsManager.getEvents(firstDate, lastDate, null, new ApiServiceCollectionCallback<Event>() {
            @Override
            public void result(List<Event> data, ApiServiceErrorInfo error) {
                handledLoadedEvents(data, error);
            }
        });
    }

    // Updates the adapter and UI with the recently loaded events.
    private void handledLoadedEvents(List<Event> events, ApiServiceErrorInfo error) {
        statusView.setVisibility(View.INVISIBLE);
        eventsListView.setVisibility(View.VISIBLE);
        messageTextView.setText(R.string.no_events_scheduled);

        // An error, a null list and an empty list all give an empty adapter and a message: the
        // error's, or "no events scheduled".
        if (error != null || events == null || events.size() == 0) {
            adapter.updateData(new ArrayList<Event>(), selectedDate);
            if (error != null)
                messageTextView.setText(error.errorMessage);
            messageTextView.setVisibility(View.VISIBLE);
            return;
        }

        // Tell the adapter about the data. It will handle all of the subtle details.
        adapter.updateData(events, selectedDate);
        messageTextView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

        // Scroll now unless the help overlay is still to be shown; it scrolls once dismissed.
        if (new MaterialShowcaseSequence(getActivity(), "EventsFragment").hasFired()
                || HelpOverlayUtilities.areHelpOverlaysDisabled()) {
            scrollToSelectedDateInList();
        }
        // Decorators are cached by the calendar. They are redrawn here so the event dots match the
        // newly loaded data.
        calendarView.invalidateDecorators();
    }

    // Switches the UI to the indicated view.
    private void switchToViewMode(EventsArrayAdapter.ViewMode newMode) {
        // Returns early when the mode is unchanged, which avoids resetting colors and scrolling
        // again.
        if (adapter.getViewMode() == newMode) {
            return;
        }

        adapter.setViewMode(newMode);
        ApplicationTheme theme = ThemeManager.currentTheme;
        if (newMode == EventsArrayAdapter.ViewMode.Search) {
            calendarView.setVisibility(View.GONE);
            calendarButton.setVisibility(View.GONE);
            myEventsButton.setVisibility(View.GONE);
            messageTextView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
        else {
            calendarButton.setVisibility(View.VISIBLE);
            myEventsButton.setVisibility(View.VISIBLE);

            if (newMode == EventsArrayAdapter.ViewMode.Calendar) {
                calendarButton.setBackgroundColor(theme.mainThemeDarkColor);
                myEventsButton.setBackgroundColor(theme.mainThemeLightColor);
                calendarView.setVisibility(View.VISIBLE);
                messageTextView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                scrollToSelectedDateInList();
            }
            else {
                // My Events is not tied to a date, so the list returns to the top.
                eventsListView.smoothScrollToPositionFromTop(0, 0);
                calendarView.setVisibility(View.GONE);
                calendarButton.setBackgroundColor(theme.mainThemeLightColor);
                myEventsButton.setBackgroundColor(theme.mainThemeDarkColor);
                messageTextView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    private static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Handles when the user selects an item in the list.
     */
    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows that are not EventsListItem (for example, date headers) do nothing when tapped.
            if (!(view instanceof EventsListItem)) {
                // Ignore rows that aren't events.
                return;
            }

            // Show the event details UI.
            EventDetailFragment eventDetailFragment = new EventDetailFragment();
            EventsListItem eventsListItem = (EventsListItem) view;
            eventDetailFragment.event = eventsListItem.event;
            eventDetailFragment.specificDateForEvent = eventsListItem.date;

            // Collapse the search UI if it was open.
            previousSearchText = searchView != null && !searchView.isIconified() ? searchView.getQuery().toString() : null;
            if (previousSearchText != null) {
                collapseSearch(view);
            }

            // Hide the search menu item while we show the details.
            searchMenuItem.setVisible(false);

            // Log that the event was viewed.
            StatisticsManager.logEvent(StatisticsManager.ActionType.EventViewed, eventDetailFragment.event.id);

            // Show the event detail fragment inside this fragment.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .add(R.id.events_fragment_container, eventDetailFragment, "eventDetail")
                    .addToBackStack(eventDetailFragment.toString())
                    .commit();
        }
    };

    /**
     * Called by the adapter when the first row is shown. The overlay needs a real row to point at.
     */
    public void firstItemDisplayed(EventsListItem eventsListItem) {
        // The first item in the list is shown. We might be showing the help overlay.
        showHelpOverlay(eventsListItem);
    }

    // Shows the help overlays over the first list item, its user event button, the My Events button and the search view.
    private void showHelpOverlay(View firstItem) {
        // When overlays are disabled, handledLoadedEvents has already scrolled the list.
        if (HelpOverlayUtilities.areHelpOverlaysDisabled()) {
            return;
        }
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), "EventsFragment");
        sequence.addSequenceItem(HelpOverlayUtilities.createRectangleHelpOverlay(getActivity(), firstItem,
                getString(R.string.overlay_text_events_list)));
        View userEventButton = firstItem.findViewById(R.id.userEventButton);
        sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(getActivity(), userEventButton,
                getString(R.string.overlay_text_events_calendar_icon)));
        sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(getActivity(), myEventsButton,
                getString(R.string.overlay_text_events_my_events_button)));
        final MaterialShowcaseView finalView = HelpOverlayUtilities.createRectangleHelpOverlay(getActivity(), searchView,
                getString(R.string.overlay_text_events_search_button));
        sequence.addSequenceItem(finalView);
        sequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
            @Override
            public void onDismiss(MaterialShowcaseView itemView, int position) {
                // Only dismissing the last overlay (the search one) triggers the deferred scroll
                // skipped in handledLoadedEvents.
                if (finalView == itemView) {
                    scrollToSelectedDateInList();
                }
            }
        });
        sequence.start();
    }

    // Implements a MaterialCalendarView dot decorator to show when days with events occur.
    private class CalendarEventDecorator implements DayViewDecorator {
        private final int color;

        CalendarEventDecorator(int color) {
            this.color = color;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // Return true if any events exist for the indicated day.
            return adapter.eventsForDate(day.getDate()).size() > 0;
        }

        @Override
        public void decorate(DayViewFacade view) {
            // Draws a dot of radius 10 in the theme accent color.
            view.addSpan(new DotSpan(10, color));
        }
    }
}
