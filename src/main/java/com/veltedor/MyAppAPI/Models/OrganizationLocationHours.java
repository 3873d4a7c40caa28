/*
 * Holds one line of a location's opening hours as free text, a day label and a time label, read
 * from the "DayText" and "TimeText" JSON fields. OrganizationLocation fills its hours list from a
 * JSON array through deserializeCollection.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class OrganizationLocationHours implements JsonSerializableObject<OrganizationLocationHours>, JsonSerializableCollection<OrganizationLocationHours> {
    public String dayText;
    public String timeText;

    @Override
    public OrganizationLocationHours deserialize(JsonObject objData) {
        // A null object leaves both texts unchanged.
        if (objData == null)
            return this;

        JsonParseHelper jph = new JsonParseHelper(objData);

        this.dayText = jph.getAsString("DayText");
        this.timeText = jph.getAsString("TimeText");

        return this;
    }

    @Override
    public List<OrganizationLocationHours> deserializeCollection(JsonArray arrData) {
        // Each array element becomes one hours entry.
        return JsonParseHelper.deserializeArray(arrData, OrganizationLocationHours.class);
    }
}
