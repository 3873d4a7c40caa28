/*
 * Holds the uploader details of an image asset, read from JSON through JsonParseHelper; ImageAsset
 * builds it with the null-safe factory and formats a display name from firstName and lastName.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

public class ImageAssetUser implements JsonSerializableObject<ImageAssetUser> {
    public String id;
    public String firstName;
    public String lastName;
    public int userName;

    public ImageAssetUser() {

    }
    /**
     * Returns null for null JSON, which ImageAsset.getUserName turns into an empty name.
     */
    public static ImageAssetUser getImageAssetUser(JsonObject json) {
        return json == null ? null : new ImageAssetUser(json);
    }
    private ImageAssetUser(JsonObject json) {
        deserialize(json);
    }
    @Override
    public ImageAssetUser deserialize(JsonObject json) {
        if(json == null) { return this; }

        JsonParseHelper jph = new JsonParseHelper(json);

        this.id = jph.getAsString("Id");
        this.firstName = jph.getAsString("FirstName");
        this.lastName = jph.getAsString("LastName");
        // userName is read as an integer, while id is read as a string.
        this.userName = jph.getAsInt("UserName");

        return this;
    }
}
