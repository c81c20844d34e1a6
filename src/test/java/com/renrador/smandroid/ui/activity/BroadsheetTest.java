/*
 * Drives BroadsheetActivity in three ways: through the home screen's Collected tab with
 * openStream, straight from a stream id and title, or from a list of articles passed as an extra.
 * It then checks paging back, refresh, page filling and the layout of each article type. The
 * helper articles walks the ViewPager page by page and collects the distinct children of every
 * broadsheet_articleHolder. The helpers article, shown and holder locate views by their text. The
 * helper streamArticles fetches stream 1's articles through SMArticleFactory and a Delegate, then
 * waits for the callback's result. App data is reset before each test, and the resource factory's
 * checker is stopped after each test.
 */
package com.renrador.smandroid.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.renrador.smandroid.AppScreens;
import com.renrador.smandroid.R;
import com.renrador.smandroid.data.AppDataTestSupport;
import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.dom.article.SMArticle;
import com.renrador.smandroid.data.dom.article.SMArticleFacebookAlbum;
import com.renrador.smandroid.data.factory.SMArticleFactory;
import com.renrador.smandroid.data.factory.SMResourceFactory;
import com.renrador.smandroid.ui.adapter.BroadsheetPagerAdapter;
import com.renrador.smandroid.ui.layout.PagerContainer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AppApiServer;

/**
 * A stream's broadsheet shows its cached articles, refreshes and pages back through
 * updatesByTags, and lays out each article type with its factory.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadsheetTest {

    @Before
    public void setUp() throws Exception {
        // Gives each test the same starting data, including the stream caches that openStream
        // relies on.
        AppDataTestSupport.freshAppAndStandIn();
    }

    @After
    public void tearDown() {
        // Runs after every test, even a failed one.
        SMResourceFactory.getFactory().stopChecker();
    }

    @Test
    public void aStreamShowsItsCachedArticlesAndPagesBackToOlderOnes() throws Exception {
        BroadsheetActivity broadsheet = openStream("Social");
        List<String> first = AppScreens.texts(pager(broadsheet));
        // The first two texts are the first article's author and its tweet, and the older articles
        // are not yet in the opening pages.
        assertEquals(Arrays.asList("Ann Lee", "Doors open at 9! #summer http://t.co/a1"), first.subList(0, 2));
        assertFalse(first.contains("Save the date"));

        // swiping on: older articles come with "before" and end the stream
        List<View> articles = articles(broadsheet);
        // The texts of every article gathered after swiping through to the end of the stream.
        List<String> all = new ArrayList<>();
        for (View article : articles) {
            all.addAll(AppScreens.texts(article));
        }
        assertTrue(all.toString(), all.containsAll(Arrays.asList("Sunset over the venue", "Save the date", "Last year")));
        // The tweet appears exactly once, so neither the paging back nor the collecting of views
        // repeated it.
        assertEquals(1, all.stream().filter(t -> t.startsWith("Doors open")).count());
        assertEquals(12 - 1, articles.size()); // twelve items, the ended event dropped
        ViewPager pager = pager(broadsheet);
        // The current item is the last index, so the count is exactly one more than it and no
        // extra loading page follows.
        assertEquals(pager.getCurrentItem() + 1, pager.getAdapter().getCount()); // no loading page left
    }

    @Test
    public void withoutACacheTheNewestPageLoadsAndRefreshBringsNewerArticles() throws Exception {
        // Stream 2 is opened directly, with its id and title, without first being opened through
        // home.
        AppDataTestSupport.sync();
        Intent blog = new Intent().putExtra(BroadsheetActivity.INTENT_EXTRA_STREAMID, "2")
                .putExtra(BroadsheetActivity.INTENT_EXTRA_PAGE_TITLE, "Blog");
        BroadsheetActivity broadsheet = Robolectric.buildActivity(BroadsheetActivity.class, blog).setup().get();
        AppScreens.until(() -> AppScreens.texts(pager(broadsheet)).contains("Welcome"));

        // The modified field is written in this pattern in GMT, the same pattern the updates
        // decoder reads.
        SimpleDateFormat server = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss", Locale.ENGLISH);
        server.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The tweet's created_at uses the pattern day-name, month, day, time, zone offset and
        // year, in English.
        SimpleDateFormat twitter = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        Date now = new Date();
        // Both timestamps are set to now, so the added tweet is newer than every item the page
        // already holds.
        AppApiServer.addContentItem("{\"itemType\":\"TWEET\",\"itemId\":\"c15\",\"authorId\":\"a1\",\"tags\":[\"STREAM:2\"],"
                + "\"modified\":\"" + server.format(now) + "\",\"id_str\":\"9015\",\"text\":\"Fresh news\","
                + "\"created_at\":\"" + twitter.format(now) + "\",\"entities\":{}}");
        broadsheet.findViewById(R.id.ActionBarIconRefresh).performClick();
        // The wait ends only when the progress bar has gone and the new tweet is shown, so the
        // checks below see the finished refresh.
        AppScreens.until(() -> broadsheet.findViewById(R.id.ActionBarProgressBar).getVisibility() == View.GONE
                && AppScreens.texts(pager(broadsheet)).contains("Fresh news"));
        // the blogs fill a page each; the tweet's half page shows once the stream has no more
        List<String> all = new ArrayList<>();
        for (View article : articles(broadsheet)) {
            all.addAll(AppScreens.texts(article));
        }
        // Comparing the full list in page order checks both the order of the articles and that
        // nothing else came with the refresh.
        assertEquals(Arrays.asList("Looking back & ahead", "Ben Ray", "Welcome", "Ben Ray", "Ann Lee", "Fresh news", "Twitter"), all);

        // the refreshed page is the cache the stream opens with next time
        BroadsheetActivity again = Robolectric.buildActivity(BroadsheetActivity.class, blog).setup().get();
        // A second broadsheet on the same intent shows the tweet.
        AppScreens.until(() -> AppScreens.texts(pager(again)).contains("Fresh news"));
    }

    @Test
    public void eachArticleTypeIsLaidOutByItsFactoryWithItsAuthor() throws Exception {
        // Every article view across all pages, so each article type below can be found wherever it
        // is laid out.
        List<View> articles = articles(openStream("Social"));

        View tweet = article(articles, "Doors open at 9! #summer http://t.co/a1");
        Spanned text = (Spanned) ((TextView) tweet.findViewById(R.id.article_image_text)).getText();
        ForegroundColorSpan[] tags = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // Only the hashtag is coloured: there is exactly one ForegroundColorSpan, and it spans
        // "#summer" and not the link.
        assertEquals(1, tags.length);
        assertEquals("#summer", text.subSequence(text.getSpanStart(tags[0]), text.getSpanEnd(tags[0])).toString());
        assertEquals("Ann Lee", footerName(tweet));
        // an image tweet shows its image with the text, its link left out
        View imageTweet = article(articles, "Stage is ready");
        assertTrue(AppScreens.texts(imageTweet).contains("Twitter"));

        View instagram = article(articles, "Sound check");
        // The Instagram article marks its source with the header icon image.
        assertEquals(View.VISIBLE, instagram.findViewById(R.id.article_header_icon_img).getVisibility());
        assertEquals("Ben Ray", footerName(instagram));

        View album = article(articles, "Conference photos");
        // The album states how many photos it has.
        assertTrue(AppScreens.texts(album).contains("2 photos"));
        assertEquals(View.VISIBLE, album.findViewById(R.id.article_header_icon_img).getVisibility());

        // Both video articles show the play overlay, while the image article below hides it.
        for (String video : new String[] {"Highlights", "Keynote"}) {
            assertEquals(View.VISIBLE, article(articles, video).findViewById(R.id.article_image_play).getVisibility());
        }
        assertEquals(View.GONE, article(articles, "Sunset over the venue").findViewById(R.id.article_image_play).getVisibility());

        View blog = article(articles, "Looking back & ahead");
        assertEquals("Ben Ray", footerName(blog));
        // The blog body is the first child of article_blog_content, and its HTML is read from the
        // last loadDataWithBaseURL call.
        WebView body = (WebView) ((ViewGroup) blog.findViewById(R.id.article_blog_content)).getChildAt(0);
        String html = shadowOf(body).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<body><p>It was a great year.</p><p>More to come.</p></body>"));
        // The page also declares the Roboto font from the fonts folder.
        assertTrue(html, html.contains("@font-face { font-family:Roboto-Regular; src: url('fonts/roboto_regular.ttf'); }"));

        // the event: its maps row and what is left of its schedule
        List<String> event = AppScreens.texts(article(articles, "Maps"));
        assertTrue(event.toString(), event.containsAll(Arrays.asList("North City", "Keynote", "Main hall", "Ann Lee, Ben Ray")));
        // The Opening session is not among the entries shown.
        assertFalse(event.contains("Opening"));
    }

    @Test
    public void articlesFillTwoSlotsAPageAndAnAlbumWithoutPhotosIsLeftOut() throws Exception {
        ArrayList<SMArticle> stream = streamArticles();
        // Index 3 of stream 1's articles is the album; the cast fails if the stream's order
        // changes.
        SMArticleFacebookAlbum album = (SMArticleFacebookAlbum) stream.get(3);
        // An album with an empty photo list is the case under test.
        album.setPhotos(new ArrayList<>());
        // blog (two slots), tweet, empty album, image
        ArrayList<SMArticle> given = new ArrayList<>(Arrays.asList(stream.get(6), stream.get(0), album, stream.get(7)));
        // Only articles are passed, with no stream id, so the broadsheet lays out exactly these
        // four.
        Intent intent = new Intent().putExtra(BroadsheetActivity.INTENT_EXTRA_ARTICLES, given);
        BroadsheetActivity broadsheet = Robolectric.buildActivity(BroadsheetActivity.class, intent).setup().get();
        AppScreens.settle();

        View pager = pager(broadsheet);
        // The blog takes a whole page, so its holder has only that one child.
        assertEquals(1, holder(AppScreens.withText(pager, "Looking back & ahead")).getChildCount());
        ViewGroup second = holder(AppScreens.withText(pager, "Doors open at 9! #summer http://t.co/a1"));
        // The tweet and the image share the next holder; the empty album between them takes no
        // slot.
        assertEquals(2, second.getChildCount());
        assertTrue(AppScreens.texts(second).contains("Sunset over the venue"));
        // No view anywhere in the pager shows the album's title.
        assertNull(AppScreens.withText(pager, "Conference photos"));
    }

    @Test
    public void aRefreshWithoutADelegateShowsThePagesAgain() throws Exception {
        BroadsheetActivity broadsheet = openStream("Social");
        View container = broadsheet.findViewById(R.id.broadsheet_pager_container);
        ((BroadsheetPagerAdapter) pager(broadsheet).getAdapter()).refresh(null);
        // Refreshing with a null delegate must still make the pager container visible again.
        AppScreens.until(() -> container.getVisibility() == View.VISIBLE);
    }

    // --- helpers, also for the viewer and author tests

    /** Home, its COLLECTED tab, a tap on the stream: the broadsheet as the user reaches it. */
    static BroadsheetActivity openStream(String name) throws Exception {
        final HomeActivity home = AppScreens.launchHome().get();
        // The home configuration has to be loaded before the tab and the stream boxes exist.
        AppScreens.until(() -> AppScreens.homeConfiguration(home) != null);
        AppScreens.settle();
        AppScreens.withText(home.getWindow().getDecorView(), "Collected").performClick();
        AppScreens.settle();
        View box = home.findViewById(R.id.streamselect_boxholder);
        ((View) AppScreens.withText(box, name).getParent()).findViewById(R.id.st_image).performClick();
        BroadsheetActivity broadsheet = AppScreens.next(home, BroadsheetActivity.class);
        AppScreens.settle();
        return broadsheet;
    }

    static ViewPager pager(BroadsheetActivity broadsheet) {
        return ((PagerContainer) broadsheet.findViewById(R.id.broadsheet_pager_container)).getViewPager();
    }

    /** Every article view, the pager swiped page by page until the stream ends. */
    static List<View> articles(BroadsheetActivity broadsheet) throws Exception {
        ViewPager pager = pager(broadsheet);
        List<View> out = new ArrayList<>();
        // getCount is read on every pass, so pages added while older articles load extend the loop
        // until the stream ends.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            AppScreens.settle();
            // The pager's children include neighbouring pages, so a view can be seen more than
            // once, and contains keeps each one only once.
            for (int c = 0; c < pager.getChildCount(); c++) {
                ViewGroup holder = pager.getChildAt(c).findViewById(R.id.broadsheet_articleHolder);
                // A page without an article holder, such as a loading page, adds nothing.
                for (int i = 0; holder != null && i < holder.getChildCount(); i++) {
                    if (!out.contains(holder.getChildAt(i))) {
                        out.add(holder.getChildAt(i));
                    }
                }
            }
        }
        return out;
    }

    static View article(List<View> articles, String text) {
        for (View article : articles) {
            if (AppScreens.withText(article, text) != null) {
                // the articles of a page share its height: each shows
                assertTrue(text + " has no height", article.getHeight() > 0);
                return article;
            }
        }
        // Reached only when no article in the list contains the text.
        throw new AssertionError("no article shows " + text);
    }

    /** The article view among the pages shown that holds this text. */
    static View shown(BroadsheetActivity broadsheet, String text) {
        // The text must be on a page that the pager currently holds as a child.
        View v = AppScreens.withText(pager(broadsheet), text);
        // Climbs until the parent is the holder, returning the holder's direct child, which is the
        // whole article view.
        while (((View) v.getParent()).getId() != R.id.broadsheet_articleHolder) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static ViewGroup holder(View inside) {
        View v = inside;
        // The starting view is also checked, so a holder passed in is returned as it is.
        while (v.getId() != R.id.broadsheet_articleHolder) {
            v = (View) v.getParent();
        }
        return (ViewGroup) v;
    }

    private static String footerName(View article) {
        return ((TextView) article.findViewById(R.id.article_footer_username)).getText().toString();
    }

    private static ArrayList<SMArticle> streamArticles() throws Exception {
        // Carries the list out of the callback, which the factory calls from outside this method.
        final AtomicReference<ArrayList<SMArticle>> articles = new AtomicReference<>();
        AppDataTestSupport.sync();
        SMArticleFactory.getFactoryForStream("1").getNewArticles(new Delegate<ArrayList<SMArticle>>() {
            public void success(ArrayList<SMArticle> result) {
                articles.set(result);
            }

            public void failure(Exception e) {
                // A failure turns into an AssertionError, so a failed fetch ends the test instead
                // of leaving the reference unset.
                throw new AssertionError(e);
            }
        }, Robolectric.buildActivity(android.app.Activity.class).setup().get());
        // Returns once the success callback has set the list.
        return AppDataTestSupport.await(articles);
    }
}
