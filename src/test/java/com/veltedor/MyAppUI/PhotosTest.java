/*
 * Exercises the photos tab under Robolectric against the ServerTest server. It covers folder
 * navigation and pull to refresh, reloading after failed requests, an image view cleared before
 * layout, the swipe viewer's favourite, share and video buttons, restoring after recreation, and
 * uploading a picked photo. photosTab opens the tab and waits for the three top albums, and
 * firstPhotoOfCampfire opens album 202's grid and its first photo. Failures are produced by
 * pointing the static ApiConstants.Services.baseURL at a port that refuses connections; that field
 * is read by the service calls the app makes.
 */
package com.veltedor.MyAppUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Utilities.PermissionsHelper;
import com.veltedor.MyAppUI.CameraAndImageSelection.CameraOrImagePickerActivity;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.Photos.PhotosFragment;
import com.veltedor.MyAppUI.Photos.PhotosGalleryFragment;
import com.veltedor.MyAppUI.Photos.PhotosGallerySwipeImagesFragment;
import com.veltedor.testing.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

public class PhotosTest extends ServerTest {

    @Test
    public void albumTreeOpensFoldersAndPullToRefreshShowsNewPhotos() throws Exception {
        MainTabBarActivity tabs = photosTab("ben@example.org", "canoe-2026");
        ListView albums = tabs.findViewById(R.id.albumListView);
        // The top list starts with Favorites. Clicking row 1 opens a folder with two rows headed
        // by Campfire, whose content line counts its images and videos.
        assertEquals("Favorites", ((Album) albums.getAdapter().getItem(0)).name);
        albums.performItemClick(null, 1, 1);
        waitFor(() -> albums.getAdapter().getCount() == 2 && ((Album) albums.getAdapter().getItem(0)).name.equals("Campfire"));
        assertEquals("Images: 2 Videos: 1", contentText(albums, 0));

        // someone adds a photo; pulling the list down shows it
        Album campfire = (Album) albums.getAdapter().getItem(0);
        // The callback arrives asynchronously, so its album and error are stored in a Box, and
        // await holds the test until they are there before the list is pulled.
        Box<Album> added = new Box<>();
        // The picture is first uploaded as a 20 by 10 bitmap, and its returned URL is then added
        // to Campfire with that same width and height.
        AlbumManager.addImage(upload(tabs), 20, 10, campfire, new ApiServiceCallback<Album>() {
            @Override
            public void result(Album album, ApiServiceErrorInfo error) {
                added.set(album, error);
            }
        });
        added.await();
        pull(tabs);
        // After the pull the image count goes from 2 to 3, while the video count stays at 1.
        waitFor(() -> "Images: 3 Videos: 1".equals(contentText(albums, 0)));

        // Back from an album's grid comes back to the folder that holds it
        albums.performItemClick(null, 0, 0);
        waitFor(() -> fragment(tabs, PhotosGalleryFragment.class) != null);
        // Back from the grid must return to the folder level, so the first row is Campfire again
        // rather than the top list's Favorites.
        tabs.onBackPressed();
        waitFor(() -> albums.getVisibility() == View.VISIBLE && ((Album) albums.getAdapter().getItem(0)).name.equals("Campfire"));
    }

    @Test
    public void aPullAfterTheAlbumFailedToLoadLoadsItAgain() throws Exception {
        MainTabBarActivity tabs = photosTab("ben@example.org", "canoe-2026");
        // the connection is lost while an album opens from the news
        com.veltedor.MyAppAPI.ApiConstants.Services.baseURL = "http://127.0.0.1:1/";
        tabs.switchToPhotos(202);
        waitFor(() -> fragment(tabs, PhotosFragment.class).getView().findViewById(R.id.messageTextView).getVisibility() == View.VISIBLE);
        // Back with no album loaded stays on the tab
        tabs.onBackPressed();
        // The real server URL is restored before the pull, so the reload below succeeds and opens
        // album 202's grid.
        com.veltedor.MyAppAPI.ApiConstants.Services.baseURL = server.baseUrl();
        pull(tabs);
        waitFor(() -> fragment(tabs, PhotosGalleryFragment.class) != null);
    }

    @Test
    public void aGalleryThatFailsToLoadSaysWhy() {
        MainTabBarActivity tabs = photosTab("ben@example.org", "canoe-2026");
        // the connection is lost as Staff opens from the list
        com.veltedor.MyAppAPI.ApiConstants.Services.baseURL = "http://127.0.0.1:1/";
        ((ListView) tabs.findViewById(R.id.albumListView)).performItemClick(null, 2, 2);
        // Row 2 of the top list fails to load, and the error dialog must name the refused
        // connection.
        waitFor(() -> dialogMessage() != null && dialogMessage().contains("refused"));
    }

    @Test
    public void anImageClearedBeforeItsLayoutLoadsNothing() {
        ImageAssetImageView view = new ImageAssetImageView(RuntimeEnvironment.getApplication());
        // An asset is set and then cleared with null before any layout has happened. After the
        // later layout, the view must still have the INVISIBLE visibility that was passed in.
        view.setAsset(new ImageAsset(), View.INVISIBLE);
        view.setAsset(null, View.INVISIBLE);
        view.layout(0, 0, 100, 100);
        assertEquals(View.INVISIBLE, view.getVisibility());
    }

    @Test
    public void galleryAndSwipeViewerWithFavouriteShareAndVideo() {
        MainTabBarActivity tabs = photosTab("ben@example.org", "canoe-2026");
        View swipe = firstPhotoOfCampfire(tabs);
        assertEquals("Lighting the fire", ((TextView) swipe.findViewById(R.id.captionTextView)).getText().toString());
        assertEquals("Uploaded by Ann Levin", ((TextView) swipe.findViewById(R.id.uploadedByTextView)).getText().toString());

        // The first click adds asset 2001 to the favourites and the second removes it; favoriteIds
        // reads the server's list each time.
        swipe.findViewById(R.id.favoriteButton).performClick();
        waitFor(() -> favoriteIds().contains(2001));
        swipe.findViewById(R.id.favoriteButton).performClick();
        waitFor(() -> !favoriteIds().contains(2001));

        swipe.findViewById(R.id.shareButton).performClick();
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());

        // the video's page plays it outside the app
        ((androidx.viewpager.widget.ViewPager) swipe.findViewById(R.id.pager)).setCurrentItem(2);
        settle();
        View video = null;
        for (androidx.fragment.app.Fragment page : fragment(tabs, PhotosGallerySwipeImagesFragment.class).getChildFragmentManager().getFragments()) {
            View button = page.getView().findViewById(R.id.playVideoButton);
            if (button.getVisibility() == View.VISIBLE) video = button;
        }
        video.performClick();
        // Play starts an outside activity with the video's URL rather than playing it in the app.
        assertEquals("https://www.youtube.com/watch?v=abc123XYZ", shadowOf(tabs).getNextStartedActivity().getData().toString());

        // the favourites fail to reload after an add; the viewer keeps those it had
        swipe.findViewById(R.id.favoriteButton).performClick();
        // The favourite add above is followed by a broken base URL, so the favourites reload
        // fails. After a one-second pause, page 1 still shows "2 / 3", that is, index plus one
        // over three photos.
        com.veltedor.MyAppAPI.ApiConstants.Services.baseURL = "http://127.0.0.1:1/";
        long lost = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() > lost + 1000);
        ((androidx.viewpager.widget.ViewPager) swipe.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("2 / 3", ((androidx.appcompat.widget.Toolbar) swipe.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void anOpenGalleryAndPhotoComeBackAfterARestart() {
        MainTabBarActivity tabs = photosTab("ben@example.org", "canoe-2026");
        firstPhotoOfCampfire(tabs);
        MainTabBarActivity again = madeAgain();
        GridView restored = fragment(again, PhotosGalleryFragment.class).getView().findViewById(R.id.gridView);
        // After the restart, the grid reloads its three photos and the swipe viewer comes back on
        // the same photo.
        waitFor(() -> restored.getAdapter().getCount() == 3);
        assertEquals("Lighting the fire", ((TextView) fragment(again, PhotosGallerySwipeImagesFragment.class).getView().findViewById(R.id.captionTextView)).getText().toString());
    }

    @Test
    public void pickedPhotosAreUploadedWithProgressIntoTheGrid() throws Exception {
        MainTabBarActivity tabs = photosTab("ben@example.org", "canoe-2026");
        tabs.switchToPhotos(202);
        waitFor(() -> fragment(tabs, PhotosGalleryFragment.class) != null);
        View gallery = fragment(tabs, PhotosGalleryFragment.class).getView();
        GridView grid = gallery.findViewById(R.id.gridView);
        // The upload button shows only once album 202 has loaded, so the test waits for it before
        // clicking.
        waitFor(() -> gallery.findViewById(R.id.uploadButton).getVisibility() == View.VISIBLE);
        gallery.findViewById(R.id.uploadButton).performClick();
        // The click starts the picker for a result. Its intent is kept so the picker can be built
        // from it and its result delivered back to the tab bar.
        Intent pickerIntent = shadowOf(tabs).getNextStartedActivityForResult().intent;

        // the picker hands back what was picked in the gallery, not its camera file
        // reading is granted and writing refused, as newer phones do
        Uri picked = Uri.fromFile(jpeg("picked.jpg"));
        CameraOrImagePickerActivity picker = Robolectric.buildActivity(CameraOrImagePickerActivity.class, pickerIntent).setup().get();
        // Only the read permission is granted. The results array grants the first requested
        // permission and denies the second, and the picker must still go on to the chooser.
        shadowOf(tabs.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        picker.onRequestPermissionsResult(PermissionsHelper.REQUEST_EXTERNAL_STORAGE_PERMISSION_CODE, shadowOf(picker).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The chooser answers with the picked file's URI, and the picker's own result must carry
        // that same URI.
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, shadowOf(picker).getResultIntent().getData());

        // Handing the picker's result to the tab bar starts the upload. The grid grows from 3 to
        // 4, and the new last item belongs to the uploading user.
        shadowOf(tabs).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> grid.getAdapter().getCount() == 4);
        assertEquals("Ben", ((ImageAsset) grid.getAdapter().getItem(3)).user.firstName);
    }

    @Test
    public void noUploadForAnAlbumThatTakesNone() {
        MainTabBarActivity tabs = photosTab("ben@example.org", "canoe-2026");
        tabs.switchToPhotos(203);
        waitFor(() -> fragment(tabs, PhotosGalleryFragment.class) != null);
        View lakeDay = fragment(tabs, PhotosGalleryFragment.class).getView();
        waitFor(() -> ((GridView) lakeDay.findViewById(R.id.gridView)).getAdapter().getCount() == 2);
        // settle lets pending UI work finish after the two photos appear, so the button check
        // below sees the final state.
        settle();
        assertEquals(View.INVISIBLE, lakeDay.findViewById(R.id.uploadButton).getVisibility());
    }

    private MainTabBarActivity photosTab(String email, String password) {
        MainTabBarActivity tabs = openTabs(email, password, 1);
        tabs.findViewById(R.id.photosTabButton).performClick();
        ListView albums = tabs.findViewById(R.id.albumListView);
        // The top level of the album list holds three albums once loaded.
        waitFor(() -> albums.getAdapter().getCount() == 3);
        return tabs;
    }

    /** Campfire's grid, with its first photo open in the swipe viewer, whose view this is. */
    private static View firstPhotoOfCampfire(MainTabBarActivity tabs) {
        tabs.switchToPhotos(202);
        waitFor(() -> fragment(tabs, PhotosGalleryFragment.class) != null);
        GridView grid = fragment(tabs, PhotosGalleryFragment.class).getView().findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        grid.performItemClick(null, 0, 0);
        waitFor(() -> fragment(tabs, PhotosGallerySwipeImagesFragment.class) != null);
        return fragment(tabs, PhotosGallerySwipeImagesFragment.class).getView();
    }

    /** Pulls the album list down, as a finger would. */
    private static void pull(MainTabBarActivity tabs) throws Exception {
        SwipeRefreshLayout refresh = tabs.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection and onRefresh is called directly. This depends on that field
        // name in the library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    private static String contentText(ListView albums, int position) {
        // Builds each row fresh through getView with no recycled view, so the text reflects the
        // adapter's current data.
        return ((TextView) albums.getAdapter().getView(position, null, albums).findViewById(R.id.contentTextView)).getText().toString();
    }

    private static java.util.List<Integer> favoriteIds() {
        Box<Album> box = new Box<>();
        // Fetches album details for id -1 and collects its image asset ids; the tests treat this
        // list as the favourites.
        com.veltedor.MyAppAPI.Services.AlbumService.getAlbumDetails(-1, new ApiServiceCallback<Album>() {
            @Override
            public void result(Album album, ApiServiceErrorInfo error) {
                box.set(album, error);
            }
        });
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        for (ImageAsset asset : box.await().value.imageAssets) ids.add(asset.id);
        return ids;
    }

    private static File jpeg(String name) throws Exception {
        File file = new File("target", name);
        // Writes a 40 by 30 RGB image, left all black, as a JPEG into the target directory for the
        // picker to return.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Uploads a picture as the app does and answers where it went. */
    private static String upload(Activity activity) throws Exception {
        Box<com.veltedor.MyAppAPI.Services.UploadResponse> box = new Box<>();
        // Uploads a 20 by 10 bitmap with "202" and returns the url from the upload response, which
        // addImage then attaches to an album.
        com.veltedor.MyAppAPI.Services.ImageAssetService.uploadImage(android.graphics.Bitmap.createBitmap(20, 10, android.graphics.Bitmap.Config.ARGB_8888), "202",
                new com.veltedor.MyAppAPI.Interfaces.ApiServiceCallbackWithProgress<com.veltedor.MyAppAPI.Services.UploadResponse>() {
                    @Override
                    public void result(com.veltedor.MyAppAPI.Services.UploadResponse response, ApiServiceErrorInfo error) {
                        box.set(response, error);
                    }
                });
        return box.await().value.url;
    }
}
