/*
 * Requests account details for a session key and decodes the JSON reply into a map, treating any
 * reply that carries an errorCode as a failure.
 */
package com.lanmeza.boltbml.api;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;

public class BBGetAccountDetailsRequest extends BBDefaultApiRequest<Map<String, Object>> {

    @Override
    public void build() {
        super.build();
        setRequestAuthorisation("YOUR_API_KEY:");
        // A missing accountSessionKey yields null from MapUtils.getString, which String.format
        // writes into the URL as the text "null".
        setRequestUrl(String.format("https://api.payments.example/api/v1/account/detail?accountSessionKey=%s", MapUtils.getString(variablesMap, "accountSessionKey")));
    }

    @Override
    protected void validateResponse(Map<String, Object> callbackRes) throws Exception {
        super.validateResponse(callbackRes);
        // Throwing here makes the parent report status ERROR and pass this exception to the
        // callback, together with the map already decoded.
        if(MapUtils.getString(callbackRes, "errorCode") != null) {
            throw new Exception("Bolt API error " + MapUtils.getString(callbackRes, "errorCode") + ": " + MapUtils.getString(callbackRes, "errorMessage"));
        }
    }

}
