/*
 * Shows text cut to a fixed number of characters with a gray, tappable " ...More" tail, and
 * reveals the full text when the tail is tapped. Each setText call stores the full text, builds
 * the shortened copy from it, and then displays whichever one the trim flag selects through the
 * private setText. The limit comes from the trimLength attribute and is 150 when the attribute is
 * absent.
 */
package com.veltedor.MyAppUI.Extensions;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.veltedor.MyAppUI.R;

public class ExpandableTextView extends AppCompatTextView {
    private static final int DEFAULT_TRIM_LENGTH = 150;
    private static final String ELLIPSIS = " ...More";

    private CharSequence originalText;
    private CharSequence trimmedText;
    private TextView.BufferType bufferType;
    private boolean trim = true;
    private int trimLength;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        this.trimLength = a.getInt(R.styleable.ExpandableTextView_trimLength, DEFAULT_TRIM_LENGTH);
        a.recycle();
    }

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    /**
     * Re-renders with the stored buffer type, both after new text arrives and after the tail is
     * tapped.
     */
    private void setText() {
        super.setText(getDisplayableText(), bufferType);
    }

    private CharSequence getDisplayableText() {
        return trim ? trimmedText : originalText;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        originalText = text;
        // originalText must be assigned first, because getTrimmedText reads the field rather than
        // its argument.
        trimmedText = getTrimmedText(text);
        bufferType = type;
        setText();
    }

    private CharSequence getTrimmedText(CharSequence text) {
        if (originalText != null && originalText.length() > trimLength) {
            // Keeps trimLength + 1 characters. With 150, characters 0 to 150 stay and the
            // eight-character tail fills positions 151 to 159, which is the range both spans
            // cover.
            SpannableStringBuilder s = new SpannableStringBuilder(originalText, 0, trimLength + 1).append(ELLIPSIS);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Nothing here sets trim back to true, so once expanded the view shows full
                    // text, including for later setText calls.
                    ExpandableTextView.this.trim = false;
                    ExpandableTextView.this.setText();
                }
            };
            s.setSpan(clickableSpan, trimLength + 1, trimLength + ELLIPSIS.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new ForegroundColorSpan(Color.GRAY), trimLength + 1, trimLength + ELLIPSIS.length() + 1, 0);
            // Without a link movement method, taps on the ClickableSpan would not be delivered.
            this.setMovementMethod(LinkMovementMethod.getInstance());

            return s;
        } else {
            return originalText;
        }
    }
}
