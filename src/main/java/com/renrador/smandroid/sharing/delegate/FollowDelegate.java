/*
 * Carries the target account id, network and follow or unfollow choice into a follow request, then
 * reports the outcome as a toast and forwards it to an optional callback. The service reads getId
 * and getSocialAction to choose its call, then calls success or failure, and both post their work
 * to the UI thread.
 */
package com.renrador.smandroid.sharing.delegate;

import com.renrador.smandroid.R;
import com.renrador.smandroid.data.delegate.Callback;
import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.sharing.SMSharingService.SocialAction;
import com.renrador.smandroid.sharing.SMSharingService.SocialNetwork;
import com.renrador.smandroid.ui.activity.AbstractBaseActivity;

import roboguice.util.Ln;

public class FollowDelegate implements Delegate<String>{

    private static final long serialVersionUID = 2002492465719095788L;
    private final AbstractBaseActivity activity;
    private final String id;
    private final SocialNetwork network;
    private final SocialAction socialAction;
    /**
     * Optional and not final; if it is not set before the request finishes, the outcome reaches
     * only the toast.
     */
    private Callback<SocialAction> callback;

    /**
     * Defaults the action to FOLLOW.
     */
    public FollowDelegate(AbstractBaseActivity activity, String id, SocialNetwork network) {
        this.activity = activity;
        this.id = id;
        this.network = network;
        this.socialAction = SocialAction.FOLLOW;
    }

    public FollowDelegate(AbstractBaseActivity activity, String id, SocialNetwork network, SocialAction socialAction) {
        this.activity = activity;
        this.id = id;
        this.network = network;
        this.socialAction = socialAction;
    }

    public void setCallback(Callback<SocialAction> callback) {
        this.callback = callback;
    }

    public SocialNetwork getNetwork() {
        return network;
    }

    public SocialAction getSocialAction() {
        return socialAction;
    }

    public String getId() {
        return id;
    }

    @Override
    public void success(String result) {
        Integer textRes = null;

        // Only TWITTER and INSTAGRAM pick a message; for other networks success neither toasts nor
        // calls the callback.
        switch (network) {
            case TWITTER:
                // Any action other than FOLLOW, null included, counts as an unfollow here.
                textRes = (socialAction != SocialAction.FOLLOW) ? R.string.text_sharing_unfollowed_twitter : R.string.text_sharing_following_twitter;
                break;
            case INSTAGRAM:
                textRes = (socialAction != SocialAction.FOLLOW) ? R.string.text_sharing_unfollowed_instagram : R.string.text_sharing_following_twitter;
                break;
        }

        if(textRes != null) {
            final Integer finalTextRes = textRes;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showToast(finalTextRes);

                    // The callback runs after the toast, on the UI thread, and gets a null
                    // exception to mark success.
                    if(callback != null) {
                        callback.callback(null, socialAction);
                    }
                }
            });

        }

    }

    @Override
    public void failure(final Exception e) {

        // Logging happens before the network check, so every failure is logged even when no toast
        // or callback follows.
        Ln.e(e, "FollowDelegate:failure(); Id:%s, Platform:%s", id, network);

        Integer textRes = null;
        switch (network) {
            case TWITTER:
                textRes = (socialAction == SocialAction.FOLLOW) ? R.string.error_sharing_follow_twitter_failed : R.string.error_sharing_unfollow_twitter_failed;
                break;

            case INSTAGRAM:
                textRes = (socialAction == SocialAction.FOLLOW) ? R.string.error_sharing_follow_instagram_failed : R.string.error_sharing_unfollow_instagram_failed;
                break;
        }

        if(textRes != null) {
            final Integer finalTextRes = textRes;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showToast(finalTextRes);

                    if(callback != null) {
                        // The callback receives the same exception the service reported, plus the
                        // action, so the caller can tell which request failed.
                        callback.callback(e, socialAction);
                    }
                }
            });
        }
    }
}
