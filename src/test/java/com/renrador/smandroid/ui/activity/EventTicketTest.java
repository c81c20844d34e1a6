/*
 * Checks where an event's ticket button leads, starting from Home in region 1, location 11. The
 * event helper taps an event by title and waits until its detail screen shows a given label, which
 * each test then clicks. For a channel-backed event the click starts BoltWebViewActivity with a
 * payment URL that carries the app's callback in authCompleteUrl. For an http connection string it
 * starts an ACTION_VIEW intent instead. The web view's client is called by hand to check which
 * URLs it loads itself and which one finishes the activity.
 */
package com.renrador.smandroid.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrador.smandroid.AppScreens;
import com.renrador.smandroid.R;
import com.renrador.smandroid.data.AppDataTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An event's pay button takes the ticket payment in a web view that closes on the callback URL. */
@RunWith(RobolectricTestRunner.class)
public class EventTicketTest {

    @Before
    public void setUp() throws Exception {
        AppDataTestSupport.freshAppAndStandIn();
        AppScreens.startStandIns();
    }

    /**
     * Opens Home in region "1", location "11", taps the event-list row whose text is title and
     * returns the detail activity it starts.
     */
    private static EventDetailActivity event(String title, String shown) throws Exception {
        HomeActivity home = AppScreens.homeInRegion("1", "11");
        AppScreens.click(home.findViewById(R.id.home_event_list_contentHolder), title);
        final EventDetailActivity detail = AppScreens.next(home, EventDetailActivity.class);
        // Callers click shown next, so wait until the label is in the view tree; clicking earlier
        // would find no view with that text.
        AppScreens.until(() -> AppScreens.texts(detail.getWindow().getDecorView()).contains(shown));
        return detail;
    }

    @Test
    public void thePayButtonOpensTheChannelsPaymentPageThatClosesOnTheCallback() throws Exception {
        final EventDetailActivity detail = event("Summer Conference", "Register");
        AppScreens.click(detail.getWindow().getDecorView(), "Register");
        // The web view is started some time after the click, hence the wait; peek, unlike get,
        // leaves the intent queued for AppScreens.next below.
        AppScreens.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent started = shadowOf(detail).peekNextStartedActivity();
        assertEquals("https://localhost/pay/smgiving?authCompleteUrl=sampleapp%3A%2F%2Feventdetail%2FpaymentComplete",
                started.getStringExtra(BoltWebViewActivity.INTENT_EXTRA_URL));
        // After the payment page has been started, the detail screen's loading overlay is hidden
        // again.
        assertEquals(View.GONE, detail.findViewById(R.id.loading_layout).getVisibility());

        BoltWebViewActivity web = AppScreens.next(detail, BoltWebViewActivity.class);
        WebView view = web.findViewById(R.id.boltwebview_webview);
        assertEquals(started.getStringExtra(BoltWebViewActivity.INTENT_EXTRA_URL), shadowOf(view).getLastLoadedUrl());
        // A page on the payment host returns false, so the web view loads it in place and the
        // activity stays open.
        assertEquals(false, shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://localhost/pay/smgiving/card"));
        assertTrue(!web.isFinishing());
        // The callback URL returns true, so the client takes it over, and the activity finishes.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "sampleapp://eventdetail/paymentComplete"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void aResourceLoadedAfterThePageFinishedLeavesTheLoadingOverlayHidden() throws Exception {
        EventDetailActivity detail = event("Summer Conference", "Register");
        AppScreens.click(detail.getWindow().getDecorView(), "Register");
        AppScreens.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
        BoltWebViewActivity web = AppScreens.next(detail, BoltWebViewActivity.class);
        WebView view = web.findViewById(R.id.boltwebview_webview);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Reports a page load by hand in its real order: start, finish, then a late stylesheet
        // that must not bring the overlay back.
        client.onPageStarted(view, "https://localhost/pay/smgiving", null);
        client.onPageFinished(view, "https://localhost/pay/smgiving");
        client.onLoadResource(view, "https://localhost/pay/smgiving/style.css");
        assertEquals(View.GONE, web.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void anHttpConnectionStringOpensTheBrowser() throws Exception {
        EventDetailActivity detail = event("North Music Night", "Tickets");
        AppScreens.click(detail.getWindow().getDecorView(), "Tickets");
        // No wait is needed: the browser intent is already queued when the click returns, and get
        // takes it off the queue.
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://localhost:8180/web/tickets/103", started.getDataString());
    }
}
