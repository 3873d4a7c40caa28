/*
 * A ListView that measures itself tall enough to show every row, so it can sit inside a scrolling
 * parent that does the scrolling.
 */
package com.veltedor.MyAppUI.Extensions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewEmbeddedInScrollView extends ListView {
    public ListViewEmbeddedInScrollView(Context context) {
        super(context);
    }

    public ListViewEmbeddedInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewEmbeddedInScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Largest size a measure spec can hold, so the list is measured at its full height
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width spec passes through unchanged; only the height bound is replaced.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
