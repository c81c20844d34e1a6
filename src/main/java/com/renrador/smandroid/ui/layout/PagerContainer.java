package com.renrador.smandroid.ui.layout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.renrador.smandroid.ui.view.SMViewPager;

/**
 * Frame around the broadsheet's SMViewPager, its first child. Children are not clipped, so the
 * pages beside the current one can show, and the frame redraws while the pager scrolls.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    private SMViewPager pager;

    public PagerContainer(Context context) {
        super(context);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0 && getChildAt(0) instanceof SMViewPager) {
            pager = (SMViewPager) getChildAt(0);
            pager.addOnPageChangeListener(this);
        }
    }

    public SMViewPager getViewPager() {
        return pager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pages outside the pager's bounds are drawn by this frame, so it must redraw too.
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
