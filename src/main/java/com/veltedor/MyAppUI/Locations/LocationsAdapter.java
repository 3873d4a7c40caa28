/*
 * Feeds OrganizationLocation items to a list as LocationsListItem rows. It keeps the owning
 * fragment so each row can open the details screen from it. updateData replaces the whole content.
 */
package com.veltedor.MyAppUI.Locations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Models.OrganizationLocation;
import com.veltedor.MyAppUI.R;

import java.util.List;

class LocationsAdapter extends ArrayAdapter<OrganizationLocation>
{
    /**
     * Static, so one inflater is shared by every adapter instance, and each constructor call
     * replaces it with one from that call's context.
     */
    private static LayoutInflater inflater = null;
    private Fragment fragment;

    LocationsAdapter(@NonNull Context context, int resource, Fragment fragment)
    {
        // getView inflates its own row layout, so the resource id passed here is not used to build
        // rows.
        super(context, resource);
        this.fragment = fragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void updateData(List<OrganizationLocation> organizationLocations)
    {
        // clear then addAll replaces the items rather than appending to them.
        clear();
        addAll(organizationLocations);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        LocationsListItem view;

        // A recycled row is reused only if it is a LocationsListItem. Otherwise a new one is
        // inflated, and the cast requires that layout's root to be a LocationsListItem.
        if (convertView instanceof LocationsListItem) view = (LocationsListItem) convertView;
        else view = (LocationsListItem) inflater.inflate(R.layout.fragment_locations_list_item, parent, false);

        view.configCell(fragment, getItem(position));
        return view;
    }
}
