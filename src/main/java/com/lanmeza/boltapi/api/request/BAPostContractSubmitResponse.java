/*
 * Carries six string results of a contract submit: the contract, charge, transaction and receipt
 * keys, the transaction status and an auth URL. No builder is defined here, so the fields are
 * filled only through the public setters. toMap exports all six through the getters.
 */
package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

public class BAPostContractSubmitResponse extends BABaseResponse {
  private static final long serialVersionUID = -6946813036916208736L;

  private String contractKey;

  private String chargeKey;

  private String transactionKey;

  private String receiptKey;

  private String transactionStatus;

  private String authUrl;

  @Override
  public Map<String, Object> toMap() {
    // A LinkedHashMap keeps the declared order of the six fields, and null values stay in the map
    // as entries.
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("contractKey", getContractKey());
    m.put("chargeKey", getChargeKey());
    m.put("transactionKey", getTransactionKey());
    m.put("receiptKey", getReceiptKey());
    m.put("transactionStatus", getTransactionStatus());
    m.put("authUrl", getAuthUrl());
    return m;
  }

  public String getContractKey() {
    return contractKey;
  }

  public void setContractKey(String value) {
    this.contractKey = value;
  }

  public String getChargeKey() {
    return chargeKey;
  }

  public void setChargeKey(String value) {
    this.chargeKey = value;
  }

  public String getTransactionKey() {
    return transactionKey;
  }

  public void setTransactionKey(String value) {
    this.transactionKey = value;
  }

  public String getReceiptKey() {
    return receiptKey;
  }

  public void setReceiptKey(String value) {
    this.receiptKey = value;
  }

  public String getTransactionStatus() {
    return transactionStatus;
  }

  public void setTransactionStatus(String value) {
    this.transactionStatus = value;
  }

  public String getAuthUrl() {
    return authUrl;
  }

  public void setAuthUrl(String value) {
    this.authUrl = value;
  }
}
