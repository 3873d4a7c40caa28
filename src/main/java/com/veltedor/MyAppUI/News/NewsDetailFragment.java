/*
 * Shows one news event in full: its title, time, description, image, and the album, PDF, share and
 * call-to-action buttons. The caller sets the public newsEvent field; onSaveInstanceState stores
 * it as JSON under "newsEvent", and onCreateView reads it back when the fragment is rebuilt. Links
 * from the description, the PDF button and the call-to-action all go through navigateToLink. This
 * either opens the link outside the app or stacks a WebFragment over newsFrame.
 */
package com.veltedor.MyAppUI.News;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.ShareManager.ShareManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.DateAgo;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

public class NewsDetailFragment extends Fragment implements IClickableLinkHandler {
    private Button albumButton;
    private ImageButton pdfButton;

    /**
     * Must be set before onCreateView runs, unless it will be restored from saved state; every
     * binding below reads it directly.
     */
    public NewsEvent newsEvent;

    private TextView titleTextView;
    TextView timePostedTextView;
    private TextView descriptionTextView;
    private Button callToActionButton;
    private Button shareButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_news_detail, container, false);
        // A fragment made again, after a rotation or a restart, gets its newsEvent back from the state
        // saved in onSaveInstanceState.
        if ((newsEvent == null) && (savedInstanceState != null))
            newsEvent = new Gson().fromJson(savedInstanceState.getString("newsEvent"), NewsEvent.class);

        titleTextView = v.findViewById(R.id.titleTextView);
        ImageAssetImageView imageView = v.findViewById(R.id.imageView);
        timePostedTextView = v.findViewById(R.id.timePostedTextView);
        albumButton = v.findViewById(R.id.albumButton);
        pdfButton = v.findViewById(R.id.pdfButton);
        shareButton = v.findViewById(R.id.newsShareButton);
        descriptionTextView = v.findViewById(R.id.descriptionTextView);

        titleTextView.setText(newsEvent.title);
        descriptionTextView.setText(newsEvent.longDescription);
        // The links are converted after setText because the conversion rewrites the spans of the
        // text the view holds at that moment. Clicks then arrive at onLinkClicked.
        ClickableSpan.convertTextViewText(descriptionTextView, this);
        timePostedTextView.setText(DateAgo.timeAgoSimple(newsEvent.postedDate));

        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAlbumGallery(NewsDetailFragment.this, newsEvent.albumId);
            }
        });

        checkAlbumCategories();

        // The PDF button is shown only when the event has a PDF, so its listener, which reads
        // pdf.url, can only fire when one exists.
        pdfButton.setVisibility(newsEvent.pdf == null ? View.GONE : View.VISIBLE);
        pdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PDF's URL, encoded, is the Google Docs viewer link's parameter, and the
                // result goes through navigateToLink like any other link.
                navigateToLink("https://docs.google.com/gview?url="+ Uri.encode(newsEvent.pdf.url));
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.shareNewsEvent(getContext(), newsEvent);
            }
        });

        callToActionButton = v.findViewById(R.id.callToActionButton);

        imageView.setAsset(newsEvent.photo, View.GONE);

        FontManager.markAsIconContainer(v, FontManager.getTypeface(getContext(), "fonts/fontello.ttf"));

        setupCallToActionButton();
        
        applyTheme();

        return v;
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;

        titleTextView.setTextColor(theme.darkTextColor);
        albumButton.setTextColor(theme.iconColor);
        pdfButton.setColorFilter(theme.iconColor);
        shareButton.setTextColor(theme.iconColor);
        descriptionTextView.setTextColor(theme.darkTextColor);
        callToActionButton.setTextColor(theme.lightTextColor);

        ResourceHelper.setBackgroundColorForDrawable(callToActionButton, theme.mutedButtonColor);
    }


    /**
     * Static so that other fragments can call it; the fragment's activity must be a
     * MainTabBarActivity, because the cast would fail for any other host.
     */
    public static void openAlbumGallery(Fragment fragment, int albumId) {
        ((MainTabBarActivity) fragment.getActivity()).switchToPhotos(albumId);
    }

    private void checkAlbumCategories(){
        // The button starts hidden, and the asynchronous member check below is the only thing that
        // shows it.
        albumButton.setVisibility(View.GONE);
        if(newsEvent.albumId == 0) //this is not a valid album
            return;

        MembersManager.getCurrentMember().shouldViewAlbum(newsEvent.albumId, new ApiServiceCallback<Boolean>() {
            @Override
            public void result(Boolean shouldView, ApiServiceErrorInfo error) {
                // Only a true answer makes the button visible; otherwise it stays hidden.
                if(shouldView)
                    albumButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupCallToActionButton(){
        // With no call-to-action text, the button is removed from the layout and gets no listener.
        if(ApiUtilities.isStringNullOrEmpty(newsEvent.callToActionText)) {
            callToActionButton.setVisibility(View.GONE);
        }
        else{
            callToActionButton.setText(newsEvent.callToActionText);
            callToActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is checked at click time, so a button with text but no link simply
                    // disappears when tapped.
                    if(ApiUtilities.isStringNullOrEmpty(newsEvent.callToActionLink)){
                        callToActionButton.setVisibility(View.GONE);
                        return;
                    }

                    if(!newsEvent.callToActionLink.startsWith("mailto:")) {
                        navigateToLink(newsEvent.callToActionLink);
                    }
                    else{
                        // For mail links, the button text is URL-encoded and added as the subject.
                        // For example, the text "Sign Up" becomes "?subject=Sign%20Up" after the
                        // mailto address.
                        String encodedLink = newsEvent.callToActionLink + "?subject=" + Uri.encode(newsEvent.callToActionText);
                        LauncherUtilities.openUrl(getActivity(), encodedLink);
                    }
                }
            });
        }
    }

    @Override
    public void onLinkClicked(String url) {
        navigateToLink(url);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key "newsEvent" must match the one read in onCreateView, or a rebuilt fragment comes
        // back with no event.
        outState.putString("newsEvent", new Gson().toJson(newsEvent));
    }

    private void navigateToLink(String urlString) {
        if (OrganizationManager.isUrlOutOfApp(urlString)) {
            LauncherUtilities.openUrl(getActivity(), urlString);
        } else {

            WebFragment webFragment = new WebFragment();
            webFragment.urlString = urlString;

            // The web fragment is added over newsFrame and pushed on the back stack, so Back
            // returns to the news detail. Its toString is both the tag and the back stack name.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .add(R.id.newsFrame, webFragment, webFragment.toString())
                    .addToBackStack(webFragment.toString())
                    .commit();
        }
    }
}
