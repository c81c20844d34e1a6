/*
 * Response with no fields of its own; toMap returns a new, empty ordered map on every call.
 */
package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

public class BAPostContractStepResponse extends BABaseResponse {
  private static final long serialVersionUID = -6982443625483632389L;

  @Override
  public Map<String, Object> toMap() {
    Map<String, Object> m = new LinkedHashMap<>();
    return m;
  }

}
