/*
 * Runs each HTTP call of the services as its own background task. The static entry points build a
 * request context with headers and body, doInBackground sends it and reads the reply as JSON, and
 * onPostExecute turns the status and body into a deserialized model, a list, or an error for the
 * caller's callback. Replies that look unauthorized are queued in a shared static list while one
 * refresh-token login runs, then replayed once with fresh headers or failed together. Error text
 * is pulled from several body shapes by checkErrorResponse. Every entry point except the byte
 * upload reports an error straight away, without starting a task, when no network is detected.
 */
package com.veltedor.MyAppAPI.Services;

import android.os.AsyncTask;
import android.util.ArrayMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallbackWithProgress;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Each request runs on a fresh AsyncTask instance, because an AsyncTask can execute only once. The
 * network work runs in doInBackground, and the callbacks run in onPostExecute and
 * onProgressUpdate on the main thread.
 */
class ApiService extends AsyncTask<ApiService.ApiRequestInfo, Integer, ApiService.ApiResponseResult> {
    /**
     * Shared by every task: requests waiting on a token refresh. The first one added starts the
     * refresh and later ones only join it. The refresh callback replays or fails every entry and
     * then clears the list. A non-empty list also lets a request join even when no refresh token
     * is stored.
     */
    static List<ApiRequestInfo> retryInfos = new ArrayList<>();

    /**
     * The progress callback of this task's upload, handed its percentages on the main thread.
     */
    private ApiServiceCallbackWithProgress progressCallback;

    // Public API for all service calls
    // Simple Request with optional timeout parameter
    static<T extends JsonSerializableObject> void apiRequest(String endpoint, HttpRequestType requestType, boolean authorizationRequired, final ApiServiceCallback<T> serviceCallback) {
        // Passing -1 leaves the connect timeout unset, so HttpURLConnection's own default applies.
        apiRequest(endpoint, requestType, authorizationRequired, -1, serviceCallback);
    }

    static<T extends JsonSerializableObject> void apiRequest(String endpoint, HttpRequestType requestType, boolean authorizationRequired, int timeoutInMs, final ApiServiceCallback<T> serviceCallback) {
        // With no network the callback runs synchronously on the caller's thread with a 500-coded
        // error, and no task is started.
        if (!ApiUtilities.isNetworkAvailable())
        {
            serviceCallback.result(null, getNoNetworkError());
            return;
        }
        // Headers are built now, so the access token stored at call time is the one sent.
        ApiRequestInfo requestInfo = new ApiRequestInfo(endpoint, getStandardHeaders(authorizationRequired), requestType, serviceCallback);
        requestInfo.timeoutInMs = timeoutInMs;
        // A new task is made per request because a task can run only once; execute uses
        // AsyncTask's default serial executor, so these requests run one after another.
        new ApiService().execute(requestInfo);
    }

    // Similar but for calling with a Collection Callback
    static<T extends JsonSerializableCollection> void apiCollectionRequest(String endpoint, HttpRequestType requestType, boolean authorizationRequired, final ApiServiceCollectionCallback<T> serviceCallback) {
        // Collection requests get a 10 second connect timeout.
        apiCollectionRequest(endpoint, requestType, authorizationRequired, 10 * 1000, serviceCallback);
    }

    static<T extends JsonSerializableCollection> void apiCollectionRequest(String endpoint, HttpRequestType requestType, boolean authorizationRequired, int timeoutInMs, final ApiServiceCollectionCallback<T> serviceCallback) {
        // Same flow as apiRequest, but the context holds a collection callback, so doInBackground
        // looks for a JSON array instead of an object.
        if (!ApiUtilities.isNetworkAvailable())
        {
            serviceCallback.result(null, getNoNetworkError());
            return;
        }
        ApiRequestInfo requestInfo = new ApiRequestInfo(endpoint, getStandardHeaders(authorizationRequired), requestType, serviceCallback);
        requestInfo.timeoutInMs = timeoutInMs;
        new ApiService().execute(requestInfo);
    }

    // All JSON posts
    static<T extends JsonSerializableObject> void apiRequestWithJsonPostData(String endpoint, HttpRequestType requestType, JsonObject data, boolean authorizationRequired, final ApiServiceCallback<T> serviceCallback)
    {
        if (!ApiUtilities.isNetworkAvailable())
        {
            serviceCallback.result(null, getNoNetworkError());
            return;
        }
        ApiRequestInfo requestInfo = new ApiRequestInfo(endpoint, getStandardHeaders(authorizationRequired), requestType, serviceCallback);
        ApiService apiService = new ApiService();
        // No timeout is set on this path, so the default applies; the body is the object's JSON
        // text, which doInBackground sends as UTF-8.
        requestInfo.postData = data.toString();
        apiService.execute(requestInfo);
    }

    // Url-encoded form posts
    static<T extends JsonSerializableObject> void apiRequestWithFormData(String endpoint, HttpRequestType requestType, JsonObject data, boolean authorizationRequired, final ApiServiceCallback<T> serviceCallback)
    {
        if (!ApiUtilities.isNetworkAvailable())
        {
            serviceCallback.result(null, getNoNetworkError());
            return;
        }

        // Builds key=value pairs joined by '&', with values URL-encoded as UTF-8 and keys used as
        // written. For {"grant_type":"password","username":"a b"} this gives
        // grant_type=password&username=a+b.
        String formData = "";
        for(String key : data.keySet()){

            String value;
            try {
                // getAsString throws for a nested object, so every value must be a JSON primitive.
                value = URLEncoder.encode(data.get(key).getAsString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this fallback is where
                // the raw value would be sent unencoded.
                value = data.get(key).getAsString();
            }

            // The leading '&' is trimmed below, which needs at least one key: with an empty object
            // formData stays empty and substring(1) throws to the caller.
            formData += "&" + key + "=" + value;
        }

        // Trim off the leading ampersand
        formData = formData.substring(1);

        // Content-Length is the character count of the form string. After encoding the values are
        // ASCII, so it equals the byte count whenever the keys are ASCII too.
        ApiRequestInfo requestInfo = new ApiRequestInfo(endpoint, getFormHeaders(authorizationRequired, formData.length()), requestType, serviceCallback);
        ApiService apiService = new ApiService();
        requestInfo.postData = formData;
        apiService.execute(requestInfo);
    }

    // Raw byte posts with upload progress, using the caller's headers
    static<T extends JsonSerializableObject> void apiRequestWithByteArrayPostData(String endpoint, HttpRequestType requestType, ArrayMap<String,String> postHeaders, byte[] data, final ApiServiceCallbackWithProgress<T> serviceCallback)
    {
        // The caller's headers are used unchanged and no network check runs first, so an offline
        // failure comes back through the exception path in doInBackground.
        ApiRequestInfo requestInfo = new ApiRequestInfo(endpoint, postHeaders, requestType, serviceCallback);
        ApiService apiService = new ApiService();
        requestInfo.postDataBytes = data;
        apiService.execute(requestInfo);
    }

    @Override
    protected ApiResponseResult doInBackground(ApiRequestInfo... args) {
        // Only the first argument is read; every entry point passes exactly one.
        ApiRequestInfo requestInfo = args[0];
        int responseCode = 0;
        String urlPath = requestInfo.url;
        ArrayMap<String,String> headers = requestInfo.headers;
        String requestType = requestInfo.requestType.toString();

        try
        {
            URL url = new URL(urlPath);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(requestType);

            // Add the headers
            for(String key : headers.keySet())
            {
                urlConnection.setRequestProperty(key, headers.get(key));
            }

            // A body needs output enabled before getOutputStream
            urlConnection.setDoOutput(requestInfo.postData != null || requestInfo.postDataBytes != null);

            // If we have post data, add it to the stream
            if(requestInfo.postData != null) {
                byte[] outputInBytes = requestInfo.postData.getBytes("UTF-8");
                OutputStream os = urlConnection.getOutputStream();
                os.write(outputInBytes);
                os.close();
            }
            else if (requestInfo.postDataBytes != null)
            {
                OutputStream os = urlConnection.getOutputStream();
                // Writes in 4096-byte chunks and publishes the share written after each one. For
                // 10000 bytes the totals 4096, 8192 and 10000 give 40, 81 and 100 percent, because
                // the int cast truncates.
                int bytesToWrite = requestInfo.postDataBytes.length;
                int bytesWritten = 0;
                while(bytesToWrite > 0)
                {
                    int bytesToWriteThisPass = Math.min(bytesToWrite, 4096);
                    os.write(requestInfo.postDataBytes, bytesWritten, bytesToWriteThisPass);

                    bytesToWrite = bytesToWrite - bytesToWriteThisPass;
                    bytesWritten = bytesWritten + bytesToWriteThisPass;

                    // Fire callback if necessary, on the main thread
                    if(requestInfo.callback instanceof ApiServiceCallbackWithProgress) {
                        // Kept on the task so that onProgressUpdate, which runs on the main
                        // thread, can reach it.
                        progressCallback = (ApiServiceCallbackWithProgress) requestInfo.callback;
                        publishProgress((int)(((double)bytesWritten / (double)requestInfo.postDataBytes.length) * 100));
                    }

                }
                os.close();
            }

            // Set the timeout
            if (requestInfo.timeoutInMs > 0)
            {
                // Only positive values are applied; -1 and 0 leave the default in place.
                urlConnection.setConnectTimeout(requestInfo.timeoutInMs);
            }

            // Connect
            urlConnection.connect ();

            // Get the response
            responseCode = urlConnection.getResponseCode();
            InputStream is;
            // A 2xx body comes from the input stream and any other status from the error stream,
            // which is null when the server sent no body.
            if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                is = urlConnection.getInputStream();
            } else {
                is = urlConnection.getErrorStream();
            }

            // With no stream nothing is parsed, so onPostExecute sees a null body and routes by
            // the status alone.
            if (is == null) {
                // Error
                return new ApiResponseResult (null, null, requestInfo, new ApiServiceErrorInfo(responseCode, "", "Unable to get input stream"));
            }

            // Read the response
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            JsonParser jsonParser = new JsonParser();
            // readLine drops line breaks, so the body is joined into one line; JSON parsing is
            // unaffected.
            while ((line = responseReader.readLine ()) != null) {
                stringBuilder.append(line);
            }

            JsonObject jsonObject = null;
            // Only requests with an object callback parse an object. An empty body becomes an
            // empty object, so a 204 reply deserializes into a model with its default values.
            if (requestInfo.callback != null)
            {
                if (stringBuilder.length() == 0)
                {
                    jsonObject = new JsonObject();
                }
                else
                {
                    // This throws if the body is not a JSON object, for example a bare array or
                    // HTML. The exception is caught below and reported as an error.
                    jsonObject = jsonParser.parse(stringBuilder.toString()).getAsJsonObject();
                }
            }

            JsonArray jsonArray = null;
            // Collection requests parse an array instead, and an empty body becomes an empty
            // array.
            if(requestInfo.collectionCallback != null)
            {
                if(stringBuilder.length() == 0)
                {
                    jsonArray = new JsonArray();
                }
                else
                {
                    JsonElement jsonElement = jsonParser.parse(stringBuilder.toString());
                    if(jsonElement.isJsonArray())
                    {
                        // Easy! We directly have a json array
                        jsonArray = jsonElement.getAsJsonArray();
                    }
                    else
                    {
                        // Use the first array found among the object's members
                        JsonObject responseObject = jsonElement.getAsJsonObject();
                        // Takes the first array member in the order the members appear in the
                        // body; for {"total":2,"items":[...]} the items array is used. If there is
                        // none, jsonArray stays null and onPostExecute delivers an empty list.
                        for(String key : responseObject.keySet())
                        {
                            if(responseObject.get(key).isJsonArray())
                            {
                                jsonArray = responseObject.get(key).getAsJsonArray();
                                break;
                            }
                        }
                    }

                }
            }

            // The error info here carries only the status; onPostExecute decides from that status
            // whether this is a success or a failure.
            return new ApiResponseResult(jsonObject, jsonArray, requestInfo, new ApiServiceErrorInfo(responseCode, "", ""));
        }
        catch (Exception e) {
            JsonObject errorObj = new JsonObject();

            // Every failure here, including parse errors after a good status, is packed into
            // error/error_description. An error status is kept; otherwise the code is 0.
            if(!ApiUtilities.isNetworkAvailable()) {
                errorObj.addProperty("error", "");
                errorObj.addProperty("error_description", "There was a problem. Please check your network connection.");
            }
            else
            {
                errorObj.addProperty("error", "");
                errorObj.addProperty("error_description", e.getMessage());
            }

            // With code 0 this falls to the final else branch of onPostExecute. A parse failure
            // after a 2xx status gets code 0 too, so it is reported as the error it is.
            return new ApiResponseResult(errorObj, null, requestInfo, new ApiServiceErrorInfo(responseCode < HttpURLConnection.HTTP_MULT_CHOICE ? 0 : responseCode, "", ""));
        }
    }

    @Override
    protected void onProgressUpdate(Integer... percent) {
        // Hands the percentage to the callback that doInBackground stored on this task.
        progressCallback.progress(percent[0]);
    }

    @Override
    protected void onPostExecute(ApiResponseResult result) {

            // Status routing: 401–499 except 404 may start a refresh, 300 and above (including the
            // 4xx replies that were not retried) go to checkErrorResponse, 2xx is deserialized,
            // and anything else, such as code 0 from the exception path, goes to the last branch.
            try {
                // Deal with unauthorized responses and retry with refresh token if we have it
                if (result.error.responseCode >= HttpURLConnection.HTTP_UNAUTHORIZED && result.error.responseCode < HttpURLConnection.HTTP_INTERNAL_ERROR && result.error.responseCode != HttpURLConnection.HTTP_NOT_FOUND) {
                    // Set a default error for this
                    final ApiServiceErrorInfo unauthorizedError = result.error;
                    // This object is result.error itself; it is what the waiting callbacks receive
                    // if the refresh fails. The fall-through path below builds its own error from
                    // the body instead.
                    unauthorizedError.errorMessage = "Unauthorized";
                    unauthorizedError.errorCode = "Unauthorized";

                    // Only retry if we have a refresh token (or a retry is pending), this isn't a token call
                    // and it isn't a replay already
                    if ((!LocalCacheManager.getRefreshToken().isEmpty() || ApiService.retryInfos.size() > 0) && !result.info.url.contains("/token") && !result.info.replayed) {
                        // The request is queued before the size check, so the first one sees size
                        // 1 and starts the refresh, while a second 401 arriving meanwhile sees 2
                        // and returns to wait.
                        ApiService.retryInfos.add(result.info);

                        // A refresh is already in progress - this request waits for it
                        if (ApiService.retryInfos.size() > 1) {
                            return;
                        }

                        // The refresh result decides every queued request: a null member means the
                        // refresh failed, and each one gets the unauthorized error.
                        LoginManager.loginWithRefreshToken(LocalCacheManager.getOrganizationId(), new ApiServiceCallback<Member>() {
                            @Override
                            public void result(Member object, ApiServiceErrorInfo errorInfo) {

                                // Call the original callbacks
                                for (int i = 0; i < ApiService.retryInfos.size(); i++) {
                                    ApiRequestInfo retryInfo = ApiService.retryInfos.get(i);

                                    if (object == null) {
                                        if (retryInfo.callback != null) {
                                            retryInfo.callback.result(null, unauthorizedError);
                                        }
                                        if (retryInfo.collectionCallback != null) {
                                            retryInfo.collectionCallback.result(null, unauthorizedError);
                                        }
                                    } else {
                                        // Run again
                                        ApiService innerApiService = new ApiService();
                                        // Headers are rebuilt as the standard JSON headers with
                                        // the new access token, which replaces any form or custom
                                        // headers the original request had.
                                        retryInfo.headers = ApiService.getStandardHeaders(true);
                                        // Marked so that a second unauthorized reply to the replay
                                        // is reported instead of starting another refresh.
                                        retryInfo.replayed = true;
                                        innerApiService.execute(retryInfo);
                                    }
                                }

                                // Replays run as new tasks, so the list can be cleared before they
                                // finish. A replay that fails again hands its error on.
                                ApiService.retryInfos.clear();
                            }
                        });

                        return;
                    }
                }
                // Anything other than a success response code - hand the error to the callbacks
                if (result.error.responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
                    // When doInBackground parsed no object (collection requests, or a missing
                    // stream), checkErrorResponse gets null and the text is empty unless the
                    // network is down.
                    ApiServiceErrorInfo errorInfo = checkErrorResponse(result.jsonObject, result.error.responseCode);
                    if (result.info.callback != null) {
                        result.info.callback.result(null, errorInfo);
                    }
                    if (result.info.collectionCallback != null) {
                        result.info.collectionCallback.result(null, errorInfo);
                    }
                } else if (result.error.responseCode >= HttpURLConnection.HTTP_OK && result.error.responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {

                    if (result.info.callback != null) {
                        // Try to parse it from json into the object
                        JsonSerializableObject resultObject = (JsonSerializableObject) result.info.callback.getGenericType().newInstance();
                        // jsonObject is null here only when no object callback was parsed for, and
                        // then the model keeps its defaults.
                        if (result.jsonObject != null) {
                            resultObject.deserialize(result.jsonObject);
                        }
                        // Without this try, an exception from the caller's own callback would
                        // reach the outer catch and call it a second time with an error.
                        try {
                            result.info.callback.result(resultObject, null);
                        } catch (Exception e) {

                        }
                    }

                    if (result.info.collectionCallback != null) {
                        // deserializeCollection is called on a new instance of the element type;
                        // when no array was found the list stays empty.
                        JsonSerializableCollection collectionType = (JsonSerializableCollection) result.info.collectionCallback.getGenericType().newInstance();
                        List resultCollection = new ArrayList();
                        if (result.jsonArray != null) {
                            resultCollection = collectionType.deserializeCollection(result.jsonArray);
                        }
                        try {
                            result.info.collectionCallback.result(resultCollection, null);
                        } catch (Exception e) {

                        }
                    }
                } else {
                    // Reached with code 0 from the exception path or a status below 200. The text
                    // comes from the error_description that doInBackground packed into the body.
                    ApiServiceErrorInfo errorInfo = checkErrorResponse(result.jsonObject, result.error.responseCode);
                    // We get here if there's something else kookie - such as a failed request
                    try {
                        if (result.info.callback != null) {
                            result.info.callback.result(null, errorInfo);
                        }
                        if (result.info.collectionCallback != null) {
                            result.info.collectionCallback.result(null, errorInfo);
                        }
                    } catch (Exception e) {

                    }
                }
            }
            catch (Exception e)
            {
                // Last resort: the original error info, whose texts are empty, goes to whichever
                // callback is set.
                try {
                    if (result.info.callback != null) {
                        result.info.callback.result(null, result.error);
                    }

                    if (result.info.collectionCallback != null) {
                        result.info.collectionCallback.result(null, result.error);
                    }
                }catch(Exception e2)
                {

                }
            }

    }

    /**
     * Adds a bearer token only when authorization is asked for and an access token is stored; with
     * an empty token the request goes out without authorization.
     */
    private static ArrayMap<String,String> getStandardHeaders(boolean includeAuthorization)
    {
        ArrayMap<String,String> headers = new ArrayMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");

        if (includeAuthorization && !LocalCacheManager.getAccessToken().isEmpty())
        {
            headers.put("authorization", "Bearer " + LocalCacheManager.getAccessToken());
        }

        return headers;
    }

    /**
     * Same authorization rule as getStandardHeaders, with the form content type and the given body
     * length.
     */
    private static ArrayMap<String,String> getFormHeaders(boolean includeAuthorization, int contentLength)
    {
        ArrayMap<String,String> headers = new ArrayMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Content-Length", Integer.toString(contentLength));

        if(includeAuthorization && !LocalCacheManager.getAccessToken().isEmpty())
        {
            headers.put("authorization", "Bearer " + LocalCacheManager.getAccessToken());
        }

        return headers;
    }

    /**
     * Tries body fields in a fixed order and keeps the first non-empty description: the first
     * ModelState value's first item, then error_description, error, Message and message, then the
     * first item of Errors or Error_1. For example, {"ModelState":{"Email":["Required"]}} gives
     * "Required" with an empty error code.
     */
    private static ApiServiceErrorInfo checkErrorResponse(JsonObject errorJson, int responseCode) throws JSONException {

        String errorCode = "";

        // With no body to read, the description is empty, or the network text when offline.
        if (errorJson == null)
        {
            if (!ApiUtilities.isNetworkAvailable()) {
                return new ApiServiceErrorInfo (responseCode, errorCode, "There was a problem. Please check your network connection.");
            }

            return new ApiServiceErrorInfo(responseCode, errorCode, "");
        }

        JsonParseHelper parser = new JsonParseHelper(errorJson);
        // Error condition - return a JSON error object
        String errorDescription = "";

        // Check for data in model state object
        JsonObject errorReason = parser.getAsJsonObject("ModelState");
        if (errorReason != null && errorReason.entrySet().size() > 0)
        {
            // The first ModelState value is cast to an array. A non-array value or an empty array
            // throws, and onPostExecute's outer catch reports that.
            JsonArray errorDescriptions = (JsonArray)errorReason.entrySet().iterator().next().getValue();
            errorDescription = errorDescriptions.get(0).getAsString();
        }

        if (errorDescription.isEmpty())
        {
            // errorCode is filled only on this step, that is, when ModelState gave no description.
            errorCode = parser.getAsString("error");
            errorDescription = parser.getAsString("error_description");
        }

        if (errorDescription.isEmpty())
        {
            errorDescription = parser.getAsString("error");
        }

        if (errorDescription.isEmpty())
        {
            errorDescription = parser.getAsString("Message");
        }

        if (errorDescription.isEmpty())
        {
            errorDescription = parser.getAsString("message");
        }

        if (errorDescription.isEmpty())
        {
            JsonArray errors = parser.getAsArray("Errors");
            if (errors == null)
            {
                errors = parser.getAsArray("Error_1");
            }
            if (errors != null && errors.size() > 0)
            {
                errorDescription = errors.get(0).getAsString();
            }
        }

        if (errorDescription.isEmpty())
        {
            errorDescription = "Bad Response Code from Server";
        }

        return new ApiServiceErrorInfo(responseCode, errorCode, errorDescription);
    }

    private static ApiServiceErrorInfo getNoNetworkError()
    {
        // Coded 500 and given directly to the callback, so it never passes through onPostExecute's
        // status routing.
        return new ApiServiceErrorInfo(HttpURLConnection.HTTP_INTERNAL_ERROR, "", "There was a problem. Please check your network connection.");
    }

    // The result from an API call
    class ApiResponseResult
    {
        /**
         * jsonObject holds a parsed object or a packed exception error, and jsonArray is set only
         * for collection callbacks; error carries the status that decides the routing.
         */
        JsonObject jsonObject;
        JsonArray jsonArray;
        ApiService.ApiRequestInfo info;
        ApiServiceErrorInfo error;

        ApiResponseResult(JsonObject jObject, JsonArray array, ApiService.ApiRequestInfo requestInfo, ApiServiceErrorInfo errorInfo)
        {
            jsonObject = jObject;
            jsonArray = array;
            info = requestInfo;
            error = errorInfo;
        }
    }

    // The context for an API call
    static class ApiRequestInfo
    {
        String url;
        ArrayMap<String,String> headers;
        HttpRequestType requestType;
        /**
         * doInBackground checks postData first, so it wins if both body fields are set.
         */
        String postData;
        byte[] postDataBytes;
        /**
         * Exactly one of callback and collectionCallback is set, chosen by the constructor used;
         * onPostExecute checks both.
         */
        ApiServiceCallback callback;
        ApiServiceCollectionCallback collectionCallback;
        int timeoutInMs = -1;
        /**
         * Set once the request has been sent again after a refresh, which it is only once.
         */
        boolean replayed;

        ApiRequestInfo(String urlToCall, ArrayMap<String,String> httpHeaders, HttpRequestType httpRequestType, ApiServiceCallback resultCallback)
        {
            url = urlToCall;
            headers = httpHeaders;
            requestType = httpRequestType;
            callback = resultCallback;
        }

        ApiRequestInfo(String urlToCall, ArrayMap<String,String> httpHeaders, HttpRequestType httpRequestType, ApiServiceCollectionCallback resultCallback)
        {
            url = urlToCall;
            headers = httpHeaders;
            requestType = httpRequestType;
            collectionCallback = resultCallback;
        }
    }
}
