package com.veltedor.MyAppAPI.Models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

/**
 * Album model read from server JSON. Equality and hash depend only on id.
 */
public class Album implements JsonSerializableObject<Album>, JsonSerializableCollection<Album> {
    public int id = 0;
    public String name;
    public String description;
    public ImageAsset photo;
    public int parentId;
    public int order;

    public List<ImageAsset> imageAssets;
    public List<Album> childAlbums;
    public int photoCount;
    public int videoCount;
    public boolean isFolder;
    public int childAlbumCount;
    public List<Integer> categoryIds;

    public Album parentAlbum;

    public Album() { }

    public Album(JsonObject jsonObject){
        deserialize(jsonObject);
    }

    /**
     * The copy does not take id, parentId, childAlbumCount or parentAlbum, so a copy has id 0 and
     * equals every other album with id 0.
     */
    public Album(Album album) {
        name = album.name;
        description = album.description;
        order = album.order;
        photo = album.photo;
        imageAssets = CollectionUtilities.clone(album.imageAssets, imageAsset -> imageAsset);
        childAlbums = CollectionUtilities.clone(album.childAlbums, album1 -> album1);
        // This reassignment discards the cloned list, so the copy shares the source's childAlbums
        // list. categoryIds is shared the same way.
        childAlbums = album.childAlbums;
        photoCount = album.photoCount;
        videoCount = album.videoCount;
        isFolder = album.isFolder;
        categoryIds = album.categoryIds;
    }

    /**
     * Gson fills fields by reflection and bypasses deserialize. This means the JSON keys must be
     * the Java field names, not the server's capitalized keys.
     */
    public static Album albumFromSerializedString(String serializedString){
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        Gson gson = builder.create();

        return gson.fromJson(serializedString, Album.class);
    }

    /**
     * Populates this object with data from the provided json.
     *
     * @param json The json data to parse
     * @return this
     */
    @Override
    public Album deserialize(JsonObject json) {
        if (json == null) return this;
        JsonParseHelper jsonParseHelper = new JsonParseHelper(json);

        id = jsonParseHelper.getAsInt("Id");
        name = jsonParseHelper.getAsString("Name");
        description = jsonParseHelper.getAsString("Description");
        order = jsonParseHelper.getAsInt("Order");
        parentId = jsonParseHelper.getAsInt("ParentId");
        // The server sends the cover image under "Thumbnail", and it is stored as photo.
        photo = ImageAsset.getImageAsset(jsonParseHelper.getAsJsonObject("Thumbnail"));
        imageAssets = (new ImageAsset()).deserializeCollection(jsonParseHelper.getAsArray("ImageAssets"));
        childAlbums = (new Album()).deserializeCollection(jsonParseHelper.getAsArray("ChildAlbums"));
        photoCount = jsonParseHelper.getAsInt("PhotosCount");
        videoCount = jsonParseHelper.getAsInt("VideosCount");
        isFolder = jsonParseHelper.getAsBoolean("IsFolder");
        childAlbumCount = jsonParseHelper.getAsInt("ChildAlbumCount");

        categoryIds = jsonParseHelper.getAsArrayOfIntegers("CategoryIds");

        return this;
    }

    /**
     * Parses the provided json array and returns a new list of object.
     *
     * @param json The json data to parse
     * @return A list of deserialized objects.
     */
    @Override
    public List<Album> deserializeCollection(JsonArray json) {
        return JsonParseHelper.deserializeArray(json, Album.class);
    }

    /**
     * An explicit photo wins. Otherwise the first image found by a depth-first walk of the
     * children is used, and null if there is none.
     */
    public ImageAsset getAlbumImage(){
        if (this.photo != null) {
            return photo;
        }

        return getFirstAlbumImageFromChildren(this);
    }

    /**
     * Depth-first and pre-order: an album's own first image beats anything in its children. An
     * album nested inside itself would recurse without end.
     */
    private ImageAsset getFirstAlbumImageFromChildren(Album album) {
        if(album.imageAssets != null && album.imageAssets.size() > 0) {
            return album.imageAssets.get(0);
        }

        //No images in this level. Check children
        if (ApiUtilities.isCollectionNullOrEmpty(album.childAlbums)){
            return null;
        }

        for (Album childAlbum : album.childAlbums) {
            ImageAsset firstImage = getFirstAlbumImageFromChildren(childAlbum);
            if(firstImage != null){
                return firstImage;
            }
        }

        return null;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Two Album objects are considered to be equal if they have the same Id
     * Two Album objects with the same Id are, in effect, the same album.
     *
     */
    @Override
    public boolean equals(Object givenObject) {
        if (!(givenObject instanceof Album)){
            return false;
        }

        Album that = (Album)givenObject;

        return this.id == that.id;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Using the Album's id to create a simple, consistent hashcode.
     */
    @Override
    public int hashCode() {
        // Matches equals by using only id. For example, id 5 hashes to 42.
        int prime = 37;
        int result = prime + id;
        return result;
    }
}
