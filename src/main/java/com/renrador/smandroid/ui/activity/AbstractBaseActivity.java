/*
 * Shared base for the app's screens. On creation it caches a layout inflater and the content root,
 * and it sets the action bar title when a subclass supplies an action bar fragment. It wraps the
 * animated start and finish helpers and the toast helpers from ViewUtils, and it holds a sharing
 * service bound to the activity. For push messaging, a subclass checks Play Services and then
 * reads the stored registration id, which is returned only if the stored app version matches.
 * Otherwise it calls registerInBackground, which sends a fresh id to the message server on the UI
 * thread.
 */
package com.renrador.smandroid.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.renrador.smandroid.SMAndroid;
import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.data.dom.article.SMArticle;
import com.renrador.smandroid.data.factory.SMConfigFactory;
import com.renrador.smandroid.data.preferences.Preferences;
import com.renrador.smandroid.sharing.SMSharingService;
import com.renrador.smandroid.ui.fragment.ActionBarFragment;
import com.renrador.smandroid.ui.utils.AppUtils;
import com.renrador.smandroid.ui.utils.ViewUtils;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import roboguice.activity.RoboFragmentActivity;
import roboguice.util.Ln;

public abstract class AbstractBaseActivity extends RoboFragmentActivity {
	
	/**
	 * Self reference so the anonymous Runnables below can reach the activity.
	 * AbstractLocationSelectActivity shadows it with its own field.
	 */
	protected AbstractBaseActivity mActivity = this;
	protected LayoutInflater inflater;
	protected ViewGroup mRootView;
	/**
	 * Created at field initialisation, before onCreate runs, with this activity passed in.
	 */
	protected SMSharingService sharingService = new SMSharingService(this);
	/**
	 * Set lazily on the executor thread the first time registerInBackground runs, then reused.
	 */
	protected GoogleCloudMessaging gcm;

	/**
	 * Kinds of rows a sharing list can show. WEBSITE maps to no social network, so its
	 * socialNetwork is null and users of it must allow for that.
	 */
	protected enum ListItemType {
		FACEBOOK(SMSharingService.SocialNetwork.FACEBOOK), TWITTER(SMSharingService.SocialNetwork.TWITTER), INSTAGRAM(SMSharingService.SocialNetwork.INSTAGRAM), WEBSITE(null);

		public final SMSharingService.SocialNetwork socialNetwork;

		ListItemType(SMSharingService.SocialNetwork socialNetwork) {
			this.socialNetwork = socialNetwork;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses use this inflater after calling super.onCreate, for list headers, footers and
		// separators.
		inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The framework's content container, which holds what setContentView placed there.
		mRootView = (ViewGroup) this.getWindow().getDecorView().findViewById(android.R.id.content);
		// The base getActionBarFragment returns null, so the title is set only when a subclass
		// overrides it.
		if (getActionBarFragment() != null) {
			getActionBarFragment().setTitle(getActionBarTitle());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Defaults to the activity title; override it to show other text in the action bar.
	 */
	protected CharSequence getActionBarTitle() {
		return this.getTitle();
	}

	/**
	 * These handlers take the clicked View, the signature that android:onClick expects. Only the
	 * back handler does anything; the others just log.
	 */
	public void triggerActionBarBackIcon(View b) {
		Ln.d("ActionBarBackIcon clicked");
		onBackPressed();
	}

	public void triggerActionBarRefreshIcon(View b) {
		Ln.d("ActionBarRefreshIcon clicked");
	}

	public void triggerActionBarLeftTextButton(View b) {
		Ln.d("ActionBarLeftTextIcon clicked");
	}

	public void triggerActionBarRightTextButton(View b) {
		Ln.d("ActionBarRightTextIcon clicked");
	}

	/**
	 * Returns null here; subclasses that embed an action bar fragment return it so onCreate can
	 * set its title.
	 */
	protected ActionBarFragment getActionBarFragment() {
		return null;
	}

	public void startActivityWithDefaultAnimation(Intent intent) {
		ViewUtils.startActivityWithDefaultAnimation(intent, this);
	}

	public void startActivityWithNoAnimation(Intent intent) {
		ViewUtils.startActivityWithNoAnimation(intent, this);
	}

	public void startActivityWithSlideUpAnimation(Intent intent) {
		ViewUtils.startActivityWithSlideUpAnimation(intent, this);
	}

	public void startActivityWithSlideLeftAnimation(Intent intent) {
		ViewUtils.startActivityWithSlideLeftAnimation(intent, this);
	}

	public void startActivityForResultWithDefaultAnimation(Intent intent, int requestCode) {
		ViewUtils.startActivityForResultWithDefaultAnimation(intent, requestCode, this);
	}

	public void startActivityForResultWithSlideLeftAnimation(Intent intent, int requestCode) {
		ViewUtils.startActivityForResultWithSlideLeftAnimation(intent, requestCode, this);
	}

	public void finishWithSlideRightAnimation() {
		ViewUtils.finishWithSlideRightAnimation(this);
	}

	protected View createTextView(int resourceId, Integer marginTop) {
		return createTextView(getResources().getString(resourceId), marginTop);
	}

	protected View createTextView(String text, Integer marginTop) {
		return ViewUtils.createTextView(text, marginTop, this);
	}

	public void showToast(String text) {
		// The one-argument forms pass -1 as the icon resource id to ViewUtils.showToast.
		showToast(text, -1);
	}

	public void showToast(int textResId) {
		showToast(textResId, -1);
	}

	protected void showToast(String text, int iconResId) {
		ViewUtils.showToast(this, text, iconResId);
	}

	public void showToast(int textResId, int iconResId) {
		ViewUtils.showToast(this, getResources().getString(textResId), iconResId);
	}

	protected void showToast(int textResId, Integer iconResId, int duration) {
		ViewUtils.showToast(this, getResources().getString(textResId), iconResId, duration);
	}

	/**
	 * Returns null in the base class, so callers must handle a screen with no current article.
	 */
	public SMArticle getActionBarCurrentArticle() {
		return null;
	}

	/**
	 * Checks the device to make sure it has the Google Play Services APK. If it does not, a warning is logged.
	 * 
	 * @return true if device supports Play Services.
	 */
	protected boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			Ln.w("This device does not support GooglePlayServices.");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Gets the current registration id for application on GCM service.
	 * <p>
	 * If result is empty, the registration has failed.
	 * 
	 * @return registration id, or empty string if the registration is not complete.
	 */
	protected String getRegistrationId(Context context) {
		String registrationId = Preferences.getString(Preferences.Key.GCM_APP_KEY, null);
		// A missing or empty stored id gives "" rather than null, so callers need only an isEmpty
		// check.
		if (StringUtils.isEmpty(registrationId)) {
			Ln.i("Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		long registeredVersion = Preferences.getLong(Preferences.Key.GCM_APP_VERSION, -1);
		// The int version code is widened to long for the comparison. With no stored version the
		// default -1 is compared, so the id counts as stale unless the code is also -1.
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Ln.i("App version changed.");
			return "";
		}
		return registrationId;
	}

	private static int getAppVersion(Context context) {
		return AppUtils.getAppVersionCode(context);
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * On success the registration ID is passed to the backend on the UI thread.
	 */
	protected void registerInBackground() {
		// Runs on the shared executor because gcm.register does blocking network I/O, which must
		// stay off the UI thread.
		SMAndroid.getExecutorservice().execute(new Runnable() {
			@Override
			public void run() {
				String regid = null;
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(mActivity);
					}
					// On IOException regid stays null and the error is only logged. Nothing is
					// retried.
					regid = gcm.register(SMAndroidConstants.GCM_PROJECT_NUMBER);
					Ln.i("GCM Device registered");
				} catch (IOException ex) {
					Ln.e("GCM Error :" + ex.getMessage());
				}
				final String finalRegid = regid;
				// Only a non-blank id is forwarded. A failed or empty registration leaves
				// everything unchanged.
				if (StringUtils.isNotBlank(finalRegid)) {
					// UI access should be only in UI thread.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							sendRegistrationIdToBackendAndStore(finalRegid);
						}
					});
				}
			}
		});
	}

	/**
	 * Sends the registration Id to the backend.
	 * 
	 * @param regId registrations Id
	 */
	protected void sendRegistrationIdToBackendAndStore(String regId) {
		// Hands the id to the config factory's pushDeviceToMsgServer. This method itself writes
		// nothing to Preferences.
		SMConfigFactory.getFactory().pushDeviceToMsgServer(regId);
	}

	/**
	 * Pairs a display label with a value. toString returns the label, so adapters that render
	 * items through toString show the text.
	 */
	protected class ListItem<T> {
		public String text;
		public T value;

		public ListItem(String text, T value) {
			this.text = text;
			this.value = value;
		}

		@Override
		public String toString() {
			return text;
		}
	}
}
