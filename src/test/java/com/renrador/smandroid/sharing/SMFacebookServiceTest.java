/*
 * Tests liking a Facebook album article from its footer action against SocialServer. A click with
 * no token opens the OAuth page; logIn follows it, the token is stored, and later clicks toggle
 * like and unlike, each checked by toast, SocialServer's record and the liked list in preferences.
 * The second test seeds a token the server rejects and expects it dropped, the login reopened and
 * the like reported as failed. Work finishes asynchronously, so each step awaits its toast or view
 * state.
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
import android.view.View;

import com.renrador.smandroid.R;
import com.renrador.smandroid.data.dom.article.SMArticle;
import com.renrador.smandroid.data.preferences.Preferences;
import com.renrador.smandroid.ui.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.SocialServer;

@RunWith(RobolectricTestRunner.class)
public class SMFacebookServiceTest {

    /**
     * A single FACEBOOKALBUM item whose Facebook id 777 is the id the like request sends.
     */
    private static final String ALBUM = "{\"itemType\":\"FACEBOOKALBUM\",\"itemId\":\"f1\",\"id\":\"777\",\"name\":\"Open day\","
            + "\"updated_time\":\"2024-01-01T10:00:00+0000\",\"photos\":[{\"id\":\"778\",\"name\":\"Hall\",\"source\":\"http://localhost:8180/images/a.png\"}]}";
    /**
     * The login URL is checked only up to state=, so the state value itself is not compared.
     */
    private static final String AUTH_PAGE = "http://localhost:8181/facebook/dialog/oauth?client_id=FACEBOOK_CLIENT_ID"
            + "&redirect_uri=exampleapp://facebook/authorise&state=";

    @Before
    public void setUp() throws Exception {
        SharingTestSupport.fresh();
    }

    /**
     * Resolves a string resource so toasts are compared against the app's own text.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void likeOnAnAlbumLogsInWithACodeThenLikesAndUnlikes() throws Exception {
        final SMArticle album = articles(ALBUM).get(0);
        final View like = footerAction(album);

        like.performClick();
        // The first click only starts the login; logIn follows the started page and returns its
        // URL.
        assertTrue(logIn(nextStarted()).startsWith(AUTH_PAGE));
        await(() -> text(R.string.text_sharing_logged_facebook).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Preferences.Sharing.getFacebookToken() != null);

        // The second click waits until the footer action is visible again.
        await(() -> like.getVisibility() == View.VISIBLE);
        like.performClick();
        await(() -> text(R.string.text_sharing_liked_facebook).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[777]", SocialServer.recorded(SocialServer.FACEBOOK, "like").toString());
        assertTrue(Preferences.Sharing.isArticleLiked(album));

        like.performClick();
        await(() -> text(R.string.text_sharing_unliked_facebook).equals(ShadowToast.getTextOfLatestToast()));
        // Unliking removes 777 from the server's record, leaving it empty.
        assertTrue(SocialServer.recorded(SocialServer.FACEBOOK, "like").isEmpty());
        assertFalse(Preferences.Sharing.isArticleLiked(album));
    }

    @Test
    public void anExpiredTokenIsDroppedAndTheLoginOpensAgain() throws Exception {
        SMArticle album = articles(ALBUM).get(0);
        View like = footerAction(album);
        // A token the server rejects, set before any click so the like is attempted with it.
        SMSharingService.setFacebookToken("expired");

        like.performClick();
        Intent login = nextStarted();
        // The rejected token is cleared and WebViewActivity is started on the login page again,
        // while the like itself is reported as failed and never recorded.
        assertEquals(WebViewActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getStringExtra(WebViewActivity.INTENT_EXTRA_URL).startsWith(AUTH_PAGE));
        assertNull(Preferences.Sharing.getFacebookToken());
        await(() -> text(R.string.error_sharing_like_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Preferences.Sharing.isArticleLiked(album));
        assertTrue(SocialServer.recorded(SocialServer.FACEBOOK, "like").isEmpty());
    }
}
