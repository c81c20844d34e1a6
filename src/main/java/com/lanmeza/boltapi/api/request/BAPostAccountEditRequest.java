/*
 * Builds a POST that edits an account and sends the edit as a JSON body. build() reads the session
 * key, account key and a map of account values from the variables map, and picks the endpoint by
 * whether an account key is given. It adds the session key to the query when present, serialises
 * all three values into the body, and derives requestUid from that body.
 */
package com.lanmeza.boltapi.api.request;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lanmeza.boltapi.api.BABaseBoltRequest;
import com.lanmeza.boltbml.api.BBBaseApiRequest;
import com.lanmeza.boltbml.dom.BBUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

public class BAPostAccountEditRequest extends BABaseBoltRequest<BAPostAccountEditResponse>
{
    private String accountSessionKey;
    private String accountKey;

    private Map<String, Object> accountValues;

    private String requestUid;


    @Override
    public void build()
    {
        super.build();
        this.setAccountSessionKey(MapUtils.getString(variablesMap, "accountSessionKey"));

        this.setAccountKey(MapUtils.getString(variablesMap, "accountKey"));
        // Calls get directly on variablesMap, so the map must not be null here. A value that is
        // not a Map fails the cast with ClassCastException.
        this.setAccountValues((Map<String, Object>) variablesMap.get("accountValues"));

        this.setRequestMethod(BBBaseApiRequest.RequestMethod.POST);

        // Example: accountKey A9 gives .../account/id/A9/edit, while a null accountKey falls back
        // to .../account/detail/edit.
        if (this.getAccountKey() != null)
            this.setEndPointWithArgs("%s/api/v1/account/id/%s/edit", this.getSettings().getHostname(), this.getAccountKey());
        else
            this.setEndPointWithArgs("%s/api/v1/account/detail/edit", this.getSettings().getHostname());


        if (this.accountSessionKey != null)
            this.addRequestParam("accountSessionKey", this.getAccountSessionKey());

        this.setRequestAuthorisation(this.getSettings().getAuthorisation());
        this.addRequestHeader("Content-Type", "application/json");

        // The session key goes both into the query above and into this body. Null values are still
        // put as entries.
        HashMap<String, Object> reqBody = new HashMap<String, Object>();
        reqBody.put("accountSessionKey", this.getAccountSessionKey());
        reqBody.put("accountKey", this.getAccountKey());
        reqBody.put("accountValues", this.getAccountValues());

        try
        {
            this.setRequestBody(this.getJsonService().writeValueAsString(reqBody));
        }
        catch (JsonProcessingException e)
        {
            // A serialisation failure becomes an unchecked exception, so build() stops here and
            // requestUid is not updated.
            throw new RuntimeException("Failed to build BAPostAccountEditRequest", e);
        }

        // Hashing the serialised body covers all three inputs at once. It depends on the body
        // being set just before.
        this.setRequestUid(BBUtils.shaHexJoined(this.getClass().getName(), this.getEndPoint(), this.getRequestBody()));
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

    public String getAccountKey()
    {
        return accountKey;
    }

    public void setAccountKey(String accountKey)
    {
        this.accountKey = accountKey;
    }


    public Map<String, Object> getAccountValues()
    {
        return accountValues;
    }

    public void setAccountValues(Map<String, Object> accountValues)
    {
        this.accountValues = accountValues;
    }
}
