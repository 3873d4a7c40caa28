/*
 * Reads the claims of a JSON Web Token: it takes the second dot-separated segment, decodes it as
 * URL-safe Base64 and parses the UTF-8 text as a JSON object.
 */
package com.veltedor.MyAppAPI.Utilities;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;

public class JWT
{
    //region Public Methods

    public static JsonObject GetJwtJson(String token)
    {
        // split takes a regular expression, so the dot must be escaped.
        String[] parts = token.split("\\.");
        String base64EncodedBody = parts[1];
        byte[] data = Base64.decode(base64EncodedBody, Base64.URL_SAFE);
        try
        {
            return new JsonParser().parse(new String(data, "UTF-8")).getAsJsonObject();
        }
        catch (UnsupportedEncodingException e)
        {
            return new JsonObject();
        }
    }

    //endregion
}
