/*
 * Drives Twitter actions through twitter4j: favourite, unfavourite, follow or unfollow, and
 * retweet. It also runs the OAuth sign-in those actions need first. The client, the pending
 * request token and the access token are static, so every instance and the static setAccessToken
 * share one sign-in state. Each action checks the access token: without it, authorize fetches a
 * request token and opens the authentication page in a WebViewActivity; with it, the API call runs
 * and the outcome goes to the caller's delegate. setAccessToken can only succeed after authorize
 * has stored a request token.
 */
package com.renrador.smandroid.sharing;

import android.content.Intent;

import com.renrador.smandroid.R;
import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.data.dom.article.SMTweet;
import com.renrador.smandroid.data.preferences.Preferences;
import com.renrador.smandroid.sharing.delegate.FavouriteDelegate;
import com.renrador.smandroid.sharing.delegate.FollowDelegate;
import com.renrador.smandroid.sharing.delegate.RetweetCallback;
import com.renrador.smandroid.ui.activity.AbstractBaseActivity;
import com.renrador.smandroid.ui.activity.WebViewActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.util.Ln;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class SMTwitterService {

    private SMSharingService sharingService;
    /**
     * Static and replaced by each constructor call, so the newest instance's client serves all
     * instances and the static setAccessToken.
     */
    private static Twitter twitter;
    /**
     * Set by authorize and read by setAccessToken; it holds only the latest request, so a second
     * authorize before the verifier arrives replaces the first.
     */
    private static RequestToken requestToken;
    /**
     * Loaded from preferences once, when the class is initialised; a null here is what sends each
     * action into authorize.
     */
    private static AccessToken accessToken = Preferences.Sharing.getTwitterToken();
    private AbstractBaseActivity activity;

    /**
     * Builds a fresh client with the app's consumer key and secret and, when a token is already
     * known, attaches it so calls run signed in at once.
     */
    public SMTwitterService(SMSharingService sharingService, AbstractBaseActivity activity) {
        this.sharingService = sharingService;
        this.activity = activity;
        twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(SMAndroidConstants.Sharing.TWITTER_API_KEY,
                SMAndroidConstants.Sharing.TWITTER_API_SECRET);

        if(accessToken != null) {
            twitter.setOAuthAccessToken(accessToken);
        }
    }

    /**
     * Throws before any network call unless authorize has stored a request token. On success the
     * token is attached to the shared client and saved to preferences, so later instances and app
     * starts skip sign-in.
     */
    public static void setAccessToken(String verifier) throws TwitterException {
        if(twitter == null || requestToken == null) {
            throw new TwitterException("No pending Twitter authorization");
        }
        accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
        twitter.setOAuthAccessToken(accessToken);
        Preferences.Sharing.setTwitterToken(accessToken);
    }

    private void authorize() throws Exception {
        // Any TwitterException is wrapped, so callers see one checked Exception type with the
        // cause kept.
        try {
            requestToken = twitter.getOAuthRequestToken(SMAndroidConstants.Sharing.TWITTER_REDIRECT_URL);
        } catch (TwitterException e) {
            throw new Exception("Failed to authorize on twitter", e);
        }

        // The authentication URL opens inside the app's WebViewActivity, not an external browser.
        String authUrl = requestToken.getAuthenticationURL();
        final Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("INTENT_EXTRA_URL", authUrl);
        activity.startActivityWithDefaultAnimation(intent);
    }

    /**
     * Favourites the tweet and records its article as liked; without a token it only starts
     * sign-in, and the like is not retried afterwards.
     */
    public void like(SMTweet tweet, FavouriteDelegate delegate) {
        if(accessToken == null) {
            // The delegate hears failure once authorization has started; if authorize throws,
            // it hears that error instead.

            try {
                authorize();
                delegate.failure(new RuntimeException("Authorization pending"));
            } catch (Exception e) {
                delegate.failure(e);
            }

        } else {
            try {
                // The tweet id is held as a string; a non-numeric id throws NumberFormatException,
                // which the last catch reports as a failure.
                twitter.createFavorite(Long.parseLong(tweet.getTweetId()));
                Preferences.Sharing.addLikedArticle(tweet.getArticle());
                delegate.success(null);
            } catch (TwitterException e) {
                // 139: the status is already favourited
                if(e.getErrorCode() == 139) {
                    // Recording the article here keeps the local liked set in step with Twitter
                    // even when the favourite already existed.
                    Preferences.Sharing.addLikedArticle(tweet.getArticle());
                    delegate.success(null);
                } else {
                    delegate.failure(e);
                }
            } catch (Exception e) {
                delegate.failure(e);
            }
        }
    }

    /**
     * Mirrors like but removes the article from the liked set; when sign-in starts without error,
     * the delegate receives no call at all.
     */
    public void unlike(SMTweet tweet, FavouriteDelegate delegate) {
        if(accessToken == null) {
            try {
                authorize();
            } catch (Exception e) {
                delegate.failure(e);
            }

        } else {
            try {
                twitter.destroyFavorite(Long.parseLong(tweet.getTweetId()));
                Preferences.Sharing.removeLikedArticle(tweet.getArticle());
                delegate.success(null);
            } catch (Exception e) {
                Ln.e(e);
                delegate.failure(e);
            }
        }
    }

    /**
     * Follows or unfollows the account whose id the delegate carries; a null id fails before any
     * sign-in check.
     */
    public void followSwitcher(final FollowDelegate delegate) {
        if(delegate.getId() == null) {
            delegate.failure(new IllegalArgumentException("Author twitter id is required"));
            return;
        }

        if(accessToken == null) {
            try {
                authorize();
            } catch (Exception e) {
                delegate.failure(e);
            }
        } else {
            try {
                // Only UNFOLLOW destroys the friendship; FOLLOW and any other value, null
                // included, create it.
                if(SMSharingService.SocialAction.UNFOLLOW.equals(delegate.getSocialAction())) {
                    twitter.destroyFriendship(delegate.getId());
                } else {
                    twitter.createFriendship(delegate.getId());
                }
                delegate.success(null);
            } catch (TwitterException e) {
                // Only TwitterException is caught here, so other runtime exceptions from the call
                // leave this method.
                delegate.failure(e);
            }
        }
    }

    /**
     * The delegate supplies both the tweet to retweet and the article recorded as retweeted on
     * success.
     */
    public void retweet(RetweetCallback delegate) {
        if(accessToken == null) {
            try {
                authorize();
                delegate.failure(new RuntimeException("Pending authorization"));
            } catch (Exception e) {
                delegate.failure(e);
            }
        } else {
            try {
                twitter.retweetStatus(Long.parseLong(delegate.getTweet().getTweetId()));
                Preferences.Sharing.addRetweetedArticle(delegate.getTweet().getArticle());
                delegate.success(null);
            } catch (Exception e) {
                delegate.failure(e);
            }
        }
    }

    public void handleCallback(String url) {
        // Group 1 takes everything between oauth_token= and the last &oauth_verifier=, and group 2
        // everything after that to the end of the string; for
        // ...?oauth_token=abc&oauth_verifier=xyz that gives abc and xyz.
        Pattern pattern = Pattern.compile("\\Qoauth_token=\\E(.+)\\&\\Qoauth_verifier=\\E(.+)");
        Matcher matcher = pattern.matcher(url);

        // find searches anywhere in the URL, so a scheme, host or other parameters before
        // oauth_token do not stop the match; a URL lacking either key gets the error toast.
        if(matcher.find()) {
            sharingService.setTwitterToken(matcher.group(1), matcher.group(2));
            activity.showToast(R.string.text_sharing_logged_twitter);
        } else {
            activity.showToast(R.string.error_sharing_logged_twitter);
        }
    }

}
