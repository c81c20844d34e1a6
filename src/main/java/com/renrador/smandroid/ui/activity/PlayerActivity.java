/*
 * Plays the video at the URL from the intent extra with standard media controls, keeping the
 * screen awake; without a URL it closes at once.
 */
package com.renrador.smandroid.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.renrador.smandroid.R;

import roboguice.inject.ContentView;

/**
 * Activity for playing videos
 */
@ContentView(R.layout.activity_player)
public class PlayerActivity extends AbstractBaseActivity {
    
    public static final String INTENT_EXTRA_URL = "INTENT_EXTRA_URL";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        // The keep-on flag stops the screen from dimming or locking during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        String url = getIntent().getStringExtra(INTENT_EXTRA_URL);        
        
        if (url == null) { finish(); }
        else {
            VideoView videoview = (VideoView) findViewById(R.id.player_video_view);
            
            // The string is parsed to a Uri, and playback starts as soon as the controller is
            // attached.
            videoview.setVideoURI(Uri.parse(url));
            videoview.setMediaController(new MediaController(this));
            videoview.requestFocus();
            videoview.start();
        }
    }
}
