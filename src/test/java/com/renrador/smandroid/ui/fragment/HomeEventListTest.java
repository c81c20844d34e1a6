/*
 * Tests for Home's LOCAL tab. Each test resets data, opens Home in a region and location, and
 * reads the tab's view through localTab. They check the order of banner, home event and month
 * rows, and which events survive the location, filter and radius checks against a simulated GPS
 * fix. They also check what each banner action type starts, and that a missing action id starts
 * nothing. putRegionEvent and serverDate build event payloads in the API's date format, and first
 * finds the first view of a type depth-first.
 */
package com.renrador.smandroid.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.renrador.smandroid.AppScreens;
import com.renrador.smandroid.data.AppDataTestSupport;
import com.renrador.smandroid.data.dom.conf.SMAuthor;
import com.renrador.smandroid.data.dom.conf.SMSettings;
import com.renrador.smandroid.data.factory.SMConfigFactory;
import com.renrador.smandroid.data.factory.SMGeoLocationFactory;
import com.renrador.smandroid.ui.activity.AuthorActivity;
import com.renrador.smandroid.ui.activity.BroadsheetActivity;
import com.renrador.smandroid.ui.activity.CameraActivity;
import com.renrador.smandroid.ui.activity.EventBroadsheetActivity;
import com.renrador.smandroid.ui.activity.EventDetailActivity;
import com.renrador.smandroid.ui.activity.HomeActivity;
import com.renrador.smandroid.ui.activity.LocationActivity;
import com.renrador.smandroid.ui.activity.VideoViewerActivity;
import com.renrador.smandroid.ui.activity.YoutubeViewerActivity;
import com.renrador.smandroid.ui.view.SMBannerView;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AppApiServer;

/** Home's LOCAL tab lists the region's events under the home event, with banners. */
@RunWith(RobolectricTestRunner.class)
public class HomeEventListTest {

    @Before
    public void setUp() throws Exception {
        AppDataTestSupport.freshAppAndStandIn();
    }

    static View localTab(HomeActivity home) {
        // Walks the support fragment manager's fragments and returns the view of the first
        // HomeEventListFragment. It throws if there is none.
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeEventListFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no LOCAL tab");
    }

    @Test
    public void localTabListsTheRegionsEventsUnderTheHomeEventAndOpensThem() throws Exception {
        HomeActivity home = AppScreens.homeInRegion("1", "11");
        List<String> texts = AppScreens.texts(localTab(home));

        // banner first, then the home event, then the events by month (the past Spring Retreat is gone)
        int homeEvent = texts.indexOf("Schedule and venue info");
        assertEquals("Summer Conference", texts.get(0));
        assertEquals("Summer Conference", texts.get(homeEvent - 1));
        List<String> rows = texts.subList(homeEvent + 1, texts.size());
        // The first row after the home event is a month header: an upper-case month name followed
        // by a four-digit year.
        assertTrue(rows.toString(), rows.get(0).matches("[A-Z]+ \\d{4}"));
        assertTrue(rows.toString(), rows.indexOf("Summer Conference") < rows.indexOf("North Music Night"));
        assertFalse(texts.contains("Spring Retreat"));

        AppScreens.click(localTab(home), "North Music Night");
        // getNextStartedActivity consumes the intent, so the next tap's intent is read on its own.
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("103", detail.getStringExtra(EventDetailActivity.INTENT_EXTRA_EVENT_ID));

        AppScreens.click(localTab(home), "Schedule and venue info");
        Intent schedule = shadowOf(home).getNextStartedActivity();
        assertEquals(EventBroadsheetActivity.class.getName(), schedule.getComponent().getClassName());
        assertEquals("101", schedule.getStringExtra(EventBroadsheetActivity.INTENT_EXTRA_EVENTID_STRING));
    }

    @Test
    public void eventsAreKeptByLocationIdsFiltersAndRadius() throws Exception {
        // the device is in North City; two region events within 50 km of their places
        putRegionEvent("104", "Harbour Day", "-33.8600,151.2000");
        putRegionEvent("105", "London Trip", "51.5074,-0.1278");
        // A GPS fix in North City, stamped with the current time.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-33.8688);
        here.setLongitude(151.2093);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
        // The static singleton is set to null so any instance left by an earlier test is dropped,
        // and the factory Home uses is made after the simulated fix above.
        java.lang.reflect.Field geo = SMGeoLocationFactory.class.getDeclaredField("singleton");
        geo.setAccessible(true);
        geo.set(null, null);

        // Location 12 is North Hills. Harbour Day, at -33.8600,151.2000, lies about a kilometre
        // from the fix and so inside its 50 km radius; London Trip lies far outside.
        HomeActivity home = AppScreens.homeInRegion("1", "12");
        List<String> texts = AppScreens.texts(localTab(home));
        // North Hills: the Summer Conference (North City only) and the far event are left out
        assertTrue(texts.toString(), texts.contains("North Music Night") && texts.contains("Harbour Day"));
        assertFalse(texts.toString(), texts.contains("London Trip") || texts.contains("Schedule and venue info"));

        // a chosen filter keeps the events of that filter and those with none
        SMConfigFactory.getFactory().setCurrentFilters(Collections.singleton("Youth"));
        // North Music Night drops out once "Youth" is chosen. Harbour Day's payload carries no
        // filter, so it stays.
        AppScreens.until(() -> !AppScreens.texts(localTab(home)).contains("North Music Night"));
        assertTrue(AppScreens.texts(localTab(home)).contains("Harbour Day"));
    }

    private static void putRegionEvent(String id, String name, String latLong) {
        // 86400000 ms is one day, so the event runs from tomorrow to the day after and counts as
        // upcoming, not past.
        String start = serverDate(new Date(System.currentTimeMillis() + 86400000L));
        String end = serverDate(new Date(System.currentTimeMillis() + 2 * 86400000L));
        // The payload is stored under "EVENT:1", region 1's event resource. Its catalog sets the
        // 50 km radius.
        AppApiServer.putResource("EVENT:1", id, "{\"id\":" + id + ",\"name\":\"" + name + "\",\"latLong\":\"" + latLong
                + "\",\"startDate\":\"" + start + "\",\"endDate\":\"" + end + "\",\"timeZone\":\"GMT\",\"catalog\":{\"location\":\"Out\","
                + "\"radiusKm\":50},\"speakers\":{\"idList\":[]}}");
    }

    @Test
    public void eachBannerOpensWhatItsActionSays() throws Exception {
        HomeActivity home = AppScreens.homeInRegion("1", "11");
        SMBannerView banners = first(localTab(home), SMBannerView.class);
        // The titles are listed in banner order, and their count must match the banner list.
        String[] titles = {"Summer Conference", "Our website", "SM TV", "Ann Lee", "Social", "Photo booth", "Welcome video", "North City"};
        assertEquals(titles.length, banners.getBannerList().size());
        Intent[] opened = new Intent[titles.length];
        for (int i = 0; i < titles.length; i++) {
            // The pager's pages start at getStartPage(), so page i is start page + i. The switch
            // is made without animation, and the main looper is idled so the page is in place
            // before the click.
            banners.setCurrentItem(banners.getStartPage() + i, false);
            shadowOf(Looper.getMainLooper()).idle();
            AppScreens.click(banners, titles[i]);
            // Each tap's intent is taken off the queue, so every slot holds the intent its own
            // banner started.
            opened[i] = shadowOf(home).getNextStartedActivity();
        }
        assertEquals("101", opened[0].getStringExtra(EventDetailActivity.INTENT_EXTRA_EVENT_ID));
        // A web banner opens its URL with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, opened[1].getAction());
        assertEquals("http://localhost:8180/web/home", opened[1].getDataString());
        // a channel on demand plays its stream in the embed player
        assertEquals(VideoViewerActivity.class.getName(), opened[2].getComponent().getClassName());
        assertEquals("dQw4w9WgXcQ", opened[2].getStringExtra(VideoViewerActivity.INTENT_STRING_PLATFORM_ID));
        assertEquals(AuthorActivity.class.getName(), opened[3].getComponent().getClassName());
        assertEquals("Ann Lee", ((SMAuthor) opened[3].getSerializableExtra("author")).getName());
        assertEquals(BroadsheetActivity.class.getName(), opened[4].getComponent().getClassName());
        assertArrayEquals(new String[]{"STREAM:1"}, opened[4].getStringArrayExtra(BroadsheetActivity.INTENT_EXTRA_TAGS_ARRAY));
        assertEquals(CameraActivity.class.getName(), opened[5].getComponent().getClassName());
        assertEquals("http://localhost:8180/images/overlay.png", opened[5].getStringExtra(CameraActivity.INTENT_EXTRA_PHOTO_URLS));
        // The banner checked here carries only the platform video id in its intent.
        assertEquals("dQw4w9WgXcQ", opened[6].getStringExtra(YoutubeViewerActivity.INTENT_VIDEO_ID));
        assertEquals(LocationActivity.class.getName(), opened[7].getComponent().getClassName());
        assertEquals("11", ((SMSettings.SMLocations.SMRegion.SMLocation) opened[7].getSerializableExtra(LocationActivity.INTENT_KEY_LOCATION)).getId());

        // an event banner opens nothing once its event is gone; a location banner finds another region's campus
        SMBannerView.triggerAction(banners, "EVENT", "999", home);
        // Id 999 matches no event, so no intent is started.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        SMBannerView.triggerAction(banners, "LOCATION", "21", home);
        Intent other = shadowOf(home).getNextStartedActivity();
        assertEquals("South Bay", ((SMSettings.SMLocations.SMRegion.SMLocation) other.getSerializableExtra(LocationActivity.INTENT_KEY_LOCATION)).getName());
    }

    @Test
    public void aBannerWithoutAnActionIdOpensNothing() throws Exception {
        HomeActivity home = AppScreens.homeInRegion("1", "11");
        SMBannerView banners = first(localTab(home), SMBannerView.class);
        // Each action type is triggered with a null id, and the type is used as the assertion
        // message so a failure names it.
        for (String type : new String[] {"WEB", "STREAM", "SOCIAL_MEDIA", "EVENT", "AUTHOR", "PHOTO_TRANSPARENT_MERGE"}) {
            SMBannerView.triggerAction(banners, type, null, home);
            assertEquals(type, null, shadowOf(home).getNextStartedActivity());
        }
    }

    /** A date as the app API sends it. */
    static String serverDate(Date date) {
        // Formats as yyyyMMdd'T'HH:mm:ss in GMT. Locale.ENGLISH keeps the output the same whatever
        // the device's locale.
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMdd'T'HH:mm:ss", java.util.Locale.ENGLISH);
        f.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        return f.format(date);
    }

    /**
     * Depth-first and including root itself. It returns the first view of the type in child order,
     * or null.
     */
    static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
