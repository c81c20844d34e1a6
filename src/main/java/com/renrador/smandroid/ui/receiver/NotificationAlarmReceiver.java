/*
 * Handles the broadcast from the alarm AlarmUtils schedules. It reads the serialized ChannelItem
 * from the intent and, on a new thread, posts a notification that opens HomeActivity. The
 * notification's title is the app name and its message contains the item's title. It then calls
 * Preferences.cancelAlarm for the item, the counterpart of the Preferences.triggerAlarm call made
 * when the alarm was set.
 */
package com.renrador.smandroid.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrador.smandroid.R;
import com.renrador.smandroid.data.dom.conf.SMChannelSchedule.Channel.ChannelItem;
import com.renrador.smandroid.data.preferences.Preferences;
import com.renrador.smandroid.ui.activity.HomeActivity;
import com.renrador.smandroid.ui.utils.NotificationUtils;

import roboguice.util.Ln;

public class NotificationAlarmReceiver extends BroadcastReceiver {

	public static final String INTENT_EXTRA_CHANNEL_ITEM = null;

	@Override
	public void onReceive(final Context context, Intent intent) {
		Ln.d("Got broadcast message");

		final ChannelItem show = (ChannelItem) intent.getSerializableExtra(INTENT_EXTRA_CHANNEL_ITEM);

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				sendNotification(context, show);
			}
		};

		Thread thread = new Thread(runnable);
		thread.start();
	}

	private void sendNotification(Context context, ChannelItem show) {
		// Notification id 1 is used for every item, so a later alarm replaces any notification
		// from an earlier one that is still shown.
		NotificationUtils.sendNotification(
				context, 
				1, 
				getIcon(),
				getTitle(context, show), 
				getText(context, show),
				new Intent(context, HomeActivity.class)
		);

		Preferences.cancelAlarm(show);
	}

	private int getIcon() {
		return R.drawable.sm_launcher;
	}

	private CharSequence getText(Context context, ChannelItem show) {
		return context.getString(R.string.text_notification_message, show.title);
	}

	private CharSequence getTitle(Context context, ChannelItem show) {
		return context.getString(R.string.app_name);
	}
}
