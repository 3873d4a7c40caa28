package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

/**
 * Contact model. The server keys "Phone" and "Email" map to phoneNumber and emailAddress.
 */
public class Contact implements JsonSerializableObject<Contact>, JsonSerializableCollection<Contact> {
    public int id;
    public String title;
    public String firstName;
    public String lastName;
    public ImageAsset photo;
    public String phoneNumber;
    public String emailAddress;

    /**
     * A missing name part prints as "null", because plain string concatenation is used.
     */
    public String fullName() {
        return firstName + " " + lastName;
    }

    public Contact() { }

    public Contact(JsonObject jsonObject){
        deserialize(jsonObject);
    }

    /**
     * Populates this object with data from the provided json.
     *
     * @param json The json data to parse
     * @return this
     */
    @Override
    public Contact deserialize(JsonObject json) {
        if (json == null) return this;
        JsonParseHelper jsonParseHelper = new JsonParseHelper(json);

        this.id = jsonParseHelper.getAsInt("Id");
        this.title = jsonParseHelper.getAsString("Title");
        this.firstName  = jsonParseHelper.getAsString("FirstName");
        this.lastName  = jsonParseHelper.getAsString("LastName");
        this.phoneNumber = jsonParseHelper.getAsString("Phone");
        this.emailAddress = jsonParseHelper.getAsString("Email");
        // photo is built by ImageAsset.getImageAsset from the "Photo" object.
        this.photo = ImageAsset.getImageAsset(jsonParseHelper.getAsJsonObject("Photo"));

        return this;
    }

    /**
     * Parses the provided json array and returns a new list of object.
     *
     * @param json The json data to parse
     * @return A list of deserialized objects.
     */
    @Override
    public List<Contact> deserializeCollection(JsonArray json) {
        return JsonParseHelper.deserializeArray(json, Contact.class);
    }
}
