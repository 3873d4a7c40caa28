/*
 * Shows a "Share to..." dialog that lists only the share targets found on the device, then passes
 * the chosen label to the content object on a background task. share first rewrites the static
 * package names: it uses the default SMS app for messages and prefers Gmail for email. It then
 * checks each target by asking the PackageManager which activities accept an ACTION_SEND intent.
 * The labels are always in the order message, email, Twitter, photos. The package fields are
 * mutable statics, so a rewrite lasts for the whole process and affects later checks.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.provider.Telephony;

import com.veltedor.MyAppAPI.Utilities.AppContext;

import java.util.ArrayList;
import java.util.List;

class ShareChooser
{
    /**
     * Package fields are matched as substrings against resolved share activities, and the label
     * fields are both the dialog items and the value handed to ShareableContent.share.
     */
    static class SharePackage
    {

        static String EMAIL_PACKAGE = "com.android.email";
        static String GMAIL_PACKAGE = "com.google.android.gm";
        static String MMS_PACKAGE = "com.android.mms";
        static String TWITTER_PACKAGE = "com.twitter.android";
        static String PHOTO_GALLERY_PACKAGE = "com.veltedor.photogallery";

        static String EMAIL = "Email";
        static String TWITTER = "Twitter";
        static String PHOTO_GALLERY = "Photos";
        static String MMS = "Message";
        
        private SharePackage() { }
    }

    /**
     * The dialog is built from the content's own context. If no target is found, it still shows,
     * with a title and no items.
     */
    static void share(final ShareableContent shareableContent)
    {
        updatePackageNamesWithAvailableSharePackages(shareableContent.getContext());

        // The listener indexes this same array, so the label it passes always matches the row that
        // was tapped.
        final String[] availablePackages = getCurrentlyAvailablePackages(shareableContent);

        AlertDialog.Builder builder = new AlertDialog.Builder(shareableContent.getContext());

        builder.setTitle("Share to...");
        builder.setItems(availablePackages, new DialogInterface.OnClickListener()
        {
            // which is the row position in availablePackages, and the label, not a package name,
            // goes to the task.
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                (new ShareContent(AppContext.context, shareableContent, availablePackages[which])).execute();
            }
        });

        builder.create().show();
    }

    /**
     * Must run before getCurrentlyAvailablePackages so the checks see the updated names; a null or
     * empty default SMS package keeps the previous MMS_PACKAGE.
     */
    private static void updatePackageNamesWithAvailableSharePackages(Context context)
    {
        String defaultMMSPackageCandidate = Telephony.Sms.getDefaultSmsPackage(context);

        if(defaultMMSPackageCandidate != null && !defaultMMSPackageCandidate.isEmpty())
        {
            SharePackage.MMS_PACKAGE = defaultMMSPackageCandidate;
        }

        // Once replaced, EMAIL_PACKAGE stays the Gmail name for every later call, because nothing
        // resets it.
        if(isGmailAvailable(context))
        {
            SharePackage.EMAIL_PACKAGE = SharePackage.GMAIL_PACKAGE;
        }
    }

    /**
     * Photos is added only when the content allows it; no installation check is made for it.
     */
    private static String[] getCurrentlyAvailablePackages(ShareableContent shareableContent)
    {
        List<String> availablePackages = new ArrayList<String>();

        if(isMessageAvailable(shareableContent.getContext()))
        {
            availablePackages.add(SharePackage.MMS);
        }

        // Either mail app yields the single Email label, never two entries.
        if(isMailAvailable(shareableContent.getContext()) || isGmailAvailable(shareableContent.getContext()))
        {
            availablePackages.add(SharePackage.EMAIL);
        }

        if(isTwitterAvailable(shareableContent.getContext()))
        {
            availablePackages.add(SharePackage.TWITTER);
        }

        if(shareableContent.isShareableToPhotoGallery())
        {
            availablePackages.add(SharePackage.PHOTO_GALLERY);
        }

        return availablePackages.toArray(new String[availablePackages.size()]);
    }

    private static boolean isMessageAvailable(Context context)
    {
        return isPackageAvailable(context, SharePackage.MMS_PACKAGE);
    }

    private static boolean isMailAvailable(Context context) { return isPackageAvailable(context, SharePackage.EMAIL_PACKAGE); }

    private static boolean isGmailAvailable(Context context) { return isPackageAvailable(context, SharePackage.GMAIL_PACKAGE); }

    private static boolean isTwitterAvailable(Context context)
    {
        return isPackageAvailable(context, SharePackage.TWITTER_PACKAGE);
    }

    private static boolean isPhotoGalleryAvailable(Context context) { return isPackageAvailable(context, SharePackage.PHOTO_GALLERY_PACKAGE); }

    /**
     * The probe asks for image/jpeg when checking the gallery and text/plain otherwise, because
     * each target is expected to accept a different content type.
     */
    private static boolean isPackageAvailable(Context context, String targetPkgName)
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(targetPkgName.equals(SharePackage.PHOTO_GALLERY_PACKAGE) ? "image/jpeg" : "text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "text");
        final PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);

        // A package counts as available if any share target's package name contains the target name
        for(final ResolveInfo app : activityList)
        {
            // This is a substring test, so a target of "com.android.mms" also matches a package
            // such as "com.android.mms.service".
            if((app.activityInfo.packageName).contains(targetPkgName))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs the content's share call off the UI thread, with the target label fixed at
     * construction.
     */
    private static class ShareContent extends AsyncTask<String, Void, Void>
    {
        private Context context;
        private ShareableContent shareableContent;
        private String sharePackage;

        ShareContent(Context context, ShareableContent shareableContent, String sharePackage)
        {
            this.context = context;
            this.shareableContent = shareableContent;
            this.sharePackage = sharePackage;
        }

        @Override
        protected Void doInBackground(String... params)
        {
            // For example, tapping "Email" passes the string "Email", and ShareableContent decides
            // how to deliver on that label.
            shareableContent.share(sharePackage);
            return null;
        }
    }
}
