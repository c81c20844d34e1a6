/*
 * Shows one BML page from a configuration resource as an Android activity and acts as the page
 * environment's listener. setupBmlScreen reads its settings from intent extras (or from fields
 * already set), builds a BBAndroidEnvironment seeded with the passed variables, picks a page map
 * from the resource and creates the page instance. renderPage fills the action bar and root
 * container with headers, rows, separators and footers, and keeps updateable wrappers for them.
 * invalidate either renders again at once or defers through mReRenderPage until rendering ends or
 * the activity resumes. navigateTo starts a new activity of mNewPageClass carrying the shared
 * factories, connection and data, while navigateBackTo finishes activities until the page id
 * matches.
 */
package com.lanmeza.boltapi.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeza.boltapi.R;
import com.lanmeza.boltapi.api.BAApiConnectionString;
import com.lanmeza.boltapi.util.BAEncodingUtils;
import com.lanmeza.boltbml.api.BBApiRequestFactory;
import com.lanmeza.boltbml.config.BBConfigFactory;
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
import com.lanmeza.boltbml.dom.bml.BBBmlData;
import com.lanmeza.boltbml.dom.impl.BBAndroidEnvironment;
import com.lanmeza.boltbml.view.factory.BBDefaultViewFactory;
import com.lanmeza.boltbml.view.factory.BBViewFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

/**
 * Subclasses can set fields such as mContentViewResource, mAddBackButtonByDefault or mNewPageClass
 * in their initializers, because onCreate and setupBmlScreen only fill in values that are still
 * null or use the current field value.
 */
public class BABoltBmlActivity extends FragmentActivity implements BBEnvironmentListener {

    protected static final String PNAME = BABoltBmlActivity.class.getPackage().getName();

    /**
     * Extra holding a serializable BAApiConnectionString; its host is hashed into the environment
     * key and its channel becomes the channelKey variable, so createBBEnvironment needs it to be
     * present.
     */
    public static final String INTENT_EXTRA_BA_API_CONNECTION_STRING = "com.lanmeza.boltapi.android.INTENT_EXTRA_BA_API_CONNECTION_STRING";

    /**
     * Extra holding the BML data, which pages see as the data variable and which navigateTo
     * forwards unchanged to the next page.
     */
    public static final String INTENT_EXTRA_BB_BML_DATA = "com.lanmeza.boltapi.android.INTENT_EXTRA_BB_BML_DATA";

    /**
     * Page id to show; when it is absent or equals start, the resource's own start entry is used
     * instead.
     */
    public static final String INTENT_EXTRA_PAGE_ID = "com.lanmeza.boltapi.android.INTENT_EXTRA_PAGE_ID";

    /**
     * Resource id looked up through the config factory; setupBmlScreen uses default when neither
     * the field nor the extra gives one.
     */
    public static final String INTENT_EXTRA_PAGE_RESOURCE_ID = "com.lanmeza.boltapi.android.PAGE_RESOURCE_ID";

    /**
     * Variables that createBBEnvironment converts entry by entry (OBJECT to a list, TEXT to a
     * string, anything else to a PROXY map); navigateTo fills this extra for the next page.
     */
    public static final String INTENT_EXTRA_ENV_VARIABLES = "com.lanmeza.boltapi.android.INTENT_EXTRA_ENV_VARIABLES";

    /**
     * Variables copied into the new environment as they are, before the converted ones.
     */
    public static final String INTENT_EXTRA_INITIAL_ENV_VARIABLES = "com.lanmeza.boltapi.android.INTENT_EXTRA_INITIAL_ENV_VARIABLES";

    /**
     * Data id of the parent environment, passed to the page environment and to the proxy
     * environment used to evaluate variables.
     */
    public static final String INTENT_EXTRA_PARENT_ENV_DATA_ID = "com.lanmeza.boltapi.android.INTENT_EXTRA_PROXY_ENV_DATA_ID";

    /**
     * Serializable config factory; after it is read from the intent it is given this activity as
     * its context.
     */
    public static final String INTENT_EXTRA_BB_CONF_FACTORY = "com.lanmeza.boltapi.android.INTENT_EXTRA_BB_CONF_FACTORY";

    public static final String INTENT_EXTRA_BB_API_REQ_FACTORY = "com.lanmeza.boltapi.android.INTENT_EXTRA_BB_API_REQ_FACTORY";

    /**
     * URL scheme handed to the environment as a one-element list.
     */
    public static final String INTENT_EXTRA_APP_URL_SCHEME = "com.lanmeza.boltapi.android.INTENT_EXTRA_APP_URL_SCHEME";

    /**
     * Activity class to start for new pages; navigateTo always forwards it, so every page opened
     * down a chain uses the same class.
     */
    public static final String INTENT_EXTRA_NEW_PAGE_CLASS = "com.lanmeza.boltapi.android.INTENT_EXTRA_NEW_PAGE_CLASS";


    /**
     * Shared counter; each new instance takes its current value and increments it.
     */
    static protected int SEED = 1;
    /**
     * Per-instance number used only to tell instances apart in lifecycle log lines.
     */
    protected final Integer myId = SEED++;

    /**
     * Reference to this activity for use inside the anonymous listeners and runnables below.
     */
    protected final BABoltBmlActivity mActivity = this;

    /**
     * Default class for pages opened by navigateTo, replaced when the intent carries
     * INTENT_EXTRA_NEW_PAGE_CLASS.
     */
    protected Class<? extends BABoltBmlActivity> mNewPageClass = BABoltBmlActivity.class;

    protected BAActionBarFragment mActionBar;

    protected BAApiConnectionString mBoltConnectionString;

    protected BBBmlData mBBBmlData;

    protected String mPageId;

    protected String mPageResourceId;

    protected String mPreviousStackEnvDataId;

    protected LayoutInflater mInflater;

    protected ViewGroup mRootContainer;

    /**
     * Updateable wrappers for every header, row and footer shown; renderPage clears and rebuilds
     * the list on each render.
     */
    protected ArrayList<BBUpdateableViewWrapper> wrappers = new ArrayList<BBUpdateableViewWrapper>();

    /**
     * Stays null when the resource could not be loaded, and every use checks for that.
     */
    protected BBPageInstance mBBPage;

    /**
     * True between onResume and onPause; it starts true so an invalidate that arrives before the
     * first resume renders at once.
     */
    protected boolean mIsShowing = true;

    /**
     * Set by invalidateFuture and cleared at the start of renderPage; onResume and the end of
     * renderPage check it to catch invalidations that were deferred.
     */
    protected boolean mReRenderPage = false;

    protected BBConfigFactory mBBConfFactory;

    protected BBApiRequestFactory mBBReqFactory;

    protected BBAndroidEnvironment<BBApiRequestFactory> mBBEnv;

    protected String mAppUrlScheme;

    /**
     * The layout must contain the ba_fragment_actionbar fragment and the BAbbMainContent
     * container, because both are looked up by id.
     */
    protected int mContentViewResource = R.layout.ba_activity_bolt_bml;

    protected boolean mAddBackButtonByDefault = true;

    /**
     * Makes sure the page's onLoad action runs once per instance, even if setupBmlScreen runs
     * again.
     */
    protected boolean mIsFirstLoad = true;

    /**
     * True while renderPage builds views, so that invalidate defers instead of starting a nested
     * render.
     */
    protected boolean mIsRendering;

    /**
     * Raw variables from INTENT_EXTRA_ENV_VARIABLES, converted one by one in createBBEnvironment.
     */
    protected Map<String, Object> mIntentEnvVariables;

    /**
     * Raw variables from INTENT_EXTRA_INITIAL_ENV_VARIABLES, copied into the environment without
     * conversion.
     */
    protected Map<String, Object> mIntentInitialEnvVariables;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empty hook that subclasses can override; it runs before the layout is set.
        setupCrittercism();
        Ln.i("BABoltBmlActivityLIFECYCLE-%s-onCreate", myId);
        // The content view must be set before the action bar fragment and the root container can
        // be found by id.
        setContentView(mContentViewResource);
        mActionBar = (BAActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.ba_fragment_actionbar);
        mInflater = LayoutInflater.from(mActivity);
        setupBmlScreen();
    }


    /**
     * Does nothing here; its only caller is onCreate.
     */
    protected void setupCrittercism() {

    }


    @Override
    protected void onPause() {
        super.onPause();
        // While the activity is hidden, invalidate only sets mReRenderPage, and onResume then
        // catches up.
        mIsShowing = false;
        Ln.i("BABoltBmlActivityLIFECYCLE-%s-onPause", myId);
    }


    @Override
    protected void onResume() {
        super.onResume();
        mIsShowing = true;
        Ln.i("BABoltBmlActivityLIFECYCLE-%s-onResume", myId);
        Ln.i("BABoltBmlActivityLIFECYCLE-%s-willDisplayAction", myId);
        // Order on resume: willDisplay action, then any pending re-render, then didDisplay action;
        // an action failure is only logged.
        final BBActionInstance willDisplayAction = mBBPage == null ? null : mBBPage.willDisplayAction();
        if (willDisplayAction != null) {
            willDisplayAction.execute(new BBCallback<Void>() {
                @Override
                public void call(Exception e, Void result) {
                    if (e == null)
                        Ln.d("willDisplayAction succeeded");
                    else
                        Ln.w(e, "willDisplayAction failed");
                }
            });
        }
        // Applies an invalidate that arrived while the activity was paused.
        if (mReRenderPage) {
            reRenderPage();
        }
        Ln.i("BABoltBmlActivityLIFECYCLE-%s-didDisplayAction", myId);
        final BBActionInstance didDisplayAction = mBBPage == null ? null : mBBPage.didDisplayAction();
        if (didDisplayAction != null) {
            didDisplayAction.execute(new BBCallback<Void>() {
                @Override
                public void call(Exception e, Void result) {
                    if (e == null)
                        Ln.d("didDisplayAction succeeded");
                    else
                        Ln.w(e, "didDisplayAction failed");
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        Ln.i("BABoltBmlActivityLIFECYCLE-%s-onDestroy", myId);
        // Detaches this activity so the environment stops sending invalidate, navigation and event
        // calls to a destroyed screen.
        if (mBBEnv != null) {
            mBBEnv.removeListener(this);
        }
        super.onDestroy();
    }


    /**
     * Every field keeps a value it already has and otherwise reads its intent extra, so values set
     * earlier take precedence over the intent.
     */
    @SuppressWarnings("unchecked")
    protected void setupBmlScreen() {
        Ln.i("BABoltBmlActivityLIFECYCLE-%s-setupBmlScreen", myId);
        mActionBar = mActionBar != null ? mActionBar : (BAActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.ba_fragment_actionbar);
        mPageResourceId = mPageResourceId != null ? mPageResourceId : getIntent().getStringExtra(INTENT_EXTRA_PAGE_RESOURCE_ID);
        mPageResourceId = mPageResourceId != null ? mPageResourceId : "default";
        mPageId = mPageId != null ? mPageId : getIntent().getStringExtra(INTENT_EXTRA_PAGE_ID);
        mBoltConnectionString = mBoltConnectionString != null ? mBoltConnectionString : (BAApiConnectionString) getIntent().getSerializableExtra(INTENT_EXTRA_BA_API_CONNECTION_STRING);
        // The BML data is read from the extra by casting it to
        // BAPaymentActivityFactory.BmlContext.
        mBBBmlData = mBBBmlData != null ? mBBBmlData : (BAPaymentActivityFactory.BmlContext) getIntent().getSerializableExtra(INTENT_EXTRA_BB_BML_DATA);
        mAppUrlScheme = mAppUrlScheme != null ? mAppUrlScheme : getIntent().getStringExtra(INTENT_EXTRA_APP_URL_SCHEME);
        if (mBBConfFactory == null) {
            mBBConfFactory = (BBConfigFactory) getIntent().getSerializableExtra(INTENT_EXTRA_BB_CONF_FACTORY);
            // The context is set only on a factory just read from the intent; a factory that was
            // already set keeps its own context.
            if (mBBConfFactory != null) {
                mBBConfFactory.setContext(mActivity);
            }
        }
        if (mBBReqFactory == null) {
            mBBReqFactory = (BBApiRequestFactory) getIntent().getSerializableExtra(INTENT_EXTRA_BB_API_REQ_FACTORY);
        }
        mIntentInitialEnvVariables = mIntentInitialEnvVariables != null ? mIntentInitialEnvVariables
                : (Map<String, Object>) getIntent().getSerializableExtra(INTENT_EXTRA_INITIAL_ENV_VARIABLES);
        mIntentEnvVariables = mIntentEnvVariables != null ? mIntentEnvVariables
                : (Map<String, Object>) getIntent().getSerializableExtra(INTENT_EXTRA_ENV_VARIABLES);
        mPreviousStackEnvDataId = mPreviousStackEnvDataId != null ? mPreviousStackEnvDataId : getIntent().getStringExtra(INTENT_EXTRA_PARENT_ENV_DATA_ID);
        Class<? extends BABoltBmlActivity> intentNewPageClass = (Class<? extends BABoltBmlActivity>) getIntent().getSerializableExtra(INTENT_EXTRA_NEW_PAGE_CLASS);
        // An explicit class in the intent replaces the default, and a missing extra keeps the
        // current one.
        mNewPageClass = intentNewPageClass == null ? mNewPageClass : intentNewPageClass;
        mRootContainer = (ViewGroup) findViewById(R.id.BAbbMainContent);
        // This must come after all fields are read, because createBBEnvironment uses the
        // connection string, the factories and both variable maps.
        mBBEnv = createBBEnvironment(mPreviousStackEnvDataId);
        Map<String, Object> resources = null;
        try {
            resources = mBBEnv.getConfigFactory().getResourceForId(mPageResourceId);
        } catch (Exception e) {
            // A loading failure is only logged; resources stays null, mBBPage stays null and the
            // page renders empty.
            Ln.e(e, "Failed to load page: %s", mPageResourceId);
        }
        if (resources != null) {
            // Picks the page: an explicit id other than start wins, otherwise the resource's start
            // value, otherwise mPageId. For example, mPageId "start" with resource start "home"
            // gives "home", and mPageId "pay" gives "pay".
            String pageId = mPageId != null && !"start".equals(mPageId) ? mPageId : MapUtils.getString(
                    resources, "start") != null ? MapUtils.getString(resources, "start") : mPageId;
            LinkedHashMap<String, Object> mapPages = resources == null ? null
                    : (LinkedHashMap<String, Object>) resources.get("pages");
            // With no page id at all, the first entry of the pages map is used, which is its first
            // inserted page because it is a LinkedHashMap; an empty or missing map gives a null
            // pageMap.
            Map<String, Object> pageMap = pageId != null ? (Map<String, Object>) mapPages
                    .get(pageId) : MapUtils.isNotEmpty(mapPages) ? (Map<String, Object>) mapPages
                    .entrySet().iterator().next().getValue() : null;
            mBBPage = BBUtils
                    .initInstanceFromMap(BBPage.class, pageMap, mBBEnv);
        }
        // The onLoad action is started before the first render, and on later setup calls only the
        // render runs; runOnUiThread runs the block at once when already on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIsFirstLoad) {
                    mIsFirstLoad = false;
                    Ln.i("BABoltBmlActivityLIFECYCLE-%s-onLoadAction", myId);
                    final BBActionInstance onLoadAction = mBBPage == null ? null : mBBPage.getOnLoadAction();
                    if (onLoadAction != null) {
                        onLoadAction.execute(new BBCallback<Void>() {
                            @Override
                            public void call(Exception e, Void result) {
                                if (e == null)
                                    Ln.d("onLoadAction succeeded");
                                else
                                    Ln.w(e, "onLoadAction failed");
                            }
                        });
                    }
                }
                renderPage(mBBPage, mRootContainer);
            }
        });
    }


    /**
     * Builds the page environment with the activity as listener, the connection-derived key, the
     * URL scheme and the intent variables, and adds channelKey and data last.
     */
    @SuppressWarnings("unchecked")
    protected BBAndroidEnvironment<BBApiRequestFactory> createBBEnvironment(
            String previousStackEnvDataId) {
        Activity envActivity = mActivity;
        BBDefaultViewFactory envViewFactory = new BBDefaultViewFactory(mActivity);
        // Falls back to the intent extra if the field has not been filled yet.
        BBApiRequestFactory envRequestFactory = mBBReqFactory != null ? mBBReqFactory : (BBApiRequestFactory) getIntent().getSerializableExtra(INTENT_EXTRA_BB_API_REQ_FACTORY);
        BBAndroidEnvironment<BBApiRequestFactory> newEnv = new BBAndroidEnvironment(
                envActivity, mBBConfFactory, envViewFactory, envRequestFactory,
                previousStackEnvDataId, null);
        // The environment key is the MD5 hex of the host, so every page built for the same host
        // gets the same key.
        newEnv.setEnvironmentKey(BAEncodingUtils.md5Hex(mBoltConnectionString
                .getBoltHost()));
        newEnv.addListener(mActivity);
        newEnv.setAppUrlSchemes(Collections.singletonList(mAppUrlScheme));
        // Initial variables go in first and unchanged, before the converted ones and before
        // channelKey and data.
        if (mIntentInitialEnvVariables != null) {
            for (Map.Entry<String, Object> entry : mIntentInitialEnvVariables.entrySet()) {
                newEnv.putVariable(entry.getKey(), entry.getValue());
            }
        }
        if (mIntentEnvVariables != null) {
            // A separate environment, created with the parent data id in its last argument,
            // supplies a child environment in which the passed variables are evaluated.
            BBAndroidEnvironment<BBApiRequestFactory> proxyEnv = (BBAndroidEnvironment) new BBAndroidEnvironment(
                    envActivity, mBBConfFactory, envViewFactory, envRequestFactory, null,
                    previousStackEnvDataId).createChildEnvironment();
            Map<String, Object> vars = mIntentEnvVariables;
            if (vars != null) {
                Set<Map.Entry<String, Object>> entrySet = vars.entrySet();
                for (Map.Entry<String, Object> entry : entrySet) {
                    Object object = entry.getValue();
                    // Null values and the did entry are skipped and never become environment
                    // variables.
                    if (object != null && !"did".equals(entry.getKey())) {
                        // A map with dataType OBJECT is evaluated as an object list, and the
                        // resulting list is stored only if it is not null.
                        if (object instanceof Map
                                && "OBJECT"
                                .equals(((Map<?, ?>) object).get("dataType"))) {
                            BBObjectListInstance bbObjectList = new BBObjectList(object)
                                    .getInstance(proxyEnv);
                            List<Object> list = bbObjectList == null ? null
                                    : bbObjectList.getObjects();
                            if (list != null) {
                                newEnv.putVariable(entry.getKey(), list);
                            }
                        } else if (object instanceof Map
                                && "TEXT".equals(((Map<?, ?>) object).get("dataType"))) {
                            BBTextInstance bbTextIns = new BBText(object)
                                    .getInstance(proxyEnv);
                            String s = bbTextIns == null ? null : bbTextIns
                                    .getString();
                            if (s != null) {
                                newEnv.putVariable(entry.getKey(), s);
                            }
                        } else {
                            // Any other value is wrapped with its evaluating environment; for
                            // example, amount → 5 is stored as {type: PROXY, dict: 5, environment:
                            // proxyEnv}.
                            Map<String, Object> varMap = new HashMap<String, Object>();
                            varMap.put("type", "PROXY");
                            varMap.put("dict", object);
                            varMap.put("environment", proxyEnv);
                            newEnv.putVariable(entry.getKey(), varMap);
                        }
                    }
                }
            }
        }
        // Set after the intent variables, so channelKey always comes from the connection string.
        newEnv.putVariable("channelKey", mBoltConnectionString.getBoltChannel());
        if (mBBBmlData != null) {
            newEnv.putVariable("data", mBBBmlData);
        }
        return newEnv;
    }


    /**
     * Clears the container and wrappers and then rebuilds the title, action bar buttons and every
     * section; a null page leaves the screen empty.
     */
    protected void renderPage(BBPageInstance page, ViewGroup root) {
        Ln.i("BABoltBmlActivityLIFECYCLE-%s-renderPage", myId);
        // Clearing the flag here means only invalidations that arrive during this render trigger
        // the second pass at the end.
        mIsRendering = true;
        mReRenderPage = false;
        root.removeAllViews();
        wrappers.clear();
        if (page != null) {
            final BBAndroidEnvironment env = page.getEnv();
            final BBViewFactory viewFac = env.getViewFactory();
            final BBTextInstance pageTitleBBText = page.getTitle();
            // A page with no title shows an empty string.
            String pageTitle = pageTitleBBText == null ? "" : pageTitleBBText
                    .getString();
            setTitle(pageTitle);
            final BBButtonInstance leftButton = page.getLeftButton();
            final BBButtonInstance rightButton = page.getRightButton();
            View leftButtonView = leftButton == null ? null : leftButton
                    .getButton();
            View rightButtonView = rightButton == null ? null : rightButton
                    .getButton();
            // Clicks go through the trigger methods, which look up the current page's button
            // action at click time.
            if (leftButtonView != null) {
                leftButtonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        triggerActionBarLeftTextButton(v);
                    }
                });
            }
            if (rightButtonView != null) {
                rightButtonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        triggerActionBarRightTextButton(v);
                    }
                });
            }
            // When the page has no left button, a chevron icon is added; its negative left margin
            // pulls it toward the edge, and its click falls back to the normal back behaviour
            // unless the page defines a left action.
            if (leftButtonView == null && mAddBackButtonByDefault) {
                int padding = getResources().getDimensionPixelSize(R.dimen.bb_gap_m);
                int paddingBig = getResources().getDimensionPixelSize(R.dimen.bb_gap_l);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView iconView = (TextView) mInflater.inflate(R.layout.ba_text_icon, null);
                lp.setMargins(-padding,0,0,0);
                iconView.setLayoutParams(lp);
                iconView.setPadding(padding, padding, paddingBig, padding);
                iconView.setText(getResources().getString(R.string.ion_chevron_left));
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        triggerActionBarLeftTextButton(v);
                    }
                });
                leftButtonView = iconView;
            }
            // Both sides are always set, possibly to null, which replaces any views from the
            // previous render.
            mActionBar.setViewOnLeft(leftButtonView);
            mActionBar.setViewOnRight(rightButtonView);
            for (final BBSectionInstance section : page.getSectionList()
                    .getSections()) {
                final BBTextInstance sectionTitle = section.getTitle();
                final String sectionTitleStr = sectionTitle != null ? sectionTitle
                        .getString() : null;
                final BBRowListInstance sectionRows = section.getRowList();
                List<BBRowInstance> rows = sectionRows == null ? null
                        : sectionRows.getRows();
                final BBTextInstance sectionFooter = section.getFooterTitle();
                final String sectionFooterStr = sectionFooter == null ? null
                        : sectionFooter.getString();
                // A header is added only when the factory returns a view, and its wrapper reads
                // the section title again on each update.
                final View header = viewFac.sectionHeaderWithTitle(root,
                        sectionTitleStr);
                if (header != null) {
                    root.addView(header);
                    wrappers.add(new BBUpdateableViewWrapper(header) {
                        @Override
                        public void update() {
                            View v = getView();
                            String s = sectionTitle != null ? sectionTitle.getString() : null;
                            viewFac.updateSectionHeaderWithTitle(v, s);
                        }
                    });
                }
                // Rows are framed by section separators and have row separators only between them;
                // three rows give separator, r1, row separator, r2, row separator, r3, separator.
                if (CollectionUtils.isNotEmpty(rows)) {
                    root.addView(env.getViewFactory().sectionSeparator(root));
                    for (Iterator<BBRowInstance> iterator = rows.iterator(); iterator.hasNext(); ) {
                        BBRowInstance row = iterator.next();
                        BBUpdateableViewWrapper wrapper = row
                                .viewForContainer(root);
                        wrappers.add(wrapper);
                        View view = wrapper.getView();
                        root.addView(view);
                        if (iterator.hasNext()) {
                            root.addView(env.getViewFactory().rowSeparator(root));
                        }
                    }
                    root.addView(env.getViewFactory().sectionSeparator(root));
                }
                // A footer is added whenever a footer text exists, but it is clickable only when
                // the section has a footer action.
                if (sectionFooter != null) {
                    View footer = viewFac.sectionFooterWithTitleAndClickListener(
                            root,
                            sectionFooter != null ? sectionFooter.getString()
                                    : null,
                            section.getFooterAction() == null ? null
                                    : new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    section.doFooterAction();
                                }
                            });
                    root.addView(footer);
                    // The footer wrapper refreshes the view with the footer string captured at
                    // render time.
                    wrappers.add(new BBUpdateableViewWrapper(footer) {
                        @Override
                        public void update() {
                            viewFac.updateSectionHeaderWithTitle(
                                    getView(), sectionFooterStr);
                        }
                    });
                }
            }
            // If invalidate ran during this render, the page is rendered again straight away, and
            // this repeats for as long as new invalidations keep arriving.
            if (mReRenderPage) {
                renderPage(page, root);
            }
            mIsRendering = false;
        }
    }


    @Override
    public void setTitle(CharSequence title) {
        // The title goes to the action bar fragment rather than to the window.
        mActionBar.setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // The device back button action is tried first, then the left button action, and then the
        // default back behaviour.
        final BBButtonInstance bbLeftButton = mBBPage == null ? null : mBBPage.getDeviceBackButton();
        final BBActionInstance action = bbLeftButton == null ? null : bbLeftButton.getOnClickAction();
        if (action != null) {
            action.execute(null);
        } else {
            triggerActionBarLeftTextButton(null);
        }
    }


    /**
     * Runs the page's left button action if there is one; otherwise it performs the framework back
     * behaviour, which normally finishes this activity.
     */
    public void triggerActionBarLeftTextButton(final View v) {
        final BBButtonInstance bbLeftButton = mBBPage == null ? null : mBBPage.getLeftButton();
        final BBActionInstance action = bbLeftButton == null ? null : bbLeftButton.getOnClickAction();
        if (action != null) {
            action.execute(null);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Does nothing when the page has no right button action.
     */
    public void triggerActionBarRightTextButton(final View button) {
        final BBButtonInstance bbRightButton = mBBPage == null ? null : mBBPage.getRightButton();
        final BBActionInstance action = bbRightButton == null ? null : bbRightButton.getOnClickAction();
        if (action != null) {
            action.execute(null);
        }
    }

    @Override
    public void invalidate() {
        Ln.i("%s.invalidate()", myId);
        // Deferred while rendering or hidden; the flag is picked up at the end of renderPage or in
        // onResume.
        if (mIsRendering || !mIsShowing) {
            invalidateFuture();
        } else {
            reRenderPage();
        }
    }

    protected void invalidateFuture() {
        mReRenderPage = true;
    }

    protected void reRenderPage() {
        // The render is posted to the UI thread, so callers on other threads can request it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renderPage(mBBPage, mRootContainer);
            }
        });
    }

    @Override
    public void navigateTo(String pageId, String resource,
                           HashMap<String, Object> variables, String proxyEnvDataId) {
        Ln.i("%s.navigateTo(%s)", myId, pageId);
        // A null page id is ignored; otherwise the passed variables become the next page's
        // converted variables, and the current initial variables are not passed on.
        if (pageId != null) {
            Intent intent = new Intent(mActivity, mNewPageClass);
            intent.putExtra(INTENT_EXTRA_PAGE_ID, pageId);
            intent.putExtra(INTENT_EXTRA_PAGE_RESOURCE_ID, resource);
            intent.putExtra(INTENT_EXTRA_ENV_VARIABLES, variables);
            intent.putExtra(INTENT_EXTRA_PARENT_ENV_DATA_ID, proxyEnvDataId);
            intent.putExtra(INTENT_EXTRA_BB_BML_DATA, mBBBmlData);
            intent.putExtra(INTENT_EXTRA_BB_CONF_FACTORY, mBBConfFactory);
            intent.putExtra(INTENT_EXTRA_BB_API_REQ_FACTORY, mBBReqFactory);
            intent.putExtra(INTENT_EXTRA_BA_API_CONNECTION_STRING, mBoltConnectionString);
            intent.putExtra(INTENT_EXTRA_NEW_PAGE_CLASS, mNewPageClass);
            mActivity.startActivity(intent);
        }
    }

    @Override
    public boolean navigateBackTo(final String pageId) {
        // Returns true only when this activity shows the requested page; any other page finishes
        // itself and returns false.
        boolean equal = pageId != null && StringUtils.equals(mPageId, pageId);
        if (!equal) {
            finish();
        }
        return equal;
    }

    @Override
    public void performEvent(String eventId, Map<String, Object> variables) {
        // Only AUTOFOCUS is handled: the view tagged AUTOFOCUS in the root gets focus and the soft
        // keyboard is requested, and all other events are ignored.
        if ("AUTOFOCUS".equals(eventId)) {
            Ln.i("performEventAUTOFOCUS");
            View view = mRootContainer == null ? null : mRootContainer
                    .findViewWithTag("AUTOFOCUS");
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                view.requestFocus();
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

}
