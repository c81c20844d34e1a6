/*
 * A fragment that shows a custom action bar inflated from its own layout, with its views bound by
 * RoboGuice injection. Screens drive it through public methods: titles, fixed icon buttons found
 * by the resource id each enum constant carries, a radio group of segmented buttons added at run
 * time, and one replaceable custom view in each side container. These methods use the injected
 * views, so they need the fragment's view to exist. onCreate caches the activity's resources,
 * which addCustomButton uses for sizes and colours.
 */
package com.renrador.smandroid.ui.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.ui.utils.DisplayUnit;
import com.renrador.smandroid.ui.utils.ViewUtils;
import com.renrador.smandroid.ui.view.SMRadioButton;

import org.apache.commons.lang3.StringUtils;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class ActionBarFragment extends RoboFragment {

    /* Layout Members */
    @InjectView(R.id.fragment_actionbar) RelativeLayout actionBar;
    @InjectView(R.id.ActionBarIconFilterText) TextView actionBarConnectText;
    @InjectView(R.id.ActionBarFilterContainer) View actionBarFilterContainer;
    @InjectView(R.id.ActionBarText) TextView actionBarText;
    @InjectView(R.id.ActionBarLeftContainer) ViewGroup leftContainer;
    @InjectView(R.id.ActionBarRightContainer) ViewGroup rightContainer;
    @InjectView(R.id.ActionBarRadioGroup) RadioGroup actionBarRadioGroup;

    /* Class Members */
    private FragmentActivity mActivity;
    private Resources mResources;
    private View rightUserView;
    private View leftUserView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mResources = mActivity.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_actionbar, container, false);
        return view;
    }
    
    //
    // Public Methods
    //

    public ActionBarFragment setTitle(String title) {
        actionBarText.setText(title);
        return this;
    }

    public ActionBarFragment setTitle(CharSequence titleResource) {
        if (titleResource != null) {
            actionBarText.setText(titleResource);
        }
        return this;
    }

    /**
     * The comparison runs on the calling thread, and only the setText call is posted to the UI
     * thread. Nothing is posted when the text is unchanged, when the view is missing or when no
     * activity is given.
     */
    public void showButtonConnectText(final String text, final Activity mContext) {

        if ((actionBarConnectText != null) && (!StringUtils.equals(actionBarConnectText.getText(), text)) && (mContext != null)) {

            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    actionBarConnectText.setText(text);
                }
            });
        }
    }

    public void showButton(ActionBarButton... actionBarButton) {
        setButtonVisibility(View.VISIBLE, actionBarButton);
    }

    public void hideButton(ActionBarButton... actionBarButton) {
        setButtonVisibility(View.GONE, actionBarButton);
    }

    /**
     * FILTER also toggles its text and its container, so the whole filter control appears or
     * disappears together. An empty argument list changes nothing.
     */
    public void setButtonVisibility(int visibility, ActionBarButton... actionBarButton) {

        for (ActionBarButton button : actionBarButton) {
            getButton(button).setVisibility(visibility);
            if (ActionBarButton.FILTER == button) {
                actionBarConnectText.setVisibility(visibility);
                actionBarFilterContainer.setVisibility(visibility);
            }
        }
    }


    /**
     * Looks the view up inside the action bar by the button's id, so this works for either enum.
     */
    public View getButton(ResourceButton button) {
        return actionBar.findViewById(button.getResourceId());
    }

    /**
     * Swaps the refresh icon for the progress bar; stopRefreshSpinner reverses the swap.
     */
    public void startRefreshSpinner() {
        Ln.d("startRefreshSpinner()");
        showButton(ActionBarButton.PROGRESS);
        hideButton(ActionBarButton.REFRESH);
    }

    public void stopRefreshSpinner() {
        Ln.d("stopRefreshSpinner()");
        hideButton(ActionBarButton.PROGRESS);
        showButton(ActionBarButton.REFRESH);
    }

    /**
     * Clear all the custom button views
     */
    public void clearCustomButtons() {
        actionBarRadioGroup.removeAllViews();
    }

    /**
     * creates a dynamic radio button in the action bar
     */
    public SMRadioButton addCustomButton(String text, View.OnClickListener onClickListener) {

        // init
        Point screen = ViewUtils.getScreenSize();
        // Two buttons share the width left after an icon slot at each end. If 30dp is 90px and
        // gap_l is 24px, iconW is 138, and on a 1080px-wide screen each button is (1080 − 276) / 2
        // = 402px.
        int gapL = mResources.getDimensionPixelSize(R.dimen.gap_l);
        int iconW = DisplayUnit.DP.toPixels(30.0F) + (gapL * 2);
        int buttonSize = (screen.x - (iconW * 2)) / 2;
        SMRadioButton radioButton = new SMRadioButton(getActivity(), null, R.style.ActionBar_RadioButton);
        radioButton.setLayoutParams(new ViewGroup.LayoutParams(buttonSize, mResources.getDimensionPixelSize(R.dimen.radio_btn_height)));
        radioButton.setGravity(Gravity.CENTER);
        radioButton.setText(text);
        radioButton.setMaxLines(1);
        radioButton.setEllipsize(TextUtils.TruncateAt.END);
        radioButton.setOnClickListener(onClickListener);
        radioButton.setTextColor(mResources.getColorStateList(R.color.segmentedradio_colors_text));
        actionBarRadioGroup.addView(radioButton);

        // set checked if only one
        if(actionBarRadioGroup.getChildCount() == 1) {
            checkRadioButtonWithId(radioButton.getId());
        }

        return radioButton;
    }

    /**
     * Checks radiobutton for the id
     */
    public void checkRadioButtonWithId(int id) {
        actionBarRadioGroup.check(id);
    }



    /**
     * Blank or null text hides the button rather than leaving an empty label.
     */
    public void setButtonText(ActionBarTextButton actionBarButton, String text) {
        TextView textView = (TextView) getButton(actionBarButton);
        textView.setVisibility(StringUtils.isNotBlank(text) ? View.VISIBLE : View.GONE);
        textView.setText(text);
    }

    /**
     * The previous custom view is removed before the new one is stored, so at most one stays in
     * the container. Passing null just clears it, and passing the same view again removes it and
     * adds it back.
     */
    public void setViewOnRight(View view) {
        if (rightUserView != null) {
            rightContainer.removeView(rightUserView);
        }
        rightUserView = view;
        if (view != null) {
            rightContainer.addView(view);
        }
    }

    public void setViewOnLeft(View view) {
        if (leftUserView != null) {
            leftContainer.removeView(leftUserView);
        }
        leftUserView = view;
        if (view != null) {
            leftContainer.addView(view);
        }
    }

    public void hide() {
        actionBar.setVisibility(View.GONE);
    }

    public void show() {
        actionBar.setVisibility(View.VISIBLE);
    }

    //
    // Inner Classes
    //

    public interface ResourceButton {
        public int getResourceId();
    };

    /**
     * Each constant maps a fixed icon to the view id in the action bar layout that getButton looks
     * up.
     */
    public enum ActionBarButton implements ResourceButton {

        BACK(R.id.ActionBarIconBack),
        FILTER(R.id.ActionBarIconFilter),
        REFRESH(R.id.ActionBarIconRefresh),
        PROFILE(R.id.ActionBarIconProfile),
        PROGRESS(R.id.ActionBarProgressBar);

        private final int resourceId;

        private ActionBarButton(int resourceId) {
            this.resourceId = resourceId;
        }

        public int getResourceId() {
            return resourceId;
        }
    };

    /**
     * These are the text-only buttons whose label setButtonText sets.
     */
    public enum ActionBarTextButton implements ResourceButton {

        RIGHT(R.id.ActionBarIconRightText),
        LEFT(R.id.ActionBarIconLeftText);

        private final int resourceId;

        private ActionBarTextButton(int resourceId) {
            this.resourceId = resourceId;
        }

        public int getResourceId() {
            return resourceId;
        }
    };
}
