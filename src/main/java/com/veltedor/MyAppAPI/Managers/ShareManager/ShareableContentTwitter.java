/*
 * Shares a feed NewsEvent that came from a tweet. The text is the news-item text with sourceURI
 * added on a new line when that is set. The image URL comes from the attached photo through the
 * superclass when there is one, else from photoURI, else an empty string.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.content.Context;

import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;

/**
 * A tweet from the feed: shared like a news item, with the post's link and its picture.
 */
class ShareableContentTwitter extends ShareableContentNewsEvent {
    private NewsEvent newsEvent;

    ShareableContentTwitter(Context context, NewsEvent newsEvent) {
        super(context, newsEvent);
        this.newsEvent = newsEvent;
    }

    @Override
    String getText() {
        String text = super.getText();
        return ApiUtilities.isStringNullOrEmpty(newsEvent.sourceURI) ? text : text + "\r\n" + newsEvent.sourceURI;
    }

    @Override
    String getImageUrl() {
        if (newsEvent.photo != null) {
            return super.getImageUrl();
        }
        return newsEvent.photoURI == null ? "" : newsEvent.photoURI;
    }

    @Override
    String getContentType() {
        return "Twitter";
    }
}
