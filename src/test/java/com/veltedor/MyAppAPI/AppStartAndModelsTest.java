/*
 * Robolectric tests that need no server. One checks that the application object is an AppContext
 * and that start-up fills the app name, organization type, production API environment, an API URL
 * ending in /api/ and a Firebase app. The other builds an Event from a JSON literal and checks the
 * UTC start hour, the recurrence text, occurrence end times and per-occurrence RSVP links.
 */
package com.veltedor.MyAppAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Utilities.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AppStartAndModelsTest {

    @Test
    public void appContextStartsWithResourcesEnvironmentAndFirebase() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppContext);
        assertEquals("Camp Shalom", AppContext.appName);
        assertEquals("camp", AppContext.organizationType);
        assertEquals(ApiConstants.ApiEnvironment.Production, ApiConstants.Services.getApiEnvironment());
        assertTrue(ApiConstants.Services.baseApiUrl().endsWith("/api/"));
        assertFalse(FirebaseApp.getApps(AppContext.context).isEmpty());
    }

    @Test
    public void eventWithRecurrenceParsesItsOccurrences() {
        Event event = new Event(json("{Id:7, Title:'Swim', StartDateUTC:'2026-07-06T14:00:00.000Z', EndDateUTC:'2026-07-06T15:30:00',"
                + " Recurrence:{RecurrenceType:1, Interval:1, DaysOfWeekMask:2,"
                + " RecurrenceDateInfo:[{DateUtc:'2026-07-06T14:00:00'}, {DateUtc:'2026-07-13T14:00:00', RSVPLink:'https://rsvp.example/13'}]},"
                + " Location:{Id:3, Name:'Lake'}}"));

        // A UTC calendar reads the hour, so the assert gives 14 whatever the machine's time zone.
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        start.setTime(event.startDate);
        assertEquals(14, start.get(Calendar.HOUR_OF_DAY));
        assertEquals("Occurs weekly on Monday", event.recurrenceText());
        assertEquals(2, event.recurrenceInfo.dateInfo.size());
        // each occurrence lasts as long as the event
        assertEquals(90 * 60 * 1000L, event.recurrenceInfo.dateInfo.get(1).endDate.getTime() - event.recurrenceInfo.dateInfo.get(1).startDate.getTime());
        assertTrue(event.hasOccurrenceOnDate(event.recurrenceInfo.dateInfo.get(1).startDate, true));
        // The RSVP link is looked up by the occurrence's start date; only the second occurrence
        // has one.
        assertEquals("https://rsvp.example/13", event.rsvpLinkForDate(event.recurrenceInfo.dateInfo.get(1).startDate));
        assertEquals("Lake", event.orgLocation.name);
    }

    private static JsonObject json(String text) {
        // Gson's parseString reads leniently, which is what lets the literals above use unquoted
        // keys and single-quoted strings.
        return JsonParser.parseString(text).getAsJsonObject();
    }
}
