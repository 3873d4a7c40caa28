/*
 * A list row shows one CategoryItem's name and membership checkbox, and writes each checkbox click
 * straight back into the item's isMemberCategory. onFinishInflate finds the views, and configCell
 * must then bind the item, edit state and change callback each time the row shows an item.
 */
package com.veltedor.MyAppUI.Settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppUI.R;

public class SettingsListItem extends FrameLayout {
    private AppCompatCheckBox checkbox;
    private TextView nameTextView;
    private SettingChangedCallback callback;
    private CategoryItem categoryItem;

    public interface SettingChangedCallback {
        void onChange(CategoryItem item);
    }

    final private View.OnClickListener checkBoxOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Runs when checkbox is clicked.
            categoryItem.isMemberCategory = checkbox.isChecked();

            if (callback != null) {
                callback.onChange(categoryItem);
            }
        }
    };

    public SettingsListItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameTextView = findViewById(R.id.nameTextView);

        checkbox = findViewById(R.id.checkbox);
        checkbox.setOnClickListener(checkBoxOnClickListener);
    }

    public void configCell(CategoryItem categoryItem, boolean isEditMode, SettingChangedCallback callback) {
        this.categoryItem = categoryItem;
        this.callback = callback;

        nameTextView.setText(categoryItem.name);

        checkbox.setChecked(categoryItem.isMemberCategory);
        // Rows are clickable only in edit mode and never for guests.
        checkbox.setEnabled(!LocalCacheManager.isGuest && isEditMode);
    }
}
