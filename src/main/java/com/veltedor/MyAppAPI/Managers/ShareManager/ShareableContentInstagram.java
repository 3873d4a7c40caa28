package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.content.Context;

import com.veltedor.MyAppAPI.Models.NewsEvent;

/**
 * An Instagram post from the feed, shared as a tweet is.
 */
class ShareableContentInstagram extends ShareableContentTwitter {
    ShareableContentInstagram(Context context, NewsEvent newsEvent) {
        super(context, newsEvent);
    }

    @Override
    String getContentType() {
        // Only the content type differs from a tweet; text and image come from
        // ShareableContentTwitter.
        return "Instagram";
    }
}
