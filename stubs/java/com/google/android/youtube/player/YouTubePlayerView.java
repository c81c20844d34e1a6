/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerView. It initialises at once (on the
 * main thread, after the caller returns) and hands the listener a player that takes the video it
 * is given: it shows "YouTube: <video id>" in place of the picture and reports playing.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView screen;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
        screen = new TextView(context);
        screen.setTextColor(0xFFFFFFFF);
        screen.setGravity(Gravity.CENTER);
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
            }
        });
    }

    private class Player implements YouTubePlayer {

        private PlaybackEventListener playbackEventListener;

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            this.playbackEventListener = listener;
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
        }

        @Override
        public void loadVideo(String videoId) {
            screen.setText("YouTube: " + videoId);
            if (playbackEventListener != null) {
                playbackEventListener.onPlaying();
            }
        }
    }
}
