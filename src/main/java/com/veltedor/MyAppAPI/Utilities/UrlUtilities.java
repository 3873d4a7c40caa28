/*
 * Image helpers for sharing and display. Glide fetches a bitmap synchronously from a URL or an
 * image asset. getLocalUriForBitmap writes a bitmap as a JPEG into the public Downloads folder and
 * wraps the file in a FileProvider content URI, and getLocalUriForDownloadedImageUrl chains a
 * fetch with that step. Other helpers turn EXIF orientation into an upright bitmap and resolve a
 * picked document URI to a MediaStore file path. Glide's get() blocks, so the fetch methods need a
 * background thread.
 */
package com.veltedor.MyAppAPI.Utilities;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.veltedor.MyAppAPI.Models.ImageAsset;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UrlUtilities
{
    //region Public Methods

    public static Uri getLocalUriForDownloadedImageUrl(Context context, String urlString, int maxWidth, int maxHeight)
    {
        try
        {
            // Passing -1 for both sizes fetches the original resolution; scaling to the limits
            // happens only when the file is written.
            Bitmap bitmap = getBitmapForUrl(urlString, -1, -1, context);
            return getLocalUriForBitmap(bitmap, maxWidth, maxHeight);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static Uri getLocalUriForBitmap(Bitmap imageBitmap, int maxWidth, int maxHeight)
    {
        try
        {
            if (imageBitmap == null)
                return null;

            // The timestamp in the name gives each call its own file.
            File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".jpg");
            f.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(f);
            // Only maxWidth decides whether to scale; -1 writes the bitmap at its own size.
            if (maxWidth == -1)
            {
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            }
            else
            {
                double aspectRatio = (double) imageBitmap.getWidth() / (double) imageBitmap.getHeight();

                int targetImageWidth;
                int targetImageHeight;

                // Landscape images are limited by width, portrait and square ones by height, and
                // none is enlarged. A 4000x3000 bitmap with maxWidth 1000 has ratio 1.333 and
                // becomes 1000x750, and 3000x4000 with maxHeight 1000 becomes 750x1000.
                if (aspectRatio > 1.0f)
                {
                    targetImageWidth = Math.min(maxWidth, imageBitmap.getWidth());
                    // The int cast truncates, so the derived side can come out one pixel short.
                    targetImageHeight = (int) (targetImageWidth / aspectRatio);
                }
                else
                {
                    targetImageHeight = Math.min(maxHeight, imageBitmap.getHeight());
                    targetImageWidth = (int) (targetImageHeight * aspectRatio);
                }

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(imageBitmap, targetImageWidth, targetImageHeight, false);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            }

            fos.close();

            // The authority is the package name plus a fixed suffix, and it must match a
            // FileProvider declared by the app.
            return FileProvider.getUriForFile(AppContext.context, AppContext.context.getPackageName() + ".com.veltedor.MyAppAPI.Managers.ShareManager", f);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap getBitmapForAsset(ImageAsset imageAsset, int width, int height, Context context)
    {
        try
        {
            // When either size is -1, the asset's source URL is used; otherwise the asset builds a
            // URL for the requested size.
            String imageUrl = (width == -1 || height == -1) ? imageAsset.getSourceUrlString() : imageAsset.getAbsoluteUrlString(width, height);
            return Glide.with(context)
                    .asBitmap()
                    .load(imageUrl)
                    .into(width, height)
                    .get();
        }
        catch (Exception e)
        {
            // Any failure, including an interrupted or failed load, gives null.
            return null;
        }
    }

    public static Bitmap getBitmapForUrl(String url, int width, int height, Context context)
    {
        try
        {
            return Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .into(width == -1 ? Target.SIZE_ORIGINAL : width, height == -1 ? Target.SIZE_ORIGINAL : height)
                    .get();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Rotates the bitmap by 90, 180 or 270 degrees as the image's EXIF orientation says. Every
     * other orientation value, mirrored ones included, gives a rotation of 0.
     */
    public static Bitmap getRotatedBitmap(Context imageContext, Uri imageUri, Bitmap originalBitmap)
    {
        ExifInterface exifInterface = null;
        try
        {
            InputStream in = imageContext.getContentResolver().openInputStream(imageUri);
            // Above API 23 the EXIF data is read from the content stream. Older versions pass the
            // URI's path to ExifInterface as a file path.
            if (Build.VERSION.SDK_INT > 23)
                exifInterface = new ExifInterface(in);
            else
                exifInterface = new ExifInterface(imageUri.getPath());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // A missing orientation tag, or EXIF that could not be read, counts as normal, giving no
        // rotation.
        String orientationString = (exifInterface != null) ? exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
        int orientation = (orientationString != null ? Integer.parseInt(orientationString) : ExifInterface.ORIENTATION_NORMAL);

        int rotationAngle = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
        {
            rotationAngle = 90;
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
        {
            rotationAngle = 180;
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
        {
            rotationAngle = 270;
        }

        Matrix matrix = new Matrix();
        // The pivot is the center. With filtering on, createBitmap sizes the output to the rotated
        // bounds, so 90 and 270 swap width and height.
        matrix.setRotate(rotationAngle, (float) originalBitmap.getWidth() / 2, (float) originalBitmap.getHeight() / 2);
        return Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
    }

    /**
     * Reads the first column of the document URI's first row and keeps the text after the last
     * colon as a MediaStore image id, so "image:42" gives "42". It then looks up that _ID among
     * external images and returns the DATA column.
     */
    public static String getImagePath(AppCompatActivity activity, Uri uri)
    {
        String path;
        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        String documentId = cursor.getString(0);
        documentId = documentId.substring(documentId.lastIndexOf(":") + 1);
        cursor.close();

        cursor = activity.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{documentId}, null);
        cursor.moveToFirst();
        path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();

        return path;
    }

    //endregion
}
