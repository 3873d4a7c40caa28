package com.veltedor.MyAppUI.Settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.MainTabBar.TabBarFragment;
import com.veltedor.MyAppUI.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Shows the organization's category types as a list and opens a SettingsFragment for the tapped
 * type. Loading fetches the organization first and then the member. The organization's categories
 * are copied with isMemberCategory set from the member's own categories; that copy feeds every
 * row, while the sorted types become the list items. When the child fragment reports a save, this
 * fragment passes it on to its own callback and reloads, so the rows show the new memberships.
 */
public class CategoryTypesFragment extends TabBarFragment implements SettingsFragment.SettingsFragmentCallback {

    private Member member;
    private ListView listView;
    private CategoryItemTypesAdapter adapter;

    public interface SettingsFragmentCallback {

        void settingsSaved();
    }

    /**
     * Told when a category setting is saved in a child SettingsFragment; it may be null.
     */
    public SettingsFragment.SettingsFragmentCallback callback;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View fragmentLayout = inflater.inflate(R.layout.fragment_category_types, container, false);

        this.listView = fragmentLayout.findViewById(R.id.listView);
        // Resource id 0 is enough because the adapter's getView inflates its own row layout.
        this.adapter = new CategoryItemTypesAdapter(getContext(), 0);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this.itemClickListener);

        // The host activity must be an AppCompatActivity with a support action bar, since its bar
        // is cast to and used without a check.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.category_types);
        actionBar.show();

        // Data arrive through callbacks, so the list stays empty until both requests succeed.
        loadCategories();

        return fragmentLayout;
    }

    private void loadCategories() {

        OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>() {

            @Override
            public void result(Organization organization, ApiServiceErrorInfo error) {
                // Either an error or a missing organization ends the load with a dialog; the
                // error's own message is shown in preference to the generic text.
                if (error != null || organization == null) {
                    new AlertDialog.Builder(CategoryTypesFragment.this.getActivity())
                            .setMessage(error != null ? error.errorMessage : getString(R.string.update_error))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    return;
                }

                MembersManager.getMember(new ApiServiceCallback<Member>() {
                    @Override
                    public void result(Member member, ApiServiceErrorInfo memberError) {
                        // The member, its info and its category list must all be present;
                        // otherwise the same dialog is shown and the list keeps its earlier
                        // contents.
                        if (memberError == null && member != null && member.memberInfo != null && member.memberInfo.categories != null) {

                            // Each category is copied so that setting isMemberCategory leaves the
                            // organization's objects untouched; membership comes from contains on
                            // the member's list, so it follows CategoryItem's equality.
                            List<CategoryItem> clonedCategories = CollectionUtilities.clone(organization.categories, (CategoryItem category) -> {
                                CategoryItem clonedCategory = new CategoryItem(category);
                                clonedCategory.isMemberCategory = member.memberInfo.categories.contains(clonedCategory);
                                return clonedCategory;
                            });

                            adapter.memberCategories = clonedCategories;

                            // Only the map's keys are used here; they are ordered by
                            // isSortedBefore, whose result serves as the comparator's value.
                            Map<CategoryItem.CategoryItemType, List<CategoryItem>> categoryItemTypes = organization.getCategoriesByType();
                            List<CategoryItem.CategoryItemType> sortedItemTypes = new ArrayList<>(categoryItemTypes.keySet());
                            Collections.sort(sortedItemTypes, (CategoryItem.CategoryItemType a, CategoryItem.CategoryItemType b) -> a.isSortedBefore(b));

                            adapter.updateData(sortedItemTypes);
                        }
                        else {
                            new AlertDialog.Builder(CategoryTypesFragment.this.getActivity())
                                    .setMessage(memberError != null ? memberError.errorMessage : getString(R.string.update_error))
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                        }
                    }
                },null);
            }
        }, null);
    }


    /**
     * Opens a SettingsFragment filtered to the tapped type, with this fragment as its callback so
     * that a save comes back to settingsSaved.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            CategoryItem.CategoryItemType categoryItemType = adapter.getItem(position);

            SettingsFragment settingsFragment = new SettingsFragment();
            settingsFragment.callback = CategoryTypesFragment.this;
            settingsFragment.showCategories = true;
            settingsFragment.categoryItemType = categoryItemType;

            // The child is added over the placeholder and put on the back stack, so Back returns
            // to this list; the four animations cover enter and exit and their reverse on pop.
            getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .add(R.id.category_types_frame_placeholder, settingsFragment, "categoriesFragment")
                    .addToBackStack(settingsFragment.toString())
                    .commit();
        }
    };

    /**
     * Forwards the save first, then reloads so that memberships changed in the child show in the
     * rows.
     */
    public void settingsSaved() {
        if (callback != null)
            callback.settingsSaved();

        loadCategories();
    }
}
