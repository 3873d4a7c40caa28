/*
 * Models an industry as an id and a name read from JSON. Static helpers turn a list of industry
 * ids into one comma-separated string of names by looking them up through IndustriesManager.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Managers.IndustriesManager;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class Industry implements JsonSerializableObject<Industry>, JsonSerializableCollection<Industry> {
    public int id = 0;
    public String name = "";

    public Industry() {

    }
    public Industry(JsonObject json) {
        deserialize(json);
    }
    /**
     * Copies the id and the name; the String is shared, which is harmless because strings are
     * immutable.
     */
    public Industry(Industry industry) {
        this.id = industry.id;
        this.name = industry.name;
    }

    /**
     * A null or empty id list returns "" without asking IndustriesManager.
     */
    public static String getStringFromList(List<Integer> ids) {
        if(ids == null || ids.size() == 0) { return ""; }
        return getStringFromIndustryList(IndustriesManager.getIndustriesForIds(ids));
    }
    public static String getStringFromIndustryList(List<Industry> industries) {
        String returnValue = "";
        for(Industry industry : industries) {
            returnValue += industry.name + ", ";
        }
        // Joins names with ", " and cuts the trailing separator, so industries named a and b give
        // "a, b"; for an empty list the length guard returns "" untouched.
        return returnValue.length() < 2 ? returnValue : returnValue.substring(0, returnValue.length() - 2);
    }

    @Override
    public Industry deserialize(JsonObject json) {
        if(json == null) { return this; }
        JsonParseHelper jph = new JsonParseHelper(json);

        this.id = jph.getAsInt("Id");
        this.name = jph.getAsString("Name");
        return this;
    }
    @Override
    public List<Industry> deserializeCollection(JsonArray json) {
        return JsonParseHelper.deserializeArray(json, Industry.class);
    }
}
