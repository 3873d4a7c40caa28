/*
 * Default colors as packed ARGB ints from android.graphics.Color. Every field is public and can be
 * changed. Color.rgb gives full opacity, while overlayColor is black at alpha 181 of 255, about 71
 * percent opaque.
 */
package com.veltedor.MyAppAPI.Models;

import android.graphics.Color;

/**
 * The colors used app-wide; a new instance holds the default palette that ThemeManager starts from.
 */
public class ApplicationTheme {
    public int darkTextColor = Color.rgb(33, 33, 33);
    public int mediumTextColor = Color.rgb(97, 97, 97);
    public int lightTextColor = Color.WHITE;
    public int iconColor = Color.rgb(21, 101, 192);
    /**
     * iconColor, navBarColor and accentColor start as the same blue.
     */
    public int navBarColor = Color.rgb(21, 101, 192);
    public int accentColor = Color.rgb(21, 101, 192);
    public int mainThemeLightColor = Color.rgb(66, 165, 245);
    public int mainThemeDarkColor = Color.rgb(13, 71, 161);
    public int attentionColor = Color.rgb(211, 47, 47);
    public int mutedButtonColor = Color.rgb(90, 107, 128);
    public int overlayColor = Color.argb(181, 0, 0, 0);
    public int lightBGColor = Color.WHITE;
    public int mediumBGColor = Color.rgb(238, 238, 238);
    public int darkBGColor = Color.rgb(189, 189, 189);
}
