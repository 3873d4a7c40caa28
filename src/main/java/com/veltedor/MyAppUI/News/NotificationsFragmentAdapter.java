/*
 * Backs the notifications ListView: updateData replaces all items, and getView builds or reuses
 * one NotificationsListItem row per notification and fills it through configCell.
 */
package com.veltedor.MyAppUI.News;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.veltedor.MyAppAPI.Models.Notification;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.R;

import java.util.List;

class NotificationsFragmentAdapter extends ArrayAdapter<Notification> {

    private LayoutInflater inflater = null;

    /* lifecycle */

    NotificationsFragmentAdapter(Context context, int textViewResourceId) {

        super(context, textViewResourceId);

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /* updating */

    public void updateData(List<Notification> data) {

        // Old items are dropped first, so a list the utility reports as null or empty leaves the
        // list empty instead of showing stale rows.
        clear();

        if (!ApiUtilities.isCollectionNullOrEmpty(data)) {
            addAll(data);
        }

        notifyDataSetChanged();
    }

    /* selecting */

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {

        // A recycled row is reused only when it is already a NotificationsListItem; otherwise the
        // row layout is inflated with the parent for its layout params but not attached, and its
        // root must be a NotificationsListItem or the cast fails.
        NotificationsListItem notificationListItem = (view instanceof NotificationsListItem) ? (NotificationsListItem) view :
            (NotificationsListItem) inflater.inflate(R.layout.fragment_notifications_list_item, parent, false);

        notificationListItem.configCell(getItem(position));

        return notificationListItem;
    }
}
