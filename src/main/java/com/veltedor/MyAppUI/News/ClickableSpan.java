/*
 * Swaps each URLSpan in a TextView's text for a span that sends the clicked URL to an
 * IClickableLinkHandler instead of opening it directly.
 */
package com.veltedor.MyAppUI.News;

import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

public class ClickableSpan extends URLSpan {
    private final IClickableLinkHandler handler;

    public ClickableSpan(String url, IClickableLinkHandler clickableLinkHandler) {
        super(url);
        handler = clickableLinkHandler;
    }

    @Override
    public void onClick(View widget) {
        handler.onLinkClicked(getURL());
    }

    public static void convertTextViewText(TextView textView, IClickableLinkHandler handler){
        textView.setFocusable(false);

        CharSequence text = textView.getText();
        // Only a SpannableString can have its spans swapped in place; any other text type is left
        // unchanged, though the view has already been made non-focusable.
        if(!(text instanceof SpannableString))
            return;

        SpannableString spannableText = (SpannableString)text;
        URLSpan[] urlSpans = spannableText.getSpans(0, spannableText.length(), URLSpan.class);

        for (URLSpan urlSpan : urlSpans) {
            int spanStart = spannableText.getSpanStart(urlSpan);
            int spanEnd = spannableText.getSpanEnd(urlSpan);
            // Each old span is removed, and its replacement gets the same start and end, so the
            // linked text stays the same.
            spannableText.removeSpan(urlSpan);
            spannableText.setSpan(new ClickableSpan(urlSpan.getURL(), handler),
                    spanStart, spanEnd, 0);
        }
    }
}
