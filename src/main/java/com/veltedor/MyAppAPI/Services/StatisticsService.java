package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;

public class StatisticsService
{
    //region Public Methods

    /** Request log user action
     * @param actionType The action type of the action to log.
     * @param additionalDataId The additional data id of the action to log.
     * @param keysAndValues String key1, String value1, String key2, String value2 etc.
     */
    public static void logEvent(StatisticsManager.ActionType actionType, int additionalDataId, String... keysAndValues)
    {
        JsonObject logEventData = new JsonObject();
        logEventData.addProperty("ActionType", actionType.getValue());

        // -1 means no additional data id, so the property is left out; 0 is sent as a real id.
        if (additionalDataId != -1)
            logEventData.addProperty("AdditionalDataId", additionalDataId);

        // A single key with no value is dropped, and an odd trailing key is skipped by the loop
        // bound (length - 1), e.g. 5 strings give 2 pairs.
        if (keysAndValues != null && keysAndValues.length >= 2)
        {
            String additionalDataJson = "{";
            for(int i = 0; i < keysAndValues.length - 1; i += 2)
            {
                additionalDataJson += toJsonString(keysAndValues[i]) + ":" + toJsonString(keysAndValues[i+1]) + ", ";
            }
            // Removes the final ", " so the object closes cleanly, e.g. {"a":"1", "b":"2"}; the
            // length check above guarantees at least one pair was written.
            additionalDataJson = additionalDataJson.substring(0, additionalDataJson.length() - 2);
            additionalDataJson += "}";

            // The extra data travels as a JSON text inside a string property, not as a nested
            // object.
            logEventData.addProperty("AdditionalDataJson", additionalDataJson);
        }

        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.userActionsUrl(), HttpRequestType.POST, logEventData, true, new ApiServiceCallback<GenericJsonSerializableObject>() { });
    }

    //endregion

    //region Private Methods

    // Quotes and escapes a value so it can be embedded in a JSON text
    private static String toJsonString(String value)
    {
        // String.valueOf turns a null key or value into the text "null", which is then quoted like
        // any other string.
        return new JsonPrimitive(String.valueOf(value)).toString();
    }

    //endregion
}
