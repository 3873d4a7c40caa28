/*
 * Shows either the member's category memberships or their communication settings in a list, and
 * saves changes through MembersManager. onCreateView wires the select-all controls and starts
 * loadCategories, which fetches the organization and then the member. It builds per-category
 * copies marked with the member's memberships and hands them, with the member's settings rows, to
 * a SettingsAdapter. The options menu toggles between edit and save: the first tap enables
 * editing, and the second calls saveInfo, which reads the settings rows by position, sends them
 * with the categories and pops the back stack on success.
 */
package com.veltedor.MyAppUI.Settings;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.PushNotificationManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;

import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

public class SettingsFragment extends Fragment {
    private ListView listView;
    private TextView selectAllTextView;
    private AppCompatCheckBox selectAllCheckbox;
    private SettingsAdapter adapter;
    private Member member;

    /**
     * categoryItemType and showCategories are read in onCreateView and loadCategories, so they
     * must be set before the view is created; showCategories picks categories mode (select-all
     * controls visible, change callback passed to rows) over settings mode.
     */
    public CategoryItem.CategoryItemType categoryItemType;
    public boolean showCategories;
    /**
     * Notified only after a successful save, just before this fragment pops itself off the back
     * stack; it may be null.
     */
    public SettingsFragmentCallback callback;
    public interface SettingsFragmentCallback {
        void settingsSaved();
    }

    public SettingsFragment() {
    }

    /**
     * Passed to the adapter only in categories mode, so each row checkbox click recomputes the
     * select-all state.
     */
    final public SettingsListItem.SettingChangedCallback settingsChangedCallback = item -> {
        setSelectAllText();
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_settings, container, false);
        listView = view.findViewById(R.id.listView);
        selectAllTextView = view.findViewById(R.id.selectAllTextView);
        selectAllCheckbox = view.findViewById(R.id.selectAllCheckbox);

        // isPressed filters out programmatic setChecked calls, such as the one in
        // setSelectAllText, so only a real touch selects or clears all filtered categories;
        // without it, syncing the checkbox would overwrite the user's individual choices.
        selectAllCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (selectAllCheckbox.isPressed()) {
                adapter.selectAllFiltered(isChecked);
                setSelectAllText();
            }
        });

        // The label is a second tap target for the checkbox and does nothing until edit mode
        // enables it; it toggles by hand because setChecked here is not a press, so the listener
        // above skips it.
        selectAllTextView.setOnClickListener(v -> {
            if (!selectAllCheckbox.isEnabled()) {
                return;
            }
            selectAllCheckbox.setChecked(! selectAllCheckbox.isChecked());
            adapter.selectAllFiltered(selectAllCheckbox.isChecked());
            setSelectAllText();

        });

        // INVISIBLE rather than GONE keeps the controls' space in the layout.
        if (!showCategories) {
            selectAllCheckbox.setVisibility(View.INVISIBLE);
            selectAllTextView.setVisibility(View.INVISIBLE);
        }

        loadCategories();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or other fragments, so only the edit
        // menu is shown.
        menu.clear();
        inflater.inflate(R.menu.edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item's title doubles as the mode state: the edit title means view mode and anything
        // else means save, and after the switch the title becomes save, so the next tap goes to
        // saveInfo.
        if (item.getTitle().equals(getString(R.string.edit))) {
            adapter.enterEditMode();
            item.setTitle(getString(R.string.save));
            showHelpOverlayForEditButton();
            // Only edit mode enables the select-all checkbox that loadCategories disabled, and the
            // black text marks the label as active.
            selectAllCheckbox.setEnabled(true);
            selectAllTextView.setTextColor(Color.BLACK);
            return true;
        } else {
            saveInfo();
            // The save itself is asynchronous, so this returns before the server answers.
            super.onOptionsItemSelected(item);
            return true;
        }
    }

    private void saveInfo() {
        // settings are pseudo-category rows built from the member's settings; categories are the
        // organization's categories with isMemberCategory set per row.
        List<CategoryItem> settings = adapter.getSettings();
        List<CategoryItem> categories = adapter.getCategories();

        boolean shouldDisplayInDirectory = false;
        boolean shouldReceivePushNotifications = false;
        boolean shouldReceiveEmailNotifications = false;
        boolean shouldReceiveSmsNotifications = false;
        boolean shouldViewSocialMedia = false;

        // Because of && short-circuiting, index advances only when its size check passes. With the
        // directory flag set and three rows, directory reads row 0, push row 1 and email row 2,
        // while SMS and social media fail the size check and stay false.
        int index = 0;

        // The directory row only exists when the product has the DisplayMemberList flag;
        // otherwise index stays 0 and the next flag reads the first row.
        if (OrganizationManager.product != null && (OrganizationManager.product.featureFlags & Product.DisplayMemberList) != 0) {
            shouldDisplayInDirectory = settings.size() > 0 && settings.get(index++).isMemberCategory;
        }

        // Rows are read positionally in a fixed order: reservation, shouldReceivePushNotifications, shouldReceiveEmailNotifications, event
        // change, new event. A shorter list leaves the remaining flags false instead of throwing.
        if (settings.size() > index && settings.get(index++).isMemberCategory) {
            shouldReceivePushNotifications = true;
        }

        if (settings.size() > index && settings.get(index++).isMemberCategory) {
            shouldReceiveEmailNotifications = true;
        }

        if (settings.size() > index && settings.get(index++).isMemberCategory) {
            shouldReceiveSmsNotifications = true;
        }

        if (settings.size() > index && settings.get(index++).isMemberCategory) {
            shouldViewSocialMedia = true;
        }

        MembersManager.updateSettings(shouldDisplayInDirectory, shouldReceivePushNotifications, shouldReceiveEmailNotifications, shouldReceiveSmsNotifications, shouldViewSocialMedia, categories, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject genericJsonSerializableObject, ApiServiceErrorInfo errorInfo) {
                // The result can arrive after the fragment is detached, when getActivity is null
                // and neither a dialog nor popping the back stack can work.
                if (getActivity() == null) {
                    return;
                }

                if (errorInfo != null) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(errorInfo.errorMessage)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                } else {
                    // Only on success is the push token re-registered, the owner notified and this
                    // fragment popped; on error the user stays on the screen with their edits.
                    PushNotificationManager.reRegisterCurrentPnsToken();

                    if (callback != null) {
                        callback.settingsSaved();
                    }

                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
    }

    private void loadCategories() {
        // The organization supplies every category and the member supplies which ones they belong
        // to, so the member request starts only after the organization call succeeds.
        OrganizationManager.getOrganization(true, null, new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization organization, ApiServiceErrorInfo errorInfo) {
                // Any error or a null organization ends the load with a dialog, leaving the list
                // without an adapter and the options menu unset.
                if (errorInfo != null || organization == null) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(errorInfo != null ? errorInfo.errorMessage : getString(R.string.update_error))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();

                    return;
                }

                MembersManager.getMember(null, new ApiServiceCallback<Member>() {
                    @Override
                    public void result(Member member, ApiServiceErrorInfo errorInfo) {
                        // Each link down to member.memberInfo.categories is checked because the
                        // clone below dereferences it once per category.
                        if (errorInfo != null || member == null || member.memberInfo == null || member.memberInfo.categories == null) {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(errorInfo != null ? errorInfo.errorMessage : getString(R.string.update_error))
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();

                            return;
                        }

                        SettingsFragment.this.member = member;

                        // Each category is a new object, so toggling isMemberCategory in edit mode
                        // leaves organization.categories untouched; membership is decided by
                        // List.contains, which compares with CategoryItem's equals.
                        List<CategoryItem> categories = CollectionUtilities.clone(organization.categories, item -> {
                            CategoryItem cat = new CategoryItem(item);
                            cat.isMemberCategory = member.memberInfo.categories.contains(cat);
                            return cat;
                        });

                        // The adapter is created once and reused on later loads, keeping the
                        // callback wiring stable, and set on the list view of each.
                        if (adapter == null) {
                            adapter = new SettingsAdapter(getContext(), (showCategories ? settingsChangedCallback : null));
                        }
                        listView.setAdapter(adapter);

                        adapter.updateData(categories, member.getSettingsInfoAsPseudoEventCategories(), showCategories, categoryItemType);
                        setSelectAllText();

                        // Disabled until edit mode, so select-all cannot change rows that are
                        // still read-only.
                        selectAllCheckbox.setEnabled(false);

                        // Guests get no title, action bar or options menu, so they can never reach
                        // edit mode or save.
                        if (!LocalCacheManager.isGuest) {
                            final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                            actionBar.setTitle(getString(showCategories ? R.string.categories : R.string.settings));
                            actionBar.show();
                            setHasOptionsMenu(true);
                        }

                        showHelpOverlay();
                    }
                });
            }
        });
    }

    private void setSelectAllText() {
        // all is true when no filtered category has isMemberCategory false; the setChecked below
        // does not trigger select-all because that listener requires a press.
        boolean all = !CollectionUtilities.any(adapter.getFilteredCategories(), item -> !item.isMemberCategory);

        selectAllCheckbox.setChecked(all);
        selectAllTextView.setText(all ? "Deselect All Categories" : "Select All Categories");
    }

    private void showHelpOverlay() {
        if (HelpOverlayUtilities.areHelpOverlaysDisabled()) {
            return;
        }

        // Posting to the handler defers the row lookup until after the current main-thread
        // message, giving the ListView a chance to create its child views after setAdapter and
        // updateData.
        new Handler().post(() -> {
            final FragmentActivity activity = getActivity();

            if (activity == null) {
                return;
            }

            // With no rows there is nothing for the overlay to point at.
            if (adapter.getCount() == 0) {
                return;
            }

            if (showCategories) {
                // Row 1 is used as the highlighted category cell; without it, as before the list
                // has laid out, no overlay is shown.
                View categoriesCell = listView.getChildAt(1);
                if (categoriesCell == null) {
                    return;
                }
                View checkBox = categoriesCell.findViewById(R.id.checkbox);

                if (checkBox == null) {
                    return;
                }

                final MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity, "SettingsFragmentCategories");
                sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(activity, checkBox.findViewById(R.id.checkbox), getString(R.string.overlay_text_settings_category_item)));
                sequence.start();
            } else {
                // getChildAt counts only the child views currently laid out, so this matches the
                // adapter's SMS index while the list is scrolled to the top.
                View settingsCell = listView.getChildAt(adapter.indexOfSmsSetting());
                View checkBox = settingsCell.findViewById(R.id.checkbox);

                if (checkBox == null) {
                    return;
                }

                final MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity, "SettingsFragmentCommunicationSettings");
                sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(activity, checkBox.findViewById(R.id.checkbox), getString(R.string.overlay_text_settings_sms_item)));
                sequence.start();
            }
        });
    }

    private void showHelpOverlayForEditButton() {
        if (HelpOverlayUtilities.areHelpOverlaysDisabled()) {
            return;
        }

        // Shown when edit mode is entered; the edit menu item's view belongs to the activity's
        // action bar, not this fragment's layout, so it is found through the activity.
        final MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), "SettingsFragmentEditButton");
        sequence.addSequenceItem(HelpOverlayUtilities.createRectangleHelpOverlay(getActivity(), getActivity().findViewById(R.id.actionEdit), getString(R.string.overlay_text_settings_edit_button)));
        sequence.start();
    }
}
