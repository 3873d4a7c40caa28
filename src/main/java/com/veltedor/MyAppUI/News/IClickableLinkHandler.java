package com.veltedor.MyAppUI.News;

/**
 * Receives the links tapped in text that ClickableSpan converted.
 */
public interface IClickableLinkHandler {
    /**
     * Called with the url of the tapped link.
     */
    void onLinkClicked(String url);
}
