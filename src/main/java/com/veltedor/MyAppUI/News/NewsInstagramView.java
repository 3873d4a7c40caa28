package com.veltedor.MyAppUI.News;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.veltedor.MyAppAPI.Managers.ShareManager.ShareManager;
import com.veltedor.MyAppAPI.Models.NewsEvent;

/**
 * An Instagram post in the feed, shown as a tweet is.
 */
public class NewsInstagramView extends NewsTwitterView {
    public NewsInstagramView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void share(Activity activity, NewsEvent newsEvent) {
        ShareManager.shareInstagram(activity, newsEvent);
    }
}
