/*
 * Backs the photo gallery view: updateData replaces the image assets, and getView builds or reuses
 * one GalleryCellView per asset.
 */
package com.veltedor.MyAppUI.Photos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppUI.R;

import java.util.ArrayList;
import java.util.List;

class PhotosGalleryArrayAdapter extends ArrayAdapter<ImageAsset>
{
    private LayoutInflater inflater = null;

    /* lifecycle */

    PhotosGalleryArrayAdapter(Context context, int textViewResourceId) {

        // Starts from its own empty ArrayList, so its items are only what updateData adds.
        super(context, textViewResourceId, new ArrayList<ImageAsset>());

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /* updating */

    void updateData(List<ImageAsset> data)
    {
        clear();

        if (data == null)
        {
            notifyDataSetChanged();
            return;
        }

        // ArrayAdapter's clear and addAll notify observers themselves while notify-on-change keeps
        // its default of on.
        addAll(data);
    }

    /* selecting */

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent)
    {
        // A recycled view is reused only when it is a GalleryCellView; otherwise the gallery image
        // layout is inflated, and its root must be a GalleryCellView.
        GalleryCellView cell = ((view instanceof GalleryCellView) ? (GalleryCellView)view :
                (GalleryCellView)inflater.inflate(R.layout.fragment_photos_gallery_image_view, parent, false));

        // setup the cell
        cell.configCell(getItem(position));

        return cell;
    }
}
