/*
 * Opens an author's profile three ways, by tapping an article's footer name in the Social stream,
 * by tapping a speaker on an event's detail screen, or by opening a stream after the author
 * resource a2 is replaced with a name-only one, and checks what AuthorActivity shows. The checks
 * cover the name, the bio, the image, the labels of the rows in author_list and the view intent
 * the website row starts. The private helper rows drops the arrow labels, and row climbs from a
 * label to the view that handles the tap. Each test starts from fresh app data, and the resource
 * factory's checker is stopped after each one.
 */
package com.renrador.smandroid.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrador.smandroid.AppScreens;
import com.renrador.smandroid.R;
import com.renrador.smandroid.data.AppDataTestSupport;
import com.renrador.smandroid.data.factory.SMResourceFactory;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AppApiServer;

/** An author's profile, from an article or an event's speaker: name, bio, image, follow rows, website. */
@RunWith(RobolectricTestRunner.class)
public class AuthorTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from the same app data and opens its screens
        // afresh.
        AppDataTestSupport.freshAppAndStandIn();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, whether it passed or failed, so the checker of the
        // shared SMResourceFactory is stopped each time.
        SMResourceFactory.getFactory().stopChecker();
    }

    @Test
    public void anArticlesAuthorOpensTheirProfile() throws Exception {
        BroadsheetActivity broadsheet = BroadsheetTest.openStream("Social");
        // BroadsheetTest.shown gives the whole article view around the tweet text, and within it
        // the footer's user name is the view that opens the author screen.
        BroadsheetTest.shown(broadsheet, "Doors open at 9! #summer http://t.co/a1").findViewById(R.id.article_footer_username).performClick();
        AuthorActivity author = AppScreens.next(broadsheet, AuthorActivity.class);
        // The image arrives after the screen opens, so the text checks below wait until the image
        // view has a drawable.
        AppScreens.until(() -> ((ImageView) author.findViewById(R.id.author_image)).getDrawable() != null);

        List<String> texts = AppScreens.texts(author.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Ann Lee", "Speaker and writer.")));
        // The whole list is compared, so both the order of the rows and the absence of any other
        // row are checked; the Twitter row names the handle while the Instagram row does not.
        assertEquals(Arrays.asList("Follow @annlee on Twitter", "Follow on Instagram", "Visit website"),
                rows(author));

        row(author, "Visit website").performClick();
        // The website row does not open a screen of the app; it hands an ACTION_VIEW intent
        // carrying the site's address to the system.
        Intent site = shadowOf(author).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://localhost:8180/web/a1", site.getDataString());
    }

    @Test
    public void aSpeakersProfileShowsOnlyWhatTheAuthorHas() throws Exception {
        // Synced first because this test builds the event detail screen straight from an event id
        // instead of going through the home screen, as the other tests do.
        AppDataTestSupport.sync();
        AuthorActivity ben = speaker("Ben Ray");
        assertTrue(AppScreens.texts(ben.getWindow().getDecorView()).contains("Musician."));
        // With no Twitter row, only the Instagram and website rows remain for this speaker.
        assertEquals(Arrays.asList("Follow on Instagram", "Visit website"), rows(ben));
    }

    @Test
    public void anAuthorKnownByNameAloneShowsNoBioImageOrRows() throws Exception {
        // The author resource a2 is replaced before the stream opens, so the author tapped below
        // has only an id and a name.
        AppApiServer.putResource("AUTHOR", "a2", "{\"authorId\":\"a2\",\"name\":\"Ben Ray\"}");
        BroadsheetActivity broadsheet = BroadsheetTest.openStream("Social");
        BroadsheetTest.shown(broadsheet, "Sound check").findViewById(R.id.article_footer_username).performClick();
        AuthorActivity bare = AppScreens.next(broadsheet, AuthorActivity.class);
        // There is no image to wait for here, so the screen is only settled before the checks.
        AppScreens.settle();
        assertTrue(AppScreens.texts(bare.getWindow().getDecorView()).contains("Ben Ray"));
        // The bio text, the image and the image's separator are all hidden rather than left empty.
        for (int id : new int[] {R.id.author_text, R.id.author_image, R.id.author_image_separator}) {
            assertEquals(View.GONE, bare.findViewById(id).getVisibility());
        }
        // No follow or website row is added at all.
        assertEquals(0, ((ViewGroup) bare.findViewById(R.id.author_list)).getChildCount());
    }

    private static AuthorActivity speaker(String name) throws Exception {
        Intent detail = new Intent().putExtra(EventDetailActivity.INTENT_EXTRA_EVENT_ID, "101");
        final EventDetailActivity event = Robolectric.buildActivity(EventDetailActivity.class, detail).setup().get();
        // Both the speaker's name and the map image must be present before the row is tapped.
        AppScreens.until(() -> AppScreens.withText(event.getWindow().getDecorView(), name) != null
                // no map request left in flight for the next test
                && ((ImageView) event.findViewById(R.id.event_detail_map_image)).getDrawable() != null);
        // The speaker's row, found by climbing from the name to the nearest view with a click
        // listener, opens that speaker's AuthorActivity.
        row(event, name).performClick();
        AuthorActivity author = AppScreens.next(event, AuthorActivity.class);
        AppScreens.settle();
        return author;
    }

    /** The follow and website rows' labels (without their arrows). */
    private static List<String> rows(AuthorActivity author) {
        List<String> texts = AppScreens.texts(author.findViewById(R.id.author_list));
        // Each row also shows a ">" label; with every one of those removed, the list holds one
        // label per row, in display order.
        texts.removeIf(">"::equals);
        return texts;
    }

    /** The clickable row around the text. */
    private static View row(android.app.Activity activity, String text) {
        View v = AppScreens.withText(activity.getWindow().getDecorView(), text);
        // The message is the missing text, so a failure shows which label was not on screen.
        assertNotNull(text, v);
        // The label itself may have no listener, so the loop walks up through the parents until it
        // reaches the first view that does.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }
}
