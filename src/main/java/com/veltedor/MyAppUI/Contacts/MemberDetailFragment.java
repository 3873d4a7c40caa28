/*
 * Shows one member, taken from the member field or rebuilt from saved JSON, in text rows that hide
 * when empty, with call and e-mail buttons that each log a statistics event before launching. The
 * industries row stays hidden until the industries request answers; only then is its text built
 * from the member's industry ids. Colors come from the current theme when the view is made. The
 * member is written back as JSON on every state save, so member has to be set both when the view
 * is made and when state is saved.
 */
package com.veltedor.MyAppUI.Contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.IndustriesManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.ProfessionalInfo;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

import java.util.List;

/**
 * A member of the directory: photo, name, professional info, and buttons to call or e-mail them.
 */
public class MemberDetailFragment extends Fragment {
    /** Must be set before the view is created. */
    public Member member;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member_detail, container, false);
        // A fragment made again, after a rotation or a restart, gets its member back from the state
        // saved in onSaveInstanceState.
        if ((member == null) && (savedInstanceState != null))
            member = new Gson().fromJson(savedInstanceState.getString("member"), Member.class);
        ((ImageAssetImageView) view.findViewById(R.id.photoImageView)).setAsset(member.photo, View.GONE);
        ((TextView) view.findViewById(R.id.nameTextView)).setText(member.fullName());

        // A member with no professional info gets an empty one, so the four lookups below never
        // read through null.
        ProfessionalInfo info = member.professionalInfo == null ? new ProfessionalInfo() : member.professionalInfo;
        showText(view, R.id.titleTextView, info.title);
        showText(view, R.id.companyTextView, info.companyName);
        showText(view, R.id.companyPhoneTextView, info.companyPhone);
        showText(view, R.id.websiteTextView, info.companyWebSiteUrl);
        final TextView industriesTextView = view.findViewById(R.id.industriesTextView);
        industriesTextView.setVisibility(View.GONE);
        // The callback ignores the list and error it receives; it builds the text from the
        // member's ids with Industry.getStringFromList and shows the row only when that text is
        // non-empty.
        IndustriesManager.getIndustries(new ApiServiceCollectionCallback<Industry>() {
            @Override
            public void result(List<Industry> industries, ApiServiceErrorInfo error) {
                String text = Industry.getStringFromList(info.industryIds);
                industriesTextView.setText(text);
                industriesTextView.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });

        Button callButton = view.findViewById(R.id.callButton);
        Button emailButton = view.findViewById(R.id.emailButton);
        // Each button hides when its number or address is null or empty, so its listener below
        // only runs with a value to pass on.
        callButton.setVisibility(ApiUtilities.isStringNullOrEmpty(member.phoneNumber) ? View.GONE : View.VISIBLE);
        emailButton.setVisibility(ApiUtilities.isStringNullOrEmpty(member.emailAddress) ? View.GONE : View.VISIBLE);
        callButton.setOnClickListener(v -> {
            // The event is logged before the dialer or mail app is launched.
            logContact(StatisticsManager.ContactType.Phone);
            LauncherUtilities.callNumber(getActivity(), member.phoneNumber);
        });
        emailButton.setOnClickListener(v -> {
            logContact(StatisticsManager.ContactType.Email);
            LauncherUtilities.email(getActivity(), member.emailAddress);
        });

        // Read once here, so a later theme change shows only when the view is made again.
        view.setBackgroundColor(ThemeManager.currentTheme.lightBGColor);
        callButton.setTextColor(ThemeManager.currentTheme.iconColor);
        emailButton.setTextColor(ThemeManager.currentTheme.iconColor);
        return view;
    }

    private void logContact(StatisticsManager.ContactType contactType) {
        // Logs a MemberCommunication event on the member's id, with the contact type's numeric
        // value as a string under the key ContactType.
        StatisticsManager.logEvent(StatisticsManager.ActionType.MemberCommunication, member.id, "ContactType", String.valueOf(contactType.getValue()));
    }

    /**
     * A null or empty field hides its row, so a missing value leaves no blank line.
     */
    private static void showText(View view, int id, String text) {
        TextView textView = view.findViewById(id);
        textView.setText(text);
        textView.setVisibility(ApiUtilities.isStringNullOrEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole member goes in as JSON under "member", the key onCreateView reads back.
        outState.putString("member", new Gson().toJson(member));
    }
}
