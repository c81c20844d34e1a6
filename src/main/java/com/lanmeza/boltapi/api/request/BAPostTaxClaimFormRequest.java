/*
 * Builds a POST that submits claim values for a tax type under a legal entity. build reads the
 * keys and the claimValues map from variablesMap, then chooses an endpoint with or without an
 * explicit account id. It adds the optional session parameter, the authorisation and a JSON
 * content type, and serialises {"claimValues": ...} as the body. Class name, endpoint, session key
 * and body are then hashed into the request uid, so the body must be set before the uid step.
 */
package com.lanmeza.boltapi.api.request;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lanmeza.boltapi.api.BABaseBoltRequest;
import com.lanmeza.boltbml.api.BBBaseApiRequest;
import com.lanmeza.boltbml.dom.BBUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

@SuppressWarnings("unused")
public class BAPostTaxClaimFormRequest extends BABaseBoltRequest<BAPostTaxClaimFormResponse>
{
  private String requestUid;

  private String accountSessionKey;
  private String accountKey;
  private String legalEntityKey;
  private String taxTypeKey;
  private Map<String, Object> claimValues;

  @Override
  public void build()
  {
    super.build();
    this.setAccountSessionKey(MapUtils.getString(variablesMap, "accountSessionKey"));
    this.setAccountKey(MapUtils.getString(variablesMap, "accountKey"));
    this.setLegalEntityKey(MapUtils.getString(variablesMap, "legalEntityKey"));
    this.setTaxTypeKey(MapUtils.getString(variablesMap, "taxTypeKey"));
    // The value is cast without a type check. A missing map or a missing key leaves claimValues
    // null, which Jackson by default writes as {"claimValues":null}.
    this.setClaimValues(variablesMap == null ? null : (Map<String, Object>)variablesMap.get("claimValues"));

    this.setRequestMethod(BBBaseApiRequest.RequestMethod.POST);
    // With no account key, the path uses "account/detail" in place of "account/id/{key}". For
    // example, legal entity "le1" and tax type "tt2" give host +
    // "/api/v1/account/detail/legalentity/id/le1/taxtype/id/tt2/claim".
    if (this.getAccountKey() != null) {
      this.setEndPointWithArgs("%s/api/v1/account/id/%s/legalentity/id/%s/taxtype/id/%s/claim",
          this.getSettings().getHostname(),
          this.getAccountKey(),
          this.getLegalEntityKey(),
          this.getTaxTypeKey());
    } else {
      this.setEndPointWithArgs("%s/api/v1/account/detail/legalentity/id/%s/taxtype/id/%s/claim",
          this.getSettings().getHostname(),
          this.getLegalEntityKey(),
          this.getTaxTypeKey());
    }
    if (this.getAccountSessionKey() != null) {
      this.addRequestParam("accountSessionKey", this.getAccountSessionKey());
    }
    this.setRequestAuthorisation(this.getSettings().getAuthorisation());
    this.addRequestHeader("Content-Type", "application/json");
    Map<Object, Object> reqBody = new HashMap<>();
    reqBody.put("claimValues", this.getClaimValues());
    try {
      this.setRequestBody(getJsonService().writeValueAsString(reqBody));
    } catch (JsonProcessingException e) {
      // A serialisation failure aborts build with an unchecked exception, so neither the body nor
      // the uid is set on that call.
      throw new RuntimeException("Failed to build " + this.getClass().getSimpleName(), e);
    }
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

  public void setRequestUid(String requestUid)
  {
    this.requestUid = requestUid;
  }

  public String getAccountSessionKey() {
    return accountSessionKey;
  }

  public void setAccountSessionKey(String accountSessionKey) {
    this.accountSessionKey = accountSessionKey;
  }

  public String getAccountKey()
  {
    return accountKey;
  }

  public void setAccountKey(String accountKey)
  {
    this.accountKey = accountKey;
  }

  public String getLegalEntityKey()
  {
    return legalEntityKey;
  }

  public void setLegalEntityKey(String legalEntityKey)
  {
    this.legalEntityKey = legalEntityKey;
  }

  public String getTaxTypeKey()
  {
    return taxTypeKey;
  }

  public void setTaxTypeKey(String taxTypeKey)
  {
    this.taxTypeKey = taxTypeKey;
  }

  public Map<String, Object> getClaimValues()
  {
    return claimValues;
  }

  public void setClaimValues(Map<String, Object> claimValues)
  {
    this.claimValues = claimValues;
  }
}
