/*
 * Shares a news item. It builds a short message, a hashtag tweet and an HTML email from the
 * NewsEvent's title, description and PDF link, and exposes its photo as the attachment. Fields are
 * checked only against null, so an empty title or description still adds its line or section.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.content.Context;

import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;

class ShareableContentNewsEvent extends ShareableContent {
    private NewsEvent newsEvent;
    private String subject = "I thought you might be interested in this!";
    /**
     * textMessageIntro opens the plain message and introText opens the email; each placeholder is
     * filled by stringWithTemplatesReplaced.
     */
    private String textMessageIntro = "Remind me to tell you about this bit of news from %organizationName%.";
    private String introText =  "I thought you might be interested in this bit of news from %organizationName%.";

    ShareableContentNewsEvent(Context context, NewsEvent newsEvent){
        super(context);
        this.newsEvent = newsEvent;
    }

    @Override
    String getText(){
        // Unlike the event version, the message holds only the intro, the title and the footer;
        // the description is left out.
        String text = stringWithTemplatesReplaced(textMessageIntro);
        if(newsEvent.title != null){
            text += "\r\n" + newsEvent.title;
        }

        text += "\r\n" + sharedFooterText();
        return text;
    }

    @Override
    String getTwitterText() {

        // A null title becomes an empty string, so the tweet may hold only the hashtag, the
        // description and the via suffix.
        String twitterText = "#" + stringWithTemplatesReplaced("%organizationName%").replace(" ", "").replace("-", "") + " " + (newsEvent.title == null ? "" : newsEvent.title);
        if(!ApiUtilities.isStringNullOrEmpty(newsEvent.longDescription)){
            twitterText += ": " + newsEvent.longDescription;
        }

        // A second substitution pass fills placeholders inside the title or description before
        // getTwitterTextWithViaAppended truncates to 115 characters.
        twitterText = stringWithTemplatesReplaced(twitterText);

        twitterText = getTwitterTextWithViaAppended(twitterText);
        return twitterText;
    }

    @Override
    String getSubject(){
        return subject;
    }

    @Override
    String getTitle(){
        return newsEvent.title;
    }

    @Override
    String getHtml(){
        String html = standardEmailStart;

        // The intro sentence comes before the large title header, which is the reverse of the
        // event email layout.
        html += htmlSectionRegularTextStart + stringWithTemplatesReplaced(introText) + htmlSectionRegularTextEnd;

        if(newsEvent.title != null){
            html += htmlSectionLargeTextStart + newsEvent.title + htmlSectionLargeTextEnd;
        }

        if(newsEvent.longDescription != null){
            html += htmlSectionRegularTextStart + newsEvent.longDescription + htmlSectionRegularTextEnd;
        }

        if(newsEvent.pdf != null && newsEvent.pdf.url != null){
            html+= "<div>View PDF: " + newsEvent.pdf.url + "</div>";
        }

        html += sharedFooterHtml();

        html += standardEmailEnd;

        return html;
    }

    @Override
    String getImageUrl(){
        // Returns an empty string when there is no photo; getImageAsset still returns the photo
        // itself, or null.
        if(newsEvent.photo == null) {
            return "";
        }
        else{
            return newsEvent.photo.getSourceUrlString();
        }
    }

    @Override
    ImageAsset getImageAsset(){
        return newsEvent.photo;
    }

    @Override
    String getContentType() {
        return  "NewsEvent";
    }

}
