/*
 * Likes and unlikes Facebook album and photo articles, and runs the login flow that supplies the
 * access token those calls need. When no token is held, like reports failure and retrieveToken
 * opens WebViewActivity on the first auth URL. The redirect later reaches handleCallback. If it
 * carries a token, the token is stored at once. If it carries a code, SMSharingService passes the
 * code to completeUserAuthentication, which trades it for a token. The token lives in one static
 * field that setAccessToken mirrors into preferences, so every instance sees the same value.
 * Successful likes and unlikes are recorded through the owning SMSharingService.
 */
package com.renrador.smandroid.sharing;

import android.content.Intent;

import com.renrador.smandroid.R;
import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.dom.article.SMArticle;
import com.renrador.smandroid.data.dom.article.SMArticleFacebookAlbum;
import com.renrador.smandroid.data.dom.article.SMArticleFacebookPhoto;
import com.renrador.smandroid.data.preferences.Preferences;
import com.renrador.smandroid.data.request.Request;
import com.renrador.smandroid.data.request.RequestService;
import com.renrador.smandroid.sharing.delegate.FavouriteDelegate;
import com.renrador.smandroid.sharing.request.SharingDeleteRequest;
import com.renrador.smandroid.sharing.request.SharingPostRequest;
import com.renrador.smandroid.ui.activity.AbstractBaseActivity;
import com.renrador.smandroid.ui.activity.WebViewActivity;

import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import roboguice.util.Ln;

public class SMFacebookService {

    /**
     * Format strings from SMAndroidConstants, matching the String.format calls below. The like
     * endpoint takes one facebook id. The first auth step takes client id, redirect URI and nonce.
     * The second takes client id, redirect URI, secret and code.
     */
    private static final String FACEBOOK_ENDPOINT_AUTH_1 = SMAndroidConstants.Sharing.FACEBOOK_ENDPOINT_AUTH_1;
    private static final String FACEBOOK_ENDPOINT_AUTH_2 = SMAndroidConstants.Sharing.FACEBOOK_ENDPOINT_AUTH_2;
    private static final String FACEBOOK_ENDPOINT_LIKE = SMAndroidConstants.Sharing.FACEBOOK_ENDPOINT_LIKE;

    private static final String FACEBOOK_CLIENT_ID = SMAndroidConstants.Sharing.FACEBOOK_CLIENT_ID;
    private static final String FACEBOOK_CLIENT_SECRET = SMAndroidConstants.Sharing.FACEBOOK_CLIENT_SECRET;
    private static final String FACEBOOK_REDIRECT_URI = SMAndroidConstants.Sharing.FACEBOOK_REDIRECT_URI;
    private static final String FACEBOOK_PARAM_ACCESS_TOKEN = SMAndroidConstants.Sharing.FACEBOOK_PARAM_ACCESS_TOKEN;

    /**
     * Owning facade, used to record liked articles and to route an authorization code back into
     * completeUserAuthentication.
     */
    private SMSharingService sharingService;

    /**
     * Context for requests, the target for launching the login web view, and the source of toasts.
     */
    private AbstractBaseActivity activity;

    // Static so the token is shared among all instances of this service, which
    // reduces the number of reads from shared preferences.
    private static String token = Preferences.Sharing.getFacebookToken();

    public SMFacebookService(final SMSharingService smSharingService, final AbstractBaseActivity activity) {

        this.sharingService = smSharingService;
        this.activity = activity;
    }

    public void like(final FavouriteDelegate likeDelegate) {

        final SMArticle article = likeDelegate.getArticle();

        // With no token the caller is failed at once and the login page is opened. Nothing here
        // resends the like after login completes.
        if (token == null) {
            likeDelegate.failure(new RuntimeException(
                    "Authorization pending."));
            retrieveToken();
        } else {
            // getFacebookId throws IllegalArgumentException for any article that is not an album
            // or photo, before a request is built.
            final String facebookId = getFacebookId(article);
            final String url = String.format(FACEBOOK_ENDPOINT_LIKE, facebookId);
            SharingPostRequest post = new SharingPostRequest(url);
            post.addParameter(FACEBOOK_PARAM_ACCESS_TOKEN, token);

            final Delegate<String> del = new Delegate<String>(){
                @Override
                public void success(String response) {
                    // Success is the literal body true. Any other non-null body is treated as an
                    // error, while a null body counts as success.
                    boolean failed = response != null && !response.equals("true");
                    // Stays -1 when the body is not JSON or lacks error.code, which sends it to
                    // the generic failure branch.
                    Integer code = -1;
                    if (failed) {
                        try {
                            code = new JSONObject(response).getJSONObject("error").getInt("code");
                        } catch (Exception e) {
                        }

                        // Code 190 clears the stored token and calls like again. With the token
                        // now null, that call fails the delegate with Authorization pending and
                        // opens login, so the recursion stops after one step.
                        if (code == 190) {
                            SMFacebookService.setAccessToken(null);

                            SMFacebookService.this.like(likeDelegate);
                        } else {
                            failure(new RuntimeException(
                                    "Facebook responded with error. Response: "
                                            + response));
                        }
                    } else {
                        // Liked state is saved before the caller's success runs, so isLiked
                        // already reports true inside that callback.
                        SMFacebookService.this.sharingService.addLikedArticle(article);

                        likeDelegate.success(response);
                    }
                }
                @Override
                public void failure(Exception e) {
                    likeDelegate.failure(e);
                }

            };

            post.addDelegate(del);
            RequestService.getInstance().start(post, activity);
        }
    }

    private String getFacebookId(final SMArticle article) {
        String facebookId;
        switch (article.getItemType()) {
            case FACEBOOKALBUM:
                facebookId = ((SMArticleFacebookAlbum) article).getFacebookId();
                break;
            case FACEBOOK_PHOTO:
                facebookId = ((SMArticleFacebookPhoto) article).getFacebookId();
                break;

            default:
                throw new IllegalArgumentException(
                        "Article type must be FACEBOOKALBUM or FACEBOOK_PHOTO");
        }
        return facebookId;
    }

    /**
     * Start oauth2 authentication and wait for callback.
     */
    private void retrieveToken() {
        // Use current time and some random number as state nonce parameter.
        Long nonce = System.currentTimeMillis() + (new SecureRandom()).nextInt();

        String url = String.format(FACEBOOK_ENDPOINT_AUTH_1, FACEBOOK_CLIENT_ID,
                FACEBOOK_REDIRECT_URI, nonce);

        // The redirect from this page is handled by handleCallback, which looks for a token or a
        // code in the URL.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("INTENT_EXTRA_URL", url);

        activity.startActivityWithDefaultAnimation(intent);

    }

    /**
     * Updates the shared static token and persists it. Passing null clears both, which like and
     * unlike then treat as not logged in.
     */
    public static void setAccessToken(String token) {
        // Logs only whether a token is present, never its value.
        Ln.d("setFacebookToken(%s);", token == null ? null : "<hidden>");
        SMFacebookService.token = token;
        Preferences.Sharing.setFacebookToken(token);
    }

    /**
     * Second login step: exchanges the redirect's code for a token via FACEBOOK_ENDPOINT_AUTH_2
     * and shows a toast on success or failure.
     */
    public void completeUserAuthentication(final String code) {
        String url = String.format(FACEBOOK_ENDPOINT_AUTH_2, FACEBOOK_CLIENT_ID,
                FACEBOOK_REDIRECT_URI, FACEBOOK_CLIENT_SECRET, code);

        Request<String> req = new Request<String>(url);

        Delegate<String> delegate = new Delegate<String>() {
            @Override
            public void success(String response) {
                // Captures the text after access_token= up to the next ampersand. For a body
                // access_token=abc&expires=60 the stored token is abc.
                Pattern p = Pattern
                        .compile("\\Qaccess_token=\\E([^&]+)");
                Matcher m = p.matcher(response);

                if (m.find()) {
                    setAccessToken(m.group(1));

                    activity.showToast(R.string.text_sharing_logged_facebook);

                } else {

                    // A body without a token goes to failure, which logs it and shows the error
                    // toast. The stored token is left as it was.
                    failure(new RuntimeException(
                            "Could not find access token in response. Response: "
                                    + response));
                }
            }

            @Override
            public void failure(Exception e) {
                Ln.e(e);
                activity.showToast(R.string.error_sharing_logged_facebook);
            }
        };

        req.addDelegate(delegate);

        RequestService.getInstance().start(req, activity);
    }

    /**
     * Mirrors like with a DELETE request: code 190 clears the token and retries, and success
     * removes the article from the local liked set. With no token it only opens login, and the
     * delegate gets no call.
     */
    public void unlike(final FavouriteDelegate likeDelegate) {

        if (token == null) {
            retrieveToken();
        } else {

            final String facebookId = getFacebookId(likeDelegate.getArticle());
            final String url = String.format(FACEBOOK_ENDPOINT_LIKE, facebookId);
            SharingDeleteRequest delete = new SharingDeleteRequest(url);
            delete.addParameter(FACEBOOK_PARAM_ACCESS_TOKEN, token);

            final Delegate<String> del = new Delegate<String>(){
                @Override
                public void success(String response) {
                    boolean failed = response != null && !response.equals("true");
                    Integer code = -1;
                    if (failed) {
                        try {
                            code = new JSONObject(response).getJSONObject("error").getInt("code");
                        } catch (Exception e) {
                        }

                        if (code == 190) {
                            SMFacebookService.setAccessToken(null);

                            SMFacebookService.this.unlike(likeDelegate);
                        } else {
                            failure(new RuntimeException(
                                    "Facebook responded with error. Response: "
                                            + response));
                        }
                    } else {
                        SMFacebookService.this.sharingService.removeLikedArticle(likeDelegate.getArticle());
                        likeDelegate.success(response);
                    }
                }
                @Override
                public void failure(Exception e) {
                    likeDelegate.failure(e);
                }

            };

            delete.addDelegate(del);
            RequestService.getInstance().start(delete, activity);
        }
    }

    /**
     * Checks the redirect URL for a token first, then for a code. A URL ending ?code=xyz&state=1
     * yields xyz, which goes through SMSharingService to completeUserAuthentication.
     */
    public void handleCallback(final String url) {
        Pattern p = Pattern.compile("\\Qaccess_token=\\E([^&]+)\\&?");
        Matcher m = p.matcher(url);

        if (m.find()) {
            SMSharingService.setFacebookToken(m.group(1));
        } else {
            p = Pattern.compile("\\Qcode=\\E([^&]+)\\&?");
            m = p.matcher(url);
            if (m.find()) {
                sharingService.completeFacebookAuthorization(m.group(1));
            } else {

                // Neither value is present, so only the error toast is shown.
                activity.showToast(R.string.error_sharing_logged_facebook);
            }
        }
    }

}
