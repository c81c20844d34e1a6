/*
 * Holds the app-wide configuration and the user's region, location and filter choices.
 * getConfiguration and getConfigurationForced run getConfFromResources on executorService. It
 * fetches the CONFIGURATION resource, decodes it only when its checksum differs from the cached
 * one, and hands the cached result to the delegate. The current region and location ids live in
 * fields backed by Preferences, and the region, location and default-location lookups resolve them
 * against the cached configuration. Changing location or filters notifies registered listeners and
 * schedules, three seconds after the last filter change, a push of the device's tag set to the
 * message server.
 */
package com.renrador.smandroid.data.factory;

import android.app.Activity;

import com.renrador.smandroid.R;
import com.renrador.smandroid.SMAndroid;
import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.data.audit.SMAudit;
import com.renrador.smandroid.data.decoder.SMConfigDecoder;
import com.renrador.smandroid.data.decoder.SMDecoder;
import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.delegate.UIPosterDelegate;
import com.renrador.smandroid.data.dom.conf.SMConfiguration;
import com.renrador.smandroid.data.dom.conf.SMResource;
import com.renrador.smandroid.data.dom.conf.SMResourceType;
import com.renrador.smandroid.data.dom.conf.SMSettings.SMLocations.SMRegion;
import com.renrador.smandroid.data.dom.conf.SMSettings.SMLocations.SMRegion.SMLocation;
import com.renrador.smandroid.data.dom.conf.SMStream;
import com.renrador.smandroid.data.preferences.Preferences;
import com.renrador.smandroid.data.request.PostRequest;
import com.renrador.smandroid.data.request.Request;
import com.renrador.smandroid.data.request.RequestService;
import com.renrador.smandroid.ui.listener.SMUserSettingsListener;
import com.renrador.smandroid.utils.TimeUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections4.Closure;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

public class SMConfigFactory extends AbstractClassCache<SMConfiguration> {
    
    private static SMConfigFactory singleton;
    /**
     * Sentinel id meaning "all locations". defaultLocation() uses it as its id.
     */
    public static final String DEFAULT_REGION = "999999";
    /**
     * Fallback for getCurrentLocationId when Preferences holds none, and the id of every synthetic
     * location from defaultLocation(). getCurrentLocationWithDefault checks for it before
     * searching the configuration.
     */
    public static final String DEFAULT_LOCATION = "999999";
    
    private final RequestService requestService = RequestService.getInstance();
    private SMResourceFactory resFactory = SMResourceFactory.getFactory();
    /**
     * Pending debounce timer for filter submission; each setCurrentFilters call cancels the old
     * one and replaces it.
     */
    private Timer submitFiltersTimer;
    /**
     * A LinkedHashSet, so listeners are notified in registration order and adding the same
     * listener twice registers it once.
     */
    private final LinkedHashSet<SMUserSettingsListener> listeners = new LinkedHashSet<>();
    
    /**
     * In-memory copies of the selection, null until first read from Preferences or set through
     * setCurrentLocation.
     */
    private String currentRegionId;
    private String currentLocationId;
    
    private SMConfigFactory() {
    }
    
    public static SMConfigFactory getFactory() {
        if(singleton == null)
            singleton = new SMConfigFactory();
        return singleton;
    }

    /**
     * Notify to the listener that user settings (Region/Location/Filters) has been update. 
     */
    public void notifyUserSettingsUpdated() {
    	notifyUserSettingsListeners();
    }
    
    /**
     * Add a Listener for user settings. (Region/Location/Filters)
     */
    public void addUserSettingsListener(SMUserSettingsListener l) {
    	listeners.add(l);
    }

    /**
     * Remove a Listener for user settings.
     */
    public void removeUserSettingsListener(SMUserSettingsListener l) {
    	listeners.remove(l);
    }

    private SMDecoder<SMConfiguration> getDecoder() {
        return new SMConfigDecoder();
    }
    
    public SMConfiguration getConfigurationFromCache() {
        return getClassCache();
    }
    
    /**
     * Uses whatever the resource factory returns without forcing a request. Results and exceptions
     * reach uiDelegate through the UIPosterDelegate.
     */
    public void getConfiguration(final Activity activity, final Delegate<SMConfiguration> uiDelegate) {
    	final UIPosterDelegate<SMConfiguration> methodDelegate = new UIPosterDelegate<>(activity, uiDelegate);
        executorService.execute(new Runnable() {
            public void run() {
                try {
                    getConfFromResources(methodDelegate, false);
                } catch (Exception e) {
                    methodDelegate.failure(e);
                }
            }
        });
    }
    
    /**
	 * Force the retrieval of the configuration bypassing any cache.
	 * 
	 * @param uiDelegate
	 * @param activity
	 */
    public void getConfigurationForced(final Delegate<SMConfiguration> uiDelegate, final Activity activity){
		final UIPosterDelegate<SMConfiguration> methodDelegate = new UIPosterDelegate<>(activity, uiDelegate);
        executorService.execute(new Runnable() {
            public void run() {
                try {
                    getConfFromResources(methodDelegate, true);
                } catch (Exception e) {
                    methodDelegate.failure(e);
                }
            }
        });
    }
    
    /**
     * Calls delegate.success with the cached configuration on every path that does not throw.
     * Callers get the previous configuration when nothing changed, and null if nothing was ever
     * cached and no resource came back.
     */
    private void getConfFromResources(final Delegate<SMConfiguration> delegate, boolean forceRequest){
    	final Date methodStart = new Date();
    	
        String json;
        SMResource confRes = resFactory.getResource(SMResourceType.CONFIGURATION.name(), forceRequest);
        
        // check to see if we have an update in the configuration
        boolean isUpdated = confRes != null && (getClassCache() == null || confRes.getChecksum() == null || 
        		!StringUtils.equals(confRes.getChecksum(), getClassCache().getConfigurationChecksum()));
        
        // Decoding happens when there is no cached configuration, the resource has no checksum, or
        // the checksums differ. For example, cached "abc" and resource "abc" skip decoding, while
        // "abd" decodes again.
        if(isUpdated){
	        json = confRes.getPayload();
	        SMConfiguration content = getDecoder().decode(new StringReader(json));
	        if(content != null){
	        	// The resource checksum is stored on the configuration so the next call can
	        	// compare against it.
	        	content.setConfigurationChecksum(confRes.getChecksum());
	        }
	        if(content != null && CollectionUtils.isNotEmpty(content.getStreamList())){
		         // Streams are sorted by ascending weight; e.g. weights 2.0, 0.5, 1.0 become 0.5,
		         // 1.0, 2.0.
		         Collections.sort(content.getStreamList(), new Comparator<SMStream>() {
		             public int compare(SMStream lhs, SMStream rhs) {
		                 return Float.compare(lhs.getWeight(), rhs.getWeight());
		             }
		         });
	         }
	        // When decoding yields null, the previous cached configuration stays in place.
	        if(content != null){
	        	setClassCache(content);
	        }
        }
        
        Ln.v("getConfFromResources()", TimeUtils.getElapsed(methodStart));
        delegate.success(getClassCache());
    }
    
    /**
     * Reads the current region from the Preferences. Preferences cache this value.
     * @return
     */
    public String getCurrentRegionId(){
    	// Preferences is read only while the field is null; after that the field answers, and
    	// setCurrentLocation keeps both in step.
    	if(currentRegionId == null){
    		currentRegionId = Preferences.getCurrentRegionId(DEFAULT_REGION);
    	}
    	return currentRegionId;
    	
    }
    
    /**
     * Reads the current location from the Preferences. Preferences cache this value.
     * @return
     */
    public String getCurrentLocationId(){
    	if(currentLocationId == null){
    		currentLocationId = Preferences.getCurrentLocationId(DEFAULT_LOCATION);
    	}
    	
    	return currentLocationId;
    }
    
    /**
     * Helper for storing current region and location. This method stores
     * the region and location using the Preferences class.
     * 
     * @see Preferences
     * @param regionId
     * @param locationId
     */
    public void setCurrentLocation(String regionId, String locationId) {
    	// Fields and Preferences are updated before the filter reset and the notifications, so the
    	// delayed tag submit and the listeners see the new selection. setCurrentFilters(null) also
    	// schedules a push and notifies listeners, so listeners hear of this change twice.
    	SMAudit.audit(SMAudit.Action.SET_REGION, regionId, locationId);
    	
    	currentRegionId = regionId;
    	currentLocationId = locationId;
    	
    	Preferences.setCurrentRegionId(regionId);
    	Preferences.setCurrentLocationId(locationId);
    	this.setCurrentFilters(null);
    	SMResourceFactory.getFactory().forceRequest();
    	notifyUserSettingsUpdated();
    }
    
    /**
     * Linear search of the cached configuration's regions by id. Returns null when nothing is
     * cached, the path to the regions is missing, or no region matches.
     */
    public SMRegion getCurrentRegion(){
    	String currentRegionId = this.getCurrentRegionId();
    	
		SMConfiguration conf = getClassCache();

    	ArrayList<SMRegion> regions = conf == null ? null : 
			(conf.getSettings() == null ? null : 
				(conf.getSettings().getLocations() == null ? null : 
					(conf.getSettings().getLocations() == null? null :
						conf.getSettings().getLocations().getRegions()
				)));
		
		if(CollectionUtils.isNotEmpty(regions)){
			for(SMRegion region : regions){
				if(region != null && currentRegionId.equals(region.getId())){
					return region;
				}
			}
		}
		
		return null;
    }

    /**
     * Searches only the current region's locations, so a location id from another region gives
     * null.
     */
    public SMLocation getCurrentLocation() {
    	String currentLocationId = this.getCurrentLocationId();
    	SMRegion region = this.getCurrentRegion();
    	
    	if(region!=null&&CollectionUtils.isNotEmpty(region.getLocations())) {
			for(SMLocation loc : region.getLocations()){
				if(loc != null && loc.getId().equals(currentLocationId)){
					return loc;
				}
			}
		}
		return null;
    }

	/**
	 * Similar to {@link #getCurrentLocation()} but returns a default location if no location
	 * is set or found.
	 * 
	 * @return the current location or default location
	 */
	public SMLocation getCurrentLocationWithDefault(){
		// Never returns null: the sentinel id and an id not found in the current region both yield
		// a fresh synthetic location. For example, a stored id "42" absent from the region gives
		// the "all locations" entry.
		String currentLocationId = this.getCurrentLocationId();
		SMLocation currentLocation;
		if(DEFAULT_LOCATION.equals(currentLocationId)){
			currentLocation = defaultLocation();
		}else{
			currentLocation = getCurrentLocation();
			if(currentLocation == null){
				currentLocation = defaultLocation();
			}
		}
		return currentLocation; 
	}
	
	/**
	 * Generate a default "All Locations" location.
	 * @return
	 */
	private SMLocation defaultLocation(){
		SMLocation defaultLocation = new SMLocation();
		defaultLocation.setId(DEFAULT_LOCATION);
		
		SMConfiguration conf = getClassCache();
        String imgUrl = (conf!=null&&conf.getSettings()!=null&&conf.getSettings().getLocations()!=null) ? conf.getSettings().getLocations().getImageURL() : null;
        
		defaultLocation.setImage(imgUrl);
		// Uses the configuration's conferences label when a cached configuration has locations
		// settings, else the R.string.text_all resource.
		defaultLocation.setName((conf!=null&&conf.getSettings()!=null&&conf.getSettings().getLocations()!=null) ? conf.getSettings().getLocations().getConferencesLabel() : SMAndroid.getApplication().getResources().getString(R.string.text_all));
		// The short name mirrors the name, and the coming-soon banner title uses it.
		defaultLocation.setShortName(defaultLocation.getName());
		
		return defaultLocation;
	}
	
    ///////////////////////////////////////////////////////////////////////////
    // Filters
    
    public boolean setCurrentFilters(Set<String> filters) {
        final boolean res = Preferences.setCurrentFilters(filters);
        
        if(submitFiltersTimer != null){
        	submitFiltersTimer.cancel();
		}
        submitFiltersTimer = new Timer();
        submitFiltersTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				submitCurrentFilters();
			}
		}, 3000);
        
        notifyUserSettingsUpdated();
        return res;
    }
    
    public boolean getCurrentFiltersFlushed() {
        return Preferences.getCurrentFiltersFlushed();
    }

    public boolean setCurrentFiltersFlushed() {
        return Preferences.setCurrentFiltersFlushed();
    }
    
    public Set<String> getCurrentFilters() {
        return Preferences.getCurrentFilters();
    }
    
    public boolean isStaffMode() {
    	return SMAndroidConstants.STAFF_MODE;
    }
    
    /**
     * Get Push Message Tags (aka filters) from user's settings.
     * @return
     */
	public Set<String> getPushMessageTagsToSubmit(){
		final Set<String> tags = new LinkedHashSet<String>();
        
        
        SMRegion currentRegion = this.getCurrentRegion();
        SMLocation currentLocation = this.getCurrentLocation();
        
        tags.add("GLOBAL");
        if(SMAndroidConstants.STAFF_MODE){
        	tags.add("GLOBAL:STAFF");
        }
        tags.add(String.format("GLOBAL:PLATFORM:android"));
        tags.add(String.format("GLOBAL:VERSION:android.%s", SMAndroid.getApplication().getAppVersionName()));
        tags.add(String.format("GLOBAL:COUNTRY:%s", Locale.getDefault().getCountry()));
        tags.add(String.format("GLOBAL:LANGUAGE:%s", Locale.getDefault().getLanguage()));
        
        // REGION VALUES
        if(currentRegion != null){
        	tags.add(String.format("REG:%s", currentRegion.getId()));
        	if(SMAndroidConstants.STAFF_MODE){
        		tags.add(String.format("REG:%s:STAFF", currentRegion.getId()));
			}
            if(currentLocation != null) tags.add(String.format("REG:%s:LOC:%s", currentRegion.getId(), currentLocation.getId()));
            
            Set<String> selectedFilters = this.getCurrentFilters();
            // With no stored filters, the region's event filters stand in for them.
            if(selectedFilters == null && currentRegion.getEventFilters() != null){
                selectedFilters = new HashSet<String>(Arrays.asList(this.getCurrentRegion().getEventFilters()));
            }
            CollectionUtils.forAllDo(selectedFilters, new Closure<String>() {
                public void execute(String filter) {
                    tags.add(String.format("REG:%s:TAG:%s", currentRegion.getId(), filter));
                }
            });
        }else{
            tags.add("REG:NONE");
        }
		return tags;
	}
    
    /**
	 * Submit current filters to Message Server Using a Google Cloud Messaging app key.
	 */
	public void submitCurrentFilters(){
		final String deviceId = Preferences.getString(Preferences.Key.GCM_APP_KEY, null);
		
		if(getCurrentFiltersFlushed() || StringUtils.isBlank(deviceId)){
			return;
		}
		
		pushDeviceToMsgServer(deviceId);
	}
	
	/**
	 * Push device to Push Message Server Using a Google Cloud Messaging app key.
	 * 
	 * @param deviceId The Google Cloud Messaging appKey
	 */
	public void pushDeviceToMsgServer(final String deviceId){
        // The tag set is computed once and sent as deviceId plus a comma-joined tags parameter;
        // the delegate runs when the request completes.
        final Set<String> filters = getPushMessageTagsToSubmit();
        
        final SMConfigFactory factory = this;
        
        Delegate<String> requestDelegate = new Delegate<String>() {
            private static final long serialVersionUID = 6271186683296776838L;
            public void success(String response) {
                Ln.i("Device pushed to msg server successfully. Device:%s; Filters:%s;", deviceId, filters);
                // set current filter as flushed if the filters haven't been modified
                Set<String> current = factory.getPushMessageTagsToSubmit();
                // Tags are recomputed on success. If they changed while the request was in flight,
                // the flushed flag stays unset, so the next submitCurrentFilters sends again.
                boolean enabled = ((filters == null && current == null) || (filters != null && filters.equals(current)));
                if(enabled){
                    factory.setCurrentFiltersFlushed();
                }
                
                // flush gcm device id
                Preferences.putString(Preferences.Key.GCM_APP_KEY, deviceId);
                // The device key and app version code are saved only on success; a failure only
                // logs.
                Preferences.putLong(Preferences.Key.GCM_APP_VERSION, Long.parseLong(SMAndroid.getApplication().getAppVersionCode()));
            }
            public void failure(Exception e) {
                Ln.e(e, "Failed to push device to msg server. Device:%s; Filters:%s;", deviceId, filters);
            }
        };
        Request<String> req = new PostRequest<>(SMAndroidConstants.REQUEST_POST_API_PUSH_MSG_URL);
        req.addParameter("deviceId", deviceId);
        req.addParameter("tags", StringUtils.join(filters, ","));
        req.addDelegate(requestDelegate);
        this.requestService.start(req, null);
	}
	
	@Override
	protected SMConfiguration getClassCache() {
		return super.getClassCache();
	}

	@Override
	protected void setClassCache(SMConfiguration object) {
		super.setClassCache(object);
	}
	
	/**
	  * Utility method that iterates over all {@link #listeners}
	  * and calls {@link SMUserSettingsListener#onUserSettingsUpdated()}.
	  */
	  private void notifyUserSettingsListeners() {
		  for (Iterator<SMUserSettingsListener> iterator = listeners.iterator(); iterator.hasNext();) {
			  SMUserSettingsListener listener = iterator.next();
			  if (listener != null) {
				  listener.onUserSettingsUpdated();
			  }
		  }
	  }
}
