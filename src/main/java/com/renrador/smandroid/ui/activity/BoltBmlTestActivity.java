/*
 * Shows one page of a Bolt BML layout inside an activity. onCreate reads the page, resource and
 * variable extras, falling back to "pageMyAccount" and "start". setup then builds a
 * BBAndroidEnvironment off the UI thread, loads the layout map, picks a page and builds a
 * BBPageInstance from it. renderPage rebuilds the action bar and the section, row and footer views
 * on the UI thread, keeping a BBUpdateableViewWrapper for each dynamic view. The environment calls
 * back into the activity: invalidate re-renders, navigateTo stacks a new instance, and
 * navigateBackTo finishes this one unless its page matches.
 */
package com.renrador.smandroid.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lanmeza.boltapi.api.BAApiConnectionString;
import com.lanmeza.boltapi.api.BAAssetManager;
import com.lanmeza.boltapi.api.BARequestFactory;
import com.lanmeza.boltapi.api.request.BAGetAuthenticateResponse;
import com.lanmeza.boltapi.api.request.BAGetChannelAssetsResponse;
import com.lanmeza.boltapi.async.BAAsyncService;
import com.lanmeza.boltbml.config.BBResourcesConfigFactory;
import com.lanmeza.boltbml.dom.BBActionInstance;
import com.lanmeza.boltbml.dom.BBButtonInstance;
import com.lanmeza.boltbml.dom.BBCallback;
import com.lanmeza.boltbml.dom.BBEnvironmentListener;
import com.lanmeza.boltbml.dom.BBObjectList;
import com.lanmeza.boltbml.dom.BBObjectListInstance;
import com.lanmeza.boltbml.dom.BBPage;
import com.lanmeza.boltbml.dom.BBPageInstance;
import com.lanmeza.boltbml.dom.BBRowInstance;
import com.lanmeza.boltbml.dom.BBRowListInstance;
import com.lanmeza.boltbml.dom.BBSectionInstance;
import com.lanmeza.boltbml.dom.BBText;
import com.lanmeza.boltbml.dom.BBTextInstance;
import com.lanmeza.boltbml.dom.BBUpdateableViewWrapper;
import com.lanmeza.boltbml.dom.BBUtils;
import com.lanmeza.boltbml.dom.impl.BBAndroidEnvironment;
import com.lanmeza.boltbml.view.factory.BBDefaultViewFactory;
import com.lanmeza.boltbml.view.factory.BBViewFactory;
import com.renrador.smandroid.R;
import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.data.dom.conf.SMSettings;
import com.renrador.smandroid.data.factory.SMConfigFactory;
import com.renrador.smandroid.ui.fragment.ActionBarFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

/**
 * Implements BBEnvironmentListener so the environment made in createBBEnvironment can call back
 * for re-rendering and navigation; the listener is added there and removed in onDestroy.
 */
public class BoltBmlTestActivity extends AbstractBaseActivity implements BBEnvironmentListener {

    /**
     * Prefix for the intent extra keys below, read from this class's package when the class loads.
     */
    private static final String PNAME = BoltBmlTestActivity.class.getPackage().getName();
    /**
     * Each key starts with the package name, giving for example
     * "com.renrador.smandroid.ui.activity.INTENT_EXTRA_PAGE_ID".
     */
    public static final String INTENT_EXTRA_PAGE_ID = PNAME + ".INTENT_EXTRA_PAGE_ID";
    /**
     * The key ends in ".PAGE_RESOURCE_ID", not the constant's full name, so senders must use the
     * constant rather than build the string.
     */
    public static final String INTENT_EXTRA_PAGE_RESOURCE_ID = PNAME + ".PAGE_RESOURCE_ID";
    public static final String INTENT_EXTRA_ENV_VARIABLES = PNAME + ".INTENT_EXTRA_ENV_VARIABLES";
    /**
     * The key text ends in PROXY_ENV_DATA_ID; its value becomes previousStackEnvDataId for
     * createBBEnvironment.
     */
    public static final String INTENT_EXTRA_PARENT_ENV_DATA_ID = PNAME + ".INTENT_EXTRA_PROXY_ENV_DATA_ID";

    // next ID, we increment this to identify instances of this class.
    // Allows us to disambiguate multiple instances in logging
    protected static int SEED = 1;
    /**
     * SEED++ yields the old value, so the first instance gets 1 and SEED becomes 2.
     */
    protected final Integer myId = SEED++;
    /**
     * Lets the anonymous inner classes below refer to the activity without writing
     * BoltBmlTestActivity.this.
     */
    protected final BoltBmlTestActivity mActivity = this;

    /**
     * Page to show inside the layout; "start" means use the layout's own "start" key.
     */
    protected String mPageId;
    /**
     * Name of the raw resource holding the layout, looked up through the environment's config
     * factory.
     */
    protected String mPageResourceId;
    /**
     * Variables passed by navigateTo; null when absent, in which case no proxy environment is
     * built.
     */
    private Map<String, Object> mIntentEnvVariables;
    /**
     * Data id of the calling page's environment, handed on to the new environment.
     */
    protected String mPreviousStackEnvDataId;

    /**
     * Supplies host, API key and channel; set in onCreate before setup, whose background task
     * reads it.
     */
    private BAApiConnectionString mBoltConnectionString;

    private ActionBarFragment mActionBar;

    /**
     * Set on the background thread in setup and left null if the layout failed to load;
     * renderPage, the button handlers and invalidate all tolerate null.
     */
    protected BBPageInstance mBBPage;
    /**
     * Created inside setup's background task, so it may still be null when onDestroy runs.
     */
    protected BBAndroidEnvironment<BARequestFactory> mBBEnv;

    /**
     * Passed into SMBmlContext when the environment is built.
     */
    private BAGetAuthenticateResponse mGetAuthenticateResponse;

    /**
     * One wrapper per dynamic view from the last renderPage call; cleared at the start of each
     * render so it matches the views in the root container.
     */
    protected ArrayList<BBUpdateableViewWrapper> wrappers = new ArrayList<>();

    /**
     * Container the page's views are added to; looked up in setup and used by renderPage and
     * invalidate.
     */
    protected ViewGroup mRootContainer;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Ln.i("%s.onCreate", myId);

        // The content view must be set before the action bar fragment and bbMainContent can be
        // found.
        setContentView(R.layout.activity_bolt_bml);

        mActionBar = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_actionbar);

        // A launch with no extras shows the "pageMyAccount" resource at the layout's own start
        // page.
        mPageResourceId = StringUtils.defaultString(getIntent().getStringExtra(INTENT_EXTRA_PAGE_RESOURCE_ID), "pageMyAccount");

        mPageId = StringUtils.defaultString(getIntent().getStringExtra(INTENT_EXTRA_PAGE_ID), "start");
        // Unchecked cast; navigateTo sends a HashMap, and the value is null when the extra is
        // absent.
        mIntentEnvVariables = (Map<String, Object>) getIntent().getSerializableExtra(INTENT_EXTRA_ENV_VARIABLES);
        mPreviousStackEnvDataId = getIntent().getStringExtra(INTENT_EXTRA_PARENT_ENV_DATA_ID);

        // Must be set before setup, because its background task reads it to build requests and to
        // decide whether to load assets.
        mBoltConnectionString = DefaultValues.cs;

        // Starts the asynchronous load; onCreate returns before any page exists.
        setup();
    }

    /**
     * Gives the base class and setTitle the fragment found in onCreate.
     */
    @Override
    protected ActionBarFragment getActionBarFragment() {
        return mActionBar;
    }

    @Override
    protected void onDestroy() {
        Ln.i("%s.onDestroy", myId);
        // Unregistering stops the environment calling invalidate or navigation on a destroyed
        // activity; the null check covers a setup task that has not yet created the environment.
        if (mBBEnv != null) {
            mBBEnv.removeListener(this);
        }
        super.onDestroy();
    }

    /**
     * Order matters inside the task: the environment comes first because asset loading, layout
     * lookup and page building all use it, and rendering is posted last so it sees mBBPage.
     */
    private void setup() {
        // builds the environment and loads the page in the background, then renders it on the UI thread
        BAAsyncService.getInstance().runAsync(new Runnable() {
            @Override
            public void run() {


                // Kept in a field for renderPage and invalidate.
                mRootContainer = (ViewGroup) findViewById(R.id.bbMainContent);

                mBBEnv = createBBEnvironment(mPreviousStackEnvDataId);

                final BAAssetManager assetManager = new BAAssetManager();
                // Language of the default locale, passed to both the disk and the server asset
                // loads.
                final String language = Locale.getDefault().getLanguage();
                // Without a Bolt connection string (the default) there are no channel assets to load.
                if (mBoltConnectionString.isBoltConnectionString()) assetManager.loadChannelAssetsFromDisk(mBBEnv.getActivity(), mBoltConnectionString, language, new BBCallback<BAGetChannelAssetsResponse>() {
                    @Override
                    public void call(Exception error, final BAGetChannelAssetsResponse channelAssetsResponse) {
                        // Skips the server refresh once the activity is finishing.
                        if (!mActivity.isFinishing()) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Version of the disk copy, left null when the disk load
                                    // returned no response or no version; passed to the server
                                    // load.
                                    String assetsVersion = null;
                                    if (channelAssetsResponse != null && channelAssetsResponse.getObjectVersion() != null) {
                                        assetsVersion = channelAssetsResponse.getObjectVersion();
                                    }
                                    // The server load's callback ignores both its result and its
                                    // error.
                                    assetManager.loadChannelAssetsFromServer(mBBEnv.getApiRequestFactory(), mBoltConnectionString, assetsVersion, language, new BBCallback<BAGetChannelAssetsResponse>() {
                                        @Override
                                        public void call(Exception error, BAGetChannelAssetsResponse channelAssetsResponse) {
                                        }
                                    });
                                }
                            });
                        }
                    }
                });

                Map<String, Object> mobileLayout = null;
                // A failed lookup is logged and leaves mobileLayout null, so no page is built and
                // renderPage only clears the container.
                try {
                    mobileLayout = mBBEnv.getConfigFactory().getResourceForId(mPageResourceId);
                } catch (Exception e) {
                    Ln.e(e, "Failed to load page: %s", mPageResourceId);
                }

                if (mobileLayout != null) {

                    // An explicit page id wins unless it is null or "start"; otherwise the layout's
                    // "start" key is used, and failing that mPageId stays.
                    String pageId = mPageId != null && !"start".equals(mPageId) ? mPageId : MapUtils.getString(
                            mobileLayout, "start") != null ? MapUtils.getString(mobileLayout, "start") : mPageId;
                    // With mPageId "start" and a layout whose "start" value is "home", pageId is
                    // "home" and pages must hold a "home" entry; the pages map keeps layout order,
                    // which taking its first entry below relies on.
                    Map<String, Object> pages = mobileLayout == null ? null : (LinkedHashMap<String, Object>) mobileLayout.get("pages");
                    Map<String, Object> pageMap = null;

                    // A pageId with no entry in pages gives a null pageMap.
                    if (pageId != null) {
                        pageMap = (Map<String, Object>) pages.get(pageId);
                    } else if (MapUtils.isNotEmpty(pages)) {
                        Map.Entry<String, Object> entry = pages.entrySet().iterator().next();
                        pageMap = (Map<String, Object>) entry.getValue();
                    }

                    // Builds the page instance, bound to mBBEnv, from the chosen page map.
                    mBBPage = BBUtils.initInstanceFromMap(BBPage.class, pageMap, mBBEnv);
                }

                // Rendering and the onLoad action touch views, so they run on the UI thread; this
                // runs even when no page was built.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // render the page
                        renderPage(mBBPage, mRootContainer);
                        // action onLoad
                        BBActionInstance onLoadAction = mBBPage == null ? null : mBBPage.getOnLoadAction();
                        // The onLoad outcome is only logged; a failure leaves the rendered page in
                        // place.
                        if (onLoadAction != null) {
                            onLoadAction.execute(new BBCallback<Void>() {
                                @Override
                                public void call(Exception error, Void result) {
                                    if (error == null) {
                                        Ln.d("onLoadAction succeeded");
                                    } else {
                                        Ln.w(error, "onLoadAction failed");
                                    }
                                }
                            });
                        }
                    }
                });

            }
        });
    }

    /**
     * Builds the page environment from raw resources, a default view factory and a request factory
     * aimed at https plus the connection string's host, with the API key followed by a colon as
     * authorisation. It then registers this activity as listener, copies the intent variables in,
     * and adds channelKey and data.
     */
    protected BBAndroidEnvironment<BARequestFactory> createBBEnvironment(String previousStackEnvDataId) {
        Activity envActivity = mActivity;
        BBResourcesConfigFactory envConfFactory = new BBResourcesConfigFactory(getResources(), R.raw.class);
        BBDefaultViewFactory envViewFactory = new BBDefaultViewFactory(mActivity);
        BARequestFactory envRequestFactory = new BARequestFactory().withContext(mActivity)
                .withRequestHostname(String.format("https://%s", mBoltConnectionString.getBoltHost()))
                .withRequestAuthorisation(String.format("%s:", mBoltConnectionString.getBoltApiKey()))
                .withDefaultExecutorService();

        BBAndroidEnvironment<BARequestFactory> newEnv = new BBAndroidEnvironment<>(envActivity, envConfFactory, envViewFactory, envRequestFactory,
                previousStackEnvDataId, null);
        // Registering here is what routes invalidate and navigation calls from this environment to
        // the activity.
        newEnv.addListener(mActivity);

        // proxy variables map to proxy variable environment
        if (mIntentEnvVariables != null) {
            // Passed variables are resolved in a child of a separate environment built with the
            // parent data id, not in newEnv itself.
            BBAndroidEnvironment<BARequestFactory> proxyEnv = (BBAndroidEnvironment<BARequestFactory>) new BBAndroidEnvironment<>(envActivity, envConfFactory, envViewFactory, envRequestFactory, null,
                    previousStackEnvDataId).createChildEnvironment();

            Map<String, Object> variables = mIntentEnvVariables;

            if (variables != null) {
                for (Map.Entry<String, Object> variable : variables.entrySet()) {
                    Object object = variable.getValue();
                    if (object != null) {
                        // The "did" entry is skipped and never copied.
                        if (!"did".equals(variable.getKey())) {
                            // An OBJECT map is resolved now into a list of objects; nothing is
                            // stored if that list is null.
                            if (object instanceof Map && "OBJECT".equals(((Map)object).get("dataType"))) {
                                BBObjectList bbObjectList = new BBObjectList(object);
                                BBObjectListInstance bbObjectListIns = bbObjectList.getInstance(proxyEnv);
                                List<Object> objectList = bbObjectListIns == null ? null : bbObjectListIns.getObjects();
                                if (objectList != null) {
                                    newEnv.putVariable(variable.getKey(), objectList);
                                }
                            } else if (object instanceof Map && "TEXT".equals(((Map)object).get("dataType"))) {
                                // A TEXT map is resolved now into a string; nothing is stored if
                                // it is null.
                                BBText bbText = new BBText(object);
                                BBTextInstance bbTextIns = bbText.getInstance(proxyEnv);
                                String string = bbTextIns == null ? null : bbTextIns.getString();
                                if (string != null) {
                                    newEnv.putVariable(variable.getKey(), string);
                                }
                            } else {
                                // Any other value is wrapped for later resolution; for example a
                                // variable "count" with value 3 is stored as a map with type
                                // PROXY, dict 3 and the proxy environment.
                                Map<String, Object> proxyVar = new HashMap<>();
                                proxyVar.put("type", "PROXY");
                                proxyVar.put("dict", object);
                                proxyVar.put("environment", proxyEnv);

                                newEnv.putVariable(variable.getKey(), proxyVar);
                            }
                        }
                    }
                }
            }

        }

        // Exposes the connection string's channel to pages as channelKey.
        newEnv.putVariable("channelKey", mBoltConnectionString.getBoltChannel());

        // context data made available to the BML pages
        SMBmlContext bmlCtx = new SMBmlContext();
        // A fresh location whose only field set here is its short name.
        SMSettings.SMLocations.SMRegion.SMLocation currLoc = new SMSettings.SMLocations.SMRegion.SMLocation();
        currLoc.setShortName("Short Name");

        bmlCtx.setCurrentLocation(currLoc);
        // The region comes from the app's config factory singleton.
        bmlCtx.setCurrentRegion(SMConfigFactory.getFactory().getCurrentRegion());
        bmlCtx.setStaffMode(SMAndroidConstants.STAFF_MODE);
        bmlCtx.setGetAuthenticateResponse(mGetAuthenticateResponse);

        // Pages reach this context through the variable named "data".
        newEnv.putVariable("data", bmlCtx);

        return newEnv;
    }

    /**
     * Rebuilds the whole view tree of root from page, clearing views and wrappers first so
     * repeated calls from invalidate never duplicate rows. Each section adds a header, its rows
     * and then a footer. Must run on the UI thread; a null page leaves root empty and the action
     * bar untouched.
     */
    protected void renderPage(BBPageInstance page, ViewGroup root) {
        root.removeAllViews();
        wrappers.clear();
        if (page != null) {
            BBAndroidEnvironment env = page.getEnv();
            final BBViewFactory viewFac = env.getViewFactory();

            // title
            BBTextInstance pageTitleBBText = page.getTitle();
            // A missing title becomes an empty string.
            String pageTitle = pageTitleBBText == null ? "" : pageTitleBBText.getString();
            setTitle(pageTitle);

            // navigation buttons
            BBButtonInstance pageLeftButton = page.getLeftButton();
            BBButtonInstance pageRightButton = page.getRightButton();
            View leftButton = pageLeftButton == null ? null : pageLeftButton.getButton();
            View rightButton = pageRightButton == null ? null : pageRightButton.getButton();

            // Both buttons go through the trigger methods, so a tap does the same as the back key
            // or the right-button action.
            if (leftButton != null) {
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        triggerActionBarLeftTextButton(v);
                    }
                });
            }
            if (rightButton != null) {
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        triggerActionBarRightTextButton(v);
                    }
                });
            }
            // Passes null when the page defines no button on that side.
            mActionBar.setViewOnLeft(leftButton);
            mActionBar.setViewOnRight(rightButton);

            // Without a page-defined left button the standard back button is shown, and back then
            // falls through to the default handling in onBackPressed.
            if (leftButton == null) {
                mActionBar.showButton(ActionBarFragment.ActionBarButton.BACK);
            }

            List<BBSectionInstance> sections = page.getSectionList().getSections();

            for (final BBSectionInstance section : sections) {
                final BBTextInstance sectionTitle = section.getTitle();
                final String sectionTitleStr = sectionTitle != null ? sectionTitle.getString() : null;
                BBRowListInstance sectionRows = section.getRowList();
                List<BBRowInstance> rows = sectionRows == null ? null : sectionRows.getRows();
                BBTextInstance footerTitle = section.getFooterTitle();
                final String footerTitleStr = footerTitle == null ? null : footerTitle.getString();

                //Add section header
                View sectionHeaderView = viewFac.sectionHeaderWithTitle(root, sectionTitleStr);
                // The view factory may return null; then neither a header nor a wrapper is added.
                if (sectionHeaderView != null) {
                    root.addView(sectionHeaderView);
                    // The wrapper re-reads the title instance on update, so changed text can be
                    // shown without rebuilding the page.
                    wrappers.add(new BBUpdateableViewWrapper(sectionHeaderView) {
                        @Override
                        public void update() {
                            View sectionHeaderView = getView();
                            String sectionTitleStr = sectionTitle != null ? sectionTitle.getString() : null;
                            viewFac.updateSectionHeaderWithTitle(sectionHeaderView, sectionTitleStr);
                        }
                    });
                }

                //Add section rows
                if (CollectionUtils.isNotEmpty(rows)) {
                    // Three rows give: section separator, row, row separator, row, row separator,
                    // row, section separator.
                    root.addView(env.getViewFactory().sectionSeparator(root));
                    for (Iterator<BBRowInstance> iterator = rows.iterator(); iterator.hasNext(); ) {
                        BBRowInstance row = iterator.next();
                        // Each row builds its own view and wrapper, and the wrapper is kept for
                        // updates.
                        BBUpdateableViewWrapper rowViewWrapper = row.viewForContainer(root);
                        wrappers.add(rowViewWrapper);
                        View viewForRow = rowViewWrapper.getView();
                        root.addView(viewForRow);
                        if (iterator.hasNext()) {
                            root.addView(env.getViewFactory().rowSeparator(root));
                        }
                    }

                    root.addView(env.getViewFactory().sectionSeparator(root));
                }

                // Add the section footer.
                if (footerTitle != null) {
                    // A footer appears only when the section has a footer title, and is clickable
                    // only when the section has a footer action.
                    View.OnClickListener footerTitleOnClick = section.getFooterAction() == null ? null : new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            section.doFooterAction();
                        }
                    };
                    View sectionFooter = viewFac.sectionFooterWithTitleAndClickListener(root, footerTitle != null ? footerTitle.getString() : null, footerTitleOnClick);
                    root.addView(sectionFooter);
                    wrappers.add(new BBUpdateableViewWrapper(sectionFooter) {
                        @Override
                        public void update() {
                            View sectionFooter = getView();
                            // Uses the footer string captured at render time rather than
                            // re-reading footerTitle.
                            viewFac.updateSectionHeaderWithTitle(sectionFooter, footerTitleStr);
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows the title in the action bar fragment; the superclass method is not called.
     */
    @Override
    public void setTitle(CharSequence title) {
        getActionBarFragment().setTitle(title);
    }

    /**
     * When the page's left button has an action, back runs it instead of closing the activity;
     * otherwise the default back handling applies. The action gets no callback.
     */
    @Override
    public void onBackPressed() {
        BBButtonInstance bbLeftButton = mBBPage == null ? null : mBBPage.getLeftButton();
        BBActionInstance leftAction = bbLeftButton == null ? null : bbLeftButton.getOnClickAction();
        if (leftAction != null) {
            leftAction.execute(null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A left button tap and the back key share one path through onBackPressed.
     */
    @Override
    public void triggerActionBarLeftTextButton(View v) {
        onBackPressed();
    }

    /**
     * Does nothing when the page has no right button or that button has no action.
     */
    @Override
    public void triggerActionBarRightTextButton(View button) {
        BBButtonInstance bbRightButton = mBBPage == null ? null : mBBPage.getRightButton();
        BBActionInstance rightAction = bbRightButton == null ? null : bbRightButton.getOnClickAction();
        if (rightAction != null) {
            rightAction.execute(null);
        }
    }

    @Override
    public void invalidate() {
        // Posts a full re-render of the current page, so renderPage rebuilds every view and
        // wrapper rather than updating them.
        Ln.i("%s.invalidate()", myId);

        synchronized (wrappers) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    renderPage(mBBPage, mRootContainer);
                }
            });
        }
    }

    @Override
    public void performEvent(String eventId, Map<String, Object> variables) {
        // no implementation
    }

    @Override
    public void navigateTo(String pageId, String resource, HashMap<String, Object> variables, String proxyEnvDataId) {
        // Each navigation stacks a new instance of this activity; a null pageId does nothing. The
        // resource, variables and data id travel as extras and are read back in onCreate, where a
        // null resource falls back to "pageMyAccount".
        Ln.i("%s.navigateTo(%s)", myId, pageId);
        if (pageId != null) {
            Intent intent = new Intent(mActivity, BoltBmlTestActivity.class);
            intent.putExtra(INTENT_EXTRA_PAGE_ID, pageId);
            intent.putExtra(INTENT_EXTRA_PAGE_RESOURCE_ID, resource);
            intent.putExtra(INTENT_EXTRA_ENV_VARIABLES, variables);
            intent.putExtra(INTENT_EXTRA_PARENT_ENV_DATA_ID, proxyEnvDataId);
            mActivity.startActivity(intent);
        }
    }

    @Override
    public boolean navigateBackTo(String pageId) {
        // For example with mPageId "home", navigateBackTo("home") keeps the activity and returns
        // true, while navigateBackTo("list") or a null id finishes it and returns false.
        boolean matchBackTo = pageId != null && StringUtils.equals(mPageId, pageId);

        if (!matchBackTo) {
            finish();
        }

        return matchBackTo;
    }

    /********************************** CLASSES ************************************************************/
    public static class SMBmlContext implements Serializable {

        /**
         * SMBmlContext holds app state handed to each environment under "data"; the fixed
         * serialVersionUID keeps its serialized form stable.
         */
        private static final long serialVersionUID = -2278789138694910510L;
        private SMSettings.SMLocations.SMRegion.SMLocation currentLocation;
        private SMSettings.SMLocations.SMRegion currentRegion;
        /**
         * Boxed, so it can be null; filled from SMAndroidConstants.STAFF_MODE.
         */
        private Boolean staffMode;
        private BAGetAuthenticateResponse getAuthenticateResponse;

        public SMSettings.SMLocations.SMRegion.SMLocation getCurrentLocation() {
            return currentLocation;
        }

        public void setCurrentLocation(SMSettings.SMLocations.SMRegion.SMLocation currentLocation) {
            this.currentLocation = currentLocation;
        }

        public SMSettings.SMLocations.SMRegion getCurrentRegion() {
            return currentRegion;
        }

        public void setCurrentRegion(SMSettings.SMLocations.SMRegion currentRegion) {
            this.currentRegion = currentRegion;
        }

        public Boolean getStaffMode() {
            return staffMode;
        }

        public void setStaffMode(Boolean staffMode) {
            this.staffMode = staffMode;
        }

        public BAGetAuthenticateResponse getGetAuthenticateResponse() {
            return getAuthenticateResponse;
        }

        public void setGetAuthenticateResponse(BAGetAuthenticateResponse getAuthenticateResponse) {
            this.getAuthenticateResponse = getAuthenticateResponse;
        }
    }

    public static final class DefaultValues {
        /**
         * Created once when DefaultValues loads, with a null version argument, and read by every
         * instance in onCreate.
         */
        public static final BAApiConnectionString cs = BAApiConnectionString.connectionStringForVersion(null);
    }
}
