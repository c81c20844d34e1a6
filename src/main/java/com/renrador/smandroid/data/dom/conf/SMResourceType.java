package com.renrador.smandroid.data.dom.conf;

import com.renrador.smandroid.data.factory.SMConfigFactory;

/**
 * Defines the resource types.<br>
 * Region aware types get the current region (see {@link SMConfigFactory#getCurrentRegionId()}) appended to their name.
 */
public enum SMResourceType {
	/**
	 * The no-arg constructor makes a type neither region aware nor test capable.
	 */
	CONFIGURATION(),
	EVENT(true, true),
	CHANNEL_SCHEDULE(false, true),
	AUTHOR(),
	BANNER(true, true),
	LIVE_CONTENT;

	/** "Apply :REGION to a:REGION-AWARE-TYPE" */
	private boolean isRegionAware;
	
	/** Whether the type supports test data */
	private boolean supportsTest;
	
	/**
	 * Defaults to not region aware (see {@link #SMResourceType(boolean, boolean)})
	 */
	private SMResourceType() {
		this(false, false);
	}
	
	private SMResourceType (boolean isRegionAware, boolean supportTest) {
		this.isRegionAware = isRegionAware;
		this.supportsTest = supportTest;
	}
	
	public boolean isRegionAware() {
		return this.isRegionAware;
	}
	
	public boolean supportsTest() {
		return this.supportsTest;
	}

	/**
	 * @return :CURRENT-REGION-ID if the resource is {@link #isRegionAware()}, the empty String otherwise.
	 */
	private String region() {
		// The region id is read at every call, so keys follow region changes. EVENT in region 7
		// gives "EVENT:7".
		return isRegionAware() ? ":" + SMConfigFactory.getFactory().getCurrentRegionId() : "";
	}
	
	/**
	 * @return Something like EVENT:CURRENT_REGION_ID or CHANNEL_SCHEDULE
	 */
	public String nameWithRegion() {
		return this.name() + region();
	}

	/**
	 * @return Something like EVENT:TEST
	 */
	public String nameWithTest() {
		// Appends ":TEST" whatever supportsTest returns.
		return this.name() + ":TEST";
	}
	
	/**
	 * @return Something like EVENT:TEST:CURRENT_REGION_ID or CHANNEL_SCHEDULE:TEST
	 */
	public String nameWithTestWithRegion() {
		// EVENT in region 7 gives "EVENT:TEST:7". CHANNEL_SCHEDULE stays "CHANNEL_SCHEDULE:TEST".
		return this.nameWithTest() + region();
	}
}
