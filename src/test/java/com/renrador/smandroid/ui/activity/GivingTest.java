/*
 * Walks the giving flow from Home. In region 2, location 21, giving opens BoltBmlActivity pages;
 * in location 11 an http connection string opens the browser. tap clicks a row by its text, waits
 * for the next activity to start, creates it and settles. fields gathers a page's visible EditText
 * views in view-tree order, so an index names a form field. The main test logs in, steps through
 * the amount and card pages, then fetches the payment page from the started URL and feeds its
 * return link to IntentFilterActivity, which starts Home. The other tests cover login validation,
 * the event list's giving button, hidden buttons, a refused authorisation and a return while the
 * app is already running.
 */
package com.renrador.smandroid.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.renrador.smandroid.AppScreens;
import com.renrador.smandroid.R;
import com.renrador.smandroid.data.AppDataTestSupport;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Giving through the channel's BML pages, from Home's giving button to the return on the app's URL scheme. */
@RunWith(RobolectricTestRunner.class)
public class GivingTest {

    @Before
    public void setUp() throws Exception {
        AppDataTestSupport.freshAppAndStandIn();
        AppScreens.startStandIns();
    }

    private static List<EditText> fields(Activity page) {
        return edits(page.getWindow().getDecorView(), new ArrayList<EditText>());
    }

    /**
     * Walks the tree depth first, adding a view before its children; only each view's own
     * visibility is checked, so an EditText under a hidden parent still counts.
     */
    private static List<EditText> edits(View v, List<EditText> out) {
        if (v instanceof EditText && v.getVisibility() == View.VISIBLE) {
            out.add((EditText) v);
        }
        // The instanceof test is in the loop condition, so a plain view runs no iterations.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            edits(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** Taps a row and creates the page it opens once the page's request has answered. */
    private static BoltBmlActivity tap(final BoltBmlActivity page, String row) throws Exception {
        AppScreens.click(page.getWindow().getDecorView(), row);
        AppScreens.until(() -> shadowOf(page).peekNextStartedActivity() != null);
        BoltBmlActivity next = AppScreens.next(page, BoltBmlActivity.class);
        // Settling lets the new page's content load before callers read its texts or fields.
        AppScreens.settle();
        return next;
    }

    private static List<String> texts(Activity page) {
        return AppScreens.texts(page.getWindow().getDecorView());
    }

    private static BoltBmlActivity givingStart(HomeActivity home) throws Exception {
        final View giving = home.findViewById(R.id.ActionBarIconProfile);
        // The profile icon is Home's giving button; it is not visible at first, so clicking before
        // it shows would do nothing.
        AppScreens.until(() -> giving.getVisibility() == View.VISIBLE);
        giving.performClick();
        BoltBmlActivity start = AppScreens.next(home, BoltBmlActivity.class);
        AppScreens.settle();
        return start;
    }

    @Test
    public void aGiftGoesFromLoginThroughTheContractStepsToThePaymentAndBackHome() throws Exception {
        BoltBmlActivity start = givingStart(AppScreens.homeInRegion("2", "21"));
        assertTrue(texts(start).toString(), texts(start).containsAll(List.of("Support SM Charity Trust", "Log in", "Give without an account")));

        BoltBmlActivity login = tap(start, "Log in");
        // Field 0 is the email and field 1 the password, in view order.
        fields(login).get(0).setText("jane@example.org");
        fields(login).get(1).setText("secret1");
        final BoltBmlActivity account = tap(login, "Log in");
        // The account page fills in the user's name only after it loads.
        AppScreens.until(() -> texts(account).contains("Jane"));

        BoltBmlActivity give = tap(account, "Give now");
        final BoltBmlActivity amount = tap(give, "Continue");
        AppScreens.until(() -> texts(amount).contains("Amount (£)"));
        fields(amount).get(0).setText("25.00");
        final BoltBmlActivity card = tap(amount, "Next");
        AppScreens.until(() -> texts(card).contains("Card number"));
        // Fields 0 to 2 are card number, expiry and security code.
        fields(card).get(0).setText("4111111111111111");
        fields(card).get(1).setText("12/30");
        fields(card).get(2).setText("123");
        final BoltBmlActivity confirm = tap(card, "Next");

        AppScreens.click(confirm.getWindow().getDecorView(), "Pay by card");
        AppScreens.until(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent payment = shadowOf(confirm).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, payment.getAction());
        // Pay by card hands off to the browser with an ACTION_VIEW intent to the auth URL, not to
        // a web view.
        assertTrue(payment.getDataString(), payment.getDataString().startsWith("https://localhost/pay/auth/"));

        // the browser shows the stand-in's payment page (unpaid) and follows its link back to the app
        String page;
        // The test fetches the URL over HTTP and decodes it as UTF-8, doing the browser's part.
        try (InputStream in = new URL(payment.getDataString()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page, page.contains("Unpaid"));
        // The first href on the page is taken as the link back into the app.
        Matcher back = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, back.find());
        Intent returned = new Intent(Intent.ACTION_VIEW, Uri.parse(back.group(1)));
        // Resolving through the package manager proves the manifest's intent filter claims the
        // link; the explicit class name then lets Robolectric build that activity.
        assertEquals(IntentFilterActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(returned, 0).activityInfo.name);
        returned.setClassName(RuntimeEnvironment.getApplication(), IntentFilterActivity.class.getName());
        IntentFilterActivity filter = Robolectric.buildActivity(IntentFilterActivity.class, returned).setup().get();
        // Here the filter starts Home and finishes; compare the last test, which marks the
        // activity as not the task root.
        assertEquals(HomeActivity.class.getName(), shadowOf(filter).getNextStartedActivity().getComponent().getClassName());
        assertTrue(filter.isFinishing());
    }

    @Test
    public void theLoginFormValidatesBeforeItPostsAndAWrongPasswordIsTold() throws Exception {
        final BoltBmlActivity login = tap(givingStart(AppScreens.homeInRegion("2", "21")), "Log in");
        AppScreens.click(login.getWindow().getDecorView(), "Log in");
        AppScreens.settle();
        // Submitting an empty form sets an error on the email field and posts nothing, so no page
        // is started.
        assertEquals("Enter your email", String.valueOf(fields(login).get(0).getError()));
        assertNull(shadowOf(login).peekNextStartedActivity());

        fields(login).get(0).setText("jane@example.org");
        fields(login).get(1).setText("wrong");
        AppScreens.click(login.getWindow().getDecorView(), "Log in");
        // A wrong password comes back as an alert dialog, and no page is started.
        AppScreens.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Check your email and password"));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void theEventListsGivingButtonOpensTheSamePages() throws Exception {
        HomeActivity home = AppScreens.homeInRegion("2", "21");
        final View button = home.findViewById(R.id.button2);
        // The event list's giving button is usable only once it turns clickable; it opens the page
        // resource "default".
        AppScreens.until(() -> button.isClickable());
        button.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(BoltBmlActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("default", opened.getStringExtra(BoltBmlActivity.INTENT_EXTRA_PAGE_RESOURCE_ID));

        // after a rotation the destroyed event list no longer follows giving updates
        home.recreate();
        AppScreens.settle();
        // Setting the giving context to null is the update the old, destroyed list must no longer
        // react to; its button keeps its clickable state.
        com.renrador.smandroid.data.factory.SMGivingFactory.getInstance().setGivingContext(null);
        assertTrue(button.isClickable());
    }

    @Test
    public void anHttpConnectionStringOpensTheBrowserAndNoneHidesTheButtons() throws Exception {
        HomeActivity home = AppScreens.homeInRegion("1", "11");
        final View giving = home.findViewById(R.id.ActionBarIconProfile);
        assertEquals(View.VISIBLE, giving.getVisibility());
        giving.performClick();
        // For location 11, both the icon and the event list's button open the same browser URL.
        assertEquals("http://localhost:8180/give/11", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.button2).performClick();
        assertEquals("http://localhost:8180/give/11", shadowOf(home).getNextStartedActivity().getDataString());

        final View buttons = (View) home.findViewById(R.id.button2).getParent();
        // Location 12 has no connection string, so the event list's button row and the action bar
        // icon both go GONE.
        com.renrador.smandroid.data.factory.SMConfigFactory.getFactory().setCurrentLocation("1", "12");
        AppScreens.until(() -> buttons.getVisibility() == View.GONE && giving.getVisibility() == View.GONE);
    }

    @Test
    public void aRefusedBoltAuthorisationSettlesGivingAndStopsTheProgress() throws Exception {
        // location 21's Bolt connection string with an API key the Bolt stand-in does not know
        stubs.AppApiServer.putResource("CONFIGURATION", "1", stubs.AppApiServer.getPayload("CONFIGURATION", "1")
                .replace("v000000+0123456789abcdef0123456789abcdef@", "v000000+ffffffffffffffffffffffffffffffff@"));
        HomeActivity home = AppScreens.homeInRegion("2", "21");
        final View progress = home.findViewById(R.id.ActionBarProgressBar);
        // The progress bar must stop even though authorisation failed, and the giving icon stays
        // hidden.
        AppScreens.until(() -> progress.getVisibility() == View.GONE);
        assertEquals(View.GONE, home.findViewById(R.id.ActionBarIconProfile).getVisibility());
    }

    @Test
    public void theReturnToARunningAppOnlyClosesTheFilter() {
        Intent returned = new Intent(Intent.ACTION_VIEW, Uri.parse("sampleapp://giving/cancel"))
                .setClassName(RuntimeEnvironment.getApplication(), IntentFilterActivity.class.getName());
        org.robolectric.android.controller.ActivityController<IntentFilterActivity> c = Robolectric.buildActivity(IntentFilterActivity.class, returned);
        // Set before setup so onCreate sees a task that is not the root, as when the app is
        // already running; the filter then finishes without starting Home.
        shadowOf(c.get()).setIsTaskRoot(false);
        IntentFilterActivity filter = c.setup().get();
        assertNull(shadowOf(filter).getNextStartedActivity());
        assertTrue(filter.isFinishing());
    }
}
