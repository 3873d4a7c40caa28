/*
 * Builds an explicit intent for ShareFacebookActivity that carries the title, body, image URL and
 * source URL as string extras. Whatever reads the intent must use these same public key constants.
 * Because the constants are not final, they must keep the same values when the intent is written
 * and when it is read.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.content.Context;
import android.content.Intent;

public class ShareFacebookActivity
{
    public static String FACEBOOK_TITLE =           "FACEBOOK_TITLE";
    public static String FACEBOOK_BODY =            "FACEBOOK_BODY";
    public static String FACEBOOK_IMAGE_URL =       "FACEBOOK_IMAGE_URL";
    public static String FACEBOOK_SOURCE_URL =      "FACEBOOK_SOURCE_URL";

    /**
     * Null arguments are stored as null extras and are not skipped.
     */
    static Intent getIntent(Context context, String title, String body, String imageURL, String sourceURL)
    {
        Intent facebookIntent = new Intent(context, ShareFacebookActivity.class);
        facebookIntent.putExtra(FACEBOOK_TITLE, title);
        facebookIntent.putExtra(FACEBOOK_BODY, body);
        facebookIntent.putExtra(FACEBOOK_IMAGE_URL, imageURL);
        facebookIntent.putExtra(FACEBOOK_SOURCE_URL, sourceURL);

        return facebookIntent;
    }
}
