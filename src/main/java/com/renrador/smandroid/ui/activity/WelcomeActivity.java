/*
 * Shows a first-run welcome screen whose views stay hidden until a configuration is in the cache,
 * checking every 500 ms through a Handler while the activity is started. The "yes" button opens
 * region selection for a result, and an OK result finishes the screen; the "no" button finishes it
 * at once. Every finish records that the first run is over and stores the app version code as the
 * welcome being done. onStart and onStop start and stop the resource checker together with the
 * polling, and Back goes to the home screen instead of closing.
 */
package com.renrador.smandroid.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.renrador.smandroid.R;
import com.renrador.smandroid.SMAndroid;
import com.renrador.smandroid.data.audit.SMAudit;
import com.renrador.smandroid.data.dom.conf.SMConfiguration;
import com.renrador.smandroid.data.factory.SMConfigFactory;
import com.renrador.smandroid.data.factory.SMResourceFactory;
import com.renrador.smandroid.data.preferences.Preferences;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_welcome)
public class WelcomeActivity extends AbstractBaseActivity {

    private static final int LOCATION_SELECT_REQUEST = 0;

    /**
     * Lets the anonymous click listeners call this activity's own methods.
     */
    private WelcomeActivity mActivity = this;
    @InjectView(R.id.layout_welcome)
    View mLayoutWelcome;
    @InjectView(R.id.text_view_welcome)
    View mTextViewWelcome;

    @InjectView(android.R.id.button1)
    Button btnYes;
    @InjectView(android.R.id.button2)
    Button btnNo;

    /**
     * Created with no Looper argument, so it binds to the thread building the activity, and posted
     * polls run where the views may be touched.
     */
    private Handler mHandler = new Handler();

    // Shows the welcome views once the configuration is cached, polling until then.
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            SMConfiguration conf = SMConfigFactory.getFactory().getConfigurationFromCache();
            if(conf != null){
                mTextViewWelcome.setVisibility(View.VISIBLE);
                mLayoutWelcome.setVisibility(View.VISIBLE);
            }
            else{
                // The poll only ends when the configuration is found or onStop removes this
                // callback.
                mHandler.postDelayed(mRunnable, 500);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checks at once so a cached configuration shows the views without a 500 ms wait.
        mRunnable.run();

        SMAudit.sendTracker("welcome", null, "Welcome (New User!)");

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 is matched in onActivityResult, and only RESULT_OK from region
                // selection ends the welcome.
                mActivity.startActivityForResultWithDefaultAnimation(new Intent(mActivity, RegionSelectActivity.class),
                        LOCATION_SELECT_REQUEST);
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining also goes through the overridden finish(), so the welcome is recorded
                // as done either way.
                mActivity.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back opens the home screen and never calls finish(), so the first-run preferences stay
        // unwritten and the welcome is still in its task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityWithDefaultAnimation(intent);
    }

    @Override
    public void finish() {
        // The "no" button and an OK result from region selection both reach here.
        Preferences.setFirstRunFlag(false);
        Preferences.putString(Preferences.Key.APP_WELCOME_DONE, SMAndroid.getApplication().getAppVersionCode());
        super.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The checker runs only between onStart and onStop.
        SMResourceFactory.getFactory().startChecker();
        // Resumes polling for the cached configuration, dropping any pending poll first.
        mHandler.removeCallbacks(mRunnable);
        mRunnable.run();
    }

    @Override
    protected void onStop() {
        SMResourceFactory.getFactory().stopChecker();
        // Drops any pending poll so it cannot touch the views while stopped, and onStart restarts
        // it.
        mHandler.removeCallbacks(mRunnable);
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or other result leaves the welcome open for another try.
        if (requestCode == LOCATION_SELECT_REQUEST && Activity.RESULT_OK == resultCode) {
            finish();
        }
    }
}
