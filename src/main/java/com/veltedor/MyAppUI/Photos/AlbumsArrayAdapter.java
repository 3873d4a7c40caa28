/*
 * Backs the album ListView: updateData swaps in a list of albums and remembers it, goToAlbum
 * switches the shown items to an album's children or back to that remembered list, and getView
 * builds or reuses one AlbumCellView per album.
 */
package com.veltedor.MyAppUI.Photos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppUI.R;

import java.util.List;

class AlbumsArrayAdapter extends ArrayAdapter<Album> {

    // properties
    private LayoutInflater inflater = null;
    private List<Album> albumList;

    /* lifecycle */

    AlbumsArrayAdapter(Context context, int textViewResourceId, List<Album> items) {

        super(context, textViewResourceId, items);

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /* updating */

    void updateData(List<Album> data) {

        // Kept so that goToAlbum(null) can go back to this list after an album's children have
        // been shown.
        this.albumList = data;

        clear();

        if (data == null) {
            notifyDataSetChanged();
            return;
        }

        addAll(data);

        notifyDataSetChanged();
    }

    void goToAlbum(Album album) {

        clear();

        if (album == null) {
            addAll(albumList);
        }
        else {
            addAll(album.childAlbums);
        }

        notifyDataSetChanged();
    }

    /* selecting */

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {

        // Reuses the recycled view only if it is already an AlbumCellView; otherwise it inflates
        // the album row layout, whose root must be an AlbumCellView.
        AlbumCellView cell = ((view instanceof AlbumCellView) ? (AlbumCellView)view :
            (AlbumCellView)inflater.inflate(R.layout.fragment_photos_album_view, parent, false));

        // setup the cell
        cell.configCell(getItem(position));

        return cell;
    }
}
