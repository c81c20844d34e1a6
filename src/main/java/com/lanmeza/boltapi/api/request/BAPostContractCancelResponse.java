/*
 * Response with no fields of its own beyond the base class.
 */
package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

public class BAPostContractCancelResponse extends BABaseResponse {
  private static final long serialVersionUID = -5591714761061954048L;

  @Override
  public Map<String, Object> toMap() {
    // A new, empty ordered map is returned on every call.
    Map<String, Object> m = new LinkedHashMap<>();
    return m;
  }
}
