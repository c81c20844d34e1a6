/*
 * First-run tests: Home with no welcome-done preference opens WelcomeActivity, whose positive
 * button leads to RegionSelectActivity and then LocationSelectActivity, and the picks land in
 * Preferences. Results do not pass between Robolectric activities by themselves, so returnResult
 * hands each finished screen's result to its caller in the order the stack unwinds: location list,
 * region list, then welcome. Other tests cover back and "not now" on the welcome, and the same
 * region list opened from FilterActivity's campus row, which adds a don't-attend row. rows,
 * clickRow and findList read and tap the first ListView on a screen and are package-visible for
 * other tests.
 */
package com.renrador.smandroid.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renrador.smandroid.AppScreens;
import com.renrador.smandroid.R;
import com.renrador.smandroid.SMAndroid;
import com.renrador.smandroid.data.AppDataTestSupport;
import com.renrador.smandroid.data.audit.SMAudit;
import com.renrador.smandroid.data.factory.SMResourceFactory;
import com.renrador.smandroid.data.preferences.Preferences;

import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AppApiServer;

/** First-run welcome and the region/location choice (also reached from the filter screen). */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Before
    public void setUp() throws Exception {
        AppDataTestSupport.freshAppAndStandIn();
    }

    @After
    public void tearDown() {
        // Stops the resource checker and the auditing that the app started, so neither keeps
        // running into the next test.
        SMResourceFactory.getFactory().stopChecker();
        SMAudit.stopAuditing();
    }

    @Test
    public void firstStartWelcomeRegionAndLocationShowThatRegionOnHome() throws Exception {
        HomeActivity home = startHome();
        assertFalse(AppScreens.homeEventTitles(home).contains("North Music Night"));
        WelcomeActivity welcome = AppScreens.next(home, WelcomeActivity.class);
        // Lets the welcome finish its layout before its texts are read.
        AppScreens.settle();
        assertTrue(AppScreens.texts(welcome.getWindow().getDecorView()).contains("Choose"));

        welcome.findViewById(android.R.id.button1).performClick();
        RegionSelectActivity regions = AppScreens.next(welcome, RegionSelectActivity.class);
        // The ">" after North marks a region with more than one location, and tapping it opens the
        // location list. South has no arrow; the filter test shows that tapping it sets its single
        // location directly.
        assertEquals(List.of("North", ">", "South"), rows(regions));
        clickRow(regions, "North");
        LocationSelectActivity locations = AppScreens.next(regions, LocationSelectActivity.class);
        assertEquals(List.of("North City", "North Hills"), rows(locations));
        clickRow(locations, "North City");

        // The picks are stored as soon as the location row is tapped, before any result reaches
        // the callers. The saved filters are cleared for the new location.
        assertEquals("1", Preferences.getCurrentRegionId(null));
        assertEquals("11", Preferences.getCurrentLocationId(null));
        assertNull(Preferences.getCurrentFilters());
        // The order matters: the location list's result must reach the region list first, and that
        // screen then finishes and returns to the welcome. returnResult fails if a screen has not
        // finished.
        returnResult(locations, regions);
        returnResult(regions, welcome);
        // The welcome is marked done by storing the app's version code as a string.
        assertEquals(((SMAndroid) SMAndroid.getApplication()).getAppVersionCode(),
                Preferences.getString(Preferences.Key.APP_WELCOME_DONE, null));

        // the new sync asks the region's resources: its own event and banner
        AppScreens.until(() -> AppScreens.homeEventTitles(home).equals(List.of("Summer Conference", "North Music Night")));
        // The region's banner is stored under the region-scoped key "BANNER:1".
        assertNotNull(SMResourceFactory.getFactory().getResource("BANNER:1", "b8"));
        assertTrue(AppScreens.texts(home.getWindow().getDecorView()).contains("City"));
        // the push server learns the new region and location with its filters
        AppScreens.until(() -> AppApiServer.pushRegistrations().values().toString().contains(",REG:1,REG:1:LOC:11,REG:1:TAG:"));
        // Audit messages wait in a queue, so they are flushed before the server's record is
        // checked. The pattern expects "SET_REGION|<one field>|1|11", and (?s) lets the dots span
        // newlines in the list's string.
        SMAudit.flushPendingMessages();
        AppScreens.until(() -> AppApiServer.auditActions().toString().matches("(?s).*SET_REGION\\|[^|,]+\\|1\\|11.*"));
    }

    @Test
    public void welcomeIsDoneOnlyByAPickOrNotNowAndBackLeavesTheApp() throws Exception {
        HomeActivity home = startHome();
        WelcomeActivity welcome = AppScreens.next(home, WelcomeActivity.class);

        // Back on the welcome starts a CATEGORY_HOME intent, sending the app to the background,
        // instead of finishing the welcome.
        welcome.onBackPressed();
        Intent left = shadowOf(welcome).getNextStartedActivity();
        assertTrue(left.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(welcome.isFinishing());

        // a cancelled location pick closes the region list but leaves the welcome up
        welcome.findViewById(android.R.id.button1).performClick();
        RegionSelectActivity regions = AppScreens.next(welcome, RegionSelectActivity.class);
        clickRow(regions, "North");
        LocationSelectActivity locations = AppScreens.next(regions, LocationSelectActivity.class);
        locations.onBackPressed();
        returnResult(locations, regions);
        returnResult(regions, welcome);
        assertFalse(welcome.isFinishing());
        assertNull(Preferences.getString(Preferences.Key.APP_WELCOME_DONE, null));
        // getCurrentRegionId returns the default it is given when nothing is stored, so getting
        // "999999" back shows that the cancelled pick saved no region.
        assertEquals("999999", Preferences.getCurrentRegionId("999999"));

        // The negative button ("not now") finishes the welcome and still marks it done.
        welcome.findViewById(android.R.id.button2).performClick();
        assertTrue(welcome.isFinishing());
        assertNotNull(Preferences.getString(Preferences.Key.APP_WELCOME_DONE, null));
    }

    @Test
    public void campusFromFilterPicksOneLocationRegionsDirectlyClearsFiltersAndOffersDontAttend() throws Exception {
        // These presets make Home skip the welcome and start in region 1, location 11, with the
        // "Youth" filter chosen.
        Preferences.putString(Preferences.Key.APP_WELCOME_DONE, "1");
        Preferences.setCurrentRegionId("1");
        Preferences.setCurrentLocationId("11");
        Preferences.setCurrentFilters(Set.of("Youth"));
        HomeActivity home = startHome();
        home.findViewById(R.id.ActionBarFilterContainer).performClick();
        FilterActivity filter = AppScreens.next(home, FilterActivity.class);

        filter.findViewById(R.id.filter_campus_item).performClick();
        RegionSelectActivity regions = AppScreens.next(filter, RegionSelectActivity.class);
        String dontAttend = filter.getString(R.string.text_dont_attent);
        // Opened from the filter screen, the region list has the don't-attend row first, before
        // the regions.
        assertEquals(List.of(dontAttend, "North", ">", "South"), rows(regions));
        clickRow(regions, "South");
        returnResult(regions, filter);
        // South has one location, so tapping the region picks location 21 at once, and the old
        // "Youth" filter set is cleared.
        assertEquals("21", Preferences.getCurrentLocationId(null));
        assertNull(Preferences.getCurrentFilters());
        List<String> texts = AppScreens.texts(filter.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("South", "South Bay", "Family")));
        assertFalse(texts.contains("Youth"));
        // the new region's rows show its saved filters (all), and a tap keeps only its own filter
        View family = filter.findViewById(R.id.filter_listContentHolder).findViewWithTag("Family");
        // With no filters saved for the new region, every row shows as activated. Tapping one then
        // stores only that row's filter.
        assertTrue(family.isActivated());
        family.performClick();
        assertEquals(Set.of("Family"), Preferences.getCurrentFilters());
        // Home updates its own header asynchronously after the change.
        AppScreens.until(() -> AppScreens.texts(home.getWindow().getDecorView()).contains("Bay"));

        filter.findViewById(R.id.filter_campus_item).performClick();
        regions = AppScreens.next(filter, RegionSelectActivity.class);
        clickRow(regions, dontAttend);
        returnResult(regions, filter);
        // Choosing don't-attend clears the stored region, so the default comes back. The filter
        // screen then shows the select-campus prompt, and Home shows "All locations".
        assertEquals("999999", Preferences.getCurrentRegionId("999999"));
        assertTrue(AppScreens.texts(filter.getWindow().getDecorView()).contains(filter.getString(R.string.text_select_campus)));
        AppScreens.until(() -> AppScreens.texts(home.getWindow().getDecorView()).contains("All locations"));
    }

    /**
     * Launches Home, waits until its configuration has loaded, then lets pending work settle.
     */
    private static HomeActivity startHome() throws Exception {
        HomeActivity home = AppScreens.launchHome().get();
        AppScreens.until(() -> AppScreens.homeConfiguration(home) != null);
        AppScreens.settle();
        return home;
    }

    /** The finished screen's result reaches the screen that started it, as the host hands it on. */
    static void returnResult(Activity finished, Activity caller) {
        // The screen must have closed itself before its result is handed on. Its own start intent
        // is passed so Robolectric can match the result to the request the caller made.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** The texts of a select list's rows, headers left out. */
    static List<String> rows(Activity screen) {
        ListView list = findList(screen.getWindow().getDecorView());
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child indices count from the first visible row, so the adapter position is
            // getFirstVisiblePosition() + i. Disabled positions are headers and are skipped. Only
            // rows that are laid out are read.
            if (list.getAdapter().isEnabled(list.getFirstVisiblePosition() + i)) {
                out.addAll(AppScreens.texts(list.getChildAt(i)));
            }
        }
        return out;
    }

    /** Taps the list row that shows the text. */
    static void clickRow(Activity screen, String text) {
        ListView list = findList(screen.getWindow().getDecorView());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row matches when any of its texts equals text, even if the row also shows other
            // texts.
            if (AppScreens.texts(row).contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                // performItemClick with the row's adapter position and id fires the list's item
                // click listener, as a real tap would.
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // The failure message lists every text in the list to help diagnose a missing row.
        throw new AssertionError("no row " + text + " in " + AppScreens.texts(list));
    }

    /**
     * Depth-first search in child order. It returns the first ListView found, or null if there is
     * none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        // The instanceof check sits in the loop condition, so a view that is not a ViewGroup skips
        // the loop and yields null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }
}
