/*
 * Static helpers that look up a drawable by its resource name and recolor a view's shape
 * background, both using the shared application context.
 */
package com.veltedor.MyAppUI.Extensions;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.veltedor.MyAppAPI.Utilities.AppContext;

public class ResourceHelper {
    public static Drawable getDrawable(String drawableName) {
        Resources resources = AppContext.context.getResources();

        // getIdentifier returns 0 for an unknown name, and getDrawable then throws
        // Resources.NotFoundException.
        return resources.getDrawable(
                resources.getIdentifier(drawableName, "drawable", AppContext.context.getPackageName()),
                AppContext.context.getTheme());
    }

    public static void setBackgroundColorForDrawable(View view, int color) {
        // The background must be a GradientDrawable, such as one inflated from a shape resource,
        // or the cast throws.
        GradientDrawable drawable = (GradientDrawable)view.getBackground();
        if (drawable == null) {
            // Nothing to color without a background drawable.
            return;
        }

        drawable.setColor(color);
    }
}
