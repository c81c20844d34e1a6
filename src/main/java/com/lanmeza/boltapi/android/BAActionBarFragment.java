/*
 * Inflates an action bar layout that holds a title text view and left and right containers, keeps
 * references to those three views, and lets callers set the title or put one view into either
 * side. The setters use fields assigned in onCreateView, so they only work after the fragment's
 * view has been created.
 */
package com.lanmeza.boltapi.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmeza.boltapi.R;

public class BAActionBarFragment extends Fragment {

    private View mView;
    private TextView textView;
    private ViewGroup leftContainer;
    private ViewGroup rightContainer;

    /**
     * Class which wraps the action bar using a {@link android.support.v4.app.Fragment}
     */
    public BAActionBarFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ba_fragment_actionbar, container, false);
        mView = view;

        textView = (TextView) mView.findViewById(R.id.BAActionBarText);
        leftContainer = (ViewGroup) mView.findViewById(R.id.BAActionBarLeftContainer);
        rightContainer = (ViewGroup) mView.findViewById(R.id.BAActionBarRightContainer);

        return view;
    }

    /**
     * Returns this so the call can be chained; the String and CharSequence overloads behave the
     * same.
     */
    public BAActionBarFragment setTitle(String title) {
        textView.setText(title);
        return this;
    }

    public BAActionBarFragment setTitle(CharSequence title) {
        textView.setText(title);
        return this;
    }

    /**
     * Clears the container first, so at most one view sits on the right; passing null just empties
     * it. setViewOnLeft does the same for the left side.
     */
    public void setViewOnRight(View v) {
        rightContainer.removeAllViews();
        if (v != null) {
            rightContainer.addView(v);
        }
    }

    public void setViewOnLeft(View v) {
        leftContainer.removeAllViews();
        if (v != null) {
            leftContainer.addView(v);
        }
    }

    public static interface ResourceButton {
        int getResourceId();
    }
}
