/*
 * Response type for the tax-claim cancel POST; toMap always returns a new empty HashMap, so it
 * exposes no reply fields.
 */
package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseResponse;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class BAPostTaxClaimCancelResponse extends BABaseResponse
{
    private static final long serialVersionUID = 4460831831430866693L;

    public BAPostTaxClaimCancelResponse(){}

    @Override
    public Map<String, Object> toMap()
    {
        return new HashMap<>();
    }
}
