/*
 * Renders one album row: onFinishInflate caches the image and three text views and colours the
 * text from the current theme, and configCell fills them for a given album. The content line
 * differs for folders and plain albums, and the image either loads the album's chosen asset or
 * falls back to a bundled placeholder. Because rows are recycled, configCell first clears any
 * Glide load still pending from the previous album, so a late result cannot overwrite this album's
 * image.
 */
package com.veltedor.MyAppUI.Photos;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.GlideApp;

public class AlbumCellView extends FrameLayout {

    // views
    private ImageAssetImageView imageView;
    private TextView nameTextView;
    private TextView descriptionTextView;
    private TextView contentTextView;

    /* lifecycle */

    public AlbumCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* view creation */

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // save off the sub-views
        imageView = this.findViewById(R.id.imageView);
        nameTextView = this.findViewById(R.id.nameTextView);
        descriptionTextView = this.findViewById(R.id.descriptionTextView);
        contentTextView = this.findViewById(R.id.contentTextView);

        // apply theme
        applyTheme();
    }

    /* theme */

    private void applyTheme() {

        ApplicationTheme theme = ThemeManager.currentTheme;

        nameTextView.setTextColor(theme.darkTextColor);
        descriptionTextView.setTextColor(theme.darkTextColor);
        contentTextView.setTextColor(theme.mediumTextColor);
    }

    /* configuring */

    public void configCell(Album album) {

        // setup the text
        nameTextView.setText(album.name);
        descriptionTextView.setText(album.description);

        // A folder shows its child count, so 3 children give "Sub Albums: 3"; otherwise 12 photos
        // and 2 videos give "Images: 12 Videos: 2".
        String contentStr = album.isFolder ? "Sub Albums: " + album.childAlbumCount :
            ("Images: " + album.photoCount + " Videos: " + album.videoCount);
        contentTextView.setText(contentStr);

        // setup the image
        GlideApp.with(getContext()).clear(imageView);

        ImageAsset imageAsset = album.getAlbumImage();

        // if one could not be found, then use the missing one
        if (imageAsset == null) {
            // The placeholder also replaces whatever image the recycled cell was still showing.
            imageView.setImageResource(R.drawable.missing_album);
        }
        // otherwise, the image can be loaded
        else {
            imageView.setAsset(imageAsset, INVISIBLE);
        }
    }
}
