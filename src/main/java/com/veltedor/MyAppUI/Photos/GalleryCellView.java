/*
 * One cell of the photo gallery: after inflation it caches its image view and progress bar, and
 * configCell hands both to the image view to load an asset, then sets padding from the hasPadding
 * flag.
 */
package com.veltedor.MyAppUI.Photos;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.R;

public class GalleryCellView extends FrameLayout {

    // views
    private ImageAssetImageView imageView;
    private ProgressBar progressBar;

    // flags
    public boolean hasPadding;

    /* lifecycle */

    public GalleryCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* view creation */

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // save off the sub-views
        imageView = this.findViewById(R.id.imageView);
        progressBar = this.findViewById(R.id.progressBar);

        // apply theme
        applyTheme();
    }

    /* theme */

    private void applyTheme() {
    }

    /* configuring */

    public void configCell(ImageAsset imageAsset) {

        // setup the image
        imageView.setAsset(imageAsset, VISIBLE, progressBar);

        // add some padding when requested
        int padding = hasPadding ? 4 : 0;
        // Padding is in raw pixels. Setting 0 when the flag is off matters because a recycled cell
        // may still carry padding from a previous use.
        this.setPadding(padding, padding, padding, padding);
    }
}
