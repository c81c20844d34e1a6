/*
 * ViewPager subclass that only forwards its two constructors to ViewPager and adds no behavior, so
 * it acts as a plain ViewPager.
 */
package com.renrador.smandroid.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class SMNestingReadyViewPager extends ViewPager {

    public SMNestingReadyViewPager(Context context) {
        super(context);
    }

    public SMNestingReadyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
