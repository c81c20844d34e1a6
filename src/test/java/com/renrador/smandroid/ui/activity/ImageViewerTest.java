/*
 * Opens ImageViewerActivity from the Broadsheet's Social stream, using BroadsheetTest helpers, and
 * once directly from an intent. It checks the ViewPager pages' texts, the title bar, the footer
 * and the caption panel. page finds a pager page by its left edge, because pages sit side by side
 * at multiples of the pager's width whatever their child order. Native graphics mode lets images
 * decode and views measure at real pixel sizes, which the drawable and height checks rely on.
 */
package com.renrador.smandroid.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrador.smandroid.AppScreens;
import com.renrador.smandroid.R;
import com.renrador.smandroid.data.AppDataTestSupport;
import com.renrador.smandroid.data.dom.article.SMArticleImage;
import com.renrador.smandroid.data.factory.SMResourceFactory;
import com.renrador.smandroid.ui.view.ExpandablePanel;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The image viewer pages through an album's, an image tweet's or an event's maps' images with their captions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerTest {

    @Before
    public void setUp() throws Exception {
        AppDataTestSupport.freshAppAndStandIn();
    }

    @After
    public void tearDown() {
        SMResourceFactory.getFactory().stopChecker();
    }

    @Test
    public void anAlbumOpensTheViewerThatPagesThroughItsPhotosWithCaptions() throws Exception {
        BroadsheetActivity broadsheet = BroadsheetTest.openStream("Social");
        BroadsheetTest.shown(broadsheet, "Conference photos").findViewById(R.id.article_image_img).performClick();
        ImageViewerActivity viewer = AppScreens.next(broadsheet, ImageViewerActivity.class);
        // Settling lets the pager create its pages and load their images before they are read.
        AppScreens.settle();

        assertEquals("Conference photos", text(viewer, R.id.image_viewer_title));
        ViewPager pager = viewer.findViewById(R.id.image_viewer_pager);
        List<String> first = AppScreens.texts(page(pager, 0));
        // Each album page shows "n of total" next to its own caption.
        assertTrue(first.toString(), first.contains("1 of 2") && first.contains("Crowd"));
        // the page's image is decoded and shown, and its spinner is gone
        assertTrue(((ImageView) page(pager, 0).findViewById(R.id.imagedetail_image)).getDrawable() != null);
        assertEquals(View.GONE, page(pager, 0).findViewById(R.id.imagedetail_progressbar).getVisibility());
        // After the switch, page 1 is the child laid out one pager width from the left.
        pager.setCurrentItem(1);
        AppScreens.settle();
        List<String> second = AppScreens.texts(page(pager, 1));
        assertTrue(second.toString(), second.contains("2 of 2") && second.contains("Stage"));
    }

    @Test
    public void anImageTweetShowsAloneAndAnEventsMapsTakeTheirPageTitles() throws Exception {
        BroadsheetActivity broadsheet = BroadsheetTest.openStream("Social");
        BroadsheetTest.shown(broadsheet, "Stage is ready").findViewById(R.id.article_image_img).performClick();
        ImageViewerActivity tweet = AppScreens.next(broadsheet, ImageViewerActivity.class);
        AppScreens.settle();
        ViewPager pager = tweet.findViewById(R.id.image_viewer_pager);
        // A single image gets one page and no "1 of 1" counter, only its caption.
        assertEquals(1, pager.getAdapter().getCount());
        List<String> caption = AppScreens.texts(page(pager, 0));
        assertTrue(caption.toString(), caption.contains("Stage is ready") && !caption.contains("1 of 1"));

        // The event's map opens the viewer with the title bar showing each map page's title in
        // turn.
        BroadsheetTest.article(BroadsheetTest.articles(broadsheet), "Maps").findViewById(R.id.article_event_map).performClick();
        ImageViewerActivity maps = AppScreens.next(broadsheet, ImageViewerActivity.class);
        AppScreens.settle();
        // the event's name stands in the footer instead of an author
        assertEquals("Summer Conference", text(maps, R.id.article_footer_username));
        assertEquals(View.GONE, maps.findViewById(R.id.article_footer_img).getVisibility());
        assertEquals("Ground floor", text(maps, R.id.image_viewer_title));
        ((ViewPager) maps.findViewById(R.id.image_viewer_pager)).setCurrentItem(1);
        AppScreens.settle();
        assertEquals("Level 1", text(maps, R.id.image_viewer_title));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void aLongCaptionShowsCollapsedAndATapExpandsItOverTheDimmedImage() throws Exception {
        SMArticleImage image = new SMArticleImage();
        image.setImageURL("http://localhost:8180/images/long.png");
        // new char[40] is forty '\0' characters, each replaced by the line, giving forty lines
        // joined by <br/>.
        image.setTitle(new String(new char[40]).replace("\0", "A long caption line<br/>"));
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class,
                new Intent().putExtra(ImageViewerActivity.INTENT_ARTICLE, image)).setup().get();
        AppScreens.settle();
        ExpandablePanel panel = viewer.findViewById(R.id.article_footer_expandable_panel);
        // The panel's own height is its collapsed size; its first child's height is the full text
        // height.
        int collapsed = panel.getHeight();
        int full = panel.getChildAt(0).getHeight();
        assertTrue(collapsed + " < " + full, collapsed > 0 && collapsed < full);

        panel.performClick();
        // Expanding dims the image behind the caption with an alpha animation.
        assertTrue(viewer.findViewById(R.id.imagedetail_image).getAnimation() instanceof AlphaAnimation);
        // Advances the main looper one second so the expand animation runs to the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(full, panel.getHeight());

        // A second tap collapses the panel back to exactly its first height.
        panel.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(collapsed, panel.getHeight());
        assertFalse(panel.isExpanded());
    }

    private static String text(ImageViewerActivity viewer, int id) {
        return ((TextView) viewer.findViewById(id)).getText().toString();
    }

    /** The pager's page for this position (its pages are laid side by side). */
    private static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // getLeft is the layout position and ignores scrolling, so position p sits at p times
            // the width, e.g. 1 at one width.
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        // Fails the test when no child sits at that offset, as for a page the pager has not
        // created.
        throw new AssertionError("no page " + position);
    }
}
