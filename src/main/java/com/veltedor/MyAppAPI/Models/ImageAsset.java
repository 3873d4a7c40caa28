/*
 * Holds one media asset, image or video, read from API JSON, with its sized renditions as
 * ImageAssetItem objects and its uploader as an ImageAssetUser. The static factory turns null JSON
 * into a null asset. The helpers pick a display URL, format the uploader's name, ask
 * ImageAssetService for a sized URL, and pull a video id out of mediaUrl with android.net.Uri.
 */
package com.veltedor.MyAppAPI.Models;

import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Services.ImageAssetService;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.Date;
import java.util.List;

public class ImageAsset implements JsonSerializableObject<ImageAsset>, JsonSerializableCollection<ImageAsset> {
    public int id;
    public String caption;
    public MediaAssetType assetType;
    public String thumbnailUrl;
    public String mediaUrl;
    public List<ImageAssetItem> images;
    public int organizationId;
    public ImageAssetUser user;
    public Date createdOn;

    public enum MediaAssetType {
        Unknown(0),
        Image(1),
        Video(2);

        private int _value;
        MediaAssetType(int val) {
            _value = val;
        }
        public int getValue() {
            return _value;
        }
        /**
         * Codes with no matching constant, such as 3, map to Unknown rather than failing.
         */
        public static MediaAssetType fromInt(int value) {
            for(MediaAssetType type : values()) {
                if(type.getValue() == value) { return type; }
            }
            return MediaAssetType.Unknown;
        }
    }

    public ImageAsset() {

    }
    /**
     * The only way to build one from JSON outside the class, since the JSON constructor is
     * private.
     */
    public static ImageAsset getImageAsset(JsonObject json) {
        return json == null ? null : new ImageAsset(json);
    }
    private ImageAsset(JsonObject json) {
        deserialize(json);
    }

    public String getSourceUrlString() {
        // Prefers the first rendition's url and falls back to thumbnailUrl when the list is empty;
        // images must be non-null.
        return images.size() > 0 ? images.get(0).url : thumbnailUrl;
    }
    public String getUserName() {
        if(user == null) {  return "";   }

        String val = "";

        if(user.firstName != null) { val += user.firstName; }
        // The space is added only when a first name came before: first "A" and last "B" give "A
        // B", and a last name alone gives "B".
        if(user.lastName != null) { val += (user.firstName == null ? "" : " ") + user.lastName; }

        return val;
    }
    public String getAbsoluteUrlString(int width, int height) {
        return ImageAssetService.getUrlForAsset(this, width, height);
    }
    public String getYouTubeVideoId() {
        if(mediaUrl == null || mediaUrl.length() == 0){
            return null;
        }

        String id;
        Uri uri = Uri.parse(mediaUrl);
        // A watch URL such as ...watch?v=abc yields "abc" from its query; otherwise a youtu.be
        // host gives its last path segment, so youtu.be/abc also yields "abc".
        id = getQueryStringParameter(uri, "v");
        if (id != null) {
            return id;
        }
        else if(uri.getAuthority().equalsIgnoreCase("youtu.be")) {
            List<String> segments = uri.getPathSegments();
            return segments.get(segments.size() - 1);
        }
        return null;
    }
    public String getVimeoVideoId() {
        if(mediaUrl == null || mediaUrl.length() == 0){
            return null;
        }

        Uri uri = Uri.parse(mediaUrl);
        // The host must equal vimeo.com, ignoring case; vimeo.com/12345 yields "12345".
        if(uri.getAuthority().equalsIgnoreCase("vimeo.com")) {
            List<String> segments = uri.getPathSegments();
            return segments.get(segments.size() - 1);
        }
        return null;
    }
    private static String getQueryStringParameter(Uri uri, String name) {
        return uri.getQueryParameter(name);
    }

    /* BEGIN INTERFACE METHODS */
    @Override
    public ImageAsset deserialize(JsonObject json) {
        if(json == null) { return this; }
        JsonParseHelper jph = new JsonParseHelper(json);

        this.id = jph.getAsInt("Id");
        this.assetType = MediaAssetType.fromInt(jph.getAsInt("AssetType"));
        this.thumbnailUrl = jph.getAsString("ThumbnailURL");
        this.mediaUrl = jph.getAsString("MediaURL");
        // Renditions come from the "Images" array through ImageAssetItem's collection parser.
        this.images = new ImageAssetItem().deserializeCollection(jph.getAsArray("Images"));
        this.organizationId = jph.getAsInt("OrganizationId");
        this.user = ImageAssetUser.getImageAssetUser(jph.getAsJsonObject("User"));
        this.createdOn = jph.getAsDateUtc("CreatedOn");
        this.caption = jph.getAsString("Caption");

        return this;
    }
    @Override
    public List<ImageAsset> deserializeCollection(JsonArray json) {
        return JsonParseHelper.deserializeArray(json, ImageAsset.class);
    }
}
