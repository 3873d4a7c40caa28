/*
 * Models a named URL with the ids of the categories it belongs to, read from a JSON object through
 * JsonParseHelper; deserializeCollection parses an array of them into a list.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class Link implements JsonSerializableObject<Link>, JsonSerializableCollection<Link> {
    public int id;
    public String name;
    public String url;
    public List<Integer> categoryIds;

    public Link() {
        id = 0;
    }
    public Link(JsonObject json) {
        deserialize(json);
    }

    @Override
    public Link deserialize(JsonObject json) {
        // Null JSON returns the link unchanged, so the JSON constructor leaves all fields at their
        // defaults.
        if(json == null) { return this; }
        JsonParseHelper jph = new JsonParseHelper(json);

        this.id = jph.getAsInt("Id");
        this.name = jph.getAsString("Name");
        this.url = jph.getAsString("Url");
        // Category ids come from the "CategoryIds" array as a list of integers.
        this.categoryIds = jph.getAsArrayOfIntegers("CategoryIds");
        return this;
    }
    @Override
    public List<Link> deserializeCollection(JsonArray json) {
        return JsonParseHelper.deserializeArray(json, Link.class);
    }
}
