/*
 * Holds the id and URL of a PDF read from a JSON object with Id and Url keys; getPdfAsset builds
 * one from JSON and returns null for a null object instead of an empty asset.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

public class PdfAsset implements JsonSerializableObject<PdfAsset> {
    public int id;
    public String url;

    public PdfAsset(){}

    public static PdfAsset getPdfAsset(JsonObject json_obj)
    {
        if (json_obj == null)
            return null;

        return new PdfAsset(json_obj);
    }

    private PdfAsset(JsonObject json_obj)
    {
        deserialize(json_obj);
    }

    @Override
    public PdfAsset deserialize(JsonObject json_object)
    {
        // A null object leaves id and url as they were.
        if (json_object == null)
            return this;

        JsonParseHelper parser = new JsonParseHelper(json_object);

        id = parser.getAsInt("Id");
        url = parser.getAsString("Url");

        return this;
    }
}
