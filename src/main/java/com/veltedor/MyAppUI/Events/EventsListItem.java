/*
 * A row in the events list that shows one event's start and end times, title and location, with a
 * button that adds the event to or removes it from the current member's events. Android inflates
 * the row from XML; onFinishInflate then binds the child views, which configCell and applyTheme
 * need. configCell fills the row each time it is shown, and a tap on the button can open a yes/no
 * dialog about the device calendar before calling EventsManager. The result goes back through the
 * callback.
 */
package com.veltedor.MyAppUI.Events;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.CalendarManager;
import com.veltedor.MyAppAPI.Managers.EventsManager;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A simple `RelativeLayout` extension that represents an item in the Events list.
 */
public class EventsListItem extends RelativeLayout {

    /**
     * The callback interfaces. Implemented by the `EventsFragment`.
     */
    interface EventListItemCallback {
        /**
         * Called after each add or remove request completes, with the returned event; the error
         * value is not checked first.
         */
        void myEventsChanged(Event event);
    }

    /**
     * References to the fragment and event.
     */
    private EventsFragment eventFragment;
    /**
     * Read by the fragment's item click handler and passed to the event detail view.
     */
    public Event event;
    private EventListItemCallback callback;
    /**
     * The day this row stands for, so a multi-day event can show different times on each of its
     * days; it may be null.
     */
    public Date date;

    /**
     * The UI elements of the list item.
     */
    private FrameLayout separator;
    private TextView startTimeTextView;
    private TextView endTimeTextView;
    private TextView titleTextView;
    private TextView locationTextView;
    private Button userEventButton;

    /**
     * Inflation from XML uses this constructor; the child view fields stay null until
     * onFinishInflate runs.
     */
    public EventsListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Grab references to all of the child views.
        separator = (FrameLayout)findViewById(R.id.separator);
        startTimeTextView = (TextView)findViewById(R.id.startTimeTextView);
        endTimeTextView = (TextView)findViewById(R.id.endTimeTextView);
        titleTextView = (TextView)findViewById(R.id.titleTextView);
        locationTextView = (TextView)findViewById(R.id.locationTextView);
        userEventButton = (Button)findViewById(R.id.userEventButton);
        userEventButton.setOnClickListener(buttonOnClickListener);
        FontManager.markAsIconContainer(this, FontManager.getTypeface(getContext(), "fonts/fontello.ttf"));
        // Comes after the findViewById calls because applyTheme uses those references.
        applyTheme();
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        startTimeTextView.setTextColor(theme.darkTextColor);
        endTimeTextView.setTextColor(theme.mediumTextColor);
        titleTextView.setTextColor(theme.darkTextColor);
        locationTextView.setTextColor(theme.darkTextColor);
        separator.setBackgroundColor(theme.accentColor);
    }

    /**
     * Rows are recycled, so every field and label is set again on each call. For an event running
     * Monday to Wednesday: on Tuesday both times show "- - -", on Monday only the end time does,
     * and on Wednesday only the start time does.
     */
    public void configCell(EventsFragment eventFragment, Event event, EventListItemCallback callback, Date date) {
        this.eventFragment = eventFragment;
        this.event = event;
        this.callback = callback;
        this.date = date;

        // Fill in the cell with event data.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        // With a null date, the start time is always formatted.
        startTimeTextView.setText(event.isMultiDay() && date != null && !event.isStartDay(date) ? "- - -" : sdf.format(event.startDate));
        endTimeTextView.setText(!event.isMultiDay() || event.isEndDay(date) ? sdf.format(event.endDate) : "- - -");
        titleTextView.setText(event.title);
        locationTextView.setText(event.orgLocation == null ? "" : event.orgLocation.name);
        // The selected state follows the member's stored events, not any earlier tap on this row.
        userEventButton.setSelected(MembersManager.getCurrentMember().isUserEvent(event));
        setButtonColor();
    }

    private void setButtonColor() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        // Selected buttons use the icon color; all others use the medium text color.
        userEventButton.setTextColor(userEventButton.isSelected() ? theme.iconColor : theme.mediumTextColor);
    }

    /**
     * Handles when the user taps on the user event button in the cell.
     */
    private final OnClickListener buttonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (LocalCacheManager.isGuest) {
                // Guest is not allowed to edit My Events.
                return;
            }
            // The button flips before any dialog or request so the tap shows at once; the branch
            // below checks the member's events, not this button state.
            userEventButton.setSelected(!userEventButton.isSelected());
            setButtonColor();

            // Not yet one of the user's events: whichever dialog answer is chosen, the event is
            // added, and the answer only decides whether it also goes into the device calendar.
            if (!MembersManager.getCurrentMember().isUserEvent(event)) {
                // The user wants to add the event to My Events.
                new AlertDialog.Builder(eventFragment.getActivity())
                        .setMessage(R.string.store_event_in_calendar)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addToUserEvents(true);
                            }
                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addToUserEvents(false);
                    }
                }).show();
            }
            else {
                // The user is asked only when the event is in the device calendar; otherwise it is
                // removed from My Events at once, and the calendar is left alone.
                if (!CalendarManager.isEventInCalendar(event)) {
                    removeFromUserEvents(false);
                }
                else {
                    // Prompt the user if they want to remove the event from the calendar.
                    new AlertDialog.Builder(eventFragment.getActivity())
                            .setMessage(R.string.remove_event_from_calendar)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    removeFromUserEvents(true);
                                }
                            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeFromUserEvents(false);
                        }
                    }).show();
                }
            }
        }
    };

    /**
     * The flag is passed on to EventsManager; the callback then lets the fragment refresh its My
     * Events data.
     */
    private void addToUserEvents(boolean addToCalendar) {
        EventsManager.addToUserEvents(getContext(), event, addToCalendar, new ApiServiceCallback<Event>() {
            @Override
            public void result(Event data, ApiServiceErrorInfo error) {
                callback.myEventsChanged(data);
            }
        });
    }

    /**
     * Mirrors addToUserEvents: the flag decides whether the device calendar entry is removed too.
     */
    private void removeFromUserEvents(boolean removeFromCalendar) {
        EventsManager.removeFromUserEvents(getContext(), event, removeFromCalendar, new ApiServiceCallback<Event>() {
            @Override
            public void result(Event data, ApiServiceErrorInfo error) {
                callback.myEventsChanged(data);
            }
        });
    }
}
