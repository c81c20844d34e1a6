/*
 * Plays a YouTube or Vimeo video, chosen by the platform and id extras, by loading that platform's
 * embed URL. After sending a tracker event, it hands the URL to an external viewer below API 14;
 * otherwise it loads it in a JavaScript-enabled WebView sized to the screen. The WebChromeClient
 * hosts the player's full-screen custom view in the container. mCustomView and mCustomViewCallback
 * hold that view and its callback, and onStop and onBackPressed read them to tear it down.
 */
package com.renrador.smandroid.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.renrador.smandroid.R;
import com.renrador.smandroid.data.audit.SMAudit;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_video_viewer)
public class VideoViewerActivity extends RoboActivity {
    
    /**
     * The title extra is read from the channelId key and is only used in the tracker label.
     */
    public static final String INTENT_EXTRA_TITLE = "channelId";
    public static final String INTENT_EXTRA_PLATFORM = "platform";
    public static final String INTENT_STRING_PLATFORM_ID = "id";
    /**
     * The %s receives the video id from the id extra.
     */
    public static final String YOUTUBE_VIDEO = "http://www.youtube.com/embed/%s?fs=1&autoplay=1";
    public static final String VIMEO_VIDEO = "http://player.vimeo.com/video/%s";
    
    public enum VideoViewerPlatforms
    {
        YOUTUBE, VIMEO
    };
    
    @InjectView(R.id.video_videoview) private WebView webView;
    @InjectView(R.id.video_viewer_container) private ViewGroup container;
    
    private WebChromeClient chromeClient;
    private View mCustomView;
    protected WebChromeClient.CustomViewCallback mCustomViewCallback;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The platform arrives as a Serializable enum extra; a missing or unknown value falls
        // through to finish.
        VideoViewerPlatforms platform = (VideoViewerPlatforms) getIntent().getSerializableExtra(INTENT_EXTRA_PLATFORM);
        String platformId = getIntent().getStringExtra(INTENT_STRING_PLATFORM_ID);
        String title = getIntent().getStringExtra(INTENT_EXTRA_TITLE);
        String url;
        
        // Keeps the screen on while the video plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // set url to be opened or finish if url not valid
        if (VideoViewerPlatforms.YOUTUBE.equals(platform)) {
            url = String.format(YOUTUBE_VIDEO, platformId);
        } else if (VideoViewerPlatforms.VIMEO.equals(platform)) {
            url = String.format(VIMEO_VIDEO, platformId);
        } else {
            // The return is needed because finish only schedules the close, and url is still
            // unset.
            finish();
            return;
        }
        
        // send tracker data
        SMAudit.sendTracker("video", String.format("%s_%s", "play", String.format("%s_%s", platform.name(), platformId)),
                String.format("%s_%s", "Playback", title));
        
        // Below API 14 the URL goes to whatever app handles ACTION_VIEW and this activity closes;
        // the tracker event is sent on both paths.
        if (Build.VERSION.SDK_INT < 14) {
           
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            finish();
            
        } else {
            
            // The WebView is given the full display size in pixels.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int windowHeight = displaymetrics.heightPixels;
            int windowWidth = displaymetrics.widthPixels;
            
            webView.setLayoutParams(new RelativeLayout.LayoutParams(windowWidth, windowHeight));
            webView.getSettings().setJavaScriptEnabled(true);
            // This branch only runs on API 14 or later, so the condition always picks
            // PluginState.OFF.
            webView.getSettings().setPluginState(
                    Build.VERSION.SDK_INT > 12 ? android.webkit.WebSettings.PluginState.OFF : android.webkit.WebSettings.PluginState.ON);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(false);
            // Disabling the cache and clearing history, form data and cache give each launch a
            // fresh page load.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.clearHistory();
            webView.clearFormData();
            webView.clearCache(true);
            webView.getSettings().setAllowFileAccess(true);
            
            chromeClient = new WebChromeClient() {
                
                // Only one custom view is kept; a second request is dismissed at once through its
                // callback so the player does not wait on it.
                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    // if a view already exists then immediately terminate the new one
                    if (mCustomView != null) {
                        callback.onCustomViewHidden();
                        return;
                    }
                    // The player's full-screen view takes the WebView's place in the container.
                    container.addView(view);
                    mCustomView = view;
                    mCustomViewCallback = callback;
                    webView.setVisibility(View.GONE);
                    view.bringToFront();
                }// onShowCustomView
                
                @Override
                public void onHideCustomView() {
                    if (mCustomView == null)
                        return;
                    
                    mCustomView.setVisibility(View.GONE);
                    container.removeView(mCustomView);           
                    mCustomView = null;
                    mCustomViewCallback.onCustomViewHidden();
                    webView.setVisibility(View.VISIBLE);
                    
                }// onHideCustomView
            };
            webView.setWebChromeClient(chromeClient);
            
            WebViewClient webViewClient = new WebViewClient() {
            };
            webView.setWebViewClient(webViewClient);
            
            webView.loadUrl(url);
            webView.requestFocus();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        if (mCustomView != null) {
            container.removeView(mCustomView);
            webView.setVisibility(View.VISIBLE);
            if (mCustomViewCallback != null) {
                mCustomViewCallback.onCustomViewHidden();
            }
            mCustomView = null;
        }
    }
    
    @Override
    public void onBackPressed() {
        if (mCustomView != null) {
            chromeClient.onHideCustomView();
        }
        webView.clearView();
        webView.removeAllViews();
        container.removeAllViews();
        webView.destroy();
        finish();
    }
}
