/*
 * Displays one configured location passed as a serialized intent extra: banner image, service
 * hours, description, address, a static map and social links. onCreate reads the location, records
 * an audit event, derives the banner size from the screen width and then builds the views in
 * createUI, which in turn calls setUpStaticMap and setUpSocialList. Each text section is shown
 * only when its value is not blank after trimming. A tracker event naming the current region and
 * location is sent last, with "na" standing in for either one that is not set.
 */
package com.renrador.smandroid.ui.activity;

import static org.apache.commons.lang3.StringUtils.isNotBlank;
import static org.apache.commons.lang3.StringUtils.trim;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.data.audit.SMAudit;
import com.renrador.smandroid.data.delegate.ImageViewDelegate;
import com.renrador.smandroid.data.dom.conf.SMSettings.SMLocations.SMRegion;
import com.renrador.smandroid.data.dom.conf.SMSettings.SMLocations.SMRegion.SMLocation;
import com.renrador.smandroid.data.factory.SMConfigFactory;
import com.renrador.smandroid.data.factory.SMImageFactory;
import com.renrador.smandroid.ui.fragment.ActionBarFragment;
import com.renrador.smandroid.ui.utils.ViewSharingUtils;
import com.renrador.smandroid.ui.utils.ViewUtils;
import com.renrador.smandroid.ui.view.TextViewPlus;

import org.apache.commons.lang3.StringUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

@ContentView(R.layout.activity_location)
public class LocationActivity extends AbstractBaseActivity {

    /**
     * Key of the serialized location extra; onCreate casts its value to SMLocation.
     */
    public static final String INTENT_KEY_LOCATION = "LOCATION";
    
    @InjectFragment(R.id.fragment_actionbar) private ActionBarFragment actionBar;
    
    @InjectView(R.id.location_image) private ImageView locationImage;
    @InjectView(R.id.location_paddedContentHolder) private ViewGroup descriptionContainer;
    @InjectView(R.id.location_description) private TextViewPlus descriptionText;
    
    @InjectView(R.id.location_hours_container) private ViewGroup hoursContainer;
    @InjectView(R.id.location_address_container) private ViewGroup addressContainer;
    @InjectView(R.id.location_sociallist_container) private ViewGroup socialListContainer;
    
    @InjectView(R.id.location_mapcontainer) private ViewGroup mapContainer;
    @InjectView(R.id.location_mapimage) private ImageView mapImage;
    private SMLocation location;
    /**
     * Screen width in pixels and the height derived from it; the banner image and the static map
     * both use this size.
     */
    private int bannerWidth;
    private int bannerHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        location = (SMLocation) getIntent().getSerializableExtra(INTENT_KEY_LOCATION);
        
        // The location extra is required at this point, since its name is read before createUI
        // checks location for null.
        SMAudit.audit(SMAudit.Action.OPEN_LOCATION, location.getName());
        
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        bannerWidth = displayMetrics.widthPixels;
        // Integer division result truncated by the cast; for example, with a ratio of 2.0, a
        // 1080-pixel-wide screen gives a 540-pixel banner.
        bannerHeight = (int) (displayMetrics.widthPixels / ViewUtils.BANNER_RATIO);
        
        // Must come after the banner size is computed, since createUI and setUpStaticMap read
        // bannerWidth and bannerHeight.
        createUI();
        
        SMLocation currentLocation = SMConfigFactory.getFactory().getCurrentLocation();
        SMRegion currentRegion = SMConfigFactory.getFactory().getCurrentRegion();
        
        // The label joins region id and location id with an underscore; with no current region and
        // a location id of abc it becomes na_abc.
        SMAudit.sendTracker("servicetimes", String.format("%s_%s", currentRegion != null ? currentRegion.getId() : "na",
                currentLocation != null ? currentLocation.getId() : "na"), "Service Times");        
    }
    
    @Override
    public void onBackPressed() {
        finishWithSlideRightAnimation();
    }
    
    private void createUI() {
               
        // The back button is shown even when location is null and nothing else gets filled in.
        actionBar.showButton(ActionBarFragment.ActionBarButton.BACK);
        
        if (location != null) {
            String name = trim(location.getName());
            if(StringUtils.isNotBlank(name)){
                actionBar.setTitle(name);
            }
            
            if(isNotBlank(location.getImage())){                
                // Layout params are set before the image request so the view takes the banner size
                // computed in onCreate.
                locationImage.getLayoutParams().width = bannerWidth;
                locationImage.getLayoutParams().height = bannerHeight;
                SMImageFactory.getFactory().getImage(location.getImage(), locationImage, this);
            }
                        
            String services = trim(location.getServices());
            // The hours text goes into the container's standard text1 view; blank services hide
            // the whole container.
            if(isNotBlank(services)){
                ((TextView) hoursContainer.findViewById(android.R.id.text1)).setText(services);
                hoursContainer.setVisibility(View.VISIBLE);
            } else {
                hoursContainer.setVisibility(View.GONE);
            }
            
            String description = trim(location.getDescription());
            if (isNotBlank(description)) {
                descriptionText.setText(description);
                descriptionText.setVisibility(View.VISIBLE);
            } else {
                descriptionText.setVisibility(View.GONE);
            }            
                        
            String address = trim(location.getAddress());
            // Tapping the address hands the location's latitude/longitude string and its name to
            // ViewUtils.startMapsApp.
            if(isNotBlank(address)){
                addressContainer.setVisibility(View.VISIBLE);
                ((TextView) addressContainer.findViewById(android.R.id.text1)).setText(address);
                
                addressContainer.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        ViewUtils.startMapsApp(mActivity, location.getLatlng(), location.getName());
                    }
                });
            }            
            // The map needs coordinates; when they exist the container is shown here, and the
            // image delegate hides it again if the map request fails.
            if (isNotBlank(location.getLatlng())) {
                setUpStaticMap();
                mapContainer.setVisibility(View.VISIBLE);
            } else {
                mapContainer.setVisibility(View.GONE);
            }
            
            setUpSocialList();
        }
    }

    private void setUpSocialList() {
        // True when at least one of the Twitter, Instagram or website values is non-blank.
        boolean socialLinks = isNotBlank(location.getFollowTwitterId()) ||
                isNotBlank(location.getFollowInstagramId()) ||
                isNotBlank(location.getWebsite());
        // With links, a leading separator is added; without any, the container is emptied.
        if (socialLinks) {
            inflater.inflate(R.layout.include_separator, socialListContainer, true);
        } else {
            socialListContainer.removeAllViews();
        }
        String twitterId = location.getFollowTwitterId();
        // Each present link adds its row followed by a separator, so every row sits between
        // separators; with Twitter and a website the order is separator, Twitter, separator,
        // website, separator.
        if (isNotBlank(twitterId)) {
            View tweetView = ViewSharingUtils.createTwitterItem(twitterId, socialListContainer, inflater, sharingService, mActivity);
            socialListContainer.addView(tweetView);
            inflater.inflate(R.layout.include_separator, socialListContainer, true);
        }
        String instagramId = location.getFollowInstagramId();
        if (isNotBlank(instagramId)) {
            View instagramView = ViewSharingUtils.createInstagramItem(instagramId, socialListContainer, inflater, sharingService, mActivity);
            socialListContainer.addView(instagramView);
            inflater.inflate(R.layout.include_separator, socialListContainer, true);
        }
        String website = location.getWebsite();
        if (isNotBlank(website)) {
            View instagramView = ViewSharingUtils.createWebsiteItem(website, socialListContainer, inflater, sharingService, mActivity);
            socialListContainer.addView(instagramView);
            inflater.inflate(R.layout.include_separator, socialListContainer, true);
        }        
    }
    
    /**
     * The URL format comes from a string resource and the key from constants; the map uses the
     * banner's pixel size both for the view's layout and inside the request URL.
     */
    private void setUpStaticMap() {
        String urlBase = getResources().getString(R.string.conf_googlemaps_static_url_base);
        String mapKey = SMAndroidConstants.GOOGLEMAPS_STATIC_API_KEY;
        Integer mapWidth = bannerWidth;
        Integer mapHeight = bannerHeight;

        mapImage.getLayoutParams().width = mapWidth;
        mapImage.getLayoutParams().height = mapHeight;
        
        // The configured URL is a format string filled with center, width, height, marker position and API key
        String reqUrl = String.format(urlBase, location.getLatlng(), mapWidth, mapHeight, location.getLatlng(), mapKey);
        // The failure handler logs the request URL and hides the whole map container, so a failed
        // map leaves no empty frame.
        ImageViewDelegate delegate = new ImageViewDelegate(this, mapImage, mapContainer) {
            private static final long serialVersionUID = -4029763445926707644L;

            @Override public void failure(Exception ex) {
                Ln.e(ex, "Failed to retrieve map. Url: %s", reqUrl);
                mapContainer.setVisibility(View.GONE);
            }
        };
        // The map is requested with the temporary cache type, unlike the banner image, which uses
        // the factory's call without a cache type.
        SMImageFactory.getFactory().getImage(reqUrl, delegate, SMImageFactory.CacheType.TMPCACHE, this);
    }  
    
}
