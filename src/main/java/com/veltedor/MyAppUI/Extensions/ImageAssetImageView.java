/*
 * Displays an ImageAsset in an image view and requests a download size based on the view's own
 * dimensions. A static loader also puts an asset into any ImageView as a circle. Both paths wait
 * for a layout pass when the view has no width yet, because the requested size depends on it, and
 * then fetch a bitmap with Glide. Camera or video placeholders stand in when the asset is null,
 * has no URL or fails to load. An optional progress view is hidden once loading ends either way.
 */
package com.veltedor.MyAppUI.Extensions;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.GlideApp;

public class ImageAssetImageView extends AppCompatImageView {
    /**
     * 0 requests an image at the view's size, 1 at half that size, and any other value the source
     * URL. It is read from the useResolution attribute and defaults to 0.
     */
    private int useResolution;
    private ImageAsset imageAsset;

    public ImageAssetImageView(Context context) {
        super(context);
    }

    public ImageAssetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor a bundled drawable is shown, and no attributes are read and nothing
        // is loaded.
        if (isInEditMode()) {
            setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.tab_bar_icon_photos));

            return;
        }

        final TypedArray typedArray = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.ImageAssetImageView, 0, 0);

        try {
            this.useResolution = typedArray.getInt(R.styleable.ImageAssetImageView_useResolution, 0);
        }
        finally {
            typedArray.recycle();
        }

    }

    public void setAsset(ImageAsset asset, int visibilityIfNull) {
        this.setAsset(asset, visibilityIfNull, null);
    }

    public void setAsset(final ImageAsset asset, final int visibilityIfNull, final View progressView) {
        this.imageAsset = asset;

        // A null asset shows the camera drawable and applies the caller's visibility, for example
        // GONE to collapse the slot.
        if (imageAsset == null) {
            this.setImageResource(R.drawable.camera);
            this.setVisibility(visibilityIfNull);

            if (progressView != null) {
                progressView.setVisibility(View.INVISIBLE);
            }

            return;
        }

        this.setVisibility(VISIBLE);

        if (progressView != null) progressView.setVisibility(VISIBLE);

        // The URL size comes from getWidth and getHeight, so an unmeasured view defers the load
        // until its next size change instead of requesting a zero-size image.
        if (this.getWidth() == 0 || this.getVisibility() != View.VISIBLE) {
            this.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Layout passes that keep the same width and height are ignored, and the
                    // listener stays registered until the size actually changes.
                    if ((right - left) == (oldRight - oldLeft) && ((bottom - top) == (oldBottom - oldTop))) return;

                    // Removed before loading so each setAsset call triggers at most one load from
                    // this listener; an asset cleared since then loads nothing.
                    removeOnLayoutChangeListener(this);

                    // The load reads the field, not this call's argument, so the most recently set
                    // asset is the one fetched.
                    if (imageAsset != null)
                        loadImageAssetIntoImageView(progressView);
                }
            });
        }
        else {
            loadImageAssetIntoImageView(progressView);
        }
    }

    public static void loadAssetIntoCircularView(final ImageView imageView,
                                                 final ImageAsset imageAsset,
                                                 final TextView missingImageTextView,
                                                 final String missingImageText) {
        // The fallback text is shown up front and hidden only once a bitmap arrives.
        missingImageTextView.setText(missingImageText);
        missingImageTextView.setVisibility(View.VISIBLE);

        if (imageAsset == null) {
            imageView.setVisibility(View.GONE);

            return;
        }

        imageView.setVisibility(View.VISIBLE);

        // A view that already has a width loads right away; otherwise it uses the same
        // wait-for-size listener as setAsset.
        if (imageView.getWidth() != 0) {
            loadImageAssetIntoCircularImageView(imageView, imageAsset, missingImageTextView);

            return;
        }

        imageView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if ((right - left) == (oldRight - oldLeft) && ((bottom - top) == (oldBottom - oldTop)))
                    return;

                imageView.removeOnLayoutChangeListener(this);

                loadImageAssetIntoCircularImageView(imageView, imageAsset, missingImageTextView);
            }
        });
    }

    private static void loadImageAssetIntoCircularImageView(final ImageView imageView,
                                                            final ImageAsset imageAsset,
                                                            final TextView missingImageTextView) {
        // There are only two sizes: a 200-pixel-wide view requests 300 by 300, and a
        // 120-pixel-wide one requests 100 by 100.
        int thumbnailSize = imageView.getWidth() > 150 ? 300 : 100;
        String thumbnailUrl = imageAsset.getAbsoluteUrlString(thumbnailSize, thumbnailSize);

        // The application context ties the request to the app's lifecycle, not to the screen that
        // holds the view.
        GlideApp
                .with(AppContext.context)
                .asBitmap()
                .load(thumbnailUrl)
                .centerCrop()
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // A null bitmap swaps the image for the fallback text.
                        if (resource == null) {
                            missingImageTextView.setVisibility(View.VISIBLE);
                            imageView.setVisibility(View.GONE);
                        }
                        else {
                            // Wraps the bitmap so it draws as a circle.
                            RoundedBitmapDrawable cardDrawable = RoundedBitmapDrawableFactory.create(AppContext.context.getResources(), resource);
                            cardDrawable.setCircular(true);

                            imageView.setImageDrawable(cardDrawable);

                            missingImageTextView.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void loadImageAssetIntoImageView(final View progressView) {
        String urlString;

        // For a 400 by 300 view, mode 0 requests 400 by 300 and mode 1 requests 200 by 150.
        if (this.useResolution == 0) {
            urlString = this.imageAsset.getAbsoluteUrlString(this.getWidth(), this.getHeight());
        }
        else if (this.useResolution == 1) {
            urlString = this.imageAsset.getAbsoluteUrlString(this.getWidth() / 2, this.getHeight() / 2);
        }
        else {
            urlString = this.imageAsset.getSourceUrlString();
        }

        if (ApiUtilities.isStringNullOrEmpty(urlString)) {
            // With no URL, the placeholder follows the asset type: camera for images, video for
            // any other type.
            setImageResource(this.imageAsset.assetType == ImageAsset.MediaAssetType.Image ? R.drawable.camera : R.drawable.video);

            if (progressView != null) {
                progressView.setVisibility(View.INVISIBLE);
            }

            return;
        }

        GlideApp
                .with(getContext())
                .asBitmap()
                .load(urlString)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning true marks the failure as handled, so Glide applies no error
                        // handling of its own to the view and the placeholder set here stays.
                        setImageResource(imageAsset != null && imageAsset.assetType != ImageAsset.MediaAssetType.Image ? R.drawable.video : R.drawable.camera);

                        if (progressView != null) {
                            progressView.setVisibility(View.INVISIBLE);
                        }

                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (progressView != null) {
                            progressView.setVisibility(View.INVISIBLE);
                        }

                        // Returning false lets Glide put the bitmap into this view as usual.
                        return false;
                    }
                })
                .into(this);
    }
}
