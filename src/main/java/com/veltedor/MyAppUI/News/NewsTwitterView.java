/*
 * Renders a tweet-style feed row and its actions. onFinishInflate finds the child views and
 * applies theme colors once; configCell, which needs those fields and so must come after
 * inflation, fills them for one event and rebinds the tap and Share listeners. share is the one
 * step NewsInstagramView overrides, so both row kinds use the same layout and binding.
 */
package com.veltedor.MyAppUI.News;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ShareManager.ShareManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.DateAgo;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.GlideApp;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

/**
 * A tweet in the feed: its text and picture; a tap opens the post, Share shares it.
 */
public class NewsTwitterView extends FrameLayout {
    private TextView textView;
    private TextView dateTextView;
    private ImageView photoImageView;
    private Button shareButton;

    public NewsTwitterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = findViewById(R.id.textView);
        dateTextView = findViewById(R.id.dateTextView);
        photoImageView = findViewById(R.id.photoImageView);
        shareButton = findViewById(R.id.shareButton);
        textView.setTextColor(ThemeManager.currentTheme.darkTextColor);
        dateTextView.setTextColor(ThemeManager.currentTheme.mediumTextColor);
        shareButton.setTextColor(ThemeManager.currentTheme.iconColor);
    }

    public void configCell(final NewsEvent newsEvent, final Activity activity) {
        textView.setText(newsEvent.longDescription);
        dateTextView.setText(DateAgo.timeAgoSimple(newsEvent.postedDate));
        // Visibility is set on both branches because the row may be reused for another event and
        // would otherwise keep the previous setting.
        if (ApiUtilities.isStringNullOrEmpty(newsEvent.photoURI)) {
            photoImageView.setVisibility(View.GONE);
        } else {
            photoImageView.setVisibility(View.VISIBLE);
            GlideApp.with(getContext()).load(newsEvent.photoURI).into(photoImageView);
        }
        // Listeners are replaced on every call, so they capture the current event and activity
        // rather than those of an earlier binding.
        setOnClickListener(view -> LauncherUtilities.openUrl(activity, newsEvent.sourceURI));
        shareButton.setOnClickListener(view -> share(activity, newsEvent));
    }

    /**
     * Package-private hook; NewsInstagramView overrides it to share through
     * ShareManager.shareInstagram.
     */
    void share(Activity activity, NewsEvent newsEvent) {
        ShareManager.shareTwitter(activity, newsEvent);
    }
}
