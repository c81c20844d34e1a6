/*
 * Builds a request for one contract by its key and returns BAGetContractResponse. build() places
 * the contract key in the path and sends the channel key as a query value after passing it through
 * getSecretKeyForChannel with the BASettings secret key. It adds the session key only when
 * present, sets authorisation and then requestUid.
 */
package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.BASettings;
import com.lanmeza.boltapi.api.BABaseBoltRequest;
import com.lanmeza.boltbml.dom.BBUtils;

import org.apache.commons.collections4.MapUtils;

public class BAGetContractRequest extends BABaseBoltRequest<BAGetContractResponse>
{
    private String accountSessionKey;
    private String channelKey;
    private String contractKey;

    private String requestUid;


    @Override
    public void build()
    {
        super.build();
        this.setAccountSessionKey(MapUtils.getString(variablesMap, "accountSessionKey"));
        this.setChannelKey(MapUtils.getString(variablesMap, "channelKey"));
        this.setContractKey(MapUtils.getString(variablesMap, "contractKey"));

        this.setEndPointWithArgs("%s/api/v1/contract/id/%s", this.getSettings().getHostname(), this.getContractKey());

        // The query holds the value returned by getSecretKeyForChannel, while requestUid below
        // hashes the raw channelKey field.
        this.addRequestParam("channelKey", this.getSecretKeyForChannel(this.getChannelKey(), BASettings.getInstance().getBoltOnSecretKey()));
        if (this.getAccountSessionKey() != null) this.addRequestParam("accountSessionKey", this.getAccountSessionKey());

        this.setRequestAuthorisation(this.getSettings().getAuthorisation());
        // Placed after the endpoint is set, since the endpoint is one of the hash inputs. The
        // contract key enters the hash only through the endpoint.
        this.setRequestUid(BBUtils.shaHexJoined(this.getClass().getName(), this.getEndPoint(), this.getChannelKey(), this.getAccountSessionKey()));
    }


    @Override
    public String getRequestUid()
    {
        return this.requestUid;
    }

    private void setRequestUid(String uid)
    {
        this.requestUid = uid;
    }


    public String getAccountSessionKey()
    {
        return accountSessionKey;
    }

    public void setAccountSessionKey(String accountSessionKey)
    {
        this.accountSessionKey = accountSessionKey;
    }


    public String getChannelKey()
    {
        return channelKey;
    }

    public void setChannelKey(String channelKey)
    {
        this.channelKey = channelKey;
    }


    public String getContractKey()
    {
        return contractKey;
    }

    public void setContractKey(String contractKey)
    {
        this.contractKey = contractKey;
    }
}
