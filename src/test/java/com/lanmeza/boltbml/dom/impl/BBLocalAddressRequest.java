package com.lanmeza.boltbml.dom.impl;

import com.lanmeza.boltbml.api.BBGetAccountDetailsRequest;

import org.apache.commons.collections4.MapUtils;

/** Test request: a BBGet* request pointed at the Bolt stand-in's address lookup instead of its placeholder host. */
public class BBLocalAddressRequest extends BBGetAccountDetailsRequest {

    @Override
    public void build() {
        super.build();
        setRequestAuthorisation("0123456789abcdef0123456789abcdef:");
        setRequestUrl("https://localhost/api/v1/address");
        addRequestParam("country", MapUtils.getString(variablesMap, "country"));
        addRequestParam("lookup", MapUtils.getString(variablesMap, "lookup"));
    }
}
