/*
 * Supplies the rows of the More menu: each MoreItem carries an id, an icon glyph, a label and a
 * font path, and getView renders it through MoreItemView. The fragment replaces all rows through
 * updateData and finds a row's position by its id through indexOfItemWithId.
 */
package com.veltedor.MyAppUI.More;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.veltedor.MyAppUI.R;

import java.util.List;

class MoreArrayAdapter extends ArrayAdapter<MoreArrayAdapter.MoreItem> {

    /**
     * Row model: id selects the action on click; font is an asset path that MoreItemView loads for
     * the icon glyph.
     */
    static class MoreItem {
        public int id;
        public String icon;
        public String text;
        public String font;

        MoreItem(int id, String icon, String text, String font) {
            this.id = id;
            this.icon = icon;
            this.text = text;
            this.font = font;
        }
    }

    private static LayoutInflater inflater = null;

    MoreArrayAdapter(Context context, int resource) {
        super(context, resource);

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces every row, so the caller must pass the complete list each time.
     */
    void updateData(List<MoreItem> items) {
        clear();
        for(MoreItem item : items) {
            add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Linear scan by id. Returns -1 when no row has that id.
     */
    int indexOfItemWithId(int itemId) {
        for (int i = 0; i < this.getCount(); i++) {
            MoreItem item = this.getItem(i);
            if (item.id == itemId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Reuses a recycled row only if it is a MoreItemView; otherwise a new row is inflated.
        if(!(v instanceof MoreItemView)) {
            v = inflater.inflate(R.layout.fragment_more_item, parent, false);
        }

        // The cast requires the root of fragment_more_item to be a MoreItemView.
        MoreItemView itemView = (MoreItemView) v;
        itemView.configCell(this.getItem(position));

        return v;
    }
}
