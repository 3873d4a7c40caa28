/*
 * Holds one occurrence of a recurring event: its start time from DateUtc and an RSVP link. Only
 * startDate is read from JSON. endDate stays null until RecurrenceInfo.updateRecurrenceInfo sets
 * it from the event duration, and RecurrenceInfo's day lookups read it.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.Date;
import java.util.List;

public class RecurrenceDateInfo implements JsonSerializableObject<RecurrenceDateInfo>, JsonSerializableCollection<RecurrenceDateInfo> {
    public Date startDate;
    public Date endDate;
    public String rsvpLink;

    public RecurrenceDateInfo()
    {
    }

    private RecurrenceDateInfo(JsonObject json_obj)
    {
        deserialize(json_obj);
    }

    /**
     * Returns null for a null object rather than an empty instance.
     */
    public static RecurrenceDateInfo getRecurrenceDateInfo(JsonObject json_obj) {
        if (json_obj == null) {
            return null;
        }
        return new RecurrenceDateInfo(json_obj);
    }

    @Override
    public RecurrenceDateInfo deserialize(JsonObject json_object)
    {
        if (json_object == null)
            return this;

        JsonParseHelper parser = new JsonParseHelper(json_object);

        // The JSON key is DateUtc, not StartDateUTC as in RecurrenceInfo.
        startDate = parser.getAsDateUtc("DateUtc");
        rsvpLink = parser.getAsString("RSVPLink");

        return this;
    }

    @Override
    public List<RecurrenceDateInfo> deserializeCollection(JsonArray ja_collection) {
        return JsonParseHelper.deserializeArray(ja_collection, RecurrenceDateInfo.class);
    }
}
