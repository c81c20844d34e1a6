/*
 * Loads stream 1 through SMArticleFactory after a sync from AppApiServer, checks the class each
 * item decodes to, then pages for older articles. Results come back through a Delegate: collect
 * stores the list in an AtomicReference and AppDataTestSupport.await waits until it is set, while
 * a failure becomes an AssertionError. getMoreArticles is called on the same factory after
 * getNewArticles, so it continues past the first page.
 */
package com.renrador.smandroid.data.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.renrador.smandroid.data.AppDataTestSupport;
import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.dom.article.SMArticle;
import com.renrador.smandroid.data.dom.article.SMArticleBlog;
import com.renrador.smandroid.data.dom.article.SMArticleEvent;
import com.renrador.smandroid.data.dom.article.SMArticleFacebookAlbum;
import com.renrador.smandroid.data.dom.article.SMArticleImage;
import com.renrador.smandroid.data.dom.article.SMArticleImageTweet;
import com.renrador.smandroid.data.dom.article.SMArticleInstagram;
import com.renrador.smandroid.data.dom.article.SMArticleTwitter;
import com.renrador.smandroid.data.dom.article.SMArticleVimeo;
import com.renrador.smandroid.data.dom.article.SMArticleYoutube;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SMArticleFactoryTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh app and syncs, so the resources the stream's items refer
        // to, such as event 101, are cached before the factory reads them.
        AppDataTestSupport.freshAppAndStandIn();
        AppDataTestSupport.sync();
    }

    @Test
    public void streamArticlesDecodeIntoTheirClassesAndPagingReturnsOlderOnes() throws Exception {
        // The article calls take an Activity, so a real one is built and set up.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SMArticleFactory factory = SMArticleFactory.getFactoryForStream("1");

        AtomicReference<ArrayList<SMArticle>> first = new AtomicReference<>();
        factory.getNewArticles(collect(first), activity);
        List<SMArticle> page = AppDataTestSupport.await(first);

        // The first nine items must decode in stream order to exactly these classes, for example
        // index 1 is a second tweet and index 8 the event article.
        List<Class<?>> expected = Arrays.<Class<?>>asList(SMArticleTwitter.class, SMArticleTwitter.class,
                SMArticleInstagram.class, SMArticleFacebookAlbum.class, SMArticleVimeo.class, SMArticleYoutube.class,
                SMArticleBlog.class, SMArticleImage.class, SMArticleEvent.class);
        for (int i = 0; i < expected.size(); i++) {
            assertSame("item " + i, expected.get(i), page.get(i).getClass());
        }
        // the past event's article is outside its publish window
        assertNull(page.get(9));
        // The null slot still counts, so the page holds 10 entries.
        assertEquals(10, page.size());
        // The second tweet's first media entry must decode as an image tweet.
        assertSame(SMArticleImageTweet.class, ((SMArticleTwitter) page.get(1)).getMedia().get(0).getClass());
        assertEquals("Ann Lee", page.get(0).getAuthor().name);
        assertEquals("Summer Conference", ((SMArticleEvent) page.get(8)).getEvent().getName());
        assertEquals(2, ((SMArticleFacebookAlbum) page.get(3)).getImages().size());

        AtomicReference<ArrayList<SMArticle>> more = new AtomicReference<>();
        // Called after the first page on the same factory, this returns the older items, here only
        // c11 and c12.
        factory.getMoreArticles(collect(more), activity);
        List<String> older = new ArrayList<>();
        for (SMArticle article : AppDataTestSupport.await(more)) {
            older.add(article.getArticleId());
        }
        assertEquals("[c11, c12]", older.toString());
    }

    /**
     * Adapts an AtomicReference to a Delegate: success stores the list for await, failure throws
     * AssertionError so a failed load surfaces as a test error.
     */
    private static Delegate<ArrayList<SMArticle>> collect(final AtomicReference<ArrayList<SMArticle>> ref) {
        return new Delegate<ArrayList<SMArticle>>() {
            public void success(ArrayList<SMArticle> articles) {
                ref.set(articles);
            }

            public void failure(Exception e) {
                throw new AssertionError(e);
            }
        };
    }
}
