/*
 * Supplies a pager with one single-image fragment per album image and flags which page is current.
 * setCurrentItemPosition clears the flag on the old page and sets it on the new one, and getItem
 * flags pages built later. The album field must be set before the pager asks for a count or a
 * page.
 */
package com.veltedor.MyAppUI.Photos;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veltedor.MyAppAPI.Models.Album;

class SwipeImageAdapter extends FragmentStatePagerAdapter {
    /**
     * -1 means no page is flagged yet, so the first setCurrentItemPosition call has no old page to
     * clear.
     */
    private int currentItemPosition = -1;
    private FragmentManager fragmentManager;
    private ViewPager viewPager;
    Album album;

    SwipeImageAdapter(FragmentManager fragmentManager, ViewPager viewPager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.viewPager = viewPager;
    }

    @Override
    public Fragment getItem(int position) {
        PhotosGallerySingleImageFragment fragment = new PhotosGallerySingleImageFragment();
        fragment.imageAsset = album.imageAssets.get(position);
        // A page built again after being dropped gets its flag back here.
        fragment.setIsCurrentFragment(position == currentItemPosition);
        return fragment;
    }

    void setCurrentItemPosition(int position) {
        if (currentItemPosition == position) {
            return;
        }

        // instantiateItem returns the fragment already held for that position, or builds one
        // through getItem.
        PhotosGallerySingleImageFragment fragment = (currentItemPosition == -1) ? null : (PhotosGallerySingleImageFragment)instantiateItem(viewPager, currentItemPosition);
        if (fragment != null) {
            fragment.setIsCurrentFragment(false);
        }

        currentItemPosition = position;
        fragment = (PhotosGallerySingleImageFragment)instantiateItem(viewPager, currentItemPosition);
        if (fragment != null) {
            fragment.setIsCurrentFragment(true);
        }
    }

    @Override
    public int getCount() {
        return album.imageAssets.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "OBJECT " + (position + 1);
    }
}
