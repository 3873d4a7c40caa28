package com.veltedor.MyAppUI.Settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Shared.SimpleListHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds a settings list whose first row is a header and whose other rows are either category items
 * of one type or plain settings, as chosen by showCategories. updateData sets both lists and the
 * mode; in category mode it keeps only categories of the given type. Positions are shifted by one
 * for the header, so item position p maps to list index p - 1. Edit mode and select-all change
 * flags on the shown items and then redraw.
 */
class SettingsAdapter extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    private Context context;
    private static LayoutInflater inflater = null;
    private SettingsListItem.SettingChangedCallback callback;
    /**
     * All categories as passed in; filteredCategories is this same list when categories are not
     * shown, or a filtered list of its items otherwise.
     */
    private List<CategoryItem> categories = new ArrayList<>();
    private List<CategoryItem> filteredCategories = new ArrayList<>();
    private boolean isEditable = false;
    private List<CategoryItem> settings = new ArrayList<>();
    private boolean showCategories = false;
    private CategoryItem.CategoryItemType categoryItemType;

    SettingsAdapter(Context context, SettingsListItem.SettingChangedCallback callback) {
        this.context = context;
        this.callback = callback;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void updateData(List<CategoryItem> categories, List<CategoryItem> settings, boolean showCategories, CategoryItem.CategoryItemType categoryItemType) {
        this.categories = categories;
        this.categoryItemType = categoryItemType;
        this.settings = settings;
        this.showCategories = showCategories;
        // With types [A, B, A] and categoryItemType A, the filtered list has two items; with
        // showCategories false, the unfiltered list is used directly.
        this.filteredCategories = (showCategories ? CollectionUtilities.where(categories, (CategoryItem category) -> category.categoryItemType == categoryItemType) : categories);
        notifyDataSetChanged();
    }

    void enterEditMode() {
        this.isEditable = true;
        notifyDataSetChanged();
    }

    /**
     * Changes the CategoryItem objects themselves, so getCategories sees the same flags on the
     * filtered items.
     */
    public void selectAllFiltered(boolean selectAll) {
        for (CategoryItem category: filteredCategories) {
            category.isMemberCategory = selectAll;
        }
        notifyDataSetChanged();
    }

    List<CategoryItem> getSettings() {
        return settings;
    }

    List<CategoryItem> getCategories() {
        return categories;
    }

    List<CategoryItem> getFilteredCategories() {
        return filteredCategories;
    }

    @Override
    public int getCount() {
        // The count is zero only when both lists are empty; otherwise it is one header plus the
        // rows of the active list, so three settings give a count of 4.
        if (this.filteredCategories.size() == 0 && this.settings.size() == 0)
            return 0;
        return 1 + (this.showCategories ? this.filteredCategories.size() : this.settings.size());
    }

    @Override
    public CategoryItem getItem(int position) {
        // Position 0 is the header and must not be passed here, since it would map to index -1.
        return (this.showCategories ? this.filteredCategories : this.settings).get(position - 1);
    }

    int indexOfSmsSetting()
    {
        // Finds the first setting whose lowercased name contains "text message" and returns its
        // list position, which is its index plus one for the header, or -1 if there is none.
        CategoryItem item = CollectionUtilities.first(this.settings, (CategoryItem setting) -> setting.name.toLowerCase().contains("text message"));
        return (item == null ? -1 : this.settings.indexOf(item) + 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Item rows get a SettingsListItem set up with the current edit flag and the change
        // callback.
        if (getItemViewType(position) == TYPE_ITEM) {

            SettingsListItem cell;

            if (convertView instanceof SettingsListItem) {
                cell = (SettingsListItem) convertView;
            } else {
                cell = (SettingsListItem)inflater.inflate(R.layout.fragment_settings_list_item, parent, false);
            }

            cell.configCell(getItem(position), isEditable, callback);

            return cell;
        }

        SimpleListHeader cell;

        if (convertView instanceof SimpleListHeader) {
            cell = (SimpleListHeader) convertView;
        } else {
            cell = (SimpleListHeader)inflater.inflate(R.layout.fragment_simple_list_header, parent, false);
        }

        // The header shows the type's description and colour in category mode, or the settings
        // title otherwise.
        if (this.showCategories) {
            cell.configCellWithColor(this.categoryItemType.getDescription(), this.categoryItemType.getColor());
        } else {
            cell.configCell(this.context.getString(R.string.settings));
        }

        return cell;
    }
}
