/*
 * Application subclass that audits each process start and detects a first install or a version
 * upgrade by comparing the stored version code with the current one. It also gives shared access
 * to itself, its version strings, a cached thread pool and a one-shot starting flag. The static
 * instance is set during construction, before onCreate, so static code elsewhere can read
 * resources through it.
 */
package com.renrador.smandroid;

import android.app.Application;

import com.lanmeza.boltbml.dom.BBUtils;
import com.renrador.smandroid.data.audit.SMAudit;
import com.renrador.smandroid.data.preferences.Preferences;
import com.renrador.smandroid.ui.utils.AppUtils;
import com.renrador.smandroid.utils.NetworkUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

public class SMAndroid extends Application {

    private static SMAndroid application;

    private boolean starting;

    private String appVersionCode;

    private String appVersionName;

    private static final ExecutorService executorService = Executors.newCachedThreadPool();

    {
        // Runs at construction, before onCreate, so getApplication is non-null for code reached
        // during startup, such as the static fields of Settings.
        application = this;
    }

    @Override
    public void onCreate() {

        starting = true;

        SMAudit.enableWithInterval(getResources().getInteger(R.integer.conf_audit_interval_millis));

        SMAudit.audit(SMAudit.Action.OPEN, Preferences.getTimesRunIncrement());

        String lastRunAppVersion = Preferences.getString(Preferences.Key.APP_VERSION,null);

        appVersionCode = Integer.toString(AppUtils.getAppVersionCode(application));
        appVersionName = AppUtils.getAppVersionName(application);
        // A blank stored version means a first run and records INSTALL. A different code records
        // UPGRADE with the new code, then the old one: stored 41 and current 42 gives UPGRADE(42,
        // 41) and stores 42. An equal code records nothing.
        if(StringUtils.isBlank(lastRunAppVersion)) {
            SMAudit.audit(SMAudit.Action.INSTALL);
            Preferences.putString(Preferences.Key.APP_VERSION,appVersionCode);
        } else if(!StringUtils.equals(lastRunAppVersion,appVersionCode)) {
            SMAudit.audit(SMAudit.Action.UPGRADE,appVersionCode,lastRunAppVersion);
            Preferences.putString(Preferences.Key.APP_VERSION,appVersionCode);
        }

        BBUtils.debugMode = getResources().getBoolean(R.bool.conf_debug_mode);

    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }



    /**
     * True only on the first call after onCreate, because that call clears the flag.
     */
    public boolean isStarting() {
        boolean b = starting;
        starting = false;
        return b;
    }

    @Override
    public void onTerminate() {
        SMAudit.stopAuditing();
        SMAudit.flushPendingMessages();
        super.onTerminate();
    }

    /**
     * Shortcut for accessing the application context.
     *
     * @return the app instance
     */
    public static SMAndroid getApplication() {
        return application;
    }


    public static ExecutorService getExecutorservice() {
        return executorService;
    }

    /**
     * Checks if is network available.
     *
     * @see NetworkUtils
     * @return true, if is network available
     */
    public boolean isNetworkAvailable() {
        return NetworkUtils.isOnline(application);
    }

}
