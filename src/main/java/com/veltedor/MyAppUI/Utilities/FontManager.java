package com.veltedor.MyAppUI.Utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Icon fonts from the app's assets, each loaded once.
 */
public class FontManager {
    /**
     * Keyed by asset path; each font is read from assets on first use only.
     */
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    public static Typeface getTypeface(Context context, String font) {
        Typeface typeface = typefaces.get(font);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), font);
            typefaces.put(font, typeface);
        }
        return typeface;
    }

    /**
     * Gives the view, or every text view inside it, the icon font, so that icon characters show.
     */
    public static void markAsIconContainer(View view, Typeface typeface) {
        // Groups are walked down to their leaves; text views, buttons included, get the font;
        // other views are left as they are.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                markAsIconContainer(group.getChildAt(i), typeface);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }
}
