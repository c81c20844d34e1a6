/*
 * Tests Instagram like and follow through SMSharingService against SocialServer. Each action
 * without a token first opens the OAuth authorize page; logIn follows it and stores the token, and
 * the next action goes through. Like and unlike are checked by toast, SocialServer's record, the
 * liked list and the glyph on the like view. Follow is clicked from an author's row, and unfollow
 * is sent straight through followSwitcher. A token the server refuses is dropped and the login
 * reopened.
 */
package com.renrador.smandroid.sharing;

import static com.renrador.smandroid.sharing.SharingTestSupport.articles;
import static com.renrador.smandroid.sharing.SharingTestSupport.await;
import static com.renrador.smandroid.sharing.SharingTestSupport.footerAction;
import static com.renrador.smandroid.sharing.SharingTestSupport.logIn;
import static com.renrador.smandroid.sharing.SharingTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.data.dom.article.SMArticle;
import com.renrador.smandroid.data.preferences.Preferences;
import com.renrador.smandroid.sharing.SMSharingService.SocialAction;
import com.renrador.smandroid.sharing.SMSharingService.SocialNetwork;
import com.renrador.smandroid.sharing.delegate.FollowDelegate;
import com.renrador.smandroid.ui.activity.AbstractBaseActivity;
import com.renrador.smandroid.ui.activity.AuthorActivity;
import com.renrador.smandroid.ui.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.SocialServer;

@RunWith(RobolectricTestRunner.class)
public class SMInstagramServiceTest {

    /**
     * An INSTAGRAM item whose media id 555_1 is what the like request sends.
     */
    private static final String MEDIA = "{\"itemType\":\"INSTAGRAM\",\"itemId\":\"i1\",\"id\":\"555_1\",\"link\":\"http://localhost:8180/p/1\","
            + "\"user\":{\"id\":\"9\",\"username\":\"ana\"},\"caption\":{\"text\":\"Hello\"},"
            + "\"images\":{\"standard_resolution\":{\"url\":\"http://localhost:8180/images/a.png\",\"width\":10,\"height\":10}},\"created_time\":\"1700000000\"}";

    @Before
    public void setUp() throws Exception {
        SharingTestSupport.fresh();
    }

    /**
     * Resolves a string resource so toasts and labels match the app's text.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void likeOnAPostLogsInFirstThenLikesAndUnlikes() throws Exception {
        final SMArticle media = articles(MEDIA).get(0);
        final View like = footerAction(media);

        like.performClick();
        // The first click only opens login; logIn follows it and returns the page URL checked
        // below.
        String page = logIn(nextStarted());
        assertTrue(page, page.startsWith("http://localhost:8181/instagram/oauth/authorize/?client_id=INSTAGRAM_CLIENT_ID"
                + "&redirect_uri=exampleapp://instagram/authorise"));
        // The logged-in toast is asserted without waiting, so it must already show when logIn
        // returns.
        assertEquals(text(R.string.text_sharing_logged_instagram), ShadowToast.getTextOfLatestToast());
        assertTrue(Preferences.Sharing.getInstagramToken() != null);

        await(() -> like.getVisibility() == View.VISIBLE);
        like.performClick();
        await(() -> text(R.string.text_sharing_liked_instagram).equals(ShadowToast.getTextOfLatestToast()));
        // The check uses contains, so other recorded likes would not fail it.
        assertTrue(SocialServer.recorded(SocialServer.INSTAGRAM, "like").contains("555_1"));
        assertTrue(Preferences.Sharing.isArticleLiked(media));
        // The like view is a TextView whose text switches to the heart glyph once liked.
        assertEquals(text(R.string.ion_ios7_heart), ((TextView) like).getText().toString());

        like.performClick();
        await(() -> text(R.string.text_sharing_unliked_instagram).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SocialServer.recorded(SocialServer.INSTAGRAM, "like").isEmpty());
        assertTrue(!Preferences.Sharing.isArticleLiked(media));
    }

    @Test
    public void followFromAnAuthorLogsInFirstThenFollowsAndUnfollows() throws Exception {
        // Opens an author with Instagram id 4242 and no Twitter name, so only the Instagram follow
        // row applies.
        AuthorActivity author = SharingTestSupport.author(null, "4242");
        View follow = SharingTestSupport.row(author, text(R.string.text_follow_instagram));

        // The first click only logs in; the second performs the follow.
        follow.performClick();
        logIn(nextStarted());
        follow.performClick();
        // The success toast awaited here is the Twitter following string.
        await(() -> text(R.string.text_sharing_following_twitter).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[4242]", SocialServer.recorded(SocialServer.INSTAGRAM, "follow").toString());

        // Unfollow goes straight through followSwitcher with an UNFOLLOW delegate for 4242, not
        // through another click.
        new SMSharingService(author).followSwitcher(new FollowDelegate(author, "4242", SocialNetwork.INSTAGRAM, SocialAction.UNFOLLOW));
        await(() -> text(R.string.text_sharing_unfollowed_instagram).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SocialServer.recorded(SocialServer.INSTAGRAM, "follow").isEmpty());
    }

    @Test
    public void aRefusedTokenIsDroppedAndTheLoginOpensAgain() throws Exception {
        final SMArticle media = articles(MEDIA).get(0);
        View like = footerAction(media);
        // setInstagramToken is an instance method, so a service is made on the footer view's
        // activity; the server refuses this token.
        new SMSharingService((AbstractBaseActivity) like.getContext()).setInstagramToken("revoked");

        like.performClick();
        // The refused token sends the app back to WebViewActivity for login and is cleared.
        assertEquals(WebViewActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(Preferences.Sharing.getInstagramToken());
        await(() -> text(R.string.error_sharing_like_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!Preferences.Sharing.isArticleLiked(media));
    }
}
