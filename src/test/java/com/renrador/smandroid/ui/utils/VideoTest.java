/*
 * Checks that a video reached from a home banner, an event's detail screen or a broadsheet article
 * opens the right player activity with the right video. Each test builds an activity with
 * Robolectric and clicks a view. It then takes the intent that the activity started from its
 * shadow, builds that activity and reads what it shows: text in the window, the last URL a WebView
 * loaded, or a VideoView's URI. Events are added by copying event 101's served payload, swapping
 * its id and video fields, putting it back on the server and then syncing.
 */
package com.renrador.smandroid.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.renrador.smandroid.AppScreens;
import com.renrador.smandroid.R;
import com.renrador.smandroid.data.AppDataTestSupport;
import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.dom.article.SMArticle;
import com.renrador.smandroid.data.factory.SMArticleFactory;
import com.renrador.smandroid.ui.activity.BroadsheetActivity;
import com.renrador.smandroid.ui.activity.EventDetailActivity;
import com.renrador.smandroid.ui.activity.HomeActivity;
import com.renrador.smandroid.ui.activity.PlayerActivity;
import com.renrador.smandroid.ui.activity.VideoViewerActivity;
import com.renrador.smandroid.ui.activity.YoutubeViewerActivity;
import com.renrador.smandroid.ui.view.SMBannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AppApiServer;

/** Watch a video from a banner, an event or an article, in the player of its platform. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Before
    public void setUp() throws Exception {
        AppDataTestSupport.freshAppAndStandIn();
    }

    @Test
    public void aVideoBannerOnHomePlaysInTheYoutubePlayer() throws Exception {
        HomeActivity home = home();
        // bannerPage may turn the carousel several pages before it returns the page whose text
        // holds the caption; the click goes to that page view.
        bannerPage(home, "Welcome video").performClick();

        // opened discards any earlier started intents that are not for YoutubeViewerActivity.
        YoutubeViewerActivity player = opened(home, YoutubeViewerActivity.class);
        AppScreens.settle();
        assertTrue(AppScreens.texts(player.getWindow().getDecorView()).contains("YouTube: dQw4w9WgXcQ"));
    }

    @Test
    public void anEventVideoOpensThePlayerOfItsType() throws Exception {
        // Both events are put on the server before the single sync, so one sync is enough for both
        // detail screens.
        addEventWithVideo("201", "VIMEO", "76979871");
        // any other type is a video address
        addEventWithVideo("202", "URL", "http://localhost:8180/video/101.mp4");
        AppDataTestSupport.sync();

        // Event 101 is the payload the other two were copied from, left with its own platform type
        // and id.
        assertTrue(AppScreens.texts(playEventVideo("101").getWindow().getDecorView()).contains("YouTube: dQw4w9WgXcQ"));
        // The Vimeo id is checked as the address the WebView loaded, built as the
        // player.vimeo.com/video/ prefix plus the id.
        assertEquals("http://player.vimeo.com/video/76979871", loadedUrl(playEventVideo("201")));
        // For the URL type the player is a VideoView, and its shadow keeps the URI it was given.
        VideoView view = playEventVideo("202").findViewById(R.id.player_video_view);
        assertEquals("http://localhost:8180/video/101.mp4", shadowOf(view).getVideoURIString());
    }

    @Test
    public void articleVideosPlayInTheirPlatformsPlayer() throws Exception {
        AppDataTestSupport.sync();
        ArrayList<SMArticle> articles = streamArticles();
        // c5 is the Vimeo article, c6 the YouTube one: one page of the broadsheet
        List<View> videos = broadsheetImages(new ArrayList<>(articles.subList(4, 6)));
        // Images are collected in view-tree order, one per article, so index 0 belongs to the
        // first article passed in.
        assertEquals(2, videos.size());
        assertEquals("http://player.vimeo.com/video/76979871", loadedUrl(play(videos.get(0))));
        assertTrue(AppScreens.texts(play(videos.get(1)).getWindow().getDecorView()).contains("YouTube: dQw4w9WgXcQ"));
    }

    @Test
    public void aChannelBannerPlaysTheChannelsYoutubeEmbed() throws Exception {
        HomeActivity home = home();
        bannerPage(home, "SM TV").performClick();
        // Unlike the welcome banner, this one opens a WebView viewer, not the YouTube player.
        VideoViewerActivity viewer = opened(home, VideoViewerActivity.class);
        assertEquals("http://www.youtube.com/embed/dQw4w9WgXcQ?fs=1&autoplay=1", loadedUrl(viewer));
    }

    // --- helpers (also used by the channel and reminder tests)

    public static HomeActivity home() throws Exception {
        final HomeActivity home = AppScreens.launchHome().get();
        // Waits until the home screen has its configuration, since the banners read below depend
        // on it being loaded.
        AppScreens.until(() -> AppScreens.homeConfiguration(home) != null);
        AppScreens.settle();
        return home;
    }

    /** The banner page with this caption, the carousel turned until it shows. */
    public static View bannerPage(HomeActivity home, String caption) throws Exception {
        SMBannerView banners = find(home.getWindow().getDecorView(), SMBannerView.class);
        // Each turn checks only the pages currently attached as children, then moves one item on;
        // after 20 turns with no match the test fails.
        for (int turn = 0; turn < 20; turn++) {
            for (int i = 0; i < banners.getChildCount(); i++) {
                View page = banners.getChildAt(i);
                if (AppScreens.texts(page).contains(caption)) {
                    return page;
                }
            }
            banners.setCurrentItem(banners.getCurrentItem() + 1, false);
            AppScreens.settle();
        }
        throw new AssertionError("no banner " + caption);
    }

    /** The activity of this class among those that `from` started, created as the host would. */
    public static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent started;
        // getNextStartedActivity removes each intent it returns, so intents for other classes are
        // consumed here and later calls cannot see them; null ends the loop.
        while ((started = shadowOf(from).getNextStartedActivity()) != null) {
            if (type.getName().equals(started.getComponent().getClassName())) {
                // setup() takes the new activity through create, start and resume before it is
                // returned.
                return Robolectric.buildActivity(type, started).setup().get();
            }
        }
        throw new AssertionError("nothing opened " + type.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, parent before children, the root included; the first match wins and null
        // means none in the tree.
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String loadedUrl(Activity viewer) {
        // Serves both the Vimeo player and VideoViewerActivity, which both put their WebView under
        // the id video_videoview.
        return shadowOf((WebView) viewer.findViewById(R.id.video_videoview)).getLastLoadedUrl();
    }

    private Activity playEventVideo(String eventId) throws Exception {
        Intent detail = new Intent().putExtra(EventDetailActivity.INTENT_EXTRA_EVENT_ID, eventId);
        EventDetailActivity event = Robolectric.buildActivity(EventDetailActivity.class, detail).setup().get();
        // The play button is awaited rather than clicked at once, as it only becomes visible after
        // the event has loaded.
        AppScreens.until(() -> event.findViewById(R.id.event_detail_btn_play).getVisibility() == View.VISIBLE);
        return play(event.findViewById(R.id.event_detail_btn_play));
    }

    /** Clicks the view and creates the player that its activity then started. */
    private static Activity play(View view) throws Exception {
        view.performClick();
        // Takes only the next started intent, so the click is expected to have started exactly one
        // activity.
        Intent started = shadowOf((Activity) view.getContext()).getNextStartedActivity();
        Activity player = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        AppScreens.settle();
        return player;
    }

    private static void addEventWithVideo(String id, String type, String videoId) {
        // Each replace needs the exact text with no spaces; for id "201", "\"id\":101" becomes
        // "\"id\":201". A field written otherwise stays as in event 101.
        String payload = AppApiServer.getPayload("EVENT", "101").replace("\"id\":101", "\"id\":" + id)
                .replace("\"bannerVideoPlatformType\":\"YOUTUBE\"", "\"bannerVideoPlatformType\":\"" + type + "\"")
                .replace("\"bannerVideoPlatformId\":\"dQw4w9WgXcQ\"", "\"bannerVideoPlatformId\":\"" + videoId + "\"");
        // putResource recomputes the checksum from the new payload, so the next sync treats the
        // event as new.
        AppApiServer.putResource("EVENT", id, payload);
    }

    private static ArrayList<SMArticle> streamArticles() throws Exception {
        // The delegate may answer after this method returns, so the result is parked here and the
        // method waits on it.
        final AtomicReference<ArrayList<SMArticle>> articles = new AtomicReference<>();
        // A bare activity built only to satisfy getNewArticles' activity argument.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SMArticleFactory.getFactoryForStream("1").getNewArticles(new Delegate<ArrayList<SMArticle>>() {
            public void success(ArrayList<SMArticle> result) {
                articles.set(result);
            }

            public void failure(Exception e) {
                throw new AssertionError(e);
            }
        }, activity);
        return AppDataTestSupport.await(articles);
    }

    /** The article pictures that a broadsheet of these articles shows, in order. */
    private static List<View> broadsheetImages(ArrayList<SMArticle> articles) throws Exception {
        Intent intent = new Intent().putExtra(BroadsheetActivity.INTENT_EXTRA_ARTICLES, articles);
        final BroadsheetActivity broadsheet = Robolectric.buildActivity(BroadsheetActivity.class, intent).setup().get();
        // findViewById returns the first match only, so this waits until at least one article
        // image exists before all are gathered.
        AppScreens.until(() -> broadsheet.findViewById(R.id.article_image_img) != null);
        List<View> images = new ArrayList<>();
        collect(broadsheet.getWindow().getDecorView(), R.id.article_image_img, images);
        return images;
    }

    private static void collect(View v, int id, List<View> out) {
        // Pre-order like find, but every view with the id is kept, the root included.
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }
}
