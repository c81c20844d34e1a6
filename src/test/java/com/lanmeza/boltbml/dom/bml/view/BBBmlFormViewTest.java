/*
 * Checks BML form views. The form page from bml_form.json must show its questions, and its date
 * field must take no focus but open a date picker when tapped. Continue must start nothing while
 * the email fails validation. Once the email is valid, each answer must be stored in the form's
 * values and the "done" page started. A second test builds a month/year spinner view on its own
 * over a plain values map, and checks it reads and writes a year-month string such as "2030-07".
 */
package com.lanmeza.boltbml.dom.bml.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.lanmeza.boltapi.android.BABoltBmlActivity;
import com.lanmeza.boltbml.BmlTestPages;
import com.lanmeza.boltbml.config.BBFileConfigFactory;
import com.lanmeza.boltbml.dom.bml.view.question.BBBmlMMYYYYSpinnerView;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BBBmlFormViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final BmlTestPages pages = new BmlTestPages();
    private BBFileConfigFactory config;

    @Before
    public void setUp() throws Exception {
        config = BmlTestPages.configFactory(tmp.getRoot(), "/com/lanmeza/boltbml/bml_form.json");
    }

    @After
    public void tearDown() {
        pages.closeAll();
    }

    @Test
    public void formEditRowShowsTheQuestionsAndFormValidFollowsTheRules() throws Exception {
        BABoltBmlActivity a = pages.open(BmlTestPages.intent(config, "start", null));
        View root = a.findViewById(com.lanmeza.boltapi.R.id.BAbbMainContent);
        List<String> texts = BmlTestPages.texts(root);
        // Only containment is checked, not order, so these texts may appear anywhere on the page.
        for (String t : new String[] {"Your details", "Email", "Expiry", "07/30", "News: send me news", "Size", "Large", "Frequency",
                "Once", "Monthly", "Note", "Gift aid & thanks", "Find address", "Lookup", "Line 1", "City", "Postcode", "Continue"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }

        // the form is editable, yet a date field takes no focus: a tap opens its picker
        EditText born = BmlTestPages.find(root, EditText.class, View::hasOnClickListeners);
        assertFalse(born.isFocusable());
        born.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);

        EditText email = BmlTestPages.find(root, EditText.class, e -> "user@example.com".equals(String.valueOf(e.getHint())));
        // With an invalid email, Continue starts no activity and puts the rule's message on the
        // email field as its error.
        email.setText("not-an-email");
        BmlTestPages.click(root, "Continue");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Enter a valid email", String.valueOf(email.getError()));

        email.setText("ann@example.com");
        // The CheckBox and the Spinner are simply the first of their type in the tree; the radio
        // button is picked by its label.
        BmlTestPages.find(root, CheckBox.class, c -> true).performClick();
        BmlTestPages.find(root, RadioButton.class, r -> "Monthly".contentEquals(r.getText())).performClick();
        Spinner size = BmlTestPages.find(root, Spinner.class, s -> true);
        // Index 1 selects the second option, which the form stores as "S".
        size.setSelection(1);
        BmlTestPages.click(root, "Continue");

        // A valid email clears the field's error and lets Continue start the "done" page.
        assertNull(email.getError());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("done", next.getStringExtra(BABoltBmlActivity.INTENT_EXTRA_PAGE_ID));
        Map<String, Object> bmd = ((BBBmlFormView) BmlTestPages.env(a).getBml("form")).getValues();
        assertEquals("ann@example.com", bmd.get("contact.email"));
        // Answers are stored as form codes: the expiry as "2030-07", the checked box as "TRUE",
        // and the "Monthly" radio as "MONTHLY".
        assertEquals("2030-07", bmd.get("contact.expiry"));
        assertEquals("TRUE", bmd.get("contact.news"));
        assertEquals("MONTHLY", bmd.get("contact.freq"));
        assertEquals("S", bmd.get("contact.size"));
    }

    @Test
    public void mmyyyySpinnerViewShowsAndWritesMonthAndYear() {
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        Map<String, Object> bmd = new java.util.HashMap<>();
        bmd.put("expiry", "2030-07");
        Map<String, Object> field = new java.util.HashMap<>();
        field.put("id", "expiry");
        field.put("name", "Expiry");
        // Builds the view with no page around it, over a BBDefaultBmlEnv that holds bmd, so the
        // view reads and writes that map directly.
        BBBmlMMYYYYSpinnerView view = new BBBmlMMYYYYSpinnerView(new com.lanmeza.boltbml.dom.bml.node.BBBmlMMYYYYNode(field),
                new com.lanmeza.boltbml.dom.bml.BBDefaultBmlEnv(activity, bmd, new com.lanmeza.boltbml.validation.BBBmlValidationService(), null));

        // The month spinner is the first Spinner in the layout, and the year spinner is its
        // sibling at index 1 in the same parent.
        Spinner month = BmlTestPages.find(view.getLayout(), Spinner.class, s -> true);
        assertEquals("07", month.getSelectedItem().toString());
        assertEquals("2030", ((Spinner) ((android.view.ViewGroup) month.getParent()).getChildAt(1)).getSelectedItem().toString());
        // Index 11 is the twelfth month; once the looper has run the selection callback, the
        // stored value becomes "2030-12" and the year is unchanged.
        month.setSelection(11);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("2030-12", bmd.get("expiry"));
    }
}
