package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;

/**
 * Keeps an answer as its raw JSON object, for calls without a model of their own.
 */
public class GenericJsonSerializableObject implements JsonSerializableObject<GenericJsonSerializableObject> {
    public JsonObject jsonObject;

    @Override
    public GenericJsonSerializableObject deserialize(JsonObject json) {
        // Keeps the passed object itself, so later changes to json show here; null json leaves it
        // null.
        jsonObject = json;
        return this;
    }
}
