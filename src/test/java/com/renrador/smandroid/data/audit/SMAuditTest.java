/*
 * Checks that audit and tracker messages queued with SMAudit reach AppApiServer joined into one
 * comma-separated batch. Before measuring, the test flushes and waits out whatever the fresh app
 * queued on start, then resets the server's record, so the final count of one batch covers only
 * its own three messages. tearDown stops auditing so a pending send cannot land in a later test.
 */
package com.renrador.smandroid.data.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrador.smandroid.data.AppDataTestSupport;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AppApiServer;

@RunWith(RobolectricTestRunner.class)
public class SMAuditTest {

    @After
    public void tearDown() {
        SMAudit.stopAuditing();
    }

    @Test
    public void auditMessagesAreBatchedAndReachTheStandIn() throws Exception {
        AppDataTestSupport.freshAppAndStandIn();
        // Drains start-up messages, waiting up to 10 seconds for them to arrive, so the reset
        // below clears them instead of letting them be counted as the batch under test.
        SMAudit.flushPendingMessages();
        long end = System.currentTimeMillis() + 10000;
        while (AppApiServer.auditActions().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        AppApiServer.reset();

        // Re-enables auditing with an interval of 300, so the three calls below are queued
        // together and sent as one batch when it fires.
        SMAudit.enableWithInterval(300);
        SMAudit.audit(SMAudit.Action.OPEN_STREAM, "1");
        SMAudit.audit(SMAudit.Action.SET_REGION, "1", "11");
        SMAudit.sendTracker("event", "101", "Event View, Summer");

        end = System.currentTimeMillis() + 10000;
        while (AppApiServer.auditActions().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Exactly one batch must arrive, split by commas into three messages, each pipe-separated
        // as action, timestamp shaped like 20240101T10:00:00, then the call's arguments.
        List<String> received = AppApiServer.auditActions();
        assertEquals(received.toString(), 1, received.size());
        String[] messages = received.get(0).split(",");
        assertEquals(3, messages.length);
        assertTrue(messages[0], messages[0].matches("OPEN_STREAM\\|\\d{8}T\\d\\d:\\d\\d:\\d\\d\\|1"));
        assertTrue(messages[1], messages[1].endsWith("|1|11"));
        // commas inside a message are escaped so the batch splits right
        assertTrue(messages[2], messages[2].startsWith("TRACKER|") && messages[2].endsWith("|event|101|Event View. Summer"));
    }
}
