/*
 * Shows one event in a fragment: title, date range, location, recurrence, time since posting,
 * image, a description with clickable links, and buttons for album, PDF, share, RSVP and saving to
 * the member's own events. onCreateView binds every view, restores event and specificDateForEvent
 * from saved state when they are unset, runs the setup helpers, applies the theme and starts the
 * help overlays. The PDF button, non-mail RSVP links and description links all go through openUrl,
 * which either hands the URL to an outside launcher or stacks a WebFragment over this one. The My
 * Events toggle changes its label only after the server call succeeds, and raises a flag that
 * callers read through didMyEventChange. event must be assigned, or restorable from saved state,
 * before the view is created, because onCreateView reads it directly.
 */
package com.veltedor.MyAppUI.Events;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.CalendarManager;
import com.veltedor.MyAppAPI.Managers.EventsManager;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.ShareManager.ShareManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.DateAgo;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.Locations.LocationDetailsFragment;
import com.veltedor.MyAppUI.News.ClickableSpan;
import com.veltedor.MyAppUI.News.IClickableLinkHandler;
import com.veltedor.MyAppUI.News.NewsDetailFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

import java.util.Date;

import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Display the information for an Event.
 */

public class EventDetailFragment extends Fragment implements IClickableLinkHandler {
    /**
     * Assigned by whoever creates the fragment, before it is shown; onSaveInstanceState stores it
     * as JSON so it survives recreation.
     */
    public Event event;
    /**
     * Picks one occurrence of a recurring event; when null, the event's own startDate stands in
     * for the date range and the RSVP link.
     */
    public Date specificDateForEvent;
    private TextView titleTextView;
    private TextView dateTextView;
    private Button locationButton;
    private TextView recurrenceTextView;
    private ImageAssetImageView imageView;
    private TextView timePostedTextView;
    private Button albumButton;
    private ImageButton pdfButton;
    private Button shareButton;
    private Button rsvpButton;
    private Button myEventsButton;
    private TextView descriptionTextView;
    private FrameLayout myEventsFrameLayout;
    /**
     * Becomes true on any click of the My Events button, before the dialog is answered and
     * whatever the server later reports.
     */
    private boolean myEventChanged = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event_detail, container, false);
        // A fragment made again, after a rotation or a restart, gets its event back from the state
        // saved in onSaveInstanceState.
        if ((event == null) && (savedInstanceState != null))
            event = new Gson().fromJson(savedInstanceState.getString("event"), Event.class);
        // Can still be null after a restore, because a null date is saved as null.
        if ((specificDateForEvent == null) && (savedInstanceState != null))
            specificDateForEvent = (Date) savedInstanceState.getSerializable("specificDateForEvent");

        // Make top-level references
        titleTextView = (TextView)rootView.findViewById(R.id.titleTextView);
        dateTextView = (TextView)rootView.findViewById(R.id.dateTextView);
        locationButton = (Button)rootView.findViewById(R.id.locationButton);
        recurrenceTextView = (TextView)rootView.findViewById(R.id.recurrenceTextView);
        imageView = (ImageAssetImageView)rootView.findViewById(R.id.imageView);
        timePostedTextView = (TextView)rootView.findViewById(R.id.timePostedTextView);
        albumButton = (Button) rootView.findViewById(R.id.albumButton);
        pdfButton = (ImageButton) rootView.findViewById(R.id.pdfButton);
        shareButton = (Button) rootView.findViewById(R.id.eventShareButton);
        rsvpButton = (Button)rootView.findViewById(R.id.rsvpButton);
        descriptionTextView = (TextView)rootView.findViewById(R.id.descriptionTextView);
        myEventsFrameLayout = (FrameLayout)rootView.findViewById(R.id.myEventsFrameLayout);
        myEventsButton = (Button)rootView.findViewById(R.id.myEventsButton);

        // Fill in event fields
        this.titleTextView.setText(event.title);
        this.setupDateInfo();
        this.setupLocationInfo();
        this.setupRecurrenceInfo();
        this.timePostedTextView.setText(DateAgo.timeAgoSimple(event.postedDate));

        // Album Button
        this.albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsDetailFragment.openAlbumGallery(EventDetailFragment.this, event.albumId);
            }
        });
        // The album button starts hidden and is only shown later, from an asynchronous permission
        // check.
        this.checkAlbumCategories();

        // RSVP button
        this.setupRsvpButton();

        // Description
        this.descriptionTextView.setText(this.event.longDescription);
        // Runs after setText so the spans are built from the description; tapped links come back
        // through onLinkClicked.
        ClickableSpan.convertTextViewText(this.descriptionTextView, this);

        // MyEvents button
        this.setupMyEventsButton();

        // PDF Button
        this.pdfButton.setVisibility(this.event.pdf == null ? View.GONE : View.VISIBLE);
        this.pdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reachable when pdf is non-null, because the button is GONE otherwise. The
                // PDF address, encoded, is the viewer URL's parameter, and openUrl then routes the
                // result.
                openUrl("https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(event.pdf.url));
            }
        });

        // Share button
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareManager.shareEvent(getContext(), event);
            }
        });

        this.imageView.setAsset(event.photo, View.GONE);

        // Mark the view as a container for icon font text
        FontManager.markAsIconContainer(rootView, FontManager.getTypeface(getContext(), "fonts/fontello.ttf"));

        // Apply theme
        this.applyTheme();

        // Help Overlays
        this.showHelpOverlay();

        return rootView;
    }

    /** Apply the current theme colors to the views. */
    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;

        this.titleTextView.setTextColor(theme.darkTextColor);
        this.dateTextView.setTextColor(theme.darkTextColor);
        this.locationButton.setTextColor(theme.accentColor);
        this.recurrenceTextView.setTextColor(theme.mediumTextColor);
        this.albumButton.setTextColor(theme.iconColor);
        this.pdfButton.setColorFilter(theme.iconColor);
        this.shareButton.setTextColor(theme.iconColor);
        this.rsvpButton.setTextColor(theme.lightTextColor);
        ResourceHelper.setBackgroundColorForDrawable(this.rsvpButton, theme.mutedButtonColor);
        this.descriptionTextView.setTextColor(theme.darkTextColor);
        this.myEventsButton.setBackgroundColor(theme.accentColor);
    }

    /** Return true if a change to the My Event status of this event occurred. */
    public boolean didMyEventChange() {
        return this.myEventChanged;
    }


    /**
     * Builds a range string; a same-day event reads like "Friday 7 June at 7:00pm - 9:30pm", and
     * one that ends on another day reads like "Friday 7 June at 7:00pm - Saturday 8 June 1:00am".
     */
    private void setupDateInfo() {
        // Early out if no date
        if (this.event.startDate == null) {
            this.dateTextView.setVisibility(View.GONE);
            return;
        }

        // Put together the date
        Date startDate = this.event.startDateForSpecificDate(this.specificDateForEvent == null ? this.event.startDate : this.specificDateForEvent);
        Date endDate = this.event.endDateForSpecificDate(this.specificDateForEvent == null ? this.event.startDate : this.specificDateForEvent);
        String timeDifferenceString;
        // If the helper reports one calendar date, the end shows only its time; otherwise it also
        // gets weekday, day and month. Only the time parts are lowercased, so "PM" becomes "pm".
        if (ApiUtilities.datesHaveEqualDate(startDate, endDate)) {
            timeDifferenceString = DateFormat.format("h:mma", endDate).toString().toLowerCase();
        } else {
            timeDifferenceString = DateFormat.format("EEEE d MMMM ", endDate).toString() + DateFormat.format("h:mma", endDate).toString().toLowerCase();
        }

        String dateString = DateFormat.format("EEEE d MMMM", startDate).toString() + " at " +
                DateFormat.format("h:mma", startDate).toString().toLowerCase() +
                " - " + timeDifferenceString;

        this.dateTextView.setText(dateString);
    }

    /**
     * Hides the button when there is no location or its name is null or empty, so only named
     * locations can be tapped.
     */
    private void setupLocationInfo() {
        // Early out if no location
        if (this.event.orgLocation == null || ApiUtilities.isStringNullOrEmpty(this.event.orgLocation.name)) {
            this.locationButton.setVisibility(View.GONE);
            return;
        }

        // Initialize
        this.locationButton.setText(this.event.orgLocation.name);
        this.locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocationDetailsFragment locationDetailsFragment = new LocationDetailsFragment();
                locationDetailsFragment.location = event.orgLocation;
                // Adds the location screen over this one instead of replacing it, and the
                // back-stack entry lets Back return to the event.
                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                        .add(R.id.eventDetailFrameLayout, locationDetailsFragment, locationDetailsFragment.toString())
                        .addToBackStack(locationDetailsFragment.toString())
                        .commit();
             }
        });
    }

    private void setupRecurrenceInfo() {
        // Early out if no recurrence
        if (this.event.recurrenceInfo == null) {
            this.recurrenceTextView.setVisibility(View.GONE);
            return;
        }

        // Format it
        this.recurrenceTextView.setVisibility(View.VISIBLE);
        this.recurrenceTextView.setText(this.event.recurrenceText());
    }

    /**
     * The link is worked out once, at setup, for the chosen occurrence; the click listener
     * captures that final value.
     */
    private void setupRsvpButton() {
        final String rsvpLink = this.event.rsvpLinkForDate(this.specificDateForEvent == null ? this.event.startDate : this.specificDateForEvent);

        // Early out for no link
        if (ApiUtilities.isStringNullOrEmpty(rsvpLink)) {
            this.rsvpButton.setVisibility(View.GONE);
            return;
        }

        this.rsvpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Early out for no link
                if (ApiUtilities.isStringNullOrEmpty(rsvpLink)) {
                    rsvpButton.setVisibility(View.GONE);
                    return;
                }

                // If it's not an email
                if (!rsvpLink.startsWith("mailto:")) {
                    // Open up web browser
                    openUrl(rsvpLink);
                    return;
                }

                // If it is an email, open up the device's email and fill in the subject
                String mailToUrl = rsvpLink + "?subject=" + Uri.encode("RSVP for " + event.title);
                // Mail links skip openUrl and go straight to the launcher, so they never open in
                // the in-app web view.
                LauncherUtilities.openUrl(getActivity(), mailToUrl);
            }
        });
    }

    /**
     * Shared by the PDF button, web RSVP links and description links; the organization's rule
     * decides whether a URL leaves the app.
     */
    private void openUrl(String url) {
        if (OrganizationManager.isUrlOutOfApp(url)) {
            LauncherUtilities.openUrl(EventDetailFragment.this.getActivity(), url);
        } else {
            WebFragment webFragment = new WebFragment();
            webFragment.urlString = url;
            // Stacks the WebFragment in the same container and back stack as the location screen,
            // so Back closes it.
            EventDetailFragment.this.getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .add(R.id.eventDetailFrameLayout, webFragment, webFragment.toString())
                    .addToBackStack(webFragment.toString())
                    .commit();
        }
    }

    private void setupMyEventsButton() {
        // Guests get no My Events control at all; the whole frame is removed.
        if (LocalCacheManager.isGuest) {
            this.myEventsFrameLayout.setVisibility(View.GONE);
            return;
        }
        // The first label shows the member's current state: remove if it is already saved,
        // otherwise save.
        boolean isUserEvent = MembersManager.getCurrentMember().isUserEvent(this.event);

        this.myEventsButton.setText(getString(isUserEvent ? R.string.remove_from_my_events : R.string.save_to_my_events));
        this.myEventsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read again at click time, because an earlier toggle may have changed membership
                // since setup.
                boolean isUserEvent = MembersManager.getCurrentMember().isUserEvent(event);

                myEventChanged = true;
                if (isUserEvent) {
                    // Only asks about the device calendar when the event is actually there;
                    // otherwise it is removed from the list alone.
                    if (CalendarManager.isEventInCalendar(event)) {
                        // Ask if we should remove it from the device's calendar
                        new AlertDialog.Builder(getActivity())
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
                    } else {
                        removeFromUserEvents(false);
                    }
                } else {
                    // Ask if we should add it to the device's calendar
                    new AlertDialog.Builder(getActivity())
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
            }
        });
    }

    /**
     * On error it returns at once, leaving the label as it was, so the button still offers to
     * save; the returned Event is not used.
     */
    private void addToUserEvents(boolean isCalendarEvent) {
        EventsManager.addToUserEvents(getActivity(), this.event, isCalendarEvent, new ApiServiceCallback<Event>() {
            @Override
            public void result(Event response, ApiServiceErrorInfo error) {
                if (error != null) {
                    return;
                }

                // Only a successful add flips the label, so it keeps matching the server's state.
                myEventsButton.setText(getString(R.string.remove_from_my_events));
            }
        });
    }

    /**
     * wasInCalendar is true only when the user answered yes to removing the event from the device
     * calendar.
     */
    private void removeFromUserEvents(boolean wasInCalendar) {
        EventsManager.removeFromUserEvents(getActivity(), this.event, wasInCalendar, new ApiServiceCallback<Event>() {
            @Override
            public void result(Event response, ApiServiceErrorInfo error) {
                if (error != null) {
                    return;
                }

                // As with adding, the label flips back only when the server reports success.
                myEventsButton.setText(getString(R.string.save_to_my_events));
            }
        });
    }

    /**
     * Chains two overlays: the share button first, then the album button once the first closes or
     * is skipped.
     */
    private void showHelpOverlay() {
        if (HelpOverlayUtilities.areHelpOverlaysDisabled()) {
            return;
        }

        // The overlays need a host activity; without one, nothing is shown.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        this.showShareButtonOverlay(activity, new IShowcaseListener() {
            @Override
            public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {

            }

            @Override
            public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
                // Passing null ends the chain after the album overlay.
                showAlbumButtonOverlay(activity, null);
            }
        });
    }

    /**
     * Shows the share overlay unless it has already been shown under its key; in that case the
     * close listener runs at once so the chain goes on.
     */
    private void showShareButtonOverlay(FragmentActivity activity, final IShowcaseListener closeListener) {
        MaterialShowcaseView shareButtonShowcase = HelpOverlayUtilities.createCircleHelpOverlay(activity,
                this.shareButton,
                getString(R.string.overlay_text_event_details_share_button),
                "EventDetailsShareButton");
        // hasFired reports that the overlay for key "EventDetailsShareButton" was already shown,
        // so it is shown once, not on every visit.
        if (shareButtonShowcase.hasFired()) {
            if (closeListener != null) {
                closeListener.onShowcaseDismissed(shareButtonShowcase);
            }
            return;
        }
        // Forwards display and dismissal to the caller's listener, which is how the album overlay
        // comes to follow.
        shareButtonShowcase.addShowcaseListener(new IShowcaseListener() {
            @Override
            public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {
                if (closeListener != null) {
                    closeListener.onShowcaseDisplayed(materialShowcaseView);
                }
            }

            @Override
            public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
                if (closeListener != null) {
                    closeListener.onShowcaseDismissed(materialShowcaseView);
                }
            }
        });
        // Must come after the listener is added, or the dismissal would not move the chain on.
        shareButtonShowcase.show(activity);
    }

    /**
     * Follows the same pattern as the share overlay, under its own key.
     */
    private void showAlbumButtonOverlay(FragmentActivity activity, final IShowcaseListener closeListener) {
        MaterialShowcaseView albumButtonShowcase = HelpOverlayUtilities.createCircleHelpOverlay(activity,
                this.albumButton,
                getString(R.string.overlay_text_event_details_album_button),
                "EventDetailsAlbumButton");
        // Also skipped when the album button is not visible, for example with no album or before
        // the permission callback has answered.
        if (albumButtonShowcase.hasFired() || this.albumButton.getVisibility() != View.VISIBLE) {
            if (closeListener != null) {
                closeListener.onShowcaseDismissed(albumButtonShowcase);
            }
            return;
        }
        albumButtonShowcase.addShowcaseListener(new IShowcaseListener() {
            @Override
            public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {
                if (closeListener != null) {
                    closeListener.onShowcaseDisplayed(materialShowcaseView);
                }
            }

            @Override
            public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
                if (closeListener != null) {
                    closeListener.onShowcaseDismissed(materialShowcaseView);
                }
            }
        });
        albumButtonShowcase.show(activity);
    }

    /** Check to see if this album should display to the member. */
    private void checkAlbumCategories() {
        // Hidden first, so the button appears only after a positive answer from the member check.
        this.albumButton.setVisibility(View.GONE);

        // An albumId of 0 means no album, so the member check is skipped and the button stays
        // gone.
        if (this.event.albumId == 0) {
            return;
        }

        MembersManager.getCurrentMember().shouldViewAlbum(this.event.albumId, new ApiServiceCallback<Boolean>() {
            @Override
            public void result(Boolean shouldShow, ApiServiceErrorInfo error) {
                // Only a true answer reveals the button; anything else leaves it gone.
                if (shouldShow) {
                    albumButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    //region IClickableLinkHandler
    @Override
    public void onLinkClicked(String linkUrl) {
        // Description links follow the same in-app or outside routing as the other buttons.
        this.openUrl(linkUrl);
    }


    //endregion

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Gson turns the event into a JSON string, because the Bundle holds only simple values;
        // onCreateView parses it back into an Event.
        outState.putString("event", new Gson().toJson(event));
        outState.putSerializable("specificDateForEvent", specificDateForEvent);
    }
}
