package com.veltedor.MyAppUI.Photos;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.ShareManager.ShareManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppAPI.Utilities.DateAgo;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;


/**
 * Full-screen swipe viewer for one album's images. The caller must set album, imageIndex and
 * favorites before the view is created, since onCreateView reads all three directly.
 */
public class PhotosGallerySwipeImagesFragment extends Fragment {
    //UI references
    private Toolbar toolbar;
    private ViewPager pager;
    private View infoView;
    private SwipeImageAdapter adapter;
    private TextView favoriteButton;
    private TextView captionTextView;
    private TextView uploadedByTextView;
    private TextView postedDateTextView;
    private Button shareButton;
    private Typeface fontAwesomeRegular;
    private Typeface fontAwesomeSolid;

    //UI Parent reference
    private View view;

    //public data items
    public Album album;
    /**
     * Zero-based index of the image shown first. It is passed to both setCurrentItem and
     * updateUIForPosition.
     */
    public int imageIndex;
    /**
     * Album whose imageAssets decide whether the current image shows as a favorite. It is replaced
     * whenever a favorite is added or removed.
     */
    public Album favorites;

    //internal data items
    private int currentPosition;
    /**
     * Asset on the current page, or null when the position has no image. The favorite button is
     * hidden while it is null.
     */
    private ImageAsset imageAsset;
    private boolean isFavorite;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // loading view items
        view = inflater.inflate(R.layout.fragment_photos_gallery_swipe_images, container, false);
        // A fragment made again, after a rotation or a restart, gets its album back from the state
        // saved in onSaveInstanceState.
        if ((album == null) && (savedInstanceState != null))
            album = new Gson().fromJson(savedInstanceState.getString("album"), Album.class);
        if ((favorites == null) && (savedInstanceState != null))
            favorites = new Gson().fromJson(savedInstanceState.getString("favorites"), Album.class);
        toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        shareButton = (Button)view.findViewById(R.id.shareButton);
        pager = (ViewPager)view.findViewById(R.id.pager);
        infoView = view.findViewById(R.id.infoView);
        favoriteButton = (TextView)view.findViewById(R.id.favoriteButton);
        captionTextView = (TextView)view.findViewById(R.id.captionTextView);
        uploadedByTextView = (TextView)view.findViewById(R.id.uploadedByTextView);
        postedDateTextView = (TextView)view.findViewById(R.id.postedDateTextView);

        // setup watchers for swiping
        adapter = new SwipeImageAdapter(getChildFragmentManager(), pager);
        adapter.album = album;
        pager.setAdapter(adapter);
        // Setting the item on the first layout does not fire onPageSelected, so
        // updateUIForPosition(imageIndex) is called explicitly further down.
        pager.setCurrentItem(imageIndex);

        // dont allow click through info view panel
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // favorite clicked
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the image shown at the tap, though the user may swipe on before the answer
                final ImageAsset asset = imageAsset;
                if (isFavorite) {
                    // user is removing this image as a favorite of theirs
                    MembersManager.deleteFavoriteImage(asset.id, new ApiServiceCallback<GenericJsonSerializableObject>() {
                        @Override
                        public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo info) {
                            // On error the button keeps its old state, so isFavorite still matches
                            // the server.
                            if (info != null) {
                                return;
                            }

                            if (asset == imageAsset)
                                isFavorite = false;

                            // update local favorites
                            AlbumManager.favoriteDeleted(asset);

                            // update our internal favorites list, so re-display updated values
                            AlbumManager.getFavorites(new ApiServiceCallback<Album>() {
                                @Override
                                public void result(Album result, ApiServiceErrorInfo error) {
                                    // a failed reload keeps the favorites already loaded
                                    if (result != null)
                                        favorites = result;
                                    adapter.notifyDataSetChanged();
                                }
                            });

                            updateFavoriteButton();
                        }
                    });
                } else {
                    // user is adding the image as a favorite
                    MembersManager.addFavoriteImage(asset.id, new ApiServiceCallback<GenericJsonSerializableObject>() {
                        @Override
                        public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo info) {
                            // On error the button keeps its old state, so isFavorite still matches
                            // the server.
                            if (info != null) {
                                return;
                            }

                            if (asset == imageAsset)
                                isFavorite = true;

                            // update local favorites
                            AlbumManager.favoriteAdded(asset);

                            // update our internal favorites list
                            AlbumManager.getFavorites(new ApiServiceCallback<Album>() {
                                @Override
                                public void result(Album result, ApiServiceErrorInfo error) {
                                    if (result != null)
                                        favorites = result;
                                    adapter.notifyDataSetChanged();
                                }
                            });

                            updateFavoriteButton();
                        }


                    });
                }
            }
        });

        // setup standard viewpager listener
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateUIForPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // if sharing is disabled, we should hide our share button
        // if not - we should set the on click
        OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization result, ApiServiceErrorInfo info) {
                if (info != null || result == null) {
                    return;
                }

                // if the feature key is disabled, turn off sharing
                String keyValue = result.getFeatureValue("DisablePhotoShare");
                // The comparison ignores case. Any value other than "true", or a missing key,
                // leaves sharing enabled.
                if (keyValue != null && keyValue.toLowerCase().equals("true")) {
                    shareButton.setVisibility(View.GONE);
                    return;
                }

                // if we made it here, setup the share button
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageAsset asset = null;
                        // An out-of-range or missing album is treated as "nothing to share"
                        // instead of crashing.
                        try {
                            asset = album.imageAssets.get(currentPosition);
                        } catch (Exception error) {
                        }

                        if (asset == null) {
                            return;
                        }

                        ShareManager.shareImageAsset(getContext(), asset);
                    }
                });
            }
        }, null);

        // set font to display font face controls correctly
        // this approach is used for control text items (ex TextView) that are NOT buttons
        Typeface iconFont = FontManager.getTypeface(getContext(), "fonts/fontello.ttf");
        FontManager.markAsIconContainer(toolbar, iconFont);

        // this approach is used for control buttons -  each icon is a state/status
        fontAwesomeRegular = FontManager.getTypeface(getContext(), "fonts/fa-regular-400.ttf");
        fontAwesomeSolid = FontManager.getTypeface(getContext(), "fonts/fa-solid-900.ttf");

        // set colors / theme / etc
        applyTheme();

        // update UI based on current info
        updateUIForPosition(imageIndex);

        // show help overlay after loading and laying out view
        showHelpOverlay();

        // return calculated view
        return view;
    }

    /**
     * Syncs the adapter, the favorite state, the info panel and the toolbar counter for the given
     * page index.
     */
    private void updateUIForPosition(int position) {
        currentPosition = position;
        adapter.setCurrentItemPosition(currentPosition);

        imageAsset = null;
        // Any failure in the lookup leaves imageAsset null, which clears the panel.
        try {
            imageAsset = album.imageAssets.get(position);
        } catch (Exception error) {
        }

        if (imageAsset == null) {
            favoriteButton.setVisibility(View.INVISIBLE);

            captionTextView.setText("");
            uploadedByTextView.setText("");
            postedDateTextView.setText("");
            return;
        }

        favoriteButton.setVisibility(View.VISIBLE);

        // the imageAsset should have been in our favorites if it was a favorite
        isFavorite = CollectionUtilities.any(favorites.imageAssets, new CollectionUtilities.Predicate<ImageAsset>() {
            @Override
            public boolean evaluate(ImageAsset item) {
                return (item.id == imageAsset.id);
            }
        });

        updateFavoriteButton();

        String uploadInfo = imageAsset.getUserName();

        captionTextView.setText(imageAsset.caption);
        // A blank caption collapses the view so it takes no space in the info panel.
        captionTextView.setVisibility(imageAsset.caption.length() == 0 ? View.GONE : View.VISIBLE);

        uploadedByTextView.setText(ApiUtilities.isStringNullOrEmpty(uploadInfo) ? "" : String.format(getString(R.string.uploaded_by), uploadInfo));
        postedDateTextView.setText(DateAgo.timeAgo(imageAsset.createdOn));

        // The counter is one-based: index 0 of 12 shows "1 / 12".
        toolbar.setTitle(String.format("%d / %d", position + 1, album.imageAssets.size()));
    }

    private void updateFavoriteButton() {
        FontManager.markAsIconContainer(favoriteButton, isFavorite ? fontAwesomeSolid : fontAwesomeRegular);
        favoriteButton.setTextColor(isFavorite ? Color.RED : ThemeManager.currentTheme.lightTextColor);
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;

        toolbar.setTitleTextColor(theme.lightTextColor);

        view.setBackgroundColor(theme.mediumBGColor);
        infoView.setBackgroundColor(theme.darkBGColor);

        captionTextView.setTextColor(theme.lightTextColor);
        uploadedByTextView.setTextColor(theme.lightTextColor);
        postedDateTextView.setTextColor(theme.lightTextColor);
    }

    /**
     * Shows the share-button tip through MaterialShowcaseSequence. The sequence id is the class
     * name, which lets the library track whether it has already been shown.
     */
    private void showHelpOverlay() {
        // if overlays are disabled, we are done
        if (HelpOverlayUtilities.areHelpOverlaysDisabled()) {
            return;
        }

        // if no share button, we are not displaying
        if (shareButton.getVisibility() != View.VISIBLE) {
            return;
        }

        // setup the sequence of overlays
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), "PhotosGallerySwipeImagesFragment");

        // we only have 1 overlay at this time, the share button
        sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(getActivity(), shareButton, getString(R.string.overlay_text_photos_share_button)));

        // show the overlay sequence
        sequence.start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("album", new Gson().toJson(album));
        outState.putString("favorites", new Gson().toJson(favorites));
    }
}
