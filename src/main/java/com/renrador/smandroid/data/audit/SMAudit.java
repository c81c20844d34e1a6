package com.renrador.smandroid.data.audit;

import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.data.request.APIAuditRequest;
import com.renrador.smandroid.data.request.RequestService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

/**
 * Records user actions and sends them in batches to the API's audit call
 * ({@link APIAuditRequest}): the pending messages go out together on every interval, and on
 * {@link #flushPendingMessages()}. A message is "ACTION|time|param|...", the time in GMT.
 * Nothing is recorded while conf_audit_enabled is false.
 */
public class SMAudit {

    public enum Action {
        OPEN, INSTALL, UPGRADE, SET_REGION, OPEN_LOCATION, OPEN_AUTHOR, OPEN_STREAM, OPEN_EVENT_SCHEDULE,
        VIEW_EVENT_UPCOMING, VIEW_EVENT_MAPS, EVENT_CALENDAR_ADD, EVENT_CALENDAR_REMOVE, EVENT_PAYMENT_SELECTED,
        PLAY_VIDEO_VOD, BANNER_CLICK, REMINDER_ADD, REMINDER_CANCEL,
        /** A screen or event tracked through {@link SMAudit#sendTracker(String, String, String)}. */
        TRACKER
    }

    public enum VODType {
        YOUTUBE
    }

    private static final String SEPARATOR = "|";

    private static final List<String> pendingMessages = new ArrayList<String>();

    private static ScheduledExecutorService scheduler;

    private SMAudit() {
    }

    /**
     * Starts sending the pending messages every intervalMillis. A second call restarts the
     * schedule with the new interval.
     */
    public static synchronized void enableWithInterval(int intervalMillis) {
        stopAuditing();
        if (!SMAndroidConstants.AUDIT_ENABLED || intervalMillis <= 0) {
            return;
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                flushPendingMessages();
            }
        }, intervalMillis, intervalMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Stops the interval sending; messages recorded afterwards wait for a flush.
     */
    public static synchronized void stopAuditing() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    /**
     * Queues an action with its parameters (null parameters are sent as empty texts).
     */
    public static void audit(Action action, Object... params) {
        if (!SMAndroidConstants.AUDIT_ENABLED) {
            return;
        }
        StringBuilder message = new StringBuilder(action.name()).append(SEPARATOR).append(now());
        if (params != null) {
            for (Object param : params) {
                message.append(SEPARATOR).append(param == null ? "" : param.toString());
            }
        }
        Ln.v("audit(); %s", message);
        synchronized (pendingMessages) {
            pendingMessages.add(message.toString());
        }
    }

    /**
     * Queues a tracked screen or event: its category, action and name.
     */
    public static void sendTracker(String category, String action, String name) {
        audit(Action.TRACKER, category, action, name);
    }

    /**
     * Sends every pending message now, in one audit request.
     */
    public static void flushPendingMessages() {
        List<String> messages;
        synchronized (pendingMessages) {
            if (pendingMessages.isEmpty()) {
                return;
            }
            messages = new ArrayList<String>(pendingMessages);
            pendingMessages.clear();
        }
        try {
            RequestService.getInstance().start(new APIAuditRequest(messages), null);
        } catch (Exception e) {
            Ln.e(e, "Failed to send audit messages: %s", StringUtils.join(messages, ","));
        }
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }
}
