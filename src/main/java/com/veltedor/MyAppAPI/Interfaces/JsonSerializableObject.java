package com.veltedor.MyAppAPI.Interfaces;

import com.google.gson.JsonObject;

/**
 * Implemented by every model that ApiService builds by reflection, so it needs a public no-arg
 * constructor.
 */
public interface JsonSerializableObject<T> {
    /**
     * Returns the object handed to the callback; the shown implementations fill and return this.
     */
    T deserialize(JsonObject json);
}
