/*
 * Builds the organization info screen: it fetches the organization, then its images, and in that
 * nested callback fills the header views and wires the welcome, website, directions and phone
 * actions through updateLocationInfo. The map loads on its own path: getMapAsync in onCreateView
 * later calls onMapReady. Two fields, mainLocation and map, are shared between these paths, and
 * updateMapPosition acts only once both are set. So whichever of updateLocationInfo and onMapReady
 * runs last does the geocoding and shows or hides the map. Links either leave the app or open as a
 * WebFragment stacked over orgInfoFrame.
 */
package com.veltedor.MyAppUI.More;

import android.content.Intent;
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
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.OrganizationLocation;
import com.veltedor.MyAppAPI.Services.MapService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.Locations.HoursView;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;
import com.veltedor.MyAppUI.Welcome.WelcomeOrganizationActivity;

public class OrgInfoFragment extends Fragment implements OnMapReadyCallback {

    private ImageAssetImageView orgLogoImageView;
    private TextView nameTextView;
    private TextView addressTextView;
    private TextView phoneNumberTextView;
    private TextView descriptionTextView;
    private HoursView hoursLayout;
    private Button orgWebsiteButton;
    private Button getDirectionsButton;
    private View separator;
    private ImageAssetImageView orgImageView;
    private TextView phoneIcon;
    private TextView welcomeIcon;
    private TextView welcomeTextView;

    /**
     * Set from the organization in updateLocationInfo and read later by updateMapPosition and the
     * click handlers; null both before the organization loads and when it has no main location.
     */
    private OrganizationLocation mainLocation = null;

    private SupportMapFragment mapFragment;
    /**
     * Null until onMapReady runs; updateMapPosition treats null as "not ready yet" and returns.
     */
    private GoogleMap map;
    /**
     * Zoom passed with the geocoded point when the camera is animated to the organization's
     * location.
     */
    private static float ZOOM_LEVEL = 13;

    private View phoneLayout;
    private View welcomeLayout;
    private View mapConstraintLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_organization_info, container, false);

        mapConstraintLayout = v.findViewById(R.id.mapConstraintLayout);

        // The map is a child fragment declared in the fragment_organization_info layout, so it is
        // found through the child fragment manager; getMapAsync answers later through onMapReady
        // on this fragment.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        getDirectionsButton = v.findViewById(R.id.getDirectionsButton);
        orgLogoImageView = v.findViewById(R.id.orgLogoImageView);
        nameTextView = v.findViewById(R.id.nameTextView);
        addressTextView = v.findViewById(R.id.addressTextView);
        orgWebsiteButton = v.findViewById(R.id.orgWebsiteButton);
        phoneLayout = v.findViewById(R.id.phoneLayout);
        phoneIcon = v.findViewById(R.id.phoneIcon);
        phoneNumberTextView = v.findViewById(R.id.phoneNumberTextView);
        welcomeLayout = v.findViewById(R.id.welcomeLayout);
        welcomeIcon = v.findViewById(R.id.welcomeIcon);
        welcomeTextView = v.findViewById(R.id.welcomeTextView);
        descriptionTextView = v.findViewById(R.id.descriptionTextView);
        separator = v.findViewById(R.id.separator);
        hoursLayout = v.findViewById(R.id.hoursLayout);

        orgImageView = v.findViewById(R.id.orgImageView);

        FontManager.markAsIconContainer(v, FontManager.getTypeface(getContext(), "fonts/fontello.ttf"));

        // Both calls need every view field above to be assigned first; loadOrgInfo's callbacks
        // write into these same views when the data arrives.
        applyTheme();
        loadOrgInfo();
        return v;
    }

    private void applyTheme() {
        // The theme is read once, when the view is created, so a later change to
        // ThemeManager.currentTheme only shows after the view is rebuilt.
        ApplicationTheme theme = ThemeManager.currentTheme;

        getDirectionsButton.setTextColor(theme.accentColor);
        orgWebsiteButton.setTextColor(theme.accentColor);
        phoneIcon.setTextColor(theme.accentColor);
        phoneNumberTextView.setTextColor(theme.accentColor);
        welcomeIcon.setTextColor(theme.accentColor);
        welcomeTextView.setTextColor(theme.accentColor);
    }

    private void loadOrgInfo(){
        // Two requests run in sequence: the organization first, then its images. The views are
        // filled only inside the inner callback, and they use the organization from the outer
        // call; the second request's result value is not read.
        OrganizationManager.getOrganization(true, new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization organization, ApiServiceErrorInfo error) {
                OrganizationManager.getOrganizationImages(new ApiServiceCallback<Organization>() {
                    @Override
                    public void result(Organization orgWithImageInformation, ApiServiceErrorInfo error) {
                        // The logo is given INVISIBLE and the photo GONE as the second argument to
                        // setAsset.
                        orgLogoImageView.setAsset(organization.logo, View.INVISIBLE);
                        nameTextView.setText(organization.name);
                        descriptionTextView.setText(organization.longDescription);

                        orgImageView.setAsset(organization.photo, View.GONE);
                        welcomeLayout.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {

                                // Only the release of a touch opens the welcome screen; other
                                // actions return false, so the view's own touch handling still
                                // receives them.
                                if(event.getAction() != MotionEvent.ACTION_UP)
                                    return false;

                                StatisticsManager.logEvent(
                                        StatisticsManager.ActionType.OrgInfoRequested,
                                        StatisticsManager.OrgInfoType.WelcomeScreen.getValue()
                                );

                                Intent intent = new Intent(getActivity(), WelcomeOrganizationActivity.class);
                                Gson gson = new Gson();
                                // The whole organization is passed to the welcome screen as a Gson
                                // JSON string, under the key held in the
                                // intent_welcome_organization string resource.
                                intent.putExtra(
                                        getString(R.string.intent_welcome_organization),
                                        gson.toJson(organization)
                                );
                                startActivity(intent);
                                return true;
                            }
                        });

                        updateLocationInfo(organization);

                    }
                });
            }
        }, null);
    }

    private void updateLocationInfo(final Organization organization){

        mainLocation = organization.getMainLocation();
        // Needs both mainLocation and a ready map. If onMapReady has not fired yet, this call does
        // nothing and onMapReady positions the map once it is ready.
        updateMapPosition();

        // Without a main location, the map collapses with GONE, while the location views turn
        // INVISIBLE and keep their space in the layout. The address line shows the
        // location_not_available text instead.
        if(mainLocation == null) {
            mapConstraintLayout.setVisibility(View.GONE);

            phoneLayout.setVisibility(View.INVISIBLE);
            hoursLayout.setVisibility(View.INVISIBLE);
            separator.setVisibility(View.INVISIBLE);
            getDirectionsButton.setVisibility(View.INVISIBLE);
            orgWebsiteButton.setVisibility(View.INVISIBLE);
            addressTextView.setText(R.string.location_not_available);
        }
        else{
            // The display address is built with getFullAddressString(true), while
            // updateMapPosition geocodes the getFullAddressString(false) form. The same display
            // string is captured here for the directions query.
            final String fullAddress = mainLocation.getFullAddressString(true);
            addressTextView.setText(fullAddress);

            // The website button gets its text and click handler only when a URL is present;
            // otherwise it is hidden, but it stays in the layout.
            if(!ApiUtilities.isStringNullOrEmpty(organization.webSiteUrl)) {
                orgWebsiteButton.setText(organization.webSiteUrl);

                orgWebsiteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsManager.logEvent(
                                StatisticsManager.ActionType.OrgInfoRequested,
                                StatisticsManager.OrgInfoType.Website.getValue()
                        );

                        openUrl(organization.webSiteUrl);
                    }
                });
            }
            else
                orgWebsiteButton.setVisibility(View.INVISIBLE);

            // The listener is always attached, but the button's visibility is settled later by the
            // geocoding result in updateMapPosition, so directions show only for an address that
            // geocodes.
            getDirectionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsManager.logEvent(
                            StatisticsManager.ActionType.OrgInfoRequested,
                            StatisticsManager.OrgInfoType.Directions.getValue(),
                            "LocationId", String.valueOf(mainLocation.id)
                    );

                    // The full display address is the query, URL-encoded.
                    LauncherUtilities.openUrl(getActivity(), "http://maps.google.co.in/maps?q="+Uri.encode(fullAddress));
                }
            });

            // An empty or missing phone number hides the whole phone row; otherwise a touch on the
            // row dials mainLocation.phoneNumber.
            if(ApiUtilities.isStringNullOrEmpty(mainLocation.phoneNumber))
                phoneLayout.setVisibility(View.INVISIBLE);
            else {
                phoneNumberTextView.setText(mainLocation.phoneNumber);

                phoneLayout.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() != MotionEvent.ACTION_UP)
                            return false;

                        StatisticsManager.logEvent(
                                StatisticsManager.ActionType.OrgInfoRequested,
                                StatisticsManager.OrgInfoType.Phone.getValue()
                        );

                        LauncherUtilities.callNumber(getActivity(), mainLocation.phoneNumber);
                        return true;
                    }
                });
            }

            hoursLayout.setHours(mainLocation.hours);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        updateMapPosition();
    }

    private void updateMapPosition() {
        // The guard lets this be called from both updateLocationInfo and onMapReady; each call
        // made before the other state is ready returns here without doing anything.
        if(mainLocation == null || map == null)
            return;

        MapService.getLocationFromAddress(mainLocation.getFullAddressString(false), new ApiServiceCallback<LatLng>() {
            @Override
            public void result(LatLng location, ApiServiceErrorInfo error) {
                // A failed lookup, meaning a null point or any error, hides both the directions
                // button and the map, even though they were set up in updateLocationInfo.
                if(location == null || error != null){
                    getDirectionsButton.setVisibility(View.INVISIBLE);
                    mapConstraintLayout.setVisibility(View.GONE);
                }
                else{
                    getDirectionsButton.setVisibility(View.VISIBLE);
                    mapConstraintLayout.setVisibility(View.VISIBLE);

                    // On success, the camera moves to the point at zoom 13 and a marker is added,
                    // titled with the location's name.
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, ZOOM_LEVEL));
                    map.addMarker(new MarkerOptions().position(location).title(mainLocation.name));
                }
            }
        });
    }

    private void openUrl(String urlString) {
        // OrganizationManager.isUrlOutOfApp decides the route: either the URL is handed to the
        // launcher, or it opens in an in-app WebFragment.
        if (OrganizationManager.isUrlOutOfApp(urlString)) {
            LauncherUtilities.openUrl(getActivity(), urlString);
        } else {

            WebFragment webFragment = new WebFragment();
            webFragment.urlString = urlString;

            // The web fragment is added on top of orgInfoFrame rather than replacing it, and it
            // goes on the back stack, so Back removes it and shows the info screen again. Its
            // toString is used both as its tag and as the back stack entry name. The four
            // animations are enter, exit, pop-enter and pop-exit.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .add(R.id.orgInfoFrame, webFragment, webFragment.toString())
                    .addToBackStack(webFragment.toString())
                    .commit();
        }
    }
}
