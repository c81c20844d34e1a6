package com.renrador.smandroid.ui.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * PagerAdapter whose pages are the views that instantiateItem adds to the container and
 * returns. It tracks the page the pager shows and calls onPageSelected when that page changes.
 */
public abstract class SimplePagerAdapter extends PagerAdapter {

    protected Activity activity;
    private int currentPosition = -1;

    public SimplePagerAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    /**
     * The pager calls this with the page it shows, on every layout.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (position != currentPosition) {
            currentPosition = position;
            onPageSelected(position);
        }
    }

    /**
     * Called once each time the pager comes to show another page.
     */
    public void onPageSelected(int position) {
    }

    /**
     * The page the pager shows, or -1 before it shows one.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }
}
