package com.veltedor.MyAppUI.Events;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.RecurrenceDateInfo;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Shared.SimpleListHeader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The events list: a header row for each day and a row for each event on that day, a recurring
 * event on each day it recurs and a multi-day event on each of its days. In Calendar mode every
 * event shows, in My Events the member's own, in Search those whose texts hold the search.
 */
class EventsArrayAdapter extends BaseAdapter {
    /**
     * Chosen by the fragment; each change rebuilds the rows from eventsByDay without refetching.
     */
    enum ViewMode { Calendar, MyEvents, Search }

    /** A day's header when event is null, else that event on that day. */
    private static class Row {
        final Date day;
        final Event event;

        Row(Date day, Event event) {
            this.day = day;
            this.event = event;
        }
    }

    private final LayoutInflater inflater;
    private final EventsFragment fragment;
    /** Every event by each day it takes place on, days in order; made once per data update. */
    private final Map<Date, List<Event>> eventsByDay = new TreeMap<>();
    private final List<Row> rows = new ArrayList<>();
    private ViewMode viewMode = ViewMode.Calendar;
    private String searchText = "";
    private boolean firstItemShown;

    EventsArrayAdapter(Context context, int resource, EventsFragment fragment) {
        this.inflater = LayoutInflater.from(context);
        this.fragment = fragment;
    }

    ViewMode getViewMode() {
        return viewMode;
    }

    void setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
        rebuildRows();
    }

    void search(String text) {
        // Lowercased once here, so each check only lowercases the event's text; an empty search
        // matches any event with some non-null text.
        searchText = text == null ? "" : text.toLowerCase();
        rebuildRows();
    }

    /**
     * An event lands under every day it covers, so one event can appear in several lists.
     */
    void updateData(List<Event> events, Date selectedDate) {
        eventsByDay.clear();
        for (Event event : events) {
            for (Date day : daysOf(event)) {
                if (!eventsByDay.containsKey(day)) eventsByDay.put(day, new ArrayList<Event>());
                eventsByDay.get(day).add(event);
            }
        }
        rebuildRows();
    }

    void myEventsChanged() {
        rebuildRows();
    }

    /** The row of the first day shown that is not before the date, else the last row. */
    int changeDate(Date date) {
        Date day = ApiUtilities.startOfDay(date);
        for (int position = 0; position < rows.size(); position++) {
            if (rows.get(position).event == null && !rows.get(position).day.before(day)) {
                return position;
            }
        }
        // A date after every header gives the last row; an empty list gives 0.
        return Math.max(0, rows.size() - 1);
    }

    List<Event> eventsForDate(Date date) {
        List<Event> found = eventsByDay.get(ApiUtilities.startOfDay(date));
        // For a day with events, this is the list held in eventsByDay itself.
        return found == null ? new ArrayList<Event>() : found;
    }

    /** A header for each day with an event shown in this mode, then those events. */
    private void rebuildRows() {
        rows.clear();
        for (Map.Entry<Date, List<Event>> entry : eventsByDay.entrySet()) {
            int header = rows.size();
            for (Event event : entry.getValue()) {
                if (isShown(event)) rows.add(new Row(entry.getKey(), event));
            }
            if (rows.size() > header) rows.add(header, new Row(entry.getKey(), null));
        }
        notifyDataSetChanged();
    }

    private boolean isShown(Event event) {
        if (viewMode == ViewMode.MyEvents) {
            Member member = MembersManager.getCurrentMember();
            // With no current member, My Events is empty.
            return member != null && member.isUserEvent(event);
        }
        if (viewMode == ViewMode.Search) {
            return contains(event.title) || contains(event.description) || contains(event.longDescription);
        }
        return true;
    }

    private boolean contains(String text) {
        return text != null && text.toLowerCase().contains(searchText);
    }

    /** The days an event takes place on: from each occurrence's start day to its end day. */
    private static List<Date> daysOf(Event event) {
        List<Date> days = new ArrayList<>();
        if (event.startDate == null) return days;
        long duration = event.endDate == null ? 0 : event.endDate.getTime() - event.startDate.getTime();
        List<Date> starts = new ArrayList<>();
        // With recurrence dates, only those starts count; the event's own start is then used only
        // to measure the length.
        if (event.recurrenceInfo != null && !ApiUtilities.isCollectionNullOrEmpty(event.recurrenceInfo.dateInfo)) {
            for (RecurrenceDateInfo info : event.recurrenceInfo.dateInfo) starts.add(info.startDate);
        } else {
            starts.add(event.startDate);
        }
        for (Date start : starts) {
            Calendar day = Calendar.getInstance();
            day.setTime(ApiUtilities.startOfDay(start));
            Date lastDay = ApiUtilities.startOfDay(new Date(start.getTime() + duration));
            while (!day.getTime().after(lastDay)) {
                // Overlapping occurrences would give the same day twice; each day is listed once.
                if (!days.contains(day.getTime())) days.add(day.getTime());
                day.add(Calendar.DATE, 1);
            }
        }
        return days;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position).event;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is a day header and type 1 an event row, so convertView is always of the matching
        // kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).event == null ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers cannot be tapped; only event rows can.
        return rows.get(position).event != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row = rows.get(position);
        if (row.event == null) {
            SimpleListHeader header = convertView instanceof SimpleListHeader ? (SimpleListHeader) convertView
                    : (SimpleListHeader) inflater.inflate(R.layout.fragment_simple_list_header, parent, false);
            header.configCell(DateFormat.format("EEEE, MMMM d", row.day).toString());
            return header;
        }
        EventsListItem item = convertView instanceof EventsListItem ? (EventsListItem) convertView
                : (EventsListItem) inflater.inflate(R.layout.fragment_events_list_item, parent, false);
        item.configCell(fragment, row.event, fragment, row.day);
        // The fragment is told only about the first event row ever drawn, not again after later
        // rebuilds.
        if (!firstItemShown) {
            firstItemShown = true;
            fragment.firstItemDisplayed(item);
        }
        return item;
    }
}
