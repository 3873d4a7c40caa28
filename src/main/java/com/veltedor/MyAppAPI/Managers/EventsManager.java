/*
 * Fetches the event feed and adds or removes events from the member's own list, optionally
 * mirroring the change to the device calendar. getEvents first hands over the last fetched list,
 * then replaces it from the server. Adding and removing run in this order: server call, member
 * update, calendar write, callback. When a calendar write is wanted and the context can request
 * permissions, the work waits for the permission result. That result arrives in permissionGranted
 * on a throwaway EventsManager, with the pending action carried as pass-through data.
 */
package com.veltedor.MyAppAPI.Managers;

import android.Manifest;
import android.content.Context;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Services.EventsService;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.PermissionsHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventsManager implements PermissionsHelper.PermissionRequestor {

    /**
     * Last fetched feed, shared across all date ranges: it is null before the first fetch and
     * otherwise holds whatever range was requested last.
     */
    private static List<Event> list;

    public static void getEvents(Date startDate, Date endDate, ApiServiceCollectionCallback<Event> fromCache, final ApiServiceCollectionCallback<Event> fromWeb)
    {
        // The cached list goes out synchronously before any request, so fromCache may receive
        // null; passing a null fromWeb makes this a cache-only read with no request.
        if (fromCache != null)
            fromCache.result(list, null);
        if (fromWeb == null)
            return;

        EventsService.getEventsFeed(startDate, endDate, new ApiServiceCollectionCallback<Event>() {

            @Override
            public void result(List<Event> objectList, ApiServiceErrorInfo errorInfo) {
                if (errorInfo != null) {
                    // A failed fetch swaps the cache for an empty list, so a later cache read gets
                    // an empty list, not stale or null data.
                    list = new ArrayList<>();
                    fromWeb.result(null, errorInfo);
                    return;
                }
                list = objectList;
                fromWeb.result(objectList, null);
            }
        });

    }
    public static void addToUserEvents(Context context, final Event event, final boolean storeToCalendar, final ApiServiceCallback<Event> callback)
    {
        // When the context cannot request permissions, the calendar write still goes ahead without
        // asking for them.
        if (storeToCalendar && context instanceof PermissionsHelper.PermissionRequestHandler) {
            // Packs the direction flag, event and callback so permissionGranted can resume the
            // same action.
            EventsManagerPermissionData permissionData = new EventsManagerPermissionData(true, event, callback);
            ((PermissionsHelper.PermissionRequestHandler) context).requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, PermissionsHelper.REQUEST_CALENDAR_PERMISSION_CODE, new EventsManager(), permissionData);
        } else {
            addToUserEventsWithPermissions(event, storeToCalendar, callback);
        }
    }

    private static void addToUserEventsWithPermissions(final Event event, final boolean storeToCalendar, final ApiServiceCallback<Event> callback)
    {
        EventsService.addToUserEvents(event.id, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject object, ApiServiceErrorInfo errorInfo) {
                if (errorInfo != null) {
                    callback.result(null, errorInfo);
                } else {
                    // The member update and calendar write happen only after the server accepted
                    // the change, so a server error leaves local state untouched.
                    MembersManager.getMember(new ApiServiceCallback<Member>() {
                        @Override
                        public void result(Member object, ApiServiceErrorInfo errorInfo) {
                            // The server has the event; a member that failed to load is left as
                            // it is.
                            if (object != null)
                                object.addUserEvent(event);
                            if (storeToCalendar) {
                                CalendarManager.addEvent(event);
                            }
                            callback.result(event, null);
                        }
                    }, null);
                }
            }
        });
    }

    public static void removeFromUserEvents(Context context, final Event event, final boolean storeToCalendar, final ApiServiceCallback<Event> callback)
    {
        if (storeToCalendar && context instanceof PermissionsHelper.PermissionRequestHandler) {
            // Same as adding but flagged false, so permissionGranted routes to the removal path.
            EventsManagerPermissionData permissionData = new EventsManagerPermissionData(false, event, callback);
            ((PermissionsHelper.PermissionRequestHandler) context).requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, PermissionsHelper.REQUEST_CALENDAR_PERMISSION_CODE, new EventsManager(), permissionData);
        } else {
            removeFromUserEventsWithPermissions(event, storeToCalendar, callback);
        }
    }

    private static void removeFromUserEventsWithPermissions(final Event event, final boolean storeToCalendar, final ApiServiceCallback<Event> callback)
    {
        EventsService.removeFromUserEvents(event.id, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject object, ApiServiceErrorInfo errorInfo) {
                if (errorInfo != null) {
                    callback.result(null, errorInfo);
                } else {
                    MembersManager.getMember(new ApiServiceCallback<Member>() {
                        @Override
                        public void result(Member object, ApiServiceErrorInfo errorInfo) {
                            if (object != null)
                                object.removeUserEvent(event);
                            if (storeToCalendar) {
                                CalendarManager.removeEvent(event);
                            }
                            // Success is reported with the event itself even if the member could
                            // not be loaded.
                            callback.result(event, null);
                        }
                    }, null);
                }
            }
        });
    }

    /**
     * Ignores other request codes and other pass-through types, so only a pending calendar action
     * is resumed, always with calendar storage on.
     */
    @Override
    public void permissionGranted(int requestCode, Object passThroughData) {
        if (requestCode != PermissionsHelper.REQUEST_CALENDAR_PERMISSION_CODE)
            return;
        if (!(passThroughData instanceof EventsManagerPermissionData))
            return;
        EventsManagerPermissionData permissionData = (EventsManagerPermissionData)passThroughData;

        if (permissionData.addingToEvents) {
            // added
            addToUserEventsWithPermissions(permissionData.event, true, permissionData.callback);
        }
        else {
            // removed
            removeFromUserEventsWithPermissions(permissionData.event, true, permissionData.callback);
        }
    }
}
