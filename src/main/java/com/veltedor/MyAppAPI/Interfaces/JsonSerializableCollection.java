/*
 * Contract for turning a JSON array into a typed list of models.
 */
package com.veltedor.MyAppAPI.Interfaces;

import com.google.gson.JsonArray;

import java.util.List;

public interface JsonSerializableCollection<T> {
    List<T> deserializeCollection(JsonArray json);
}
