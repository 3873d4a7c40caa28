/*
 * Shares a calendar event. It builds plain message text, a hashtag tweet and an HTML email body
 * from the Event's fields, and offers the event photo as the attachment. The title, recurrence,
 * location, description and PDF link are each added only when present. The start and end dates are
 * always formatted, so both must be set.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.content.Context;

import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

class ShareableContentEvent extends ShareableContent {
    private Event event;
    private String subject = "Let's go!";
    /**
     * The intro's %organizationName% placeholder is filled by stringWithTemplatesReplaced in
     * getText.
     */
    private String textMessageIntro = "Remind me to tell you about this event from %organizationName%.";

    ShareableContentEvent(Context context, Event event){
        super(context);
        this.event = event;
    }

    @Override
    String getText(){
        // Lines are joined with CRLF. The footer always comes last, after optional title, date,
        // recurrence, location and description lines.
        String text = stringWithTemplatesReplaced(textMessageIntro);
        if(event.title != null && !event.title.isEmpty()){
            text += "\r\n" + event.title;
        }

        // SimpleDateFormat uses the device's default locale and time zone, so month and weekday
        // names follow the device settings.
        DateFormat dateFormat = new SimpleDateFormat("EEE MMM d, yyyy");
        DateFormat timeFormat = new SimpleDateFormat("h:mma");
        DateFormat dateTimeFormat = new SimpleDateFormat("EEE MMM d, yyyy h:mma");

        // A multi-day event shows the end as a full date and time; a same-day event shows only the
        // end time.
        text += "\r\nEvent Date: " + dateFormat.format(event.startDate) + " at " + timeFormat.format(event.startDate) + " - " + (event.isMultiDay() ? dateTimeFormat.format(event.endDate) : timeFormat.format(event.endDate)) + ".";

        String recurrenceText = event.recurrenceText();
        // The recurrence text is appended in parentheses directly after the date line's period,
        // without a line break.
        if(!recurrenceText.isEmpty()){
            text += "(" + recurrenceText + ")";
        }

        if(event.orgLocation != null && event.orgLocation.name != null && !event.orgLocation.name.isEmpty()) {
            text += "\r\nLocation: " + event.orgLocation.name + ".";
        }

        if(event.longDescription != null && !event.longDescription.isEmpty()){
            text += "\r\n" + event.longDescription;
        }

        text += "\r\n" + sharedFooterText();
        return text;
    }

    @Override
    String getTwitterText() {
        // Builds the hashtag by removing spaces and hyphens from the organization name, so a name
        // like "A B-C" becomes #ABC.
        String twitterText = "#" + stringWithTemplatesReplaced("%organizationName%").replace(" ", "").replace("-", "") + " " + event.title;
        if(!ApiUtilities.isStringNullOrEmpty(event.longDescription)){
            twitterText += ": " + event.longDescription;
        }

        // A second substitution pass fills any placeholders inside the title or description before
        // the text is truncated.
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
        return event.title;
    }

    @Override
    String getHtml(){
        String html = standardEmailStart;

        // A null title adds no header; an empty one still adds an empty large-text section.
        if(event.title == null){
            html += "";
        }
        else{
            html += htmlSectionLargeTextStart + event.title + htmlSectionLargeTextEnd;
        }

        DateFormat dateFormat = new SimpleDateFormat("EEE MMM d, yyyy");
        DateFormat timeFormat = new SimpleDateFormat("h:mma");

        String startDate = dateFormat.format(event.startDate);
        String startTime = timeFormat.format(event.startDate);
        DateFormat dateTimeFormat = new SimpleDateFormat("EEE MMM d, yyyy h:mma");
        String endDateTime = event.isMultiDay() ? dateTimeFormat.format(event.endDate) : timeFormat.format(event.endDate);

        html += htmlSectionRegularTextStart + "<b>Event start date: </b>" + startDate + " from " + startTime + " - " + endDateTime + htmlSectionRegularTextEnd;


        String recurrenceText = event.recurrenceText();
        if(!recurrenceText.isEmpty()){
            html+= htmlSectionRegularTextStart + recurrenceText + htmlSectionRegularTextEnd;
        }

        if(event.orgLocation != null && event.orgLocation.name != null && !event.orgLocation.name.isEmpty()) {
            html += htmlSectionRegularTextStart + "<b>Location: </b>" + event.orgLocation.name + htmlSectionRegularTextEnd;
        }

        if(event.longDescription != null && !event.longDescription.isEmpty()){
            html += htmlSectionRegularTextStart + event.longDescription + htmlSectionRegularTextEnd;
        }

        // The PDF URL is appended as plain text inside a div, not as a link element.
        if(event.pdf != null && event.pdf.url != null){
            html += "<div>View PDF: " + event.pdf.url + "</div>";
        }

        html += sharedFooterHtml();

        html += standardEmailEnd;

        return html;
    }

    @Override
    String getImageUrl(){
        // An empty string stands for no photo; getImageAsset still returns the photo itself, or
        // null, and getLocalUri prefers it.
        if(event.photo == null) {
            return "";
        }
        else{
            return event.photo.getSourceUrlString();
        }
    }

    @Override
    ImageAsset getImageAsset(){
        return event.photo;
    }

    @Override
    String getContentType() {
        return  "Event";
    }

}
