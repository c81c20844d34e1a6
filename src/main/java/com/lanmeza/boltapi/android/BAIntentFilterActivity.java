/*
 * Logs the incoming intent's data URI, starts the app's launch activity only when this activity is
 * the root of its task, and always finishes itself right away.
 */
package com.lanmeza.boltapi.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import roboguice.util.Ln;

public class BAIntentFilterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Ln.i("BAIntentFilterActivity.onCreate with URI: %s", getIntent() == null ? null : getIntent().getData());
        filter();
    }

    public void filter() {
        if (isTaskRoot()) {
            PackageManager pm = getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(getPackageName());
            startActivity(intent);
        }

        finish();
    }

}
