/*
 * Reports the outcome of a like or unlike as a toast, chosen by the article's item type and by
 * whether the action was a like. Both outcomes post their toast through runOnUiThread, so they may
 * be called from a background thread.
 */
package com.renrador.smandroid.sharing.delegate;

import com.renrador.smandroid.R;
import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.dom.article.SMArticle;
import com.renrador.smandroid.ui.activity.AbstractBaseActivity;

import roboguice.util.Ln;

public class FavouriteDelegate implements Delegate<String> {

    private static final long serialVersionUID = 3686953854880346432L;
    private AbstractBaseActivity activity;
    private SMArticle article;
    /**
     * Defaults to true, so the two-argument constructor builds a like delegate; only the
     * three-argument one can build an unlike.
     */
    private boolean isLike = true;

    public FavouriteDelegate(AbstractBaseActivity context, SMArticle article) {
        this.article = article;
        this.activity = context;
    }

    public FavouriteDelegate(AbstractBaseActivity context, SMArticle article, boolean isLike) {
        this(context, article);
        this.isLike = isLike;
    }

    @Override
    public void success(String result) {
        Integer textRes = null;

        // Item types other than TWEET, the two Facebook types and INSTAGRAM leave textRes null, so
        // success then shows nothing.
        switch (article.getItemType()) {
            case TWEET:
                textRes = isLike ? R.string.text_sharing_liked_twitter : R.string.text_sharing_unliked_twitter;
                break;
            case FACEBOOK_PHOTO:
            case FACEBOOKALBUM:
                textRes = isLike ? R.string.text_sharing_liked_facebook : R.string.text_sharing_unliked_facebook;
                break;
            case INSTAGRAM:
                textRes = isLike ? R.string.text_sharing_liked_instagram : R.string.text_sharing_unliked_instagram;
                break;
        }

        if(textRes != null) {
            // Copied to a final local because the anonymous Runnable can only capture final
            // variables.
            final Integer finalTextRes = textRes;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showToast(finalTextRes);
                }
            });

        }
    }


    @Override
    public void failure(Exception e) {
        final Exception exception = e;
        // Unlike success, failure toasts for every item type, after logging the exception with the
        // article on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int textRes = 0;
                Ln.e(exception, "LikeDelegate:failure(); Article: %s", article);
                textRes = isLike ? R.string.error_sharing_like_failed : R.string.error_sharing_unlike_failed;
                activity.showToast(textRes);
            }
        });
    }

    public SMArticle getArticle() {
        return article;
    }
}
