package com.renrador.smandroid.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import roboguice.util.Ln;

/**
 * The sole purpose of this Activity to intercept the intent that triggered
 * the app's launch and prevent any further processing.
 */
public class IntentFilterActivity extends Activity {

    /**
     * With isTaskRoot true, nothing of the app is beneath this activity, so HomeActivity is
     * started. Otherwise finishing simply uncovers the running task.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    

        Ln.i("IntentFilterActivity.onCreate with URI: %s", (getIntent() == null ? null : getIntent().getData()));
        if (isTaskRoot()) {
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }
}
