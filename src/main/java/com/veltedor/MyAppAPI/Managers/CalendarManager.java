/*
 * Writes an Event into the device calendar and later finds or deletes it by matching its title and
 * its start time in epoch milliseconds. addEvent calls isEventInCalendar first, so an event
 * already stored is not inserted twice. It then takes a visible calendar's id and inserts one row.
 * EVENT_SELECTION and selectionArgs are shared by the lookup and the delete, so both match the
 * same title and start values that addEvent writes. Every method needs a non-null startDate.
 */
package com.veltedor.MyAppAPI.Managers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Utilities.AppContext;

import java.util.TimeZone;

/**
 * Keeps My Events in the phone's calendar. An event is found again by its title and start time.
 * Without a calendar provider or permission nothing is written and nothing is found.
 */
public class CalendarManager {
    /**
     * The two placeholders are filled by selectionArgs in the same order, title first and then
     * start millis, so the two must change together.
     */
    private static final String EVENT_SELECTION = CalendarContract.Events.TITLE + " = ? AND " + CalendarContract.Events.DTSTART + " = ?";

    public static void addEvent(Event event) {
        // An event with the same title and start already in any calendar is not added again.
        if (isEventInCalendar(event)) {
            return;
        }
        ContentResolver resolver = AppContext.context.getContentResolver();
        // -1 means no calendar was found, and the check after the query stops the insert in that
        // case.
        long calendarId = -1;
        // Takes the first visible calendar the provider returns; no sort order is given, so the
        // provider decides which one that is.
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.VISIBLE + " = ?", new String[]{"1"}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                calendarId = cursor.getLong(0);
            }
        } catch (SecurityException e) {
            // A missing calendar read permission ends the add quietly, before anything is
            // inserted.
            return;
        }
        if (calendarId == -1) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, event.title);
        values.put(CalendarContract.Events.DESCRIPTION, event.longDescription);
        values.put(CalendarContract.Events.DTSTART, event.startDate.getTime());
        // An event without an end date is stored with zero length, ending at its start.
        values.put(CalendarContract.Events.DTEND, (event.endDate == null ? event.startDate : event.endDate).getTime());
        // Start and end are epoch millis; the device's current zone is stored only as the event's
        // zone label.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        if (event.orgLocation != null) {
            values.put(CalendarContract.Events.EVENT_LOCATION, event.orgLocation.name);
        }
        resolver.insert(CalendarContract.Events.CONTENT_URI, values);
    }

    public static void removeEvent(Event event) {
        try {
            // Deletes every row whose title and start match, whichever calendar it is in.
            AppContext.context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, EVENT_SELECTION, selectionArgs(event));
        } catch (SecurityException | IllegalArgumentException e) {
            // no calendar to remove it from
        }
    }

    public static boolean isEventInCalendar(Event event) {
        try (Cursor cursor = AppContext.context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID}, EVENT_SELECTION, selectionArgs(event), null)) {
            // Any matching row counts as present; a null cursor, which means there is no provider,
            // counts as absent.
            return cursor != null && cursor.getCount() > 0;
        } catch (SecurityException e) {
            return false;
        }
    }

    private static String[] selectionArgs(Event event) {
        // The start is written as a decimal string of epoch millis so it compares against DTSTART
        // as stored by addEvent.
        return new String[]{event.title, String.valueOf(event.startDate.getTime())};
    }
}
