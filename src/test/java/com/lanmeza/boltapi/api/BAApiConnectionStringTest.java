/*
 * Checks how BAApiConnectionString.connectionStringForVersion classifies a string as Bolt, HTTP or
 * neither, and how it splits a Bolt string into version, key, host and channel. With several
 * strings joined by semicolons, the first Bolt string of a supported version is kept and the
 * entries after it are not reached.
 */
package com.lanmeza.boltapi.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BAApiConnectionStringTest {

    @Test
    public void parsesBoltHttpAndMalformedStrings() {
        BAApiConnectionString bolt = BAApiConnectionString.connectionStringForVersion(BoltStandIn.CONNECTION_STRING);
        assertTrue(bolt.isBoltConnectionString());
        assertFalse(bolt.isHttpConnectionString());
        // The version comes back without its leading v, as the six digits of the v000003 prefix.
        assertEquals("000003", bolt.getBoltVersionString());
        assertEquals("0123456789abcdef0123456789abcdef", bolt.getBoltApiKey());
        assertEquals("localhost", bolt.getBoltHost());
        assertEquals("smgiving", bolt.getBoltChannel());

        BAApiConnectionString http = BAApiConnectionString.connectionStringForVersion("https://localhost/pay/smgiving");
        assertTrue(http.isHttpConnectionString());
        assertFalse(http.isBoltConnectionString());
        // An HTTP string has no Bolt parts, so the Bolt getters give null.
        assertNull(http.getBoltHost());

        // a host with a port, or an API key that is not 32 lowercase hex, is neither form
        for (String bad : new String[] {"v1+0123456789abcdef0123456789abcdef@localhost:443/smgiving", "v1+0123456789ABCDEF@localhost/smgiving"}) {
            BAApiConnectionString cs = BAApiConnectionString.connectionStringForVersion(bad);
            // A malformed string still yields an object, but one that is neither Bolt nor HTTP and
            // has no channel.
            assertFalse(bad, cs.isBoltConnectionString() || cs.isHttpConnectionString());
            assertNull(cs.getBoltChannel());
        }
    }

    @Test
    public void picksTheFirstBoltStringOfASupportedVersion() {
        // The v000009 entry is skipped and the v000000 copy wins, so its channel comes back rather
        // than newer or last.
        BAApiConnectionString cs = BAApiConnectionString.connectionStringForVersion(
                "v000009+ffffffffffffffffffffffffffffffff@localhost/newer;"
                + BoltStandIn.CONNECTION_STRING.replace("v000003", "v000000")
                + ";v000005+ffffffffffffffffffffffffffffffff@localhost/last");
        assertEquals("smgiving", cs.getBoltChannel());

        // a first Bolt string without a version prefix is taken
        cs = BAApiConnectionString.connectionStringForVersion(BoltStandIn.CONNECTION_STRING.replace("v000003+", "")
                + ";v000000+ffffffffffffffffffffffffffffffff@localhost/other");
        // The unversioned first entry is kept, not the v000000 entry after it whose channel is
        // other.
        assertEquals("smgiving", cs.getBoltChannel());
    }
}
