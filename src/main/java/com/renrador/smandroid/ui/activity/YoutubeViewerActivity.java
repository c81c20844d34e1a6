/*
 * Plays one YouTube video whose id comes from the "videoId" intent extra. onCreate records audit
 * and tracker events, keeps the screen on and starts asynchronous player initialization with this
 * activity as the listener. On success the video is loaded and the activity closes once playback
 * stops. On failure the player is hidden and a message chosen by the failure kind is shown in its
 * place.
 */
package com.renrador.smandroid.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.renrador.smandroid.R;
import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.data.audit.SMAudit;

public class YoutubeViewerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

	public static final String INTENT_VIDEO_ID = "videoId";

	private YouTubePlayerView playerView;
	private String videoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_youtube_viewer);
		// If the extra is missing this is null, and it is passed on as-is to the audit call and to
		// loadVideo.
		videoId = getIntent().getStringExtra(INTENT_VIDEO_ID);

		SMAudit.audit(SMAudit.Action.PLAY_VIDEO_VOD, SMAudit.VODType.YOUTUBE.toString(), videoId);
		// The screen stays on for as long as this window is shown.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		playerView = (YouTubePlayerView) findViewById(R.id.player);
		// The result arrives later through onInitializationSuccess or onInitializationFailure on
		// this activity.
		playerView.initialize(SMAndroidConstants.YOUTUBE_API_KEY, this);

    // For videoId "abc" the label is "YOUTUBE_abc", so the tracker gets "play_YOUTUBE_abc" and
    // "Playback_na".
    String label = String.format("%s_%s", VideoViewerActivity.VideoViewerPlatforms.YOUTUBE.name(),
                                          String.format("%s", videoId));
    SMAudit.sendTracker("video",
                        String.format("%s_%s", "play", label),
                        String.format("%s_na", "Playback"));
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {

		player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {

			@Override
			public void onStopped() {
				// A stop in playback closes the viewer through onBackPressed, which finishes.
				YoutubeViewerActivity.this.onBackPressed();
      }

      @Override
      public void onBuffering(boolean b) {

      }

      @Override
      public void onSeekTo(int i) {

      }

      @Override
      public void onPlaying() {

      }

      @Override
      public void onPaused() {

      }
    });

		// The player stays inside this layout.
		player.setShowFullscreenButton(false);
		// loadVideo loads the video and starts playing it.
		player.loadVideo(videoId);
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {

		int message;
		switch (result) {
			// These three results mean the YouTube service on the device is missing, outdated or
			// disabled, and they get the update message. Every other result gets the default
			// message.
			case SERVICE_MISSING:
			case SERVICE_VERSION_UPDATE_REQUIRED:
			case SERVICE_DISABLED:
				message = R.string.error_youtube_updade;
				break;

			default:
				message = R.string.error_youtube_default;
				break;
		}

		// The error text takes the player's place on screen.
		playerView.setVisibility(View.GONE);
		TextView tv = (TextView) findViewById(R.id.youtubeviewer_text);
		tv.setText(message);
		tv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Finishes without calling super.
		finish();
	}

}
