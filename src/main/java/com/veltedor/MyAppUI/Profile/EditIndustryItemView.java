package com.veltedor.MyAppUI.Profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppUI.R;

/**
 * Purpose:    Customized list item view for a Member's industry choice
 *
 */

public class EditIndustryItemView extends RelativeLayout {

    // UI
    private TextView nameTextView;
    private AppCompatCheckBox checkbox;

    // the industry being displayed
    private Industry industry;

    // checkbox click callback to controller
    // also supports adapter binding
    interface IndustryChangedCallback {
        /**
         * Takes the industry id and decides the initial checked state of each row.
         */
        boolean isMemberIndustry(int industryId);
        void onChange(Industry industry, boolean isSelected);
    }
    private IndustryChangedCallback callback;

    // constructor
    public EditIndustryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // get references to UI elements
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameTextView = findViewById(R.id.nameTextView);

        // hook onto checkboxes so that we can provide custom actions for the check value
        checkbox = findViewById(R.id.checkbox);
        // A click listener is used rather than a change listener, so setChecked during binding
        // does not report a change.
        checkbox.setOnClickListener(checkBoxOnClickListener);
    }

    // checkbox on click listener
    private final OnClickListener checkBoxOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // just report the on/off status to the callback
            // so it can handle member industry changed
            callback.onChange(industry, checkbox.isChecked());
        }
    };

    // load cell with data
    public void configCell(Industry item, IndustryChangedCallback callback) {
        this.industry = item;
        this.callback = callback;

        // update UI to reflect this industry item
        nameTextView.setText(item.name);
        // The checked state comes from the callback rather than the row, so a recycled view shows
        // the right value for its new industry.
        checkbox.setChecked(callback.isMemberIndustry(item.id));
        // Guests see the current selections but cannot change them.
        checkbox.setEnabled(!LocalCacheManager.isGuest);
    }

}
