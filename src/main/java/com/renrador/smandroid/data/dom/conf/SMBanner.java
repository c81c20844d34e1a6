/*
 * Holds one banner's display data and its action target. The actionType string is compared with
 * SMBannerActionType names by isType, which isVideo relies on. getVideoPlatformId picks one of
 * three stored ids based on the device SDK level. Location and filter ids are kept as
 * comma-separated strings and split on demand.
 */
package com.renrador.smandroid.data.dom.conf;

import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SMBanner {
	
	/**
	 * isType matches these names against actionType case-insensitively, so "channel" matches
	 * CHANNEL.
	 */
	public static enum SMBannerActionType {
		EVENT, LOCATION, WEB, WEBSITE, AUTHOR, CHANNEL, PHOTO_TRANSPARENT_MERGE, 
		STREAM, 
		SOCIAL_MEDIA
	}
	
    private String bannerId;		
    private String title;			
    private String subtitle;		
    private String imageUrl;		
    private String actionType;		
    private String actionId;		
    private String videoPlatform;	
    private String videoPlatformId; 
    private String videoPlatformIdAndroid;
    /** only < Android SDK 11 will get it : this 2x scaled video should work on older s.o. */
    private String videoPlatformIdAndroid2x;
    
    private String locationIds;
    private String filterIds;
    
    private Double order;

    private boolean isTestData;
	private Date startDate;
	private Date endDate;
	
    /**
     * Channel attached to the banner; isVideo does not read it, only the action type.
     */
    private SMChannelSchedule.Channel channel;

    
    /**
     * && binds tighter than ||, so a CHANNEL banner is always a video. Any other banner needs both
     * a non-blank platform and a non-blank resolved id: platform "yt" with every id blank gives
     * false.
     */
    public boolean isVideo() {
    	/* to check if it is a video, it is enough to prove that there is video information */
      return isType(SMBannerActionType.CHANNEL) || StringUtils.isNotBlank(getVideoPlatform()) && StringUtils.isNotBlank(getVideoPlatformId()); 
    }
    
	/**
	 * A null actionType gives false, because equalsIgnoreCase returns false for null.
	 */
	public boolean isType(SMBannerActionType type) {
		return type.name().equalsIgnoreCase(actionType);
	}
	
	public String getBannerId() {
		return bannerId;
	}

	public void setBannerId(String bannerId) {
		this.bannerId = bannerId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getVideoPlatform() {
		return videoPlatform;
	}

	public void setVideoPlatform(String videoPlatform) {
		this.videoPlatform = videoPlatform;
	}

	/**
	 * Resolves the id in priority order. First the 2x id, but only if it is non-blank and the SDK
	 * is below 11. Then the Android id if it is non-blank. Otherwise the generic id. Example: SDK
	 * 10, blank 2x id, Android id "x" returns "x".
	 */
	public String getVideoPlatformId() {
		return StringUtils.isNotBlank(videoPlatformIdAndroid2x) && Build.VERSION.SDK_INT < 11 ?
				videoPlatformIdAndroid2x : StringUtils.isNotBlank(videoPlatformIdAndroid) ? videoPlatformIdAndroid : videoPlatformId; 
	}

	public void setVideoPlatformId(String videoPlatformId) {
		this.videoPlatformId = videoPlatformId;
	}
	
	public void setVideoPlatformIdAndroid(String videoPlatformId) {
		this.videoPlatformIdAndroid = videoPlatformId;
	}
	
	public void setVideoPlatformIdAndroid2x(String videoPlatformId) {
		this.videoPlatformIdAndroid2x = videoPlatformId;
	}
	
	public String getLocationIds() {
		return this.locationIds;
	}
	
	/**
	 * A null string gives a new empty ArrayList. Otherwise StringUtils.split drops empty tokens,
	 * so "a,,b" gives [a, b] and "" gives an empty list. Spaces are kept ("a, b" gives "a" and "
	 * b"), and the list from Arrays.asList is fixed-size.
	 */
	public List<String> getLocationIdsList() {
		return (this.locationIds == null) ? new ArrayList<String>() : Arrays.asList(StringUtils.split(this.locationIds, ","));
	}
	
	public void setLocationIds(String ids) {
		this.locationIds = ids;
	}
	
	public String getFilterIds() {
		return this.filterIds;
	}
	
	/**
	 * Splits filterIds under the same rules as getLocationIdsList.
	 */
	public List<String> getFilterIdsList() {
		return (this.filterIds == null) ? new ArrayList<String>() : Arrays.asList(StringUtils.split(this.filterIds, ","));
	}
	
	public void setFilterIds(String ids) {
		this.filterIds = ids;
	}
	
	public Double getOrder() {
		return order;
	}

	public void setOrder(Double order) {
		this.order = order;
	}

	public boolean isTestData() {
		return isTestData;
	}

	public void setTestData(boolean isTestData) {
		this.isTestData = isTestData;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public SMChannelSchedule.Channel getChannel() {
		return channel;
	}

	public void setChannel(SMChannelSchedule.Channel channel) {
		this.channel = channel;
	}


}
