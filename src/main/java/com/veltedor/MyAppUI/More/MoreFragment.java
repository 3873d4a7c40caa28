/*
 * Builds the More tab: a menu list whose rows depend on the current organization, its product
 * flags and its links, plus account, help and legal buttons. onCreateView wires the views and
 * listeners, then loadOrganizationInfo requests the organization, its sponsors and its links in
 * sequence and passes the results to updateItemList, which rebuilds the adapter. Row clicks map
 * each MoreItem id to a screen added to more_frame_placeholder through transitionToFragment, or,
 * for ids from BASE_LINK_ID upward, to an entry in links. The links and organizations fields are
 * filled by network callbacks and read later by the click handlers.
 */
package com.veltedor.MyAppUI.More;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Link;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Services.OrganizationService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.BuildConfig;
import com.veltedor.MyAppUI.Children.ChildrenFragment;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.Locations.LocationsFragment;
import com.veltedor.MyAppUI.Login.LoggedOutActivity;
import com.veltedor.MyAppUI.MainTabBar.TabBarFragment;
import com.veltedor.MyAppUI.Profile.ProfileFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Settings.CategoryTypesFragment;
import com.veltedor.MyAppUI.Settings.SettingsFragment;
import com.veltedor.MyAppUI.Sponsors.SponsorsFragment;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;
import com.veltedor.MyAppUI.Welcome.WelcomeSelectActivity;

import java.util.ArrayList;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Fragment allowing a user to access the various info pages such as Profile, Org Info,
 *   Sponsors, Locations, and links.
 */
public class MoreFragment extends TabBarFragment implements SettingsFragment.SettingsFragmentCallback {

    private ListView listView;
    private View view;
    private TextView resetHelpOverlaysIcon;
    private Button resetHelpOverlaysButton;
    private Button removeAccountButton;
    private Button switchAccountButton;
    private Button logOutButton;
    private View helpOverlayArea; //Holds the help overlay helpers
    /**
     * Rows shown in listView. updateItemList replaces all of them.
     */
    private MoreArrayAdapter adapter;
    /**
     * Set by the links request in loadOrganizationInfo and may be null. The Link at position i
     * pairs with the row whose id is BASE_LINK_ID + i.
     */
    private List<Link> links;
    private Member member;
    /**
     * Filled by setupSwitchAccountButton, with an empty list on a null response, and sent as JSON
     * when switching account.
     */
    private List<Organization> organizations;

    // Identifiers for each of our menu items
    private static int ORG_INFO_ID = 0;
    private static int MY_PROFILE_ID = 1;
    private static int COMMUNICATION_SETTINGS_ID = 2;
    private static int CATEGORIES_ID = 3;
    private static int SPONSORS_ID = 4;
    private static int LOCATIONS_ID = 5;
    private static int MY_CAMPERS_ID = 6;
    private static int BASE_LINK_ID = 7;//first link will be this value. the second link will be this value + 1 and so on

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_more, container, false);
        listView = view.findViewById(R.id.listView);
        switchAccountButton = view.findViewById(R.id.switchAccountButton);
        logOutButton = view.findViewById(R.id.logoutButton);
        helpOverlayArea = view.findViewById(R.id.helpOverlayArea);
        resetHelpOverlaysButton = view.findViewById(R.id.resetHelpOverlaysButton);
        removeAccountButton = view.findViewById(R.id.removeAccountButton);
        resetHelpOverlaysIcon = view.findViewById(R.id.resetHelpOverlaysIcon);

        TextView versionTextView = view.findViewById(R.id.versionInfoTextView);

        // The resource argument 0 is never inflated, because MoreArrayAdapter's getView inflates
        // its own row layout.
        adapter = new MoreArrayAdapter(getContext(), 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        // Starts the organizations request and keeps the switch button hidden until that request
        // answers.
        setupSwitchAccountButton();
        logOutButton.setOnClickListener(onLogOutClickListener);
        resetHelpOverlaysButton.setOnClickListener(onResetHelpOverlaysClickListener);
        removeAccountButton.setOnClickListener(onRemoveAccountClickListener);
        view.findViewById(R.id.faqButton).setOnClickListener(onFaqClickListener);
        view.findViewById(R.id.privacyPolicyButton).setOnClickListener(onPrivacyPolicyClickListener);
        view.findViewById(R.id.termsOfServiceButton).setOnClickListener(onTermsOfServiceClickListener);
        view.findViewById(R.id.sendFeedbackButton).setOnClickListener(onSendFeedbackClickListener);

        // Load our font icons
        Typeface fontAwesomeSolidFont = FontManager.getTypeface(getContext(), "fonts/fa-solid-900.ttf");
        resetHelpOverlaysIcon.setTypeface(fontAwesomeSolidFont);

        // Show the app version info
        versionTextView.setText(BuildConfig.VERSION_NAME + " (" + Integer.toString(BuildConfig.VERSION_CODE) + ")");

        //if help overlays are disabled swap out the help overlay view
        if (HelpOverlayUtilities.areHelpOverlaysDisabled()) {
            // showHelpOverlay checks the same flag, so no overlay sequence starts while this area
            // is hidden.
            helpOverlayArea.setVisibility(View.GONE);
        }

        // applyTheme needs the buttons found above. loadOrganizationInfo runs last so its
        // callbacks find listView and adapter already set.
        applyTheme();
        loadOrganizationInfo();

        return view;
    }

    // User Methods

    /**
     * Makes a network call to retrieve the organizations that the user is a member of, and if
     *  the user is a member of more than 1, the switch account button is shown and given appropriate
     *  functionality.
     */
    private void setupSwitchAccountButton() {
        // Don't show it until we know we can
        switchAccountButton.setVisibility(View.GONE);

        switchAccountButton.setOnClickListener(onSwitchAccountClickListener);

        // The button becomes visible only with two or more organizations, and only after
        // organizations is assigned. A visible button therefore always has a list to send.
        OrganizationManager.getOrganizations(new ApiServiceCollectionCallback<Organization>() {
            @Override
            public void result(List<Organization> data, ApiServiceErrorInfo errorInfo) {
                organizations = data == null ? new ArrayList<Organization>() : data;

                if(data != null && data.size() > 1) {
                    switchAccountButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {

        // Because we are a big bag of hacks a 3rd level deep fragment will not cause the option menu to be
        //  correctly handled, so we're going to manually adjust the action bar here. We do a hacky test
        //  to determine if the action bar is showing at the 3rd level, but we can just do this everywhere
        //  else for now.
        ProfileFragment profileFragment = (ProfileFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("profile");
        // These lookups use the tags that transitionToFragment gives the profile and settings
        // screens.
        if (profileFragment != null) {
            profileFragment.onBackPressed();
        }

        SettingsFragment settingsFragment = (SettingsFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("Settings");
        // Closing the settings screen can change organization data, so the rows are rebuilt.
        if (settingsFragment != null) {

            // When the settings fragment is closed we reload organization info
            loadOrganizationInfo();
        }

        // We could be the 3rd level deep but not have the above fragment be found, in which case we
        //   want to hide the action bar
        if (getActivity().getSupportFragmentManager().findFragmentByTag("categoriesFragment") == null &&
                getActivity().getSupportFragmentManager().findFragmentByTag("child") == null
                ) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        }

        // Returns false on every path, after the side effects above.
        return false;
    }

    // Private methods

    private void applyTheme() {
        // The theme is read once, when the view is created. Later theme changes are applied only
        // when the view is rebuilt.
        ApplicationTheme currentTheme = ThemeManager.currentTheme;

        resetHelpOverlaysIcon.setTextColor(currentTheme.accentColor);
        resetHelpOverlaysButton.setTextColor(currentTheme.accentColor);
        ResourceHelper.setBackgroundColorForDrawable(logOutButton, currentTheme.attentionColor);
        switchAccountButton.setBackgroundColor(currentTheme.lightBGColor);
        switchAccountButton.setTextColor(currentTheme.darkTextColor);
    }

    // Network Methods

    private void loadOrganizationInfo() {
        member = MembersManager.getCurrentMember();

        // Two callbacks are passed. The first rebuilds the list straight from the organization it
        // receives. The second, on success, stores the organization, then chains the sponsors and
        // links requests before rebuilding again.
        OrganizationManager.getOrganization(true, new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization data, ApiServiceErrorInfo errorInfo) {
                updateItemList(errorInfo, data);
            }
        }, new ApiServiceCallback<Organization>() {
            @Override
            public void result(final Organization organization, final ApiServiceErrorInfo errorInfo) {
                // A failure here hides the whole list instead of showing a partial menu.
                if (errorInfo != null || organization == null) {
                    listView.setVisibility(View.GONE);
                } else {

                    // Stored before the sponsors request, which is made without passing the
                    // organization.
                    OrganizationManager.setOrganization(organization);

                    OrganizationManager.getOrganizationSponsors(new ApiServiceCallback<Organization>() {
                        @Override
                        public void result(Organization data, ApiServiceErrorInfo errorInfo) {
                            // The sponsors result and its error are not read. That callback only
                            // makes the links request wait for the sponsors request.
                            OrganizationService.getLinks(new ApiServiceCollectionCallback<Link>() {
                                @Override
                                public void result(List<Link> data, ApiServiceErrorInfo errorInfo) {
                                    // Assigned before updateItemList so the link rows come from
                                    // this response. The list is built from the organization
                                    // captured by the outer callback, not from the sponsors data.
                                    links = data;
                                    updateItemList(errorInfo, organization);

                                    // Because we open to this tab by default, show the help overlay when the tab
                                    //   is done loading .. we check organization above to make sure it loaded
                                    showHelpOverlay();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Adds rows in display order: org info, profile, communication settings, categories, sponsors,
     * campers, locations, then links. Example: a Camps product without the Sponsor flag, face
     * recognition off, one location and two links gives org info, communication settings,
     * categories, locations, and link rows with ids 7 and 8.
     */
    private void updateItemList(ApiServiceErrorInfo errorInfo, Organization organization) {
        if (errorInfo != null || organization == null) {
            listView.setVisibility(View.GONE);
        } else {

            // The product comes from OrganizationManager's shared state, not from the organization
            // argument. A null product keeps the profile row and drops the sponsors row.
            Product orgType = OrganizationManager.product;

            List<MoreArrayAdapter.MoreItem> items = new ArrayList<>();

            items.add(new MoreArrayAdapter.MoreItem(ORG_INFO_ID, "\ue80c", ApiUtilities.capitalizeEachWord(this.getString(R.string.organization_type)) + " Info", "fonts/fontello.ttf"));

            // The profile row is left out only when the product type name equals "Camps".
            if(orgType == null || !orgType.organizationTypeName.equals("Camps")) {
                items.add(new MoreArrayAdapter.MoreItem(MY_PROFILE_ID, "\ue806", getString(R.string.my_profile), "fonts/fontello.ttf"));
            }

            items.add(new MoreArrayAdapter.MoreItem(COMMUNICATION_SETTINGS_ID, "\ue803", getString(R.string.communication_settings), "fonts/fontello.ttf"));

            items.add(new MoreArrayAdapter.MoreItem(CATEGORIES_ID, "\ue803", "My " + ApiUtilities.capitalizeEachWord(this.getString(R.string.organization_type)) + " " + getString(R.string.settings), "fonts/fontello.ttf"));

            if (orgType != null) {
                // The sponsors row needs three things: a known product, the Sponsor bit set in
                // featureFlags, and at least one sponsor category.
                if ((orgType.featureFlags & Product.Sponsor) != 0) {
                    if (organization.sponsorCategories.size() > 0) {
                        items.add(new MoreArrayAdapter.MoreItem(SPONSORS_ID, "\uf006", getString(R.string.sponsors_and_partners), "fonts/fa-solid-900.ttf"));
                    }
                }
            }

            if (organization.isFaceRecognitionEnabled) {
                items.add(new MoreArrayAdapter.MoreItem(MY_CAMPERS_ID, "\ue806", getString(R.string.my_campers), "fonts/fontello.ttf"));
            }

            if (!ApiUtilities.isCollectionNullOrEmpty(organization.locations)) {
                items.add(new MoreArrayAdapter.MoreItem(LOCATIONS_ID, "\ue817", getString(R.string.locations), "fonts/fontello.ttf"));
            }

            if (links != null) {
                for (int i = 0; i < links.size(); i++) {
                    Link link = links.get(i);

                    // The row id records the link's position, so handleExternalLink can subtract
                    // BASE_LINK_ID to find the Link again.
                    items.add(new MoreArrayAdapter.MoreItem(BASE_LINK_ID + i, "\uf0ac", link.name, "fonts/fa-solid-900.ttf"));
                }
            }

            // updateData clears the adapter and adds these rows, so rows from an earlier load do
            // not remain.
            adapter.updateData(items);
        }
    }

    // UI Event Handlers

    /**
     * Takes the fragment class passed in, the more info type to pass to the statistics manager and a known tag
     *  and transitions to the fragment with the appropriate setup
     * @param fragmentClass the class of the fragment you are transitioning to
     * @param moreInfoType the type of more info being viewed to pass along to the statistics manager
     * @param tag a known tag you can use to find the fragment you are transitioning to in the BackStack
     **/
    private <T extends Fragment> T transitionToFragment(Class<T> fragmentClass, StatisticsManager.MoreInfoType moreInfoType, String tag) {

        // Logged before the fragment is created, so the event is recorded even when creation
        // fails.
        StatisticsManager.logEvent(StatisticsManager.ActionType.MoreInfoSelected, moreInfoType.getValue());

        try {
            // Reflection needs a public no-argument constructor. Any exception while creating or
            // committing makes the method return null.
            Fragment frag = fragmentClass.newInstance();

            // A null tag falls back to frag.toString(), which is also the back-stack name.
            // onBackPressed finds only the explicit tags "profile" and "Settings".
            getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .add(R.id.more_frame_placeholder,
                            frag,
                            tag == null ? frag.toString() : tag)
                    .addToBackStack(frag.toString())
                    .commit();
            // The cast holds because frag was created from fragmentClass. commit only schedules
            // the transaction, so fields that callers set on the returned instance are in place
            // when it runs.
            return (T) frag;
        } catch (Exception ex) {
            return null;
        }
    }

    private void handleExternalLink(MoreArrayAdapter.MoreItem item) {
        // Example: with BASE_LINK_ID 7, row id 9 gives idx 2, the third Link. A null links list or
        // an idx outside 0 to size-1 does nothing.
        int idx = item.id - BASE_LINK_ID;

        if (links != null && idx >= 0 && idx < links.size()) {
            Link link = links.get(idx);

            // The link's id is logged as a named parameter, so each link can be counted
            // separately.
            StatisticsManager.logEvent(
                    StatisticsManager.ActionType.MoreInfoSelected,
                    StatisticsManager.MoreInfoType.Link.getValue(),
                    "LinkId",
                    String.valueOf(link.id));

            openUrl(link.url);
        }
    }

    /**
     * SettingsFragmentCallback hook. The click handler assigns this fragment as the callback of
     * the settings and categories screens, and reloading here rebuilds the organization-dependent
     * rows.
     */
    @Override
    public void settingsSaved() {
        // When the settings fragment is closed we reload organization info
        loadOrganizationInfo();
    }

    private void launchInternalHtml(String file) {
        WebFragment frag = new WebFragment();
        frag.urlString = "file:///android_asset/" + file;

        // Uses the same container and animations as transitionToFragment but logs no statistics
        // event.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                .add(R.id.more_frame_placeholder, frag, frag.toString())
                .addToBackStack(frag.toString())
                .commit();
    }

    private void openUrl(String url) {
        // OrganizationManager decides for each URL whether to leave the app through
        // LauncherUtilities or to show the page in a WebFragment inside the More container.
        if(OrganizationManager.isUrlOutOfApp(url)) {
            LauncherUtilities.openUrl(getActivity(), url);
        } else {
            WebFragment frag = new WebFragment();
            frag.urlString = url;

            getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .add(R.id.more_frame_placeholder, frag, frag.toString())
                    .addToBackStack(frag.toString())
                    .commit();
        }
    }

    // Event Handlers

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
            // Dispatch goes by the item's id, not its position, because rows appear or disappear
            // with organization settings.
            MoreArrayAdapter.MoreItem selectedItem = adapter.getItem(i);

            if(selectedItem.id == ORG_INFO_ID) {
                transitionToFragment(OrgInfoFragment.class, StatisticsManager.MoreInfoType.OrgInfo, null);
            }
            else if(selectedItem.id == MY_PROFILE_ID) {
                transitionToFragment(ProfileFragment.class, StatisticsManager.MoreInfoType.Profile, "profile");
            }
            else if(selectedItem.id == COMMUNICATION_SETTINGS_ID) {
                // load settings
                SettingsFragment settingsFragment = transitionToFragment(SettingsFragment.class, StatisticsManager.MoreInfoType.Settings, "Settings");
                // These fields are set after the commit call. showCategories false keeps this
                // screen to communication settings, and categories have their own row.
                settingsFragment.callback = MoreFragment.this;
                settingsFragment.showCategories = false;
            }
            else if(selectedItem.id == CATEGORIES_ID) {
                // Logged under the same Settings statistics type as communication settings, and
                // added with no explicit tag.
                CategoryTypesFragment categoryTypesFragment = transitionToFragment(CategoryTypesFragment.class, StatisticsManager.MoreInfoType.Settings, null);
                categoryTypesFragment.callback = MoreFragment.this;
            }
            else if(selectedItem.id == SPONSORS_ID) {
                transitionToFragment(SponsorsFragment.class, StatisticsManager.MoreInfoType.Sponsor, null);
            }
            else if(selectedItem.id == LOCATIONS_ID) {
                transitionToFragment(LocationsFragment.class, StatisticsManager.MoreInfoType.Location, null);
            }
            else if(selectedItem.id == MY_CAMPERS_ID) {
                transitionToFragment(ChildrenFragment.class, StatisticsManager.MoreInfoType.Children, null);
            }
            else if(selectedItem.id >= BASE_LINK_ID) {
                // The exact ids 0 to 6 are matched above, so only link rows reach this branch.
                handleExternalLink(selectedItem);
            }
        }
    };

    private View.OnClickListener onSwitchAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), WelcomeSelectActivity.class);

            // Clearing the task drops the current activity stack, so the selection screen starts
            // on its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The organization list travels as Gson JSON, under an extra key taken from string
            // resources.
            intent.putExtra(getString(R.string.intent_select_organization), new Gson().toJson(organizations));

            // The caches are cleared before the switch, so the next organization is loaded without
            // data left from this one.
            MembersManager.clearCache();
            OrganizationManager.clearCache();

            startActivity(intent);
        }
    };

    private View.OnClickListener onLogOutClickListener = view -> {
        // Force log out
        LoginManager.logOut();

        Intent loginIntent = new Intent(getActivity(), LoggedOutActivity.class);
        // The same task-clearing flags keep Back from returning to screens that belong to the
        // signed-in user.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
    };

    /**
     * The FAQ, privacy and terms buttons each open a bundled asset page through
     * launchInternalHtml.
     */
    private View.OnClickListener onFaqClickListener = view -> launchInternalHtml("FAQ.html");

    private View.OnClickListener onPrivacyPolicyClickListener = view -> launchInternalHtml("PrivacyPolicy.html");

    private View.OnClickListener onTermsOfServiceClickListener = view -> launchInternalHtml("TermsOfService.html");

    private View.OnClickListener onSendFeedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type steers the chooser toward email apps.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.feedback_subject), AppContext.appName));
            // The feedback text is a format string filled with the app name, version name and
            // version code. For example, version name 2.1 and code 45 give the app name followed
            // by "2.1 [45]".
            emailIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.feedback_text), AppContext.appName + " " + BuildConfig.VERSION_NAME + " [" + Integer.toString(BuildConfig.VERSION_CODE) + "]"));

            try {
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            }
            catch (ActivityNotFoundException ex) {
                // Reached when no app can handle the chooser intent. A toast is shown so the
                // failed send is visible.
                Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener onResetHelpOverlaysClickListener = view -> {
        // resetAll clears the library's record of shown showcases, so ID'd sequences such as
        // "MoreFragment" appear again.
        MaterialShowcaseView.resetAll(getActivity());
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.help_overlays_reset))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    };

    /**
     * Confirmation dialog. Only the Yes button starts the delete request.
     */
    private View.OnClickListener onRemoveAccountClickListener = view -> new AlertDialog.Builder(getActivity())
            .setMessage(R.string.remove_account_prompt)
            .setPositiveButton(R.string.yes, (dialogInterface, i) -> MembersManager.deleteCurrentMember(new ApiServiceCallback<GenericJsonSerializableObject>() {
        @Override
        public void result(GenericJsonSerializableObject data, ApiServiceErrorInfo errorInfo) {
            // On failure the server's error message is shown and the account stays signed in.
            if (errorInfo != null) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(errorInfo.errorMessage)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } else {
                // Reuses the log-out handler, whose lambda ignores its view argument, so null is
                // passed.
                onLogOutClickListener.onClick(null);
                super.result(data, errorInfo);
            }
        }
    }
    )).setNegativeButton(R.string.no, null).show();

    private void showHelpOverlay() {

        // Returns early when overlays are disabled, which also leaves the hidden help area unused.
        if(HelpOverlayUtilities.areHelpOverlaysDisabled()) {
            return;
        }

        // We have to delay opening the tutorial so it can finish later view hierarchy elements
        //  as well as load the data from the list view
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // By the time the posted task runs the fragment may be detached, and then
                // getActivity returns null.
                FragmentActivity activity = getActivity();

                // Normally we wouldn't have to be this careful, but this call could theoretically
                //   take some time to complete depending on network speeds, and we may have exited
                //   the tab by then.
                if (activity == null) {
                    return;
                }

                // indexOfItemWithId returns an adapter position, while getChildAt takes a
                // visible-child index. It returns null for -1 or for an index with no child, and
                // then no overlay is shown.
                View neededView = listView.getChildAt(adapter.indexOfItemWithId(CATEGORIES_ID));

                if (neededView == null) {
                    return;
                }

                // The sequence ID lets the library remember that this overlay was shown; the reset
                // button clears that record.
                MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity, "MoreFragment");

                // Highlights the row's label instead of the whole row.
                TextView textView = neededView.findViewById(R.id.textView);
                MaterialShowcaseView additionalView = HelpOverlayUtilities.createCircleHelpOverlay(
                        activity,
                        textView,
                        getString(R.string.overlay_text_settings_settings_menu_item)
                );
                sequence.addSequenceItem( additionalView );

                sequence.start();
            }
        });
    }
}
