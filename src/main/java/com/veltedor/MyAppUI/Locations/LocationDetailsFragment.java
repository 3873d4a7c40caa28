/*
 * Shows one organization location: its name, address, description, an optional tap-to-call phone
 * row, its hours and a map. The caller sets the public location field before the fragment is
 * shown, and the location is kept across recreation as JSON. onCreateView fills the text views and
 * asks the child map fragment for its map. onMapReady stores the map and geocodes the address
 * through MapService. On success the callback shows the directions button and a camera move with a
 * marker. On failure it shows the bad-location text instead.
 */
package com.veltedor.MyAppUI.Locations;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.OrganizationLocation;
import com.veltedor.MyAppAPI.Services.MapService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

public class LocationDetailsFragment extends Fragment implements OnMapReadyCallback
{
    /**
     * onCreateView, the map callback and the click listeners read this directly. It must be set by
     * the caller or restored from saved state before the view is created.
     */
    public OrganizationLocation location;

    private TextView nameTextView, addressTextView, descriptionTextView, phoneIcon, phoneNumberTextView, badLocationTextView;
    private HoursView hoursLayout;
    private View phoneLayout;
    private Button getDirectionsButton;

    private GoogleMap map;
    private SupportMapFragment mapFragment;
    /**
     * Zoom level used when the camera moves to the geocoded point.
     */
    private static float ZOOM_LEVEL = 13;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_location_details, container, false);
        // A fragment made again, after a rotation or a restart, gets its location back from the state
        // saved in onSaveInstanceState.
        if ((location == null) && (savedInstanceState != null))
            location = new Gson().fromJson(savedInstanceState.getString("location"), OrganizationLocation.class);

        // Map
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called once the map is available, and it starts geocoding the address.
        mapFragment.getMapAsync(this);

        // Get Directions
        getDirectionsButton = (Button) view.findViewById(R.id.getDirectionsButton);

        // Bad Location System
        badLocationTextView = (TextView) view.findViewById(R.id.badLocationTextView);

        // Name
        nameTextView = (TextView) view.findViewById(R.id.nameTextView);

        // Address
        addressTextView = (TextView) view.findViewById(R.id.addressTextView);

        // Description
        descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);

        // Phone
        phoneLayout = view.findViewById(R.id.phoneLayout);
        phoneIcon = view.findViewById(R.id.phoneIcon);
        phoneNumberTextView = (TextView) view.findViewById(R.id.phoneNumberTextView);

        // Hours
        hoursLayout = (HoursView) view.findViewById(R.id.hoursLayout);

        Typeface typeface = FontManager.getTypeface(AppContext.context, "fonts/fontello.ttf");
        FontManager.markAsIconContainer(view, typeface);

        // Apply data to ui
        nameTextView.setText(location.name);
        // The same getFullAddressString(false) form is used for display, for geocoding and for the
        // directions query, so all three use one address string.
        addressTextView.setText(location.getFullAddressString(false));
        descriptionTextView.setText(location.locationText);

        // With no phone number, the whole phone row is hidden and no touch listener is attached.
        if(ApiUtilities.isStringNullOrEmpty(location.phoneNumber)) phoneLayout.setVisibility(View.GONE);
        else
        {
            phoneNumberTextView.setText(location.phoneNumber);
            phoneLayout.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Only ACTION_UP places the call, so a tap dials once when the finger lifts.
                    // Other actions return false and are left unhandled.
                    if(event.getAction() != MotionEvent.ACTION_UP) return false;
                    LauncherUtilities.callNumber(getActivity(), location.phoneNumber);
                    return true;
                }
            });
        }

        hoursLayout.setHours(location.hours);

        applyTheme();
        return view;
    }

    /**
     * Colors are read from ThemeManager.currentTheme when the view is created. A later change to
     * the theme only shows here when the view is built again.
     */
    private void applyTheme()
    {
        ApplicationTheme theme = ThemeManager.currentTheme;
        nameTextView.setTextColor(theme.darkTextColor);
        addressTextView.setTextColor(theme.darkTextColor);
        descriptionTextView.setTextColor(theme.mediumTextColor);

        phoneIcon.setTextColor(theme.iconColor);
        phoneNumberTextView.setTextColor(theme.iconColor);
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        map = googleMap;
        updateMapPosition();
    }

    /**
     * Geocodes the same address string that is shown on screen. The callback then chooses between
     * the directions button and the bad-location message.
     */
    private void updateMapPosition()
    {
        MapService.getLocationFromAddress(location.getFullAddressString(false), new ApiServiceCallback<LatLng>()
        {
            @Override
            public void result(LatLng latLng, ApiServiceErrorInfo errorInfo)
            {
                // A missing point and a reported error both count as failure. INVISIBLE keeps the
                // button's space, so the layout does not shift.
                if(latLng == null || errorInfo != null)
                {
                    getDirectionsButton.setVisibility(View.INVISIBLE);
                    badLocationTextView.setVisibility(View.VISIBLE);
                    return;
                }

                // The click listener is attached only after a successful geocode, so directions
                // are offered only for addresses that resolved.
                getDirectionsButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Logs the directions request, with the location id converted to a string,
                        // before leaving the app.
                        StatisticsManager.logEvent(StatisticsManager.ActionType.OrgInfoRequested, StatisticsManager.OrgInfoType.Directions.getValue(), "LocationId", String.valueOf(location.id));
                        // The address is the query, URL-encoded.
                        LauncherUtilities.openUrl(getActivity(), "http://maps.google.co.in/maps?q=" + Uri.encode(location.getFullAddressString(false)));
                    }
                });

                getDirectionsButton.setVisibility(View.VISIBLE);
                badLocationTextView.setVisibility(View.INVISIBLE);

                // The only caller, onMapReady, sets map first, so on that path the camera moves
                // and the marker, titled with the location name, is added.
                if(map != null)
                {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_LEVEL));
                    map.addMarker(new MarkerOptions().position(latLng).title(location.name));
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as JSON under the key "location", the same key onCreateView reads back with Gson.
        outState.putString("location", new Gson().toJson(location));
    }
}
