/*
 * Holds a sponsor read from JSON: id, name, call to action, description, website URL and two
 * images, a logo and an offer image. Each image comes from ImageAsset.getImageAsset applied to the
 * nested Logo or OfferImage object. deserializeCollection builds a list from a JSON array, and
 * SponsorCategory uses it for its Sponsors.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class Sponsor implements JsonSerializableObject<Sponsor>, JsonSerializableCollection<Sponsor> {
    public int id = 0;
    public String name;
    public ImageAsset logo;
    public String callToAction;
    public String description;
    public ImageAsset offerImage;
    public String websiteUrl;

    public Sponsor(){} // default constructor
    public Sponsor(JsonObject json_obj)
    {
        deserialize(json_obj);
    }

    @Override
    public Sponsor deserialize(JsonObject json_object)
    {
        // A null object leaves every field as it was, so a new instance keeps id at 0 and every
        // other field null.
        if (json_object == null)
            return this;

        JsonParseHelper parser = new JsonParseHelper(json_object);

        id = parser.getAsInt("Id");
        name = parser.getAsString("Name");
        // The nested object is passed to the ImageAsset factory as given, including when the key
        // is missing.
        logo = ImageAsset.getImageAsset(parser.getAsJsonObject("Logo"));
        callToAction = parser.getAsString("CallToAction");
        description = parser.getAsString("Description");
        offerImage = ImageAsset.getImageAsset(parser.getAsJsonObject("OfferImage"));
        websiteUrl = parser.getAsString("WebsiteUrl");

        return this;
    }

    @Override
    public List<Sponsor> deserializeCollection(JsonArray ja_collection) {
        // Delegates to JsonParseHelper.deserializeArray with this class; the instance it is called
        // on is not read.
        return JsonParseHelper.deserializeArray(ja_collection, Sponsor.class);
    }

}
