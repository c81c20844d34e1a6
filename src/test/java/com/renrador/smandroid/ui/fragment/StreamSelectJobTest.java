package com.renrador.smandroid.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrador.smandroid.AppScreens;
import com.renrador.smandroid.R;
import com.renrador.smandroid.data.AppDataTestSupport;
import com.renrador.smandroid.ui.activity.BroadsheetActivity;
import com.renrador.smandroid.ui.activity.HomeActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamSelectJobTest {

    @Before
    public void setUp() throws Exception {
        AppDataTestSupport.freshAppAndStandIn();
    }

    @Test
    public void explore() throws Exception {
        final HomeActivity home = AppScreens.launchHome().get();
        AppScreens.until(() -> AppScreens.homeConfiguration(home) != null);
        AppScreens.settle();
        shadowOf(home).getNextStartedActivity();
        View root = home.getWindow().getDecorView();
        System.out.println("HOME " + AppScreens.texts(root));
        stubs.AppApiServer.putResource("BANNER", "b2", stubs.AppApiServer.getPayload("BANNER", "b2").replace("Our website", "Our new website"));
        com.renrador.smandroid.data.factory.SMResourceFactory.getFactory().forceRequest();
        AppScreens.until(() -> AppScreens.texts(root).contains("Our new website"));
        AppScreens.settle();
        System.out.println("HOME2 " + AppScreens.texts(root));
        dump(home.findViewById(R.id.streamselect_boxholder), "");
    }

    static void dump(View v, String indent) {
        System.out.println(indent + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility()
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    static View tile(View root, String name) {
        return (View) text(root, name).getParent();
    }

    static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = text(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
