/*
 * Fetches a fixed JSON document with GET. Its build sets only the method and the URL and does not
 * call the parent build.
 */
package com.lanmeza.boltbml.api;

import java.util.Map;

public class BBGetTcRequest extends BBDefaultApiRequest<Map<String, Object>> {
    @Override
    public void build() {
        setRequestMethod(BBBaseApiRequest.RequestMethod.GET);
        setRequestUrl("https://content.example/tcBoltBmlTest.json");
    }
}
