/*
 * Models a calendar event that is filled from an API JSON object through JsonParseHelper, or
 * copied field by field from a NewsEvent. deserialize reads the plain fields and the nested
 * assets, then gives the parsed RecurrenceInfo the event's length. The query methods compare
 * calendar days through ApiUtilities.datesHaveEqualDate, first against the event's own start and
 * end, then against each entry of recurrenceInfo.dateInfo. Two events are equal when their ids
 * match, whatever their other fields hold.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Event implements JsonSerializableObject<Event>, JsonSerializableCollection<Event> {
    public int id;
    public boolean isPublished;
    public Date postedDate;
    public String title = "";
    public String description;
    public String longDescription;
    public PdfAsset pdf;
    public ImageAsset photo;
    public Date startDate;
    public Date endDate;
    public String rsvpLink;
    public String rsvpGuestListLink;
    public int albumId;
    public List<Integer> categoryIds;
    public RecurrenceInfo recurrenceInfo;
    public OrganizationLocation orgLocation;

    public Event() {

    }
    /**
     * Delegates to deserialize; a null object leaves every field at its default, so title stays
     * "".
     */
    public Event(JsonObject json) {
        deserialize(json);
    }
    /**
     * Plain reference assignment, so the dates, assets, recurrence and location objects are shared
     * with the source rather than duplicated.
     */
    public Event(NewsEvent obj) {
        this.id = obj.id;
        this.isPublished = obj.isPublished;
        this.postedDate = obj.postedDate;
        this.title = obj.title;
        this.description = obj.description;
        this.longDescription = obj.longDescription;
        this.pdf = obj.pdf;
        this.photo = obj.photo;
        this.startDate = obj.startDate;
        this.endDate = obj.endDate;
        this.rsvpLink = obj.rsvpLink;
        this.rsvpGuestListLink = obj.rsvpGuestListLink;
        this.albumId = obj.albumId;
        this.recurrenceInfo = obj.recurrenceInfo;
        this.orgLocation = obj.orgLocation;
    }
    @Override
    public Event deserialize(JsonObject json) {
        if(json == null) { return this; }
        JsonParseHelper jph = new JsonParseHelper(json);
        this.id = jph.getAsInt("Id");
        this.isPublished = jph.getAsBoolean("IsPublished");
        this.postedDate = jph.getAsDateUtc("PostDateUTC");
        this.title = jph.getAsString("Title");
        this.description = jph.getAsString("ShortDescription");
        this.longDescription = jph.getAsString("LongDescription");
        this.pdf = PdfAsset.getPdfAsset(jph.getAsJsonObject("Pdf"));
        this.photo = ImageAsset.getImageAsset(jph.getAsJsonObject("Photo"));
        this.startDate = jph.getAsDateUtc("StartDateUTC");
        this.endDate = jph.getAsDateUtc("EndDateUTC");
        this.rsvpLink = jph.getAsString("RSVPLink");
        this.rsvpGuestListLink = jph.getAsString("RSVPGuestListLink");
        this.albumId = jph.getAsInt("AlbumId");
        this.categoryIds = jph.getAsArrayOfIntegers("CategoryIds");
        // Parsed only after StartDateUTC and EndDateUTC are read, because the length handed to it
        // below is computed from this object's dates.
        this.recurrenceInfo = RecurrenceInfo.getRecurrenceInfo(jph.getAsJsonObject("Recurrence"));
        // Passes the event length in milliseconds; a missing end or start date passes 0.
        if(this.recurrenceInfo != null) this.recurrenceInfo.updateRecurrenceInfo((this.endDate == null) || (this.startDate == null) ? 0 : this.endDate.getTime() - this.startDate.getTime());
        this.orgLocation = OrganizationLocation.getOrganizationLocation(jph.getAsJsonObject("Location"));
        return this;
    }
    @Override
    public List<Event> deserializeCollection(JsonArray json) {
        return JsonParseHelper.deserializeArray(json, Event.class);
    }

    /**
     * With checkRecurrences false or no recurrence, only startDate's calendar day counts, so the
     * second day of a multi-day event returns false. With recurrences, only the start days in
     * dateInfo are checked, and startDate itself is not compared separately.
     */
    public boolean hasOccurrenceOnDate(Date date, boolean checkRecurrences) {
        if(date == null || startDate == null) { return false; }
        if(recurrenceInfo == null || !checkRecurrences) { return ApiUtilities.datesHaveEqualDate(date, startDate); }
        if(recurrenceInfo.dateInfo == null) { return false; }

        return recurrenceInfo != null && CollectionUtilities.any(recurrenceInfo.dateInfo, new CollectionUtilities.Predicate<RecurrenceDateInfo>() {
            @Override
            public boolean evaluate(RecurrenceDateInfo object) {
                return ApiUtilities.datesHaveEqualDate(object.startDate, date);
            }
        });
    }
    /**
     * True when both dates exist and fall on different calendar days: 23:00 to 01:00 the next day
     * is multi-day, while 09:00 to 17:00 is not.
     */
    public boolean isMultiDay() {
        return startDate != null && endDate != null && !ApiUtilities.datesHaveEqualDate(startDate, endDate);
    }
    public boolean isStartDay(Date date) {
        if(date == null || startDate == null) { return false; }
        if(ApiUtilities.datesHaveEqualDate(startDate, date)) { return true; }
        if(recurrenceInfo == null || recurrenceInfo.dateInfo == null) { return false; }
        for(RecurrenceDateInfo dateInfo : recurrenceInfo.dateInfo) {
            if(ApiUtilities.datesHaveEqualDate(dateInfo.startDate, date)) { return true; }
        }
        return false;
    }
    /**
     * A missing endDate falls back to startDate, so an event with no end reports its start day as
     * its end day; recurrences are matched on their own endDate.
     */
    public boolean isEndDay(Date date) {
        Date endDay = endDate == null ? startDate : endDate;

        if(date == null || startDate == null) { return false; }
        if(ApiUtilities.datesHaveEqualDate(endDay, date)) { return true; }
        if(recurrenceInfo == null || recurrenceInfo.dateInfo == null) { return false; }
        for(RecurrenceDateInfo dateInfo : recurrenceInfo.dateInfo) {
            if(ApiUtilities.datesHaveEqualDate(dateInfo.endDate, date)) { return true; }
        }
        return false;
    }
    /**
     * The first recurrence whose start day matches and whose link is non-empty wins; every other
     * case, a null date included, yields the event-wide rsvpLink.
     */
    public String rsvpLinkForDate(Date date) {
        if(date == null || recurrenceInfo == null || recurrenceInfo.dateInfo == null) { return rsvpLink; }

        for(RecurrenceDateInfo dateInfo : recurrenceInfo.dateInfo) {
            if(ApiUtilities.datesHaveEqualDate(date, dateInfo.startDate) && dateInfo.rsvpLink != null && !dateInfo.rsvpLink.isEmpty()) {
                return dateInfo.rsvpLink;
            }
        }
        return rsvpLink;
    }
    /**
     * Builds a readable summary from the recurrence type, the interval and the bit masks; no
     * recurrence, or a type other than Daily, Weekly or Monthly, gives "". Example: Daily with
     * interval 3 gives "Occurs every 3 days".
     */
    public String recurrenceText() {
        if(recurrenceInfo == null) { return ""; }

        if(recurrenceInfo.recurrenceType == RecurrenceInfo.RecurrenceType.Daily) {
            return recurrenceInfo.interval == 1 ? "Occurs daily" : "Occurs every " + recurrenceInfo.interval + " days";
        }
        else if(recurrenceInfo.recurrenceType == RecurrenceInfo.RecurrenceType.Weekly) {
            // The trailing ", " is cut at the end; with an empty mask " on " is, giving "Occurs
            // weekly".
            String text = recurrenceInfo.interval == 1 ? "Occurs weekly on " : "Occurs every " + recurrenceInfo.interval + " weeks on ";

            if(recurrenceInfo.daysOfWeekMask != 0) {
                // Bit ii of the mask selects DayOfWeek.fromInt(1 << ii), so a mask of 5 (bits 0
                // and 2) appends the names for fromInt(1) and fromInt(4), each followed by ", ".
                for(int ii = 0; ii <= 6; ii++) {
                    int comparisonValue = 1 << ii;
                    if((recurrenceInfo.daysOfWeekMask & comparisonValue) != 0) {
                        text += RecurrenceInfo.DayOfWeek.fromInt(comparisonValue).name() + ", ";
                    }
                }

            }
            return text.substring(0, text.length() - (recurrenceInfo.daysOfWeekMask != 0 ? 2 : 4));
        }
        else if(recurrenceInfo.recurrenceType == RecurrenceInfo.RecurrenceType.Monthly) {
            String text = recurrenceInfo.interval == 1 ? "Occurs monthly" : "Occurs every " + recurrenceInfo.interval + " months";
            text += " on the ";

            if(recurrenceInfo.daysOfMonthMask != 0) {
                // Bit ii selects DayOfMonthNames[ii] across 31 bits; a mask of 3 appends entries 0
                // and 1 with ", " after each, and the last separator is cut at the return below.
                for(int ii = 0; ii <= 30; ii++) {
                    int comparisonValue = 1 << ii;
                    if((comparisonValue & recurrenceInfo.daysOfMonthMask) != 0) {
                        text += RecurrenceInfo.DayOfMonthNames[ii] + ", ";
                    }
                }
                //Dates give an ordinal indicator, so this is really it
            }
            else {
                // Without a day-of-month mask the pattern is a week number plus a weekday; if
                // either is zero, the text is returned as built so far, ending in " on the ".
                if(recurrenceInfo.weekNumber == 0 || recurrenceInfo.daysOfWeekMask == 0) { return text; }

                // weekNumber is 1-based, so 1 selects WeekNames[0].
                text += RecurrenceInfo.WeekNames[recurrenceInfo.weekNumber - 1] + " ";

                // Only the lowest set bit is used, because the break stops the loop after the
                // first matching weekday.
                for(int ii = 0; ii <= 6; ii++) {
                    int comparisonValue = 1 << ii;
                    if((recurrenceInfo.daysOfWeekMask & comparisonValue) != 0) {
                        text = text + RecurrenceInfo.DayOfWeek.fromInt(comparisonValue).name();
                        break;
                    }
                }
                text += " of the month";
                return text;
            }

            return text.substring(0, text.length() - 2);
        }
        else { return ""; }
    }

    /**
     * Equality uses only id, matching hashCode below, so two events with the same id count as one
     * in hash-based collections.
     */
    @Override
    public boolean equals(Object other) {
        if(!(other instanceof Event)) { return false; }
        Event e = (Event)other;
        return id == e.id;
    }
    @Override
    public int hashCode() {
        int result = 1;
        // For id 5 this gives 37 * 1 + 5 = 42.
        result = 37 * result + id;
        return result;
    }

    /**
     * Expects startDate and endDate to be set. Steps from midnight of the start day, one day at a
     * time, while endDate is still later; if inputDate falls on one of those days, the event's own
     * startDate is returned, otherwise the recurrence is asked. Example: start Monday 10:00 and
     * end Wednesday 09:00 check Monday, Tuesday and Wednesday, since Wednesday 00:00 is before the
     * end.
     */
    public Date startDateForSpecificDate(Date inputDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(ApiUtilities.startOfDay(startDate));

        while(endDate.after(calendar.getTime())) {
            if(ApiUtilities.datesHaveEqualDate(calendar.getTime(), inputDate)) { return startDate; }
            calendar.add(Calendar.DATE, 1);
        }
        return recurrenceInfo == null ? null : recurrenceInfo.startDateForSpecificDate(inputDate);
    }
    /**
     * Same day walk as startDateForSpecificDate but returns endDate, or the recurrence's end for
     * that date; null when no day matches and there is no recurrence.
     */
    public Date endDateForSpecificDate(Date inputDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(ApiUtilities.startOfDay(startDate));

        while(endDate.after(calendar.getTime())) {
            if(ApiUtilities.datesHaveEqualDate(calendar.getTime(), inputDate)) { return endDate; }
            calendar.add(Calendar.DATE, 1);
        }
        return recurrenceInfo == null ? null : recurrenceInfo.endDateForSpecificDate(inputDate);
    }

}
