/*
 * Response type decoded for the account-link POST; it declares no data fields of its own.
 */
package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseResponse;

import java.util.Map;

public class BAPostAccountLinkResponse extends BABaseResponse
{

    private static final long serialVersionUID = -3689437942493894567L;

    @Override
    public Map<String, Object> toMap()
    {
        return null;
    }

}
