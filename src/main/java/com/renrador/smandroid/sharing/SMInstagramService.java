/*
 * Likes, unlikes, follows and unfollows on Instagram through POST and DELETE requests that carry
 * the access token, and opens the login page when no token is held. The token is a static field
 * shared by every instance and mirrored to preferences by setInstagramToken. handleCallback fills
 * it from the redirect URL after login. Each response handler reads meta.code. A value of 200 is
 * success. A value of 400 clears the token and repeats the call, which then finds no token and
 * opens login. Anything else fails the caller's delegate.
 */
package com.renrador.smandroid.sharing;

import android.content.Intent;

import com.renrador.smandroid.R;
import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.dom.article.SMArticleInstagram;
import com.renrador.smandroid.data.preferences.Preferences;
import com.renrador.smandroid.data.request.RequestService;
import com.renrador.smandroid.sharing.delegate.FavouriteDelegate;
import com.renrador.smandroid.sharing.delegate.FollowDelegate;
import com.renrador.smandroid.sharing.request.SharingDeleteRequest;
import com.renrador.smandroid.sharing.request.SharingPostRequest;
import com.renrador.smandroid.ui.activity.AbstractBaseActivity;
import com.renrador.smandroid.ui.activity.WebViewActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import roboguice.util.Ln;

/**
 * Handler for authorising, favouriting and recording of favourite articles from
 * Instagram.
 */

public class SMInstagramService {


    /**
     * Parameter names and values sent with requests. The action parameter selects follow or
     * unfollow on the relationship endpoint.
     */
    private static final String COMMON_PARAM_ACCESS_TOKEN = "access_token";
    private static final String RELATIONSHIP_PARAMVALUE_ACTION_UNFOLLOW = "unfollow";
    private static final String RELATIONSHIP_PARAMVALUE_ACTION_FOLLOW = "follow";
    private static final String RELATIONSHIP_PARAM_ACTION = "action";
    /**
     * ENDPOINT_AUTH is formatted with client id and redirect URL. The like and relationship
     * endpoints each take one id: the article's Instagram id or the author id from FollowDelegate.
     */
    private static final String ENDPOINT_AUTH = SMAndroidConstants.Sharing.INSTAGRAM_ENDPOINT_AUTH;
    private static final String AUTH_PARAMVALUE_REDIRECT_URI = SMAndroidConstants.Sharing.INSTAGRAM_REDIRECT_URL;
    private static final String AUTH_CLIENT_ID = SMAndroidConstants.Sharing.INSTAGRAM_API_KEY;
    private static final String ENDPOINT_LIKE = SMAndroidConstants.Sharing.INSTAGRAM_ENDPOINT_LIKE;
    private static final String ENDPOINT_RELATIONSHIP = SMAndroidConstants.Sharing.INSTAGRAM_ENDPOINT_RELATIONSHIP;
    // Static so the token is shared among all instances of this service, which
    // reduces the number of reads from shared preferences.
    private static String instagramToken = Preferences.Sharing.getInstagramToken();
    /**
     * Owning facade, used to record or remove liked articles after a successful response.
     */
    private SMSharingService sharingService;

    /**
     * Context for requests, the target for launching the login web view, and the source of toasts.
     */
    private AbstractBaseActivity activity;

    public SMInstagramService(final SMSharingService smSharingService, final AbstractBaseActivity activity) {
        this.sharingService = smSharingService;
        this.activity = activity;
    }

    /**
     * An instance method that writes the static field, so every instance sees the new value. Null
     * clears both memory and preferences and makes the next call open login.
     */
    public void setInstagramToken(String token) {
        // Logs a placeholder in place of the token value.
        Ln.d("setInstagramToken(%s);", token == null ? null : "<hidden>");
        SMInstagramService.instagramToken = token;
        Preferences.Sharing.setInstagramToken(token);
    }

    /**
     * Opens the auth URL in WebViewActivity. The resulting redirect is parsed by handleCallback
     * below.
     */
    private void authorize() {
        String url = String.format(ENDPOINT_AUTH, AUTH_CLIENT_ID, AUTH_PARAMVALUE_REDIRECT_URI);

        Intent i = new Intent(activity, WebViewActivity.class);
        i.putExtra("INTENT_EXTRA_URL", url);

        activity.startActivityWithDefaultAnimation(i);
    }

    public void like(final SMArticleInstagram article,
                     final FavouriteDelegate delegate) {
        // Without a token the delegate fails at once and login opens. The like is not resent after
        // login.
        if (SMInstagramService.instagramToken == null) {
            delegate.failure(new RuntimeException("Authorization pending."));
            authorize();
        } else {

            String url = String.format(ENDPOINT_LIKE,
                    article.getInstagramId());

            SharingPostRequest req = new SharingPostRequest(url);

            req.addParameter(COMMON_PARAM_ACCESS_TOKEN, instagramToken);

            Delegate<String> del = new Delegate<String>() {
                private static final long serialVersionUID = -8048479318963822605L;
                @Override
                public void success(final String responseString) {

                    // Stays -1 when the body is not JSON or lacks meta.code, which leads to the
                    // generic failure branch.
                    int code = -1;
                    try {
                        code = new JSONObject(responseString).getJSONObject("meta")
                                .getInt("code");
                    } catch (Exception ignored) {
                    }
                    // Liked state is stored before the delegate's success, so isLiked is already
                    // true inside that callback.
                    if (code == 200) {
                        sharingService.addLikedArticle(article);

                        delegate.success(responseString);
                    } else if (code == 400) {
                        setInstagramToken(null);

                        like(article, delegate);
                    } else {
                        this.failure(new RuntimeException(
                                "Instagram response doenst contain code 200"));
                    }
                }

                @Override
                public void failure(Exception e) {

                    delegate.failure(e);
                }

            };

            req.addDelegate(del);

            RequestService.getInstance().start(req, activity);
        }
    }

    public void unlike(final SMArticleInstagram article,
                       final FavouriteDelegate delegate) {
        // With no token only login opens, and the delegate gets no call.
        if (SMInstagramService.instagramToken == null) {
            authorize();
        } else {

            String url = String.format(ENDPOINT_LIKE,
                    article.getInstagramId());

            SharingDeleteRequest req = new SharingDeleteRequest(url);

            req.addParameter(COMMON_PARAM_ACCESS_TOKEN, instagramToken);

            Delegate<String> del = new Delegate<String>() {
                private static final long serialVersionUID = -5140825375216386632L;
                @Override
                public void success(final String responseString) {

                    int code = -1;
                    try {
                        code = new JSONObject(responseString).getJSONObject("meta")
                                .getInt("code");
                    } catch (Exception ignored) {
                    }

                    // Here delegate.success runs before the article is removed, the reverse of
                    // like, so isLiked still returns true inside that callback.
                    if (code == 200) {
                        delegate.success(responseString);

                        sharingService.removeLikedArticle(article);
                    } else if (code == 400) {
                        setInstagramToken(null);
                        unlike(article, delegate);
                    } else {
                        this.failure(new RuntimeException(
                                "Instagram response doenst contain code 200"));
                    }
                }

                @Override
                public void failure(Exception e) {
                    delegate.failure(e);
                }

            };

            req.addDelegate(del);

            RequestService.getInstance().start(req, activity);
        }
    }

    /**
     * A null author id fails the delegate before any token check or request.
     */
    public void followSwitcher(final FollowDelegate delegate) {
        if (delegate.getId() == null) {
            delegate.failure(new IllegalArgumentException(
                    "Author instagram id is required"));
        } else if (SMInstagramService.instagramToken == null) {
            authorize();
        } else {

            SharingPostRequest req = new SharingPostRequest(String.format(
                    ENDPOINT_RELATIONSHIP, delegate.getId()));

            req.addParameter(COMMON_PARAM_ACCESS_TOKEN, instagramToken);
            // Only UNFOLLOW maps to unfollow. FOLLOW, or any other value including null, sends
            // follow.
            req.addParameter(RELATIONSHIP_PARAM_ACTION,
                    SMSharingService.SocialAction.UNFOLLOW == delegate.getSocialAction() ? RELATIONSHIP_PARAMVALUE_ACTION_UNFOLLOW
                            : RELATIONSHIP_PARAMVALUE_ACTION_FOLLOW);

            Delegate<String> del = new Delegate<String>() {
                private static final long serialVersionUID = -7648095291496694420L;
                @Override
                public void success(final String responseString) {

                    int code = -1;
                    try {
                        code = new JSONObject(responseString).getJSONObject("meta")
                                .getInt("code");
                    } catch (Exception ignored) {
                    }
                    // No local record is kept for follows; only the delegate learns the result.
                    if (code == 200) {

                        delegate.success(responseString);
                    } else if (code == 400) {
                        setInstagramToken(null);

                        followSwitcher(delegate);
                    } else {
                        this.failure(new RuntimeException(
                                "Instagram response doenst contain code 200"));
                    }
                }

                @Override
                public void failure(Exception e) {

                    delegate.failure(e);
                }

            };

            req.addDelegate(del);

            RequestService.getInstance().start(req, activity);
        }
    }

    /**
     * Stores the text after access_token= up to the next ampersand, through SMSharingService,
     * which calls setInstagramToken. For example, redirect#access_token=abc&x=1 gives abc. A URL
     * without it shows the error toast.
     */
    public void handleCallback(String url) {
        Pattern p = Pattern
                .compile("\\Qaccess_token=\\E([^&]+)\\&?");
        Matcher m = p.matcher(url);
        if (m.find()) {
            sharingService.setInstagramToken(m
                    .group(1));
            activity.showToast(R.string.text_sharing_logged_instagram);
        } else {
            activity.showToast(R.string.error_sharing_logged_instagram);
        }

    }
}
