/*
 * Exercises the Contacts tab end to end against the test server: the department list, the member
 * directory behind the members button, search, the member detail screen, and the call and email
 * buttons. Every test reaches the tab through contactsTab, which logs in with a given
 * organization, opens the tab and waits for the first rows. Rows are read through list and text,
 * which inflate a fresh row view from the adapter rather than reading what is on screen. Rows mix
 * section headers with entries, so positions in the assertions count headers too.
 */
package com.veltedor.MyAppUI.Contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;
import com.veltedor.testing.ServerTest;

import org.junit.Test;

public class ContactsTest extends ServerTest {

    @Test
    public void departmentsThenTheDirectoryWithTheirSections() {
        MainTabBarActivity tabs = contactsTab("ben@example.org", "canoe-2026", 1);
        ListView list = list(tabs);
        // Row 0 is the first department's header, so its title sits in titleTextView, while member
        // rows use nameTextView.
        assertEquals("Office", text(list, 0, R.id.titleTextView));
        assertEquals("Noah Adler", text(list, 2, R.id.nameTextView));
        // The adapter is kept in sections and read again after the switch to the directory. That
        // only works while the tab refills the same adapter object rather than setting a new one.
        SectionIndexer sections = (SectionIndexer) list.getAdapter();
        assertArrayEquals(new Object[]{"Office", "Health Center"}, sections.getSections());
        // sections follow the departments' order, not their names' order
        assertEquals(3, sections.getPositionForSection(1));
        // Row 3 is the second department's header, so row 4, its first entry, belongs to section
        // 1.
        assertEquals(1, sections.getSectionForPosition(4));

        tabs.findViewById(R.id.membersButton).performClick();
        // Four rows are two letter headers with one member under each.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("Ben Cohen", text(list, 1, R.id.nameTextView));
        assertEquals("Ann Levin", text(list, 3, R.id.nameTextView));
        assertArrayEquals(new Object[]{"C", "L"}, sections.getSections());
        // Row 3, the second member, lies under the header at row 2, so it is in section 1.
        assertEquals(1, sections.getSectionForPosition(3));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitFor(() -> fragment(tabs, MemberDetailFragment.class) != null);
        View detail = fragment(tabs, MemberDetailFragment.class).getView();
        assertEquals("Ben Cohen", ((TextView) detail.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("Valley Clinic", ((TextView) detail.findViewById(R.id.companyTextView)).getText().toString());

        // the member's details come back after a restart
        MainTabBarActivity again = madeAgain();
        assertEquals("Ben Cohen", ((TextView) fragment(again, MemberDetailFragment.class).getView().findViewById(R.id.nameTextView)).getText().toString());
    }

    @Test
    public void searchMatchesNamesTitlesAndIndustries() {
        MainTabBarActivity tabs = contactsTab("ben@example.org", "canoe-2026", 1);
        ListView list = list(tabs);
        tabs.findViewById(R.id.membersButton).performClick();
        waitFor(() -> list.getAdapter().getCount() == 4);
        settle();
        tabs.findViewById(R.id.search).performClick();
        SearchView search = searchView(tabs.getWindow().getDecorView());
        search.setQuery("nurse", false);
        // Row 1 is checked because row 0 is the letter header above the match.
        assertEquals("Ben Cohen", text(list, 1, R.id.nameTextView));
        // A single match still counts as two rows: its header and itself.
        assertEquals(2, list.getAdapter().getCount());
        search.setQuery("educ", false);
        assertEquals("Ann Levin", text(list, 1, R.id.nameTextView));
        search.setQuery("zzz", false);
        assertEquals(0, list.getAdapter().getCount());

        // the search comes back after a member's details, and once closed stays closed
        search.setQuery("nurse", false);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitFor(() -> fragment(tabs, MemberDetailFragment.class) != null);
        tabs.onBackPressed();
        settle();
        assertEquals("nurse", searchView(tabs.getWindow().getDecorView()).getQuery().toString());
        // Collapsing the action view closes the search; switching to another tab and back must
        // then not reopen it.
        tabs.getSupportActionBar().collapseActionView();
        tabs.findViewById(R.id.newsTabButton).performClick();
        tabs.findViewById(R.id.contactsTabButton).performClick();
        settle();
        assertNull(searchView(tabs.getWindow().getDecorView()));
    }

    @Test
    public void callAndEmailStartTheirAppsAndAreCounted() {
        MainTabBarActivity tabs = contactsTab("ben@example.org", "canoe-2026", 1);
        ListView list = list(tabs);
        // Row 1 of the department list is the first contact under its header, and the same
        // inflated view is used for both buttons.
        View miriam = list.getAdapter().getView(1, null, list);
        miriam.findViewById(R.id.callButton).performClick();
        // Started intents are taken from the application's record in order, so each
        // getNextStartedActivity call consumes one.
        Intent call = shadowOf(tabs.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:413-555-0110", call.getData().toString());
        miriam.findViewById(R.id.emailButton).performClick();
        assertEquals("mailto:miriam@campshalom.example", shadowOf(tabs.getApplication()).getNextStartedActivity().getData().toString());

        // Both taps are reported as ContactCommunication actions. The count is read from what the
        // server received, so the wait also covers the asynchronous upload.
        waitFor(() -> countOf(StatisticsManager.ActionType.ContactCommunication) == 2);
    }

    @Test
    public void withoutTheDirectoryInTheProductOnlyDepartmentsShow() {
        MainTabBarActivity tabs = contactsTab("ann@example.org", "lake-2026", 2);
        assertEquals(View.GONE, tabs.findViewById(R.id.buttonArea).getVisibility());
        // Row 1, under the first department header, is a contact of organization 2.
        assertEquals("Eli Stern", text(list(tabs), 1, R.id.nameTextView));
    }

    /**
     * The tab is settled after its first rows arrive, so later clicks and adapter reads see a
     * finished layout.
     */
    private MainTabBarActivity contactsTab(String email, String password, int organizationId) {
        MainTabBarActivity tabs = openTabs(email, password, organizationId);
        tabs.findViewById(R.id.contactsTabButton).performClick();
        ListView list = list(tabs);
        waitFor(() -> list.getAdapter().getCount() > 0);
        settle();
        return tabs;
    }

    private static ListView list(MainTabBarActivity tabs) {
        return fragment(tabs, ContactsFragment.class).getView().findViewById(R.id.listView);
    }

    /**
     * Inflates a new row view for the position on each call, so the text reflects the adapter's
     * data even for rows scrolled out of view.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Counts the actions recorded by the test server whose ActionType number equals the enum's
     * value; the result is zero when none were sent.
     */
    private int countOf(StatisticsManager.ActionType type) {
        int count = 0;
        for (JsonObject action : server.userActions) {
            if (action.get("ActionType").getAsInt() == type.getValue()) count++;
        }
        return count;
    }
}
