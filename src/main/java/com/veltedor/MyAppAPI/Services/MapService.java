/*
 * Turns an address into a LatLng with a GET to the geocode URL sent with the false flag, reading
 * the first result's geometry.location lat and lng from the raw JSON. An error from the request is
 * passed on with a null result.
 */
package com.veltedor.MyAppAPI.Services;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

/**
 * Geocodes an address through the geocoding service; the first result's location is the answer.
 */
public class MapService {
    public static void getLocationFromAddress(String address, final ApiServiceCallback<LatLng> callback) {
        ApiService.apiRequest(ApiConstants.Services.geocodeURL(address), HttpRequestType.GET, false, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject value, ApiServiceErrorInfo error) {
                if (error != null) {
                    callback.result(null, error);
                    return;
                }
                JsonParseHelper helper = new JsonParseHelper(value.jsonObject);
                JsonArray results = helper.getAsArray("results");
                // A successful request with no results becomes an error with response code 0, the
                // service's status string as errorCode, and a fixed message.
                if (results == null || results.size() == 0) {
                    callback.result(null, new ApiServiceErrorInfo(0, helper.getAsString("status"), "Address not found"));
                    return;
                }
                // Only the first match is used, and any later results are ignored.
                JsonObject location = results.get(0).getAsJsonObject().getAsJsonObject("geometry").getAsJsonObject("location");
                callback.result(new LatLng(location.get("lat").getAsDouble(), location.get("lng").getAsDouble()), null);
            }
        });
    }
}
