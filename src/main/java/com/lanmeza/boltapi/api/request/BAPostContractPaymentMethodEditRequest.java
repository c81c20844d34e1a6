/*
 * Builds a POST that changes the payment method of the contract whose key is formatted into the
 * endpoint path. The account session key goes out as an optional query parameter, and the JSON
 * body holds only paymentMethodKey. The UID hashes the class name, the endpoint, the session key
 * and the serialized body, in that order.
 */
package com.lanmeza.boltapi.api.request;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lanmeza.boltapi.api.BABaseBoltRequest;
import com.lanmeza.boltbml.api.BBBaseApiRequest;
import com.lanmeza.boltbml.dom.BBUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

public class BAPostContractPaymentMethodEditRequest extends BABaseBoltRequest<BAPostContractPaymentMethodEditResponse> {
  // accessor method injection
  private String accountSessionKey;
  private String contractKey;
  private String paymentMethodKey;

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
    setPaymentMethodKey(MapUtils.getString(variablesMap, "paymentMethodKey"));

    setRequestMethod(BBBaseApiRequest.RequestMethod.POST);
    setEndPointWithArgs("%s/api/v1/contract/id/%s/paymentmethod/edit", getSettings().getHostname(), getContractKey());
    setRequestAuthorisation(getSettings().getAuthorisation());
    addRequestHeader("Content-Type", "application/json");
    // The parameter is added only when a session key is present, so a missing key leaves no
    // accountSessionKey parameter at all.
    if (getAccountSessionKey() != null) {
      addRequestParam("accountSessionKey", getAccountSessionKey());
    }

    // The body has a single entry, which is put even when the payment method key is null.
    final Map<String, Object> reqBody = new HashMap <>();
    reqBody.put("paymentMethodKey", getPaymentMethodKey());

    try {
      setRequestBody(getJsonService().writeValueAsString(reqBody));
    }
    catch (JsonProcessingException jpe) {
      // The message uses the runtime simple class name, so it stays correct in subclasses.
      throw new RuntimeException("Failed to build " + this.getClass().getSimpleName(), jpe);
    }

    // Calculate the UID
    setRequestUid(BBUtils.shaHexJoined(getClass().getName(), getEndPoint(), getAccountSessionKey(), getRequestBody()));
  }

  // getter and setters

  @Override
  public String getRequestUid() {
    return requestUid;
  }

  /**
   * Private, so only build() assigns the UID.
   */
  private void setRequestUid(String value) {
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

  public String getPaymentMethodKey() {
    return paymentMethodKey;
  }

  public void setPaymentMethodKey(String value) {
    this.paymentMethodKey = value;
  }
}
