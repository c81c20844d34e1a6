/*
 * Checks that BoltBmlTestActivity is among the app's MAIN activities and is exported, then starts
 * it by class name from that same intent. It then checks that the page lists the sections of the
 * raw page resource. Next it adds a temporary page named other, a copy of the start page with a
 * new title, to the pages map of the pageMyAccount resource, navigates to it and checks that a new
 * BoltBmlTestActivity shows only that page. The added page is removed in a finally block, so the
 * map is restored even when an assertion fails.
 */
package com.renrador.smandroid.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.lanmeza.boltbml.config.BBResourcesConfigFactory;
import com.renrador.smandroid.AppScreens;
import com.renrador.smandroid.R;
import com.renrador.smandroid.data.AppDataTestSupport;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The BML test page, started by name, shows its raw page resource page_my_account and its PAGE actions. */
@RunWith(RobolectricTestRunner.class)
public class BoltBmlTestPageTest {

    @Test
    @SuppressWarnings("unchecked")
    public void theTestPageShowsItsRawPage() throws Exception {
        // Resets the app's data before the activity is looked up.
        AppDataTestSupport.freshAppAndStandIn();
        // the host finds it among the exported MAIN activities and starts it by name
        Intent main = new Intent(Intent.ACTION_MAIN).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo found = null;
        for (ResolveInfo r : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            // Keeps the matching ResolveInfo from the list, and found stays null when no MAIN
            // activity of the package has this class name.
            found = r.activityInfo.name.equals(BoltBmlTestActivity.class.getName()) ? r : found;
        }
        // The null check comes first, so a missing activity fails this assertion instead of
        // throwing a NullPointerException on the exported flag.
        assertTrue(found != null && found.activityInfo.exported);
        // setClassName turns the MAIN intent into an explicit one aimed at the activity that was
        // found.
        final BoltBmlTestActivity page = Robolectric.buildActivity(BoltBmlTestActivity.class,
                main.setClassName(main.getPackage(), found.activityInfo.name)).setup().get();
        // The test waits for the last-checked heading, then takes the texts once for the remaining
        // checks.
        AppScreens.until(() -> AppScreens.texts(page.getWindow().getDecorView()).contains("Payment methods"));
        List<String> texts = AppScreens.texts(page.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("My account", "Your details", "Name and address", "Gifts")));

        // a PAGE action to another page of the resource (new data) opens that page
        Map<String, Object> pages = (Map<String, Object>) new BBResourcesConfigFactory(page.getResources(), R.raw.class)
                .getResourceForId("pageMyAccount").get("pages");
        // The start page is copied rather than edited, so changing the title leaves the start page
        // unchanged.
        Map<String, Object> other = new LinkedHashMap<>((Map<String, Object>) pages.get("start"));
        other.put("title", "Other page");
        pages.put("other", other);
        try {
            // Navigates to the new page by its key, with every other argument null.
            page.navigateTo("other", null, null, null);
            final BoltBmlTestActivity next = AppScreens.next(page, BoltBmlTestActivity.class);
            AppScreens.until(() -> AppScreens.texts(next.getWindow().getDecorView()).contains("Other page"));
            // The old title is absent, so the new activity shows the other page and not a repeat
            // of the start page.
            assertFalse(AppScreens.texts(next.getWindow().getDecorView()).contains("My account"));
        } finally {
            // Removing the key undoes the change to the resource's pages map, whatever the outcome
            // of the checks above.
            pages.remove("other");
        }
    }
}
