/*
 * Facade that owns one Twitter, one Facebook and one Instagram service, each built with this
 * instance and the same activity, and routes requests to them by article type or by network. like,
 * unlike, retweet, followSwitcher and setTwitterToken submit their work to a cached thread pool
 * and return before any request runs. Their results arrive only through the delegates passed in.
 * handleCallback runs on the caller's thread and hands login redirect URLs to the service whose
 * prefix or network matches. Liked and retweeted state is read and written through
 * Preferences.Sharing.
 */
package com.renrador.smandroid.sharing;

import com.renrador.smandroid.R;
import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.dom.article.SMArticle;
import com.renrador.smandroid.data.dom.article.SMArticleInstagram;
import com.renrador.smandroid.data.dom.article.SMTweet;
import com.renrador.smandroid.data.preferences.Preferences;
import com.renrador.smandroid.sharing.delegate.FavouriteDelegate;
import com.renrador.smandroid.sharing.delegate.FollowDelegate;
import com.renrador.smandroid.sharing.delegate.RetweetCallback;
import com.renrador.smandroid.ui.activity.AbstractBaseActivity;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import roboguice.util.Ln;

import twitter4j.TwitterException;

/**
 * Handler for authorising, favouriting and recording of favourite articles from
 * Twitter, Facebook and Instagram
 */

public class SMSharingService {

    /**
     * Prefixes that handleCallback(String, Serializable) uses to tell which network a redirect
     * belongs to. Instagram is checked first, then Twitter, then Facebook.
     */
    private static final String INSTAGRAM_AUTHORISE_URL = SMAndroidConstants.Sharing.INSTAGRAM_REDIRECT_URL;
    private static final String FACEBOOK_AUTHORISE_URL = "exampleapp://facebook/authorise";
    private static final String TWITTER_AUTHORISE_URL = SMAndroidConstants.Sharing.TWITTER_REDIRECT_URL;

    /**
     * Cached pool: idle threads are reused and new ones are created when none are free, so
     * concurrent calls do not wait on each other.
     */
    private final ExecutorService executorService = Executors
            .newCachedThreadPool();

    private AbstractBaseActivity activity;

    private SMTwitterService twitterService;

    private SMFacebookService facebookService;

    private SMInstagramService instagramService;

    /**
     * Each service keeps a reference back to this object, used to record liked articles and to
     * complete Facebook login.
     */
    public SMSharingService(AbstractBaseActivity activity) {

        this.activity = activity;
        this.twitterService = new SMTwitterService(this, activity);
        this.facebookService = new SMFacebookService(this, activity);
        this.instagramService = new SMInstagramService(this, activity);
    }

    /**
     * Dispatch happens on the pool. An article whose type matches none of the branches is dropped,
     * and the delegate gets no call.
     */
    public void like(final FavouriteDelegate likeDelegate) {
        final SMArticle article = likeDelegate.getArticle();
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                if (SMArticle.SMArticleType.INSTAGRAM == article.getItemType()) {

                    instagramService.like((SMArticleInstagram) article,
                            likeDelegate);
                } else if (SMArticle.SMArticleType.TWEET == article.getItemType()) {


                    twitterService.like((SMTweet) article, likeDelegate);
                } else if (SMArticle.SMArticleType.FACEBOOKALBUM == article.getItemType()
                        || SMArticle.SMArticleType.FACEBOOK_PHOTO == article.getItemType()) {
                    facebookService.like(likeDelegate);
                }
            }
        });

    }

    /**
     * Returns false at once, before the unlike has started. The outcome comes only through
     * likeDelegate.
     */
    public boolean unlike(final FavouriteDelegate likeDelegate) {
        final SMArticle article = likeDelegate.getArticle();
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                if (SMArticle.SMArticleType.INSTAGRAM == article.getItemType()) {

                    instagramService.unlike((SMArticleInstagram) article,
                            likeDelegate);
                } else if (SMArticle.SMArticleType.TWEET == article.getItemType()) {


                    twitterService.unlike((SMTweet) article, likeDelegate);
                } else if (SMArticle.SMArticleType.FACEBOOKALBUM == article.getItemType()
                        || SMArticle.SMArticleType.FACEBOOK_PHOTO == article.getItemType()) {
                    facebookService.unlike(likeDelegate);
                }
            }
        });
        return false;
    }

    public void retweet(final RetweetCallback delegate) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {

                twitterService.retweet(delegate);
            }
        });
    }

    /**
     * Reads locally stored state only; no network call is made.
     */
    public boolean isLiked(final SMArticle article) {
        return Preferences.Sharing.isArticleLiked(article);
    }


    public boolean isRetweeted(final SMArticle article) {
        return Preferences.Sharing.isArticleRetweeted(article);

    }

    /**
     * Protected so the per-network services in this package can record results after a successful
     * like or unlike.
     */
    protected void addLikedArticle(final SMArticle article) {
        Preferences.Sharing.addLikedArticle(article);

    }

    protected void removeLikedArticle(final SMArticle article) {
        Preferences.Sharing.removeLikedArticle(article);

    }

    public void setInstagramToken(String token) {
        this.instagramService.setInstagramToken(token);
    }

    /**
     * Static, like the SMFacebookService.setAccessToken it calls, so it can be called without an
     * instance.
     */
    public static void setFacebookToken(String token) {
        SMFacebookService.setAccessToken(token);
    }

    /**
     * Second Facebook login step, reached from SMFacebookService.handleCallback when the redirect
     * carries a code.
     */
    public void completeFacebookAuthorization(final String code) {
        this.facebookService.completeUserAuthentication(code);
    }

    public void setTwitterToken(final String accessToken,
                                final String accessTokenSecret) {

        // Runs on the pool because SMTwitterService.setAccessToken can throw TwitterException. A
        // failure is logged and shown as a toast.
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    SMTwitterService.setAccessToken(accessTokenSecret);
                } catch (TwitterException e) {
                    Ln.e(e, "Failed to set twitter accessToken");
                    activity.showToast(R.string.error_sharing_logged_twitter);
                }
            }
        });

    }

    /**
     * True when the article allows favouriting on at least one of the three networks.
     */
    public boolean canFavourite(SMArticle article) {
        return article.canFavouriteOnFacebook()
                || article.canFavouriteOnInstagram()
                || article.canFavouriteOnTwitter();
    }

    public void followSwitcher(final FollowDelegate delegate) {

        executorService.execute(new Runnable() {

            @Override
            public void run() {
                // FACEBOOK and any unmatched value end without calling the delegate.
                switch (delegate.getNetwork()) {
                    case TWITTER:
                        twitterService.followSwitcher(delegate);
                        break;
                    case FACEBOOK:
                        break;
                    case INSTAGRAM:
                        instagramService.followSwitcher(delegate);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Routes by the given network value rather than by URL prefix, on the caller's thread.
     */
    public void handleCallback(final String url, final SocialNetwork instagram) {
        switch (instagram) {
            case TWITTER:
                twitterService.handleCallback(url);
                break;
            case FACEBOOK:
                facebookService.handleCallback(url);
                break;
            case INSTAGRAM:
                instagramService.handleCallback(url);
                break;
            default:
                break;
        }
    }

    public void handleCallback(String url) {

    }

    /**
     * Routes by URL prefix. A URL matching none of the three prefixes reaches no service, but the
     * delegate below is still called.
     */
    public void handleCallback(String url, Serializable serializableExtra) {

        if (url.startsWith(INSTAGRAM_AUTHORISE_URL)) {
            instagramService.handleCallback(url);
        } else if (url.startsWith(TWITTER_AUTHORISE_URL)) {
            twitterService.handleCallback(url);
        } else if (url.startsWith(FACEBOOK_AUTHORISE_URL))
            facebookService.handleCallback(url);
        // Whatever the routing did, a Delegate passed as the extra receives the raw URL through
        // success.
        if (serializableExtra != null
                && serializableExtra instanceof Delegate<?>) {
            ((Delegate<String>) serializableExtra).success(url);
        }
    }


    /**
     * UNFOLLOW selects Instagram's unfollow action; any other value follows.
     */
    public enum SocialAction {
        FOLLOW, UNFOLLOW
    }

    /**
     * Selects the service in followSwitcher and in handleCallback(String, SocialNetwork).
     */
    public enum SocialNetwork {
        TWITTER, INSTAGRAM, FACEBOOK
    }

}
