/*
 * Response for the account-edit POST; it adds no fields, and toMap() returns a new empty map on
 * each call.
 */
package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

public class BAPostAccountEditResponse extends BABaseResponse
{
    private static final long serialVersionUID = 1113171795971581432L;

    @Override
    public Map<String, Object> toMap()
    {
        return new LinkedHashMap<String, Object>();
    }
}
