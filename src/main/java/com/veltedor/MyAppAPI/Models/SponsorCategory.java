/*
 * Groups sponsors under a named category read from JSON, with a flag for whether detailed sponsor
 * information may be shown. deserialize reads Id, Name and CanDisplayDetailedInfo, then builds the
 * sponsor list through Sponsor's collection parser on a throwaway instance.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class SponsorCategory  implements JsonSerializableObject<SponsorCategory>, JsonSerializableCollection<SponsorCategory> {

    public int id = 0;
    public String name;
    public boolean canDisplayDetailedInfo = false;

    public List<Sponsor> sponsors;

    public SponsorCategory(){} // default constructor
    public SponsorCategory(JsonObject json_obj)
    {
        deserialize(json_obj);
    }

    @Override
    public SponsorCategory deserialize(JsonObject json_object)
    {
        // A null object keeps the defaults of a new instance: id 0, canDisplayDetailedInfo false,
        // and name and sponsors null.
        if (json_object == null)
            return this;

        JsonParseHelper parser = new JsonParseHelper(json_object);

        id = parser.getAsInt("Id");
        name = parser.getAsString("Name");
        canDisplayDetailedInfo = parser.getAsBoolean("CanDisplayDetailedInfo");
        sponsors = new Sponsor().deserializeCollection(parser.getAsArray("Sponsors"));

        return this;
    }

    @Override
    public List<SponsorCategory> deserializeCollection(JsonArray ja_collection) {
        // Turns an array of categories into a list by delegating to
        // JsonParseHelper.deserializeArray with this class; the instance is not read.
        return JsonParseHelper.deserializeArray(ja_collection, SponsorCategory.class);
    }
}
