/*
 * Builds a POST that links a list of account ids for the account session named in the query
 * string. build() turns the accountIds variable into a list of strings and embeds the session key
 * directly in the endpoint. It sets authorisation and a JSON content type, writes the ids as the
 * body, and derives requestUid from the endpoint, session key and id list.
 */
package com.lanmeza.boltapi.api.request;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lanmeza.boltapi.api.BABaseBoltRequest;
import com.lanmeza.boltbml.api.BBBaseApiRequest;
import com.lanmeza.boltbml.dom.BBObjectListInstance;
import com.lanmeza.boltbml.dom.BBUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class BAPostAccountLinkRequest extends BABaseBoltRequest<BAPostAccountLinkResponse>
{
    private String accountSessionKey;

    private List<String> accountIds;

    private String requestUid;


    @Override
    public void build()
    {
        super.build();

        this.setAccountSessionKey(MapUtils.getString(variablesMap, "accountSessionKey"));

        // accountIds may arrive as a single string, a BML object list or a plain list
        Object mapAccountIds = variablesMap.get("accountIds");
        // A single string becomes a one-element list. Arrays.asList makes that list fixed-size, so
        // adding to it later throws UnsupportedOperationException.
        if (mapAccountIds != null && mapAccountIds instanceof String)
        {
            this.setAccountIds(Arrays.asList((String)mapAccountIds));
        }
        else if (mapAccountIds != null && mapAccountIds instanceof BBObjectListInstance)
        {
            List<String> parsedObjects = new ArrayList<String>();

            // emptyIfNull lets a list instance with no objects pass as empty. Only non-null String
            // elements are kept, so ["a", 5, null, "b"] yields [a, b].
            Collection<Object> listObjects = CollectionUtils.emptyIfNull(((BBObjectListInstance)mapAccountIds).getObjects());
            for (Object object : listObjects)
            {
                if (object != null && object instanceof String)
                    parsedObjects.add((String)object);
            }
            this.setAccountIds(parsedObjects);
        }
        else if (mapAccountIds != null && mapAccountIds instanceof List)
        {
            List<String> parsedObjects = new ArrayList<String>();

            Collection listObjects = CollectionUtils.emptyIfNull((List)mapAccountIds);
            for (Object object : listObjects)
            {
                if (object != null && object instanceof String)
                    parsedObjects.add((String)object);
            }

            this.setAccountIds(parsedObjects);
        }

        this.setRequestMethod(BBBaseApiRequest.RequestMethod.POST);


        // The session key is written into the endpoint string itself rather than added as a
        // separate request parameter.
        this.setEndPointWithArgs("%s/api/v1/account/detail/linkAccounts?accountSessionKey=%s",
                this.getSettings().getHostname(),
                this.getAccountSessionKey());


        this.setRequestAuthorisation(this.getSettings().getAuthorisation());

        this.addRequestHeader("Content-Type", "application/json");

        HashMap<String, Object> reqBody = new HashMap<String, Object>();
        reqBody.put("accountIds", this.getAccountIds());

        try
        {
            this.setRequestBody(this.getJsonService().writeValueAsString(reqBody));
        }
        catch (JsonProcessingException e)
        {
            throw new RuntimeException("Failed to build BAPostAccountLinkRequest.", e);
        }

        // String.valueOf renders the list as [a, b], or as "null" when accountIds was never set,
        // so these two cases hash differently.
        this.setRequestUid(BBUtils.shaHexJoined(this.getClass().getName(), this.getEndPoint(), this.getAccountSessionKey(), String.valueOf(this.getAccountIds())));
    }


    @Override
    public String getRequestUid()
    {
        return this.requestUid;
    }

    private void setRequestUid(String requestUid)
    {
        this.requestUid = requestUid;
    }


    public List<String> getAccountIds()
    {
        return accountIds;
    }

    public void setAccountIds(List<String> accountIds)
    {
        this.accountIds = accountIds;
    }


    public String getAccountSessionKey()
    {
        return accountSessionKey;
    }

    public void setAccountSessionKey(String accountSessionKey)
    {
        this.accountSessionKey = accountSessionKey;
    }

}
