/*
 * Builds a POST to a channel authenticate endpoint whose path segment is not the raw channel key
 * but the result of getSecretKeyForChannel, applied to that key and the secret key held by the
 * BASettings singleton. The JSON body carries three maps taken from variablesMap: login,
 * registration and anonymous values. The UID hashes the class name, the endpoint and the
 * serialized body, so two builds with the same channel and the same map contents give the same
 * UID.
 */
package com.lanmeza.boltapi.api.request;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lanmeza.boltapi.BASettings;
import com.lanmeza.boltapi.api.BABaseBoltRequest;
import com.lanmeza.boltbml.api.BBBaseApiRequest;
import com.lanmeza.boltbml.dom.BBUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

public class BAPostAuthenticateRequest extends BABaseBoltRequest<BAPostAuthenticateResponse> {
  // accessor method injection
  private String channelKey;
  private Map<String, Object> loginValues;
  private Map<String, Object> registrationValues;
  private Map<String, Object> anonymousValues;
  // The uid must be explicitly set after the required fields are set.
  private String requestUid;

  // default constructor.
  public BAPostAuthenticateRequest() {
  }

  // This method MUST be called after injection of variables.
  @Override
  public void build() {
    super.build();

    // Add mandatory field validation.
    // Add field type conversion as needed.
    setChannelKey(MapUtils.getString(variablesMap, "channelKey"));
    // Unlike the MapUtils reads, these use a direct cast: a missing key gives null, and a value
    // that is not a Map throws ClassCastException here.
    setLoginValues((Map<String, Object>) variablesMap.get("loginValues"));
    setRegistrationValues((Map<String, Object>) variablesMap.get("registrationValues"));
    setAnonymousValues((Map<String, Object>) variablesMap.get("anonymousValues"));

    setRequestMethod(BBBaseApiRequest.RequestMethod.POST);
    // The endpoint is formatted here with String.format before it is set; the channel key itself
    // never appears in the URL, only the value derived from it.
    setEndPoint(String.format("%s/api/v1/channel/key/%s/authenticate", getSettings().getHostname(), getSecretKeyForChannel(getChannelKey(), BASettings.getInstance().getBoltOnSecretKey())));
    setRequestAuthorisation(getSettings().getAuthorisation());
    addRequestHeader("Content-Type", "application/json");

    // All three entries are put even when their maps are null, and channelKey is not part of the
    // body.
    final Map<String, Object> reqBody = new HashMap<>();
    reqBody.put("loginValues", getLoginValues());
    reqBody.put("registrationValues", getRegistrationValues());
    reqBody.put("anonymousValues", getAnonymousValues());

    try {
      setRequestBody(this.getJsonService().writeValueAsString(reqBody));
    } catch (JsonProcessingException jpe) {
      throw new RuntimeException("Failed to build authRequest.", jpe);
    }

    // Calculate the UID
    setRequestUid(BBUtils.shaHexJoined(this.getClass().getName(), getEndPoint(), getRequestBody()));
  }

  // getter and setters

  @Override
  public String getRequestUid() {
    return requestUid;
  }

  /**
   * Private, so build() is the only place the UID is assigned.
   */
  private void setRequestUid(String value) {
    this.requestUid = value;
  }

  public Map<String, Object> getLoginValues() {
    return loginValues;
  }

  public void setLoginValues(Map<String, Object> value) {
    this.loginValues = value;
  }

  public Map<String, Object> getRegistrationValues() {
    return registrationValues;
  }

  public void setRegistrationValues(Map<String, Object> value) {
    this.registrationValues = value;
  }

  public Map<String, Object> getAnonymousValues() {
    return anonymousValues;
  }

  public void setAnonymousValues(Map<String, Object> value) {
    this.anonymousValues = value;
  }

  public String getChannelKey() {
    return channelKey;
  }

  public void setChannelKey(String value) {
    this.channelKey = value;
  }

}
