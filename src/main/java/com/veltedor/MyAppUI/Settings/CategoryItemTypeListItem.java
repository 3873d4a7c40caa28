/*
 * Renders one row of the category-types list. After inflation it finds its four text views and
 * tints the icon from the current theme. configCell then fills the row for one category type: it
 * draws the icon and the disclosure glyph in an icon font, and lists the names of the member's
 * categories of that type on one comma-separated line.
 */
package com.veltedor.MyAppUI.Settings;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;

import java.util.List;
import java.util.Map;

public class CategoryItemTypeListItem extends LinearLayout {

    public CategoryItemTypeListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only once inflation has finished, so they are found here rather than
        // in the constructor; configCell relies on these fields already being set.
        this.icon = findViewById(R.id.icon);
        this.categoryItemTextView = findViewById(R.id.categoryItemTextView);
        this.userCategoryTextView = findViewById(R.id.userCategoryTextView);
        this.disclosureTextView = findViewById(R.id.disclosureTextView);
        // The theme colour is only a default, because configCell overwrites the icon colour with
        // the type's own colour.
        applyTheme();
    }

    private void applyTheme() {

        ApplicationTheme theme = ThemeManager.currentTheme;

        this.icon.setTextColor(theme.iconColor);
    }

    public void configCell(CategoryItem.CategoryItemType categoryItemType, List<CategoryItem> memberCategories){


        this.icon.setText(categoryItemType.getIcon());
        this.icon.setTextColor(categoryItemType.getColor());
        // The icon and the disclosure text share this one typeface, so both strings are drawn as
        // glyphs of that font file.
        Typeface font = FontManager.getTypeface(this.getContext(), "fonts/fa-solid-900.ttf");
        this.icon.setTypeface(font);

        this.disclosureTextView.setText("\uf054");
        this.disclosureTextView.setTypeface(font);

        this.categoryItemTextView.setText(categoryItemType.getDescription());

        // Groups every category by type, keeps those of this row's type with isMemberCategory set,
        // and joins their names; member categories A and B of this type give the text "A, B", and
        // categories of other types never appear.
        Map<CategoryItem.CategoryItemType, List<CategoryItem>> categoryItemTypes = CollectionUtilities.groupBy(memberCategories, (CategoryItem category) -> category.categoryItemType);
        List<CategoryItem> categories = categoryItemTypes.get(categoryItemType);
        List<CategoryItem>  memberCategoriesByGroup = CollectionUtilities.where(categories, (CategoryItem category) -> category.isMemberCategory);
        this.userCategoryTextView.setText(TextUtils.join(", ", CollectionUtilities.transform(memberCategoriesByGroup, (CategoryItem category) -> category.name)));
    }

    private TextView icon;
    private TextView categoryItemTextView;
    private TextView userCategoryTextView;
    private TextView disclosureTextView;
}
