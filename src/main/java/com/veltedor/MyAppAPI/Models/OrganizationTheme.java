/*
 * Holds a theme read from a JSON object: its id, name and description, plus a map of color entries
 * taken from the nested Values.Colors object. An instance can be built empty, from an id inside
 * the package, or from JSON, in which case the constructor runs deserialize.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.HashMap;
import java.util.Map;

public class OrganizationTheme implements JsonSerializableObject<OrganizationTheme> {
    public int id = 0;
    public String name;
    public String description;

    public Map<String, String> colors;
    public Map<String, String> fonts;

    public OrganizationTheme()
    {
    }

    /*package-access*/
    OrganizationTheme(int organizationThemeId)
    {
        id = organizationThemeId;
    }

    public OrganizationTheme(JsonObject json_object)
    {
        deserialize(json_object);
    }

    @Override
    public OrganizationTheme deserialize(JsonObject json_object)
    {
        // A null input leaves every field unchanged and returns the same instance.
        if (json_object == null)
            return this;

        JsonParseHelper parser = new JsonParseHelper(json_object);

        id = parser.getAsInt("Id");
        name = parser.getAsString("Name");
        description = parser.getAsString("Description");

        // Values
        colors = new HashMap<String, String>();
        fonts = new HashMap<String, String>();

        // If Values or Colors is absent or not a JSON object, the cast or the throw lands in the
        // catch. The same happens if a color value cannot be read as a string. Either way, colors
        // keeps only the entries added before the failure.
        try {
            JsonObject jobj_values = (JsonObject)json_object.get("Values");
            if (jobj_values == null)
                throw new Exception("No JsonObject 'Values'");

            JsonObject jobj_colors = (JsonObject)jobj_values.get("Colors");

            if (jobj_colors == null)
                throw new Exception("No JsonObject 'colors'");

            for (Map.Entry<String, JsonElement> entry : jobj_colors.entrySet()) {
                colors.put(entry.getKey(), entry.getValue().getAsString());
            }
        } catch(Exception ex) {
        }

        return this;
    }
}
