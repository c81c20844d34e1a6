/*
 * Lets the user choose a campus and toggle event filters for the current region. updateUI rebuilds
 * the campus row and the filter rows from the config factory. mCheckedFilters is shared by
 * updateUI, the row click handlers and onActivityResult: null means "All", with every row checked,
 * and an empty set means nothing is checked. Every tap pushes the updated set to the config
 * factory immediately. When region selection returns RESULT_OK, the filters are re-read and the
 * list is rebuilt.
 */
package com.renrador.smandroid.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.data.audit.SMAudit;
import com.renrador.smandroid.data.dom.conf.SMSettings;
import com.renrador.smandroid.data.factory.SMConfigFactory;
import com.renrador.smandroid.ui.fragment.ActionBarFragment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

@ContentView(R.layout.activity_filter)
public class FilterActivity extends AbstractBaseActivity {

    /**
     * Request code that onActivityResult matches to recognise the region selection result.
     */
    private static final int LOCATION_SELECT_REQUEST = 0;

    @InjectView(R.id.root)
    private ViewGroup mRootView;

    @InjectView(R.id.filter_campus_item)
    private View campusItem;

    @InjectView(R.id.filter_campusTitle)
    private TextView txtCampusTitle;

    @InjectView(R.id.filter_campusSubtitle)
    private TextView txtCampusSubTitle;

    @InjectView(R.id.filter_info)
    private View btnInfo;

    @InjectView(R.id.filter_listContentHolder)
    private ViewGroup mListContentHolder;

    @InjectFragment(R.id.fragment_actionbar)
    private ActionBarFragment mActionBar;

    /**
     * Reference to this activity, used inside the anonymous click listeners.
     */
    private final FilterActivity mActivity = this;

    /**
     * Null means "All" is selected, not "no filters". The click handler relies on this
     * distinction.
     */
    private Set<String> mCheckedFilters;

    /**
     * Maps each filter's text to its row, with "" as the key for the "All" row. The "All" and
     * restore branches use it to toggle every row.
     */
    private HashMap<String, View> mListItems = new HashMap<String, View>();

    @Override
    protected ActionBarFragment getActionBarFragment() {
        return mActionBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.showButton(ActionBarFragment.ActionBarButton.BACK);
        
        // Read before updateUI because the initial checkmarks of the rows come from this set.
        mCheckedFilters = SMConfigFactory.getFactory().getCurrentFilters();

        updateUI();

        SMSettings.SMLocations.SMRegion.SMLocation currentLocation = SMConfigFactory.getFactory().getCurrentLocation();
        SMSettings.SMLocations.SMRegion currentRegion = SMConfigFactory.getFactory().getCurrentRegion();
        // The tracker label is region id and location id joined by "_", with "na" for either one
        // missing. For example, region "r1" with no location gives "r1_na".
        SMAudit.sendTracker("location_filter", 
                String.format("%s_%s", (currentRegion != null) ? currentRegion.getId() : "na", (currentLocation !=null) ? currentLocation.getId() : "na"), 
                "Location Filter");
    }

    private void updateUI(){
        final SMSettings.SMLocations.SMRegion currentRegion = SMConfigFactory.getFactory().getCurrentRegion();
        final SMSettings.SMLocations.SMRegion.SMLocation currentLocation = SMConfigFactory.getFactory().getCurrentLocation();

        ((TextView)findViewById(R.id.filter_campusHeader).findViewById(android.R.id.text1)).setText(getString(R.string.text_campus).toUpperCase(Locale.ENGLISH));

        // The names and the info button appear only when both a region and a location are set.
        // Otherwise the row prompts the user to select a campus.
        if((currentLocation != null) && (currentRegion != null)) {
            this.txtCampusTitle.setText(currentRegion.getName());
            this.txtCampusSubTitle.setText(currentLocation.getName());
            this.txtCampusSubTitle.setVisibility(View.VISIBLE);
            btnInfo.setVisibility(View.VISIBLE);
            btnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mActivity, LocationActivity.class);
                    // The listener captures the location current when updateUI ran.
                    intent.putExtra("LOCATION", currentLocation);
                    mActivity.startActivityWithSlideLeftAnimation(intent);
                }
            });
        } else {
            this.txtCampusTitle.setText(R.string.text_select_campus);
            this.txtCampusSubTitle.setVisibility(View.GONE);
            btnInfo.setVisibility(View.GONE);
        }
        campusItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.startActivityForResultWithSlideLeftAnimation(new Intent(mActivity, RegionSelectActivity.class), LOCATION_SELECT_REQUEST);
            }
        });

        // The list is cleared so each updateUI call rebuilds it from scratch.
        this.mListContentHolder.removeAllViews();


        // Filters
        String[] filters = (currentRegion == null) ? null : currentRegion.getEventFilters();
        // With no region, or a region without filters, no header or rows are added.
        if(ArrayUtils.isNotEmpty(filters)){
            // The "All" label is inserted at index 0, so row 0 is always the "All" row.
            filters = ArrayUtils.add(filters, 0, mActivity.getString(R.string.text_all));
            View view = inflater.inflate(R.layout.list_header, null);
            view.findViewById(android.R.id.widget_frame).setVisibility(View.GONE);
            ((TextView)view.findViewById(android.R.id.text1)).setText(getString(R.string.text_events).toUpperCase(Locale.ENGLISH));
            mListContentHolder.addView(view);
            // With attachToRoot true, the separator is added straight to the holder.
            inflater.inflate(R.layout.include_separator, mListContentHolder, true);

            for(int i = 0; i < filters.length; i++) {
                final String filter = filters[i];
                View item = inflater.inflate(R.layout.list_item_filter, mListContentHolder, false);
                mListContentHolder.addView(item);
                inflater.inflate(R.layout.include_separator, mListContentHolder, true);

                // Row 0 is keyed and tagged with "" while other rows use their filter text. The
                // click handler detects "All" by this empty tag.
                mListItems.put((i == 0) ? "" : filter, item);
                item.setTag((i == 0) ? "" : filter);
                ((TextView)item.findViewById(android.R.id.text1)).setText(filter);
                // A null set checks every row, "All" included. Otherwise a row is checked only if
                // its text is in the set.
                if((mCheckedFilters == null) || mCheckedFilters.contains(filter)) {
                    toggleCheckmark(item, true);
                }

                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean check = true;
                        // "All" toggles relative to the current state. A specific selection
                        // (non-null set) checks every row and sets the set to null. "All" already
                        // active (null) unchecks every row and leaves an empty set.
                        if( "".equals(v.getTag()) ) { // "All"
                            check = mCheckedFilters != null;
                            for(View item:mListItems.values()) {
                                toggleCheckmark(item, check);
                            }
                            mCheckedFilters = check ? null : new HashSet<String>();

                        } else {
                            // Tapping one filter while "All" is active first unchecks every row,
                            // then starts a new set that will hold only this filter.
                            if(mCheckedFilters == null) { // restore
                                mCheckedFilters = new HashSet<String>();
                                check = true;
                                for(View item:mListItems.values()) {
                                    toggleCheckmark(item, false);
                                }
                            } else if(mCheckedFilters.contains(v.getTag())) {
                                check = false;
                            }

                            toggleCheckmark(v, check); 

                            if(check) {
                                mCheckedFilters.add((String)v.getTag());
                            } else {
                                mCheckedFilters.remove(v.getTag());
                            }
                        }

                        // The set is pushed on every tap, including null for "All" and an empty
                        // set.
                        pushFilters(mCheckedFilters);
                    }
                });
            }

        }
    }

    protected void pushFilters(Set<String> checkedFilters) {
        Ln.i("pushFilters: %s", checkedFilters);
        SMConfigFactory.getFactory().setCurrentFilters(checkedFilters);
    }

    @SuppressLint("NewApi")
    private void toggleCheckmark(View view, boolean checked) {
        // API 11 and later use the activated state. Older versions edit the background drawable's
        // state array to add or remove state_checked.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setActivated(checked);
        } else {
            int[] attrs = {android.R.attr.state_checked}; 
            int[] states = view.getBackground().getState();
            // state_checked is added only when it is absent, so the state array never holds it
            // twice.
            states = checked ? (ArrayUtils.contains(states, attrs[0]) ? states : ArrayUtils.add(states, attrs[0])) : ArrayUtils.removeElement(states, attrs[0]);
            view.getBackground().setState(states);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful region selection refreshes the filters and rebuilds the rows. A cancel
        // leaves the screen as it was.
        if (requestCode == LOCATION_SELECT_REQUEST && RESULT_OK == resultCode) {
            mCheckedFilters = SMConfigFactory.getFactory().getCurrentFilters();
            mListItems.clear();
            updateUI();
        }
    }


}
