package com.renrador.smandroid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renrador.smandroid.data.preferences.Preferences;
import com.renrador.smandroid.ui.activity.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under its host (README: the start command; not part of the test run): starts the
 * stand-ins, lets Robolectric launch the launcher activity, runs until the first sync is merged,
 * prints what the screens show and writes screenshots under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppScreens.startStandIns();
        String name = System.getProperty("start.activity");
        if (name != null) {
            // the host starts an exported activity by name with action MAIN (am start -n)
            android.content.Intent main = new android.content.Intent(android.content.Intent.ACTION_MAIN)
                    .setClassName(SMAndroid.getApplication(), name.startsWith(".") ? SMAndroid.getApplication().getPackageName() + name : name);
            android.content.pm.ActivityInfo info = SMAndroid.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo;
            if (!info.exported) {
                throw new AssertionError(name + " is not exported");
            }
            Activity activity = org.robolectric.Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), main).setup().get();
            AppScreens.settle();
            show(activity, info.name.substring(info.name.lastIndexOf('.') + 1));
            return;
        }
        String location = System.getProperty("start.location");
        if (location != null) {
            // a returning user: the welcome was done and "region:location" was chosen on an earlier start
            Preferences.putString(Preferences.Key.APP_WELCOME_DONE, SMAndroid.getApplication().getAppVersionCode());
            Preferences.setCurrentRegionId(location.split(":")[0]);
            Preferences.setCurrentLocationId(location.split(":")[1]);
        }
        final HomeActivity home = AppScreens.launchHome().get();
        AppScreens.until(() -> AppScreens.homeConfiguration(home) != null);
        AppScreens.settle();
        show(home, "home");
        android.content.Intent next = shadowOf(home).peekNextStartedActivity();
        if (next != null) {
            // a first start opens the welcome screen over Home
            Activity welcome = AppScreens.next(home,
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class));
            AppScreens.settle();
            show(welcome, "welcome");
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen: " + activity.getClass().getName());
        for (String text : AppScreens.texts(root)) {
            System.out.println("   " + text);
        }
        // a layout pass for the views that the workers' replies added
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file.getAbsolutePath());
    }
}
