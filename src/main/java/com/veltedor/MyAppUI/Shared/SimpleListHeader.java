/*
 * Renders a list section title row, setting text and background color on every configure call so a
 * reused header does not keep the other style.
 */
package com.veltedor.MyAppUI.Shared;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppUI.R;

/**
 * A section title row in a list, in the theme's colors or in a color of its own.
 */
public class SimpleListHeader extends FrameLayout {
    private TextView titleTextView;

    public SimpleListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both configure methods use this field, so they must be called after inflation.
        titleTextView = findViewById(R.id.titleTextView);
    }

    public void configCell(String title) {
        titleTextView.setText(title);
        titleTextView.setTextColor(ThemeManager.currentTheme.darkTextColor);
        setBackgroundColor(ThemeManager.currentTheme.mediumBGColor);
    }

    public void configCellWithColor(String title, int color) {
        titleTextView.setText(title);
        // Light text on the caller's color, where configCell uses dark text on the theme
        // background.
        titleTextView.setTextColor(ThemeManager.currentTheme.lightTextColor);
        setBackgroundColor(color);
    }
}
