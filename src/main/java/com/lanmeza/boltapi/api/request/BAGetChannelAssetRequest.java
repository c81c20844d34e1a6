/*
 * Builds a GET for one channel's assets from the variables map and decodes the JSON reply into
 * BAGetChannelAssetsResponse. build() copies the map values into fields and forms the path from
 * the configured hostname and the channel key, which first passes through getSecretKeyForChannel
 * with the BASettings secret key. It then adds three query values and authorisation, and derives
 * requestUid from all of them. decodeResponse() later turns the body into the response type.
 */
package com.lanmeza.boltapi.api.request;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanmeza.boltapi.BASettings;
import com.lanmeza.boltapi.api.BABaseBoltRequest;
import com.lanmeza.boltbml.api.BBBaseApiRequest;
import com.lanmeza.boltbml.dom.BBUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.IOUtils;

public class BAGetChannelAssetRequest extends BABaseBoltRequest<BAGetChannelAssetsResponse>
{
    private String channelKey;
    private String sinceChange;
    private String language;
    /**
     * Starts as true, but build() overwrites it whenever the variables map is non-empty.
     * MapUtils.getBoolean gives null for a missing key, so the true default survives only when the
     * map is empty or null.
     */
    private Boolean includeContent = true;

    private String requestUid;


    @Override
    public String getRequestUid()
    {
        return this.requestUid;
    }

    @Override
    public void build()
    {
        super.build();
        // When the map is empty or null, the fields keep whatever the setters put on them before
        // build() ran.
        if (MapUtils.isNotEmpty(variablesMap))
        {
            this.setChannelKey(MapUtils.getString(variablesMap, "channelKey"));
            this.setSinceChange(MapUtils.getString(variablesMap, "sinceChange"));
            this.setLanguage(MapUtils.getString(variablesMap, "language"));
            this.setIncludeContent(MapUtils.getBoolean(variablesMap, "includeContent"));
        }

        this.setRequestMethod(BBBaseApiRequest.RequestMethod.GET);
        this.setEndPoint(String.format("%s/api/v1/channel/key/%s/assets",
                this.getSettings().getHostname(),
                this.getSecretKeyForChannel(this.getChannelKey(), BASettings.getInstance().getBoltOnSecretKey())));

        this.addRequestParam("sinceChange", this.getSinceChange());
        this.addRequestParam("language", this.getLanguage());
        this.addRequestParam("includeContent", this.getIncludeContent());

        this.setRequestAuthorisation(this.getSettings().getAuthorisation());

        // Computed last because it hashes getEndPoint(), which is only set above. The raw channel
        // key is an input, as is String.valueOf(includeContent), which is "null" when unset. Any
        // value that should tell two requests apart has to be in this list.
        this.setRequestUid(BBUtils.shaHexJoined(this.getClass().getName(),
                this.getEndPoint(),
                this.getChannelKey(),
                this.getSinceChange(),
                this.getLanguage(),
                String.valueOf(this.getIncludeContent())));
    }

    @Override
    protected BAGetChannelAssetsResponse decodeResponse(InputStream inputStream) throws Exception
    {
        // reads the whole body into memory as UTF-8
        String content = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
        ObjectMapper objectMapper = new ObjectMapper();
        // Unknown JSON properties are ignored instead of raising an exception, so extra fields
        // sent by the server do not break decoding. persistentClass gives the target type.
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        return objectMapper.readValue(content, persistentClass);
    }

    public void setRequestUid(String requestUid)
    {
        this.requestUid = requestUid;
    }

    public String getChannelKey()
    {
        return channelKey;
    }

    public void setChannelKey(String channelKey)
    {
        this.channelKey = channelKey;
    }

    public String getSinceChange()
    {
        return sinceChange;
    }

    public void setSinceChange(String sinceChange)
    {
        this.sinceChange = sinceChange;
    }

    public String getLanguage()
    {
        return language;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public Boolean getIncludeContent()
    {
        return includeContent;
    }

    public void setIncludeContent(Boolean includeContent)
    {
        this.includeContent = includeContent;
    }

}
