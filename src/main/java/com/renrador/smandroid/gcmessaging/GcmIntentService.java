package com.renrador.smandroid.gcmessaging;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.renrador.smandroid.R;
import com.renrador.smandroid.ui.activity.HomeActivity;
import com.renrador.smandroid.ui.utils.NotificationUtils;

import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

/**
 * This {@link IntentService} does the actual handling of the GCM message.
 * <code>GcmBroadcastReceiver</code> (a {@link android.content.BroadcastReceiver}) holds a partial wake lock for
 * this service while the service does its work. When the service is finished, it
 * calls <code>completeWakefulIntent()</code> to release the wake lock.
 */
public class GcmIntentService extends IntentService {
    /**
     * ID assigned to push notifications, which open the
     * {@link com.renrador.smandroid.ui.activity.HomeActivity}.
     */
    public static final int NOTIFICATION_ID = 2;
    NotificationCompat.Builder builder;

    public GcmIntentService() {

        super("GcmIntentService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging
                .getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {
            // has effect of unparcelling Bundle
            Ln.i("Received GCM message of type: %s; extras: %s;", messageType, extras.toString());
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                sendNotification("Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                sendNotification(extras.getString("text"));
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(final String msg) {

        if (!StringUtils.isEmpty(msg)) {
            Intent intent = new Intent(GcmIntentService.this, HomeActivity.class);
            intent.putExtra(Intent.EXTRA_TEXT, msg);
            NotificationUtils.sendNotification(this, NOTIFICATION_ID, R.drawable.sm_launcher, getString(R.string.app_name), msg, intent);
        }
    }

}
