/*
 * Supplies list rows for industries: updateData replaces the adapter's items, and getView binds
 * each item into an EditIndustryItemView, reusing a recycled row when possible and giving every
 * row the same callback.
 */
package com.veltedor.MyAppUI.Profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppUI.R;

import java.util.List;

/**
 * Purpose:    Data Source Array Adapter for Member's Industries
 *
 */

class EditIndustriesArrayAdapter extends ArrayAdapter<Industry> {

    private LayoutInflater inflater = null;
    private EditIndustryItemView.IndustryChangedCallback callback;

    // constructor
    public EditIndustriesArrayAdapter(Context context, int textViewResourceId, EditIndustryItemView.IndustryChangedCallback callback) {
        super(context, textViewResourceId);
        this.callback = callback;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // allow controlled update of adapter items
    void updateData(List<Industry> items) {
        // Clearing first keeps items from a previous load from piling up; an empty list leaves the
        // adapter empty.
        clear();
        for (Industry i : items) {
            add(i);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EditIndustryItemView cell;
        // The instanceof check is also false for a null convertView, so new rows get inflated.
        if (convertView instanceof EditIndustryItemView) {
            cell = (EditIndustryItemView) convertView;
        } else {
            cell = (EditIndustryItemView) inflater.inflate(R.layout.fragment_profile_edit_industries_item, parent, false);
        }

        // Binding runs every time because a recycled row still holds its previous industry and
        // check state.
        cell.configCell(getItem(position), callback);
        return cell;
    }

}
