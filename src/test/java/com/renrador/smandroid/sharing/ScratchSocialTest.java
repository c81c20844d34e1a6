package com.renrador.smandroid.sharing;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.data.AppDataTestSupport;
import com.renrador.smandroid.data.decoder.SMUpdatesDecoder;
import com.renrador.smandroid.data.dom.article.SMArticle;
import com.renrador.smandroid.data.dom.conf.SMAuthor;
import com.renrador.smandroid.ui.activity.AuthorActivity;
import com.renrador.smandroid.ui.activity.BroadsheetActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScratchSocialTest {
    static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) {}
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + t + " vis=" + v.getVisibility());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void explore() throws Exception {
        AppDataTestSupport.freshAppAndStandIn();
        String items = "{\"itemType\":\"TWEET\",\"itemId\":\"t1\",\"id_str\":\"123\",\"text\":\"hi\",\"created_at\":\"Mon Jan 01 10:00:00 +0000 2024\",\"entities\":{}},"
          + "{\"itemType\":\"INSTAGRAM\",\"itemId\":\"i1\",\"id\":\"555_1\",\"link\":\"http://x\",\"user\":{\"id\":\"9\",\"username\":\"u\"},\"caption\":{\"text\":\"c\"},\"images\":{\"standard_resolution\":{\"url\":\"http://localhost:8180/images/a.png\",\"width\":10,\"height\":10}},\"created_time\":\"1700000000\"}";
        ArrayList<SMArticle> list = new ArrayList<>(new SMUpdatesDecoder().decode("{\"updates\":{\"content\":{\"earliestModified\":\"20240101T10:00:00\",\"contentItem\":[" + items + "]}}}").getUpdates().getContent().getContentItem());
        System.out.println(list);
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BroadsheetActivity.class);
        i.putExtra(BroadsheetActivity.INTENT_EXTRA_ARTICLES, list);
        i.putExtra(BroadsheetActivity.INTENT_EXTRA_UID, "x");
        i.putExtra(BroadsheetActivity.INTENT_EXTRA_TAGS_ARRAY, new String[]{"x"});
        try {
            BroadsheetActivity b = Robolectric.buildActivity(BroadsheetActivity.class, i).setup().get();
            Thread.sleep(1000);
            ShadowLooper.idleMainLooper();
            dump(b.getWindow().getDecorView(), "");
        } catch (Throwable e) { e.printStackTrace(System.out); }
        SMAuthor a = new SMAuthor();
        a.setFollowTwitterId("bob");
        a.followInstagramId = "77";
        Intent ai = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AuthorActivity.class);
        ai.putExtra("author", a);
        try {
            AuthorActivity act = Robolectric.buildActivity(AuthorActivity.class, ai).setup().get();
            dump(act.getWindow().getDecorView(), "");
        } catch (Throwable e) { e.printStackTrace(System.out); }
    }
}
