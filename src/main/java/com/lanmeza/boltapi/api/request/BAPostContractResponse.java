/*
 * Carries the contract key, alternate key and status decoded from a response map.
 * Builder.buildWithMap copies the matching map entries into a new instance, also setting the base
 * status. toMap exports only the three contract fields, in a fixed order.
 */
package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

public class BAPostContractResponse extends BABaseResponse {

    private static final long serialVersionUID = -8813354335020671567L;

    public static final int BOLT_ERROR_BAD_CREDENTIALS = 1104;

    private String contractKey;
    private String contractAltKey;
    private String contractStatus;

    public static class Builder {

        /**
         * A null map returns null instead of an empty response.
         */
        public BAPostContractResponse buildWithMap(Map map) {
            BAPostContractResponse r;
            if(map == null) {
                r = null;
            } else {
                r = new BAPostContractResponse();
                // Missing keys give null fields, and non-string values are turned into strings;
                // for example, a contractStatus of 5 becomes "5".
                r.setContractKey(MapUtils.getString(map, "contractKey"));
                r.setContractAltKey(MapUtils.getString(map, "contractAltKey"));
                r.setContractStatus(MapUtils.getString(map, "contractStatus"));
                // Status is stored through the base class, not in a field of this class.
                r.setStatus(MapUtils.getString(map, "status"));
            }
            return r;
        }

    }

    @Override
    public Map<String, Object> toMap() {
        // A LinkedHashMap keeps the order contractKey, contractAltKey, contractStatus; status is
        // not included.
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("contractKey", contractKey);
        m.put("contractAltKey", contractAltKey);
        m.put("contractStatus", contractStatus);
        return m;
    }

    public String getContractKey() {
        return contractKey;
    }

    public void setContractKey(String contractKey) {
        this.contractKey = contractKey;
    }

    public String getContractAltKey() {
        return contractAltKey;
    }

    public void setContractAltKey(String contractAltKey) {
        this.contractAltKey = contractAltKey;
    }

    public String getContractStatus() {
        return contractStatus;
    }

    public void setContractStatus(String contractStatus) {
        this.contractStatus = contractStatus;
    }

}
