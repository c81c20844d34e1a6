/*
 * Opens BML pages wired to a real BARequestFactory. On one page, clicking Find stores an API reply
 * in a variable shown on screen. On the other, an address lookup offers choices, and the chosen
 * entry fills the form's address fields. open starts BoltServer, builds the factory, and opens the
 * resource's "start" page. tearDown closes every page so none outlives its test.
 */
package com.lanmeza.boltbml.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.lanmeza.boltapi.android.BABoltBmlActivity;
import com.lanmeza.boltapi.api.BARequestFactory;
import com.lanmeza.boltbml.BmlTestPages;
import com.lanmeza.boltbml.dom.bml.view.BBBmlFormView;

import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.BoltServer;

/** The BML engine's calls to the Bolt stand-in through BARequestFactory. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BBBoltRequestTest {

    /**
     * Gives each test a fresh folder, so configFactory's copy to "default" never meets an existing
     * file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final BmlTestPages pages = new BmlTestPages();

    @After
    public void tearDown() {
        pages.closeAll();
    }

    private BABoltBmlActivity open(String resource) throws Exception {
        BoltServer.start();
        // The host and key are set directly here rather than parsed from a connection string; the
        // key is the same one that appears in BmlTestPages.CONNECTION.
        BARequestFactory requests = new BARequestFactory()
                .withContext(RuntimeEnvironment.getApplication())
                .withRequestHostname("https://localhost")
                .withRequestAuthorisation("0123456789abcdef0123456789abcdef:")
                .withDefaultExecutorService();
        return pages.open(BmlTestPages.intent(BmlTestPages.configFactory(tmp.getRoot(), resource), "start", requests));
    }

    @Test
    public void apiRequestActionStoresTheReplyInAVariable() throws Exception {
        BABoltBmlActivity a = open("/com/lanmeza/boltbml/bml_api.json");
        View root = a.findViewById(com.lanmeza.boltapi.R.id.BAbbMainContent);
        // Before any click, "-" is among the visible texts; after Find is clicked, the reply text
        // must appear within await's ten seconds.
        assertTrue(BmlTestPages.texts(root).contains("-"));

        BmlTestPages.click(root, "Find");
        assertTrue(BmlTestPages.await(() -> BmlTestPages.texts(root).contains("Buckingham Palace")));
    }

    @Test
    public void addressLookupFillsTheAddressLines() throws Exception {
        BABoltBmlActivity a = open("/com/lanmeza/boltbml/bml_form.json");
        View root = a.findViewById(com.lanmeza.boltapi.R.id.BAbbMainContent);
        // The search field is found by its hint, and Lookup is clicked on the matched view itself
        // rather than through click().
        BmlTestPages.find(root, EditText.class, e -> "Find address".equals(String.valueOf(e.getHint()))).setText("SW1A 1AA");
        BmlTestPages.findText(root, "Lookup").performClick();

        // The lookup replies asynchronously, so await polls until a dialog of choices appears;
        // clicking item 0 copies that address into the form.
        assertTrue(BmlTestPages.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog choices = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Buckingham Palace", choices.getListView().getAdapter().getItem(0).toString());
        choices.getListView().performItemClick(null, 0, 0);

        // Values are read from the view named "form": line1 holds the address, line3 the city, and
        // line4 the postcode typed into the search field.
        Map<String, Object> bmd = ((BBBmlFormView) BmlTestPages.env(a).getBml("form")).getValues();
        assertEquals("Buckingham Palace", bmd.get("contact.home.line1"));
        assertEquals("London", bmd.get("contact.home.line3"));
        assertEquals("SW1A 1AA", bmd.get("contact.home.line4"));
    }
}
