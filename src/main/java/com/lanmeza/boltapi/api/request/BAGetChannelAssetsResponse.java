/*
 * Holds the decoded channel-asset reply: branding and online channel identifiers, an object
 * version, the asset list, string-keyed asset content and a payment URL. Jackson fills it through
 * the setters when BAGetChannelAssetRequest decodes a response, and toMap() exposes the same six
 * values by name.
 */
package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseResponse;
import com.lanmeza.boltapi.dom.BABrandingAsset;
import com.lanmeza.boltapi.dom.BAIdentifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BAGetChannelAssetsResponse extends BABaseResponse implements Cloneable
{
    /**
     * Version id for Java serialization; changing it makes instances serialized earlier
     * unreadable.
     */
    private static final long serialVersionUID = 6589263541827279736L;

    private BAIdentifier brandingIdentifier;
    private String objectVersion;
    private List<BABrandingAsset> assets;
    private Map<String, String> assetsContent;
    private BAIdentifier onlineChannelIdentifier;
    private String onlineChannelPaymentUrl;


    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    @Override
    public Map<String, Object> toMap()
    {
        // HashMap, so iteration order of the keys is not fixed. All six keys are put on every
        // call, even when their value is null.
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("brandingIdentifier", this.getBrandingIdentifier());
        m.put("objectVersion", this.getObjectVersion());
        m.put("assets", this.getAssets());
        m.put("assetsContent", this.getAssetsContent());
        m.put("onlineChannelIdentifier", this.getOnlineChannelIdentifier());
        m.put("onlineChannelPaymentUrl", this.getOnlineChannelPaymentUrl());
        return m;
    }


    public BAIdentifier getBrandingIdentifier()
    {
        return brandingIdentifier;
    }

    public void setBrandingIdentifier(BAIdentifier brandingIdentifier)
    {
        this.brandingIdentifier = brandingIdentifier;
    }


    public String getObjectVersion()
    {
        return objectVersion;
    }


    public void setObjectVersion(String objectVersion)
    {
        this.objectVersion = objectVersion;
    }


    public List<BABrandingAsset> getAssets()
    {
        return assets;
    }


    public void setAssets(List<BABrandingAsset> assets)
    {
        this.assets = assets;
    }


    public Map<String, String> getAssetsContent()
    {
        return assetsContent;
    }


    public void setAssetsContent(Map<String, String> assetsContent)
    {
        this.assetsContent = assetsContent;
    }


    public BAIdentifier getOnlineChannelIdentifier()
    {
        return onlineChannelIdentifier;
    }


    public void setOnlineChannelIdentifier(BAIdentifier onlineChannelIdentifier)
    {
        this.onlineChannelIdentifier = onlineChannelIdentifier;
    }


    public String getOnlineChannelPaymentUrl()
    {
        return onlineChannelPaymentUrl;
    }


    public void setOnlineChannelPaymentUrl(String onlineChannelPaymentUrl)
    {
        this.onlineChannelPaymentUrl = onlineChannelPaymentUrl;
    }

}
