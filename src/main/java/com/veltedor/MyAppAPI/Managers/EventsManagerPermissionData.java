package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.Event;

/**
 * What an add or remove needs once the calendar permission is granted.
 */
class EventsManagerPermissionData {
    /**
     * True to add the event and false to remove it, once permission is granted.
     */
    final boolean addingToEvents;
    final Event event;
    final ApiServiceCallback<Event> callback;

    EventsManagerPermissionData(boolean addingToEvents, Event event, ApiServiceCallback<Event> callback) {
        this.addingToEvents = addingToEvents;
        this.event = event;
        this.callback = callback;
    }
}
