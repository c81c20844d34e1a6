/*
 * Gives the request tests a BARequestFactory pointed at the host and API key parsed from a
 * connection string, a builder for request variable maps, and a helper that runs a request and
 * waits for its callback. factory starts BoltServer every time it builds a factory, so tests need
 * no setup method of their own.
 */
package com.lanmeza.boltapi.api;

import com.lanmeza.boltbml.api.BBApiResponse;

import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.BoltServer;

/** Test helper: the Bolt stand-in's connection string, a request factory for it, and a blocking call. */
final class BoltStandIn {

    static final String CONNECTION_STRING = "v000003+0123456789abcdef0123456789abcdef@localhost/smgiving";
    static final String CHANNEL = "smgiving";

    private BoltStandIn() {
    }

    static BARequestFactory factory(String connectionString) throws Exception {
        BoltServer.start();
        BAApiConnectionString cs = BAApiConnectionString.connectionStringForVersion(connectionString);
        // The host gets an https scheme, and the authorisation is the API key followed by a colon
        // with nothing after it.
        return new BARequestFactory()
                .withContext(RuntimeEnvironment.getApplication())
                .withRequestHostname("https://" + cs.getBoltHost())
                .withRequestAuthorisation(cs.getBoltApiKey() + ":")
                .withDefaultExecutorService();
    }

    /**
     * Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException at the
     * last key, a non-String key throws ClassCastException, and a repeated key keeps its later
     * value.
     */
    static Map<String, Object> vars(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    /** Creates the request by name, runs it and returns its reply; a failed call is thrown. */
    @SuppressWarnings("unchecked")
    static <T extends BBApiResponse> T call(BARequestFactory f, String name, Map<String, Object> variables) throws Exception {
        BABaseRequest<T> req = f.createRequest(name, variables);
        // The array and the latch carry the callback's error and reply back to the waiting test
        // thread; countDown before await makes the array writes visible to that thread.
        final Object[] out = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        req.executeApiCall(f, (e, res) -> {
            out[0] = e;
            out[1] = res;
            done.countDown();
        });
        // Gives up after 20 seconds with an AssertionError naming the request; an error from the
        // callback is checked before the reply is cast and returned.
        if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("no reply from " + name);
        if (out[0] != null) throw (Exception) out[0];
        return (T) out[1];
    }
}
