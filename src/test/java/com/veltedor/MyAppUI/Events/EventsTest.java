/*
 * Checks the Events tab against the test server. It covers how recurring and multi-day events fill
 * the list and the month calendar, the My Events filter and search, and event details with their
 * location and RSVP link. It also covers state kept across a restart, and saving an event to My
 * Events with or without the phone's calendar. The list interleaves day headers, which have no
 * Event item, with Event rows, so rowsOf and firstRowOf skip null items and positions count
 * headers. eventsTab logs in and waits for the first rows; openDetail clicks a row and waits for
 * the matching detail screen.
 */
package com.veltedor.MyAppUI.Events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Rect;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.Locations.LocationDetailsFragment;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;
import com.veltedor.testing.ServerTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

// a phone tall enough for the list below the calendar
@Config(qualifiers = "w360dp-h800dp")
public class EventsTest extends ServerTest {

    @Test
    public void recurringAndMultiDayEventsFillTheirDaysWithDotsAndAChosenDayIsFoundInTheList() {
        MainTabBarActivity tabs = eventsTab("ben@example.org", "canoe-2026");
        ListView list = tabs.findViewById(R.id.eventsListView);
        EventsArrayAdapter adapter = (EventsArrayAdapter) list.getAdapter();
        // swim lessons on four weeks running, the hike on both of its days
        assertEquals(4, rowsOf(list, "Swim Lessons"));
        assertEquals(2, rowsOf(list, "Overnight Hike"));
        // The first hike row belongs to the hike's first day, so its start date gives that day.
        Event hike = (Event) adapter.getItem(firstRowOf(list, "Overnight Hike"));
        Date hikeDay = ApiUtilities.startOfDay(hike.startDate);
        Calendar secondDay = Calendar.getInstance();
        secondDay.setTime(hikeDay);
        // Adding one calendar day gives the hike's second day. eventsForDate must list the same
        // Event object there as well, not only on its start day.
        secondDay.add(Calendar.DATE, 1);
        assertTrue(adapter.eventsForDate(secondDay.getTime()).contains(hike));

        MaterialCalendarView calendar = tabs.findViewById(R.id.calendarView);
        // the month's name reads on the calendar's black title bar
        assertEquals(android.graphics.Color.WHITE, ((TextView) ((ViewGroup) calendar.getChildAt(0)).getChildAt(1)).getCurrentTextColor());
        // Moving the calendar to the hike's month first lets dayView find the day cell on screen.
        calendar.setCurrentDate(hikeDay);
        settle();
        CheckedTextView day = dayView(calendar, hikeDay);
        // A day with events carries at least one DotSpan in its text.
        assertTrue(((Spanned) day.getText()).getSpans(0, day.getText().length(), DotSpan.class).length > 0);
        day.performClick();
        settle();
        // Clicking the cell must select exactly the hike's day.
        assertEquals(CalendarDay.from(hikeDay), calendar.getSelectedDate());
        // the list scrolls to the chosen day's header, the hike under it
        assertEquals(hike, adapter.getItem(adapter.changeDate(hikeDay) + 1));
    }

    @Test
    public void myEventsToggleAndSearch() {
        MainTabBarActivity tabs = eventsTab("ben@example.org", "canoe-2026");
        ListView list = tabs.findViewById(R.id.eventsListView);
        tabs.findViewById(R.id.myEventsButton).performClick();
        // No event is saved for this member yet, so My Events is empty and the message view is
        // shown.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, fragment(tabs, EventsFragment.class).getView().findViewById(R.id.messageTextView).getVisibility());

        tabs.findViewById(R.id.calendarButton).performClick();
        // Back on the calendar view, every event is listed again, which comes to well over ten
        // rows with headers.
        assertTrue(list.getAdapter().getCount() > 10);
        tabs.findViewById(R.id.search).performClick();
        searchView(tabs.getWindow().getDecorView()).setQuery("hike", false);
        // the hike's two days, each a header and the event
        assertEquals(4, list.getAdapter().getCount());

        // the search comes back after the event's details, and once closed stays closed
        openDetail(tabs, list, "Overnight Hike");
        // Back from the detail screen must restore the search view together with its query.
        tabs.onBackPressed();
        settle();
        assertEquals("hike", searchView(tabs.getWindow().getDecorView()).getQuery().toString());
        // Collapsing closes the search, so leaving for the News tab and returning must show no
        // search view.
        tabs.getSupportActionBar().collapseActionView();
        tabs.findViewById(R.id.newsTabButton).performClick();
        tabs.findViewById(R.id.eventsTabButton).performClick();
        settle();
        assertNull(searchView(tabs.getWindow().getDecorView()));
    }

    @Test
    public void anEventOpensItsDetailAndItsLocation() {
        MainTabBarActivity tabs = eventsTab("ben@example.org", "canoe-2026");
        ListView list = tabs.findViewById(R.id.eventsListView);
        EventDetailFragment detail = openDetail(tabs, list, "Opening Campfire");
        View view = detail.getView();
        // The date line ends with the event's start and end times.
        assertTrue(((TextView) view.findViewById(R.id.dateTextView)).getText().toString().endsWith("at 7:00pm - 9:00pm"));
        // A one-time event hides the recurrence line.
        assertEquals(View.GONE, view.findViewById(R.id.recurrenceTextView).getVisibility());
        // The album button becomes visible after the screen has loaded, so the test waits for it.
        waitFor(() -> view.findViewById(R.id.albumButton).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.locationButton).performClick();
        waitFor(() -> fragment(tabs, LocationDetailsFragment.class) != null);

        // Two Backs close the location screen and then the detail screen, returning to the list.
        tabs.onBackPressed();
        tabs.onBackPressed();
        EventDetailFragment swim = openDetail(tabs, list, "Swim Lessons");
        // A weekly series describes its recurrence, starting with a fixed phrase.
        assertTrue(((TextView) swim.getView().findViewById(R.id.recurrenceTextView)).getText().toString().startsWith("Occurs weekly on "));

        // a short RSVP link opens like any other
        tabs.onBackPressed();
        EventDetailFragment hike = openDetail(tabs, list, "Overnight Hike");
        hike.getView().findViewById(R.id.rsvpButton).performClick();
        waitFor(() -> fragment(tabs, WebFragment.class) != null);
        // The RSVP link reaches the web screen exactly as given, with no scheme added.
        assertEquals("x.co/h", fragment(tabs, WebFragment.class).urlString);
    }

    @Test
    public void anOpenEventAndItsLocationComeBackAfterARestart() {
        MainTabBarActivity tabs = eventsTab("ben@example.org", "canoe-2026");
        EventDetailFragment detail = openDetail(tabs, tabs.findViewById(R.id.eventsListView), "Opening Campfire");
        detail.getView().findViewById(R.id.locationButton).performClick();
        waitFor(() -> fragment(tabs, LocationDetailsFragment.class) != null);
        // After the activity is made again, both the detail screen and the location screen above
        // it come back with their content.
        MainTabBarActivity again = madeAgain();
        assertEquals("Opening Campfire", ((TextView) fragment(again, EventDetailFragment.class).getView().findViewById(R.id.titleTextView)).getText().toString());
        assertTrue(((TextView) fragment(again, LocationDetailsFragment.class).getView().findViewById(R.id.addressTextView)).getText().toString().startsWith("1 Lake Road"));
    }

    @Test
    public void savingToMyEventsAsksForTheCalendarAndReachesTheServer() {
        MainTabBarActivity tabs = eventsTab("ben@example.org", "canoe-2026");
        ListView list = tabs.findViewById(R.id.eventsListView);
        int row = firstRowOf(list, "Swim Lessons");
        View item = list.getAdapter().getView(row, null, list);
        // With calendar access denied, saving must first ask whether to add the event to the
        // calendar, then request the permission.
        shadowOf(tabs.getApplication()).denyPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        item.findViewById(R.id.userEventButton).performClick();
        assertEquals("Also add the event to your calendar?", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // READ_CALENDAR is the first permission in the request made after the positive answer.
        assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(tabs).getLastRequestedPermission().requestedPermissions[0]);

        // Granting both permissions and then handing the activity a result of zero for each, the
        // value of PackageManager.PERMISSION_GRANTED, completes the request the way the system
        // would.
        shadowOf(tabs.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        tabs.onRequestPermissionsResult(shadowOf(tabs).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, new int[]{0, 0});
        // The item is read from the adapter, so the wait checks the member against that Event.
        Event swim = (Event) list.getAdapter().getItem(row);
        waitFor(() -> MembersManager.getCurrentMember().isUserEvent(swim));
        tabs.findViewById(R.id.myEventsButton).performClick();
        // Eight rows are the four weekly swim days, each shown as a header plus the event.
        assertEquals(8, list.getAdapter().getCount());

        // removing it again, when it is not in the phone's calendar, asks nothing
        list.getAdapter().getView(1, null, list).findViewById(R.id.userEventButton).performClick();
        // The list empties once the removal is done, with no dialog to answer.
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void aGuestCannotKeepEventsAndAFailedSaveLeavesTheEventUnsaved() {
        MainTabBarActivity guest = eventsTab("guest@campshalom.example", "guest");
        ListView guestList = guest.findViewById(R.id.eventsListView);
        // Clearing Robolectric's dialog record first lets the null check below prove that the tap
        // opened no dialog.
        ShadowDialog.reset();
        View guestItem = guestList.getAdapter().getView(firstRowOf(guestList, "Swim Lessons"), null, guestList);
        guestItem.findViewById(R.id.userEventButton).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        EventDetailFragment detail = openDetail(guest, guestList, "Swim Lessons");
        // A guest's detail screen hides the My Events control entirely.
        assertEquals(View.GONE, detail.getView().findViewById(R.id.myEventsFrameLayout).getVisibility());

        MainTabBarActivity tabs = eventsTab("ben@example.org", "canoe-2026");
        ListView list = tabs.findViewById(R.id.eventsListView);
        int row = firstRowOf(list, "Opening Campfire");
        View item = list.getAdapter().getView(row, null, list);
        // Stopping the server makes the save fail after the tap.
        server.stop();
        item.findViewById(R.id.userEventButton).performClick();
        // The button is selected at once, before the server has answered.
        assertTrue(item.findViewById(R.id.userEventButton).isSelected());
        // Declining the calendar sends the save to the stopped server. After it fails, the button
        // goes back to unselected and the member does not hold the event.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> !list.getAdapter().getView(row, null, list).findViewById(R.id.userEventButton).isSelected());
        assertFalse(MembersManager.getCurrentMember().isUserEvent((Event) list.getAdapter().getItem(row)));
    }

    /**
     * Organization 1 is fixed here. The settle after the first rows lets the calendar and the list
     * finish laying out.
     */
    private MainTabBarActivity eventsTab(String email, String password) {
        MainTabBarActivity tabs = openTabs(email, password, 1);
        tabs.findViewById(R.id.eventsTabButton).performClick();
        ListView list = tabs.findViewById(R.id.eventsListView);
        waitFor(() -> list.getAdapter().getCount() > 0);
        settle();
        return tabs;
    }

    /**
     * Clicks the row with a freshly inflated view, then waits until a detail screen for exactly
     * this title is present. This keeps an earlier detail screen for another event from ending the
     * wait.
     */
    private static EventDetailFragment openDetail(MainTabBarActivity tabs, ListView list, String title) {
        int row = firstRowOf(list, title);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        waitFor(() -> fragment(tabs, EventDetailFragment.class) != null
                && fragment(tabs, EventDetailFragment.class).event.title.equals(title));
        return fragment(tabs, EventDetailFragment.class);
    }

    /**
     * Counts the Event rows with the title, skipping header rows whose item is null.
     */
    private static int rowsOf(ListView list, String title) {
        int count = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Event event = (Event) list.getAdapter().getItem(i);
            if (event != null && event.title.equals(title)) count++;
        }
        return count;
    }

    /**
     * Returns the first Event row with the title, or -1 when the list has none.
     */
    private static int firstRowOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Event event = (Event) list.getAdapter().getItem(i);
            if (event != null && event.title.equals(title)) return i;
        }
        return -1;
    }

    /** The day of the month shown on screen. */
    private static CheckedTextView dayView(View view, Date date) {
        // Searches depth-first from the given view. A cell matches when it is a CheckedTextView
        // showing the date's day of the month and is actually shown with a visible area, so cells
        // with the same number that are off screen are skipped. Otherwise each child group is
        // searched in order, and null comes back when nothing matches.
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        if (view instanceof CheckedTextView && view.isShown() && view.getGlobalVisibleRect(new Rect())
                && ((CheckedTextView) view).getText().toString().equals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)))) {
            return (CheckedTextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckedTextView found = dayView(((ViewGroup) view).getChildAt(i), date);
                if (found != null) return found;
            }
        }
        return null;
    }


}
