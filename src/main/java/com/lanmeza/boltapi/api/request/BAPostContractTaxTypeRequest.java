/*
 * Builds a POST request that attaches or detaches a tax type on a contract. build first reads the
 * keys from variablesMap, then picks the include or exclude URL form. It adds the optional session
 * parameter, the authorisation and a JSON content type, and ends by deriving a request uid from
 * the class name, endpoint and session key. getRequestUid returns null until build has run.
 */
package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseBoltRequest;
import com.lanmeza.boltbml.api.BBBaseApiRequest;
import com.lanmeza.boltbml.dom.BBUtils;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("unused")
public class BAPostContractTaxTypeRequest extends BABaseBoltRequest<BAPostContractTaxTypeResponse>
{
  private String requestUid;

  private String accountSessionKey;
  private String contractKey;
  private String includeTaxType;
  private String excludeTaxType;

  @Override
  public void build()
  {
    super.build();
    this.setAccountSessionKey(MapUtils.getString(variablesMap, "accountSessionKey"));
    this.setContractKey(MapUtils.getString(variablesMap, "contractKey"));
    this.setIncludeTaxType(MapUtils.getString(variablesMap, "includeTaxType"));
    this.setExcludeTaxType(MapUtils.getString(variablesMap, "excludeTaxType"));

    // A blank include value (null, empty or whitespace) selects the exclude form, even when
    // excludeTaxType is itself null. For example, contract "c9" with includeTaxType "t4" gives
    // host + "/api/v1/contract/id/c9/taxtype/id/t4/include".
    boolean hasIncludeTaxType = StringUtils.isNotBlank(this.getIncludeTaxType());
    this.setRequestMethod(BBBaseApiRequest.RequestMethod.POST);
    this.setEndPointWithArgs("%s/api/v1/contract/id/%s/taxtype/id/%s/%s",
        this.getSettings().getHostname(),
        this.getContractKey(),
        hasIncludeTaxType ? this.getIncludeTaxType() : this.getExcludeTaxType(),
        hasIncludeTaxType ? "include" : "exclude");
    // Only a null session key is skipped; an empty string is still sent as a parameter.
    if (this.getAccountSessionKey() != null) {
      this.addRequestParam("accountSessionKey", this.getAccountSessionKey());
    }
    this.setRequestAuthorisation(this.getSettings().getAuthorisation());
    this.addRequestHeader("Content-Type", "application/json");
    // No request body is among the uid inputs, so two builds with the same contract, tax type,
    // direction and session key give the same inputs.
    String[] reqUidArr = {
        this.getClass().getName(),
        this.getEndPoint(),
        this.getAccountSessionKey()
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

  public String getContractKey() {
    return contractKey;
  }

  public void setContractKey(String contractKey) {
    this.contractKey = contractKey;
  }

  public String getIncludeTaxType()
  {
    return includeTaxType;
  }

  public void setIncludeTaxType(String includeTaxType)
  {
    this.includeTaxType = includeTaxType;
  }

  public String getExcludeTaxType()
  {
    return excludeTaxType;
  }

  public void setExcludeTaxType(String excludeTaxType)
  {
    this.excludeTaxType = excludeTaxType;
  }
}
