package com.lanmeza.boltbml.dom.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.lanmeza.boltbml.BmlTestPages;
import com.lanmeza.boltbml.api.BBApiRequest;
import com.lanmeza.boltbml.api.BBDefaultApiRequest;
import com.lanmeza.boltbml.api.BBDefaultApiRequestFactory;
import com.lanmeza.boltbml.dom.BBAction;
import com.lanmeza.boltbml.dom.BBActionInstance;
import com.lanmeza.boltbml.dom.BBUtils;
import com.lanmeza.boltbml.view.factory.BBDefaultViewFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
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

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void defaultEnvironmentRunsApiRequestsThroughTheDefaultFactory() throws Exception {
        BoltServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BBDefaultApiRequestFactory requests = new BBDefaultApiRequestFactory(activity).useDefaults();

        // The BBGet* requests name placeholder hosts that nothing here serves.
        BBApiRequest<?, ?> authenticate = requests.createRequest("BBGetAuthenticateRequest", map("channelKey", "chan"));
        assertEquals("https://api.example/api/v1/authenticate?channelKey=chan", ((BBDefaultApiRequest<?>) authenticate).getRequestUrl());

        requests.setRequestsPackage(getClass().getPackage().getName());
        BBDefaultEnvironment env = new BBDefaultEnvironment(activity, null, new BBDefaultViewFactory(activity), requests, null, null);
        BBActionInstance action = BBUtils.initInstanceFromMap(BBAction.class, map("type", "APIREQUEST", "request", "BBLocalAddressRequest",
                "asVariable", "reply",
                "withVariables", map("country", "GB", "lookup", "SW1A1AA"),
                "onSuccessAction", map("type", "VARIABLE", "asVariable", "found", "setText", "$reply.results.name"),
                "onErrorAction", map("type", "VARIABLE", "asVariable", "found", "setText", "$reply.errorCode")), env);
        action.execute(null);

        assertTrue(BmlTestPages.await(() -> env.getVariable("found") != null));
        assertEquals(Collections.singletonList("Buckingham Palace"), env.getVariable("found"));
        assertTrue(env.createChildEnvironment() instanceof BBDefaultEnvironment);
    }
}
