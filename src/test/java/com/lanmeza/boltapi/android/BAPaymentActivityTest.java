/*
 * Robolectric tests that open the payment flow through
 * BAPaymentActivityFactory.startPaymentActivity against BoltServer and then walk its
 * BABoltBmlActivity pages. The start helper blocks until the completion callback fires and returns
 * its error, so null means a page was opened. The next helper clicks a row by its text and builds
 * whatever activity that click started, which lets a test chain pages. The first test follows the
 * start page, the login page and the account page, then the return on the app's URL scheme through
 * BAIntentFilterActivity. The second checks that a refused key and a non-Bolt string both fail
 * without starting anything.
 */
package com.lanmeza.boltapi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.lanmeza.boltapi.api.BAApiConnectionString;
import com.lanmeza.boltbml.BmlTestPages;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.BoltServer;

/** The library's payment activity, opened by a caller through BAPaymentActivityFactory, and its return. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BAPaymentActivityTest {

    /**
     * A Bolt connection string in the version+key@host/channel form that BAApiConnectionString
     * parses; the second test alters its key.
     */
    private static final String CHANNEL = "v000000+0123456789abcdef0123456789abcdef@localhost/smgiving";

    private static Exception start(Activity caller, String connection) throws Exception {
        // The error is wrapped in an array, so a callback with a null error still makes done
        // non-null, which is what the await below polls for.
        final AtomicReference<Object[]> done = new AtomicReference<>();
        new BAPaymentActivityFactory().startPaymentActivity(caller, BABoltBmlActivity.class,
                BAApiConnectionString.connectionStringForVersion(connection), "en", "sampleapp",
                new HashMap<String, Object>(), false, (e, v) -> done.set(new Object[] {e}));
        assertTrue(BmlTestPages.await(() -> done.get() != null));
        return (Exception) done.get()[0];
    }

    /**
     * getNextStartedActivity consumes the intent that peekNextStartedActivity saw, so a later call
     * waits for a newer start.
     */
    private static BABoltBmlActivity next(Activity page, String row) throws Exception {
        BmlTestPages.click(page.findViewById(com.lanmeza.boltapi.R.id.BAbbMainContent), row);
        assertTrue(BmlTestPages.await(() -> shadowOf(page).peekNextStartedActivity() != null));
        return Robolectric.buildActivity(BABoltBmlActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    @Test
    public void startPaymentActivityOpensTheChannelsStartPage() throws Exception {
        BoltServer.start();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(start(caller, CHANNEL));

        // The factory starts the page from the caller, so the intent is read from the caller's
        // shadow.
        Intent opened = shadowOf(caller).getNextStartedActivity();
        assertEquals("start", opened.getStringExtra(BABoltBmlActivity.INTENT_EXTRA_PAGE_ID));
        BAPaymentActivityFactory.BmlContext data = (BAPaymentActivityFactory.BmlContext) opened.getSerializableExtra(BABoltBmlActivity.INTENT_EXTRA_BB_BML_DATA);
        assertTrue(data.getGetAuthenticateResponse().isSuccess());
        ActivityController<BABoltBmlActivity> page = Robolectric.buildActivity(BABoltBmlActivity.class, opened).setup();
        // The condition never holds, so this call only spends await's full wait before the texts
        // are read; its result is ignored.
        BmlTestPages.await(() -> false);
        View root = page.get().findViewById(com.lanmeza.boltapi.R.id.BAbbMainContent);
        List<String> texts = BmlTestPages.texts(root);
        assertTrue(texts.toString(), texts.containsAll(List.of("Support SM Charity Trust", "Log in", "Give without an account")));

        // the login page's request signs in against the stand-in and opens the account page
        BABoltBmlActivity login = next(page.get(), "Log in");
        BmlTestPages.find(login.getWindow().getDecorView(), EditText.class, v -> true).setText("jane@example.org");
        // The first field already holds text, so this find picks the first field still empty.
        BmlTestPages.find(login.getWindow().getDecorView(), EditText.class, v -> v.length() == 0).setText("secret1");
        View account = next(login, "Log in").getWindow().getDecorView();
        assertTrue(BmlTestPages.await(() -> BmlTestPages.texts(account).contains("Jane")));
        // The start page is torn down before the return from the browser is tested.
        page.pause().stop().destroy();

        // the browser comes back on the app's URL scheme: the filter opens the app and closes
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("sampleapp://giving/cancel"))
                .setClass(RuntimeEnvironment.getApplication(), BAIntentFilterActivity.class);
        // Building the filter activity with the URL-scheme intent runs its handling in setup.
        BAIntentFilterActivity filter = Robolectric.buildActivity(BAIntentFilterActivity.class, back).setup().get();
        // The filter must start the app's own launch intent, compared by component.
        assertEquals(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()).getComponent(),
                shadowOf(filter).getNextStartedActivity().getComponent());
        assertTrue(filter.isFinishing());
    }

    @Test
    public void aChannelThatRefusesTheKeyOrANonBoltStringOpensNothing() throws Exception {
        BoltServer.start();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Changing digits of the key makes the server refuse it: start returns an error whose text
        // includes 1104.
        assertTrue(String.valueOf(start(caller, CHANNEL.replace("0123", "9999"))).contains("1104"));
        // An HTTP connection string fails with IllegalArgumentException.
        assertTrue(start(caller, "https://localhost/pay/smgiving") instanceof IllegalArgumentException);
        // Neither failure started an activity on the caller.
        assertNull(shadowOf(caller).getNextStartedActivity());
    }
}
