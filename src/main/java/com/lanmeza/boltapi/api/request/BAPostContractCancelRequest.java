package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseBoltRequest;
import com.lanmeza.boltbml.api.BBBaseApiRequest;
import com.lanmeza.boltbml.dom.BBUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * Cancels the contract named in the path. This class sets no request body.
 */
public class BAPostContractCancelRequest extends BABaseBoltRequest<BAPostContractCancelResponse> {
  // accessor method injection
  private String accountSessionKey;
  private String contractKey;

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

    setRequestMethod(BBBaseApiRequest.RequestMethod.POST);
    setEndPointWithArgs("%s/api/v1/contract/id/%s/cancel", getSettings().getHostname(), getContractKey());
    setRequestAuthorisation(getSettings().getAuthorisation());
    addRequestHeader("Content-Type", "application/json");
    // The session key is an optional query parameter, added only when present.
    if (getAccountSessionKey() != null) {
      addRequestParam("accountSessionKey", getAccountSessionKey());
    }

    // Calculate the UID
    setRequestUid(BBUtils.shaHexJoined(this.getClass().getName(), getEndPoint(), getAccountSessionKey(), getRequestBody()));
  }

  // getter and setters

  @Override
  public String getRequestUid() {
    // The UID includes the session key explicitly because it is added as a request parameter, not
    // formatted into the endpoint.
    return requestUid;
  }

  public void setRequestUid(String value) {
    this.requestUid = value;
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

}
