/*
 * Runs the app's home screen: two pager pages with matching action-bar tabs, a channel banner, and
 * a profile button whose action depends on the current location's giving connection string. It
 * registers with the resource and configuration factories and requests location permission. Each
 * path that loads data (create, restart, resume, settings or resource updates) ends in
 * retrieveConfiguration, and retrievingConf keeps only one request in flight. Each configuration
 * it receives sets up giving and the tabs, fetches the banner and may switch to the region's
 * default tab. The loading toast follows resource-update start and finish, and the splash dialog
 * needs both its timer and a configuration before closing.
 */
package com.renrador.smandroid.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanmeza.boltapi.api.BAApiConnectionString;
import com.lanmeza.boltapi.api.BABaseResponse;
import com.lanmeza.boltapi.api.request.BAGetAuthenticateResponse;
import com.lanmeza.boltbml.config.BBConfigFactory;
import com.lanmeza.boltbml.config.BBFileConfigFactory;
import com.lanmeza.boltbml.dom.BBCallback;
import com.renrador.smandroid.R;
import com.renrador.smandroid.SMAndroid;
import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.data.audit.SMAudit;
import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.dom.conf.SMConfiguration;
import com.renrador.smandroid.data.dom.conf.SMSettings;
import com.renrador.smandroid.data.factory.SMConfigFactory;
import com.renrador.smandroid.data.factory.SMGeoLocationFactory;
import com.renrador.smandroid.data.factory.SMGivingFactory;
import com.renrador.smandroid.data.factory.SMResourceFactory;
import com.renrador.smandroid.data.preferences.Preferences;
import com.renrador.smandroid.data.request.Request;
import com.renrador.smandroid.data.request.RequestService;
import com.renrador.smandroid.ui.adapter.GenericFragmentPagerAdapter;
import com.renrador.smandroid.ui.fragment.ActionBarFragment;
import com.renrador.smandroid.ui.fragment.HomeEventListFragment;
import com.renrador.smandroid.ui.fragment.StreamSelectFragment;
import com.renrador.smandroid.ui.listener.SMResourceUpdateStateListener;
import com.renrador.smandroid.ui.listener.SMResourceUpdatedListener;
import com.renrador.smandroid.ui.listener.SMUserSettingsListener;
import com.renrador.smandroid.ui.view.SMChannelLinkView;
import com.renrador.smandroid.ui.view.SMRadioButton;
import com.renrador.smandroid.utils.JsonUtils;
import com.renrador.smandroid.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

/**
 * Listens for resource updates, resource update start and finish, and user-settings changes. Each
 * listener is removed in onDestroy.
 */
@ContentView(R.layout.activity_home)
public class HomeActivity extends AbstractBaseActivity implements SMResourceUpdatedListener, SMUserSettingsListener, SMResourceUpdateStateListener
{

    /**
     * Injected action bar that holds the two tab buttons, the filter, profile and progress
     * buttons, and the filter count text.
     */
    @InjectFragment(R.id.fragment_actionbar) protected ActionBarFragment mActionBar;

    /**
     * Created once, when the first configuration arrives. Later configurations only call
     * onResourcesUpdated on it.
     */
    private GenericFragmentPagerAdapter mPagerAdapter;

    @InjectView(R.id.home_pager) private ViewPager mViewPager;

    @InjectView(R.id.banner_channel_link_view)
    private SMChannelLinkView mChannelLinkView;

    /**
     * Tab buttons created by setupActionBar. They stay null until the first configuration, and
     * updateActionBar skips them until then.
     */
    private SMRadioButton tabCollected;
    private SMRadioButton tabLocal;

    /**
     * Read and written under splashDialogLock, because the splash timer thread and the UI thread
     * both reach it.
     */
    private Dialog splashDialog;
    private Object splashDialogLock = new Object();
    /**
     * Set on the splash Timer thread two seconds after the splash is shown. It is one of three
     * conditions in tryHideSplashScreen.
     */
    protected boolean splashTimerFinished;

    /**
     * Index order matches the pager pages, 0 for the local tab and 1 for the collected tab.
     * checkButton maps a page position to a tab through this list.
     */
    private List<SMRadioButton> tabs = new ArrayList<SMRadioButton>(3);
    /**
     * Labels last applied to each tab. When isRestricted() is true, updateActionBar sets the text
     * only if the new label differs from these.
     */
    private String tabLocation = null;
    private String tabCollectedLabel = null;

    /**
     * Rebuilt from the current location on every configuration. It stays null until the first one,
     * and while null updateActionBar only hides the progress button.
     */
    private BAApiConnectionString mGivingCS;

    /**
     * False only while the Bolt authorisation and asset calls are pending. During that time
     * updateActionBar shows the progress button instead of the profile button.
     */
    private boolean mGivingReady = false;

    /**
     * Non-null only after both Bolt calls succeed. Any error, or an HTTP connection string, leaves
     * it null.
     */
    private SMGivingFactory.SMGivingContext mSMGivingContext;

    /**
     * Extra key under which showIntentMessage stores the last text it displayed, inside the
     * activity's own intent.
     */
    private static final String DIALOG_SHOWN = "DIALOG_SHOWN";
    /**
     * True from the start of a configuration request until its success or failure callback. Calls
     * made meanwhile are dropped, not queued.
     */
    private boolean retrievingConf;

    private View mLoadingView;
    /**
     * Lock for the lazy creation in showLoadingToast.
     */
    private Object mLoadingViewLock = new Object();

    /**
     * Keeps WelcomeActivity from being started a second time by this instance, whether from
     * onCreate or from tryHideSplashScreen.
     */
    boolean welcomeActivityInvoked = false;

    /**
     * Location id seen at the last settings change. A different id re-arms enforceDefaultTab.
     */
    private String currentLocationId = null;
    /**
     * True at creation and after a location change. onConfigReceived uses it once to jump to the
     * default tab, then clears it.
     */
    private boolean enforceDefaultTab = true;

    /**
     * Last configuration applied. Null means none yet, which onConfigReceived treats as the first
     * load and tryHideSplashScreen as a reason to keep the splash.
     */
    private SMConfiguration conf;

    @Override
    protected ActionBarFragment getActionBarFragment()
    {
        return mActionBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Listeners are attached before the checker starts, so the first update already reaches
        // this activity.
        SMResourceFactory.getFactory().addUpdateStateListener(this);
        SMResourceFactory.getFactory().addListener(this);
        SMConfigFactory.getFactory().addUserSettingsListener(this);

        SMResourceFactory.getFactory().startChecker();

        // Request code 1 is the case handled in onRequestPermissionsResult. When permission is
        // already granted, the location factory starts here at once.
        boolean hasPermission = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

        if(!hasPermission)
        {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }
        else
        {
            //Retrieve the location from the GPS
            SMGeoLocationFactory.getInstance().init(this);
        }



        // Crash reporting, the welcome screen and push registration run only while the application
        // reports it is starting.
        if (SMAndroid.getApplication().isStarting())
        {
            setUpCrittercism();

            // The welcome screen opens only if the welcome-done preference was never written, it
            // has not been opened yet, and the device is online.
            if (Preferences.getString(Preferences.Key.APP_WELCOME_DONE, null) == null
                    && !welcomeActivityInvoked && NetworkUtils.isOnline(this))
            {
                welcomeActivityInvoked = true;
                mActivity.startActivityWithNoAnimation(new Intent(mActivity, WelcomeActivity.class));
            }

            // Check device for Play Services APK.
            if (checkPlayServices())
            {
                gcm = GoogleCloudMessaging.getInstance(this);
                String regid = getRegistrationId(mActivity);

                // An empty stored registration id starts a background registration. An existing id
                // is sent straight to the message server.
                if (StringUtils.isEmpty(regid))
                {
                    registerInBackground();
                }
                else
                {
                    SMConfigFactory.getFactory().pushDeviceToMsgServer(regid);
                }
            }
        }


        // Shows any text carried by the launching intent.
        showIntentMessage(getIntent());


        // onResume calls this as well. The retrievingConf flag drops the second call if the first
        // is still pending.
        retrieveConfiguration();

        mActionBar.setTitle(null);
        mActionBar.showButton(ActionBarFragment.ActionBarButton.FILTER);

        // Keeps the action-bar radio tab in step when the user swipes between pages.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                checkButton(position);
            }
        });

    }


    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Fetches the configuration again when the activity returns from being stopped.
        retrieveConfiguration();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Text from a later intent goes through the same duplicate check as the launch intent.
        showIntentMessage(intent);
    }

    /**
     * Compares against the value stored in getIntent(), which stays the launch intent because
     * setIntent is never called. Example: launch text "A" shows and stores "A". A new intent with
     * "A" is skipped, and one with "B" shows and stores "B".
     */
    private void showIntentMessage(Intent intent){
        final String EXTRA_TEXT = Intent.EXTRA_TEXT;
        String extra = intent.getStringExtra(EXTRA_TEXT);

        String dialogExtra = this.getIntent().getStringExtra(DIALOG_SHOWN);

        // A blank or missing text shows nothing.
        if (StringUtils.isNotBlank(extra) && !extra.equals(dialogExtra)){
            new AlertDialog.Builder(this.mActivity)
                    .setTitle(R.string.app_name)
                    .setMessage(extra)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which){
                            dialog.dismiss();
                        }
                    })
                    .create().show();

            // store extra information to avoid future showing
            getIntent().putExtra(DIALOG_SHOWN, extra);

        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Restarts the resource checker that onStop halted.
        SMResourceFactory.getFactory().startChecker();
    }

    @Override
    protected void onStop() {
        // Halted before super.onStop so no checks run while the activity is stopped.
        SMResourceFactory.getFactory().stopChecker();
        super.onStop();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Syncs the radio tab with the current page, which the action bar may not reflect after
        // the activity was in the background.
        int position = mViewPager.getCurrentItem();
        checkButton(position);

        // Same registrations as in onCreate, repeated on every resume.
        SMResourceFactory.getFactory().addUpdateStateListener(this);
        SMResourceFactory.getFactory().addListener(this);
        SMConfigFactory.getFactory().addUserSettingsListener(this);

        SMResourceFactory.getFactory().startChecker();

        retrieveConfiguration();
    }

    /**
     * Does nothing before the tabs exist or for a position past the list. Example: position 1 with
     * two tabs checks the id of tabCollected.
     */
    private void checkButton(Integer position) {
        SMRadioButton theTab = null;
        if (position != null && tabs != null && tabs.size() > position) {
            theTab = tabs.get(position);
        }

        if (theTab != null) {
            mActionBar.checkRadioButtonWithId(theTab.getId());
        }
    }

    @Override
    protected void onDestroy()
    {
        // Unregisters every listener added in onCreate and onResume.
        SMResourceFactory.getFactory().removeUpdateStateListener(this);
        SMResourceFactory.getFactory().removeListener(this);
        SMConfigFactory.getFactory().removeUserSettingsListener(this);
        super.onDestroy();
    }

    @Override
    public void onUserSettingsUpdated() {
        Ln.i("onConfigUpdated");
        // A settings change can alter the current location, region and filters, so the
        // configuration is applied again.
        retrieveConfiguration();
        String locationId = SMConfigFactory.getFactory().getCurrentLocationWithDefault().getId();
        // Only a change of location id re-arms the default-tab switch. Other settings changes
        // leave the user's current page alone.
        if (currentLocationId == null || !locationId.equals(currentLocationId)) {
            currentLocationId = locationId;
            enforceDefaultTab = true;
        }
    }

    @Override
    public void onResourcesUpdated() {
        Ln.i("onResourcesUpdated");
        // The merge calls this on a worker thread; on the UI thread the retry comes after the
        // callback that clears retrievingConf, so it is not dropped.
        runOnUiThread(this::retrieveConfiguration);
    }

    @Override
    public void updateStarted() {
        // Called when a resource update begins. It shows or re-shows the loading toast.
        showLoadingToast();
    }

    @Override
    public void updateFinished() {
        // While a configuration request is pending the toast stays up. Its success or failure
        // callback hides it.
        if (!retrievingConf) {
            tryHideLoadingToast();
        }
    }

    public void triggerActionBarFilterIcon(View v)
    {
        // Opens the filter screen. Filter changes later reach this activity as a user-settings
        // update.
        Intent i = new Intent(this, FilterActivity.class);
        startActivityWithDefaultAnimation(i);
    }

    private void retrieveConfiguration()
    {
        Ln.i("retrieveConfiguration() started");

        // The success and failure callbacks clear the flag. Until then, further calls return
        // without a request.
        if (!retrievingConf)
        {
            retrievingConf = true;

            SMConfigFactory.getFactory().getConfiguration(HomeActivity.this, new Delegate<SMConfiguration>()
            {
                private static final long serialVersionUID = -3158653787543310686L;

                @Override
                public void success(final SMConfiguration response)
                {
                    // The new configuration is applied before the flag clears, so any
                    // retrieveConfiguration call made inside onConfigReceived is ignored.
                    onConfigReceived(response);
                    retrievingConf = false;
                }

                @Override
                public void failure(Exception error)
                {
                    // Cleared before anything else, so the next trigger can issue a new request.
                    retrievingConf = false;

                    tryHideLoadingToast();

                    // A download already in progress fails silently, with no log and no toast.
                    if (!(error instanceof SMResourceFactory.DownloadInProgressException))
                    {
                        Ln.e(error, "Error retrieving configuration.");
                        showToastSettingsDownloadFailed();
                    }
                }
            });

        }
    }

    private void showToastSettingsDownloadFailed()
    {
        // Closes the splash only if its timer has finished and a configuration was applied
        // earlier. On a first-load failure the splash stays.
        tryHideSplashScreen();
        showToast(R.string.error_settings_download_failed);
    }

    private void onConfigReceived(final SMConfiguration conf)
    {
        Ln.i("onConfigReceived(%s) started.", conf != null ? conf.getConfigurationChecksum() : null);

        if (conf != null)
        {
            // Worked out before the field is overwritten. It decides whether the pager adapter is
            // created or just refreshed.
            final boolean firstConf = this.conf == null;

            this.conf = conf;

            /* setup giving and call BA */

            final SMSettings.SMLocations.SMRegion.SMLocation location = SMConfigFactory.getFactory().getCurrentLocation();
            // The current location may be null, and then a null string is handed to
            // connectionStringForVersion.
            mGivingCS = BAApiConnectionString.connectionStringForVersion(location == null ? null : location.getGivingConnectionString());
            // Final copy captured by the Bolt callbacks and handlers, so a later configuration
            // replacing mGivingCS does not change what they use.
            final BAApiConnectionString givingCS = mGivingCS;

            // An HTTP connection string needs no setup. Giving is ready at once and has no
            // context.
            if (givingCS.isHttpConnectionString())
            {
                mGivingReady = true;
                SMGivingFactory.getInstance().setGivingContext(null);

            }
            else if (givingCS.isBoltConnectionString())
            {
                // For Bolt the profile button stays hidden and the progress button shows until the
                // authorisation and asset calls below finish.
                mGivingReady = false;

                // Both Bolt calls use the device locale's language code.
                final String language = getResources().getConfiguration().locale.getLanguage();

                final String channelKey = givingCS.getBoltChannel();

                Ln.i("Call getAuthorisationSettingsForConnectionStringWithLanguage for channel '%s' started", channelKey);
                // Two chained steps, authorisation then assets. The second starts only after the
                // first succeeds, and every result hops to the UI thread before touching fields or
                // views.
                SMGivingFactory.getInstance()
                        .getAuthorisationSettingsForConnectionStringWithLanguage(mActivity, givingCS, language, new BBCallback<BABaseResponse>()
                        {
                            @Override
                            public void call(final Exception e, final BABaseResponse response)
                            {
                                mActivity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        final String log = "Call getAuthorisationSettingsForConnectionStringWithLanguage for channel '%s' finished with %s";

                                        if (e != null)
                                        {
                                            Ln.e(e, log, channelKey, "error");
                                            // An authorisation error settles giving with no
                                            // context and refreshes the action bar.
                                            mSMGivingContext = null;
                                            mGivingReady = true;
                                            SMGivingFactory.getInstance().setGivingContext(null);
                                            updateActionBar();

                                        }
                                        else
                                        {
                                            Ln.i(log, channelKey, "success");
                                            // The context carries staff mode, location, region and
                                            // the authentication response. Later it is packed into
                                            // the intent that opens BoltBmlActivity.
                                            final BoltBmlActivity.SMBmlContext bmlContext = new BoltBmlActivity.SMBmlContext();
                                            bmlContext.setStaffMode(SMAndroidConstants.STAFF_MODE ? "TRUE" : null);
                                            bmlContext.setCurrentLocation(location);
                                            bmlContext.setCurrentRegion(SMConfigFactory.getFactory().getCurrentRegion());
                                            // Assumes the success response of the authorisation
                                            // call is a BAGetAuthenticateResponse.
                                            bmlContext.setGetAuthenticateResponse((BAGetAuthenticateResponse) response);

                                            Ln.i("Call getAssetsForConnectionStringWithLanguage for channel '%s' started", channelKey);
                                            SMGivingFactory.getInstance().getAssetsForConnectionStringWithLanguage(mActivity, givingCS, language, new BBCallback<BBFileConfigFactory>()
                                            {
                                                @Override
                                                public void call(final Exception e, final BBFileConfigFactory fileConfigFactory)
                                                {
                                                    mActivity.runOnUiThread(new Runnable()
                                                    {
                                                        @Override
                                                        public void run()
                                                        {
                                                            String log = "Call getAssetsForConnectionStringWithLanguage for channel '%s' finished with %s";

                                                            // An asset error marks giving ready but gives no
                                                            // context, so updateActionBar hides the profile
                                                            // button and the progress button.
                                                            if (e != null)
                                                            {
                                                                Ln.e(e, log, channelKey, "error");
                                                                mGivingReady = true;
                                                                mSMGivingContext = null;

                                                            }
                                                            else
                                                            {
                                                                Ln.i(log, channelKey, "success");
                                                                mGivingReady = true;
                                                                mSMGivingContext = new SMGivingFactory.SMGivingContext(bmlContext, fileConfigFactory);
                                                            }

                                                            // Published in both outcomes, as null after an
                                                            // error.
                                                            SMGivingFactory.getInstance().setGivingContext(mSMGivingContext);

                                                            updateActionBar();
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }
                                });

                            }
                        });
            }
            else
            {
                // Neither HTTP nor Bolt: giving is ready and no context is used.
                mGivingReady = true;
                SMGivingFactory.getInstance().setGivingContext(null);
            }

            // Runs right after the Bolt calls start, so the tabs appear and the progress state
            // shows while those calls are pending.
            setupActionBar(conf);


            if (firstConf)
            {
                // Page 0 is the event list and page 1 the stream select. These match the tab
                // indexes in setupActionBar.
                mPagerAdapter = new GenericFragmentPagerAdapter(getSupportFragmentManager(), HomeEventListFragment.class, StreamSelectFragment.class);
                mViewPager.setAdapter(mPagerAdapter);
            }
            else
            {
                mPagerAdapter.onResourcesUpdated();
            }

            // The banner is fetched again on every configuration.
            final String url = SMAndroidConstants.CHANNEL_URL;
            Request<String> request = new Request<>(url, new Delegate<String>() {
                @Override
                public void success(String response) {
                    JsonObject recentResponse = JsonUtils.jsonFromString(response);
                    // A response without "programs" counts as empty. An empty list leaves the
                    // banner's visibility unchanged rather than hiding it.
                    JsonArray channels = recentResponse.has("programs") ? recentResponse.get("programs").getAsJsonArray() : new JsonArray();

                    if(channels.size() > 0){
                        mChannelLinkView.initWithConfig(HomeActivity.this, recentResponse, SMAndroidConstants.CHANNEL_TITLE);
                        mChannelLinkView.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void failure(Exception error) {
                    Ln.e(error, "Error loading channel: %s", error.getLocalizedMessage());
                }
            });
            // The request runs through the shared request service with this activity as its
            // context.
            RequestService.getInstance().start(request, this);

            if (enforceDefaultTab)
            {
                SMSettings.SMLocations.SMRegion region = SMConfigFactory.getFactory().getCurrentRegion();
                int tabIndex;
                // With no current region, the settings' location default tab is used instead.
                // LOCAL selects page 0, and any other value, including a missing one, selects page
                // 1.
                if (region == null)
                    tabIndex = conf.getSettings() != null && conf.getSettings().getLocations() != null && conf.getSettings().getLocations().getDefaultTab() == SMSettings.SMLocations.SMRegion.SMDefaultTab.LOCAL ? 0 : 1;
                else
                    tabIndex = region.getDefaultTab() == SMSettings.SMLocations.SMRegion.SMDefaultTab.LOCAL ? 0 : 1;
                mViewPager.setCurrentItem(tabIndex);
                // Cleared so later configurations keep the page the user chose.
                enforceDefaultTab = false;
            }

        }
        // Runs even when the configuration is null, so the toast never stays stuck on updating.
        tryHideLoadingToast();
    }

    /**
     * The first call inflates the toast view into the root view. Later calls switch it back to
     * spinner and updating text and make it visible.
     */
    private void showLoadingToast()
    {
        if (mLoadingView == null)
        {
            synchronized (mLoadingViewLock)
            {
                if (mLoadingView == null)
                {
                    // The view is assigned inside the posted runnable, so mLoadingView stays null
                    // until the UI thread runs it.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mLoadingView = inflater.inflate(R.layout.toast_updating_data, mRootView, false);
                            mRootView.addView(mLoadingView);

                        }
                    });
                }
            }
        }
        else
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mLoadingView.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
                    mLoadingView.findViewById(android.R.id.icon1).setVisibility(View.GONE);

                    TextView text = (TextView) mLoadingView.findViewById(android.R.id.text1);
                    text.setText(R.string.text_updating_data);

                    mLoadingView.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    /**
     * Does nothing if the toast was never created. Otherwise it shows the up-to-date icon and text
     * and hides the view one second later.
     */
    private void tryHideLoadingToast()
    {
        if (mLoadingView != null)
        {
            runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    mLoadingView.findViewById(android.R.id.progress).setVisibility(View.GONE);
                    mLoadingView.findViewById(android.R.id.icon1).setVisibility(View.VISIBLE);

                    TextView text = (TextView) mLoadingView.findViewById(android.R.id.text1);
                    text.setText(R.string.text_uptodate);

                    // The Timer fires on its own thread, so hiding the view is posted back to the
                    // UI thread.
                    new Timer().schedule(new TimerTask()
                    {

                        @Override
                        public void run()
                        {
                            mActivity.runOnUiThread(new Runnable()
                            {

                                @Override
                                public void run()
                                {

                                    mLoadingView.setVisibility(View.GONE);

                                }
                            });

                        }
                    }, TimeUnit.SECONDS.toMillis(1));
                }
            });

        }
    }

    /**
     * Uses the location's short name when it is not blank, or else the settings' conferences
     * label. Example: a blank short name falls back to that label.
     */
    private String refreshTabLocation()
    {
        SMSettings.SMLocations.SMRegion.SMLocation location = SMConfigFactory.getFactory().getCurrentLocationWithDefault();
        return location != null && !StringUtils.isBlank(location.getShortName()) ? location.getShortName() : conf.getSettings().getLocations().getConferencesLabel();
    }

    /**
     * Uses the region's collected label when it is not blank, or else the settings' label. Missing
     * settings or locations give null.
     */
    private String refreshTabCollectedLabel() {
        SMSettings.SMLocations.SMRegion region = SMConfigFactory.getFactory().getCurrentRegion();
        return region != null && !StringUtils.isBlank(region.getCollectedLabel()) ? region.getCollectedLabel() : conf.getSettings() == null || conf.getSettings().getLocations() == null ? null : conf.getSettings().getLocations().getCollectedLabel();
    }

    private void updateActionBar()
    {
        Set<String> filters = SMConfigFactory.getFactory().getCurrentFilters();
        // Shows the filter count as text. Three filters give "3", an empty set gives "0", and null
        // gives the "all" string.
        mActionBar.showButtonConnectText(filters != null ? Integer.toString(filters.size()) : getString(R.string.text_all), mActivity);

        if (tabLocal != null)
        {
            final String location = refreshTabLocation();
            // Isn't restricted: the label is set on every call. Restricted: only when it differs
            // from the last one applied.
            if (!isRestricted() || !StringUtils.equals(tabLocation, location))
            {
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        tabLocal.setText(location);
                        tabLocation = location;
                    }
                });

            }
        }
        if (tabCollected != null)
        {
            final String collectedLabel = refreshTabCollectedLabel();

            if (!isRestricted() || !StringUtils.equals(tabCollectedLabel, collectedLabel))
            {
                mActivity.runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        tabCollected.setText(collectedLabel);
                        tabCollectedLabel = collectedLabel;
                    }
                });
            }
        }

        // With no connection string yet, only the progress button is touched.
        if (mGivingCS != null)
        {
            final BAApiConnectionString givingCS = mGivingCS;
            // The profile button is only shown once giving is ready, with a Bolt context or an
            // HTTP string. Otherwise it stays hidden, and the progress button shows while giving
            // isn't ready.
            final View btnProfile = mActionBar.getButton(ActionBarFragment.ActionBarButton.PROFILE);


            // The profile button appears once giving is ready: with a giving context for Bolt, at
            // once for HTTP.
            if (mGivingReady && (mSMGivingContext != null || givingCS.isHttpConnectionString()) && (givingCS.isBoltConnectionString() || givingCS.isHttpConnectionString()))
            {
                // For HTTP there is no giving context, and both values stay null.
                final BoltBmlActivity.SMBmlContext bmlContext = mSMGivingContext == null ? null : mSMGivingContext.getBmlContext();
                final BBConfigFactory configFactory = mSMGivingContext == null ? null : mSMGivingContext.getConfigFactory();

                // Ready state is reached, so the spinner is removed before the button is wired.
                mActionBar.hideButton(ActionBarFragment.ActionBarButton.PROGRESS);

                btnProfile.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // Bolt opens BoltBmlActivity at its "default" page with the connection
                        // string, context and config factory. HTTP opens the connection string as
                        // a URL in a VIEW intent.
                        if (givingCS.isBoltConnectionString())
                        {
                            Intent i = new Intent(mActivity, BoltBmlActivity.class);
                            i.putExtra(BoltBmlActivity.INTENT_EXTRA_PAGE_RESOURCE_ID, "default");
                            i.putExtra(BoltBmlActivity.INTENT_EXTRA_BA_API_CONNECTION_STRING, givingCS);
                            i.putExtra(BoltBmlActivity.INTENT_EXTRA_SM_BML_CONTEXT, bmlContext);
                            i.putExtra(BoltBmlActivity.INTENT_EXTRA_BB_CONF_FACTORY, configFactory);
                            startActivityWithDefaultAnimation(i);
                        }
                        else if (givingCS.isHttpConnectionString())
                        {
                            startActivityWithDefaultAnimation(new Intent(Intent.ACTION_VIEW, Uri.parse(givingCS.getConnectionString())));
                        }
                    }
                });

                // View changes are posted with runOnUiThread. On the UI thread it runs at once,
                // and elsewhere it is queued.
                mActivity.runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        btnProfile.setVisibility(View.VISIBLE);
                    }
                });

            }
            else
            {
                // Example: Bolt authorisation pending, so not ready, the profile button is hidden
                // and the spinner shows. Assets failed, so ready with a null context, and both
                // buttons are hidden.
                mActivity.runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {

                        if (btnProfile.getVisibility() == View.VISIBLE)
                            btnProfile.setVisibility(View.GONE);

                        if (!mGivingReady)
                            mActionBar.showButton(ActionBarFragment.ActionBarButton.PROGRESS);
                        else
                            mActionBar.hideButton(ActionBarFragment.ActionBarButton.PROGRESS);
                    }
                });

            }

        }
        else
        {
            // No giving connection string means no profile button, so only the spinner is cleared.
            mActivity.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    mActionBar.hideButton(ActionBarFragment.ActionBarButton.PROGRESS);

                }
            });

        }

    }

    private void setupActionBar(SMConfiguration conf)
    {

        // Tabs are built once, while the list is empty. Later configurations only refresh their
        // labels through updateActionBar.
        if (CollectionUtils.isEmpty(tabs))
        {
            mActionBar.clearCustomButtons();
            tabs.clear();

            // The initial label may still be null. updateActionBar sets the real text right after.
            tabLocal = mActionBar.addCustomButton(tabLocation, new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Selecting a page also fires the pager listener, which checks the matching
                    // tab.
                    mViewPager.setCurrentItem(0, true);

                    SMAudit.sendTracker("event_list", null, "Event List");
                }
            });
            // Added first so it sits at index 0, matching the event list page.
            tabs.add(tabLocal);

            tabCollected = mActionBar.addCustomButton(tabCollectedLabel, new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    mViewPager.setCurrentItem(1, true);

                    SMAudit.sendTracker("stream_list", null, "Stream List");
                }
            });
            // Index 1, matching the stream select page.
            tabs.add(tabCollected);

        }

        // Runs on every configuration, refreshing the filter count, tab labels and profile button.
        updateActionBar();
    }

    private void setUpCrittercism()
    {
        // Crash reporting starts only when enabled by the app constant.
        if (SMAndroidConstants.CRITTERCISM_ENABLED)
        {
            Crittercism.initialize(getApplicationContext(), SMAndroidConstants.CRITTERCISM_KEY);
        }
    }

    private void showSplash() {
        // Inflated before taking the lock. Only the dialog field is guarded.
        final ViewGroup splashView = (ViewGroup) inflater.inflate(R.layout.splashscreen, null);
        synchronized (splashDialogLock)
        {
            // Non-cancelable, so the back key does not close the splash. It closes only through
            // tryHideSplashScreen.
            splashDialog = new Dialog(this, R.style.SplashScreen);
            splashDialog.setContentView(splashView);
            splashDialog.setCancelable(false);
            splashDialog.show();
        }

        Timer t;
        t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                // Set on the Timer thread before the hide attempt, so the attempt sees the timer
                // condition met.
                splashTimerFinished = true;

                mActivity.runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // Reveals the connecting text in case the splash stays up waiting for a
                        // configuration.
                        if (splashView != null && splashDialog != null)
                            splashView.findViewById(R.id.spash_connecting)
                                    .setVisibility(View.VISIBLE);
                    }
                });


                tryHideSplashScreen();
            }
        }, TimeUnit.SECONDS.toMillis(2));
    }

    private void tryHideSplashScreen()
    {
        synchronized (splashDialogLock)
        {
            // All three are needed: timer done, a configuration applied, and the dialog still
            // open.
            if (splashTimerFinished && conf != null && splashDialog != null)
            {
                // On the first run the welcome screen opens and the splash closes after 2000 ms.
                // Otherwise it closes at once.
                if (Preferences.getString(Preferences.Key.APP_WELCOME_DONE, null) == null && !welcomeActivityInvoked)
                {
                    welcomeActivityInvoked = true;
                    mActivity.startActivityWithNoAnimation(new Intent(mActivity, WelcomeActivity.class));
                    dismissSplashScreenDelayed(2000);
                }
                else
                {
                    dismissSplashScreen();
                }
            }
        }
    }

    /**
     * An IllegalArgumentException from dismiss is swallowed. Android throws it when the dialog's
     * window is no longer attached.
     */
    private void dismissSplashScreen()
    {
        try
        {
            splashDialog.dismiss();
        }
        catch (IllegalArgumentException e)
        {
            // ignore error
        }
        // Cleared so later hide attempts and the delayed dismissal skip it.
        splashDialog = null;
    }

    /**
     * The Handler is created inside a UI-thread runnable because a Handler with no arguments binds
     * to the current thread's looper. The delayed runnable checks the dialog again under the lock.
     */
    private void dismissSplashScreenDelayed(final long delay)
    {
        final Runnable r = new Runnable() {
            public void run() {
                synchronized (splashDialogLock)
                {
                    if (splashDialog != null)
                        dismissSplashScreen();
                }
            }
        };

        mActivity.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                new Handler().
                        postDelayed(new Runnable() {
                            public void run() {
                                mActivity.runOnUiThread(r);
                            }
                        }, delay);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the location request made in onCreate. Other codes are ignored.
        switch (requestCode) {
            case 1: {
                // Only the first result is checked, since a single permission was requested.
                // Granting starts the location factory.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    //Request location updates:
                    SMGeoLocationFactory.getInstance().init(this);

                }
                else
                {
                    // A denial or an empty result shows a long toast, and location is not started.
                    Toast.makeText(getApplicationContext(),
                            "The app was not allowed to access location. Hence, it cannot function properly. Please consider granting it this permission",
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

}
