/*
 * Checks that the default request factory builds BBGet* requests with a URL made from the given
 * variables. It then runs one such request through a BBDefaultEnvironment against the local
 * BoltServer over HTTPS. The reply arrives asynchronously, so a callback stores it in a shared
 * array that is read only after the request reports its response ready.
 */
package com.lanmeza.boltbml.dom.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.lanmeza.boltbml.BmlTestPages;
import com.lanmeza.boltbml.api.BBApiRequest;
import com.lanmeza.boltbml.api.BBApiRequestFactory;
import com.lanmeza.boltbml.api.BBApiResponse;
import com.lanmeza.boltbml.api.BBDefaultApiRequest;
import com.lanmeza.boltbml.api.BBDefaultApiRequestFactory;
import com.lanmeza.boltbml.view.factory.BBDefaultViewFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.BoltServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BBDefaultEnvironmentTest {

    /**
     * Builds a map from alternating keys and values, so ("country", "GB", "lookup", "SW1A 1AA")
     * gives two entries. An odd count throws ArrayIndexOutOfBoundsException, a non-String key
     * throws ClassCastException, and a repeated key keeps its last value.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void defaultFactoryBuildsTheBBGetRequestsAndCallsOverTrustedHttps() throws Exception {
        BoltServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BBDefaultApiRequestFactory requests = new BBDefaultApiRequestFactory(activity).useDefaults();

        // The BBGet* requests name placeholder hosts that nothing here serves.
        BBApiRequest<?, ?> authenticate = requests.createRequest("BBGetAuthenticateRequest", map("channelKey", "chan"));
        assertEquals("https://api.example/api/v1/authenticate?channelKey=chan", ((BBDefaultApiRequest<?>) authenticate).getRequestUrl());

        // Its HTTPS client trusts the bundled keystore; a BBGet* request pointed at the stand-in gets its reply.
        requests.setRequestsPackage(getClass().getPackage().getName());
        BBDefaultEnvironment env = new BBDefaultEnvironment(activity, null, new BBDefaultViewFactory(activity), requests, null, null);
        // The request is named by simple class name; BBLocalAddressRequest is declared in this
        // test's own package, which the factory was given just above.
        BBApiRequest<BBApiResponse, BBApiRequestFactory> lookup = env.getApiRequestFactory().createRequest("BBLocalAddressRequest",
                map("country", "GB", "lookup", "SW1A 1AA"));
        // The lambda cannot assign locals, so index 0 holds the callback's error and index 1 its
        // response body.
        final Object[] reply = new Object[2];
        ((BBDefaultApiRequest<Map<String, Object>>) (BBApiRequest) lookup).executeApiCall(requests, (e, r) -> {
            reply[0] = e;
            reply[1] = r;
        });
        // The call completes off the test thread, so the assertions wait until the request reports
        // its response ready; assertTrue fails if the wait gives up.
        assertTrue(BmlTestPages.await(lookup::isResponseReady));
        assertNull(reply[0]);
        assertEquals("OK", lookup.getResponseStatus());
        assertEquals("Buckingham Palace", ((List<Map<String, Object>>) ((Map<String, Object>) reply[1]).get("results")).get(0).get("name"));
        assertTrue(env.createChildEnvironment() instanceof BBDefaultEnvironment);
    }
}
