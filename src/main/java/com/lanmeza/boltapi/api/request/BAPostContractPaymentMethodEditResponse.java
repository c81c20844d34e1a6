/*
 * Response with no fields of its own; toMap returns a new empty HashMap on every call.
 */
package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseResponse;

import java.util.HashMap;
import java.util.Map;

public class BAPostContractPaymentMethodEditResponse extends BABaseResponse {
  private static final long serialVersionUID = -5600153492227015272L;

  @Override
  public Map<String, Object> toMap() {
    return new HashMap<>();
  }

}
