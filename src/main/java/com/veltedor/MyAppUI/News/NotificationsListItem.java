/*
 * One row of the notifications list: after inflation it caches its two text views and colours them
 * from the current theme, and configCell then fills them with a notification's text and formatted
 * date.
 */
package com.veltedor.MyAppUI.News;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Notification;
import com.veltedor.MyAppUI.R;

public class NotificationsListItem extends FrameLayout {

    // views
    private TextView dateTextView;
    private TextView descriptionTextView;

    /* lifecycle */

    public NotificationsListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* theme */

    private void applyTheme() {

        ApplicationTheme theme = ThemeManager.currentTheme;

        descriptionTextView.setTextColor(theme.darkTextColor);
        dateTextView.setTextColor(theme.mediumTextColor);
    }

    /* configuring */

    @Override
    protected void onFinishInflate() {

        // Colours are set only here, so a row keeps the theme that was current when it was
        // inflated, even after it is recycled.
        super.onFinishInflate();

        // save off the sub-views
        descriptionTextView = this.findViewById(R.id.descriptionTextView);
        dateTextView = this.findViewById(R.id.dateTextView);

        // apply theme
        applyTheme();
    }

    /**
     * Must run only after onFinishInflate, since the text view fields are null until then.
     */
    public void configCell(Notification notification) {

        descriptionTextView.setText(notification.text);

        // build date
        String dateStr = DateFormat.format("MMM d, yyyy h:mma", notification.date).toString();
        // The pattern gives an abbreviated month, an unpadded day and a four-digit year, then
        // 12-hour time with an AM/PM marker and no space before it.
        dateTextView.setText(dateStr);
    }
}
