/*
 * Models one newsfeed entry, whether news, an event or a social media post, parsed from API JSON.
 * The numeric "NewsFeedType" code is mapped to the nested enum. Event-only details such as dates,
 * RSVP links, recurrence and location are read from a nested "EventData" object and stay at their
 * defaults when it is absent. When recurrence data exists, its duration is computed from the start
 * and end dates. Equality and hash code both use only the id, so hash-based collections treat two
 * entries with the same id as one.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.Date;
import java.util.List;

public class NewsEvent implements JsonSerializableObject<NewsEvent>, JsonSerializableCollection<NewsEvent> {
    public int id;
    public boolean isPublished;
    public Date postedDate;
    public String title;
    public String description;
    public String longDescription;
    public NewsEventType newsFeedType;
    public ImageAsset photo;
    public PdfAsset pdf;
    public List<Integer> categoryIds;
    public Date startDate;
    public Date endDate;
    public String location;
    public OrganizationLocation orgLocation;
    public String callToActionText;
    public String callToActionLink;
    public String rsvpLink;
    public String rsvpGuestListLink;
    public boolean isUserEvent;
    public String socialMediaId;
    public String sourceURI;
    public String photoURI;
    public int albumId;
    public RecurrenceInfo recurrenceInfo;

    /**
     * Each constant carries the numeric code that the API sends in "NewsFeedType".
     */
    public enum NewsEventType {
        News(0),
        Event(1),
        Facebook(2),
        Twitter(3),
        Instagram(4),
        ;

        private int _value;

        NewsEventType(int value) {
            this._value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Linear search over the constants; an unknown code falls back to News, e.g. 3 gives
         * Twitter and 9 gives News.
         */
        public static NewsEventType fromInt(int i) {
            for (NewsEventType b : NewsEventType.values()) {
                if (b.getValue() == i) { return b; }
            }
            return News;
        }
    }

    public NewsEvent() {
    }

    public NewsEvent(JsonObject objData) {
        deserialize(objData);
    }

    @Override
    public NewsEvent deserialize(JsonObject objData) {
        if (objData == null) {
            return this;
        }

        JsonParseHelper jph = new JsonParseHelper(objData);

        this.id = jph.getAsInt("Id");
        this.isPublished = jph.getAsBoolean("IsPublished");
        // Dates are read through the UTC-aware getter.
        this.postedDate = jph.getAsDateUtc("PostDateUTC");
        this.title = jph.getAsString("Title");
        this.description = jph.getAsString("ShortDescription");
        this.longDescription = jph.getAsString("LongDescription");
        this.pdf = PdfAsset.getPdfAsset(jph.getAsJsonObject("Pdf"));
        this.photo = ImageAsset.getImageAsset(jph.getAsJsonObject("Photo"));

        this.callToActionText = jph.getAsString("CallToActionText");
        this.callToActionLink = jph.getAsString("CallToActionLink");

        this.sourceURI = jph.getAsString("SourceURI");
        this.photoURI = jph.getAsString("PhotoURI");
        this.socialMediaId = jph.getAsString("SocialMediaId");
        this.albumId = jph.getAsInt("AlbumId");
        this.newsFeedType = NewsEvent.NewsEventType.fromInt(jph.getAsInt("NewsFeedType"));
        this.categoryIds = jph.getAsArrayOfIntegers("CategoryIds");

        // Load Twitter photos over https
        if (this.newsFeedType == NewsEventType.Twitter) {
            this.photoURI = this.photoURI.replace("http:", "https:");
        }

        // Without "EventData" the start and end dates, location, RSVP links, isUserEvent,
        // recurrence and orgLocation keep their default values.
        JsonObject objEventData = jph.getAsJsonObject("EventData");
        if (objEventData != null) {
            JsonParseHelper eventDataParser = new JsonParseHelper(objEventData);
            this.startDate = eventDataParser.getAsDateUtc("StartDateUTC");
            this.endDate = eventDataParser.getAsDateUtc("EndDateUTC");
            this.pdf = PdfAsset.getPdfAsset(jph.getAsJsonObject("Pdf"));

            this.location = eventDataParser.getAsString("LocationText");
            this.rsvpLink = eventDataParser.getAsString("RSVPLink");
            this.rsvpGuestListLink = eventDataParser.getAsString("RSVPGuestListLink");
            this.isUserEvent = eventDataParser.getAsBoolean("IsMyEvent");
            this.recurrenceInfo = RecurrenceInfo.getRecurrenceInfo(eventDataParser.getAsJsonObject("Recurrence"));
            // Recurrence gets the event length in milliseconds; e.g. a start at 10:00 and an end
            // at 11:30 pass 5,400,000.
            if (this.recurrenceInfo != null) {
                long duration = 0;
                if ((this.endDate != null) && (this.startDate != null)) {
                    // Duration is the gap in milliseconds; with no end or start date it stays 0.
                    duration = this.endDate.getTime() - this.startDate.getTime();
                }
                this.recurrenceInfo.updateRecurrenceInfo(duration);
            }
            // Through the factory, this is null when "Location" is absent.
            this.orgLocation = OrganizationLocation.getOrganizationLocation(eventDataParser.getAsJsonObject("Location"));
        }


        return this;
    }

    @Override
    public List<NewsEvent> deserializeCollection(JsonArray arrData) {
        return JsonParseHelper.deserializeArray(arrData, NewsEvent.class);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NewsEvent)) {
            return false;
        } else {
            NewsEvent newsEvent = (NewsEvent)obj;
            return this.id == newsEvent.id;
        }
    }

    /**
     * By id, as equality is, so that equal items hash alike.
     */
    @Override
    public int hashCode() {
        return id;
    }

}
