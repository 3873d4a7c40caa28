package com.veltedor.MyAppUI.Photos;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppUI.MainTabBar.TabBarFragment;
import com.veltedor.MyAppUI.R;

import java.util.ArrayList;

/**
 * Tab that browses the album tree: folders are listed here, and leaf albums open in a
 * PhotosGalleryFragment stacked on top.
 */
public class PhotosFragment extends TabBarFragment {

    // the callback for when an item is selected in ListView
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // currentAlbum is set here ahead of the load so back and refresh use the tapped album,
            // even before its details arrive.
            Album album = adapter.getItem(position);

            // log the event for statistics
            StatisticsManager.logEvent(StatisticsManager.ActionType.AlbumViewed, album.id);

            // update the album
            currentAlbum = album;

            // if the selected album is a folder, then load it and get the children albums
            if (album.isFolder) {
                loadAlbum(album.id);
            }
            // otherwise, it must be a bottom level album with photos in it.  So, show all the photos
            else {
                showAlbumPhotos(album);
            }
        }
    };

    // views
    private View view;
    private ProgressBar progressBar;
    private TextView statusTextView;
    private View statusView;
    private ListView albumListView;
    private TextView messageTextView;
    private PhotosGalleryFragment photosGalleryFragment;

    // adapter for managing the album list
    private AlbumsArrayAdapter adapter;

    // the current album being viewed
    private Album currentAlbum;

    // pull down to refresh
    private SwipeRefreshLayout swipeRefreshLayout;

    // custom properties
    public int initialAlbumId;

    /* view creation */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_photos, container, false);
        // Kept so applyTheme can colour the root view's background.
        this.view = view;

        // save references to the views
        messageTextView = view.findViewById(R.id.messageTextView);

        /* swipe refresh */

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // until an album has loaded, refresh the one that was asked for
                    loadAlbum(currentAlbum != null ? currentAlbum.id : initialAlbumId);
                }
            }
        );

        // setup album list
        albumListView = view.findViewById(R.id.albumListView);

        // Starts empty; rows are filled only when a loaded album turns out to be a folder.
        adapter = new AlbumsArrayAdapter(getContext(), 0, new ArrayList<Album>());
        albumListView.setAdapter(adapter);

        // make sure to set the click callback
        albumListView.setOnItemClickListener(itemClickListener);

        // setup status
        messageTextView.setText(getResources().getString(R.string.loading_photos));
        statusView = view.findViewById(R.id.statusView);
        statusTextView = view.findViewById(R.id.statusTextView);
        progressBar = view.findViewById(R.id.progressBar);

        // reset the album to the root
        currentAlbum = null;

        // apply theme
        applyTheme();

        // load the album
        loadAlbum(initialAlbumId);

        // currentAlbum stays null until the request for initialAlbumId returns.
        return view;
    }

    /* theme */

    private void applyTheme() {

        ApplicationTheme theme = ThemeManager.currentTheme;

        view.setBackgroundColor(theme.mediumBGColor);
        statusTextView.setTextColor(theme.darkTextColor);

        progressBar.getIndeterminateDrawable().setColorFilter(theme.accentColor, PorterDuff.Mode.MULTIPLY);
    }

    /* os events */

    @Override
    public boolean onBackPressed() {

        // determine if the gallery fragment is currently being used
        boolean wasGalleryBeingUsed = (photosGalleryFragment != null) && photosGalleryFragment.hasFragmentVisible();

        // first check if the gallery fragment is displayed and if it is, then let it have control of the back button
        if (photosGalleryFragment != null) {

            // The gallery is given the back event first whenever it exists, whether or not it is
            // showing a page.
            photosGalleryFragment.onBackPressed();

            // if the fragment was just being used, then encompass the event
            if (wasGalleryBeingUsed) {
                // Returning false keeps the event here while the gallery handles its own
                // navigation.
                return false;
            }
            // otherwise, the gallery must be closing
            else {
                // Dropping the reference makes the next back press fall through to the album
                // navigation below.
                photosGalleryFragment = null;

                // load the previous album
                loadAlbum(currentAlbum.parentId);

                return false;
            }
        }

        // the root folder (id is 0), or an album not loaded yet, has no parent to go back to
        if ((currentAlbum == null) || (currentAlbum.id == 0)) {

            // nothing is left to do
            return true;
        }

        // iterate back to the parent
        loadAlbum(currentAlbum.parentId);

        // Returns true after starting the parent load, the same value as at the root.
        return true;
    }

    /* loading */

    private void loadAlbum(int albumId) {

        // reset the view
        albumListView.setVisibility(View.GONE);

        // show the status view
        messageTextView.setVisibility(View.INVISIBLE);
        // The list stays hidden until a result arrives, so a failed request leaves only the
        // message view visible.
        statusView.setVisibility(View.VISIBLE);

        // make the request
        AlbumManager.getAlbumDetails(albumId, new ApiServiceCallback<Album>() {
            @Override
            public void result(Album album, ApiServiceErrorInfo error) {
                handledLoadedAlbum(album, error);
                // Stops the pull-to-refresh spinner on both success and error.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Runs on every result; an error empties the list and keeps the previous currentAlbum.
     */
    private void handledLoadedAlbum(Album album, ApiServiceErrorInfo error) {

        // stop the loading and hide the view
        statusView.setVisibility(View.INVISIBLE);

        // handle the error
        if (error != null) {
            // clear out the album list, so that none are showing
            adapter.updateData(new ArrayList<Album>());

            // show the message view
            messageTextView.setVisibility(View.VISIBLE);
            return;
        }

        // update the current album
        currentAlbum = album;

        // if the album is a folder, then show all of the sub-albums in the list
        if (album.isFolder) {
            // update the list
            adapter.updateData(album.childAlbums);

            // Hides the loading message so only the list is shown.
            messageTextView.setVisibility(View.GONE);
            albumListView.setVisibility(View.VISIBLE);
        }
        // otherwise, it must be a bottom level album with photos in it.  So, show all the photos
        else {
            showAlbumPhotos(album);
        }
    }

    /**
     * Each call creates a new gallery fragment and replaces the field, so only the latest gallery
     * is tracked for back handling.
     */
    private void showAlbumPhotos(Album album) {

        // create the gallery fragment
        photosGalleryFragment = new PhotosGalleryFragment();
        photosGalleryFragment.album = album;

        // take over and animate the photos initial view controller
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The fragment's toString is used as both the tag and the back stack name.
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left).
            add(R.id.photos_fragment_container, photosGalleryFragment, photosGalleryFragment.toString()).
            addToBackStack(photosGalleryFragment.toString()).
            commit();
    }
}
