/*
 * Shows a web page whose URL, title and optional callback regex arrive as intent extras, with
 * JavaScript turned on. When a callback pattern is given, page start and finish events swap the
 * loading views and the refresh button. Any navigation whose URL matches the pattern is then
 * handed to an external ACTION_VIEW intent, and this screen closes. Back asks for confirmation
 * before leaving, and the refresh icon reloads the current page.
 */
package com.renrador.smandroid.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.ui.fragment.ActionBarFragment;
import com.renrador.smandroid.ui.fragment.ActionBarFragment.ActionBarButton;

import org.apache.commons.lang3.StringUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_boltwebview)
public class BoltWebViewActivity extends AbstractBaseActivity
{
	public static final String INTENT_EXTRA_URL                 = "INTENT_EXTRA_URL";
	public static final String INTENT_EXTRA_CALLBACK_PATTERN    = "INTENT_EXTRA_CALLBACK_PATTERN";
	public static final String INTENT_EXTRA_TITLE               = "INTENT_EXTRA_TITLE";
	public static final String INTENT_EXTRA_CALLBACK_HANDLER    = "INTENT_EXTRA_CALLBACK_HANDLER";

	@InjectFragment(R.id.fragment_actionbar)
	protected ActionBarFragment actionBar;

	@InjectView(R.id.boltwebview_webview)
	private WebView webView;

	@InjectView(R.id.loading_layout)
	private View loadingView;

	@InjectView(android.R.id.text1)
	private TextView loadingText;

	private String title;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String url              = getIntent().getStringExtra(INTENT_EXTRA_URL);
		final String callbackPattern  = getIntent().getStringExtra(INTENT_EXTRA_CALLBACK_PATTERN);

		// Kept in a field because the back-confirmation message reuses it; a missing extra leaves
		// it null.
		title = getIntent().getStringExtra(INTENT_EXTRA_TITLE);
		actionBar.setTitle(title);
		actionBar.showButton(ActionBarButton.BACK);

		webView.setWebChromeClient(new WebChromeClient());

		// Guarded because the injected text view may be null.
		if (loadingText != null)
		{
			loadingText.setText(R.string.text_lanmeza);
		}

		WebViewClient webClient;
		// Only a non-blank pattern installs the client that tracks loading state. The plain client
		// below never calls onLoading or onLoaded, so the loading views keep whatever visibility
		// the layout gives them.
		if (StringUtils.isNotBlank(callbackPattern))
		{
			webClient = new WebViewClient()
			{
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					BoltWebViewActivity.this.onLoaded();
				}

				// This fires once per page load, so the loading views are shown until
				// onPageFinished hides them.
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					BoltWebViewActivity.this.onLoading();
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					boolean result = false;

					// String.matches requires the whole URL to match, so a pattern such as
					// .*callback.* is needed to catch a URL that merely contains callback
					// somewhere.
					if (url.matches(callbackPattern))
					{
						Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivityWithDefaultAnimation(launchBrowser);
						finish();

						// Returning true stops the WebView from loading the callback URL itself;
						// the URL goes to whatever app handles ACTION_VIEW, and finish has already
						// closed this screen.
						result = true;
					}

					// False lets the WebView load every URL that does not match the pattern.
					return result;
				}
			};
		}
		else
		{
			webClient = new WebViewClient();
		}

		webView.setWebViewClient(webClient);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(getResources().getString(R.string.boltwebview_backalert_text, title));
		alertDialogBuilder.setTitle(R.string.boltwebview_backalert_title);
		// A null listener makes Cancel only dismiss the dialog, leaving the page as it was.
		alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
		alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which) {
				// Loading is stopped before finish so no page load keeps running while the
				// activity closes.
				webView.stopLoading();
				finish();
			}
		});

		alertDialogBuilder.create().show();
	}

	@Override
	public void triggerActionBarRefreshIcon(View v)
	{
		webView.reload();
	}

	private void onLoading()
	{
		setLoadingItemsVisibility(true);
	}

	private void onLoaded()
	{
		setLoadingItemsVisibility(false);
	}

	/**
	 * The progress button and loading layout share one visibility and the refresh button gets the
	 * opposite. So loading=true shows progress and hides refresh, and false does the reverse.
	 */
	private void setLoadingItemsVisibility(boolean loading)
	{
		int progressVisibility = loading ? View.VISIBLE : View.GONE;
		int buttonVisibility = !loading ? View.VISIBLE : View.GONE;

		actionBar.getButton(ActionBarButton.PROGRESS).setVisibility(progressVisibility);
		loadingView.setVisibility(progressVisibility);
		actionBar.getButton(ActionBarButton.REFRESH).setVisibility(buttonVisibility);
	}
}
