/*
 * Registers this device's push token with the server as a JSON POST with the true flag, carrying
 * the token and StatisticsManager's Android device type code. The answer goes to an empty callback
 * and is dropped.
 */
package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;

public class PushNotificationService {
    /**
     * Fire and forget: nobody waits for the answer.
     */
    public static void registerPnsToken(String pnsToken) {
        JsonObject data = new JsonObject();
        data.addProperty("DeviceToken", pnsToken);
        data.addProperty("DeviceType", StatisticsManager.DeviceType.Android.getValue());
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.registerAPNSTokenUrl(), HttpRequestType.POST, data, true, new ApiServiceCallback<GenericJsonSerializableObject>() { });
    }
}
