/*
 * Lists the locations of one region, named by the region id extra, and stores the picked one as
 * the current location. onCreate resolves the region from the cached configuration, together with
 * its sorted locations, before handing over to the base class. addListHeader labels the header
 * with the region name in upper case. onItemClick saves the region and location ids, returns
 * RESULT_OK and slides out.
 */
package com.renrador.smandroid.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.data.audit.SMAudit;
import com.renrador.smandroid.data.dom.conf.SMConfiguration;
import com.renrador.smandroid.data.dom.conf.SMSettings.SMLocations.SMRegion;
import com.renrador.smandroid.data.dom.conf.SMSettings.SMLocations.SMRegion.SMLocation;
import com.renrador.smandroid.data.factory.SMConfigFactory;
import com.renrador.smandroid.ui.adapter.AbstractListAdapter;
import com.renrador.smandroid.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.StringUtils;

/**
 * Specific select list implementation for list of SMLocation. This activity requires a regId String
 * to be passed to it. 
 */
public class LocationSelectActivity extends AbstractLocationSelectActivity {

    public static final String INTENT_STRING_REGION_ID = "INTENT_STRING_REGION_ID";
    
    private SMRegion region;
    private String regionId;
    private ArrayList<SMLocation> listItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {        
        // Region and list are resolved before super.onCreate, so they are already set for any
        // header or adapter the base class creates during its onCreate.
        regionId = getIntent().getStringExtra(INTENT_STRING_REGION_ID);
        SMConfiguration conf = SMConfigFactory.getFactory().getConfigurationFromCache();
        
        // Any missing level of the configuration yields a null region list, for which
        // CollectionUtils.find returns null.
        ArrayList<SMRegion> regions = conf == null || conf.getSettings() == null ? null : 
                    conf.getSettings().getLocations() == null ? null : 
                        conf.getSettings().getLocations().getRegions();
        region = CollectionUtils.find(regions, new Predicate<SMRegion>() {
            @Override public boolean evaluate(SMRegion region) {
                return StringUtils.equals(regionId, region.getId());
            }
        });
        // A region id with no match leaves listItems null as well.
        listItems = region == null ? null : region.getLocationsSorted();        
        
        SMAudit.sendTracker("campus", null, "Select Campus");
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected ViewGroup addListHeader(ListView listView) {
        ViewGroup header = super.addListHeader(listView);
        // The header text is set only when the region was found; Locale.ENGLISH keeps upper-casing
        // independent of the device language.
        if (region != null) {
            ((TextView) header.findViewById(android.R.id.text1)).setText(StringUtils.upperCase(region.getName(), Locale.ENGLISH));
        }
        return header;
    }
    
    @Override
    protected ListAdapter createListAdapter() {            
        return new AbstractListAdapter<SMLocation>(listItems) {
            
            public View getView(final int position, View convertView, ViewGroup parent) {
                final SMLocation item = getItems().get(position);
                ViewGroup listItem = convertView != null ? (ViewGroup) convertView :
                    (ViewGroup) inflater.inflate(R.layout.list_item, parent, false);  
                
                ((TextView) listItem.findViewById(android.R.id.text1)).setText(item.getName());
                // The row layout's button is removed; a recycled row has already lost it, so this
                // lookup then finds nothing to remove.
                listItem.removeView(listItem.findViewById(android.R.id.button1));
                
                return listItem;
            }
        };
    }
    
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String selectedRegionId = regionId;
        // The item id is used as an index into listItems, so it must equal the location's position
        // in that list.
        String selectedLocation = listItems.get((int) id).getId();
        SMConfigFactory.getFactory().setCurrentLocation(selectedRegionId, selectedLocation);
        setResult(RESULT_OK);
        ViewUtils.finishWithSlideRightAnimation(this);
    }
    
}
