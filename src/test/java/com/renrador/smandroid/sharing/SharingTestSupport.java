package com.renrador.smandroid.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.data.AppDataTestSupport;
import com.renrador.smandroid.data.decoder.SMUpdatesDecoder;
import com.renrador.smandroid.data.dom.article.SMArticle;
import com.renrador.smandroid.data.dom.conf.SMAuthor;
import com.renrador.smandroid.data.preferences.Preferences;
import com.renrador.smandroid.ui.activity.AuthorActivity;
import com.renrador.smandroid.ui.activity.AuthoriseActivity;
import com.renrador.smandroid.ui.activity.BroadsheetActivity;
import com.renrador.smandroid.ui.activity.WebViewActivity;
import com.renrador.smandroid.ui.factory.SMDefaultLayoutFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.SocialServer;

/**
 * Test helper for the social actions: fresh sign-in state (the services keep their tokens in
 * static fields that Robolectric keeps between tests), the screens that offer the actions, and
 * the user's part of a login through the stand-in's authorisation page.
 */
final class SharingTestSupport {

    private SharingTestSupport() {
    }

    static void fresh() throws Exception {
        AppDataTestSupport.freshAppAndStandIn();
        SocialServer.start();
        SocialServer.reset();
        ReflectionHelpers.setStaticField(SMTwitterService.class, "accessToken", null);
        ReflectionHelpers.setStaticField(SMInstagramService.class, "instagramToken", null);
        SMFacebookService.setAccessToken(null);
        Preferences.Sharing.getLikedArticleIdsSet().clear();
        ReflectionHelpers.<Set<String>>getStaticField(Preferences.Sharing.class, "SHARING_RETWEETED_ARTICLE_IDS_SET").clear();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Runs the main looper until the condition holds (the actions run on background threads). */
    static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity the app starts. */
    static Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Articles decoded as the app decodes an updatesByTags reply. */
    static ArrayList<SMArticle> articles(String contentItems) {
        return new ArrayList<>(new SMUpdatesDecoder().decode("{\"updates\":{\"content\":{\"earliestModified\":\"20240101T10:00:00\",\"contentItem\":["
                + contentItems + "]}}}").getUpdates().getContent().getContentItem());
    }

    /**
     * The footer of an article as the broadsheet's layout factory sets it up; returns its action
     * icon (retweet, like).
     */
    static View footerAction(SMArticle article) {
        BroadsheetActivity activity = broadsheet(article);
        View layout = activity.getLayoutInflater().inflate(R.layout.article_image, null);
        SMDefaultLayoutFactory.setupFooter(layout, article, activity, new SMSharingService(activity));
        View icon = layout.findViewById(R.id.article_footer_icon_img);
        return icon.getVisibility() == View.VISIBLE ? icon : layout.findViewById(R.id.article_footer_icon);
    }

    /** A broadsheet opened on the given articles. */
    static BroadsheetActivity broadsheet(SMArticle... articles) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BroadsheetActivity.class);
        i.putExtra(BroadsheetActivity.INTENT_EXTRA_ARTICLES, new ArrayList<>(Arrays.asList(articles)));
        return Robolectric.buildActivity(BroadsheetActivity.class, i).setup().get();
    }

    /** The author screen of an author with these follow ids (either may be null). */
    static AuthorActivity author(String twitterId, String instagramId) {
        SMAuthor author = new SMAuthor();
        author.setFollowTwitterId(twitterId);
        author.followInstagramId = instagramId;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AuthorActivity.class);
        i.putExtra("author", author);
        return Robolectric.buildActivity(AuthorActivity.class, i).setup().get();
    }

    /** The one row of a screen whose text contains the given words. */
    static View row(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        return (View) found.get(0).getParent();
    }

    /**
     * Plays the user's part of a login: the web view opened on the authorisation page loads it
     * from the stand-in, which grants it at once and redirects; the web view hands the redirect on,
     * and the app's URL scheme brings it to AuthoriseActivity. Returns the page first loaded.
     */
    static String logIn(Intent webViewIntent) throws Exception {
        assertEquals(WebViewActivity.class.getName(), webViewIntent.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, webViewIntent).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(webView).getLastLoadedUrl();

        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        String redirect = c.getHeaderField("Location");
        c.disconnect();
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));

        Intent view = nextStarted();
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertNotNull("nothing handles " + view.getData(), handler);
        assertEquals(AuthoriseActivity.class.getName(), handler.activityInfo.name);
        Robolectric.buildActivity(AuthoriseActivity.class, view.setClass(RuntimeEnvironment.getApplication(), AuthoriseActivity.class)).setup();
        return url;
    }
}
