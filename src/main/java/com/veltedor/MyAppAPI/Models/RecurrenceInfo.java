/*
 * Describes how an event repeats: a frequency type, an interval, bit masks of weekdays and month
 * days, a week number, start and end dates, and the list of concrete occurrences. deserialize
 * fills these from JSON. updateRecurrenceInfo must then be called with the event length so each
 * occurrence gets an end time. The two day-lookup methods use those end times to find the
 * occurrence covering a given calendar day, and getRruleString turns the rule fields into an
 * iCalendar RRULE body.
 */
package com.veltedor.MyAppAPI.Models;

import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecurrenceInfo implements JsonSerializableObject<RecurrenceInfo>, JsonSerializableCollection<RecurrenceInfo> {

    /**
     * Ordinal labels indexed from zero; for example, WeekNames[1] is "second" and
     * DayOfMonthNames[20] is "21st".
     */
    static String[] WeekNames = { "first", "second", "third", "fourth", "fifth" };
    static String[] DayOfMonthNames = { "1st","2nd","3rd","4th","5th","6th","7th","8th","9th","10th","11th","12th","13th","14th","15th","16th","17th","18th","19th","20th","21st","22nd","23rd","24th","25th","26th","27th","28th","29th","30th","31st"};

    /**
     * The integer codes match the JSON RecurrenceType values; fromInt maps any code outside 0 to 3
     * to Daily instead of returning null.
     */
    public static enum RecurrenceType {
        Daily(0),
        Weekly(1),
        Monthly(2),
        Yearly(3)
        ;

        private int value;
        /**
         * Filled once in the static block from every constant, keyed by its integer code.
         */
        private static Map map = new HashMap<Integer, RecurrenceType>();

        private RecurrenceType(int value) {
            this.value = value;
        }

        static {
            for (RecurrenceType t : RecurrenceType.values()) {
                map.put(t.value, t);
            }
        }

        public static RecurrenceType fromInt(int i){
            RecurrenceType ret = (RecurrenceType)map.get(i);

            if (ret == null)
                ret = Daily;

            return ret;
        }
    }

    /**
     * Each day is a single bit, Sunday in bit 0 through Saturday in bit 6, in the same bit order
     * that getRruleString walks in daysOfWeekMask.
     */
    enum DayOfWeek {
        Sunday(1),
        Monday(2),
        Tuesday(4),
        Wednesday(8),
        Thursday(16),
        Friday(32),
        Saturday(64),
        ;

        private int value;
        private static SparseArray<DayOfWeek> map = new SparseArray<DayOfWeek>();

        private DayOfWeek(int value) {
            this.value = value;
        }

        static {
            for (DayOfWeek t : DayOfWeek.values()) {
                map.put(t.value, t);
            }
        }

        /**
         * Works on a single-bit value only; a combined mask such as 6 (Monday and Tuesday), or any
         * unknown value, falls back to Sunday.
         */
        public static DayOfWeek fromInt(int i){
            DayOfWeek ret = map.get(i);
            if (ret == null)
                ret = Sunday;

            return ret;
        }
    }

    RecurrenceType recurrenceType = RecurrenceType.Daily;
    public int interval = 1;
    /**
     * daysOfWeekMask uses the DayOfWeek bits; daysOfMonthMask uses bit i for day i+1, except that
     * getRruleString writes bit 30 as the last day of the month.
     */
    public int daysOfWeekMask;
    public int daysOfMonthMask;
    /**
     * When non-zero, this prefixes every BYDAY entry; for example, 2 with Tuesday gives 2TU.
     */
    public int weekNumber;
    public Date startDate;
    public Date endDate;
    public List<RecurrenceDateInfo> dateInfo;

    public RecurrenceInfo()
    {
    }

    private RecurrenceInfo(JsonObject json_obj)
    {
        deserialize(json_obj);
    }

    public static RecurrenceInfo getRecurrenceInfo(JsonObject json_obj) {
        if (json_obj == null) {
            return null;
        }
        return new RecurrenceInfo(json_obj);
    }

    @Override
    public RecurrenceInfo deserialize(JsonObject json_object)
    {
        if (json_object == null)
            return this;

        JsonParseHelper parser = new JsonParseHelper(json_object);

        recurrenceType = RecurrenceType.fromInt(parser.getAsInt("RecurrenceType"));
        interval = parser.getAsInt("Interval");
        daysOfWeekMask = parser.getAsInt("DaysOfWeekMask");
        daysOfMonthMask = parser.getAsInt("DaysOfMonthMask");
        weekNumber = parser.getAsInt("WeekNumber");

        startDate = parser.getAsDateUtc("StartDateUTC");
        endDate = parser.getAsDateUtc("EndDateUTC");

        dateInfo = new RecurrenceDateInfo().deserializeCollection(parser.getAsArray("RecurrenceDateInfo"));

        return this;
    }

    @Override
    public List<RecurrenceInfo> deserializeCollection(JsonArray ja_collection) {
        return JsonParseHelper.deserializeArray(ja_collection, RecurrenceInfo.class);
    }

    /**
     * Every occurrence needs a non-null startDate. For example, a duration of 5,400,000 ms sets
     * each endDate one and a half hours after its start.
     */
    public void updateRecurrenceInfo(long durationInMilliseconds)
    {
        // recurrence date info only has startDate, need to update endDate
        if (dateInfo == null)
            return;

        for(RecurrenceDateInfo info : dateInfo)
        {
            info.endDate = new Date(info.startDate.getTime() + durationInMilliseconds);
        }
    }

    // Need to compare the date component both date values
    public Date startDateForSpecificDate(Date specificEventDate)
    {
        // Needs updateRecurrenceInfo to have run first, because each occurrence's endDate is read
        // below. For each occurrence it steps day by day from midnight of its start while the day
        // still begins before its end, and returns the start of the first occurrence that touches
        // the given day, or null. Example: an event from 22:00 to 02:00 next day checks both
        // dates, then stops because the third midnight is not before 02:00.
        if (dateInfo == null)
            return null;

        // One Calendar is reused for all occurrences, and setTime resets it for each one. It uses
        // the default time zone, so day boundaries are local.
        Calendar day = Calendar.getInstance();

        for (RecurrenceDateInfo info : dateInfo)
        {
            day.setTime(ApiUtilities.startOfDay(info.startDate));

            while (info.endDate.after(day.getTime()))
            {
                if (ApiUtilities.datesHaveEqualDate(day.getTime(), specificEventDate))
                    return info.startDate; // return the 'event' start
                day.add(Calendar.DAY_OF_MONTH,1 );
            }
        }

        return null;
    }

    /**
     * Same day-by-day walk and precondition as startDateForSpecificDate, but it returns the
     * matching occurrence's end. An occurrence spanning two days therefore gives the same start
     * and end for either day.
     */
    public Date endDateForSpecificDate(Date specificEventDate)
    {
        if (dateInfo == null)
            return null;

        Calendar day = Calendar.getInstance();

        for (RecurrenceDateInfo info : dateInfo)
        {
            day.setTime(ApiUtilities.startOfDay(info.startDate));

            while (info.endDate.after(day.getTime()))
            {
                if (ApiUtilities.datesHaveEqualDate(day.getTime(), specificEventDate))
                    return info.endDate; // return the 'event' end
                day.add(Calendar.DAY_OF_MONTH,1 );
            }
        }

        return null;
    }

    /**
     * Indexed like the DayOfWeek bits, so bit i of daysOfWeekMask maps to ShortWeekDays[i].
     */
    private static String[] ShortWeekDays = {"SU","MO", "TU","WE","TH","FR","SA" };

    /**
     * Builds the rule from semicolon-terminated parts in a fixed order. FREQ and INTERVAL come
     * first. WKST with BYDAY follows if any weekday bit is set, BYMONTHDAY if any month-day bit is
     * set, and UNTIL last if endDate is set. For example, Weekly with interval 2, daysOfWeekMask
     * 10 (Monday and Wednesday) and no end date gives FREQ=WEEKLY;INTERVAL=2;WKST=SU;BYDAY=MO,WE;.
     */
    public String getRruleString(){
        boolean first_day_added = false;
        String rrule = "";

        int i;
        int bit_position = 1;

        switch ( recurrenceType )
        {
            case Daily:
                rrule += "FREQ=DAILY;";
                break;
            case Weekly:
                rrule += "FREQ=WEEKLY;";
                break;
            case Monthly:
                rrule += "FREQ=MONTHLY;";
                break;
            case Yearly:
                rrule += "FREQ=YEARLY;";
                break;
        }
        rrule += "INTERVAL=" + interval + ";";

        if (daysOfWeekMask != 0) {
            // weekly or monthly case with weeks specified

            first_day_added = false;

            // add any day of weeks to this string...
            for (i = 0 /* Sun */; i <= 6 /* Sat */; i++) {

                if (((bit_position << i) & daysOfWeekMask) != 0) {

                    if (!first_day_added) {
                        // WKST and the BYDAY= prefix are written once, before the first matching
                        // day; later days add only a comma and their code.
                        rrule += "WKST=SU" + ";" + "BYDAY="; //("TU,FR")

                        rrule += (weekNumber != 0 ? weekNumber : "") + ShortWeekDays[i];
                        first_day_added = true;
                    } else
                        rrule += "," + (weekNumber != 0 ? weekNumber : "") + ShortWeekDays[i];
                }
            }


            if (first_day_added) {
                rrule += ";";
            }

        }

        if (daysOfMonthMask != 0) {
            // monthly

            first_day_added = false;

            for (i = 0; i <= 31; i++)
            {
                if (((bit_position << i) & daysOfMonthMask) != 0)
                {

                    if ( !first_day_added ) {
                        // Bit 30 is written as -1, meaning the last day of the month in RRULE,
                        // instead of 31; other bits give i+1, so a mask of 5 gives BYMONTHDAY=1,3.
                        rrule += "BYMONTHDAY=" + (i == 30 ? -1 : (i+1));
                        first_day_added = true;
                    }
                    else
                        rrule += "," + (i == 30 ? -1 : (i + 1));
                }
            }

            if ( first_day_added ){
                rrule += ";";
            }

        }

        if (endDate != null)
        {
            // for iCal rule and any predefined 'recurrence ends' days get first day past final day for the rule string
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(endDate);
            calendar.add( Calendar.DAY_OF_MONTH, 1 );

            Date date = new Date(calendar.getTimeInMillis());
            // The format keeps only the date, in the default time zone; an end date on the last
            // day of a month therefore yields UNTIL on the first of the next month.
            rrule += "UNTIL=" + new SimpleDateFormat("yyyyMMdd").format(date) + ";";
        }

        return rrule;
    }

}
