/*
 * Pages through articles for one stream or tag set in a view pager. onCreate reads the stream id,
 * uid, tags and title through setupData. A background SetPagerTask then takes the articles passed
 * in the intent or, failing that, the article factory's cache, and onPostExecute builds the
 * adapter on the UI thread. A non-empty list is handed to the adapter together with the factory;
 * otherwise the adapter gets the stream id and tags instead. The refresh icon runs the adapter's
 * refresh with a delegate that stops the spinner, and back slides the screen out to the right.
 */
package com.renrador.smandroid.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renrador.smandroid.R;
import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.data.audit.SMAudit;
import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.dom.article.SMArticle;
import com.renrador.smandroid.data.dom.conf.SMConfiguration;
import com.renrador.smandroid.data.factory.SMArticleFactory;
import com.renrador.smandroid.data.factory.SMConfigFactory;
import com.renrador.smandroid.ui.adapter.BroadsheetPagerAdapter;
import com.renrador.smandroid.ui.fragment.ActionBarFragment;
import com.renrador.smandroid.ui.fragment.ActionBarFragment.ActionBarButton;
import com.renrador.smandroid.ui.layout.PagerContainer;
import com.renrador.smandroid.ui.utils.ViewUtils;
import com.renrador.smandroid.ui.view.SMViewPager;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_broadsheet)
public class BroadsheetActivity extends AbstractBaseActivity
{
	public static final String INTENT_EXTRA_STREAMID        = "INTENT_EXTRA_STREAMID";
	public static final String INTENT_EXTRA_UID             = "INTENT_EXTRA_UID";
	public static final String INTENT_EXTRA_TAGS_ARRAY      = "INTENT_EXTRA_TAGS_ARRAY";
	public static final String INTENT_EXTRA_PAGE_TITLE      = "INTENT_EXTRA_PAGE_TITLE";
	public static final String INTENT_EXTRA_ARTICLES        = "INTENT_EXTRA_ARTICLES";

	/**
	 * Keeps two pages on each side of the current one alive in the pager.
	 */
	protected static final int OFF_SCREEN_PAGE_LIMIT = 2;

	@InjectFragment(R.id.fragment_actionbar)
	protected ActionBarFragment actionBar;

	@InjectView(R.id.broadsheet_pager_container)
	protected PagerContainer mContainer;

	protected BroadsheetPagerAdapter adapter;

	/**
	 * Read from the configuration cache when the activity object is constructed, before onCreate
	 * runs.
	 */
	protected SMConfiguration conf = SMConfigFactory.getFactory().getConfigurationFromCache();

	// keepers
	protected String streamId;
	protected String uid;
	protected String[] tags;
	protected String pageTitle;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setupData();

		actionBar.setTitle(pageTitle);
		actionBar.setButtonVisibility(0, ActionBarButton.BACK, ActionBarButton.REFRESH);

		final SMViewPager pager = mContainer.getViewPager();
		pager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);
		// The pager has no adapter until this task finishes, so in the meantime the adapter field
		// stays null and refresh does nothing.
		new SetPagerTask(getIntent(), getArticleFactory(), pager).execute();

		// The tracker label is the lower-cased title, or empty when no title was passed.
		SMAudit.sendTracker("browsing_social_media",
			((pageTitle != null) ? pageTitle.toLowerCase() : ""),
			String.format("Browsing / %s ", pageTitle));
	}

	protected void setupData()
	{
		// setup base data from intent extras
		Intent i = getIntent();
		// With no intent, every keeper stays null, so the factory and adapter receive a null uid
		// and null tags.
		if (i != null)
		{
			streamId  = i.getStringExtra(INTENT_EXTRA_STREAMID);
			// A non-blank stream id wins over the uid and tags extras. It becomes the uid, and the
			// only tag is TAG_PREFIX_STREAM_ID followed by the id, so stream id s1 gives one tag
			// of the prefix plus s1.
			if (StringUtils.isNotBlank(streamId))
			{
				uid = streamId;
				tags = new String[] { SMAndroidConstants.TAG_PREFIX_STREAM_ID + streamId };
			}
			else
			{
				uid   = i.getStringExtra(INTENT_EXTRA_UID);
				tags  = i.getStringArrayExtra(INTENT_EXTRA_TAGS_ARRAY);
			}

			// Newlines become spaces so the title reads as one line; StringUtils.replace returns
			// null for a null title.
			pageTitle = StringUtils.replace(i.getStringExtra(INTENT_EXTRA_PAGE_TITLE), "\n", " ");
		}
	}

	protected SMArticleFactory getArticleFactory()
	{
		return SMArticleFactory.getFactoryForTags(uid, tags);
	}

	protected ArrayList<SMArticle> getIntentArticles(Intent intent)
	{
		ArrayList<SMArticle> result = null;

		if (intent != null)
		{
			// An empty list is turned into null below, so callers test only for null before
			// falling back to the cache.
			result = (ArrayList<SMArticle>) intent.getSerializableExtra(INTENT_EXTRA_ARTICLES);
			if ((result == null) || result.isEmpty())
			{
				// reset result if the articles array is empty
				result = null;
			}
		}

		return result;
	}

	protected BroadsheetPagerAdapter createPagerAdapter(ViewPager pager, SMArticleFactory factory, ArrayList<SMArticle> articles)
	{
		// Null or empty articles select the constructor that takes the stream id and tags instead
		// of a ready list.
		if ((articles != null) && (!articles.isEmpty()))
		{
			return new BroadsheetPagerAdapter(this, pager, factory, mContainer, articles);
		}
		else
		{
			return new BroadsheetPagerAdapter(this, pager, mContainer, streamId, tags);
		}
	}

	@Override
	public void onBackPressed()
	{
		ViewUtils.finishWithSlideRightAnimation(mActivity);
	}

	@Override
	public void triggerActionBarRefreshIcon(View v)
	{
		super.triggerActionBarRefreshIcon(v);

		// Both outcomes stop the spinner, so a failed refresh does not leave it turning.
		Delegate<Void> d = new Delegate<Void>()
		{
			private static final long serialVersionUID = 20695252911679780L;

			@Override
			public void success(Void data)
			{
				BroadsheetActivity.this.stopRefreshSpinner();
			}

			@Override
			public void failure(Exception exception)
			{
				BroadsheetActivity.this.stopRefreshSpinner();
			}
		};

		// Before the pager task has set the adapter, no spinner starts and only the superclass
		// call runs.
		if (adapter != null)
		{
			actionBar.startRefreshSpinner();
			adapter.refresh(d);
		}
	}

	public void startRefreshSpinner()
	{
		actionBar.startRefreshSpinner();
	}

	public void stopRefreshSpinner()
	{
		actionBar.stopRefreshSpinner();
	}


	protected class SetPagerTask extends AsyncTask <Void, Void, ArrayList<SMArticle>>
	{
		private Intent intent;
		private SMArticleFactory factory;
		private ViewPager pager;

		public SetPagerTask(Intent intent, SMArticleFactory factory, ViewPager pager)
		{
			this.intent = intent;
			this.factory = factory;
			this.pager = pager;
		}

		@Override
		protected ArrayList<SMArticle> doInBackground(Void... params)
		{
			ArrayList<SMArticle> result = getIntentArticles(intent);

			if (result == null)
			{
				try
				{
					// An IOException leaves result null, which createPagerAdapter treats the same
					// as having no articles.
					result = factory.getArticlesFromCache();
				}
				catch (IOException e)
				{
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<SMArticle> articles)
		{
			// Runs on the UI thread, so the adapter field and the pager's adapter are set here
			// rather than in doInBackground.
			adapter = createPagerAdapter(pager, factory, articles);
			pager.setAdapter(adapter);

			super.onPostExecute(articles);
		}
	}
}
