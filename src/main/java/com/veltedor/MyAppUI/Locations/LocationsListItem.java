/*
 * A list row that shows one location's name and, when clicked, pushes a LocationDetailsFragment
 * for that location. Its child views are looked up in onFinishInflate, so configCell works only on
 * a row inflated from XML.
 */
package com.veltedor.MyAppUI.Locations;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Models.OrganizationLocation;
import com.veltedor.MyAppUI.R;

public class LocationsListItem extends FrameLayout
{
    private FrameLayout frameLayout;
    private TextView textView;

    public LocationsListItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Children exist only after inflation finishes, so they are looked up here rather than in
        // the constructor.
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        textView = (TextView) findViewById(R.id.textView);
    }

    /**
     * Called from every getView, recycled rows included, so it replaces both the text and the
     * click listener. The listener captures this call's location.
     */
    public void configCell(final Fragment fragment, final OrganizationLocation location)
    {
        textView.setText(location.name);

        frameLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                LocationDetailsFragment detailsFragment = new LocationDetailsFragment();
                detailsFragment.location = location;
                // The details fragment is added to the container that holds the list fragment's
                // view, on top of the list rather than replacing it. Its back-stack entry lets
                // Back remove it, and toString serves as both tag and back-stack name. The four
                // animations are enter, exit, pop-enter and pop-exit.
                fragment.getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,R.anim.slide_in_right, R.anim.slide_out_left)
                        .add(((ViewGroup)fragment.getView().getParent()).getId(), detailsFragment, detailsFragment.toString())
                        .addToBackStack(detailsFragment.toString()).commit();
            }
        });
    }
}
