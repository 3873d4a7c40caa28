/*
 * Builds album requests and hands them to the shared request dispatcher, which delivers the
 * deserialized model or an error through the callback. Each of these calls asks for authorization,
 * so the stored access token is sent whenever one exists. With no network the callback runs at
 * once with an error and no request is made.
 */
package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ImageAsset;

public class AlbumService {
    // Get Album
    public static void getAlbumDetails(int albumId, final ApiServiceCallback<Album> serviceCallback){
        ApiService.apiRequest(ApiConstants.Services.albumURL(albumId), HttpRequestType.GET, true, serviceCallback);
    }

    public static void addImage(String imageUrl, int width, int height, int albumId, final ApiServiceCallback<ImageAsset> serviceCallback){

        JsonObject data = new JsonObject();
        // The body is sent as JSON carrying the image asset type and the caller's URL and pixel
        // dimensions, and the reply is deserialized into an image asset.
        data.addProperty("AssetType", ImageAsset.MediaAssetType.Image.getValue());
        data.addProperty("Url", imageUrl);
        data.addProperty("Width", width);
        data.addProperty("Height", height);

        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.albumAddMediaUrl(albumId), HttpRequestType.POST, data, true, serviceCallback);
    }

    public static void canUploadtoAlbum(int albumId, final ApiServiceCallback<GenericJsonSerializableObject> serviceCallback){
        ApiService.apiRequest(ApiConstants.Services.canUploadToAlbumUrl(albumId), HttpRequestType.GET, true, serviceCallback);
    }
}
