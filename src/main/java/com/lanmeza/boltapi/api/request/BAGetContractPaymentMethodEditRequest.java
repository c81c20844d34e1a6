/*
 * Builds a GET that fetches the payment-method edit data for one contract and decodes it with the
 * base decoder. build() reads the session and contract keys from the variables map and puts the
 * contract key in the path. It adds the session key as a query value only when present, sets
 * authorisation and a JSON content type, and finally derives requestUid.
 */
package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseBoltRequest;
import com.lanmeza.boltbml.api.BBBaseApiRequest;
import com.lanmeza.boltbml.dom.BBUtils;

import java.io.InputStream;

import org.apache.commons.collections4.MapUtils;

public class BAGetContractPaymentMethodEditRequest extends BABaseBoltRequest<BAGetContractPaymentMethodEditResponse>
{
    private String accountSessionKey;
    private String contractKey;

    private String requestUid;


    @Override
    public void build()
    {
        super.build();
        // MapUtils.getString returns null for a null map or an absent key, so both fields may end
        // up null without an exception.
        this.setAccountSessionKey(MapUtils.getString(variablesMap, "accountSessionKey"));
        this.setContractKey(MapUtils.getString(variablesMap, "contractKey"));


        this.setRequestMethod(BBBaseApiRequest.RequestMethod.GET);
        this.setEndPointWithArgs("%s/api/v1/contract/id/%s/paymentmethod/edit",
                this.getSettings().getHostname(),
                this.getContractKey());

        // The query carries accountSessionKey only when one was given.
        if (this.getAccountSessionKey() != null)
        {
            this.addRequestParam("accountSessionKey", this.getAccountSessionKey());
        }

        this.setRequestAuthorisation(this.getSettings().getAuthorisation());

        this.addRequestHeader("Content-Type", "application/json");

        // The contract key is not listed separately because it is already part of the endpoint.
        // This call must come after setEndPointWithArgs so that the endpoint is set when it is
        // hashed.
        this.setRequestUid(BBUtils.shaHexJoined(this.getClass().getName(),
                this.getEndPoint(),
                this.getAccountSessionKey()));

    }


    @Override
    protected BAGetContractPaymentMethodEditResponse decodeResponse(InputStream inputStream) throws Exception
    {
        // any failure in the base decoder, not just malformed JSON, is passed on to the caller
        return super.decodeResponse(inputStream);
    }


    @Override
    protected void validateResponse(BAGetContractPaymentMethodEditResponse r) throws Exception
    {
        // every response goes through the base validation
        super.validateResponse(r);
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

    public String getContractKey()
    {
        return contractKey;
    }

    public void setContractKey(String contractKey)
    {
        this.contractKey = contractKey;
    }

}
