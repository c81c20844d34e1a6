/*
 * Builds a POST to the contract endpoint identified by contractKey, with all five inputs
 * serialized together into the JSON body. Its declared response type is BAPostContractResponse.
 * build() first copies the inputs from variablesMap into fields, then derives the endpoint and
 * body from them, and finally hashes the class name, endpoint and body into the UID. Because the
 * body contains every input, any change to the step or to the agreement values gives a different
 * UID.
 */
package com.lanmeza.boltapi.api.request;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lanmeza.boltapi.api.BABaseBoltRequest;
import com.lanmeza.boltbml.api.BBBaseApiRequest;
import com.lanmeza.boltbml.dom.BBUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

public class BAPostContractStepRequest extends BABaseBoltRequest<BAPostContractResponse> {

  // accessor method injection
  private String accountSessionKey;
  private String contractKey;
  private String stepType;
  private String stepId;
  private Map<String, Object> agreementValues;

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
    setStepType(MapUtils.getString(variablesMap, "stepType"));
    setStepId(MapUtils.getString(variablesMap, "stepId"));
    // A direct cast: a missing key gives null, and a value that is not a Map throws
    // ClassCastException.
    setAgreementValues((Map<String, Object>) variablesMap.get("agreementValues"));

    setRequestMethod(BBBaseApiRequest.RequestMethod.POST);
    // The contract key appears both in this path and again as a body entry.
    setEndPointWithArgs("%s/api/v1/contract/id/%s", getSettings().getHostname(), getContractKey());
    setRequestAuthorisation(getSettings().getAuthorisation());
    addRequestHeader("Content-Type", "application/json");


    // All five entries are put even when null; agreementValues is nested as an object inside the
    // body.
    final Map<String, Object> reqBody = new HashMap<>();
    // The fields are read directly here; they were assigned just above from variablesMap.
    reqBody.put("accountSessionKey", accountSessionKey);
    reqBody.put("contractKey", contractKey);
    reqBody.put("stepType", stepType);
    reqBody.put("stepId", stepId);
    reqBody.put("agreementValues", agreementValues);

    try {
      setRequestBody(this.getJsonService().writeValueAsString(reqBody));
    } catch (JsonProcessingException jpe) {
      // The checked Jackson exception is wrapped as unchecked, so build() needs no throws clause.
      throw new RuntimeException("Failed to build BAPostContractRequest.", jpe);
    }

    // Calculate the UID
    setRequestUid(BBUtils.shaHexJoined(getClass().getName(), getEndPoint(), getRequestBody()));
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

  public String getStepType() {
    return stepType;
  }

  public void setStepType(String value) {
    this.stepType = value;
  }

  public String getStepId() {
    return stepId;
  }

  public void setStepId(String value) {
    this.stepId = value;
  }

  public Map<String, Object> getAgreementValues() {
    return agreementValues;
  }

  public void setAgreementValues(Map<String, Object> value) {
    this.agreementValues = value;
  }

}
