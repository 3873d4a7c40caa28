/*
 * Keeps one cached favorites album in memory and passes album requests through to AlbumService.
 * getAlbumDetails stores a new Album built from any successful load of album -1, the id used here
 * for favorites. favoriteAdded and favoriteDeleted then patch that cache in place, keeping its
 * assets sorted by createdOn and its photo and video counts in step. Both patch methods do nothing
 * until the cache exists.
 */
package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Services.AlbumService;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlbumManager {
    private static Album favorites;

    /**
     * With no cache, this asks AlbumService for album -1 directly, so this path leaves the cache
     * empty; only getAlbumDetails(-1, ...) fills it.
     */
    public static void getFavorites(ApiServiceCallback<Album> callback)
    {
        if (favorites != null)
            callback.result(favorites, null);
        else
            AlbumService.getAlbumDetails(-1, callback);
    }

    public static void favoriteAdded(ImageAsset asset)
    {
        if (favorites == null)
            return;
        if (favorites.imageAssets == null)
            favorites.imageAssets = new ArrayList<>();
        favorites.imageAssets.add(asset);
        // Re-sorting keeps the list ascending by createdOn wherever the new asset lands; asset
        // types other than Image or Video change neither count below.
        Collections.sort(favorites.imageAssets, new Comparator<ImageAsset>() {
            @Override
            public int compare(ImageAsset o1, ImageAsset o2) {
                return o1.createdOn.compareTo(o2.createdOn);
            }
        });
        if (asset.assetType == ImageAsset.MediaAssetType.Image)
            favorites.photoCount++;
        else if (asset.assetType == ImageAsset.MediaAssetType.Video)
            favorites.videoCount++;
    }

    public static void favoriteDeleted(final ImageAsset imageAsset)
    {
        if (favorites == null)
            return;
        if (favorites.imageAssets == null)
            favorites.imageAssets = new ArrayList<>();
        CollectionUtilities.remove(favorites.imageAssets, new CollectionUtilities.Predicate<ImageAsset>() {
            @Override
            public boolean evaluate(ImageAsset item) {
                // Matches by id rather than by object, so a different ImageAsset instance with the
                // same id still removes the cached entry.
                return item.id == imageAsset.id;
            }
        });
        Collections.sort(favorites.imageAssets, new Comparator<ImageAsset>() {
            @Override
            public int compare(ImageAsset o1, ImageAsset o2) {
                return o1.createdOn.compareTo(o2.createdOn);
            }
        });
        if (imageAsset.assetType == ImageAsset.MediaAssetType.Image)
            favorites.photoCount--;
        else if (imageAsset.assetType == ImageAsset.MediaAssetType.Video)
            favorites.videoCount--;
    }

    public static void getAlbumDetails(final int albumId, final ApiServiceCallback<Album> callback)
    {
        AlbumService.getAlbumDetails(albumId, new ApiServiceCallback<Album>() {
            @Override
            public void result(Album object, ApiServiceErrorInfo errorInfo) {
                // Caches favorites on every loaded result; a failure caches nothing.
                if ((albumId == -1) && (object != null))
                    favorites = new Album(object);

                callback.result(object, errorInfo);
            }
        });
    }

    /**
     * Appends any returned asset to the caller's album object, which must already have a non-null
     * imageAssets list, and hands that album back even when the upload failed, with the error
     * beside it.
     */
    public static void addImage(String mediaUrl, int width, int height, final Album album, final ApiServiceCallback<Album> callback)
    {
        AlbumService.addImage(mediaUrl, width, height, album.id, new ApiServiceCallback<ImageAsset>() {
            @Override
            public void result(ImageAsset object, ApiServiceErrorInfo errorInfo) {
                    if (object != null)
                        album.imageAssets.add(object);
                    callback.result(album, errorInfo);
            }
        });
    }

    public static void canUploadToAlbum(int albumId, ApiServiceCallback<GenericJsonSerializableObject> callback) { AlbumService.canUploadtoAlbum(albumId, callback);
    }
}
