/*
 * Wraps the event feed and the user's own event list in authorized requests. Feed results arrive
 * as a list through a collection callback, and add and remove results arrive as generic objects
 * through a single-object callback.
 */
package com.veltedor.MyAppAPI.Services;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.Event;

import java.util.Date;

public class EventsService
{
    public static void getEventsFeed(Date startDate, Date endDate, final ApiServiceCollectionCallback<Event> callback)
    {
        // The feed goes through the collection path, so it gets the collection connect timeout.
        ApiService.apiCollectionRequest(ApiConstants.Services.eventsFeedUrl(startDate, endDate), HttpRequestType.GET, true, callback);
    }

    public static void addToUserEvents(int eventId, final ApiServiceCallback<GenericJsonSerializableObject> callback)
    {
        // Adding and removing call the same URL and differ only in using POST or DELETE.
        ApiService.apiRequest(ApiConstants.Services.updateUserEventsUrl(eventId), HttpRequestType.POST, true, callback);
    }

    public static void removeFromUserEvents(int eventId, final ApiServiceCallback<GenericJsonSerializableObject> callback)
    {
        ApiService.apiRequest(ApiConstants.Services.updateUserEventsUrl(eventId), HttpRequestType.DELETE, true, callback);
    }
}
