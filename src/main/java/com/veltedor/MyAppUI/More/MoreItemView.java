/*
 * Displays one More menu row: an icon glyph drawn with a per-item font, next to a text label. The
 * child views are looked up once when inflation finishes, and MoreArrayAdapter then calls
 * configCell each time the row is bound to an item.
 */
package com.veltedor.MyAppUI.More;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;

public class MoreItemView extends LinearLayout {

    private TextView icon;
    private TextView textView;

    public MoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The children exist only after inflation finishes, so they cannot be looked up in the
        // constructor.
        icon = findViewById(R.id.icon);
        textView = findViewById(R.id.textView);

        applyTheme();
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;

        icon.setTextColor(theme.iconColor);
    }

    public void configCell(MoreArrayAdapter.MoreItem item) {
        icon.setText(item.icon);
        textView.setText(item.text);

        // The font is set on every bind, so a recycled row takes the new item's icon font.
        Typeface font = FontManager.getTypeface(getContext(), item.font);
        icon.setTypeface(font);
    }
}
