package com.renrador.smandroid.data;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renrador.smandroid.data.factory.SMResourceFactory;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stubs.AppApiServer;

/**
 * Test helper: fresh app singletons for each test (Robolectric keeps static state between tests,
 * while each test gets a new application and cache folder), a started stand-in with its data
 * reloaded, and waiting for the app's background work.
 */
public final class AppDataTestSupport {

    private static final String[][] SINGLETONS = {
            {"com.renrador.smandroid.data.factory.SMResourceFactory", "singleton"},
            {"com.renrador.smandroid.data.factory.SMConfigFactory", "singleton"},
            {"com.renrador.smandroid.data.factory.SMEventFactory", "singleton"},
            {"com.renrador.smandroid.data.factory.SMAuthorFactory", "singleton"},
            {"com.renrador.smandroid.data.factory.SMBannerFactory", "singleton"},
            {"com.renrador.smandroid.data.factory.SMChannelScheduleFactory", "singleton"},
            {"com.renrador.smandroid.data.file.FilesProvider", "instance"},
            // a request left in flight by an earlier test would hold back the same request
            {"com.renrador.smandroid.data.request.RequestService", "instance"},
            {"com.renrador.smandroid.data.preferences.Preferences", "context"}};

    private AppDataTestSupport() {
    }

    public static void freshAppAndStandIn() throws Exception {
        for (String[] s : SINGLETONS) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, s[1].equals("context") ? com.renrador.smandroid.SMAndroid.getApplication() : null);
        }
        Field cache = Class.forName("com.renrador.smandroid.data.factory.SMArticleFactory").getDeclaredField("articleCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // the app's file cache (resources, articles, images) may outlive a test in external storage
        java.io.File files = com.renrador.smandroid.SMAndroid.getApplication().getExternalCacheDir();
        if (files != null) {
            org.apache.commons.io.FileUtils.cleanDirectory(files);
        }
        com.renrador.smandroid.AppScreens.decodeOneBitmapOnTheMainThread();
        AppApiServer.start();
        AppApiServer.reset();
    }

    /** Runs a resource sync as the app's checker does and waits until its reply is merged. */
    public static void sync() throws InterruptedException {
        final CountDownLatch merged = new CountDownLatch(1);
        SMResourceFactory factory = SMResourceFactory.getFactory();
        factory.addUpdateStateListener(new com.renrador.smandroid.ui.listener.SMResourceUpdateStateListener() {
            @Override
            public void updateStarted() {
            }

            @Override
            public void updateFinished() {
                merged.countDown();
            }
        });
        factory.startChecker();
        factory.forceRequest();
        shadowOf(Looper.getMainLooper()).idle();
        if (!merged.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("no sync reply merged");
        }
        factory.stopChecker();
    }

    /** Waits for a value that the app posts to the main thread. */
    public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (ref.get() == null) {
            throw new AssertionError("no result from the app");
        }
        return ref.get();
    }
}
