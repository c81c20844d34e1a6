package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.BASettings;
import com.lanmeza.boltapi.api.BABaseBoltRequest;
import com.lanmeza.boltapi.api.request.BAApiConstants.BAApiKeys;
import com.lanmeza.boltbml.dom.BBUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * Request for retrieving the BML login, registration and anonymous
 * pages of a channel.
 *
 */
public class BAGetAuthenticateRequest extends BABaseBoltRequest<BAGetAuthenticateResponse> {

	private String channelKey;
	private String requestUid;
	public static final String REQUEST_NAME = "GetAuthenticateRequest";
	
	@Override
	public void build() {
		super.build();
		
		this.setChannelKey(MapUtils.getString(variablesMap, BAApiKeys.CHANNEL_KEY));
	    
	    // Generate secret key based on channel key
	    this.setEndPointWithArgs("%s/api/v1/channel/key/%s/authenticate",
	      getSettings().getHostname(), 
	      getSecretKeyForChannel(this.getChannelKey(), BASettings.getInstance().getBoltOnSecretKey()));
	    
	    this.setRequestAuthorisation(getSettings().getAuthorisation());
	    
	    /**
	     * Generated unique request id hash
	     */
	    setRequestUid( BBUtils.shaHexJoined(getClass().getName(), getEndPoint()));
	}
	
	/**
	 * Unique request id hash
	 * 
	 * @return String
	 */
	public String getRequestUid() {
		return this.requestUid;
	}
	
	private void setRequestUid(String uid) {
		this.requestUid = uid;
	}

	public String getChannelKey() {
		return channelKey;
	}

	public void setChannelKey(String channelKey) {
		this.channelKey = channelKey;
	}

}
