package com.renrador.smandroid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrador.smandroid.ui.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.AppApiServer;

/**
 * Shared by the start and the screen tests: launches the launcher activity as the host does, runs the
 * main looper while the app's worker threads answer, and reads what a screen shows.
 */
public final class AppScreens {

    private AppScreens() {
    }

    /** The host's part: the user grants location, then the launcher intent starts Home. */
    public static ActivityController<HomeActivity> launchHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        return Robolectric.buildActivity(HomeActivity.class, launcher).setup();
    }

    /** Runs the main looper until the condition holds; worker threads run meanwhile. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the app did not get there in time");
    }

    /** Runs the main looper until no worker posts anything for a while. */
    public static void settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 600) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    /** Home's configuration once the first sync has been merged. */
    public static Object homeConfiguration(HomeActivity home) throws Exception {
        java.lang.reflect.Field conf = HomeActivity.class.getDeclaredField("conf");
        conf.setAccessible(true);
        return conf.get(home);
    }

    /** The activity that the given one started last, created and resumed as the host would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null || !type.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + started);
        }
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** The visible texts of a view tree, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /**
     * Home after the first sync with the given region and location chosen as the app does
     * (SMConfigFactory.setCurrentLocation); the welcome screen that a first start opens is passed by.
     */
    public static HomeActivity homeInRegion(String regionId, String locationId) throws Exception {
        final HomeActivity home = launchHome().get();
        until(() -> homeConfiguration(home) != null);
        settle();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the welcome screen of a first start
        }
        final java.util.concurrent.atomic.AtomicBoolean synced = new java.util.concurrent.atomic.AtomicBoolean();
        com.renrador.smandroid.data.factory.SMResourceFactory.getFactory().addUpdateStateListener(
                new com.renrador.smandroid.ui.listener.SMResourceUpdateStateListener() {
                    @Override
                    public void updateStarted() {
                    }

                    @Override
                    public void updateFinished() {
                        synced.set(true);
                    }
                });
        com.renrador.smandroid.data.factory.SMConfigFactory.getFactory().setCurrentLocation(regionId, locationId);
        until(synced::get);
        settle();
        return home;
    }

    /**
     * The visible view showing the given text, or null; the last in layout order, as list rows
     * come after the banners and headers that may repeat their text.
     */
    public static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                TextView found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        boolean shows = root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()).trim());
        return shows ? (TextView) root : null;
    }

    /** Taps the row or button that shows the given text, as a user does. */
    public static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no view shows " + text + " in " + texts(root));
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles of Home's event rows (the rows that show a day), in order. */
    public static List<String> homeEventTitles(Activity home) {
        List<String> out = new ArrayList<>();
        collectEvents(home.getWindow().getDecorView(), out);
        return out;
    }

    private static void collectEvents(View v, List<String> out) {
        TextView day = v.getVisibility() == View.VISIBLE ? (TextView) v.findViewById(R.id.imageText) : null;
        if (day != null && day.getParent() == v && day.getText().length() > 0) {
            out.add(((TextView) v.findViewById(R.id.title)).getText().toString());
        } else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectEvents(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The first visible text view that shows exactly this text, or null. */
    public static TextView withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The host's part under native graphics: the JVM's first native bitmap decode runs on the main
     * thread (a first one on one of the app's worker threads aborts the JVM).
     */
    public static void decodeOneBitmapOnTheMainThread() throws Exception {
        java.io.File png = java.io.File.createTempFile("host", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        android.graphics.BitmapFactory.decodeFile(png.getPath());
        png.delete();
    }

    /** Starts the stand-ins the app talks to. */
    public static void startStandIns() throws Exception {
        decodeOneBitmapOnTheMainThread();
        AppApiServer.start();
        stubs.BoltServer.start();
        stubs.SocialServer.start();
    }
}
