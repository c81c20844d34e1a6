/*
 * Drives the app's start under Robolectric in three cases. A first start should reach Home with
 * its synced configuration and open the welcome screen. The application's onCreate should queue
 * install, upgrade or plain-open audit messages, and an offline start should fetch nothing. setUp
 * resets the app's singletons and the API server before each test, and tearDown stops the resource
 * checker and auditing after each one.
 */
package com.renrador.smandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.renrador.smandroid.data.AppDataTestSupport;
import com.renrador.smandroid.data.audit.SMAudit;
import com.renrador.smandroid.data.factory.SMResourceFactory;
import com.renrador.smandroid.data.preferences.Preferences;
import com.renrador.smandroid.ui.activity.HomeActivity;
import com.renrador.smandroid.ui.activity.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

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
    public void firstStartReachesHomeWithTheConfigurationAndOpensTheWelcome() throws Exception {
        final HomeActivity home = AppScreens.launchHome().get();
        // Home's conf field becomes non-null once the first sync is merged; settle then drains
        // what the workers post afterwards, so the texts below are read from a finished screen.
        AppScreens.until(() -> AppScreens.homeConfiguration(home) != null);
        AppScreens.settle();

        List<String> texts = AppScreens.texts(home.getWindow().getDecorView());
        // the two tabs with the configuration's labels, the home event's banner, the streams
        assertTrue(texts.toString(), texts.containsAll(List.of("All locations", "Collected", "Summer Conference", "Social", "Blog")));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startAuditsInstallThenUpgradeThenNothingForTheSameVersion() throws Exception {
        SMAndroid app = (SMAndroid) RuntimeEnvironment.getApplication();

        // A null stored version counts as a fresh install, giving OPEN then INSTALL.
        Preferences.putString(Preferences.Key.APP_VERSION, null);
        assertEquals(List.of("OPEN", "INSTALL"), startActions(app));

        // A stored "0" differs from the running version, so the second message is expected as
        // UPGRADE, one field, the current version and 0, joined by '|', and the current version is
        // then stored.
        Preferences.putString(Preferences.Key.APP_VERSION, "0");
        List<String> upgrade = startMessages(app);
        assertEquals(2, upgrade.size());
        assertTrue(upgrade.get(1), upgrade.get(1).matches("UPGRADE\\|[^|]+\\|" + app.getAppVersionCode() + "\\|0"));
        assertEquals(app.getAppVersionCode(), Preferences.getString(Preferences.Key.APP_VERSION, null));

        // This third run sees the version stored by the upgrade run, so only OPEN is queued; the
        // three runs depend on this order.
        assertEquals(List.of("OPEN"), startActions(app));
    }

    @Test
    public void offlineStartOpensNoWelcomeAndSendsNoSync() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network nothing should arrive, so settle is used instead of until, since
        // no condition is expected to become true.
        shadowOf(cm).setActiveNetworkInfo(null);

        HomeActivity home = AppScreens.launchHome().get();
        AppScreens.settle();

        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(SMResourceFactory.getFactory().getResource("CONFIGURATION"));
        assertNull(AppScreens.homeConfiguration(home));
    }

    /** Runs the app's onCreate again and returns the audit messages it queued. */
    @SuppressWarnings("unchecked")
    private static List<String> startMessages(SMAndroid app) throws Exception {
        // The static pending list is cleared before onCreate so that only this run's messages are
        // returned, and it is copied so that later clears do not change the result.
        java.lang.reflect.Field field = SMAudit.class.getDeclaredField("pendingMessages");
        field.setAccessible(true);
        List<String> pending = (List<String>) field.get(null);
        pending.clear();
        app.onCreate();
        return new ArrayList<>(pending);
    }

    private static List<String> startActions(SMAndroid app) throws Exception {
        List<String> actions = new ArrayList<>();
        for (String message : startMessages(app)) {
            // The action is the text before the first '|'; a message without one would make
            // substring throw.
            actions.add(message.substring(0, message.indexOf('|')));
        }
        return actions;
    }
}
