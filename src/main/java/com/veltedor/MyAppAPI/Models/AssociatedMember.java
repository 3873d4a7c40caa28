package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

/**
 * Member summary used for display. The JSON constructor is private, so outside code builds
 * instances through deserialize or deserializeCollection.
 */
public class AssociatedMember implements JsonSerializableObject<AssociatedMember>, JsonSerializableCollection<AssociatedMember> {
    public String firstName;
    public String lastName;
    public String imageUrl;

    public AssociatedMember() { }

    public String fullName() {
        // A missing name part prints as "null", because plain string concatenation is used.
        return firstName + " " + lastName;
    }

    private AssociatedMember(JsonObject jsonObject){
        deserialize(jsonObject);
    }

    /**
     * Populates this object with data from the provided json.
     *
     * @param json The json data to parse
     * @return this
     */
    @Override
    public AssociatedMember deserialize(JsonObject json) {
        if (json == null) return this;
        JsonParseHelper jsonParseHelper = new JsonParseHelper(json);

        firstName = jsonParseHelper.getAsString("FirstName");
        lastName = jsonParseHelper.getAsString("LastName");
        imageUrl = jsonParseHelper.getAsString("ImageUrl");

        return this;
    }

    /**
     * Parses the provided json array and returns a new list of object.
     *
     * @param json The json data to parse
     * @return A list of deserialized objects.
     */
    @Override
    public List<AssociatedMember> deserializeCollection(JsonArray json) {
        return JsonParseHelper.deserializeArray(json, AssociatedMember.class);
    }
}
