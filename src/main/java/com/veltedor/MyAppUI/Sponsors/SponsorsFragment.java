/*
 * Turns the organization's sponsor categories into one flat list of header and sponsor rows and
 * renders it. rows and rowCategories are parallel: index i holds a row and the category it belongs
 * to, so a sponsor row can tell whether its category allows detailed info. The result callback
 * rebuilds both lists and notifies the inline adapter, which picks a SimpleListHeader or a sponsor
 * item layout by row type. Sponsor taps and website buttons are logged to statistics.
 */
package com.veltedor.MyAppUI.Sponsors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.Sponsor;
import com.veltedor.MyAppAPI.Models.SponsorCategory;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Shared.SimpleListHeader;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The organization's sponsors by category, each with its logo and a button to its website; the
 * description and offer show where the category allows details.
 */
public class SponsorsFragment extends Fragment {
    /**
     * Each SponsorCategory followed by its sponsors: with category A holding s1 and s2 and B
     * holding s3, rows is [A, s1, s2, B, s3].
     */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Same length as rows; for that example it is [A, A, A, B, B], a header pointing at itself.
     */
    private final List<SponsorCategory> rowCategories = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_sponsors, container, false);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public Object getItem(int position) {
                return rows.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getViewTypeCount() {
                // Two layouts, so the ListView hands getView a convertView of the matching kind: 0
                // for a header, 1 for a sponsor.
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return rows.get(position) instanceof Sponsor ? 1 : 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (!(rows.get(position) instanceof Sponsor)) {
                    // A reused view is cast only when it already is a header; otherwise a new one
                    // is inflated.
                    SimpleListHeader header = convertView instanceof SimpleListHeader ? (SimpleListHeader) convertView
                            : (SimpleListHeader) inflater.inflate(R.layout.fragment_simple_list_header, parent, false);
                    header.configCell(((SponsorCategory) rows.get(position)).name);
                    return header;
                }
                // Any non-null convertView is reused here, relying on the view types to keep
                // headers out.
                View row = convertView != null ? convertView : inflater.inflate(R.layout.fragment_sponsors_item, parent, false);
                // The category from the parallel list decides whether the description and offer
                // show.
                configSponsorRow(row, (Sponsor) rows.get(position), rowCategories.get(position).canDisplayDetailedInfo);
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Header taps do nothing; only sponsor taps are logged.
            if (rows.get(position) instanceof Sponsor) {
                StatisticsManager.logEvent(StatisticsManager.ActionType.SponsorViewed, ((Sponsor) rows.get(position)).id);
            }
        });

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.sponsors_and_partners);
        actionBar.show();

        OrganizationManager.getOrganizationSponsors(new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization organization, ApiServiceErrorInfo error) {
                if (error != null) {
                    new AlertDialog.Builder(getActivity()).setMessage(error.errorMessage).setPositiveButton(android.R.string.ok, null).show();
                }
                // Both lists are cleared and refilled together so their indexes keep matching and
                // a repeated result does not duplicate rows.
                rows.clear();
                rowCategories.clear();
                for (SponsorCategory category : organization.sponsorCategories) {
                    rows.add(category);
                    rowCategories.add(category);
                    for (Sponsor sponsor : category.sponsors) {
                        rows.add(sponsor);
                        rowCategories.add(category);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        return listView;
    }

    /**
     * Sets every part of the row on each call because the row may be a reused view that showed
     * another sponsor.
     */
    private void configSponsorRow(View row, final Sponsor sponsor, boolean detailed) {
        ((ImageAssetImageView) row.findViewById(R.id.logoImageView)).setAsset(sponsor.logo, View.INVISIBLE);
        TextView nameTextView = row.findViewById(R.id.nameTextView);
        nameTextView.setText(sponsor.name);
        nameTextView.setTextColor(ThemeManager.currentTheme.darkTextColor);
        TextView descriptionTextView = row.findViewById(R.id.descriptionTextView);
        descriptionTextView.setText(sponsor.description);
        // The description shows only when detailed is true and the text is non-empty.
        descriptionTextView.setVisibility(detailed && !ApiUtilities.isStringNullOrEmpty(sponsor.description) ? View.VISIBLE : View.GONE);
        ((ImageAssetImageView) row.findViewById(R.id.offerImageView)).setAsset(detailed ? sponsor.offerImage : null, View.GONE);

        // The offer image above gets null when the category is not detailed. The button falls back
        // to the visit-website label when no call to action is set, and hides when there is no
        // website.
        Button button = row.findViewById(R.id.callToActionButton);
        button.setText(ApiUtilities.isStringNullOrEmpty(sponsor.callToAction) ? getString(R.string.visit_website) : sponsor.callToAction);
        button.setVisibility(ApiUtilities.isStringNullOrEmpty(sponsor.websiteUrl) ? View.GONE : View.VISIBLE);
        ResourceHelper.setBackgroundColorForDrawable(button, ThemeManager.currentTheme.mutedButtonColor);
        // The link is logged before the website opens.
        button.setOnClickListener(v -> {
            StatisticsManager.logEvent(StatisticsManager.ActionType.SponsorLinkViewed, sponsor.id);
            LauncherUtilities.openUrl(getActivity(), sponsor.websiteUrl);
        });
    }
}
