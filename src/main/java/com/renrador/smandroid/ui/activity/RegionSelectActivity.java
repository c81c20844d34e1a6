/*
 * Lists the configured regions so the user can choose where they attend, returning RESULT_OK to
 * the caller once a location is set. A region with exactly one location is chosen directly; any
 * other region opens LocationSelectActivity for that region's id. That activity's result is passed
 * straight back to this activity's caller. When the current region is not the default, an extra
 * header row lets the user clear the selection. The regions come from the cached configuration and
 * are loaded in createListAdapter.
 */
package com.renrador.smandroid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.data.dom.conf.SMConfiguration;
import com.renrador.smandroid.data.dom.conf.SMSettings.SMLocations.SMRegion;
import com.renrador.smandroid.data.factory.SMConfigFactory;
import com.renrador.smandroid.ui.adapter.AbstractListAdapter;
import com.renrador.smandroid.ui.utils.ViewUtils;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Specific select list implementation for list of SMRegion.
 */
public class RegionSelectActivity extends AbstractLocationSelectActivity {

    /**
     * Request code for LocationSelectActivity, checked in onActivityResult.
     */
    private static final int LOCATION_SELECT_REQUEST = 0;
    private ArrayList<SMRegion> listItems;
    
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected ViewGroup addListHeader(ListView listView) {
        ViewGroup header = super.addListHeader(listView);
        
        String regionId = SMConfigFactory.getFactory().getCurrentRegionId();
        // The "don't attend" row and its spacer are added only when the current region id is not
        // the default region.
        if (!SMConfigFactory.DEFAULT_REGION.equals(regionId)) {
            // Inflated against the list for its layout params but not attached; addHeaderView
            // attaches it.
            ViewGroup headerView = (ViewGroup) inflater.inflate(R.layout.list_item_top_spaced,
                    mListView, false);
            TextView title = (TextView) headerView.findViewById(android.R.id.text1);
            title.setText(getString(R.string.text_dont_attent));
            headerView.findViewById(android.R.id.button1).setVisibility(View.GONE);
            // Added as selectable so a tap reaches onItemClick, where ListView's header wrapping
            // reports it with id -1.
            listView.addHeaderView(headerView, null, true);
            
            // Now add a spacer...
            LinearLayout spacerView = new LinearLayout(this);
            spacerView.setLayoutParams(
                    new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.gap_xl)));
            // The spacer is added as not selectable, so tapping it does nothing.
            listView.addHeaderView(spacerView, null, false);
            
            listView.setHeaderDividersEnabled(true);
            // Only in this case is the base header's widget_frame child removed.
            header.removeView(header.findViewById(android.R.id.widget_frame));
        }
        return header;
    }
    
    @Override
    protected ListAdapter createListAdapter() {
        SMConfiguration conf = SMConfigFactory.getFactory().getConfigurationFromCache();
        // Any missing level of the configuration yields a null list.
        listItems = conf == null ? null : 
                    conf.getSettings() == null ? null : 
                        conf.getSettings().getLocations() == null ? null : 
                            conf.getSettings().getLocations().getRegionsSorted();
        return new AbstractListAdapter<SMRegion>(listItems) {
            
            public View getView(final int position, View convertView, ViewGroup parent) {
                final SMRegion item = getItems().get(position);
                ViewGroup listItem = convertView != null ? (ViewGroup) convertView :
                    (ViewGroup) inflater.inflate(R.layout.list_item, parent, false);  
                
                TextView title = (TextView) listItem.findViewById(android.R.id.text1);
                title.setText(item.getName());
                // The button shows only for regions with more than one location. A region with one
                // location hides it, and so does a region with none, although onItemClick still
                // opens the location list for that region.
                listItem.findViewById(android.R.id.button1).setVisibility(
                        CollectionUtils.size(item.getLocations()) > 1 ? View.VISIBLE : View.GONE);

                return listItem;
            }
        };
    }
    
    @Override 
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
        // A negative id marks a header row, which is treated here as the don't-attend row and
        // clears both ids.
        if (id < 0) {
            // "Don't attend"
            // Don't set regionid or locid.. and return to the Home feed
            SMConfigFactory.getFactory().setCurrentLocation(null, null);
            setResult(RESULT_OK);
            ViewUtils.finishWithSlideRightAnimation(mActivity);
        } else {
            // The id indexes listItems, so it must match the region's position in the sorted list.
            SMRegion region = listItems.get((int) id);
            // CollectionUtils.size counts a null location list as 0, so such regions open
            // LocationSelectActivity as well.
            if (CollectionUtils.size(region.getLocations()) == 1) {
                String regionId = region.getId();
                String selectedLocation = region.getLocations().get(0).getId();
                SMConfigFactory.getFactory().setCurrentLocation(regionId, selectedLocation);
                setResult(RESULT_OK);
                ViewUtils.finishWithSlideRightAnimation(mActivity);
            } else {
                Intent intent = new Intent(mActivity, LocationSelectActivity.class);
                intent.putExtra(LocationSelectActivity.INTENT_STRING_REGION_ID, region.getId());
                mActivity.startActivityForResultWithSlideLeftAnimation(intent, LOCATION_SELECT_REQUEST);
            }
        }        
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever LocationSelectActivity returned, OK or cancelled, is passed on and this screen
        // closes as well, so the caller receives a single result.
        if (requestCode == LOCATION_SELECT_REQUEST) {
            setResult(resultCode);
            finish();
        }
    }
    
}
