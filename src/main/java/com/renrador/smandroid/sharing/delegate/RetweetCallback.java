/*
 * Turns the outcome of a retweet into a toast and carries the tweet that the service retweets.
 */
package com.renrador.smandroid.sharing.delegate;

import com.renrador.smandroid.R;
import com.renrador.smandroid.data.delegate.Callback;
import com.renrador.smandroid.data.dom.article.SMTweet;
import com.renrador.smandroid.ui.activity.AbstractBaseActivity;

public class RetweetCallback extends Callback<String> {

    private static final long serialVersionUID = 8330008139318649527L;
    private AbstractBaseActivity activity;
    private SMTweet tweet;

    public RetweetCallback(AbstractBaseActivity context, SMTweet tweet) {
        this.tweet = tweet;
        this.activity = context;
    }
    @Override
    public void callback(Exception e, String result) {
        final int res = e == null ? R.string.text_sharing_retweeted_twitter : R.string.error_retweet_twitter;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                activity.showToast(res);
            }
        });
    }
    /**
     * The service reads from here both the tweet id to retweet and the article to record.
     */
    public SMTweet getTweet() {
        return tweet;
    }

}
