package com.renrador.smandroid.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.renrador.smandroid.AppScreens;
import com.renrador.smandroid.R;
import com.renrador.smandroid.data.AppDataTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Job: giving through the channel's BML pages, from Home's giving button to the return on the app's URL scheme. */
@RunWith(RobolectricTestRunner.class)
public class GivingJobTest {

    @Before
    public void setUp() throws Exception {
        AppDataTestSupport.freshAppAndStandIn();
        AppScreens.startStandIns();
    }

    static java.util.List<android.widget.EditText> edits(View v, java.util.List<android.widget.EditText> out) {
        if (v instanceof android.widget.EditText && v.getVisibility() == View.VISIBLE) out.add((android.widget.EditText) v);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) edits(((android.view.ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test
    public void explore() throws Exception {
        ShadowLog.stream = System.out;
        HomeActivity home = AppScreens.homeInRegion("2", "21");
        final View profile = home.findViewById(R.id.ActionBarIconProfile);
        AppScreens.until(() -> profile.getVisibility() == View.VISIBLE);
        profile.performClick();
        BoltBmlActivity start = AppScreens.next(home, BoltBmlActivity.class);
        AppScreens.settle();
        System.out.println("JOB13 start " + AppScreens.texts(start.getWindow().getDecorView()));
        AppScreens.click(start.getWindow().getDecorView(), "Log in");
        BoltBmlActivity login = AppScreens.next(start, BoltBmlActivity.class);
        AppScreens.settle();
        System.out.println("JOB13 login " + AppScreens.texts(login.getWindow().getDecorView()));
        AppScreens.click(login.getWindow().getDecorView(), "Log in");
        AppScreens.settle();
        System.out.println("JOB13 invalid " + AppScreens.texts(login.getWindow().getDecorView()) + " " + shadowOf(login).peekNextStartedActivity());
        java.util.List<android.widget.EditText> f = edits(login.getWindow().getDecorView(), new java.util.ArrayList<>());
        f.get(0).setText("jane@example.org");
        f.get(1).setText("secret1");
        AppScreens.click(login.getWindow().getDecorView(), "Log in");
        AppScreens.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        BoltBmlActivity account = AppScreens.next(login, BoltBmlActivity.class);
        AppScreens.until(() -> AppScreens.texts(account.getWindow().getDecorView()).contains("Jane"));
        System.out.println("JOB13 account " + AppScreens.texts(account.getWindow().getDecorView()));
        AppScreens.click(account.getWindow().getDecorView(), "Give now");
        BoltBmlActivity give = AppScreens.next(account, BoltBmlActivity.class);
        AppScreens.settle();
        System.out.println("JOB13 give " + AppScreens.texts(give.getWindow().getDecorView()));
        AppScreens.click(give.getWindow().getDecorView(), "Continue");
        BoltBmlActivity amount = AppScreens.next(give, BoltBmlActivity.class);
        AppScreens.until(() -> AppScreens.texts(amount.getWindow().getDecorView()).contains("Next") && edits(amount.getWindow().getDecorView(), new java.util.ArrayList<>()).size() > 0);
        System.out.println("JOB13 amount " + AppScreens.texts(amount.getWindow().getDecorView()));
        edits(amount.getWindow().getDecorView(), new java.util.ArrayList<>()).get(0).setText("25.00");
        AppScreens.click(amount.getWindow().getDecorView(), "Next");
        AppScreens.until(() -> shadowOf(amount).peekNextStartedActivity() != null);
        BoltBmlActivity card = AppScreens.next(amount, BoltBmlActivity.class);
        AppScreens.until(() -> edits(card.getWindow().getDecorView(), new java.util.ArrayList<>()).size() > 0);
        AppScreens.settle();
        System.out.println("JOB13 card " + AppScreens.texts(card.getWindow().getDecorView()));
        f = edits(card.getWindow().getDecorView(), new java.util.ArrayList<>());
        System.out.println("JOB13 card edits " + f.size());
    }
}
