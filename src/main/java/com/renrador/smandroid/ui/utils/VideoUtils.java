package com.renrador.smandroid.ui.utils;

import android.app.Activity;
import android.content.Intent;

import com.renrador.smandroid.ui.activity.PlayerActivity;
import com.renrador.smandroid.ui.activity.VideoViewerActivity;
import com.renrador.smandroid.ui.activity.YoutubeViewerActivity;

import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

/**
 * Opens the player that suits a video's platform.
 */
public class VideoUtils {

	/**
	 * Matched by name against a banner's videoPlatform and a channel's sourceType.
	 */
	public enum VideoPlatform {
		YOUTUBE, VIMEO, URL
	}

	/**
	 * YOUTUBE plays id in YoutubeViewerActivity (a video on demand), or, for a channel (channelId
	 * given), the YouTube embed of id in VideoViewerActivity; VIMEO plays the Vimeo embed of id in
	 * VideoViewerActivity, and URL streams id (a video address) in PlayerActivity. The title is
	 * the tracking label of the embed player; a blank title falls back to channelId.
	 */
	public static void startVideoActivity(Activity activity, VideoPlatform platform, String id, String channelId, String title) {
		if (platform == null || StringUtils.isBlank(id)) {
			Ln.w("No video to play: %s %s", platform, id);
			return;
		}
		Intent intent;
		switch (platform) {
			case YOUTUBE:
				if (channelId == null) {
					intent = new Intent(activity, YoutubeViewerActivity.class);
					intent.putExtra(YoutubeViewerActivity.INTENT_VIDEO_ID, id);
					break;
				}
				// a channel's YouTube stream plays in the embed, as Vimeo does
			case VIMEO:
				intent = new Intent(activity, VideoViewerActivity.class);
				intent.putExtra(VideoViewerActivity.INTENT_EXTRA_PLATFORM, VideoViewerActivity.VideoViewerPlatforms.valueOf(platform.name()));
				intent.putExtra(VideoViewerActivity.INTENT_STRING_PLATFORM_ID, id);
				intent.putExtra(VideoViewerActivity.INTENT_EXTRA_TITLE, StringUtils.isNotBlank(title) ? title : channelId);
				break;
			default:
				intent = new Intent(activity, PlayerActivity.class);
				intent.putExtra(PlayerActivity.INTENT_EXTRA_URL, id);
				break;
		}
		ViewUtils.startActivityWithDefaultAnimation(intent, activity);
	}
}
