/*
 * Hosts a WebView that loads the address held in urlString, with JavaScript, DOM storage and zoom
 * controls turned on.
 */
package com.veltedor.MyAppUI.Extensions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppUI.R;

public class WebFragment extends Fragment {
    private WebView webViewContent;
    /**
     * Must be set before the view is created, because onCreateView loads it at once.
     */
    public String urlString;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        webViewContent = view.findViewById(R.id.webViewContent);

        webViewContent.getSettings().setJavaScriptEnabled(true);
        webViewContent.getSettings().setDomStorageEnabled(true);
        webViewContent.getSettings().setBuiltInZoomControls(true);

        loadUrl();

        return view;
    }

    private void loadUrl() {
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webViewContent.setWebViewClient(new WebViewClient());
        webViewContent.loadUrl(urlString);
    }
}
