/*
 * Builds a POST that deletes the payment method named by paymentMethodKey. build reads that key
 * and the optional session key from variablesMap and forms host +
 * "/api/v1/paymentmethod/id/{key}/delete". It then adds the session parameter when non-null, the
 * authorisation and a JSON content type, and finally sets the request uid.
 */
package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseBoltRequest;
import com.lanmeza.boltbml.api.BBBaseApiRequest;
import com.lanmeza.boltbml.dom.BBUtils;

import org.apache.commons.collections4.MapUtils;

@SuppressWarnings("unused")
public class BAPostPaymentMethodDeleteRequest extends BABaseBoltRequest<BAPostPaymentMethodDeleteResponse>
{
  private String requestUid;

  private String accountSessionKey;
  private String paymentMethodKey;

  @Override
  public void build()
  {
    super.build();
    this.setAccountSessionKey(MapUtils.getString(variablesMap, "accountSessionKey"));
    this.setPaymentMethodKey(MapUtils.getString(variablesMap, "paymentMethodKey"));

    this.setRequestMethod(BBBaseApiRequest.RequestMethod.POST);
    this.setEndPointWithArgs("%s/api/v1/paymentmethod/id/%s/delete",
        this.getSettings().getHostname(),
        this.getPaymentMethodKey());
    // A null session key leaves the parameter off entirely; an empty string is still added.
    if (this.getAccountSessionKey() != null) {
      this.addRequestParam("accountSessionKey", this.getAccountSessionKey());
    }
    this.setRequestAuthorisation(this.getSettings().getAuthorisation());
    this.addRequestHeader("Content-Type", "application/json");
    // The uid inputs are the class name, the endpoint, the session key and the endpoint a second
    // time. No request body goes in, so the same payment method and session key give the same
    // inputs.
    String[] strArr = {
        this.getClass().getName(),
        this.getEndPoint(),
        this.getAccountSessionKey(),
        this.getEndPoint()
    };
    this.setRequestUid(BBUtils.shaHexJoined(strArr));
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

  public String getPaymentMethodKey()
  {
    return paymentMethodKey;
  }

  public void setPaymentMethodKey(String paymentMethodKey)
  {
    this.paymentMethodKey = paymentMethodKey;
  }
}
