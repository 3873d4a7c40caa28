/*
 * Wraps the Facebook SDK for two jobs: fetching the signed-in user's profile through a Graph "me"
 * request, and showing a share dialog. Sharing keeps the calling activity and one callback manager
 * in static fields. The host activity must forward its results to onActivityResult so the manager
 * can pass the share outcome to the shared callback, which shows an alert on error and then drops
 * the activity reference.
 */
package com.veltedor.MyAppAPI.Services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONObject;

public class FacebookService {

    public interface FacebookServiceCallback{
        /**
         * Called once per request; when the user object is missing, all the strings are empty and
         * the failure is in response.
         */
        void onCompleted(String email, String firstName, String lastName, String pictureUrl, FacebookRequestError response);
    }

    private static CallbackManager callbackManager;
    private static Activity currentActivity;

    public static void getUserInfo(final AccessToken accessToken, final FacebookService.FacebookServiceCallback callback) {

        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {

            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // No user object when the request failed - still report the error
                if (object == null) {
                    callback.onCompleted("", "", "", "", response.getError());
                    return;
                }
                // optString returns an empty string for a missing field, for example when the user
                // withheld their email.
                String email = object.optString("email");
                String firstName = object.optString("first_name");
                String lastName = object.optString("last_name");
                // picture is requested as picture.type(large), and optString returns the value's
                // string form, which for a nested object is its JSON text.
                String pictureUrl = object.optString("picture");

                callback.onCompleted(email, firstName, lastName, pictureUrl, response.getError());
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, email, first_name, last_name, picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * One callback is shared by every share. Each outcome clears currentActivity, and only an
     * error shows an alert, on the activity that started the share.
     */
    private static FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            currentActivity = null;
        }

        @Override
        public void onCancel() {
            currentActivity = null;
        }

        @Override
        public void onError(FacebookException error) {
            // A result arriving after the reference was cleared has no activity to show the alert
            // on.
            if (currentActivity == null)
            {
                return;
            }
            new AlertDialog.Builder(currentActivity)
                    .setMessage("Facebook error: " + error.getLocalizedMessage())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();

            currentActivity = null;
        }
    };

    public static void shareContent(Activity activity, ShareContent shareContent)
    {
        currentActivity = activity;

        ShareDialog shareDialog = new ShareDialog(activity);
        // The manager is created once and reused, so onActivityResult can route results from any
        // share.
        if (callbackManager == null)
        {
            callbackManager = CallbackManager.Factory.create();
        }
        shareDialog.registerCallback(callbackManager, facebookCallback);
        try {
            shareDialog.show(shareContent);
        }catch(Exception e)
        {
            // If show throws, the error is reported here directly and currentActivity stays set
            // until a later outcome clears it.
            new AlertDialog.Builder(currentActivity)
                    .setMessage("Facebook error: " + e.getLocalizedMessage())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Before any share has started there is no manager, so results are ignored.
        if (callbackManager == null)
        {
            return;
        }

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
