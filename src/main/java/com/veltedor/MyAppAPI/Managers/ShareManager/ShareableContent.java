/*
 * Shares one piece of content by email, Twitter, text message, Facebook or the photo gallery.
 * Subclasses override the content getters: text, subject, HTML, image asset or URL, and content
 * type. share() logs a statistics event and then routes to a channel by package name. Each channel
 * first asks the context for storage permission when it can handle permission requests;
 * permissionGranted later reruns that channel's WithPermission method on a background thread. Each
 * WithPermission method turns the image into a local Uri or bitmap, builds an intent or Facebook
 * photo content, and shows a small spinner meanwhile. The spinner is held in one shared field, so
 * each add must be paired with one hide.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewManager;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.R;
import com.veltedor.MyAppAPI.Services.FacebookService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.PermissionsHelper;
import com.veltedor.MyAppAPI.Utilities.UrlUtilities;

/**
 * The instance passes itself as the permission requestor, so the object that asked for permission
 * is the one that receives the grant and finishes the share.
 */
class ShareableContent implements PermissionsHelper.PermissionRequestor {
    private Context context;
    private String sharePackage;
    private static String defaultFooterText = "";
    /**
     * Fills %sourceUrl% whenever the template has not already been filled from the organization's
     * website.
     */
    private static String defaultSourceUrl = "https://www.shareapp.example";

    /**
     * Section wrappers that subclasses concatenate as start + content + end when building email
     * HTML.
     */
    static String htmlSectionLargeTextStart = "<h1><big>";
    static String htmlSectionLargeTextEnd = "</big></h1>";
    static String htmlSectionRegularTextStart = "<div>";
    static String htmlSectionRegularTextEnd = "</div>";

    /**
     * These two strings bracket the whole email body, so a getHtml implementation appends
     * standardEmailEnd last.
     */
    static String standardEmailStart = "<html><body><div class='container'><div class='inner-container'><div>&nbsp;</div>";
    static String standardEmailEnd = "</div></div></body></html>";

    /**
     * Written by addLoadingView and cleared by the runnable that hideLoadingView posts; share()
     * resets it to null before each channel runs.
     */
    private ProgressBar loadingProgressBar;

    /**
     * Fourteen characters, appended after a single space, so the suffix costs 15 characters of the
     * tweet budget.
     */
    private static String twitterViaText = "via @shareapps";

    /**
     * Pixel cap for the email attachment; image-asset content passes -1 instead.
     */
    private static int maxEmailImageSize = 300;
    /**
     * Upper bound for the complete tweet, including the via suffix.
     */
    private static int maxTwitterLength = 115;
    /**
     * Caps used for a second decode attempt when the first attempt returns null.
     */
    private static int reducedFacebookImageSize = 1000;
    private static int reducedTwitterImageSize = 1000;

    /**
     * Placeholders that stringWithTemplatesReplaced substitutes in intro, footer and tweet text.
     */
    private static String sourceUrlTemplate = "%sourceUrl%";
    private static String organizationNameTemplate = "%organizationName%";
	private static String productNameTemplate = "%productName%";

    ShareableContent(Context context) {
        this.context = context;
    }

    Context getContext() {
        return context;
    }

    /**
     * The base getters return empty strings or null; concrete content types override the ones they
     * support.
     */
    String getText() {
        return "";
    }

    String getSubject() {
        return "";
    }

    String getHtml() {
        return "";
    }

    /**
     * A non-null asset takes priority over getImageUrl when getLocalUri builds the attachment.
     */
    ImageAsset getImageAsset(){
        return null;
    }

    String getTitle() {
        return "";
    }

    String getImageUrl() {
        return "";
    }

	/**
	 * Both return false unless a subclass overrides them.
	 */
	boolean isShareableViaFacebook() { return false; }

	boolean isShareableToPhotoGallery() { return false; }

    /**
     * Default tweet: the plain share text followed by the via suffix, truncated if needed.
     */
    String getTwitterText() {
        String twitterText = getText();
        twitterText = getTwitterTextWithViaAppended(twitterText);
        return twitterText;
    }

    /**
     * Worked example: with a 14-character suffix the cut length is 115 - 14 - 3 = 98. A
     * 150-character text becomes 98 characters plus "..", which is 100, plus the 15-character
     * suffix, giving 115. A 20-character text skips the cut and ends at 35.
     */
    String getTwitterTextWithViaAppended(String twitterText) {
        int viaLength = twitterViaText.length();
        int maxTruncatedLengthWithoutEllipses = maxTwitterLength - viaLength - 3;
        String truncatedString = twitterText;
        // Truncation only happens above 101 characters, so substring(0, 98) never runs past the
        // end of the string.
        if(truncatedString.length() + viaLength > maxTwitterLength) {
            truncatedString = truncatedString.substring(0, maxTruncatedLengthWithoutEllipses);
            truncatedString += "..";
        }

        truncatedString += " " + twitterViaText;
        return truncatedString;
    }

    String getContentType() {
        return "Unknown";
    }

    /**
     * Returns true when a permission request was sent. In that case the share itself runs later
     * from permissionGranted, so true does not mean an app was opened. Unknown package names
     * return false.
     */
    boolean share(String sharePackage) {
        this.sharePackage = sharePackage;
        loadingProgressBar = null;

        // The event is logged before routing, so it is counted even when the channel fails or the
        // package is unknown.
        StatisticsManager.logEvent(StatisticsManager.ActionType.ContentShared, StatisticsManager.ContentType.ContentTypeFromString(getContentType()).getValue(), "SharedTo", String.valueOf(StatisticsManager.ShareToType.ShareToTypeFromString(sharePackage).getValue()));

        if (sharePackage.equals(ShareChooser.SharePackage.EMAIL)) {
            return shareWithEmail();
        }
        else if (sharePackage.equals(ShareChooser.SharePackage.TWITTER)) {
            return shareWithTwitter();
        }
        else if (sharePackage.equals(ShareChooser.SharePackage.MMS)) {
            return shareWithTextMessage();
        }
        else if(sharePackage.equals(ShareChooser.SharePackage.PHOTO_GALLERY)){
            return shareWithPhotoGallery();
        }
        else {
            return false;
        }
    }

    /**
     * Ordinals are used as permission request codes, so reordering these constants changes the
     * codes matched in permissionGranted.
     */
    private enum permissionRequestCodes {
        TextMessage,
        Email,
        Twitter,
        Facebook,
        PhotoGallery
    }

    /**
     * The granted channel runs on an AsyncTask worker thread, so the WithPermission methods touch
     * views only through posted runnables or a main-looper Handler.
     */
    @Override
    public void permissionGranted(final int requestCode, final Object o) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
        if (requestCode == permissionRequestCodes.TextMessage.ordinal()) {
            shareWithTextMessageWithPermission();
        } else if (requestCode == permissionRequestCodes.Twitter.ordinal()) {
            shareWithTwitterWithPermission();
        } else if (requestCode == permissionRequestCodes.Facebook.ordinal()) {
            shareWithFacebookWithPermission();
        } else if (requestCode == permissionRequestCodes.Email.ordinal()) {
            shareWithEmailWithPermission();
        } else if(requestCode == permissionRequestCodes.PhotoGallery.ordinal()){
            shareWithPhotoGalleryWithPermission();
        }
            }
        });
    }

    private Intent createBasicIntent(){
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Opens the target activity as a separate document in recents rather than inside the
        // caller's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        return intent;
    }

    /**
     * Any exception from startActivity, for example when no matching app is installed, is
     * swallowed and reported as false.
     */
    private boolean startIntent(Context context, Intent intent){
        boolean success = false;
        try {
            context.startActivity(intent);
            success = true;
        } catch (Exception e) {
        }
        return success;
    }

    /**
     * A new helper is built on each call, from the asset if present and otherwise from the image
     * URL string. The size arguments are passed straight through to it.
     */
    private Uri getLocalUri(Context context, int maxWidth, int maxHeight){
        SharedImageHelper imageHelper;
        if(getImageAsset() != null){
            imageHelper = new SharedImageHelper(getImageAsset());
        }else{
            imageHelper = new SharedImageHelper(getImageUrl());
        }

        return imageHelper.getLocalUri(context, maxWidth, maxHeight);
    }

    /**
     * Returns false when there is no image asset. When a permission request is sent, it returns
     * true before anything is posted.
     */
    private boolean shareWithFacebook() {
        boolean started = false;
        if(getImageAsset() != null) {
            started = true;
            if ((context instanceof PermissionsHelper.PermissionRequestHandler)) {
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                PermissionsHelper.PermissionRequestHandler handler = ((PermissionsHelper.PermissionRequestHandler) context);
                handler.requestPermissions(permissions, permissionRequestCodes.Facebook.ordinal(), this, null);
            } else {
                started = shareWithFacebookWithPermission();
            }
        }
        return started;
    }

    private boolean shareWithFacebookWithPermission(){
        boolean started = false;
        if(getImageAsset() != null) {
            FrameLayout rootLayout = addLoadingView(context);
            started = true;

            // First tries the asset at -1 by -1; if that yields null, it decodes again capped at
            // 1000 by 1000.
            Bitmap image = UrlUtilities.getBitmapForAsset(getImageAsset(), -1, -1, context);
            if(image == null){
                image = UrlUtilities.getBitmapForAsset(getImageAsset(), reducedFacebookImageSize, reducedFacebookImageSize, context);
            }

            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .setCaption(getSubject())
                    .build();

            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            // The cast requires the context to be an Activity.
            FacebookService.shareContent((Activity) context, content);

            hideLoadingView(rootLayout);
        }
        return started;
    }

    private boolean shareWithEmail() {
        // Permission is requested whenever the context handles requests and either image getter is
        // non-null. The request returns true at once and the email is composed after the grant.
        if ((context instanceof PermissionsHelper.PermissionRequestHandler) && (getImageAsset() != null || getImageUrl() != null)) {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionsHelper.PermissionRequestHandler handler = ((PermissionsHelper.PermissionRequestHandler) context);
            handler.requestPermissions(permissions, permissionRequestCodes.Email.ordinal(), this, null);
            return true;
        }
        else {
            return shareWithEmailWithPermission();
        }
    }

    private boolean shareWithEmailWithPermission(){

        Intent intent = createBasicIntent();
        FrameLayout rootLayout = addLoadingView(context);

        // Image assets pass -1 so the bitmap comes directly from the asset data; URL images are
        // capped at 300 pixels.
        int imageSize = maxEmailImageSize;
        //if it's an image asset, get a bitmap directly from the data image
        if(this instanceof ShareableContentImageAsset){
            imageSize = -1;
        }

        Uri bitmapUri = getLocalUri(context, imageSize, imageSize);

        // When the email package constant differs from the Gmail one, the intent becomes
        // ACTION_SENDTO with a mailto: Uri and a read grant for the attachment. Otherwise it stays
        // ACTION_SEND, addressed directly to that package.
        if(!ShareChooser.SharePackage.EMAIL_PACKAGE.equals(ShareChooser.SharePackage.GMAIL_PACKAGE)){
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(Intent.ACTION_SENDTO);
            intent.setType(bitmapUri != null ? "image/jpeg" : "text/html");
            intent.setData(Uri.parse("mailto:"));
        }
        else{
            intent.setType(bitmapUri != null ? "image/jpeg" : "text/html");
            intent.setPackage(ShareChooser.SharePackage.EMAIL_PACKAGE);
        }

        String subject = getSubject();

        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

        String html = getHtml();
        // Html.fromHtml(String, int) exists from API 24; flag 0 is the legacy mode, matching the
        // one-argument form used on older versions.
        if(Build.VERSION.SDK_INT >= 24) {
            intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(html, 0));
        }
        else {
            intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(html));
        }

        if(bitmapUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
        }

        // The spinner hide is queued before the activity launch, whether or not the launch
        // succeeds.
        hideLoadingView(rootLayout);
        return startIntent(context, intent);
    }

    private boolean shareWithTwitter() {
        if ((context instanceof PermissionsHelper.PermissionRequestHandler) && (getImageAsset() != null || getImageUrl() != null)) {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionsHelper.PermissionRequestHandler handler = ((PermissionsHelper.PermissionRequestHandler) context);
            handler.requestPermissions(permissions, permissionRequestCodes.Twitter.ordinal(), this, null);
            return true;
        }
        else{
            return shareWithTwitterWithPermission();
        }
    }

    /**
     * The intent is pinned to the Twitter app's package, so startIntent returns false when that
     * app is not installed.
     */
    private boolean shareWithTwitterWithPermission() {
        Intent intent = createBasicIntent();
        FrameLayout rootLayout = addLoadingView(context);

        intent.setType("text/plain");
        intent.setPackage("com.twitter.android");
        intent.putExtra(Intent.EXTRA_TEXT, getTwitterText());
        String subject = getSubject();
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

        int imageSize = 300;
        //if it's an image asset, get a bitmap directly from the data image
        if(this instanceof ShareableContentImageAsset){
            imageSize = -1;
        }

        // If the first attempt gives no Uri, it retries at 1000 by 1000; this also covers image
        // assets whose -1 attempt failed. The tweet is sent as text only when both attempts fail.
        Uri bitmapUri = getLocalUri(context, imageSize, imageSize);
        if(bitmapUri == null) {
            //retry with a reduced image size
            imageSize = reducedTwitterImageSize;
            bitmapUri = getLocalUri(context, imageSize, imageSize);
        }
        if(bitmapUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
        }

        hideLoadingView(rootLayout);

        return startIntent(context, intent);
    }

    private boolean shareWithTextMessage() {

        boolean hasImage = (getImageAsset() != null || getImageUrl() != null);
        if (hasImage && context instanceof PermissionsHelper.PermissionRequestHandler) {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionsHelper.PermissionRequestHandler handler = ((PermissionsHelper.PermissionRequestHandler) context);
            handler.requestPermissions(permissions, permissionRequestCodes.TextMessage.ordinal(), this, null);
            return true;
        }
        else{
            return shareWithTextMessageWithPermission();
        }

    }

    private boolean shareWithTextMessageWithPermission() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        FrameLayout rootLayout = addLoadingView(context);

        intent.setType("text/plain");

        String message = getText();
        intent.putExtra(Intent.EXTRA_TEXT, message);

        int imageSize = 300;
        //if it's an image asset, get a bitmap directly from the data image
        if(this instanceof ShareableContentImageAsset){
            imageSize = -1;
        }

        Uri imageUri = getLocalUri(context, imageSize, imageSize);

        if(imageUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("image/*");
        }

        hideLoadingView(rootLayout);

        // resolveActivity returns null when no installed app accepts this intent, and the method
        // then returns false without trying to launch.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            return startIntent(context, intent);
        }
        else {
            return false;
        }
    }

    /**
     * Only write permission is requested, because this channel stores a bitmap rather than reading
     * a file. It returns false when there is no image asset.
     */
    private boolean shareWithPhotoGallery() {
        boolean started = false;
        if(getImageAsset() == null) {
        }
        else {
            started = true;
            if ((context instanceof PermissionsHelper.PermissionRequestHandler)) {
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                PermissionsHelper.PermissionRequestHandler handler = ((PermissionsHelper.PermissionRequestHandler) context);
                handler.requestPermissions(permissions, permissionRequestCodes.PhotoGallery.ordinal(), this, null);
            } else {
                started = shareWithPhotoGalleryWithPermission();
            }
        }
        return started;
    }

    /**
     * Returns true once the save has been attempted. The confirmation dialog appears only when
     * insertImage returns a non-null Uri string.
     */
    private boolean shareWithPhotoGalleryWithPermission() {
        if(getImageAsset() == null){
            return false;
        }

        FrameLayout rootLayout = addLoadingView(context);

        // Same two-step decode as the Facebook path: full size first, then capped at 1000 if that
        // returns null.
        Bitmap image = UrlUtilities.getBitmapForAsset(getImageAsset(), -1, -1, context);
        if(image == null){
            image = UrlUtilities.getBitmapForAsset(getImageAsset(), reducedFacebookImageSize, reducedFacebookImageSize, context);
        }

        ContentResolver contentResolver = context.getContentResolver();

        String title = "Shared from shareapps";
        // The same fixed string is used as both the title and the description of the gallery
        // entry.
        String imageURL = MediaStore.Images.Media.insertImage(contentResolver, image, title, title);

        hideLoadingView(rootLayout);

        if (imageURL != null) {
            // Posted to the main looper because this method can run on the AsyncTask thread
            // started by permissionGranted, and dialogs must be built on the UI thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(context)
                        .setMessage("Successfully saved to Camera Roll.")
                        .setPositiveButton(android.R.string.ok, null).show();                }
            });
        }

        return true;
    }

    /**
     * Substitutes placeholders into text. Organization name and website are used only if the
     * lookup callback runs before the defaults are applied, because the result is read from the
     * one-element array when the method returns. Any later callback write is lost.
     */
    String stringWithTemplatesReplaced(String text) {
        final String[] outtext = {text};
        OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization organization, ApiServiceErrorInfo error) {
                // A null organization or empty fields leave their placeholders for the default
                // replacements below.
                if(organization == null){
                    return;
                }
                if(!ApiUtilities.isStringNullOrEmpty(organization.name)){
                    outtext[0] = outtext[0].replace(organizationNameTemplate, organization.name);
                }
                if(!ApiUtilities.isStringNullOrEmpty(organization.webSiteUrl)) {
                    outtext[0] = outtext[0].replace(sourceUrlTemplate, organization.webSiteUrl);
                }
            }
        }, null);

        Context context = AppContext.context;
        // Any %sourceUrl% that is still present after the lookup gets the default URL.
        outtext[0] = outtext[0].replace(sourceUrlTemplate, defaultSourceUrl);
		// The organization and product placeholders are replaced only when the app name resource
		// is non-empty; otherwise they stay in the text.
		String productName = context.getString(R.string.app_name);
		if(!productName.isEmpty()) {
			outtext[0] = outtext[0].replace(organizationNameTemplate, defaultSourceUrl);
			outtext[0] = outtext[0].replace(productNameTemplate, productName);
		}

        return outtext[0];
    }

    /**
     * Plain-text footer for message bodies; sharedFooterHtml wraps the same text in small tags for
     * email HTML.
     */
    String sharedFooterText(){
        return stringWithTemplatesReplaced(defaultFooterText);
    }

    String sharedFooterHtml() {
        return "<small>" + stringWithTemplatesReplaced(defaultFooterText) + "</small>";
    }

    /**
     * The context must be an Activity, or the cast throws. Returns null when no view tagged
     * mainViewFrameLayout exists, and hideLoadingView then does nothing. The add is posted to the
     * layout's thread so the method can be called from the background thread.
     */
    private FrameLayout addLoadingView(Context context){

        Window window = ((Activity) context).getWindow();

        View view = window.getDecorView().getRootView();
         FrameLayout rootLayout = ((FrameLayout) view.findViewWithTag("mainViewFrameLayout"));

        if(rootLayout == null){
            return null;
        }

        loadingProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 200, Gravity.CENTER);
        loadingProgressBar.setLayoutParams(params);

        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                rootLayout.addView(loadingProgressBar);
            }
        });


        return rootLayout;
    }

    /**
     * The removal is posted to the same view queue as the add, so it runs after the spinner is
     * attached. The null check makes a second hide harmless.
     */
    private void hideLoadingView(FrameLayout rootLayout){
        if(rootLayout == null){
            return;
        }

        rootLayout.post(new Runnable() {
            @Override
            public void run() {

                if(loadingProgressBar == null){
                    return;
                }

                ((ViewManager) loadingProgressBar.getParent()).removeView(loadingProgressBar);
                loadingProgressBar = null;
            }
        });
    }

}
