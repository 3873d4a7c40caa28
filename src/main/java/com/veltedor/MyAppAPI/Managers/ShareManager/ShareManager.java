/*
 * Public entry point for sharing: each method wraps its model in the matching ShareableContent
 * subclass and hands it to ShareChooser.share, which shows the target dialog. The methods differ
 * only in which wrapper they build. The Twitter and Instagram variants also go through the same
 * chooser, so the user still picks from the installed-target list. The wrapper decides what is
 * sent for each chosen label.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.content.Context;

import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.NewsEvent;

public class ShareManager
{
    /* News Share Methods */
    public static void shareNewsEvent(Context context, NewsEvent newsEvent)
    {
        ShareableContent shareableContent = new ShareableContentNewsEvent(context, newsEvent);
        ShareChooser.share(shareableContent);
    }

    public static void shareEvent(Context context, Event event)
    {
        ShareableContent shareableContent = new ShareableContentEvent(context, event);
        ShareChooser.share(shareableContent);
    }

    public static void shareTwitter(Context context, NewsEvent newsEvent)
    {
        ShareableContent shareableContent = new ShareableContentTwitter(context, newsEvent);
        ShareChooser.share(shareableContent);
    }

    public static void shareInstagram(Context context, NewsEvent newsEvent)
    {
        ShareableContent shareableContent = new ShareableContentInstagram(context, newsEvent);
        ShareChooser.share(shareableContent);
    }

    public static void shareImageAsset(Context context, ImageAsset imageAsset)
    {
        ShareableContent shareableContent = new ShareableContentImageAsset(context, imageAsset);
        ShareChooser.share(shareableContent);
    }
}
