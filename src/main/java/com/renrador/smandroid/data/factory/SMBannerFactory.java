/*
 * Turns the BANNER resource into the list of banners the app shows. decodeResourcePayload decodes
 * a payload only when it names a known action type or carries a video platform.
 * getFilteredAndOrdered takes getAll() and removes banners that fail any of these tests: the
 * current location, the user's filters, a CHANNEL banner's next item, or an EVENT banner's end
 * date. It then sorts the rest by order. getWithDefaultAndComingSoon builds on that list and may
 * append one synthetic LOCATION banner. The current region, location and filters all come from the
 * SMConfigFactory singleton.
 */
package com.renrador.smandroid.data.factory;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renrador.smandroid.R;
import com.renrador.smandroid.SMAndroid;
import com.renrador.smandroid.data.decoder.SMBannerDecoder;
import com.renrador.smandroid.data.dom.conf.SMBanner;
import com.renrador.smandroid.data.dom.conf.SMBanner.SMBannerActionType;
import com.renrador.smandroid.data.dom.conf.SMConfiguration;
import com.renrador.smandroid.data.dom.conf.SMResourceType;
import com.renrador.smandroid.data.dom.conf.SMSettings;
import com.renrador.smandroid.data.dom.conf.SMSettings.SMLocations.SMRegion.SMLocation;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;

public class SMBannerFactory extends AbstractResourceFactory<SMBanner> {
	private static SMBannerFactory singleton;
	
	/**
	 * Creates the instance lazily on the first call; later calls return the same object.
	 */
	public static SMBannerFactory getInstance(){
		if(singleton == null){
			singleton = new SMBannerFactory();
		}
		return singleton;
	}
	
	
	
	@Override
	protected SMResourceType getResourceType() {
		return SMResourceType.BANNER;
	}

	@Override
	protected SMBanner decodeResourcePayload(String payload) {
		SMBanner banner = null;
		{
			JsonObject obj=null;
			// The payload is parsed into a tree only to read the two gating fields. Full decoding
			// happens later in SMBannerDecoder. An empty payload gives null, and another payload
			// that is not a JSON object throws here.
			JsonElement element=new JsonParser().parse(payload);
			if(element == null || element.isJsonNull()){
				obj=null;
			}else{
				obj=element.getAsJsonObject();
			}
			
			String actionType=null;;
			
			if(obj == null){
	            actionType = null;;
	        }else if(obj.get("actionType") == null){
	            actionType = null;;
	        }else{
	        	actionType = obj.get("actionType").getAsString();
	        }
			
			String videoPlatform = null;
			
			if(obj == null){
	        	videoPlatform = null;
	        }else if(obj.get("videoPlatform") == null){
	        	videoPlatform = null;
	        }else{
	        	videoPlatform = obj.get("videoPlatform").getAsString();
	        }
			
	    	// isValidEnum matches the exact constant name, so "LOCATION" passes and "location"
	    	// does not. A payload that fails both tests yields null rather than a banner.
	    	if(EnumUtils.isValidEnum(SMBannerActionType.class, actionType) || !StringUtils.isBlank(videoPlatform)){
	    		banner = new SMBannerDecoder().decode(payload);
	    	}
		}
		
    	return banner;
	}
	
	/**
	 * Returns the filtered, ordered list, with at most one LOCATION banner for the current
	 * location appended after sorting, so that banner is always last.
	 */
	public List<SMBanner> getWithDefaultAndComingSoon(){
		SMSettings.SMLocations.SMRegion region = SMConfigFactory.getFactory().getCurrentRegion();
        // This lookup falls back to a synthetic "all locations" entry, so location is not null
        // here.
        SMLocation location = SMConfigFactory.getFactory().getCurrentLocationWithDefault();
        
    	List<SMBanner> bannerList = getFilteredAndOrdered();
    	
		// Coming soon applies when the current region has a non-blank staging event source URL.
		// The plain location banner applies when filtering left no banners.
		final boolean addComingSoon = (region != null && location != null && !StringUtils.isBlank(region.getEventSourceUrlStaging()));
		final boolean addLocation = (location != null && CollectionUtils.isEmpty(bannerList));

		String imgUrl = location.getImage();
        // Without an image on the location, the configuration's locations image URL is used. With
        // neither, no banner is added even when one is wanted.
        if(StringUtils.isBlank(imgUrl)) {
        	SMConfiguration conf = SMConfigFactory.getFactory().getConfigurationFromCache();
            imgUrl = (conf!=null&&conf.getSettings()!=null&&conf.getSettings().getLocations()!=null) ? conf.getSettings().getLocations().getImageURL() : null;
        }
        if ((addLocation || addComingSoon) && StringUtils.isNotBlank(imgUrl)) {
            SMBanner lBanner = new SMBanner();
            lBanner.setActionType(SMBannerActionType.LOCATION.name());
            lBanner.setActionId(location.getId());
            lBanner.setImageUrl(imgUrl);
            // Only the coming-soon case gets a title and subtitle, and the title is formatted with
            // the location's short name.
            if (addComingSoon) {
                 SMAndroid res = SMAndroid.getApplication();
                 String title = res.getString(R.string.text_events_coming_soon_title, location.getShortName());
                 String subtitle = res.getString(R.string.text_events_coming_soon_subtitle);
                 lBanner.setTitle(title);
                 lBanner.setSubtitle(subtitle);
            }
            bannerList.add(lBanner);
        }
    	return bannerList;
	}
	
	/**
	 * Removes banners in place through the iterator and then sorts, so the result holds only
	 * banners that passed every test.
	 */
	public List<SMBanner> getFilteredAndOrdered(){
		String currentLocationId = SMConfigFactory.getFactory().getCurrentLocationId();
		Set<String> userFilters = SMConfigFactory.getFactory().getCurrentFilters();
		
		List<SMBanner> bannerList = getAll();
		
		final Iterator<SMBanner> iterator = bannerList.iterator();
		while(iterator.hasNext()){
			SMBanner smBanner = iterator.next();
			boolean validObject = smBanner != null;
			// A banner with no location ids is shown everywhere; otherwise its ids must include
			// the current location id.
			boolean validLocation = (validObject && 
					(CollectionUtils.isEmpty(smBanner.getLocationIdsList()) || smBanner.getLocationIdsList().contains(currentLocationId)));
			
			// Null user filters mean no filtering, and a banner with no filter ids always passes.
			// Otherwise one shared id is enough.
			boolean validFilters = (validLocation && 
					(userFilters == null || 
					CollectionUtils.isEmpty(smBanner.getFilterIdsList()) || 
					CollectionUtils.containsAny(smBanner.getFilterIdsList(), userFilters)));
			
			// Action types compare case-insensitively, and a CHANNEL banner stays only when its
			// channel has a next item.
			boolean validChannel = (validFilters &&
					 (!SMBannerActionType.CHANNEL.name().equalsIgnoreCase(smBanner.getActionType()) || smBanner.getChannel().getNextItem()!=null));
			
			// Removal also requires every earlier test, so this flag only decides EVENT banners:
			// they stay when their end date is after now. Other banners stay regardless of dates.
			boolean keep = (validChannel && !SMBannerActionType.EVENT.name().equalsIgnoreCase(smBanner.getActionType())) || (smBanner.getEndDate() != null && smBanner.getEndDate().after(new Date()));
			
			if(!validObject || !validLocation || !validFilters || !validChannel || !keep){
				iterator.remove();
			}
		};
		
		Collections.sort(bannerList, new Comparator<SMBanner>() {
			public int compare(SMBanner lhs, SMBanner rhs) {
		        // Banners without an order go last and compare equal among themselves; e.g. orders
		        // 2, null, 1 sort as 1, 2, null.
		        return (lhs.getOrder() == null && rhs.getOrder() == null) ? 0 : ((lhs.getOrder()==null) ? 1 : (rhs.getOrder()==null ? -1 : lhs.getOrder().compareTo(rhs.getOrder())));
		    }
		});
		
		return bannerList;
	}
}
