/*
 * Response type for the tax-claim form POST; toMap always returns a new empty HashMap, so it
 * exposes no reply fields.
 */
package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseResponse;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class BAPostTaxClaimFormResponse extends BABaseResponse
{
    private static final long serialVersionUID = -5248001506460735027L;

    public BAPostTaxClaimFormResponse(){}

    @Override
    public Map<String, Object> toMap()
    {
        return new HashMap<>();
    }
}
