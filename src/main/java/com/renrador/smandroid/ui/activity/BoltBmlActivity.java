package com.renrador.smandroid.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.lanmeza.boltapi.api.BAApiConnectionString;
import com.lanmeza.boltapi.api.BARequestFactory;
import com.lanmeza.boltapi.api.request.BAGetAuthenticateResponse;
import com.lanmeza.boltbml.config.BBConfigFactory;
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
import com.renrador.smandroid.data.audit.SMAudit;
import com.renrador.smandroid.data.dom.conf.SMSettings;
import com.renrador.smandroid.data.factory.SMConfigFactory;
import com.renrador.smandroid.ui.fragment.ActionBarFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

/**
 * Shows one BML page from a page resource. navigateTo starts a new instance per page, so pages
 * form an activity stack.
 */
public class BoltBmlActivity extends AbstractBaseActivity implements BBEnvironmentListener {

	private static final String PNAME = BoltBmlActivity.class.getPackage().getName();
	public static final String INTENT_EXTRA_BA_API_CONNECTION_STRING = PNAME + ".INTENT_EXTRA_BA_API_CONNECTION_STRING";
	public static final String INTENT_EXTRA_SM_BML_CONTEXT = PNAME + ".INTENT_EXTRA_BML_CONTEXT";
	public static final String INTENT_EXTRA_PAGE_ID = PNAME + ".INTENT_EXTRA_PAGE_ID";
	public static final String INTENT_EXTRA_PAGE_RESOURCE_ID = PNAME + ".PAGE_RESOURCE_ID";
	public static final String INTENT_EXTRA_ENV_VARIABLES = PNAME + ".INTENT_EXTRA_ENV_VARIABLES";
	public static final String INTENT_EXTRA_PARENT_ENV_DATA_ID = PNAME + ".INTENT_EXTRA_PROXY_ENV_DATA_ID";
	public static final String INTENT_EXTRA_BB_CONF_FACTORY = PNAME + ".INTENT_EXTRA_BB_CONF_FACTORY";
	/**
	 * SEED is shared by all instances and advances by one per instance. The first activity logs as
	 * 1, the next as 2, which keeps lifecycle logs apart.
	 */
	protected static int SEED = 1;
	// what we need for the environment
	protected final BoltBmlActivity mActivity = this;
	protected final Integer myId = SEED++;
	private ActionBarFragment mActionBar;
	protected BBAndroidEnvironment<BARequestFactory> mBBEnv;
	protected BBPageInstance mBBPage;
	protected ViewGroup mRootContainer;
	protected ArrayList<BBUpdateableViewWrapper> wrappers = new ArrayList<>();
	// page info - supplied from the intent and used to construct the
	// paged environment
	protected String mPageId;
	protected String mPageResourceId;
	// info for the environment so that it can construct a chained environment
	protected String mPreviousStackEnvDataId;
	private BBConfigFactory mBBConfFactory;
	private BAApiConnectionString mBoltConnectionString;
	private SMBmlContext mBmlContext;
	private boolean mIsShowing = true;
	private boolean mReRenderPage = false;
	private boolean mIsRendering = false;
	private Map<String, Object> mIntentEnvVariables;
	protected boolean mIsFirstLoad = true;

	//
	// ***********************************************************************************************
	// Activity lifecycle methods
	// ***********************************************************************************************
	//

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Ln.i("BoltBmlActivity" + "LIFECYCLE-%s-onCreate", this.myId);

		setContentView(R.layout.activity_bolt_bml);

		// set up the action bar
		this.mActionBar = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_actionbar);

		// read the page settings from the intent, falling back to defaults where none are given
		this.mPageResourceId = this.getIntent().getStringExtra(INTENT_EXTRA_PAGE_RESOURCE_ID);
		this.mPageResourceId = this.mPageResourceId == null ? "default" : this.mPageResourceId;
		this.mPageId = this.getIntent().getStringExtra(INTENT_EXTRA_PAGE_ID);
		this.mPageId = this.mPageId == null ? "start" : this.mPageId;
		this.mIntentEnvVariables = (Map<String, Object>) this.getIntent().getSerializableExtra(INTENT_EXTRA_ENV_VARIABLES);
		this.mPreviousStackEnvDataId = this.getIntent().getStringExtra(INTENT_EXTRA_PARENT_ENV_DATA_ID);
		this.mBoltConnectionString =
				(BAApiConnectionString) this.getIntent().getSerializableExtra(INTENT_EXTRA_BA_API_CONNECTION_STRING);
		this.mBoltConnectionString = this.mBoltConnectionString == null ? DefaultValues.cs : this.mBoltConnectionString;
		this.mBmlContext = (SMBmlContext) this.getIntent().getSerializableExtra(INTENT_EXTRA_SM_BML_CONTEXT);
		this.mBmlContext = this.mBmlContext == null ? DefaultValues.bmlCtx : this.mBmlContext;

		BBConfigFactory tmpBBConfFactory = (BBConfigFactory) this.getIntent().getSerializableExtra(INTENT_EXTRA_BB_CONF_FACTORY);
		// Without a factory in the intent, page resources are read from the app's R.raw resources.
		tmpBBConfFactory = tmpBBConfFactory != null ? tmpBBConfFactory : new BBResourcesConfigFactory(this.getResources(), R.raw.class);
		this.mBBConfFactory = tmpBBConfFactory;
		// The context must be set before setup(), because createBBEnvironment hands this factory
		// to both environments.
		this.mBBConfFactory.setContext(this.mActivity);


		// construct the environment and activity views

		this.setup();

		SMSettings.SMLocations.SMRegion.SMLocation location = SMConfigFactory.getFactory().getCurrentLocation();
		SMSettings.SMLocations.SMRegion region = SMConfigFactory.getFactory().getCurrentRegion();
		// Both region and location are needed for the name, e.g. region "A" and location "B" give
		// "A_B". Otherwise a fixed label is used.
		String locationName = region != null && location != null ? String.format("%s_%s", region.getName(), location.getName()) : "Not Sample Church";
		SMAudit.sendTracker(
				"giving",     //category
				String.format("%s_%s", region != null ? region.getId() : "na", location != null ? location.getId() : "na"),         //action
				String.format("Giving / %s", locationName)                                               //name
			);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Ln.i("BoltBmlActivity" + "LIFECYCLE-%s-onPause", this.myId);
		// While not showing, invalidate() only marks the page for re-rendering, which onResume
		// then performs.
		this.mIsShowing = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Ln.i("BoltBmlActivity" + "LIFECYCLE-%s-onResume", this.myId);
		this.mIsShowing = true;

		// perform any willDisplayAction and didDisplayAction
		Ln.i("BoltBmlActivity" + "LIFECYCLE-%s-willDisplayAction", this.myId);
		BBActionInstance willDisplayAction = mBBPage != null ? this.mBBPage.willDisplayAction() : null;
		if (willDisplayAction != null) {
			willDisplayAction.execute(new BBCallback<Void>() {

				@Override
				public void call(Exception error, Void result) {
					if (error == null) {
						Ln.d("willDisplayAction succeeded");
					} else {
						Ln.w(error, "willDisplayAction failed");
					}
				}
			});
		}
		// A re-render deferred while paused runs here, after willDisplayAction has started and
		// before didDisplayAction.
		if (this.mReRenderPage) {
			reRenderPage();
		}
		Ln.i("BoltBmlActivity" + "LIFECYCLE-%s-didDisplayAction", this.myId);
		BBActionInstance didDisplayAction = mBBPage != null ? this.mBBPage.didDisplayAction() : null;
		if (didDisplayAction != null) {
			didDisplayAction.execute(new BBCallback<Void>() {

				@Override
				public void call(Exception error, Void result) {
					if (error == null) {
						Ln.d("didDisplayAction succeeded");
					} else {
						Ln.w(error, "didDisplayAction failed");
					}
				}
			});
		}
	}

	@Override
	protected ActionBarFragment getActionBarFragment() {
		return this.mActionBar;
	}

	@Override
	protected void onDestroy() {
		Ln.i("BoltBmlActivity" + "LIFECYCLE-%s-onDestroy", this.myId);
		// mBBEnv is null if onCreate never reached setup(). Removing the listener stops callbacks
		// into a destroyed activity.
		if (this.mBBEnv != null) {
			this.mBBEnv.removeListener(this);
		}
		super.onDestroy();
	}


	//
	// ***********************************************************************************************
	// BML specific methods
	// ***********************************************************************************************
	//


	/**
	 * Setup activity and bbml environment to match information from our intent.
	 */

	private void setup() {
		Ln.i("BoltBmlActivity" + "LIFECYCLE-%s-setup", this.myId);
		// set the UI for the activity
		this.mRootContainer = (ViewGroup) this.findViewById(R.id.bbMainContent);
		// construct the new environment
		this.mBBEnv = createBBEnvironment(this.mPreviousStackEnvDataId);
		// retrieve the resource for this activity
		Map<String, Object> resource = null;
		try {
			resource = this.mBBEnv.getConfigFactory().getResourceForId(this.mPageResourceId);
		} catch (Exception e1) {
			// On failure resource stays null and mBBPage stays null, so the render only clears the
			// container.
			Ln.e(e1, "Failed to load page: %s", this.mPageResourceId);
		}
		// retrieve the start page
		if (resource != null) {
			String pageId;
			// Page choice, in order: an explicit intent page id other than "start", then the
			// resource's own "start" entry, then mPageId itself. "start" is also the default set
			// in onCreate, so passing it defers to the resource.
			if (this.mPageId != null && !"start".equals(this.mPageId)) {
				pageId = this.mPageId;
			} else if (MapUtils.getString(resource, "start") != null) {
				pageId = MapUtils.getString(resource, "start");
			} else {
				pageId = this.mPageId;
			}
			LinkedHashMap<String, Object> pages = resource == null ? null : (LinkedHashMap<String, Object>) resource.get("pages");
			Map<String, Object> page;
			if (pageId != null) {
				// The first entry of "pages" is used only when pageId is null. LinkedHashMap keeps
				// insertion order, so this is the first page as listed in the resource.
				page = (Map<String, Object>) pages.get(pageId);
			} else if (MapUtils.isNotEmpty(pages)) {
				Map.Entry<String, Object> firstPage = pages.entrySet().iterator().next();
				page = (Map<String, Object>) firstPage.getValue();
			} else {
				page = null;
			}
			this.mBBPage = BBUtils.initInstanceFromMap(BBPage.class, page, mBBEnv);
		}

		// run the page's load action on first load, then render the page
		this.mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (BoltBmlActivity.this.mIsFirstLoad) {
					BoltBmlActivity.this.mIsFirstLoad = false;
					Ln.i("BoltBmlActivity" + "LIFECYCLE-%s-onLoadAction",
							BoltBmlActivity.this.myId);
					BBActionInstance onLoadAction = BoltBmlActivity.this.mBBPage == null ? null
							: BoltBmlActivity.this.mBBPage.getOnLoadAction();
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
				renderPage(BoltBmlActivity.this.mBBPage,
						BoltBmlActivity.this.mRootContainer);
			}
		});

	}


	/**
	 * Create the BML environment for this activity.
	 *
	 * @param previousStackEnvDataId the identifier used to retrieve an environment data from the environment data cache
	 * @return the new environment, with this activity registered as its listener
	 */

	protected BBAndroidEnvironment<BARequestFactory> createBBEnvironment(final String previousStackEnvDataId) {
		// generate the new environment
		final Activity envActivity = this.mActivity;
		final BBViewFactory envViewFactory = new BBDefaultViewFactory(envActivity);
		final BARequestFactory envRequestFactory =
				new BARequestFactory().withContext(this.mActivity)
						.withRequestHostname(String.format("https://%s", this.mBoltConnectionString.getBoltHost()))
						.withRequestAuthorisation(String.format("%s:", this.mBoltConnectionString.getBoltApiKey()))
						.withDefaultExecutorService();
		// The main environment takes previousStackEnvDataId as the fifth argument. The proxy
		// environment below takes it as the sixth, with null in the fifth.
		final BBAndroidEnvironment<BARequestFactory> environment =
				new BBAndroidEnvironment<BARequestFactory>(envActivity, this.mBBConfFactory,
						envViewFactory, envRequestFactory, previousStackEnvDataId, null);
		environment.setAppUrlSchemes(Collections.singletonList(SMAndroidConstants.APP_URL_SCHEME));
		// The activity receives invalidate, navigateTo, navigateBackTo and performEvent from this
		// environment. It is removed again in onDestroy.
		environment.addListener(this.mActivity);

		// if we have an external environment specification, resolve it along with these and construct working ones for BBML
		if (this.mIntentEnvVariables != null) {
			BBAndroidEnvironment<BARequestFactory> proxyEnv =
					(BBAndroidEnvironment<BARequestFactory>) new BBAndroidEnvironment<BARequestFactory>(envActivity, this.mBBConfFactory, envViewFactory, envRequestFactory, null, previousStackEnvDataId).createChildEnvironment();

			if (this.mIntentEnvVariables != null) {

				// Null values and the "did" key are skipped.
				for (Map.Entry<String, Object> var : this.mIntentEnvVariables.entrySet()) {
					Object dict = var.getValue();

					if (dict != null && !"did".equals(var.getKey())) {

						// Maps whose dataType is "OBJECT" are resolved through the proxy
						// environment into a list of objects. The list is stored only if it is
						// non-null.
						if (dict instanceof Map && "OBJECT".equals(((Map) dict).get("dataType"))) {
							BBObjectListInstance objectList = new BBObjectList(dict).getInstance(proxyEnv);
							List<Object> objects = objectList == null ? null : objectList.getObjects();

							if (objects != null) {
								environment.putVariable(var.getKey(), objects);
							}

						} else if (dict instanceof Map && "TEXT".equals(((Map<?, ?>) dict).get("dataType"))) {

							BBTextInstance text = new BBText(dict).getInstance(proxyEnv);
							String string = text == null ? null : text.getString();

							if (string != null) {
								environment.putVariable(var.getKey(), string);
							}

						} else {
							// Any other value is stored unresolved: a map with type "PROXY", the
							// raw value and the proxy environment.
							Map<String, Object> variable = new HashMap<String, Object>();
							variable.put("type", "PROXY");
							variable.put("dict", dict);
							variable.put("environment", proxyEnv);
							environment.putVariable(var.getKey(), variable);

						}
					}
				}
			}
		}

		// These are set after the intent variables. "data" is set only when a context exists,
		// which onCreate always supplies, from the intent or from DefaultValues.
		environment.putVariable("channelKey", this.mBoltConnectionString.getBoltChannel());
		if (this.mBmlContext != null) {
			environment.putVariable("data", this.mBmlContext);
		}
		return environment;
	}


	/**
	 * Render the page into the environment using the environment to instantiate the page model and views.
	 *
	 * @param bbPage the page information
	 */

	protected void renderPage(final BBPageInstance bbPage, final ViewGroup panelViewGroup) {
		// mIsRendering makes any invalidate() during this pass only set mReRenderPage. Clearing
		// mReRenderPage here means an invalidation that arrives while this pass runs causes
		// exactly one more full pass at the end, and further passes follow for as long as
		// invalidations keep arriving.
		this.mIsRendering = true;
		this.mReRenderPage = false;

		Ln.i("%s.renderPage()", this.myId);

		// empty all of the views in a panel that will have the page contents
		panelViewGroup.removeAllViews();

		// Wrappers are cleared together with the views so that update() only ever touches views
		// currently in the container.
		this.wrappers.clear();

		// retrieve the models needed for the page content
		// build the page content
		// populate the views with the content

		if (bbPage != null) {

			BBAndroidEnvironment env = bbPage.getEnv();
			final BBViewFactory viewFac = env.getViewFactory();

			BBTextInstance pageTitleBBText = bbPage.getTitle();
			// A page without a title shows an empty one.
			String pageTitle = pageTitleBBText == null ? "" : pageTitleBBText.getString();
			this.setTitle(pageTitle);

			// retrieve the view models for the buttons and set their actions
			BBButtonInstance leftBBButton = bbPage.getLeftButton();
			BBButtonInstance rightBBButton = bbPage.getRightButton();

			View leftButtonView = leftBBButton == null ? null : leftBBButton.getButton();
			View rightButtonView = rightBBButton == null ? null : rightBBButton.getButton();
			// setup buttons to trigger their actions
			if (leftButtonView != null) {
				// Clicks go through the trigger methods, which look up the button action on
				// mBBPage at click time.
				leftButtonView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BoltBmlActivity.this.triggerActionBarLeftTextButton(v);
					}
				});
			}
			if (rightButtonView != null) {
				rightButtonView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BoltBmlActivity.this.triggerActionBarRightTextButton(v);
					}
				});
			}
			this.mActionBar.setViewOnLeft(leftButtonView);
			this.mActionBar.setViewOnRight(rightButtonView);

			// force the display of the back button if no left button was defined
			if (leftButtonView == null) {
				// With no left button view, the back button is shown instead.
				this.mActionBar.showButton(ActionBarFragment.ActionBarButton.BACK);
			}

			// for each section construct the header and footer
			// for each section construct the rows in turn and instantiate and populate the rows
			// for each row of the section add a separator view

			for (final BBSectionInstance section : bbPage.getSectionList().getSections()) {

				BBTextInstance sectionTitle = section.getTitle();
				String sectionTitleStr = sectionTitle != null ? sectionTitle.getString() : null;
				BBRowListInstance sectionRowList = section.getRowList();
				List<BBRowInstance> sectionRows = sectionRowList == null ? null : sectionRowList.getRows();
				BBTextInstance footerTitle = section.getFooterTitle();
				String sectionFooterStr = footerTitle == null ? null : footerTitle.getString();

				// create the view for the section header
				View headerView = viewFac.sectionHeaderWithTitle(panelViewGroup, sectionTitleStr);
				if (headerView != null) {
					panelViewGroup.addView(headerView);
					this.wrappers.add(new BBUpdateableViewWrapper(headerView) {

						@Override
						public void update() {
							View header = getView();
							String title = sectionTitle != null ? sectionTitle.getString() : null;
							viewFac.updateSectionHeaderWithTitle(header, title);
						}
					});
				}

				// for all of the rows create the views and add them alternating with separators
				if (CollectionUtils.isNotEmpty(sectionRows)) {
					// Rows sit between two section separators, with row separators only between
					// rows. For 3 rows the order is: sep, r1, rsep, r2, rsep, r3, sep. A section
					// with no rows gets no separators.
					panelViewGroup.addView(env.getViewFactory().sectionSeparator(panelViewGroup));
					for (Iterator<BBRowInstance> iterator = sectionRows.iterator(); iterator.hasNext(); ) {
						BBRowInstance row = iterator.next();
						BBUpdateableViewWrapper wrapper = row.viewForContainer(panelViewGroup);
						this.wrappers.add(wrapper);
						View rowView = wrapper.getView();
						panelViewGroup.addView(rowView);
						if (iterator.hasNext()) {
							panelViewGroup.addView(env.getViewFactory().rowSeparator(panelViewGroup));
						}
					}
					panelViewGroup.addView(env.getViewFactory().sectionSeparator(panelViewGroup));
				}

				// create the view for the section footer
				if (footerTitle != null) {
					View.OnClickListener clickListener =
							section.getFooterAction() == null ? null : new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									section.doFooterAction();
								}
							};

					final View footerView =
							viewFac.sectionFooterWithTitleAndClickListener(panelViewGroup,
									footerTitle != null ? footerTitle.getString() : null, clickListener);
					panelViewGroup.addView(footerView);
					this.wrappers.add(new BBUpdateableViewWrapper(footerView) {

						@Override
						public void update() {
							viewFac.updateSectionHeaderWithTitle(getView(), sectionFooterStr);

						}
					});
				}
			}

			//
			// ***********************************************************************************************
			// If the page marked itself as requiring rerendering then do it now.  The requirement for this
			// is when a page is constructed then there may be actions that cause a page refresh before the
			// initial page initialization is complete and so should not be actioned until the render is
			// finished
			// ***********************************************************************************************
			//

			if (this.mReRenderPage) {
				this.renderPage(bbPage, panelViewGroup);
			}

			this.mIsRendering = false;
		}
	}


	//
	// ***********************************************************************************************
	// Title and back handling
	// ***********************************************************************************************
	//
	@Override
	public void setTitle(CharSequence title) {
		this.getActionBarFragment().setTitle(title);
	}

	@Override
	public void onBackPressed() {
		// The page's device back button action takes priority. Without one, back behaves like the
		// left action bar button.
		BBButtonInstance deviceBackButton = this.mBBPage == null ? null : this.mBBPage.getDeviceBackButton();
		BBActionInstance deviceBackButtonAction = deviceBackButton == null ? null : deviceBackButton.getOnClickAction();
		if (deviceBackButtonAction != null) {
			deviceBackButtonAction.execute(null);
		} else {
			this.triggerActionBarLeftTextButton(null);
		}
	}

	//
	// ***********************************************************************************************
	// Methods for navigating page stacks
	// ***********************************************************************************************
	//

	/**
	 * The left and right action bar text buttons can take an action as per specification. But in the absence
	 * of an action the back button moves back one page, exiting the BML implementation and back to the
	 * screen that instantiated it.
	 */

	@Override
	public void triggerActionBarLeftTextButton(View button) {
		BBButtonInstance leftButton = this.mBBPage == null ? null : this.mBBPage.getLeftButton();
		BBActionInstance leftButtonAction = leftButton == null ? null : leftButton.getOnClickAction();
		if (leftButtonAction != null) {
			leftButtonAction.execute(null);
		} else {
			// With no left button action, the activity goes back as the system would, which leaves
			// this BML page.
			super.onBackPressed();
		}
	}

	/**
	 * Performs the right button's action if the page defines one; otherwise does nothing.
	 */

	@Override
	public void triggerActionBarRightTextButton(View button) {
		BBButtonInstance rightButton = this.mBBPage == null ? null : this.mBBPage.getRightButton();
		BBActionInstance rightButtonAction = rightButton == null ? null : rightButton.getOnClickAction();
		if (rightButtonAction != null) {
			rightButtonAction.execute(null);
		}
	}

	//
	// ***********************************************************************************************
	// Utility classes
	// ***********************************************************************************************
	//

	/**
	 * Default value for settings used by the activity if intent does not provide any.
	 *
	 */

	public static final class DefaultValues {

		/**
		 * These are built once, when the class is first initialised. bmlCtx keeps the region that
		 * was current at that moment.
		 */
		public static final BAApiConnectionString cs =

				BAApiConnectionString.connectionStringForVersion(null);
		public static final SMBmlContext bmlCtx;

		static {
			bmlCtx = new SMBmlContext();
			SMSettings.SMLocations.SMRegion.SMLocation currLoc = new SMSettings.SMLocations.SMRegion.SMLocation();
			currLoc.setShortName("Short Name");
			bmlCtx.setCurrentLocation(currLoc);
			bmlCtx.setCurrentRegion(SMConfigFactory.getFactory().getCurrentRegion());
			// staffMode is the string "TRUE" or null.
			bmlCtx.setStaffMode(SMAndroidConstants.STAFF_MODE ? "TRUE" : null);
		}
	}

	/**
	 * Context data handed to the BML environment as its "data" variable.
	 */


	public static class SMBmlContext implements Serializable {

		/**
		 * SMBmlContext is passed between activities as an intent extra. Under Java serialization
		 * every non-transient field must itself be Serializable.
		 */
		private static final long serialVersionUID = -2278789138694910510L;
		//////////////////////////////////////////////
		////
		//// Properties
		////
		//////////////////////////////////////////////
		private SMSettings.SMLocations.SMRegion.SMLocation currentLocation;
		private SMSettings.SMLocations.SMRegion currentRegion;
		private String staffMode;
		private BAGetAuthenticateResponse getAuthenticateResponse;


		//////////////////////////////////////////////
		////
		//// Methods
		////
		//////////////////////////////////////////////


		public SMSettings.SMLocations.SMRegion.SMLocation getCurrentLocation() {
			return this.currentLocation;
		}

		public void setCurrentLocation(SMSettings.SMLocations.SMRegion.SMLocation currentLocation) {
			this.currentLocation = currentLocation;
		}

		public SMSettings.SMLocations.SMRegion getCurrentRegion() {
			return this.currentRegion;
		}

		public void setCurrentRegion(SMSettings.SMLocations.SMRegion currentRegion) {
			this.currentRegion = currentRegion;
		}

		public String getStaffMode() {
			return staffMode;
		}

		public void setStaffMode(String staffMode) {
			this.staffMode = staffMode;
		}

		public BAGetAuthenticateResponse getGetAuthenticateResponse() {
			return this.getAuthenticateResponse;
		}

		public void setGetAuthenticateResponse(BAGetAuthenticateResponse getAuthenticateResponse) {
			this.getAuthenticateResponse = getAuthenticateResponse;
		}
	}


	//
	// ***********************************************************************************************
	// BBEnvironmentListener implementation
	// ***********************************************************************************************
	//


	@Override
	public void invalidate() {
		Ln.i("%s.invalidate()", this.myId);
		// Renders now only when visible and not already rendering. Otherwise the flag is picked up
		// either at the end of the current renderPage pass or in onResume.
		if (!this.mIsRendering && this.mIsShowing) {
			this.reRenderPage();
		} else {
			this.mReRenderPage = true;
		}
	}


	/**
	 * runOnUiThread runs at once on the UI thread and posts from any other thread.
	 */
	protected void reRenderPage() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				renderPage(mBBPage, mRootContainer);
			}
		});
	}


	@Override
	public void navigateTo(String pageId, String resource, HashMap<String, Object> variables, String proxyEnvDataId) {
		Ln.i("%s.navigateTo(%s)", this.myId, pageId);
		// A null page id is ignored. The new instance receives this instance's context, config
		// factory and connection string, so all of these must be Serializable to fit in the
		// intent.
		if (pageId != null) {
			Intent intent = new Intent(this.mActivity, BoltBmlActivity.class);
			intent.putExtra(INTENT_EXTRA_PAGE_ID, pageId);
			intent.putExtra(INTENT_EXTRA_PAGE_RESOURCE_ID, resource);
			intent.putExtra(INTENT_EXTRA_ENV_VARIABLES, variables);
			intent.putExtra(INTENT_EXTRA_PARENT_ENV_DATA_ID, proxyEnvDataId);
			intent.putExtra(INTENT_EXTRA_SM_BML_CONTEXT, this.mBmlContext);
			intent.putExtra(INTENT_EXTRA_BB_CONF_FACTORY, this.mBBConfFactory);
			intent.putExtra(INTENT_EXTRA_BA_API_CONNECTION_STRING, this.mBoltConnectionString);
			this.mActivity.startActivity(intent);
		}
	}


	@Override
	public boolean navigateBackTo(String rootPageId) {
		// A null root always finishes this instance. Otherwise this instance finishes unless its
		// own page id equals rootPageId, and true is returned only for the matching page.
		boolean mayNavigateBack = rootPageId == null ? false : StringUtils.equals(this.mPageId, rootPageId);
		if (!mayNavigateBack) {
			this.finish();
		}
		return mayNavigateBack;
	}


	@Override
	public void performEvent(String eventId, Map<String, Object> arg) {
		// Only "AUTOFOCUS" is handled, and other event ids are ignored. The tagged view takes
		// focus, and the keyboard is then requested implicitly for it.
		if ("AUTOFOCUS".equals(eventId)) {
			Ln.i("performEventAUTOFOCUS");
			View autofocusView = mRootContainer == null ? null : mRootContainer.findViewWithTag("AUTOFOCUS");
			if (autofocusView != null) {
				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				autofocusView.requestFocus();
				imm.showSoftInput(autofocusView, InputMethodManager.SHOW_IMPLICIT);
			}
		}

	}


}
