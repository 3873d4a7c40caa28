/*
 * Shows opening hours as two aligned columns, one text view for days and one for times. The view
 * inflates its own layout into itself. Callers pass a list of hour entries to setHours, which
 * either hides the whole view or fills both columns row by row.
 */
package com.veltedor.MyAppUI.Locations;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Models.OrganizationLocationHours;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.R;

import java.util.List;

public class HoursView extends LinearLayout
{
    private TextView daysTextView, timesTextView;

    /**
     * Because attachToRoot is true, the layout's views become children of this LinearLayout, and
     * inflate returns this view, so the lookups below find them.
     */
    public HoursView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_location_hours, this, true);

        daysTextView = (TextView) view.findViewById(R.id.daysTextView);
        timesTextView = (TextView) view.findViewById(R.id.timesTextView);
    }

    public void setHours(List<OrganizationLocationHours> hours)
    {
        // A null or empty list sets the view to GONE, which takes up no space. Neither text view
        // is written in that case.
        if(ApiUtilities.isCollectionNullOrEmpty(hours)) setVisibility(View.GONE);
        else
        {
            String dayString = "";
            String timeString = "";

            // Both strings grow in the same order, and each entry adds a newline, so line n of the
            // days matches line n of the times. For example, two entries give "Mon\nTue\n" and
            // "9-5\n10-4\n", each with a trailing newline.
            for(OrganizationLocationHours hoursInfo : hours)
            {
                timeString += hoursInfo.timeText + "\n";
                dayString += hoursInfo.dayText + "\n";
            }

            daysTextView.setText(dayString);
            timesTextView.setText(timeString);
        }
    }
}
