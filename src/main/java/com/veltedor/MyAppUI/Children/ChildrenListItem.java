/*
 * A list row that shows a child's full name and, when tapped, opens ChildFragment for that child
 * over the hosting list, with the list fragment as its callback.
 */
package com.veltedor.MyAppUI.Children;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Models.Child;
import com.veltedor.MyAppUI.R;

public class ChildrenListItem extends FrameLayout {
    private FrameLayout frameLayout;
    private TextView textView;

    public ChildrenListItem(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        // The child views are looked up once after inflation, so configCell must only be called on
        // a row inflated from its layout.
        this.frameLayout = this.findViewById(R.id.frameLayout);
        this.textView = this.findViewById(R.id.textView);
    }

    public void configCell(Fragment fragment, final Child child){
        this.textView.setText(child.firstName + " " + child.lastName);

        this.frameLayout.setOnClickListener(
            (view)-> {
                ChildFragment childFragment = new ChildFragment();
                childFragment.childId = child.id;
                // The fragment passed in must be a ChildrenFragment, since it is cast to serve as
                // the save callback.
                childFragment.callback = (ChildrenFragment)fragment;
                fragment.getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                        R.anim.slide_in_right, R.anim.slide_out_left)
                    .add
                    (((ViewGroup)fragment.getView().getParent()).getId(), childFragment, "child").
                    addToBackStack(childFragment.toString()).commit();
            });
    }
}
