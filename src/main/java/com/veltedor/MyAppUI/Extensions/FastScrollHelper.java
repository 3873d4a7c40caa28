/*
 * Tints a list's fast-scroll thumb by reaching the framework's private fast scroller and thumb
 * image fields through reflection, and reports whether that worked.
 */
package com.veltedor.MyAppUI.Extensions;

import android.graphics.PorterDuff;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.lang.reflect.Field;

public class FastScrollHelper {

    // Hack to change thumb color in list view
    public static boolean setFastScrollThumbColor(AbsListView listView, int color) {
        try {
            Field field = AbsListView.class.getDeclaredField("mFastScroll");
            field.setAccessible(true);
            Object fastScroller = field.get(listView);

            field = field.getType().getDeclaredField("mThumbImage");
            field.setAccessible(true);

            ((ImageView) field.get(fastScroller)).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            return true;
        } catch(Exception e) {
        }

        // Any failure ends here, such as a renamed field or a list without a fast scroller.
        return false;
    }
}
