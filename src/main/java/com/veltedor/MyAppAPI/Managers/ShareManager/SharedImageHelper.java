/*
 * Resolves a local Uri for an image that comes from an ImageAsset, a URL string or a Bitmap, and
 * each constructor sets just one of these. getLocalUri tries the asset's URL first, then the
 * stored URL, then the bitmap. It returns the first non-null Uri that UrlUtilities gives back, or
 * null when every source is missing or fails.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.UrlUtilities;

public class SharedImageHelper {
    private ImageAsset imageAsset;
    private String imageUrl;
    private Bitmap bitmap;

    public SharedImageHelper(ImageAsset asset){
        imageAsset = asset;
    }

    public SharedImageHelper (String url){
        this.imageUrl = url;
    }

    public SharedImageHelper (Bitmap bitmap){
        this.bitmap = bitmap;
    }

    public Uri getLocalUri(Context appContext, int width, int height){
        Uri uri;

        // This local imageUrl shadows the field of the same name. A video asset yields its
        // thumbnail URL, and a negative size such as width -1 yields the source URL instead of a
        // sized one.
        String imageUrl = getUrlForAsset(width, height);
        if (imageUrl != null && !imageUrl.isEmpty()) {
            uri = UrlUtilities.getLocalUriForDownloadedImageUrl(appContext, imageUrl, width, height);
            if (uri != null) {
                return uri;
            }
        }

        if(!ApiUtilities.isStringNullOrEmpty(this.imageUrl)){
            uri = UrlUtilities.getLocalUriForDownloadedImageUrl(appContext, this.imageUrl, width, height);
            if (uri != null) {
                return uri;
            }
        }

        if (bitmap != null) {
            uri = UrlUtilities.getLocalUriForBitmap(bitmap, width, height);
            if (uri != null) {
                return uri;
            }
        }

        return null;
    }

    /**
     * Returns null when the helper was built from a URL or a Bitmap, so getLocalUri skips straight
     * to the next source.
     */
    private String getUrlForAsset(int width, int height){
        if (this.imageAsset == null) {
            return null;
        }

        if (this.imageAsset.assetType == ImageAsset.MediaAssetType.Video){
            return this.imageAsset.thumbnailUrl;
        }

        if(width < 0 || height < 0){
            return (this.imageAsset.getSourceUrlString());
        }
        else {
            return this.imageAsset.getAbsoluteUrlString(width, height);
        }
    }
}
