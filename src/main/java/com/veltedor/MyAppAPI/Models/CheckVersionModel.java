/*
 * Holds the result of a version check: whether an update is required, whether one is recommended,
 * and a message. The Boolean fields are boxed and stay null after the no-argument constructor, so
 * callers can tell an unloaded model from a false answer.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

public class CheckVersionModel implements JsonSerializableObject<CheckVersionModel> {
    public Boolean isUpdateRequired;
    public Boolean isUpdateRecommended;
    public String message;

    public CheckVersionModel() { }

    public CheckVersionModel(JsonObject jsonObject) {
        deserialize(jsonObject);
    }

    /**
     * Populates this object with data from the provided json.
     *
     * @param json The json data to parse
     * @return this
     */
    @Override
    public CheckVersionModel deserialize(JsonObject json) {
        // A null json leaves all three fields as they were, null on a fresh instance.
        if (json == null) return this;
        JsonParseHelper jsonParseHelper = new JsonParseHelper(json);

        isUpdateRequired = jsonParseHelper.getAsBoolean("IsUpdateRequired");
        isUpdateRecommended = jsonParseHelper.getAsBoolean("IsUpdateRecommended");
        message = jsonParseHelper.getAsString("Message");

        return this;
    }
}
