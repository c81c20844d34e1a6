/*
 * Builds a POST that cancels a tax claim. build reads taxClaimKey and the optional session key
 * from variablesMap and targets host + "/api/v1/taxclaim/id/{key}/cancel". It adds the session
 * parameter only when non-null, plus the authorisation and a JSON content type, and sets the
 * request uid last.
 */
package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseBoltRequest;
import com.lanmeza.boltbml.api.BBBaseApiRequest;
import com.lanmeza.boltbml.dom.BBUtils;

import org.apache.commons.collections4.MapUtils;

@SuppressWarnings("unused")
public class BAPostTaxClaimCancelRequest extends BABaseBoltRequest<BAPostTaxClaimCancelResponse>
{
  private String requestUid;

  private String accountSessionKey;
  private String taxClaimKey;

  @Override
  public void build()
  {
    super.build();
    this.setAccountSessionKey(MapUtils.getString(variablesMap, "accountSessionKey"));
    this.setTaxClaimKey(MapUtils.getString(variablesMap, "taxClaimKey"));
    this.setRequestMethod(BBBaseApiRequest.RequestMethod.POST);
    this.setEndPointWithArgs("%s/api/v1/taxclaim/id/%s/cancel",
        this.getSettings().getHostname(), this.getTaxClaimKey());
    // Only a null session key is skipped; an empty string is still sent.
    if (this.getAccountSessionKey() != null) {
      this.addRequestParam("accountSessionKey", this.getAccountSessionKey());
    }
    this.setRequestAuthorisation(this.getSettings().getAuthorisation());
    this.addRequestHeader("Content-Type", "application/json");
    // The uid covers the class name, endpoint, session key and whatever getRequestBody returns.
    // This build sets no body itself, so the uid step comes after the endpoint and parameters are
    // settled.
    String[] reqUidArr = {
        this.getClass().getName(),
        this.getEndPoint(),
        this.getAccountSessionKey(),
        this.getRequestBody()
    };
    this.setRequestUid(BBUtils.shaHexJoined(reqUidArr));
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

  public String getAccountSessionKey() {
    return accountSessionKey;
  }

  public void setAccountSessionKey(String accountSessionKey) {
    this.accountSessionKey = accountSessionKey;
  }

  public String getTaxClaimKey()
  {
    return taxClaimKey;
  }

  public void setTaxClaimKey(String taxClaimKey)
  {
    this.taxClaimKey = taxClaimKey;
  }
}
