/*
 * Turns a web URL, phone number or e-mail address into an implicit intent and starts it from the
 * given context; the tel: or mailto: scheme is prefixed to the raw text. When no installed
 * activity accepts the intent, a short toast is shown instead of letting the exception escape.
 */
package com.veltedor.MyAppUI.Utilities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Hands a web address, a phone number or an e-mail address to the app on the phone that takes it.
 */
public class LauncherUtilities {
    public static void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void callNumber(Context context, String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    public static void email(Context context, String emailAddress) {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress)));
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app on this phone can open that.", Toast.LENGTH_SHORT).show();
        }
    }
}
