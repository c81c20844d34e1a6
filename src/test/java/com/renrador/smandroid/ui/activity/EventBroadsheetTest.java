/*
 * Robolectric tests cover the event broadsheet screen: an event's schedule under upper-case
 * weekday headings with ended items left out, each place in the event's colour, then the articles
 * of the event's stream, and a link that opens the venue maps. The first test opens it from Home's
 * event row. The second publishes event 107 and two stream items to the API server, syncs, and
 * opens the screen with the event id. Every time is formatted as an offset from now in GMT, so the
 * expected headings follow the clock.
 */
package com.renrador.smandroid.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renrador.smandroid.AppScreens;
import com.renrador.smandroid.R;
import com.renrador.smandroid.data.AppDataTestSupport;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AppApiServer;

/** The home event's schedule, followed by its stream's articles. */
@RunWith(RobolectricTestRunner.class)
public class EventBroadsheetTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;

    @Before
    public void setUp() throws Exception {
        AppDataTestSupport.freshAppAndStandIn();
    }

    private static String format(String pattern, long fromNow) {
        // UK locale and GMT, so a pattern of EEEE with HOUR gives the English name of the weekday
        // one hour from now.
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.UK);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(System.currentTimeMillis() + fromNow));
    }

    @Test
    public void theHomeEventOpensItsScheduleThenItsStreamsArticles() throws Exception {
        HomeActivity home = AppScreens.homeInRegion("1", "11");
        AppScreens.click(home.findViewById(R.id.home_event_list_contentHolder), "Schedule and venue info");
        final EventBroadsheetActivity screen = AppScreens.next(home, EventBroadsheetActivity.class);
        final View root = screen.getWindow().getDecorView();
        AppScreens.until(() -> AppScreens.texts(root).contains("Stage is ready"));
        List<String> texts = AppScreens.texts(root);

        // the opening has ended; the keynote is listed under its day, its place in the event's colour
        int day = texts.indexOf(format("EEEE", HOUR).toUpperCase(Locale.ENGLISH));
        assertTrue(texts.toString(), day >= 0 && texts.indexOf("Keynote") > day);
        assertFalse(texts.contains("Opening"));
        assertTrue(texts.containsAll(Arrays.asList("Looking ahead", "Ann Lee, Ben Ray", "The main talk.")));
        assertEquals(0xFF3366CC, AppScreens.find(root, "Main hall").getCurrentTextColor());
        // then the articles of the event's stream
        assertTrue(texts.indexOf("Stage is ready") > texts.indexOf("Keynote"));

        // the venue maps open in the image viewer
        screen.findViewById(R.id.article_event_map).performClick();
        Intent maps = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), maps.getComponent().getClassName());
    }

    @Test
    public void scheduleItemsAreGroupedByDayWithoutEndedOnesMapsOrColour() throws Exception {
        String item = "{\"title\":\"%s\",\"location\":\"%s\",\"dateStart\":\"%s\",\"dateEnd\":\"%s\"}";
        String server = "yyyyMMdd'T'HH:mm:ss";
        // Event 107 began an hour ago and ends 80 hours from now; its schedule holds one ended
        // item and three items over the second and third days, with no maps and no colour.
        AppApiServer.putResource("EVENT", "107", "{\"id\":107,\"name\":\"Camp\",\"startDate\":\"" + format(server, -HOUR)
                + "\",\"endDate\":\"" + format(server, 80 * HOUR) + "\",\"timeZone\":\"GMT\",\"streamUrl\":\"EVENT:107\","
                + "\"article\":{\"publishStart\":\"" + format(server, -HOUR) + "\",\"publishEnd\":\"" + format(server, HOUR) + "\",\"radiusKm\":1},"
                + "\"catalog\":{},\"speakers\":{\"idList\":[]},\"schedule\":{\"scheduleItems\":["
                + String.format(item, "Gone", "Hall", format(server, -3 * HOUR), format(server, -2 * HOUR)) + ","
                + String.format(item, "Day two A", "Hall", format(server, 48 * HOUR), format(server, 49 * HOUR)) + ","
                + String.format(item, "Day two B", "Tent", format(server, 49 * HOUR), format(server, 50 * HOUR)) + ","
                + String.format(item, "Day three", "Hall", format(server, 72 * HOUR), format(server, 73 * HOUR)) + "]}}");
        for (String id : new String[] {"101", "107"}) { // its stream: two events in a row, on one page
            // Modified 101 and 107 minutes ago (the id times 60000 ms), both tagged with event
            // 107's stream.
            AppApiServer.addContentItem("{\"itemType\":\"EVENT\",\"itemId\":\"" + id + "\",\"tags\":[\"EVENT:107\"],\"modified\":\""
                    + format(server, -Long.parseLong(id) * 60000) + "\"}");
        }
        AppDataTestSupport.sync();
        Intent open = new Intent().putExtra(EventBroadsheetActivity.INTENT_EXTRA_EVENTID_STRING, "107");
        final EventBroadsheetActivity screen = Robolectric.buildActivity(EventBroadsheetActivity.class, open).setup().get();
        final View root = screen.getWindow().getDecorView();
        AppScreens.until(() -> AppScreens.find(root, "Day three") != null);

        List<String> texts = AppScreens.texts(screen.findViewById(R.id.article_event_schedule_container));
        String two = format("EEEE", 48 * HOUR).toUpperCase(Locale.ENGLISH);
        String three = format("EEEE", 72 * HOUR).toUpperCase(Locale.ENGLISH);
        // The HH:mm times are filtered out, leaving headings, titles and places in order; the
        // ended item is absent.
        assertEquals(Arrays.asList(two, "Day two A", "Hall", "Day two B", "Tent", three, "Day three", "Hall"), texts.stream()
                .filter(t -> !t.matches("\\d\\d:\\d\\d")).collect(java.util.stream.Collectors.toList()));
        // Event 107 has no colour, so its places must not take the colour of the home event.
        assertNotEquals(0xFF3366CC, ((TextView) AppScreens.find(root, "Tent")).getCurrentTextColor());
        assertEquals(View.GONE, screen.findViewById(R.id.article_event_map).getVisibility());

        // each event of the stream's page shows its own schedule and maps
        List<View> articles = BroadsheetTest.articles(screen);
        // Articles 0 and 2 must match text for text, while article 1 holds another event's maps,
        // city and keynote, so each article draws from its own event.
        assertEquals(AppScreens.texts(articles.get(0)), AppScreens.texts(articles.get(2)));
        assertTrue(AppScreens.texts(articles.get(1)).containsAll(Arrays.asList("Maps", "North City", "Keynote")));
    }
}
