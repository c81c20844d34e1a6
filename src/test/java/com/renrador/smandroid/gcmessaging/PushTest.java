/*
 * Runs push messaging end to end under Robolectric: Home registers the device with AppApiServer, a
 * GCM broadcast starts GcmIntentService, which posts a notification, and opening that notification
 * shows its text in a dialog on HomeActivity. deliver copies the platform path: it sends the
 * ordered RECEIVE broadcast, idles the main looper so the receiver runs, checks which service was
 * started, then creates it and calls onHandleIntent on this thread. tearDown stops the resource
 * checker and auditing so their background work does not carry into the next test.
 */
package com.renrador.smandroid.gcmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renrador.smandroid.AppScreens;
import com.renrador.smandroid.SMAndroid;
import com.renrador.smandroid.data.AppDataTestSupport;
import com.renrador.smandroid.data.audit.SMAudit;
import com.renrador.smandroid.data.factory.SMResourceFactory;
import com.renrador.smandroid.data.preferences.Preferences;
import com.renrador.smandroid.ui.activity.HomeActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.AppApiServer;

/** GCM registration from Home, then a push message → notification → Home shows its text. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The application both sends the broadcasts and supplies the notification service.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppDataTestSupport.freshAppAndStandIn();
    }

    @After
    public void tearDown() {
        SMResourceFactory.getFactory().stopChecker();
        SMAudit.stopAuditing();
    }

    @Test
    public void firstStartRegistersAndAMessageReachesHomeThroughTheNotification() throws Exception {
        AppScreens.launchHome();
        // Registration runs in the background, so the test waits until AppApiServer records a
        // device, keyed by registration id with its topic list as value.
        AppScreens.until(() -> !AppApiServer.pushRegistrations().isEmpty());
        Map.Entry<String, String> device = AppApiServer.pushRegistrations().entrySet().iterator().next();
        assertTrue(device.getKey().startsWith("gcm-"));
        // The topic list is comma-separated, beginning with the global and android platform topics
        // and ending with REG:NONE.
        assertTrue(device.getValue(), device.getValue().startsWith("GLOBAL,GLOBAL:PLATFORM:android,"));
        assertTrue(device.getValue(), device.getValue().endsWith(",REG:NONE"));
        // The registration id is stored under GCM_APP_KEY only after the server call, so that is
        // awaited as well.
        AppScreens.until(() -> device.getKey().equals(Preferences.getString(Preferences.Key.GCM_APP_KEY, null)));
        // a second start of the same version sends the stored id (one GCM gave earlier) without registering again
        Preferences.putString(Preferences.Key.GCM_APP_KEY, "gcm-earlier");
        ((SMAndroid) app).onCreate();
        // The relaunch must send the stored gcm-earlier to the server and keep it in preferences;
        // settle lets pending work finish before that check.
        AppScreens.launchHome();
        AppScreens.until(() -> AppApiServer.pushRegistrations().containsKey("gcm-earlier"));
        AppScreens.settle();
        assertEquals("gcm-earlier", Preferences.getString(Preferences.Key.GCM_APP_KEY, null));

        // A plain message with a text extra becomes a notification whose content text is that
        // text.
        Notification notification = deliver(new Intent().putExtra("text", "Doors open at 9"));
        assertEquals("Doors open at 9", shadowOf(notification).getContentText());

        // The notification's pending intent is replayed as the Intent that starts HomeActivity,
        // which must open a dialog with the message.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, opened).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Doors open at 9", shadowOf(dialog).getMessage().toString());

        // the same text coming again is not shown twice; another one is
        dialog.dismiss();
        // A copy of the same intent carries the same text, so no new dialog is made and the latest
        // one is still the dismissed dialog.
        home.newIntent(new Intent(opened));
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // A different text under Intent.EXTRA_TEXT does produce a new dialog showing it.
        home.newIntent(new Intent(opened).putExtra(Intent.EXTRA_TEXT, "Parking is full"));
        assertEquals("Parking is full", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void errorsAndDeletionsAreNotifiedAndAMessageWithoutTextIsNot() throws Exception {
        // send_error and deleted_messages messages are shown with a fixed prefix followed by their
        // details.
        Notification error = deliver(new Intent().putExtra("message_type", "send_error").putExtra("error", "x"));
        assertTrue(shadowOf(error).getContentText().toString().startsWith("Send error: "));
        Notification deleted = deliver(new Intent().putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
        assertTrue(shadowOf(deleted).getContentText().toString().startsWith("Deleted messages on server: "));

        // Notifications are cancelled first so a null below shows nothing new was posted, rather
        // than an earlier one being found.
        notifications().cancelAll();
        // A message with a title but no text posts no notification.
        assertNull(deliver(new Intent().putExtra("title", "no text")));
    }

    /** Broadcasts a GCM message as the services do and runs the service it starts; the posted notification. */
    private Notification deliver(Intent message) {
        // The RECEIVE action plus the app's package as category is the filter the app's GCM
        // receiver listens on.
        message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        app.sendOrderedBroadcast(message, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The receiver must have started GcmIntentService; anything else fails here.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent runs on this thread, so the notification exists by the time the next line
        // reads it.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        // Gives null when the service posted nothing under NOTIFICATION_ID.
        return shadowOf(notifications()).getNotification(GcmIntentService.NOTIFICATION_ID);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
