/*
 * Robolectric tests cover the event detail screen opened from a row on Home's event list: the date
 * line, adding to and removing from the device calendar, the static map and maps link, the
 * website, speakers and the choice of video player. DeviceCalendar is registered under
 * CalendarContract's authority in setUp, and its static state is reset there before each test.
 * Tests flip hasCalendar and noEvents to steer what its queries answer. Once an event is added,
 * its calendar row id is kept in Preferences under a key per event, so a new screen for that event
 * offers removal.
 */
package com.renrador.smandroid.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ImageView;

import com.renrador.smandroid.AppScreens;
import com.renrador.smandroid.R;
import com.renrador.smandroid.data.AppDataTestSupport;
import com.renrador.smandroid.data.preferences.Preferences;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.AppApiServer;

/** An event's detail screen from its row on Home's LOCAL tab. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {

    /** The device's calendar: one calendar (id 7) holding the events added to it. */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * Static so that tests can read what the screen inserted; the LinkedHashMap keeps
         * insertion order, so the first value is the first insert.
         */
        static final Map<Long, ContentValues> events = new LinkedHashMap<>();
        /**
         * When false every query answers no rows, which the screen meets as a device without a
         * calendar.
         */
        static boolean hasCalendar = true;
        /** Set: only the calendars table answers rows; the calendars hold no events. */
        static boolean noEvents;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // addRow needs exactly one value per projection column, so these answers fit
            // one-column queries.
            MatrixCursor c = new MatrixCursor(projection);
            // Calendar id 7 is answered for every Uri unless noEvents limits it to the calendars
            // table.
            if (hasCalendar && (!noEvents || uri.equals(CalendarContract.Calendars.CONTENT_URI))) {
                c.addRow(new Object[]{7});
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids start at 100: the first insert gets 100, the second 101.
            long id = 100 + events.size();
            events.put(id, values);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // 1 when a stored event was removed, 0 when the id was not stored.
            return events.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppDataTestSupport.freshAppAndStandIn();
        DeviceCalendar.events.clear();
        DeviceCalendar.hasCalendar = true;
        DeviceCalendar.noEvents = false;
        // Every CalendarContract Uri the screen uses is now answered by DeviceCalendar.
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
    }

    private static EventDetailActivity openFromHome(String rowTitle, String shownText) throws Exception {
        HomeActivity home = AppScreens.homeInRegion("1", "11");
        View tab = home.findViewById(R.id.home_event_list_contentHolder);
        AppScreens.click(tab, rowTitle);
        final EventDetailActivity detail = AppScreens.next(home, EventDetailActivity.class);
        // The detail loads after it opens, so the test waits for a text that only the loaded event
        // shows.
        AppScreens.until(() -> AppScreens.texts(detail.getWindow().getDecorView()).contains(shownText));
        return detail;
    }

    private static Intent started(EventDetailActivity detail, String text) {
        AppScreens.click(detail.getWindow().getDecorView(), text);
        // Null when the click starts no activity.
        return shadowOf(detail).getNextStartedActivity();
    }

    @Test
    public void anEventRowOpensItsDetailWithCalendarMapWebsiteSpeakersAndVideo() throws Exception {
        final EventDetailActivity detail = openFromHome("Summer Conference", "Three days of talks and music.");
        View root = detail.getWindow().getDecorView();
        List<String> texts = AppScreens.texts(root);
        assertTrue(texts.toString(), texts.contains("Summer Conference") && texts.contains("1 Main St, North City"));
        // The line above the calendar row is a day range: a day, an optional month, a dash, then
        // day, month and a four-digit year.
        assertTrue(texts.toString(), texts.get(texts.indexOf("Add to calendar") - 1).matches("\\d+ (\\w+ )?- \\d+ \\w+ \\d{4}"));

        DeviceCalendar.noEvents = true; // the device's calendar is found though it holds no events yet
        AppScreens.click(root, "Add to calendar");
        assertEquals("Event added to calendar.", ShadowToast.getTextOfLatestToast());
        // Title of the first event inserted into the calendar.
        assertEquals("Summer Conference", DeviceCalendar.events.values().iterator().next().getAsString(CalendarContract.Events.TITLE));
        assertNotNull(AppScreens.find(root, "Remove from calendar"));

        // the static map of the event's place comes from the map stand-in
        final ImageView map = detail.findViewById(R.id.event_detail_map_image);
        AppScreens.until(() -> map.getDrawable() != null);
        // The map request must be centred on the event's coordinates.
        assertTrue(AppApiServer.staticMaps().toString(), AppApiServer.staticMaps().get(0).startsWith("center=-33.8688,151.2093&"));
        assertEquals(View.VISIBLE, map.getVisibility());
        // The maps link asks for the coordinates with the event's name in parentheses,
        // Uri-encoded.
        assertEquals("geo:0,0?q=" + Uri.encode("-33.8688,151.2093(Summer Conference)"), started(detail, "1 Main St, North City").getDataString());

        assertEquals("http://localhost:8180/web/event101", started(detail, "Visit website").getDataString());

        // texts was read when the screen loaded, so the speakers heading shows from the start.
        assertTrue(texts.contains("SPEAKERS"));
        AppScreens.click(root, "Ben Ray");
        AuthorActivity author = AppScreens.next(detail, AuthorActivity.class);
        AppScreens.settle();
        assertTrue(AppScreens.texts(author.getWindow().getDecorView()).contains("Ben Ray"));

        detail.findViewById(R.id.event_detail_btn_play).performClick();
        Intent video = shadowOf(detail).getNextStartedActivity();
        assertEquals(YoutubeViewerActivity.class.getName(), video.getComponent().getClassName());
        // A video on that platform opens the YouTube viewer with its id.
        assertEquals("dQw4w9WgXcQ", video.getStringExtra(YoutubeViewerActivity.INTENT_VIDEO_ID));
    }

    @Test
    public void theCalendarRowAddsAndRemovesAndIsRememberedPerEvent() throws Exception {
        EventDetailActivity detail = openFromHome("Summer Conference", "Three days of talks and music.");
        AppScreens.click(detail.getWindow().getDecorView(), "Add to calendar");
        // The kept value is the calendar row id returned by the first insert.
        assertEquals("100", Preferences.getString("HSAPP_CAL_EVENT:101", null));

        // a new screen for the same event knows it is in the calendar; another event does not
        Intent again = new Intent(detail, EventDetailActivity.class).putExtra(EventDetailActivity.INTENT_EXTRA_EVENT_ID, "101");
        final EventDetailActivity second = Robolectric.buildActivity(EventDetailActivity.class, again).setup().get();
        // The second screen for event 101 must read the kept id and offer removal.
        AppScreens.until(() -> AppScreens.find(second.getWindow().getDecorView(), "Remove from calendar") != null);
        Intent other = new Intent(detail, EventDetailActivity.class).putExtra(EventDetailActivity.INTENT_EXTRA_EVENT_ID, "103");
        final EventDetailActivity third = Robolectric.buildActivity(EventDetailActivity.class, other).setup().get();
        AppScreens.until(() -> AppScreens.find(third.getWindow().getDecorView(), "Add to calendar") != null);

        AppScreens.click(second.getWindow().getDecorView(), "Remove from calendar");
        assertEquals("Event removed from calendar.", ShadowToast.getTextOfLatestToast());
        assertTrue(DeviceCalendar.events.isEmpty());
        // Removal deletes both the calendar row and the kept id.
        assertEquals(null, Preferences.getString("HSAPP_CAL_EVENT:101", null));
        assertNotNull(AppScreens.find(second.getWindow().getDecorView(), "Add to calendar"));

        // a device without a calendar: the failure is told and the row keeps its state
        DeviceCalendar.hasCalendar = false;
        AppScreens.click(third.getWindow().getDecorView(), "Add to calendar");
        assertEquals("Failed to add event to calendar.", ShadowToast.getTextOfLatestToast());
        assertNotNull(AppScreens.find(third.getWindow().getDecorView(), "Add to calendar"));
    }

    @Test
    public void datesShowInTheEventsTimeZoneAndAMissingPlaceWebsiteOrVideoTypeIsHandled() throws Exception {
        // 23:00 GMT on 1 January is 10:00 on 2 January in Sydney
        AppApiServer.putResource("EVENT:1", "106", "{\"id\":106,\"name\":\"Harbour Night\",\"description\":\"Lights.\","
                + "\"address\":\"Opera House\",\"startDate\":\"20300101T23:00:00\",\"endDate\":\"20300102T01:00:00\","
                + "\"timeZone\":\"Australia/Sydney\",\"bannerVideoPlatformId\":\"http://localhost:8180/web/night.mp4\","
                + "\"catalog\":{\"location\":\"Harbour\"},\"article\":{\"paymentTitle\":\"Night\"},\"speakers\":{\"idList\":[]}}");
        EventDetailActivity detail = openFromHome("Harbour Night", "Lights.");
        List<String> texts = AppScreens.texts(detail.getWindow().getDecorView());
        // The start is shown in the event's own zone.
        assertTrue(texts.toString(), texts.get(texts.indexOf("Add to calendar") - 1).startsWith("Wed 02 Jan 2030 10:00"));
        // an event over the new year shows the end date's year
        assertEquals("30 Dec - 2 Jan 2030", com.renrador.smandroid.ui.utils.DateUtils.getHomeEventListConferenceDate(
                com.renrador.smandroid.ui.utils.DateUtils.parseServerDate("20291230T10:00:00"),
                com.renrador.smandroid.ui.utils.DateUtils.parseServerDate("20300102T10:00:00"), "GMT").toString());

        // no coordinates: no map and no maps app; no more-info URL: no website row
        assertEquals(View.GONE, detail.findViewById(R.id.event_detail_map_image).getVisibility());
        // With no coordinates a click on the address starts nothing.
        assertEquals(null, started(detail, "Opera House"));
        assertFalse(texts.contains("Visit website"));

        // a video of no known platform plays its address in the player
        detail.findViewById(R.id.event_detail_btn_play).performClick();
        Intent video = shadowOf(detail).getNextStartedActivity();
        // An address on no known platform goes to the player, not the YouTube viewer.
        assertEquals(PlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://localhost:8180/web/night.mp4", video.getStringExtra(PlayerActivity.INTENT_EXTRA_URL));
    }
}
