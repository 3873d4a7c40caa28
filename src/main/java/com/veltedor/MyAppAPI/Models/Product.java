/*
 * Reads a product from JSON: its name, organization type name and description, an integer of
 * feature bits, and a map of feature strings parsed from JSON text stored under FeatureJson. Each
 * static constant gives one feature its own bit, so a feature is tested with (featureFlags &
 * Product.Sponsor) != 0.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.HashMap;
import java.util.Map;

public class Product implements JsonSerializableObject<Product> {

    /**
     * Each constant is a distinct power of two; for example, flags 0x12 (18) set Sponsor (0x02)
     * and GuestLoginPassword (0x10).
     */
    public static int ProfessionalInfo   = 0x00000001;
    public static int Sponsor            = 0x00000002;
    public static int Staff              = 0x00000004;
    public static int HoursOfOperation   = 0x00000008;
    public static int GuestLoginPassword = 0x00000010;
    public static int GuestLoginAnonymous = 0x00000020;
    public static int DisplayMemberList  = 0x00000040;


    public String name;
    public String organizationTypeName;
    public String description;
    public int featureFlags;
    private Map<String, String> featureStrings;

    public Product(){}

    public Product(JsonObject json_obj)
    {
        deserialize(json_obj);
    }

    @Override
    public Product deserialize(JsonObject json_object)
    {
        if (json_object == null)
            return this;

        JsonParseHelper parser = new JsonParseHelper(json_object);

        name = parser.getAsString("Name");
        organizationTypeName = parser.getAsString("OrganizationTypeName");
        description = parser.getAsString("Description");

        featureFlags = parser.getAsInt("FeatureFlags");

        // The map is recreated on each call, so entries from an earlier deserialize are dropped.
        featureStrings = new HashMap<String, String>();

        try {
            // FeatureJson holds JSON as a string, not as a nested object, so it is parsed a second
            // time here. A missing value, bad syntax, a root that is not an object, or a value
            // that cannot be read as a string ends the work in the catch. featureStrings then
            // holds only the entries read so far.
            String json_string = parser.getAsString("FeatureJson");

            JsonParser json_parser = new JsonParser();
            JsonObject ja_feature_json = json_parser.parse(json_string).getAsJsonObject();

            for (Map.Entry<String, JsonElement> entry : ja_feature_json.entrySet()) {
                featureStrings.put(entry.getKey(), entry.getValue().getAsString());
            }

        } catch(Exception ex) {
        }

        return this;
    }


}
