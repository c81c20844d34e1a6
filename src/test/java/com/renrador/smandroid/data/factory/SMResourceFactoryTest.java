/*
 * Drives SMResourceFactory's sync against AppApiServer and reads the results back through the
 * per-type factories for configuration, events, authors, banners and the channel schedule. The
 * first test shows the cache empty after setUp and filled by one sync; the second edits an author
 * and deletes an event on the server, syncs again and checks the cache replaced and removed them.
 * Each test starts from freshAppAndStandIn.
 */
package com.renrador.smandroid.data.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renrador.smandroid.data.AppDataTestSupport;
import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.dom.conf.SMBanner;
import com.renrador.smandroid.data.dom.conf.SMConfiguration;
import com.renrador.smandroid.data.dom.conf.SMResourceType;
import com.renrador.smandroid.data.dom.resource.SMEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AppApiServer;

@RunWith(RobolectricTestRunner.class)
public class SMResourceFactoryTest {

    @Before
    public void setUp() throws Exception {
        AppDataTestSupport.freshAppAndStandIn();
    }

    @Test
    public void firstSyncFillsTheCacheWithConfigurationEventsAuthorsBannersAndSchedule() throws Exception {
        // The empty resource set shows every value checked below comes from this sync.
        assertTrue(SMResourceFactory.getFactory().getMap().getResourceSet().isEmpty());

        AppDataTestSupport.sync();

        // The configuration is read by its type name alone, with no id, and must carry a payload.
        assertNotNull(SMResourceFactory.getFactory().getResource(SMResourceType.CONFIGURATION.name()).getPayload());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<SMConfiguration> conf = new AtomicReference<>();
        // getConfiguration answers through a Delegate, so the result is captured in an
        // AtomicReference and awaited; a failure becomes an AssertionError.
        SMConfigFactory.getFactory().getConfiguration(activity, new Delegate<SMConfiguration>() {
            public void success(SMConfiguration c) {
                conf.set(c);
            }

            public void failure(Exception e) {
                throw new AssertionError(e);
            }
        });
        SMConfiguration configuration = AppDataTestSupport.await(conf);
        assertEquals(2, configuration.getSettings().getLocations().getRegions().size());
        // streams come sorted by weight
        assertEquals("3", configuration.getStreamList().get(0).getStreamId());

        // ids sorts before printing, so the check does not depend on the order getAll returns.
        assertEquals("[101, 102]", ids(SMEventFactory.getInstance().getAll()));
        SMEvent event = SMEventFactory.getInstance().getResource("101");
        // Event 101's speakers and schedule come back resolved, with speaker authors filled in
        // from the author resources.
        assertEquals("Ann Lee", event.getSpeakers().getAuthorList().get(0).name);
        assertEquals(1L, event.getSchedule().getScheduleItems().get(1).getId());
        assertEquals("Ben Ray", SMAuthorFactory.getInstance().getResource("a2").name);

        List<SMBanner> banners = SMBannerFactory.getInstance().getAll();
        // Seven banners in all; any banner of action type CHANNEL must have its channel resolved.
        assertEquals(7, banners.size());
        for (SMBanner banner : banners) {
            if ("CHANNEL".equals(banner.getActionType())) {
                assertEquals("SM TV", banner.getChannel().name);
            }
        }
        assertEquals("Morning show", SMChannelScheduleFactory.getFactory().getChannelSchedule()
                .getChannelList().get(0).getSchedule().get(0).title);
    }

    @Test
    public void secondSyncReplacesAChangedResourceAndRemovesADeletedOne() throws Exception {
        AppDataTestSupport.sync();
        assertEquals("Ann Lee", SMAuthorFactory.getInstance().getResource("a1").name);

        // getPayload returns the server's current copy, so only the name changes and every other
        // field of author a1 stays.
        AppApiServer.putResource("AUTHOR", "a1", AppApiServer.getPayload("AUTHOR", "a1").replace("Ann Lee", "Ann Lee-Smith"));
        AppApiServer.deleteResource("EVENT", "102");
        AppDataTestSupport.sync();

        List<String> names = new ArrayList<>();
        for (com.renrador.smandroid.data.dom.conf.SMAuthor author : SMAuthorFactory.getInstance().getAll()) {
            names.add(author.name);
        }
        // Checking both that the new name is present and the old one gone shows the entry was
        // replaced, not added beside the old one.
        assertTrue(names.toString(), names.contains("Ann Lee-Smith") && !names.contains("Ann Lee"));
        assertEquals("[101]", ids(SMEventFactory.getInstance().getAll()));
        // The deleted event is gone from the raw resource cache too, not only from SMEventFactory.
        assertNull(SMResourceFactory.getFactory().getResource("EVENT", "102"));
        assertNotNull(SMResourceFactory.getFactory().getResource("EVENT", "101"));
    }

    /**
     * Collects event ids as Longs, sorts them numerically and prints them, for example [101, 102].
     */
    private static String ids(List<SMEvent> events) {
        List<Long> ids = new ArrayList<>();
        for (SMEvent e : events) {
            ids.add(e.getId());
        }
        java.util.Collections.sort(ids);
        return ids.toString();
    }
}
