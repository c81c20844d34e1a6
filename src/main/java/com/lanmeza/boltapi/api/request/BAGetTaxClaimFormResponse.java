/*
 * Holds the tax claim form reply as two free-form maps, one of claim settings and one of claim
 * values, and exposes both through toMap().
 */
package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseResponse;

import java.util.HashMap;
import java.util.Map;

public class BAGetTaxClaimFormResponse extends BABaseResponse
{
    private static final long serialVersionUID = 8424904623679082353L;

    private Map<String, Object> claimSettings;
    private Map<String, Object> claimValues;

    @Override
    public Map<String, Object> toMap()
    {
        // HashMap, so key order is not fixed. Both keys are present in every returned map and may
        // map to null.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("claimSettings", this.claimSettings);
        map.put("claimValues", this.claimValues);
        return map;
    }


    public Map<String, Object> getClaimSettings()
    {
        return claimSettings;
    }

    public void setClaimSettings(Map<String, Object> claimSettings)
    {
        this.claimSettings = claimSettings;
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
