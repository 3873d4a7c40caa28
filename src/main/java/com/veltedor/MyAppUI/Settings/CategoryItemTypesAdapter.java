package com.veltedor.MyAppUI.Settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppUI.R;

import java.util.List;

/**
 * Supplies one CategoryItemTypeListItem row per category type, and gives every row the same
 * memberCategories list so each can show which categories of its type the member belongs to.
 */
class CategoryItemTypesAdapter extends ArrayAdapter<CategoryItem.CategoryItemType> {

    private static LayoutInflater inflater = null;

    /**
     * The fragment assigns this before calling updateData, and every row reads this one shared
     * list.
     */
    public List<CategoryItem> memberCategories;

    CategoryItemTypesAdapter(Context context, int resource) {
        super(context, resource);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void updateData(List<CategoryItem.CategoryItemType> categoryTypes) {
        // Clearing first makes a reload replace the types instead of appending to them.
        clear();
        for (CategoryItem.CategoryItemType categoryType : categoryTypes) {
            add(categoryType);
        }
        notifyDataSetChanged();
    }

    /**
     * Compares by identity and returns -1 when the type is not in the list.
     */
    int indexOfItemWithType(CategoryItem.CategoryItemType categoryItemType) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i) == categoryItemType)
                return i;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CategoryItemTypeListItem cell;
        // A recycled view is reused only if it is the right class; otherwise a new row is inflated
        // without attaching it, because the list attaches it.
        if (convertView instanceof CategoryItemTypeListItem) {
            cell = (CategoryItemTypeListItem) convertView;
        } else {
            cell = (CategoryItemTypeListItem)inflater.inflate(R.layout.fragment_category_types_list_item, parent, false);
        }

        cell.configCell(getItem(position), this.memberCategories);

        return cell;
    }
}
