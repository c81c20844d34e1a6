/*
 * Renders pages from bml_app.json and checks the exact visible text they produce. It also checks
 * that a page action starts a new activity carrying the next page id, and that the back action
 * finishes only the current activity. A third test checks that conditions, texts and object lists
 * resolve against the page's variables. No request factory is passed, so none of these pages makes
 * API calls.
 */
package com.lanmeza.boltbml.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.lanmeza.boltapi.android.BABoltBmlActivity;
import com.lanmeza.boltbml.BmlTestPages;
import com.lanmeza.boltbml.R;
import com.lanmeza.boltbml.config.BBFileConfigFactory;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BBEnvironmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final BmlTestPages pages = new BmlTestPages();
    /**
     * Rebuilt before each test from the same resource in a fresh temporary folder.
     */
    private BBFileConfigFactory config;

    @Before
    public void setUp() throws Exception {
        config = BmlTestPages.configFactory(tmp.getRoot(), "/com/lanmeza/boltbml/bml_app.json");
    }

    @After
    public void tearDown() {
        pages.closeAll();
    }

    private View content(BABoltBmlActivity a) {
        return a.findViewById(com.lanmeza.boltapi.R.id.BAbbMainContent);
    }

    @Test
    public void rendersTheStartPageWithSectionsAndRows() {
        BABoltBmlActivity a = pages.open(BmlTestPages.intent(config, "start", null));
        // The list is compared exactly and in order, because texts walks the tree depth first;
        // "Start page\nSecond line" is one TextView that keeps its line break.
        assertEquals(Arrays.asList("Welcome", "Hello", "Start page\nSecond line", "Status", "Open", "Go to second", "Thanks for visiting"),
                BmlTestPages.texts(content(a)));
    }

    @Test
    public void pageActionOpensTheNextPageAndBackReturns() {
        BABoltBmlActivity home = pages.open(BmlTestPages.intent(config, "start", null));
        BmlTestPages.click(content(home), "Go to second");

        // Robolectric records the started intent but does not launch it, so the test reads the
        // page id from the intent and opens the second page by hand.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("second", next.getStringExtra(BABoltBmlActivity.INTENT_EXTRA_PAGE_ID));
        BABoltBmlActivity second = pages.open(next);
        assertTrue(BmlTestPages.texts(content(second)).contains("Second page"));

        BmlTestPages.click(content(second), "Back home");
        // Back finishes only the second activity, and the first stays open.
        assertTrue(second.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void conditionsTextsAndObjectListsEvaluateAgainstVariables() {
        BABoltBmlActivity a = pages.open(BmlTestPages.intent(config, "vars", null));
        List<String> texts = BmlTestPages.texts(content(a));
        // The list is exact, so an item whose condition fails must show no visible text, and the
        // order follows the layout.
        assertEquals(Arrays.asList("Ann", "Role admin", "Hi, Ann", "GIVE MORE", "3", "Over five", "Banana", "Cherry"), texts);
    }
}
