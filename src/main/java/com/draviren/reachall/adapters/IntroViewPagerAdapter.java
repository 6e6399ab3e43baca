/*
 * Builds intro pager pages from an array of layout resource ids, one page per id. The pager calls
 * instantiateItem to inflate a page and destroyItem to drop it. Each inflated view is also the key
 * object it hands back, so isViewFromObject only needs an identity check.
 */
package com.draviren.reachall.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.draviren.reachall.ReachAllApplication;

public class IntroViewPagerAdapter extends PagerAdapter {

    private int[] mScreens;
    private LayoutInflater mInflater;

    public IntroViewPagerAdapter(int[] screens){
        mScreens = screens;
    }


    @Override
    public int getCount() {
        // The page count is the array length, so an empty array gives a pager with no pages.
        return mScreens.length;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        mInflater = (LayoutInflater) ReachAllApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutScreen = mInflater.inflate(mScreens[position], container, false);
        // The adapter must attach the page to the container itself, and the returned view becomes
        // that page's key for isViewFromObject and destroyItem.
        container.addView(layoutScreen);
        return layoutScreen;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key object is always the inflated view returned by instantiateItem, so the cast
        // holds.
        View removeView = (View) object;
        container.removeView(removeView);

    }
}
