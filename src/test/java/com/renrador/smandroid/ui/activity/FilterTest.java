/*
 * Checks the filter screen of region 1 against everything it changes elsewhere. setUp records a
 * finished welcome and region 1, location 11 in prefs, launches Home, and waits for its
 * configuration, two event titles and a push registration. It then opens FilterActivity from the
 * action bar. Tests tap rows found by view tag and compare four things: the activated rows, the
 * filters kept in Preferences, Home's event titles, and the comma-separated tags of the server's
 * push registration. The empty tag marks the All row. In prefs, null means every filter is chosen
 * and an empty set means none.
 */
package com.renrador.smandroid.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.renrador.smandroid.AppScreens;
import com.renrador.smandroid.R;
import com.renrador.smandroid.data.AppDataTestSupport;
import com.renrador.smandroid.data.audit.SMAudit;
import com.renrador.smandroid.data.factory.SMConfigFactory;
import com.renrador.smandroid.data.factory.SMResourceFactory;
import com.renrador.smandroid.data.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AppApiServer;

/** The event filters of the current region, kept in prefs, followed by Home and sent as push tags. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    private HomeActivity home;
    private FilterActivity filter;

    @Before
    public void setUp() throws Exception {
        AppDataTestSupport.freshAppAndStandIn();
        // a user who chose North City on an earlier run
        Preferences.putString(Preferences.Key.APP_WELCOME_DONE, "1");
        Preferences.setCurrentRegionId("1");
        Preferences.setCurrentLocationId("11");
        home = AppScreens.launchHome().get();
        // All three must hold before filtering, so a test never sees Home before its events have
        // loaded or before the first tags were sent.
        AppScreens.until(() -> AppScreens.homeConfiguration(home) != null
                && AppScreens.homeEventTitles(home).size() == 2 && !AppApiServer.pushRegistrations().isEmpty());
        home.findViewById(R.id.ActionBarFilterContainer).performClick();
        filter = AppScreens.next(home, FilterActivity.class);
    }

    @After
    public void tearDown() {
        // Stopped after every test so neither carries on into the next test's fresh app.
        SMResourceFactory.getFactory().stopChecker();
        SMAudit.stopAuditing();
    }

    @Test
    public void choosingAFilterKeepsItFiltersHomeAndSendsTheTags() throws Exception {
        // The holder shows an "EVENTS" header and one row per filter; with no filters stored,
        // every row, All included, starts activated.
        assertEquals(List.of("EVENTS", "All", "Youth", "Music"), AppScreens.texts(holder()));
        assertEquals(List.of("All", "Youth", "Music"), checked());

        // Tapping one filter while all are chosen leaves only that filter chosen, rather than
        // removing it.
        row("Youth").performClick();

        assertEquals(List.of("Youth"), checked());
        assertEquals(Set.of("Youth"), Preferences.getCurrentFilters());
        // Home drops the events that don't match Youth, leaving one of its two.
        AppScreens.until(() -> AppScreens.homeEventTitles(home).equals(List.of("Summer Conference")));
        // the tags sent at the start name both filters (or none, before the configuration came)
        AppScreens.until(() -> pushedTags().contains("REG:1:TAG:Youth") && !pushedTags().contains("REG:1:TAG:Music"));
        // Besides the filter tags, the set always carries the global, platform, region and
        // location tags.
        assertTrue(pushedTags().toString(), pushedTags().containsAll(List.of("GLOBAL", "GLOBAL:PLATFORM:android", "REG:1", "REG:1:LOC:11")));
    }

    @Test
    public void aFilterNameOutsideLatin1IsSentAsItIs() throws Exception {
        // Sets the filters on the factory directly, bypassing the screen; the name's non-Latin-1
        // letters must reach the tag unchanged.
        SMConfigFactory.getFactory().setCurrentFilters(Set.of("Łódź"));
        AppScreens.until(() -> pushedTags().contains("REG:1:TAG:Łódź"));
    }

    /**
     * Splits the first value in the server's registration map on commas; setUp's wait guarantees
     * the map is not empty.
     */
    private static List<String> pushedTags() {
        return List.of(AppApiServer.pushRegistrations().values().iterator().next().split(","));
    }

    @Test
    public void allTogglesEveryFilterAndAFilterTapFromAllChoosesOnlyIt() throws Exception {
        // Tapping All while every filter is chosen clears them all, kept as an empty set rather
        // than null.
        row("").performClick();
        assertEquals(List.of(), checked());
        assertEquals(Set.of(), Preferences.getCurrentFilters());
        // no filter chosen: events that name filters are left out, and no filter tags go out
        AppScreens.until(() -> AppScreens.homeEventTitles(home).isEmpty());
        assertFalse(SMConfigFactory.getFactory().getPushMessageTagsToSubmit().toString().contains(":TAG:"));

        // Starting from none: Music on, Youth on, Music off, which leaves Youth alone.
        row("Music").performClick();
        row("Youth").performClick();
        row("Music").performClick();
        assertEquals(List.of("Youth"), checked());
        assertEquals(Set.of("Youth"), Preferences.getCurrentFilters());

        // All from a partial choice chooses every row again, stores null and puts every filter's
        // tag back.
        row("").performClick();
        assertEquals(List.of("All", "Youth", "Music"), checked());
        assertNull(Preferences.getCurrentFilters());
        assertTrue(SMConfigFactory.getFactory().getPushMessageTagsToSubmit().containsAll(List.of("REG:1:TAG:Youth", "REG:1:TAG:Music")));

        // All clears everything, then Music chooses only itself; Home lists the two events that
        // match Music.
        row("").performClick();
        row("Music").performClick();
        assertEquals(List.of("Music"), checked());
        AppScreens.until(() -> AppScreens.homeEventTitles(home).equals(List.of("Summer Conference", "North Music Night")));
    }

    private ViewGroup holder() {
        return filter.findViewById(R.id.filter_listContentHolder);
    }

    private View row(String tag) {
        // "" is the All row's tag.
        return holder().findViewWithTag(tag);
    }

    /** The filter rows shown as chosen, in list order. */
    private List<String> checked() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < holder().getChildCount(); i++) {
            View v = holder().getChildAt(i);
            // Untagged children such as the header are skipped, and the activated state marks a
            // chosen row; every text in a row is added.
            if (v.getTag() != null && v.isActivated()) {
                out.addAll(AppScreens.texts(v));
            }
        }
        return out;
    }
}
