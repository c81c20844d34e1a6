/*
 * Builds a GET for the tax claim form of one legal entity and tax type and returns
 * BAGetTaxClaimFormResponse. build() reads three keys from the variables map and places the legal
 * entity and tax type keys in the path. It adds the session key as a query value only when
 * present, sets authorisation, and derives requestUid from the class name, endpoint and session
 * key.
 */
package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseBoltRequest;
import com.lanmeza.boltbml.api.BBBaseApiRequest;
import com.lanmeza.boltbml.dom.BBUtils;

import java.io.InputStream;

import org.apache.commons.collections4.MapUtils;

public class BAGetTaxClaimFormRequest extends BABaseBoltRequest<BAGetTaxClaimFormResponse>
{
    private String accountSessionKey;
    private String legalEntityKey;
    private String taxTypeKey;

    private String requestUid;


    @Override
    public void build()
    {
        super.build();
        this.setAccountSessionKey(MapUtils.getString(this.variablesMap, "accountSessionKey"));
        this.setLegalEntityKey(MapUtils.getString(this.variablesMap, "legalEntityKey"));
        this.setTaxTypeKey(MapUtils.getString(this.variablesMap, "taxTypeKey"));

        this.setRequestMethod(BBBaseApiRequest.RequestMethod.GET);
        // Example: hostname h, legal entity L1 and tax type T2 give
        // h/api/v1/legalentity/id/L1/taxtype/id/T2/claim once the format is filled in. Both keys
        // reach requestUid only through this endpoint.
        this.setEndPointWithArgs(
            "%s/api/v1/legalentity/id/%s/taxtype/id/%s/claim",
            this.getSettings().getHostname(),
            this.getLegalEntityKey(),
            this.getTaxTypeKey());

        if (this.getAccountSessionKey() != null) this.addRequestParam("accountSessionKey", this.getAccountSessionKey());

        this.setRequestAuthorisation(this.getSettings().getAuthorisation());
        this.setRequestUid(BBUtils.shaHexJoined(this.getClass().getName(), this.getEndPoint(), this.getAccountSessionKey()));
    }


    @Override
    protected BAGetTaxClaimFormResponse decodeResponse(InputStream inputStream) throws Exception
    {
        // Only delegates, so decoding and its exceptions are exactly those of the base class.
        return super.decodeResponse(inputStream);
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

    public String getAccountSessionKey()
    {
        return accountSessionKey;
    }

    public void setAccountSessionKey(String accountSessionKey)
    {
        this.accountSessionKey = accountSessionKey;
    }

    public String getLegalEntityKey()
    {
        return legalEntityKey;
    }

    public void setLegalEntityKey(String legalEntityKey)
    {
        this.legalEntityKey = legalEntityKey;
    }

    public String getTaxTypeKey()
    {
        return taxTypeKey;
    }

    public void setTaxTypeKey(String taxTypeKey)
    {
        this.taxTypeKey = taxTypeKey;
    }

}
