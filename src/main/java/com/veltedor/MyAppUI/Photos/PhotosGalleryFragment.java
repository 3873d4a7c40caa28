/*
 * Shows an album's image assets in a grid, lets a member with upload rights pick images and upload
 * them one at a time, and opens a swipe viewer over the grid when a cell is tapped. onCreateView
 * restores the album from saved state if needed, wires the views, then starts two independent
 * async chains: favorites followed by album details, and a member lookup followed by an
 * upload-rights check that may reveal the upload button. An upload batch is built in
 * onActivityResult and then driven by uploadNextUri, which calls itself from the album-add
 * callback until every Uri is done and then reloads the album. The fields uriUploadList,
 * currentUploadIndex and uploadProgressDialog are shared by those callbacks, and the host uses
 * hasFragmentVisible and onBackPressed to manage the overlaid viewer.
 */
package com.veltedor.MyAppUI.Photos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallbackWithProgress;
import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Services.ImageAssetService;
import com.veltedor.MyAppAPI.Services.UploadResponse;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;
import com.veltedor.MyAppAPI.Utilities.UrlUtilities;
import com.veltedor.MyAppUI.CameraAndImageSelection.CameraOrImagePickerActivity;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

public class PhotosGalleryFragment extends Fragment {

    // views
    private View view;
    private Toolbar toolbar;
    private Button uploadButton;
    private GridView gridView;
    private PhotosGalleryArrayAdapter adapter;
    private View statusView;
    private TextView statusTextView;
    private ProgressBar progressBar;
    private ProgressDialog uploadProgressDialog;

    // data
    public Album album;
    /**
     * Handed to each swipe viewer; stays null until a favorites call returns an album, and a
     * failed reload keeps the previous value.
     */
    private Album favorites;
    private List<Uri> uriUploadList;
    /**
     * Index into uriUploadList of the file being uploaded; it is advanced only after the album
     * accepts the image, and the progress math depends on it.
     */
    private int currentUploadIndex;
    /**
     * Non-null from a grid tap until onBackPressed clears it.
     */
    private PhotosGallerySwipeImagesFragment swipeImagesFragment;
    /**
     * Becomes true once any image reaches the server, even if adding it to the album then fails.
     */
    private boolean assetWasUploaded = false;

    // onCreateView

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view
        this.view = inflater.inflate(R.layout.fragment_photos_gallery, container, false);
        // A fragment made again, after a rotation or a restart, gets its album back from the state
        // saved in onSaveInstanceState.
        if ((album == null) && (savedInstanceState != null))
            album = new Gson().fromJson(savedInstanceState.getString("album"), Album.class);
        this.toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        this.uploadButton = (Button) view.findViewById(R.id.uploadButton);
        this.gridView = (GridView) view.findViewById(R.id.gridView);
        this.gridView.setOnItemClickListener(itemClickListener);

        // data
        this.adapter = new PhotosGalleryArrayAdapter(getContext(), 0);
        this.gridView.setAdapter(this.adapter);
        // album must already be set by the caller or restored from saved state, or this line fails
        // on null; e.g. 3 photos and 2 videos give "5 Photos/Videos", taken from the passed album
        // rather than the reloaded one.
        this.toolbar.setTitle((album.photoCount + album.videoCount) + " Photos/Videos");
        this.statusView = view.findViewById(R.id.statusView);
        this.statusTextView = view.findViewById(R.id.statusTextView);
        this.progressBar = view.findViewById(R.id.progressBar);

        // Runs after the status views are found, since the theme colors them; the two loads that
        // follow start async calls and return at once.
        applyTheme();
        loadAlbumData();
        loadMemberData();

        return this.view;
    }

    // getters/setters

    public boolean hasFragmentVisible() {
        // The host can use this to decide whether back should close the viewer rather than this
        // screen.
        return this.swipeImagesFragment != null;
    }

    /**
     * Expected to be called by the host when the viewer is popped; reloads favorites so the next
     * viewer opened receives the current list.
     */
    public void onBackPressed() {
        this.swipeImagesFragment = null;

        // refresh the favorites
        AlbumManager.getFavorites(new ApiServiceCallback<Album>() {
            @Override
            public void result(Album favoritesAlbum, ApiServiceErrorInfo error) {
                // a failed reload keeps the favorites already loaded
                if (favoritesAlbum != null)
                    favorites = favoritesAlbum;
            }
        });
    }

    public boolean getAssetWasUploaded() {
        return this.assetWasUploaded;
    }

    // apply theme

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        view.setBackgroundColor(theme.mediumBGColor);
        toolbar.setTitleTextColor(theme.lightTextColor);
        statusTextView.setTextColor(theme.darkTextColor);
        progressBar.getIndeterminateDrawable().setColorFilter(theme.accentColor, android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    // load album data

    private void loadAlbumData() {
        statusView.setVisibility(View.VISIBLE);

        // Album details are requested only after the favorites call returns, success or failure,
        // so favorites is settled before the grid fills.
        AlbumManager.getFavorites(new ApiServiceCallback<Album>() {
            @Override
            public void result(Album favoritesAlbum, ApiServiceErrorInfo error) {
                if (favoritesAlbum != null)
                    favorites = favoritesAlbum;

                AlbumManager.getAlbumDetails(album.id, new ApiServiceCallback<Album>() {
                    @Override
                    public void result(Album album, ApiServiceErrorInfo error) {
                        // A failed load is told, and the album passed in stays.
                        if (error != null) {
                            statusView.setVisibility(View.INVISIBLE);
                            showError(error);
                            return;
                        }

                        // The callback parameter shadows the field, hence the qualified this.
                        PhotosGalleryFragment.this.album = album;
                        adapter.updateData(album.imageAssets);
                        // The status view shown at the start stays up until one of the two
                        // branches hides it.
                        statusView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

    // load member data and add upload button if the user is logged in
    // as a member and can upload images to the album

    private void loadMemberData() {
        // The button stays hidden unless setupUpload confirms every condition, so any failure
        // leaves it hidden.
        uploadButton.setVisibility(View.INVISIBLE);

        // If the first lookup yields no member, the fallback lookup runs, and its result is passed
        // on even when it is null.
        MembersManager.getMember(new ApiServiceCallback<Member>() {
            @Override
            public void result(Member member, ApiServiceErrorInfo error) {
                if (member != null) {
                    getUploadStatus(member);
                } else {
                    // try getting the default member
                    MembersManager.getMember(null, new ApiServiceCallback<Member>() {
                        @Override
                        public void result(Member member, ApiServiceErrorInfo error) {
                            getUploadStatus(member);
                        }
                    });
                }
            }
        }, null);
    }

    private void getUploadStatus(Member member) {
        // The rights check runs even for a null member; setupUpload rejects that case afterwards.
        AlbumManager.canUploadToAlbum(this.album.id, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject response, ApiServiceErrorInfo error) {
                if (response != null && error == null) {
                    JsonParseHelper parser = new JsonParseHelper(response.jsonObject);
                    boolean canUpload = parser.getAsBoolean("CanUpload");
                    setupUpload(member, canUpload);
                }
                else {
                    // A failed call, or an error with a response, is treated as no upload rights.
                    setupUpload(member, false);
                }
            }
        });
    }

    private void setupUpload(Member member, boolean canUpload) {
        // All four must hold: a member, not a guest, a positive album id and server permission;
        // e.g. album id 0 keeps the button hidden.
        if (member != null && !LocalCacheManager.isGuest && this.album.id > 0 && canUpload) {
            this.uploadButton.setVisibility(View.VISIBLE);
            this.uploadButton.setOnClickListener(view -> {
                Intent intent = new Intent(getActivity(), CameraOrImagePickerActivity.class);
                intent.putExtra("multipleSelection", true);
                // Request code 1 is the one onActivityResult accepts.
                startActivityForResult(intent, 1);
            });

            // Called only after the button is made visible, because showHelpOverlay returns early
            // while it is hidden.
            showHelpOverlay();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores cancelled picks, other request codes and results without data.
        if (resultCode != Activity.RESULT_OK || requestCode != 1 || data == null) {
            return;
        }

        this.uriUploadList = new ArrayList<Uri>();

        // A multiple selection arrives as ClipData; otherwise a single Uri is taken only when
        // there is no action or the action is image capture, and any other action leaves the list
        // empty so the method returns below.
        if (data.getClipData() != null) {
            // put all of the selected Uris in an array
            ClipData clipData = data.getClipData();
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                this.uriUploadList.add(uri);
            }
        }
        else if (data.getAction() == null || data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
            // or, just add the single Uri
            this.uriUploadList.add(data.getData());
        }

        if (this.uriUploadList.size() == 0) {
            return;
        }

        // The bar runs from 0 to 100, and each file gets an equal share of it.
        this.uploadProgressDialog = new ProgressDialog(getActivity());
        this.uploadProgressDialog.setTitle(getString(R.string.please_wait));
        this.uploadProgressDialog.setMessage(getString(R.string.uploading));
        this.uploadProgressDialog.setIndeterminate(false);
        this.uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.uploadProgressDialog.setProgress(0);
        this.uploadProgressDialog.setMax(100);
        this.uploadProgressDialog.show();

        // Resets the index so a new batch starts at its first Uri.
        this.currentUploadIndex = 0;

        // and start the upload
        uploadNextUri(100.0 / this.uriUploadList.size());
    }

    /**
     * percentPerFile is each file's share of the bar, e.g. 4 files give 25.0; requires
     * currentUploadIndex to be below the list size.
     */
    private void uploadNextUri(double percentPerFile)
    {
        Uri uri = this.uriUploadList.get(this.currentUploadIndex);

        try {
            // Reading the Uri can throw IOException, which ends the batch through the catch below.
            Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
            // A file that is no picture ends the batch as one that can't be read.
            if (originalBitmap == null) {
                throw new IOException();
            }

            // The rotated bitmap, not the original, is what gets uploaded.
            Bitmap rotatedBitmap = UrlUtilities.getRotatedBitmap(getActivity(), uri, originalBitmap);

            ImageAssetService.uploadImage(rotatedBitmap, String.valueOf(this.album.id), new ApiServiceCallbackWithProgress<UploadResponse>() {
                @Override
                public void progress(int percent) {
                    double progressPercent = (percent / 100.0);
                    // Adds finished files to the current file's fraction, e.g. 4 files at 25.0
                    // each, with the second file (index 1) at 40 percent, gives 25.0 × 1.4 = 35.
                    uploadProgressDialog.setProgress((int) (percentPerFile * (currentUploadIndex + progressPercent)));
                }

                @Override
                public void result(UploadResponse response, ApiServiceErrorInfo error) {
                    // An upload error stops the batch; the index is not advanced and the remaining
                    // files are not sent.
                    if (error != null) {
                        showError(error);
                        return;
                    }

                    // Set as soon as the server holds the image, before it is added to the album.
                    assetWasUploaded = true;

                    // add the image to the album
                    AlbumManager.addImage(response.url, response.uploadBitmap.getWidth(), response.uploadBitmap.getHeight(), album, new ApiServiceCallback<Album>() {
                        @Override
                        public void result(Album album, ApiServiceErrorInfo error) {
                            if (error != null) {
                                showError(error);
                                return;
                            }

                            // Advanced only after the album accepts the image, so the check below
                            // counts completed files.
                            currentUploadIndex++;

                            // all files uploaded: hide the progress and reload the album
                            if (currentUploadIndex == uriUploadList.size()) {
                                // With every file added, the grid is refreshed from the server so
                                // it includes the new assets.
                                uploadProgressDialog.hide();
                                loadAlbumData();
                            } else { // upload next photo in the queue
                                // Each file starts only from the previous file's final callback,
                                // so uploads run strictly one after another.
                                uploadNextUri(percentPerFile);
                            }
                        }
                    });
                }
            });
        } catch (IOException e) {
            // A file that cannot be read ends the whole batch, and the user is told.
            showError(new ApiServiceErrorInfo(0, "", "Error processing image. Please try again."));
        }
    }

    /**
     * Shared by load and upload failures: closes any upload progress first so the alert is not
     * behind it, then shows the error's message.
     */
    private void showError(ApiServiceErrorInfo error) {
        // Null until the first batch starts, e.g. when only the album load fails.
        if (this.uploadProgressDialog != null)
            this.uploadProgressDialog.hide();

        new AlertDialog.Builder(getActivity())
                .setTitle(AppContext.appName)
                .setPositiveButton(android.R.string.ok, null)
                .setMessage(error.errorMessage)
                .show();
    }

    // show tutorial/help overlay, only if these conditions are true:
    // tutorial is not disabled
    // and the upload button is visible

    private void showHelpOverlay() {
        if (HelpOverlayUtilities.areHelpOverlaysDisabled()) {
            return;
        }
        if (this.uploadButton.getVisibility() != View.VISIBLE) {
            return;
        }

        // Shows a single help item pointing at the upload button.
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), "PhotosGalleryFragment");
        sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(getActivity(), this.uploadButton, getString(R.string.overlay_text_photos_upload_button)));
        sequence.start();
    }

    // OnItemClickListener listener for image press
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The viewer receives the album, the tapped position as its start index, and the
            // current favorites.
            swipeImagesFragment = new PhotosGallerySwipeImagesFragment();
            swipeImagesFragment.album = album;
            swipeImagesFragment.imageIndex = position;
            swipeImagesFragment.favorites = favorites;

            // The viewer is added over the grid rather than replacing it, and is put on the back
            // stack so back pops it and the grid remains.
            getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .add(R.id.photos_fragment_container, swipeImagesFragment, swipeImagesFragment.toString())
                    .addToBackStack(swipeImagesFragment.toString())
                    .commit();
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as JSON under "album" and read back in onCreateView when the field is null.
        outState.putString("album", new Gson().toJson(album));
    }
}
