/*
 * Holds its own list of face sample ImageAssets for the photo grid and shows each one in a
 * GalleryCellView with padding. updateData replaces the whole list with the given samples.
 */
package com.veltedor.MyAppUI.Children;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppUI.Photos.GalleryCellView;
import com.veltedor.MyAppUI.R;

import java.util.ArrayList;
import java.util.List;

/**
 Array adapter that shows a child's enrolled face detection samples
 */
class ChildPhotosArrayAdapter extends ArrayAdapter<ImageAsset> {
	private LayoutInflater inflater=null;

	ChildPhotosArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId, new ArrayList<ImageAsset>());

		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	void updateData(List<ImageAsset> faceDetectionSamples) {
		// A null list leaves the grid empty; otherwise addAll adds every sample after clearing.
		this.clear();
		if (faceDetectionSamples==null)
			notifyDataSetChanged();
		else
			addAll(faceDetectionSamples);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is a GalleryCellView; otherwise the gallery cell
		// layout is inflated.
		GalleryCellView galleryCellView = (convertView instanceof GalleryCellView) ? (GalleryCellView)convertView : (GalleryCellView)inflater.inflate(R.layout.fragment_photos_gallery_image_view, parent, false);
		galleryCellView.hasPadding=true;
		galleryCellView.configCell(getItem(position));
		return galleryCellView;
	}
}
