/*
 * Gives subclasses one call that paints the support action bar, when there is one, with the
 * theme's nav bar color and the status bar with its dark main color.
 */
package com.veltedor.MyAppUI.Extensions;

import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.veltedor.MyAppAPI.Models.ApplicationTheme;

/**
 * An activity whose action bar and status bar take the organization's colors.
 */
public class AppCompatActivityExtension extends AppCompatActivity {
    protected void setBarColorsForTheme(ApplicationTheme theme) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(theme.navBarColor));
        }
        getWindow().setStatusBarColor(theme.mainThemeDarkColor);
    }
}
