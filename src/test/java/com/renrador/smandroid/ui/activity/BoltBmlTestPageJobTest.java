package com.renrador.smandroid.ui.activity;

import static org.junit.Assert.assertTrue;

import com.renrador.smandroid.AppScreens;
import com.renrador.smandroid.data.AppDataTestSupport;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: the BML test page shows its raw page resource page_my_account. */
@RunWith(RobolectricTestRunner.class)
public class BoltBmlTestPageJobTest {

    @Test
    public void theTestPageShowsItsRawPage() throws Exception {
        AppDataTestSupport.freshAppAndStandIn();
        final BoltBmlTestActivity page = Robolectric.buildActivity(BoltBmlTestActivity.class).setup().get();
        AppScreens.until(() -> AppScreens.texts(page.getWindow().getDecorView()).contains("Payment methods"));
        List<String> texts = AppScreens.texts(page.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("My account", "Your details", "Name and address", "Gifts")));
    }
}
