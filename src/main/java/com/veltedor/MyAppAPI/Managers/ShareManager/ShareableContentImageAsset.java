/*
 * Builds the plain text, HTML, subject and title for sharing one ImageAsset, plus its image URL
 * and whether it can go to the gallery. Both text forms begin with introText after template
 * replacement. They add the caption as its own paragraph only when it has text, and end with the
 * footer that ShareableContent supplies. The HTML wraps each paragraph in the base class's section
 * markers between the standard email start and end.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.content.Context;

import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;

/**
 * Shareable wrapper for a photo or video; only an image can be saved to the phone's gallery.
 */
class ShareableContentImageAsset extends ShareableContent {
    private ImageAsset imageAsset;
    /**
     * Fixed subject, the same for every image.
     */
    private String subject = "I thought you might like this!";
    /**
     * The base class's stringWithTemplatesReplaced fills the %organizationName% placeholder.
     */
    private String introText = "Check out this photo from %organizationName%.";

    ShareableContentImageAsset(Context context, ImageAsset imageAsset) {
        super(context);
        this.imageAsset = imageAsset;
    }

    @Override
    String getText() {
        String text = stringWithTemplatesReplaced(introText);
        if (!ApiUtilities.isStringNullOrEmpty(imageAsset.caption)) {
            // Paragraphs are joined with CRLF; a caption "Team photo" gives the intro, a line
            // break, "Team photo", a line break, then the footer.
            text += "\r\n" + imageAsset.caption;
        }
        return text + "\r\n" + sharedFooterText();
    }

    @Override
    String getSubject() {
        return subject;
    }

    @Override
    String getTitle() {
        // Returned as is, so it may be null or empty, unlike in getText and getHtml, which check
        // it.
        return imageAsset.caption;
    }

    @Override
    String getHtml() {
        String html = standardEmailStart + htmlSectionRegularTextStart + stringWithTemplatesReplaced(introText) + htmlSectionRegularTextEnd;
        if (!ApiUtilities.isStringNullOrEmpty(imageAsset.caption)) {
            html += htmlSectionRegularTextStart + imageAsset.caption + htmlSectionRegularTextEnd;
        }
        return html + sharedFooterHtml() + standardEmailEnd;
    }

    @Override
    String getImageUrl() {
        return imageAsset.getSourceUrlString();
    }

    @Override
    ImageAsset getImageAsset() {
        return imageAsset;
    }

    @Override
    boolean isShareableToPhotoGallery() {
        // A video gives false, so only still images are offered for the gallery.
        return imageAsset.assetType == ImageAsset.MediaAssetType.Image;
    }

    @Override
    String getContentType() {
        return "ImageAsset";
    }
}
