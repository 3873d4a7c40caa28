/*
 * Shows one image asset in an image view and, for a video, a play button that opens the media URL
 * in another app. The caller sets imageAsset before the view is created and toggles
 * setIsCurrentFragment; the current page loads the asset's source URL, other pages a URL built
 * with 300, 300, and changing the flag after the view exists reloads the image.
 */
package com.veltedor.MyAppUI.Photos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppUI.Extensions.TouchImageView;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.GlideApp;

/* shows a single image asset, with a play button for videos */

public class PhotosGallerySingleImageFragment extends Fragment {

    // private views
    private View view;
    private TouchImageView imageView;
    /**
     * Must be set before onCreateView, which reads it without a null check.
     */
    public ImageAsset imageAsset;

    WebView webView;
    private boolean isCurrentFragment = false;

    public void setIsCurrentFragment(boolean isCurrentFragment) {
        // Setting the same value again skips a needless reload.
        if (this.isCurrentFragment == isCurrentFragment) {
            return;
        }

        this.isCurrentFragment = isCurrentFragment;

        // Before the view exists the flag is only stored, and the first load in onCreateView picks
        // it up.
        if (this.imageView != null) {
            this.loadImageAssetIntoImageView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // create view
        this.view = inflater.inflate(R.layout.fragment_photos_gallery_single_image, container, false);
        this.imageView = (TouchImageView)this.view.findViewById(R.id.imageView);
        Button videoButton = (Button)this.view.findViewById(R.id.playVideoButton);
        this.webView = (WebView)this.view.findViewById(R.id.webView);

        this.imageView.setVisibility(View.INVISIBLE);
        videoButton.setVisibility(View.INVISIBLE);
        webView.setVisibility(View.INVISIBLE);

        // Only the image is shown by default; the web view stays invisible, and the play button is
        // revealed below only for videos.
        this.imageView.setVisibility(View.VISIBLE);
        loadImageAssetIntoImageView();

        if (this.imageAsset.assetType == ImageAsset.MediaAssetType.Video) {
            videoButton.setVisibility(View.VISIBLE);

            videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = PhotosGallerySingleImageFragment.this.imageAsset.mediaUrl;

                    if (url.indexOf("vimeo.com") != -1) {
                        String[] parts = url.split("/");
                        url = "https://player.vimeo.com/video/" + parts[parts.length - 1];
                    }

                    // ACTION_VIEW hands the URL to whichever installed app handles it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            });
        }

        this.applyTheme();
        return this.view;
    }

    // apply any theme changes

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;

        view.setBackgroundColor(theme.mediumBGColor);
        this.imageView.setBackgroundColor(theme.mediumBGColor);
    }

    private void loadImageAssetIntoImageView() {
        String url;

        if (this.isCurrentFragment) {
            url = this.imageAsset.getSourceUrlString();
        } else {
            // Pages other than the current one load the URL from getAbsoluteUrlString(300, 300)
            // instead of the source.
            url = this.imageAsset.getAbsoluteUrlString(300, 300);
        }

        // The result is decoded as a bitmap and set directly, so a later load replaces the picture
        // when it arrives.
        GlideApp
                .with(this.getContext())
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
    }
}
