package com.veltedor.MyAppAPI.Utilities;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Wraps a JsonObject and turns missing or mistyped members into defaults instead of exceptions.
 */
public class JsonParseHelper
{
    //region Member Variables

    private final JsonObject json;

    //endregion

    //region Constructor

    public	JsonParseHelper(JsonObject jsonObject)
    {
        json = jsonObject;
    }

    //endregion

    //region Public Methods: Scalar Types

    /**
     * Gets an int value from the memberName
     * @param memberName the key to look for the value.
     * @return the json value as an int, or 0 if no value, or not an int.
     */
    public int	getAsInt(String memberName)
    {
        try
        {
            // A missing member makes json.get return null and the call throw, so the catch also
            // covers absence.
            return json.get(memberName).getAsInt();
        }
        catch (Exception ignore) { return 0; }
    }

    /**
     * Gets an double value from the memberName
     * @param memberName the key to look for the value.
     * @return the json value as an double, or 0.0 if no value, or not a double.
     */
    public double getAsDouble(String memberName)
    {
        try
        {
            return json.get(memberName).getAsDouble();
        }
        catch (Exception ignore) { return 0.0; }
    }

    /**
     * Gets an boolean value from the memberName
     * @param memberName the key to look for the value.
     * @return the json value as an boolean, or false if no value, or not a boolean.
     */
    public boolean getAsBoolean(String memberName)
    {
        try
        {
            return json.get(memberName).getAsBoolean();
        }
        catch (Exception ignore) { return false; }
    }

    /**
     * Gets a Date value from the memberName
     * @param memberName the key to look for the value.
     * @return the json value as a Date, or null if no value, or not a Date.
     */
    public Date	getAsDate(String memberName)
    {
        try
        {
            // Keeps only the first 19 characters, yyyy-MM-ddTHH:mm:ss, dropping fractional seconds
            // and any offset, e.g. "2024-05-01T10:30:00.123Z" becomes "2024-05-01T10:30:00";
            // shorter strings throw and give null.
            String fullDateStr = getAsString(memberName).substring(0, 19);
            try
            {
                // No time zone is set, so the text is read as local device time; see getAsDateUtc
                // for UTC.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                return sdf.parse(fullDateStr);
            }
            catch (ParseException e)
            {
                return null;
            }
        }
        catch (Exception ignore) { return null; }
    }

    /**
     * Gets a UTC Date value from the memberName
     * @param memberName the key to look for the value.
     * @return the json value as a Utc Date, or null if no value, or not a Date.
     */
    public Date getAsDateUtc(String memberName)
    {
        try
        {
            // Same 19-character cut as getAsDate, but the result is read as UTC.
            String fullDateStr = getAsString(memberName).substring(0, 19);
            return stringToDateUtc(fullDateStr);
        }
        catch (Exception ignore) { return null; }
    }
    private static Date stringToDateUtc(String raw)
    {
        try
        {
            // A new formatter is made per call because SimpleDateFormat is not thread-safe.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.parse(raw);
        }
        catch (Exception ignore) {return null;}
    }

    /**
     * Gets a String value from the memberName
     * @param memberName the key to look for the value.
     * @return the json value as a String, or "" if no value, or not a String.
     */

    public String getAsString(String memberName)
    {
        try
        {
            return json.get(memberName).getAsString();
        }
        catch (Exception ignore) { return ""; }
    }

    //endregion

    //region Public Methods: Array / JsonObject

    public JsonArray getAsArray(String memberName)
    {
        try {
            // A missing member returns null here rather than an empty array; only a member that is
            // not an array throws and gives the empty one.
            return json.getAsJsonArray(memberName);
        }
        catch (Exception e)
        {
            return new JsonArray();
        }
    }

    public JsonObject getAsJsonObject(String memberName)
    {
        try {
            // A missing member gives null, as does one that is not an object.
            return json.getAsJsonObject(memberName);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    //endregion

    //region Public Methods: Array Types

    /**
     * Gets an array of int values for the memberName. Stops at the first non-integral value.
     * @param memberName the key to look for the array.
     * @return the int values read so far, or an empty list if no value, or value is not an array.
     */

    public List<Integer> getAsArrayOfIntegers(String memberName)
    {
        List<Integer> result = new ArrayList<>();
        try
        {
            JsonArray jsonArray = json.get(memberName).getAsJsonArray();
            for(JsonElement jsonElement : jsonArray)
            {
                // A non-integral element throws and ends the loop, leaving the earlier values in
                // the result.
                result.add(jsonElement.getAsInt());
            }
        }
        catch (Exception ignore) { }

        return result;
    }

    /**
     * Gets an array of String values for the memberName. Stops at the first value that can't be read as a String.
     * @param memberName the key to look for the array.
     * @return the String values read so far, or an empty list if no value, or value is not an array.
     */

    public List<String> getAsArrayOfStrings(String memberName)
    {
        List<String> result = new ArrayList<>();
        try
        {
            JsonArray jsonArray = json.get(memberName).getAsJsonArray();
            for(JsonElement jsonElement : jsonArray)
            {
                result.add(jsonElement.getAsString());
            }
        }
        catch (Exception ignore) { }

        return result;
    }

    //endregion

    //region Public Static Methods

    public static <T extends JsonSerializableObject> List<T> deserializeArray(JsonArray jsonArray, Class<T> objectType)
    {
        List<T> result = new ArrayList<>();
        if (jsonArray == null || jsonArray.size() == 0)
            return result;

        for (JsonElement jsonElement : jsonArray)
        {
            try
            {
                // Requires a public no-argument constructor; elements that fail to build or
                // deserialize are skipped.
                T item = objectType.newInstance();
                item.deserialize(jsonElement.getAsJsonObject());
                result.add(item);
            }
            catch (Exception ignore) { }
        }

        return result;
    }

    //endregion
}
