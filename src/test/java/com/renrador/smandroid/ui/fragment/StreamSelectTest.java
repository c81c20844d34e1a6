/*
 * Tests for Home's COLLECTED tab, page 1 of Home's pager, which shows a tile per stream in the
 * configuration. Each tile's counter shows how many articles are newer than the last one read.
 * home() launches Home, waits for its configuration and discards the welcome intent of a first
 * start. tile finds a tile as the parent of its name text, and counter reads that tile's counter
 * view. The tests cover a tap opening BroadsheetActivity, counts that stop at the last-read
 * article and survive a resync, a WEB stream opening its URL, and an unknown stream type being
 * left out.
 */
package com.renrador.smandroid.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.renrador.smandroid.AppScreens;
import com.renrador.smandroid.R;
import com.renrador.smandroid.data.AppDataTestSupport;
import com.renrador.smandroid.data.factory.SMResourceFactory;
import com.renrador.smandroid.data.preferences.Preferences;
import com.renrador.smandroid.ui.activity.BroadsheetActivity;
import com.renrador.smandroid.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AppApiServer;

/** Home's COLLECTED tab shows the configuration's streams with their unread counts; a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class StreamSelectTest {

    @Before
    public void setUp() throws Exception {
        AppDataTestSupport.freshAppAndStandIn();
    }

    @After
    public void tearDown() {
        // Stops the resource checker so it does not keep running into the next test.
        SMResourceFactory.getFactory().stopChecker();
    }

    @Test
    public void theCollectedTabShowsTheStreamsWithUnreadCountsAndATapOpensTheStream() throws Exception {
        HomeActivity home = home();
        AppScreens.withText(home.getWindow().getDecorView(), "Collected").performClick();
        AppScreens.settle();
        // The COLLECTED tab is pager page 1.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.home_pager)).getCurrentItem());
        // stream 1's newest page: nine articles (the ended event is dropped); stream 2: two
        assertEquals("9", counter(home, "Social").getText().toString());
        assertEquals("2", counter(home, "Blog").getText().toString());

        tile(home, "Social").findViewById(R.id.st_image).performClick();
        // Once its stream is opened, the tile's counter is hidden.
        assertEquals(View.GONE, counter(home, "Social").getVisibility());
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals("1", opened.getStringExtra(BroadsheetActivity.INTENT_EXTRA_STREAMID));
        // The started intent is not run by Robolectric, so the broadsheet is built from it
        // directly.
        BroadsheetActivity broadsheet = Robolectric.buildActivity(BroadsheetActivity.class, opened).setup().get();
        AppScreens.settle();
        View shown = broadsheet.getWindow().getDecorView();
        // The stream's name appears among the first five texts, in the screen's header.
        assertTrue(AppScreens.texts(shown).subList(0, 5).contains("Social"));
        assertTrue(AppScreens.texts(shown).contains("Doors open at 9! #summer http://t.co/a1"));
    }

    @Test
    public void countsStopAtTheLastArticleReadAndStayAfterAResync() throws Exception {
        // c1..c3 are newer than the article last read in stream 1
        Preferences.setStreamLastAccessedId("1", "c4");
        HomeActivity home = home();
        assertEquals("3", counter(home, "Social").getText().toString());

        // any changed resource makes Home rebuild the tiles; their counts must follow
        AppApiServer.putResource("BANNER", "b2", AppApiServer.getPayload("BANNER", "b2").replace("Our website", "Our new website"));
        // forceRequest makes the checker fetch at once. The changed banner title appearing proves
        // Home has rebuilt, and only then are the counts checked.
        SMResourceFactory.getFactory().forceRequest();
        AppScreens.until(() -> AppScreens.withText(home.getWindow().getDecorView(), "Our new website") != null);
        AppScreens.settle();
        assertEquals("3", counter(home, "Social").getText().toString());
        assertEquals(View.VISIBLE, counter(home, "Blog").getVisibility());
    }

    @Test
    public void aStreamOfAnotherActionRunsItAndAnUnknownTypeIsLeftOut() throws Exception {
        // Adds streams 4 (WEB) and 5 (RADIO) to the front of streamList and to the configuration's
        // streamIds, so both are offered to Home.
        String conf = AppApiServer.getPayload("CONFIGURATION", "1")
                .replace("\"streamList\":[", "\"streamList\":[{\"streamId\":\"4\",\"name\":\"Give\",\"width\":\"FULL\","
                        + "\"streamType\":\"WEB\",\"url\":\"http://localhost:8180/give\"},{\"streamId\":\"5\",\"name\":\"Radio\","
                        + "\"width\":\"FULL\",\"streamType\":\"RADIO\",\"url\":\"5\"},")
                .replace("\"streamIds\":\"1,2\"", "\"streamIds\":\"1,2,4,5\"");
        AppApiServer.putResource("CONFIGURATION", "1", conf);
        HomeActivity home = home();
        // The RADIO stream gets no tile.
        assertNull(AppScreens.withText(home.getWindow().getDecorView(), "Radio"));

        tile(home, "Give").findViewById(R.id.st_image).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://localhost:8180/give", opened.getDataString());
        // A WEB stream opens its URL with ACTION_VIEW instead of a broadsheet.
        assertFalse(opened.hasExtra(BroadsheetActivity.INTENT_EXTRA_STREAMID));
    }

    // --- helpers

    static HomeActivity home() throws Exception {
        final HomeActivity home = AppScreens.launchHome().get();
        AppScreens.until(() -> AppScreens.homeConfiguration(home) != null);
        AppScreens.settle();
        // the first start's welcome screen is left aside
        shadowOf(home).getNextStartedActivity();
        return home;
    }

    static View tile(HomeActivity home, String name) {
        View box = home.findViewById(R.id.streamselect_boxholder);
        // A tile is the direct parent of the view that shows its name.
        return (View) AppScreens.withText(box, name).getParent();
    }

    private static TextView counter(HomeActivity home, String name) {
        return tile(home, name).findViewById(R.id.st_counter);
    }
}
