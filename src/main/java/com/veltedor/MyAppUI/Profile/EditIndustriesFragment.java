package com.veltedor.MyAppUI.Profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppAPI.Services.IndustriesService;
import com.veltedor.MyAppUI.R;

import java.util.List;

/**
 * Purpose:    Select the Industries of a Member
 *             Allows multiple selections.
 *
 */

public class EditIndustriesFragment extends Fragment {

    private ListView listView;

    // Industry list view adapter
    private EditIndustriesArrayAdapter adapter;

    // callback used to set the ListView selections and to report selection changes
    public EditIndustryItemView.IndustryChangedCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_edit_industries, container, false);

        listView = view.findViewById(R.id.listView);
        loadIndustryList();
        return view;
    }

    // load the list of industries from the industries service
    // create the adapter on first load and fill it with the received list
    private void loadIndustryList() {

        IndustriesService.getIndustries(new ApiServiceCollectionCallback<Industry>() {
            @Override
            public void result(List<Industry> items, ApiServiceErrorInfo errorInfo) {
                // On error the list is left as it was, and the dialog needs the fragment to still
                // have an activity.
                if (errorInfo != null) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(errorInfo.errorMessage)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    return;
                }
                // The adapter is built once and reused on later loads, set on the list view of
                // each.
                if (adapter == null) {
                    // The callback is read here, when the first result arrives, so it must be
                    // assigned before the load returns or rows get a null callback.
                    adapter = new EditIndustriesArrayAdapter(getContext(), 0, callback);
                }
                listView.setAdapter(adapter);
                // Items are only used when errorInfo is null.
                adapter.updateData(items);
            }
        });
    }


 }
