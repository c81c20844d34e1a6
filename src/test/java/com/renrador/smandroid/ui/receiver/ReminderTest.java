/*
 * Reminder tests for a live channel. setUp adds channel 2, with one show three hours from now, and
 * a CHANNEL banner b9 that points at it. Each test opens Home with VideoTest's helpers and taps
 * the "Late show" banner page, then checks the alarm recorded by ShadowAlarmManager, the button
 * text and the toast. The first test sets the server's clock an hour behind and runs
 * NotificationAlarmReceiver on the alarm's intent to check the notification and the Home screen it
 * opens. The second test checks that a second tap cancels the reminder.
 */
package com.renrador.smandroid.ui.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renrador.smandroid.AppScreens;
import com.renrador.smandroid.R;
import com.renrador.smandroid.data.AppDataTestSupport;
import com.renrador.smandroid.ui.activity.HomeActivity;
import com.renrador.smandroid.ui.utils.VideoTest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import stubs.AppApiServer;

/** A reminder for a live channel's coming show, its alarm, and the notification it posts. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;
    /**
     * The show's start in device time, in whole seconds.
     */
    private long start;

    @Before
    public void setUp() throws Exception {
        AppDataTestSupport.freshAppAndStandIn();
        // a live channel whose next show starts in three hours, and its banner
        start = (System.currentTimeMillis() / 1000 + 3 * 3600) * 1000;
        // The new channel goes to the front of channelList, with its show's dates written by
        // server() in GMT.
        AppApiServer.putResource("CHANNEL_SCHEDULE", "1", AppApiServer.getPayload("CHANNEL_SCHEDULE", "1").replace(
                "\"channelList\":[", "\"channelList\":[{\"channelId\":2,\"name\":\"SM Live\",\"platformId\":\"live2\","
                        + "\"sourceType\":\"YOUTUBE\",\"show\":true,\"vod\":false,\"schedule\":[{\"channelItemId\":21,"
                        + "\"title\":\"Late show\",\"startDate\":\"" + server(start) + "\",\"endDate\":\""
                        + server(start + HOUR) + "\"}]},"));
        AppApiServer.putResource("BANNER", "b9", "{\"bannerId\":\"b9\",\"title\":\"Live\",\"imageUrl\":"
                + "\"http://localhost:8180/images/b9.png\",\"actionType\":\"CHANNEL\",\"actionId\":\"2\",\"order\":0}");
    }

    @Test
    public void aReminderSetOnHomeFiresAtTheShowsStartOnTheServersClockAndOpensHome() throws Exception {
        // the server's clock is an hour behind the device's: the show starts four hours from now
        AppApiServer.setClockOffset(-HOUR);
        HomeActivity home = VideoTest.home();
        View page = VideoTest.bannerPage(home, "Late show");
        TextView alarm = page.findViewById(R.id.banner_btn_alarm);
        assertEquals("Remind me", alarm.getText().toString());

        page.performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        AppScreens.until(() -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm set = alarms.peekNextScheduledAlarm();
        // With the server an hour behind, the show's start on the device's clock is start + HOUR.
        // The 3000 ms tolerance allows for timing.
        assertEquals(start + HOUR, set.getTriggerAtMs(), 3000);
        AppScreens.until(() -> "Reminder set".equals(alarm.getText().toString()));
        assertEquals("Reminder created", ShadowToast.getTextOfLatestToast());

        // the alarm goes off
        Intent fired = shadowOf(set.operation).getSavedIntent();
        new NotificationAlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), fired);
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification may be posted asynchronously.
        AppScreens.until(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Late show starts soon", shadowOf(notification).getContentText().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aSecondTapCancelsTheReminder() throws Exception {
        HomeActivity home = VideoTest.home();
        View page = VideoTest.bannerPage(home, "Late show");
        TextView alarm = page.findViewById(R.id.banner_btn_alarm);
        page.performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        AppScreens.until(() -> alarms.peekNextScheduledAlarm() != null);
        // With no clock offset, the alarm is set at the show's start itself.
        assertEquals(start, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 3000);
        AppScreens.until(() -> "Reminder set".equals(alarm.getText().toString()));

        page.performClick();
        AppScreens.settle();
        // The second tap removes the scheduled alarm and sets the button text back.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals("Remind me", alarm.getText().toString());
        assertEquals("Reminder removed", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Writes millis as the API's yyyyMMdd'T'HH:mm:ss in GMT.
     */
    private static String server(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }
}
