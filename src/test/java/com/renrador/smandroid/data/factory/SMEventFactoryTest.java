/*
 * Checks which synced events SMEventFactory exposes, editing AppApiServer's event payloads before
 * the sync to set up each case. In the synced data event 101 resolves as an article resource and
 * as the home event, while 102 does not. A missing radiusKm still leaves 101 in range, and an
 * event whose payload is empty is left out of getAll.
 */
package com.renrador.smandroid.data.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.renrador.smandroid.data.AppDataTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AppApiServer;

@RunWith(RobolectricTestRunner.class)
public class SMEventFactoryTest {

    @Test
    public void anEventOutsideItsPublishWindowIsNeitherArticleNorHomeEvent() throws Exception {
        AppDataTestSupport.freshAppAndStandIn();
        AppDataTestSupport.sync();
        SMEventFactory events = SMEventFactory.getInstance();

        assertNotNull(events.getResourceForArticle("101"));
        // Event 102 exists but is outside its publish window, and 999 does not exist; both resolve
        // to null.
        assertNull(events.getResourceForArticle("102"));
        assertNull(events.getResourceForArticle("999"));
        assertEquals(Long.valueOf(101), events.getHomeEvent(events.getAll()).getId());
    }

    @Test
    public void anEventWithoutArticleRadiusIsInRangeForItsArticle() throws Exception {
        AppDataTestSupport.freshAppAndStandIn();
        // Dropping radiusKm from event 101's current payload before the sync shows a missing
        // radius still counts as in range for its article.
        AppApiServer.putResource("EVENT", "101", AppApiServer.getPayload("EVENT", "101").replace("\"radiusKm\":20000,", ""));
        AppDataTestSupport.sync();

        assertEquals(Long.valueOf(101), SMEventFactory.getInstance().getResourceForArticle("101").getId());
    }

    @Test
    public void anEventWithAnEmptyPayloadIsLeftOutOfAllEvents() throws Exception {
        AppDataTestSupport.freshAppAndStandIn();
        // An empty payload for event 103 leaves getAll with only two events.
        AppApiServer.putResource("EVENT", "103", "");
        AppDataTestSupport.sync();

        assertEquals(2, SMEventFactory.getInstance().getAll().size());
    }
}
