package com.renrador.smandroid.ui.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.Date;

public class NotificationUtils{
	
	public static void sendNotification(Context context, int id, int icon, CharSequence title, CharSequence text, Intent intent) {
		NotificationCompat.Builder builder = new  NotificationCompat.Builder(context)
			.setSmallIcon(icon)
			.setContentTitle(title)
			.setContentText(text)
			.setWhen(new Date().getTime())
			.setAutoCancel(true)
			.setDefaults(Notification.DEFAULT_ALL);
		
		// The notification id is the request code, so each notification id has its own
		// PendingIntent, whose extras FLAG_UPDATE_CURRENT replaces with the latest intent's.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);			
		builder.setContentIntent(contentIntent);				
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same id replaces the notification already shown.
		nm.notify(id, builder.build());
	}
}
