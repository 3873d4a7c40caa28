/*
 * Wraps the RegisterStatus string from a registration response JSON; the JSON constructor runs
 * deserialize, and a null object leaves registerStatus null.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

public class SimpleRegisterResult implements JsonSerializableObject<SimpleRegisterResult> {
    
    public String registerStatus;

    public SimpleRegisterResult(){} // default constructor

    public SimpleRegisterResult(JsonObject json_obj)
    {
        deserialize(json_obj);
    }

    @Override
    public SimpleRegisterResult deserialize(JsonObject json_object)
    {
        if (json_object == null)
            return this;

        JsonParseHelper parser = new JsonParseHelper(json_object);

        // The status is kept as whatever text the response carries; it is not mapped to any fixed
        // set of values here.
        registerStatus = parser.getAsString("RegisterStatus");

        return this;
    }
}
