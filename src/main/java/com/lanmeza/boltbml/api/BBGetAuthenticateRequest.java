/*
 * Authentication request: build sets an authorisation value and a URL carrying the channelKey
 * variable, and validateResponse rejects any response map that holds an error code.
 */
package com.lanmeza.boltbml.api;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;

public class BBGetAuthenticateRequest extends BBDefaultApiRequest<Map<String, Object>> {

    @Override
    public void build() {
        super.build();

        setRequestAuthorisation("YOUR_API_KEY:");
        // channelKey is read from the inherited variablesMap; if the key is missing,
        // MapUtils.getString gives null and String.format writes it as the text "null".
        setRequestUrl(String.format("https://api.example/api/v1/authenticate?channelKey=%s", MapUtils.getString(variablesMap, "channelKey")));
    }

    @Override
    protected void validateResponse(Map<String, Object> callbackRes) throws Exception {
        super.validateResponse(callbackRes);

        // The parent's checks run first. A response of {errorCode: 401, errorMessage: denied} then
        // throws "Bolt API error 401: denied".
        if (MapUtils.getString(callbackRes, "errorCode") != null)
            throw new Exception ("Bolt API error " + MapUtils.getString(callbackRes, "errorCode") + ": " + MapUtils.getString(callbackRes, "errorMessage"));
    }
}
