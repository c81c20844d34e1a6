/*
 * Schedules and cancels a wake-up alarm that fires NotificationAlarmReceiver when a channel item
 * starts. Scheduling audits the action, asks the server for its current time, and in the
 * delegate's success branch converts the item's start to device-clock time before setting the
 * alarm and recording it in Preferences. Every outcome reaches the caller's callback. Cancelling
 * rebuilds the same PendingIntent so AlarmManager can match it.
 */
package com.renrador.smandroid.ui.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.renrador.smandroid.data.audit.SMAudit;
import com.renrador.smandroid.data.delegate.Callback;
import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.dom.conf.SMChannelSchedule.Channel;
import com.renrador.smandroid.data.dom.conf.SMChannelSchedule.Channel.ChannelItem;
import com.renrador.smandroid.data.preferences.Preferences;
import com.renrador.smandroid.ui.receiver.NotificationAlarmReceiver;

import java.util.Date;

public class AlarmUtils {

	private static final int ALARM_ID_START_CHANNEL_ITEM = 1000;

	public static void triggerAlarmForChannelItem(final ChannelItem show, final Channel channel, final Activity activity, final Callback<Void> callback) {
		// Audit
		SMAudit.audit(SMAudit.Action.REMINDER_ADD, channel.channelId);
		
		Delegate<String> createAlarmDelegate = new Delegate<String>() {

			private static final long serialVersionUID = 4505973855337306351L;

			@Override
			public void success(String response) {
				long startTime;
				long currentTimeOnServer;
				long currentTimeOnDevice;
				long newStartTime;

				try {
					startTime = show.startDate.getTime();
					currentTimeOnServer = DateUtils.parseServerDate(response).getTime();
					currentTimeOnDevice = new Date().getTime();

					// The item's distance from the server's current time is added to the device's
					// current time, so any skew between the two clocks drops out. With server time
					// 12:00, a start of 12:30 and a device clock at 12:05, the alarm is set for
					// 12:35 device time.
					newStartTime = currentTimeOnDevice + (startTime - currentTimeOnServer);
				} catch (Exception e) {
					// If the server time fails to parse or the start date is missing, the
					// exception goes to the callback as the error and no alarm is set.
					callback.callback(e, null);
					return;
				}

				AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, newStartTime, createPendingIntent(activity, show));
				Preferences.triggerAlarm(show);

				callback.callback(null, null); // success.
			}

			@Override
			public void failure(Exception e) {
				callback.callback(e, null);
			}
		};

		// Get the server time, so the alarm is set relative to the server clock rather than the device clock
		DateUtils.getGmtTime(activity, createAlarmDelegate);
	}

	public static void cancelAlarmForChannelItem(ChannelItem show, Channel channel, Activity activity) {
		// Audit
		SMAudit.audit(SMAudit.Action.REMINDER_CANCEL, channel.channelId);

		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = createPendingIntent(activity, show);
		alarmManager.cancel(pendingIntent);

		Preferences.cancelAlarm(show);
	}

	protected static PendingIntent createPendingIntent(final Context context, final ChannelItem show) {
		long channelItemId = show.channelItemId;
		// The request code is 1000 plus the item id, cast to int, so each item gets its own
		// PendingIntent and trigger and cancel for the same item build matching ones.
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with this item.
		int alarmId = (int) (ALARM_ID_START_CHANNEL_ITEM + channelItemId);

		Intent intent = new Intent(context, NotificationAlarmReceiver.class);
		intent.putExtra(NotificationAlarmReceiver.INTENT_EXTRA_CHANNEL_ITEM, show);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		return pendingIntent;
	}
}
