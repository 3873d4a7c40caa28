package com.veltedor.MyAppAPI.Services;

import android.graphics.Bitmap;

/**
 * Where an uploaded image now lives, with the bitmap that was sent (its size goes to the server).
 */
public class UploadResponse {
    public String url;
    /**
     * Kept with the URL so the size of what was sent can go to the server.
     */
    public Bitmap uploadBitmap;

    /**
     * Package-private, so only classes in this package make one.
     */
    UploadResponse(String url, Bitmap uploadBitmap) {
        this.url = url;
        this.uploadBitmap = uploadBitmap;
    }
}
