/*
 * Builds a body-less POST to a channel contract endpoint whose path segment comes from
 * getSecretKeyForChannel, applied to the channel key and the secret key held by BASettings. The
 * account session key is sent as a request parameter, and the UID hashes the class name, the
 * endpoint and that key. Responses do not go through the base decoding: decodeResponse parses the
 * stream as a JSON object into a Map and passes it to BAPostContractResponse.Builder.
 */
package com.lanmeza.boltapi.api.request;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanmeza.boltapi.BASettings;
import com.lanmeza.boltapi.api.BABaseBoltRequest;
import com.lanmeza.boltbml.api.BBBaseApiRequest;
import com.lanmeza.boltbml.dom.BBUtils;

import java.io.InputStream;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

public class BAPostContractRequest extends BABaseBoltRequest<BAPostContractResponse> {

  // accessor method injection
  private String channelKey;
  private String accountSessionKey;
  private String contractAltKey;

  // The uid must be explicitly set after the required fields are set.
  private String requestUid;

  // This method MUST be called after injection of variables.
  @Override
  public void build() {
    super.build();

    // Add mandatory field validation.
    // Add field type conversion as needed.
    setChannelKey(MapUtils.getString(variablesMap, "channelKey"));
    setAccountSessionKey(MapUtils.getString(variablesMap, "accountSessionKey"));
    setContractAltKey(MapUtils.getString(variablesMap, "contractAltKey"));

    setRequestMethod(BBBaseApiRequest.RequestMethod.POST);
    setEndPointWithArgs("%s/api/v1/channel/key/%s/contract", getSettings().getHostname(), getSecretKeyForChannel(getChannelKey(), BASettings.getInstance().getBoltOnSecretKey()));
    // Added unconditionally, unlike the cancel, payment-method and submit requests, which skip a
    // null session key.
    addRequestParam("accountSessionKey", accountSessionKey);
    setRequestAuthorisation(getSettings().getAuthorisation());
    addRequestHeader("Content-Type", "application/json");

    // Calculate the UID
    setRequestUid(BBUtils.shaHexJoined(getClass().getName(), getEndPoint(), getAccountSessionKey()));
  }

  @Override
  protected BAPostContractResponse decodeResponse(InputStream inputStream) throws Exception {
    // A fresh ObjectMapper is made for each decode instead of using getJsonService().
    ObjectMapper mapper = new ObjectMapper();
    // A JSON body of literal null is read by Jackson as a null map, and buildWithMap then returns
    // a null response rather than an empty one.
    return new BAPostContractResponse.Builder().buildWithMap(mapper.readValue(inputStream, Map.class));
  }

  // getter and setters

  @Override
  public String getRequestUid() {
    return requestUid;
  }

  /**
   * Private, so only build() assigns the UID.
   */
  private void setRequestUid(String uid) {
    this.requestUid = uid;
  }

  public String getChannelKey() {
    return channelKey;
  }

  public void setChannelKey(String value) {
    this.channelKey = value;
  }

  public String getAccountSessionKey() {
    return accountSessionKey;
  }

  public void setAccountSessionKey(String value) {
    this.accountSessionKey = value;
  }

  public String getContractAltKey() {
    return contractAltKey;
  }

  public void setContractAltKey(String value) {
    this.contractAltKey = value;
  }

}
