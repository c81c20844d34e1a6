/*
 * Opens BML pages in Robolectric. configFactory writes a JSON resource where a BBFileConfigFactory
 * reads it. intent packs that factory, a page id, an optional request factory and a fixed
 * connection string. open starts the activity from the intent and drains the main looper. The
 * static helpers walk the view tree depth first to read visible text, find a view by type and
 * test, or click by text, and await keeps draining the looper while a reply is pending. Each
 * instance records the activities it opened so that closeAll can tear them down after a test.
 */
package com.lanmeza.boltbml;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmeza.boltapi.android.BABoltBmlActivity;
import com.lanmeza.boltapi.api.BAApiConnectionString;
import com.lanmeza.boltbml.api.BBApiRequestFactory;
import com.lanmeza.boltbml.config.BBFileConfigFactory;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens BML pages the way the library's callers do: a BABoltBmlActivity over a BBFileConfigFactory. */
public class BmlTestPages {

    /**
     * Parsed by BAApiConnectionString.connectionStringForVersion for every intent, so every page
     * these helpers open gets the same host, key and channel.
     */
    public static final String CONNECTION = "v1+0123456789abcdef0123456789abcdef@localhost/chan";

    /**
     * Holds each controller in the order open created it, so closeAll can reach all of them.
     */
    private final List<ActivityController<BABoltBmlActivity>> opened = new ArrayList<>();

    /** Copies a test resource into dir as the config resource "default". */
    public static BBFileConfigFactory configFactory(File dir, String resource) throws Exception {
        // Files.copy without REPLACE_EXISTING throws if dir already holds "default", so each
        // folder takes one config; a missing resource gives a null stream, and Files.copy then
        // throws NullPointerException.
        try (InputStream in = BmlTestPages.class.getResourceAsStream(resource)) {
            Files.copy(in, new File(dir, "default").toPath());
        }
        return new BBFileConfigFactory(dir);
    }

    /**
     * requests may be null; pages that make no API calls are opened that way.
     */
    public static Intent intent(BBFileConfigFactory config, String pageId, BBApiRequestFactory requests) {
        return new Intent(RuntimeEnvironment.getApplication(), BABoltBmlActivity.class)
                .putExtra(BABoltBmlActivity.INTENT_EXTRA_BA_API_CONNECTION_STRING, BAApiConnectionString.connectionStringForVersion(CONNECTION))
                .putExtra(BABoltBmlActivity.INTENT_EXTRA_BB_CONF_FACTORY, config)
                .putExtra(BABoltBmlActivity.INTENT_EXTRA_PAGE_ID, pageId)
                .putExtra(BABoltBmlActivity.INTENT_EXTRA_BB_API_REQ_FACTORY, requests);
    }

    public BABoltBmlActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, and idling the main looper
        // then runs any work posted during those steps before the activity is returned.
        ActivityController<BABoltBmlActivity> c = Robolectric.buildActivity(BABoltBmlActivity.class, intent).setup();
        opened.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** Destroys every page opened, so no listener stays on the shared environment stack. */
    public void closeAll() {
        for (ActivityController<BABoltBmlActivity> c : opened) {
            c.pause().stop().destroy();
        }
        // Clearing the list lets the same instance open and close pages again without destroying a
        // controller twice.
        opened.clear();
    }

    /** The page's root environment (the activity keeps it in a protected field). */
    public static com.lanmeza.boltbml.dom.impl.BBAndroidEnvironment<?> env(BABoltBmlActivity a) throws Exception {
        // Reflection ties this helper to the field name mBBEnv; if that field is renamed, the
        // lookup throws NoSuchFieldException.
        java.lang.reflect.Field f = BABoltBmlActivity.class.getDeclaredField("mBBEnv");
        f.setAccessible(true);
        return (com.lanmeza.boltbml.dom.impl.BBAndroidEnvironment<?>) f.get(a);
    }

    /**
     * Collects text depth first, each parent before its children, so the list follows layout
     * order; tests that compare exact lists depend on this order.
     */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Only VISIBLE TextViews with non-empty text are collected, and buttons and edit fields
        // count because they are TextViews; a parent's visibility is not checked, so a visible
        // child of a hidden group is still collected.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns the first exact match in depth-first order, or null if there is none; unlike texts,
     * it ignores visibility.
     */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V find(View root, Class<V> type, java.util.function.Predicate<V> test) {
        if (type.isInstance(root) && test.test((V) root)) {
            return (V) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = find(((ViewGroup) root).getChildAt(i), type, test);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Clicks the row (or other clickable view) that shows the text. */
    public static void click(View root, String text) {
        // Climbs from the matched text to the nearest ancestor that has a click listener; if the
        // text is not found, v is null and the loop throws NullPointerException.
        View v = findText(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Runs the main looper until the condition holds or ten seconds pass. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Uses a wall-clock deadline. Each pass idles the main looper before checking, then sleeps
        // 20 ms so other threads can post their work; the result is false on timeout, so callers
        // assert it.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
