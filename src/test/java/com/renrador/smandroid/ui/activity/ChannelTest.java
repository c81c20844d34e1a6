/*
 * Robolectric tests cover the TV channel: Home's channel link, the schedule list built from a JSON
 * feed, and an email overlay that must be passed before the VideoView plays. Feeds are JSON
 * strings whose program times are hours from now, so a show counts as on now only when its start
 * is past and its end is ahead. prepared() makes the stream ready by joining the VideoView's
 * private controller to the view and firing its prepared listener; giveEmail types an address and
 * presses Done. The gate test shows that a given address is kept, so a later screen skips the
 * overlay.
 */
package com.renrador.smandroid.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.VideoView;

import com.renrador.smandroid.AppScreens;
import com.renrador.smandroid.R;
import com.renrador.smandroid.data.AppDataTestSupport;
import com.renrador.smandroid.ui.utils.VideoTest;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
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

/** The TV channel, from Home's channel link to its schedule and the email-gated stream. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    @Before
    public void setUp() throws Exception {
        AppDataTestSupport.freshAppAndStandIn();
    }

    @Test
    public void homesChannelLinkOpensTheScheduleAndTheStreamPlaysOnceAnEmailIsGiven() throws Exception {
        final HomeActivity home = VideoTest.home();
        View link = home.findViewById(R.id.banner_channel_link_view);
        // Home fills the link once its data arrives, so the test waits for it to show.
        AppScreens.until(() -> link.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("SM TV", "Morning show"), AppScreens.texts(link));
        // the logo shows at 9:16
        View logo = link.findViewById(R.id.channel_logo);
        AppScreens.until(() -> logo.getHeight() > 0);
        // Integer division: a logo 90 wide must be 160 high.
        assertEquals(logo.getWidth() * 16 / 9, logo.getHeight());

        link.performClick();
        SMChannelListActivity channel = AppScreens.next(home, SMChannelListActivity.class);
        List<String> texts = AppScreens.texts(channel.findViewById(R.id.channel_list));
        // now (live) and next
        assertEquals(Arrays.asList(texts.get(0), "Live", "Morning show", "Live from the studio",
                texts.get(4), "Evening show", "Replay"), texts);
        VideoView video = prepared(channel);
        assertTrue(AppScreens.texts(channel.findViewById(R.id.overlay)).contains("Enter your email address to watch SM TV"));
        assertFalse(video.isPlaying());

        giveEmail(channel, "ann@example.org");
        assertEquals(View.GONE, channel.findViewById(R.id.overlay).getVisibility());
        assertTrue(video.isPlaying());
        // The address reaches the server later than the tap, so the test waits for it.
        AppScreens.until(() -> AppApiServer.newsletterEmails().contains("ann@example.org"));
    }

    @Test
    public void theGateRefusesABadAddressAndIsSkippedOnceAnAddressIsKept() throws Exception {
        SMChannelListActivity channel = openChannel();
        VideoView video = prepared(channel);
        // The domain has no dot, so the address is refused and the overlay stays.
        giveEmail(channel, "ann@example");
        assertEquals(View.VISIBLE, channel.findViewById(R.id.overlay).getVisibility());
        assertFalse(video.isPlaying());
        // Settling first lets any send finish, so the empty list proves that nothing was sent.
        AppScreens.settle();
        assertEquals(Collections.emptyList(), AppApiServer.newsletterEmails());

        // an address given before the stream is ready: it plays once ready
        channel = openChannel();
        giveEmail(channel, "ann@example.org");
        assertTrue(prepared(channel).isPlaying());

        // A third screen shows no overlay, since an address has already been kept.
        channel = openChannel();
        assertEquals(View.GONE, channel.findViewById(R.id.overlay).getVisibility());
        assertTrue(prepared(channel).isPlaying());
    }

    @Test
    public void theLinkStaysHiddenWithoutProgramsAndEndedProgramsLeaveTheSchedule() throws Exception {
        // Empty programs list: Home hides the channel link.
        AppApiServer.setTvChannel("{\"imageURL\":\"http://localhost:8180/images/tv.png\",\"channelURL\":\"x\",\"programs\":[]}");
        HomeActivity home = VideoTest.home();
        AppScreens.settle();
        assertEquals(View.GONE, home.findViewById(R.id.banner_channel_link_view).getVisibility());

        String feed = "{\"imageURL\":\"http://localhost:8180/images/tv.png\",\"channelURL\":\"http://localhost:8180/web/tv\",\"programs\":["
                + program("Ended", -3, -2, "LIVE") + "," + program("Partner hour", 2, 3, "Partner") + "]}";
        // The ended program (three to two hours ago) is left out; the partner's show starts in two
        // hours.
        List<String> texts = AppScreens.texts(channel(feed).findViewById(R.id.channel_list));
        // with no show on now, no live mark; a partner's show is marked
        assertEquals(Arrays.asList(texts.get(0), "Partner", "Partner hour", "d"), texts);
    }

    private static String program(String title, int startHours, int endHours, String type) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        // The L suffix makes the hour product a long, so large offsets do not overflow int;
        // startHours of -1 gives one hour ago, formatted in UTC.
        return "{\"title\":\"" + title + "\",\"description\":\"d\",\"startTime\":\"" + f.format(new Date(now + startHours * 3600000L))
                + "\",\"endTime\":\"" + f.format(new Date(now + endHours * 3600000L)) + "\",\"type\":\"" + type + "\"}";
    }

    private static SMChannelListActivity openChannel() {
        // One program from an hour ago to an hour ahead, so it is live.
        return channel("{\"imageURL\":\"http://localhost:8180/images/tv.png\",\"channelURL\":\"http://localhost:8180/web/tv\","
                + "\"programs\":[" + program("Morning show", -1, 1, "LIVE") + "]}");
    }

    private static SMChannelListActivity channel(String feed) {
        // The screen is opened straight from the feed and title extras, without Home.
        Intent intent = new Intent().putExtra(SMChannelListActivity.INTENT_EXTRA_CONFIG, feed)
                .putExtra(SMChannelListActivity.INTENT_EXTRA_TITLE, "SM TV");
        return Robolectric.buildActivity(SMChannelListActivity.class, intent).setup().get();
    }

    /** The stream becomes ready: the platform's VideoView joins its controller, then reports it. */
    private static VideoView prepared(SMChannelListActivity channel) throws Exception {
        VideoView video = channel.findViewById(R.id.video_view);
        // The feed's channelURL must become the video's address.
        assertEquals("http://localhost:8180/web/tv", shadowOf(video).getVideoURIString());
        Field controller = VideoView.class.getDeclaredField("mMediaController");
        controller.setAccessible(true);
        ((MediaController) controller.get(video)).setMediaPlayer(video);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        return video;
    }

    private static void giveEmail(SMChannelListActivity channel, String address) {
        EditText email = channel.findViewById(R.id.email_edit);
        email.setText(address);
        // The Done action is sent straight to the field, as the keyboard's Done key would send it.
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }
}
