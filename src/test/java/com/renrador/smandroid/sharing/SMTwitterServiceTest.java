/*
 * Tests Twitter retweet, favourite and follow through SMSharingService against SocialServer, plus
 * the failure paths of the authorise callback in AuthoriseActivity. An action with no token first
 * opens the OAuth authenticate page; logInToTwitter follows it and waits for both the logged-in
 * toast and the stored token before the action is repeated. Favourites count a tweet liked on
 * Twitter already as liked here. The last two tests start AuthoriseActivity straight from a
 * callback URI and expect the login-failed toast with no token kept.
 */
package com.renrador.smandroid.sharing;

import static com.renrador.smandroid.sharing.SharingTestSupport.articles;
import static com.renrador.smandroid.sharing.SharingTestSupport.await;
import static com.renrador.smandroid.sharing.SharingTestSupport.footerAction;
import static com.renrador.smandroid.sharing.SharingTestSupport.logIn;
import static com.renrador.smandroid.sharing.SharingTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renrador.smandroid.R;
import com.renrador.smandroid.data.dom.article.SMArticle;
import com.renrador.smandroid.data.preferences.Preferences;
import com.renrador.smandroid.sharing.delegate.FavouriteDelegate;
import com.renrador.smandroid.ui.activity.AuthorActivity;
import com.renrador.smandroid.ui.activity.AuthoriseActivity;
import com.renrador.smandroid.ui.activity.BroadsheetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.SocialServer;

@RunWith(RobolectricTestRunner.class)
public class SMTwitterServiceTest {

    /**
     * A TWEET item whose id_str 123 is what retweet and favourite send.
     */
    private static final String TWEET = "{\"itemType\":\"TWEET\",\"itemId\":\"t1\",\"id_str\":\"123\",\"text\":\"Doors open at nine\","
            + "\"created_at\":\"Mon Jan 01 10:00:00 +0000 2024\",\"entities\":{}}";

    @Before
    public void setUp() throws Exception {
        SharingTestSupport.fresh();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Waits until the latest toast equals the given string resource.
     */
    private static void awaitToast(int id) throws Exception {
        await(() -> text(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Follows the login that an action without a token opened, until the access token is kept. */
    private static String logInToTwitter() throws Exception {
        // The page comes from the intent the tokenless action started.
        String page = logIn(nextStarted());
        awaitToast(R.string.text_sharing_logged_twitter);
        // The stored token is awaited on its own as well as the toast, so the next action finds
        // it.
        await(() -> Preferences.Sharing.getTwitterToken() != null);
        return page;
    }

    @Test
    public void retweetOnATweetLogsInFirstThenRetweets() throws Exception {
        final SMArticle tweet = articles(TWEET).get(0);
        final View retweet = footerAction(tweet);

        retweet.performClick();
        assertTrue(logInToTwitter().startsWith("http://localhost:8181/twitter/oauth/authenticate?oauth_token="));
        // Login alone sends no retweet; only the second click retweets.
        assertTrue(SocialServer.recorded(SocialServer.TWITTER, "retweet").isEmpty());

        await(() -> retweet.getVisibility() == View.VISIBLE);
        retweet.performClick();
        awaitToast(R.string.text_sharing_retweeted_twitter);
        assertEquals("[123]", SocialServer.recorded(SocialServer.TWITTER, "retweet").toString());
        assertTrue(Preferences.Sharing.isArticleRetweeted(tweet));
    }

    @Test
    public void favouriteCountsATweetFavouritedElsewhereAsLikedAndUnfavourites() throws Exception {
        SMArticle tweet = articles(TWEET).get(0);
        // The tweet is shown in a BroadsheetActivity, and like is then called directly with a
        // FavouriteDelegate built on it.
        BroadsheetActivity activity = SharingTestSupport.broadsheet(tweet);
        SMSharingService sharing = new SMSharingService(activity);
        sharing.like(new FavouriteDelegate(activity, tweet));
        // This first like has no token, so it only opens the login.
        logInToTwitter();

        sharing.like(new FavouriteDelegate(activity, tweet));
        awaitToast(R.string.text_sharing_liked_twitter);
        assertEquals("[123]", SocialServer.recorded(SocialServer.TWITTER, "like").toString());
        assertTrue(sharing.isLiked(tweet));

        // favourited already on Twitter (code 139), though not in this app's list
        Preferences.Sharing.removeLikedArticle(tweet);
        // Earlier toasts are cleared so the wait below matches a new liked toast rather than the
        // one already shown.
        ShadowToast.reset();
        sharing.like(new FavouriteDelegate(activity, tweet));
        awaitToast(R.string.text_sharing_liked_twitter);
        assertTrue(sharing.isLiked(tweet));

        sharing.unlike(new FavouriteDelegate(activity, tweet, false));
        awaitToast(R.string.text_sharing_unliked_twitter);
        assertTrue(SocialServer.recorded(SocialServer.TWITTER, "like").isEmpty());
        assertFalse(sharing.isLiked(tweet));
    }

    @Test
    public void followFromAnAuthorLogsInFirstThenFollows() throws Exception {
        AuthorActivity author = SharingTestSupport.author("cityhall", null);
        // The follow label's %1$s placeholder is filled with the screen name to find the row.
        View follow = SharingTestSupport.row(author, text(R.string.text_follow_twitter).replace("%1$s", "cityhall"));

        // The first click only logs in; the second sends the follow for cityhall.
        follow.performClick();
        logInToTwitter();
        follow.performClick();
        awaitToast(R.string.text_sharing_following_twitter);
        assertEquals("[cityhall]", SocialServer.recorded(SocialServer.TWITTER, "follow").toString());
    }

    @Test
    public void aRefusedAuthorisationKeepsNoTokenAndSaysTheLoginFailed() throws Exception {
        // A callback that carries denied instead of oauth_token and oauth_verifier.
        Intent denied = new Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://twitter/authorise?denied=abc"));
        Robolectric.buildActivity(AuthoriseActivity.class, denied).setup();
        awaitToast(R.string.error_sharing_logged_twitter);
        assertNull(Preferences.Sharing.getTwitterToken());
    }

    @Test
    public void aCallbackWithNoPendingRequestTokenKeepsNoTokenAndSaysTheLoginFailed() throws Exception {
        // the app process was recreated between the login page and its callback
        ReflectionHelpers.setStaticField(SMTwitterService.class, "requestToken", null);
        // With requestToken cleared, this well-formed callback has no request token to exchange
        // its verifier against, so the login must fail.
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://twitter/authorise?oauth_token=abc&oauth_verifier=xyz"));
        Robolectric.buildActivity(AuthoriseActivity.class, callback).setup();
        awaitToast(R.string.error_sharing_logged_twitter);
        assertNull(Preferences.Sharing.getTwitterToken());
    }
}
