/*
 * Holds one sized rendition of an image asset, read from a JSON object through JsonParseHelper,
 * with arrays of them parsed by JsonParseHelper.deserializeArray.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class ImageAssetItem implements JsonSerializableObject<ImageAssetItem>, JsonSerializableCollection<ImageAssetItem> {
    public int id;
    public String name;
    public String url;
    public int height;
    public int width;

    public ImageAssetItem() {

    }
    /**
     * A null object leaves id, height and width at 0 and the strings null.
     */
    public ImageAssetItem(JsonObject json) {
        deserialize(json);
    }

    @Override
    public ImageAssetItem deserialize(JsonObject json) {
        if(json == null) { return this; }

        JsonParseHelper jph = new JsonParseHelper(json);

        this.id = jph.getAsInt("Id");
        this.name = jph.getAsString("Name");
        // The URL is read from the "Uri" key, not "Url".
        this.url = jph.getAsString("Uri");
        this.height = jph.getAsInt("Height");
        this.width = jph.getAsInt("Width");

        return this;
    }
    @Override
    public List<ImageAssetItem> deserializeCollection(JsonArray json) {
        return JsonParseHelper.deserializeArray(json, ImageAssetItem.class);
    }
}
