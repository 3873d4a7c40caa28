package com.veltedor.MyAppUI.MainTabBar;

import androidx.fragment.app.Fragment;

/**
 * A tab of MainTabBarActivity, told of Back and of coming into view again.
 */
public class TabBarFragment extends Fragment {
    /**
     * Back was pressed while this tab shows. True when the tab handled it itself; false lets the
     * activity pop its back stack.
     */
    public boolean onBackPressed() {
        // Default for tabs with nothing of their own to close, so the activity pops its back
        // stack.
        return false;
    }

    /**
     * The tab is in view again, after a tab switch or after the back stack was popped.
     */
    public void tabBecameVisible() {
    }
}
