/*
 * Builds a body-less POST that submits the contract whose key is formatted into the endpoint path.
 * The account session key is sent as a query parameter only when present, and both auth URLs are
 * always sent as parameters. The UID hashes the class name, the endpoint and the session key, but
 * not the two URLs, so builds differing only in those URLs share a UID.
 */
package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseBoltRequest;
import com.lanmeza.boltbml.api.BBBaseApiRequest;
import com.lanmeza.boltbml.dom.BBUtils;

import org.apache.commons.collections4.MapUtils;

public class BAPostContractSubmitRequest extends BABaseBoltRequest<BAPostContractSubmitResponse> {
  // accessor method injection
  private String accountSessionKey;
  private String contractKey;
  private String authCompleteUrl;
  private String authCancelUrl;

  // The uid must be explicitly set after the required fields are set.
  private String requestUid;

  // This method MUST be called after injection of variables.
  @Override
  public void build() {
    super.build();

    // Add mandatory field validation.
    // Add field type conversion as needed.
    setAccountSessionKey(MapUtils.getString(variablesMap, "accountSessionKey"));
    setContractKey(MapUtils.getString(variablesMap, "contractKey"));
    setAuthCompleteUrl(MapUtils.getString(variablesMap, "authCompleteUrl"));
    setAuthCancelUrl(MapUtils.getString(variablesMap, "authCancelUrl"));

    setRequestMethod(BBBaseApiRequest.RequestMethod.POST);
    setEndPointWithArgs("%s/api/v1/contract/id/%s/submit", getSettings().getHostname(), getContractKey());
    setRequestAuthorisation(getSettings().getAuthorisation());
    addRequestHeader("Content-Type", "application/json");
    // With a null session key the parameter is left out entirely.
    if (accountSessionKey != null) {
      addRequestParam("accountSessionKey", accountSessionKey);
    }
    // Both URL parameters are added even when their values are null.
    addRequestParam("authCompleteUrl", getAuthCompleteUrl());
    addRequestParam("authCancelUrl", getAuthCancelUrl());

    // Calculate the UID
    setRequestUid(BBUtils.shaHexJoined(this.getClass().getName(), getEndPoint(), getAccountSessionKey()));
  }

  // getter and setters

  @Override
  public String getRequestUid() {
    return requestUid;
  }

  /**
   * Private, so only build() assigns the UID.
   */
  private void setRequestUid(String rUid) {
    this.requestUid = rUid;
  }

  public String getAccountSessionKey() {
    return accountSessionKey;
  }

  public void setAccountSessionKey(String value) {
    this.accountSessionKey = value;
  }

  public String getContractKey() {
    return contractKey;
  }

  public void setContractKey(String value) {
    this.contractKey = value;
  }

  public String getAuthCompleteUrl() {
    return this.authCompleteUrl;
  }

  public void setAuthCompleteUrl(String value) {
    this.authCompleteUrl = value;
  }

  public String getAuthCancelUrl() {
    return this.authCancelUrl;
  }

  public void setAuthCancelUrl(String value) {
    this.authCancelUrl = value;
  }
}
