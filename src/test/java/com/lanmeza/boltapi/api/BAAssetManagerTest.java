/*
 * Tests BAAssetManager's channel-asset cache against BoltServer. Assets fetched from the server
 * are written as files in the directory for the channel and language, then read back through
 * BBFileConfigFactory. The refresh helper first reads the cached response from disk and sends its
 * object version with the server request, so the server returns no content when that version is
 * current. The test checks a first fetch, that an unchanged version leaves a hand-edited file
 * alone, and that a newly published asset is fetched and written again.
 */
package com.lanmeza.boltapi.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanmeza.boltapi.api.request.BAGetChannelAssetsResponse;
import com.lanmeza.boltbml.config.BBFileConfigFactory;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.BoltServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BAAssetManagerTest {

    /**
     * The helpers and the test share this one connection string and language, so they all address
     * the same cache directory.
     */
    private final BAApiConnectionString cs = BAApiConnectionString.connectionStringForVersion(BoltStandIn.CONNECTION_STRING);
    private final BAAssetManager manager = new BAAssetManager();

    /** As BAPaymentActivityFactory does: the cached version goes with the server request. */
    private BAGetChannelAssetsResponse refresh(BARequestFactory f) throws Exception {
        // out[0] first holds the disk response and is then reused for the server callback's error;
        // out[1] holds the server response.
        final Object[] out = new Object[2];
        manager.loadChannelAssetsFromDisk(RuntimeEnvironment.getApplication(), cs, "en", (e, res) -> out[0] = res);
        // With nothing cached the version is null, so the server sends every asset.
        String cached = out[0] == null ? null : ((BAGetChannelAssetsResponse) out[0]).getObjectVersion();
        final CountDownLatch done = new CountDownLatch(1);
        manager.loadChannelAssetsFromServer(f, cs, cached, "en", (e, res) -> {
            out[0] = e;
            out[1] = res;
            done.countDown();
        });
        // Fails if the server does not call back within 20 seconds; a reported error is rethrown
        // so the test fails with it.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        if (out[0] != null) throw (Exception) out[0];
        return (BAGetChannelAssetsResponse) out[1];
    }

    private Map<String, Object> defaultApp() {
        // The same directory the manager writes to; default is the asset id read back as the BML
        // app.
        File dir = manager.createChannelAssetsDirectory(RuntimeEnvironment.getApplication(), cs, "en");
        return new BBFileConfigFactory(dir).getResourceForId("default");
    }

    @Test
    public void cachesAssetsAsFilesAndFetchesAgainOnlyWhenTheVersionChanges() throws Exception {
        BARequestFactory f = BoltStandIn.factory(BoltStandIn.CONNECTION_STRING);

        BAGetChannelAssetsResponse first = refresh(f);
        assertNotNull(first.getAssetsContent().get("default"));
        Map<String, Object> app = defaultApp();
        assertEquals("start", app.get("start"));
        assertTrue(((Map<?, ?>) app.get("pages")).containsKey("login"));
        assertNotNull(app.get("functions"));

        // same version: no content comes back and the written file stays as it is
        File file = new File(manager.createChannelAssetsDirectory(RuntimeEnvironment.getApplication(), cs, "en"), "default");
        // The cached file is overwritten by hand: if the next refresh rewrote it, start would no
        // longer read kept.
        FileUtils.writeStringToFile(file, "{\"start\":\"kept\"}", "UTF-8");
        BAGetChannelAssetsResponse same = refresh(f);
        assertEquals(first.getObjectVersion(), same.getObjectVersion());
        // A matching version brings back no content, and kept below shows nothing was written.
        assertNull(same.getAssetsContent());
        assertEquals("kept", defaultApp().get("start"));

        // a new version on the server: fetched and written again
        BoltServer.publishAsset("default", "{\"start\":\"home\",\"pages\":{\"home\":{\"title\":\"Home\"}},\"functions\":{}}");
        try {
            BAGetChannelAssetsResponse changed = refresh(f);
            assertNotEquals(first.getObjectVersion(), changed.getObjectVersion());
            // The new content reached the file, since start now reads home.
            assertEquals("home", defaultApp().get("start"));
        } finally {
            // the stand-in serves every test class of this JVM: the channel's own BML app goes back
            BoltServer.publishAsset("default", FileUtils.readFileToString(new File(BoltServer.DATA_DIR, "default.json"), "UTF-8"));
        }
    }
}
