/*
 * Picks a display URL for an ImageAsset and uploads a bitmap. getUrlForAsset makes one pass over
 * the renditions, tracking both the largest rendition and the smallest one that covers the
 * requested size. uploadImage chains two requests: a GET for a signed upload address, then a PUT
 * of the JPEG bytes to that address. It forwards upload progress, and an error from either step
 * reaches the caller with a null result, so the second request runs only after the first succeeds.
 */
package com.veltedor.MyAppAPI.Services;

import android.graphics.Bitmap;
import android.util.ArrayMap;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallbackWithProgress;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.ImageAssetItem;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.io.ByteArrayOutputStream;

public class ImageAssetService {
    /**
     * The smallest rendition that covers width x height, else the largest one; a video, or an
     * asset without renditions, gives its thumbnail.
     */
    public static String getUrlForAsset(ImageAsset asset, int width, int height) {
        if (asset.assetType == ImageAsset.MediaAssetType.Video || asset.images == null || asset.images.isEmpty()) {
            return asset.thumbnailUrl;
        }
        ImageAssetItem smallestCovering = null;
        ImageAssetItem largest = null;
        for (ImageAssetItem item : asset.images) {
            // Renditions are compared by area; for a 200x100 request with 300x300, 250x150 and
            // 1000x800, largest ends as 1000x800 and smallestCovering as 250x150.
            int area = item.width * item.height;
            // On equal areas the earlier rendition is kept.
            if (largest == null || area > largest.width * largest.height) {
                largest = item;
            }
            // Covering needs both sides at least as large as requested; a wide rendition too short
            // in height does not qualify.
            if (item.width >= width && item.height >= height && (smallestCovering == null || area < smallestCovering.width * smallestCovering.height)) {
                smallestCovering = item;
            }
        }
        // With nothing covering, for example a 2000x2000 request against the renditions above, the
        // largest, 1000x800, is used.
        return (smallestCovering != null ? smallestCovering : largest).url;
    }

    /**
     * Asks images/sas/{id} for an upload address, then sends the bitmap there as a JPEG with
     * progress. The answer's url is that address without its query (the signature).
     */
    public static void uploadImage(final Bitmap bitmap, String id, final ApiServiceCallbackWithProgress<UploadResponse> callback) {
        ApiService.apiRequest(ApiConstants.Services.getSasTokenUrl(id), HttpRequestType.GET, true, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject value, ApiServiceErrorInfo error) {
                if (error != null) {
                    callback.result(null, error);
                    return;
                }
                // The Url field of the token answer, signature query included; the PUT needs that
                // signature.
                final String uploadUrl = new JsonParseHelper(value.jsonObject).getAsString("Url");
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // JPEG at quality 80 of 100, held in memory as one byte array.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);

                ArrayMap<String, String> headers = new ArrayMap<>();
                headers.put("Content-Type", "image/jpeg");
                // Azure Blob Storage needs the BlockBlob type header to create a blob from a
                // single PUT.
                headers.put("x-ms-blob-type", "BlockBlob");
                ApiService.apiRequestWithByteArrayPostData(uploadUrl, HttpRequestType.PUT, headers, stream.toByteArray(), new ApiServiceCallbackWithProgress<GenericJsonSerializableObject>() {
                    @Override
                    public void progress(int percent) {
                        callback.progress(percent);
                    }

                    @Override
                    public void result(GenericJsonSerializableObject uploaded, ApiServiceErrorInfo uploadError) {
                        if (uploadError != null) {
                            callback.result(null, uploadError);
                            return;
                        }
                        // Removes the query so the stored URL carries no signature; a/b.jpg?sig=x
                        // becomes a/b.jpg, and a URL without '?' is kept whole.
                        int query = uploadUrl.indexOf('?');
                        // The same bitmap that was passed in is handed back with the URL.
                        callback.result(new UploadResponse(query < 0 ? uploadUrl : uploadUrl.substring(0, query), bitmap), null);
                    }
                });
            }
        });
    }
}
