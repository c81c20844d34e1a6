/*
 * Receives OAuth redirect URIs, passes the full URL to the sharing service for the matching
 * network, then closes itself through onBackPressed. Prefixes are tested in the order Instagram,
 * Twitter, Facebook, and the first match wins. A blank or unmatched URL is ignored, but the
 * activity still closes.
 */
package com.renrador.smandroid.ui.activity;

import android.content.Intent;

import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.sharing.SMSharingService;

import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

public class AuthoriseActivity extends AbstractBaseActivity
{
    private static final String INSTAGRAM_AUTHORISE_URL = SMAndroidConstants.Sharing.INSTAGRAM_REDIRECT_URL;

    private static final String FACEBOOK_AUTHORISE_URL = "exampleapp://facebook/authorise";
    private static final String TWITTER_AUTHORISE_URL = SMAndroidConstants.Sharing.TWITTER_REDIRECT_URL;

    @Override
    public void onStart()
    {
        super.onStart();
        // The URL is read in onStart, and onNewIntent replaces the intent, so a redirect delivered
        // to an existing instance is handled too.
        Intent launchIntent = getIntent();
        String url = launchIntent.getDataString();
        if (StringUtils.isNotBlank(url))
        {
            Ln.d("onStart(); url:%s;", url);

            if (url.startsWith(INSTAGRAM_AUTHORISE_URL))
            {
                handleInstagram(url);

            } else if (url.startsWith(TWITTER_AUTHORISE_URL))
            {
                handleTwitter(url);

            } else if (url.startsWith(FACEBOOK_AUTHORISE_URL))
            {
                handleFacebook(url);
            }

        }

        // immediately exit
        onBackPressed();
    }

    private void handleInstagram(String url)
    {
        this.sharingService.handleCallback(url, SMSharingService.SocialNetwork.INSTAGRAM);
    }

    private void handleFacebook(String url)
    {
        this.sharingService.handleCallback(url, SMSharingService.SocialNetwork.FACEBOOK);
    }

    private void handleTwitter(String url)
    {
        this.sharingService.handleCallback(url, SMSharingService.SocialNetwork.TWITTER);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in onStart would still return the intent that first
        // launched the activity.
        setIntent(intent);
    }

}
