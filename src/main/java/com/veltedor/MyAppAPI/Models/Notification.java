/*
 * Models one scheduled notification (id, type code, title, text and scheduled UTC time) parsed
 * from API JSON, either on its own or as a list through deserializeCollection.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.Date;
import java.util.List;

public class Notification implements JsonSerializableObject<Notification>, JsonSerializableCollection<Notification> {
    public int id;
    public int type;
    public String title;
    public String text;
    public Date date;

    /**
     * Sets type and id to 0, the same values Java gives int fields by default.
     */
    public Notification() {
        this.type = 0;
        this.id = 0;
    }

    public Notification(JsonObject objData) {
        deserialize(objData);
    }

    @Override
    public Notification deserialize(JsonObject objData) {
        if (objData == null) {
            return this;
        }

        JsonParseHelper jph = new JsonParseHelper(objData);

        this.id = jph.getAsInt("Id");
        this.type = jph.getAsInt("Type");
        this.title = jph.getAsString("Title");
        this.text = jph.getAsString("Text");
        // The date comes from "ScheduledDateTimeUTC" through the UTC getter.
        this.date = jph.getAsDateUtc("ScheduledDateTimeUTC");

        return this;
    }

    @Override
    public List<Notification> deserializeCollection(JsonArray arrData) {
        // Each array element becomes one Notification in the returned list.
        return JsonParseHelper.deserializeArray(arrData, Notification.class);
    }
}
