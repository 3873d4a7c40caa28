package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Child profile. The no-arg constructor gives empty names and an empty sample list. The JSON
 * constructor sets fields only from the parsed data.
 */
public class Child implements JsonSerializableObject<Child>, JsonSerializableCollection<Child> {
    public int id;
    public String firstName;
    public String lastName;
    public Date birthDate;
    public List<ImageAsset> faceDetectionSamples;

    public Child() {
        firstName = "";
        lastName = "";
        faceDetectionSamples = new ArrayList<>();
    }

    /**
     * Field initialisers from the no-arg constructor do not run here, so a null json leaves the
     * names and samples null.
     */
    public Child(JsonObject jsonObject){
        deserialize(jsonObject);
    }

    /**
     * Populates this object with data from the provided json.
     *
     * @param json The json data to parse
     * @return this
     */
    @Override
    public Child deserialize(JsonObject json) {
        if (json == null) return this;
        JsonParseHelper jsonParseHelper = new JsonParseHelper(json);

        id = jsonParseHelper.getAsInt("Id");
        firstName = jsonParseHelper.getAsString("FirstName");
        lastName = jsonParseHelper.getAsString("LastName");
        birthDate  = jsonParseHelper.getAsDate("BirthDate");
        // Replaces the default empty list with whatever the parse helper returns for a missing or
        // empty array.
        faceDetectionSamples = (new ImageAsset()).deserializeCollection(jsonParseHelper.getAsArray("FaceDetectionSamples"));

        return this;
    }

    /**
     * Parses the provided json array and returns a new list of object.
     *
     * @param json The json data to parse
     * @return A list of deserialized objects.
     */
    @Override
    public List<Child> deserializeCollection(JsonArray json) {
        return JsonParseHelper.deserializeArray(json, Child.class);
    }
}
