/*
 * Models one organization location (address parts, coordinates, phone, main-location flag and
 * opening hours) parsed from API JSON. The public factory returns null for a missing JSON object
 * and otherwise builds and fills an instance. getFullAddressString formats the address parts on
 * one line or across two lines.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class OrganizationLocation implements JsonSerializableObject<OrganizationLocation>, JsonSerializableCollection<OrganizationLocation> {
    public int id;
    public String name;
    public String locationText;
    public List<OrganizationLocationHours> hours;
    public String phoneNumber;
    public String addressLine1;
    public String city;
    public String state;
    public String country;
    public String zipCode;
    public double latitude;
    public double longitude;
    /**
     * Starts false and is overwritten from "IsMainLocation"; Organization.getMainLocation reads
     * it.
     */
    public boolean isMainLocation = false;

    public OrganizationLocation() {
    }

    /**
     * Private so that outside the class instances from a nested JSON object come through
     * getOrganizationLocation.
     */
    private OrganizationLocation(JsonObject objData) {
        deserialize(objData);
    }

    public static OrganizationLocation getOrganizationLocation(JsonObject objData) {
        if (objData == null) {
            return null;
        }

        return new OrganizationLocation(objData);
    }

    @Override
    public OrganizationLocation deserialize(JsonObject objData) {
        if (objData == null) {
            return this;
        }

        JsonParseHelper jph = new JsonParseHelper(objData);

        this.id = jph.getAsInt("Id");
        this.name = jph.getAsString("Name");
        this.addressLine1 = jph.getAsString("StreetAddress");
        this.city = jph.getAsString("City");
        this.state = jph.getAsString("State");
        this.country = jph.getAsString("Country");
        this.zipCode = jph.getAsString("ZipCode");
        this.latitude = jph.getAsDouble("Latitude");
        this.longitude = jph.getAsDouble("Longitude");
        this.locationText = jph.getAsString("LocationText");
        this.phoneNumber = jph.getAsString("PhoneNumber");
        this.isMainLocation = jph.getAsBoolean("IsMainLocation");

        // Each "LocationHours" element becomes one hours entry.
        this.hours = new OrganizationLocationHours().deserializeCollection(jph.getAsArray("LocationHours"));
        return this;
    }

    @Override
    public List<OrganizationLocation> deserializeCollection(JsonArray arrData) {
        return JsonParseHelper.deserializeArray(arrData, OrganizationLocation.class);
    }


    /**
     * Adds street, city, state and zip in that order, skipping null parts. E.g. "1 Main St",
     * "Springfield", "IL", "62701" gives "1 Main St, Springfield IL 62701" on one line, and "1
     * Main St\nSpringfield IL 62701" in multi-line mode, where the newline takes the place of the
     * comma.
     */
    public String getFullAddressString(boolean isMultiLine) {
        String returnString = "";

        if (this.addressLine1 != null) {
            returnString += this.addressLine1;
            if (isMultiLine)
                returnString += "\n";
        }

        boolean hasCity = false;
        // City is skipped when empty as well as when null; the other parts are skipped only when
        // null.
        if (this.city != null && this.city.length() > 0) {
            hasCity = true;
            returnString += ((returnString.length() > 0) && !isMultiLine) ? ", " : "";
            returnString += this.city;
        }

        if (this.state != null) {
            // After a city the state follows a space; without a city it follows ", ", e.g. "1 Main
            // St, IL".
            returnString += (returnString.length() > 0) ? ((hasCity) ? " " : ", ") : "";
            returnString += this.state;
        }

        if (this.zipCode != null) {
            returnString += (returnString.length() > 0) ? " " : "";
            returnString += this.zipCode;
        }

        return returnString;
    }
}
