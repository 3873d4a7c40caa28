/*
 * Lists an organization's locations sorted by name. onCreateView finds the list view and starts a
 * load. The OrganizationManager callback either shows an alert with an error message, or sorts the
 * locations and hands them to the adapter. The adapter's rows open a LocationDetailsFragment when
 * clicked. Repeated loads reuse one adapter.
 */
package com.veltedor.MyAppUI.Locations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.OrganizationLocation;
import com.veltedor.MyAppUI.R;

import java.util.Collections;
import java.util.Comparator;

public class LocationsFragment extends Fragment
{
    private ListView listView;
    private LocationsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_locations, container, false);

        // Find list view
        listView = (ListView) view.findViewById(R.id.listView);

        // Load locations and create adapter from it
        loadLocations();

        // Return view
        return view;
    }

    void loadLocations()
    {
        OrganizationManager.getOrganization(true, null, new ApiServiceCallback<Organization>()
        {
            @Override
            public void result(Organization organization, ApiServiceErrorInfo errorInfo)
            {
                if(errorInfo != null || organization == null)
                {
                    // The error's own message is used when there is one. A null organization with
                    // no error falls back to the update_error string.
                    String message = errorInfo != null ? errorInfo.errorMessage : getString(R.string.update_error);
                    new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
                    return;
                }

                // The adapter is created lazily, the first time a result comes in, so the list
                // stays empty until then; it is set on the list view of each load.
                if(adapter == null)
                {
                    adapter = new LocationsAdapter(getContext(), 0, LocationsFragment.this);
                }
                listView.setAdapter(adapter);

                // Sorts organization.locations in place, which changes the model's own list.
                // String.compareTo is ordinal and case-sensitive, so "Zeta" sorts before "alpha".
                // Each location name must be non-null, or compare throws a NullPointerException.
                Collections.sort(organization.locations, new Comparator<OrganizationLocation>()
                {
                    @Override
                    public int compare(OrganizationLocation one, OrganizationLocation two)
                    {
                        return one.name.compareTo(two.name);
                    }
                });

                // The adapter's contents are replaced by the sorted list on each successful load.
                adapter.updateData(organization.locations);
            }
        });
    }
}
