package com.renrador.smandroid.data.dom.conf;

import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.data.factory.SMConfigFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SMConfiguration implements Serializable {

	private static final long serialVersionUID = -649883373082883742L;
	
	private Date lastAutotagsUpdate;
	private ArrayList<SMStream> streamList;
	private Integer updateInterval;
	private Date lastModified;

	private String configurationChecksum;
	private SMSettings settings;

	/**
	 * The region's own stream ids win. Otherwise the locations' ids are used, then
	 * DEFAULT_HOME_STREAMS, also when settings or locations are missing.
	 */
	public ArrayList<SMStream> getStreamListForHome(SMConfiguration conf) {
		
    	final SMSettings.SMLocations.SMRegion currRegion = SMConfigFactory.getFactory().getCurrentRegion();
		boolean isOldVersion = currRegion == null || currRegion.getStreamIds() == null;
		String homeStreamIDS = null;
		if (isOldVersion) {
			/* selected region has no home stream ids (old version), use the REGION stream IDS or use default IDS (when region has no stream IDs) */
			if (getSettings() != null && getSettings().getLocations() != null && StringUtils.isNotBlank(getSettings().getLocations().getStreamIds())) {
				homeStreamIDS = getSettings().getLocations().getStreamIds();
			} else {
				homeStreamIDS = SMAndroidConstants.DEFAULT_HOME_STREAMS;
			}
		} else {
			/* selected region has home stream ids */
			homeStreamIDS = currRegion.getStreamIds();
		}

		// A blank id string yields no streams. Duplicate ids in the setting do not duplicate
		// streams.
		List<String> streamsToShow = Arrays.asList(StringUtils.split(homeStreamIDS, ","));
		
		// get ALL stream
		ArrayList<SMStream> allStreams = getStreamList();
		
		ArrayList<SMStream> streamOrder = new ArrayList<SMStream>();
		ArrayList<SMStream> homeStreams = new ArrayList<SMStream>();

		// for each stream Id, get stream and add to temp ArrayList for ordering
		for (SMStream smStream : allStreams) {
			if (smStream != null && streamsToShow.contains(smStream.getStreamId())) {
				streamOrder.add(smStream);
			}
		}

		// iterate ordered stream ArrayList and add to 'home streams' ArrayList only if app supports
		for (int i = 0; i < streamOrder.size(); i++) {
			SMStream stream = streamOrder.get(i);
			// Streams whose action type the app does not support are dropped after matching.
			if (stream != null && stream.isSupportedActionType()) {			
				homeStreams.add(stream);
			}
		}
		
		return homeStreams;

	}

	public ArrayList<SMStream> getStreamList() {
		return streamList;
	}

	public void setStreamList(ArrayList<SMStream> streamList) {
		this.streamList = streamList;
	}

	/**
	 * @return Can be null
	 */
	public Integer getUpdateInterval() {
		return updateInterval;
	}

	/**
	 * @param updateInterval Can be null
	 */
	public void setUpdateInterval(Integer updateInterval) {
		this.updateInterval = updateInterval;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
	

	public Date getLastAutotagsUpdate() {
		return lastAutotagsUpdate;
	}

	public void setLastAutotagsUpdate(Date lastAutotagsUpdate) {
		this.lastAutotagsUpdate = lastAutotagsUpdate;
	}


	/** @return the settings */
	public SMSettings getSettings() {
		return this.settings;
	}

	/** @param settings the settings to set */
	public void setSettings(SMSettings settings) {
		this.settings = settings;
	}

	/**
	 * Returns the first stream with an equal id, or null. Every stream must have a non-null id.
	 */
	public SMStream getStreamById(String streamId) {
		for (SMStream stream : getStreamList()) {
			if (stream.getStreamId().equals(streamId)) {
				return stream;
			}
		}
		return null;
	}

	public String getConfigurationChecksum() {
		return this.configurationChecksum;
	}

	public void setConfigurationChecksum(String checksum) {
		this.configurationChecksum = checksum;
	}

}
