/*
 * Builds a POST request that sends a type, a value and a channel key as a JSON body to the account
 * detail verify endpoint, with the account session key carried in the query string of the
 * endpoint. build() reads the four inputs from variablesMap into fields, then sets the method,
 * endpoint, authorisation, content type and body from those fields, and lastly hashes them into
 * the request UID. The order inside build() matters, because the endpoint and body are read back
 * through the getters and the UID is read from getEndPoint().
 */
package com.lanmeza.boltapi.api.request;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lanmeza.boltapi.api.BABaseBoltRequest;
import com.lanmeza.boltbml.api.BBBaseApiRequest;
import com.lanmeza.boltbml.dom.BBUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

@SuppressWarnings({"unused", "WeakerAccess"})
public class BAPostAccountVerifyRequest extends BABaseBoltRequest<BAPostAccountVerifyResponse> {

  // accessor method injection
  private String channelKey;
  private String type;
  private String value;
  private String accountSessionKey;

  // The uid must be explicitly set after the required fields are set.
  private String requestUid;

  // default constructor.
  public BAPostAccountVerifyRequest() {
  }
 
  // This method MUST be called after injection of variables.
  @Override
  public void build() {
    // The base build runs before any field is read from variablesMap, so whatever it prepares is
    // in place for the steps below.
    super.build();
    
    // @Todo: Add mandatory field validation.
    setAccountSessionKey(MapUtils.getString(variablesMap, "accountSessionKey"));
    // MapUtils.getString gives null for a missing key or a null map, so an absent input leaves its
    // field null rather than throwing.
    setChannelKey(MapUtils.getString(variablesMap, "channelKey"));
    setType(MapUtils.getString(variablesMap, "type"));
    setValue(MapUtils.getString(variablesMap, "value"));

    setRequestMethod(BBBaseApiRequest.RequestMethod.POST);
    setEndPointWithArgs("%s/api/v1/account/detail/verify?accountSessionKey=%s", getSettings().getHostname(), getAccountSessionKey());
    setRequestAuthorisation(getSettings().getAuthorisation());
    addRequestHeader("Content-Type", "application/json");

    // Each of the three keys is put even when its value is null; a HashMap gives no fixed key
    // order in the serialized body.
    final Map<String, Object> reqBody = new HashMap <>();
    reqBody.put("type", getType());
    reqBody.put("value", getValue());
    reqBody.put("channelKey", getChannelKey());

    try {
      setRequestBody(getJsonService().writeValueAsString(reqBody));
    }
    catch (JsonProcessingException jpe) {
      // The checked Jackson exception is wrapped as unchecked, so build() needs no throws clause.
      throw new RuntimeException("Failed to build BAPostValidateLinkAccountsRequest.", jpe);
    }

    // Calculate the UID
    setRequestUid(BBUtils.shaHexJoined(getClass().getName(), getEndPoint(), getAccountSessionKey(), getChannelKey(), getType(), getValue()));
  }

  // getter and setters

  @Override
  public String getRequestUid() {
    return requestUid;
  }

  // Public, so a caller can replace the UID, but the next call to build() overwrites it again.
  public void setRequestUid(String value) {
    this.requestUid = value;
  }

  public String getAccountSessionKey() {
    return accountSessionKey;
  }

  public void setAccountSessionKey(String value) {
    this.accountSessionKey = value;
  }

  public String getChannelKey() {
    return channelKey;
  }

  public void setChannelKey(String value) {
    this.channelKey = value;
  }

  public String getType() {
    return type;
  }

  public void setType(String value) {
    this.type = value;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

}
