/*
 * Fills a themed news row for one event and keeps that event on the view so a tap can find it.
 * onFinishInflate looks up the children and colors them from the current theme; configCell then
 * binds one event's title, relative date, summary and picture.
 */
package com.veltedor.MyAppUI.News;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Utilities.DateAgo;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.R;

/**
 * A news or event row of the feed: title, how long ago it was posted, picture and summary.
 */
public class NewsView extends FrameLayout {
    /**
     * Public so NewsFragment.onItemClicked can read the tapped row's event; it stays null until
     * configCell runs.
     */
    public NewsEvent newsEvent;
    private TextView titleTextView;
    private TextView dateTextView;
    private TextView descriptionTextView;
    private ImageAssetImageView imageView;

    public NewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleTextView = findViewById(R.id.titleTextView);
        dateTextView = findViewById(R.id.dateTextView);
        descriptionTextView = findViewById(R.id.descriptionTextView);
        imageView = findViewById(R.id.imageView);
        titleTextView.setTextColor(ThemeManager.currentTheme.darkTextColor);
        dateTextView.setTextColor(ThemeManager.currentTheme.mediumTextColor);
        descriptionTextView.setTextColor(ThemeManager.currentTheme.darkTextColor);
    }

    public void configCell(NewsEvent newsEvent, NewsFragment newsFragment) {
        // Stored first, so a reused row points at the event it now shows.
        this.newsEvent = newsEvent;
        titleTextView.setText(newsEvent.title);
        dateTextView.setText(DateAgo.timeAgoSimple(newsEvent.postedDate));
        descriptionTextView.setText(newsEvent.description);
        imageView.setAsset(newsEvent.photo, View.GONE);
    }
}
