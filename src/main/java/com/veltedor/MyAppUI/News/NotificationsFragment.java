/*
 * Shows the notifications list: onCreateView inflates the layout, gives its ListView a new adapter
 * and loads it with whatever is in the public notifications field, so that field must be set
 * before the view is created.
 */
package com.veltedor.MyAppUI.News;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Models.Notification;
import com.veltedor.MyAppUI.R;

import java.util.List;

public class NotificationsFragment extends Fragment {

    public List<Notification> notifications;

    /* lifecycle */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        View view = inflater.inflate(R.layout.fragment_notifications, container, false);

        ListView listView = view.findViewById(R.id.listView);

        // The resource id 0 is never used, because the adapter overrides getView.
        NotificationsFragmentAdapter adapter = new NotificationsFragmentAdapter(getContext(), 0);
        listView.setAdapter(adapter);

        adapter.updateData(notifications);

        return view;
    }
}
