/*
 * Pages a growing list of articles in a ViewPager. Each page has two slots, and each article uses
 * as many slots as its type's size. Articles come from the article factory through
 * AddArticlesDelegate: first from the cache on a background task, then more as the user nears the
 * last page, or as a fresh set on refresh, which replaces the whole adapter. addArticles packs
 * them into Page objects and holds a partly filled page as offEndPage until it fills or the end of
 * the stream is detected. Until the end is detected, one shared loading view is shown as an extra
 * last page, and requestingArticles keeps "more" requests from overlapping.
 */
package com.renrador.smandroid.ui.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renrador.smandroid.R;
import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.dom.article.SMArticle;
import com.renrador.smandroid.data.dom.article.SMArticleFacebookAlbum;
import com.renrador.smandroid.data.factory.SMArticleFactory;
import com.renrador.smandroid.ui.activity.BroadsheetActivity;
import com.renrador.smandroid.ui.factory.SMArticleLayoutFactory;
import com.renrador.smandroid.ui.layout.PagerContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

public class BroadsheetPagerAdapter extends SimplePagerAdapter {

	/**
	 * Page.addArticle compares the type size against this. Two size-1 articles fill a page, and a
	 * size-2 article fills one alone.
	 */
	protected static final int ARTICLE_SLOTS_PER_PAGE = 2;
	/**
	 * When fewer ready pages than this lie ahead of the selected one, more articles are requested.
	 */
	protected static final int PAGES_BUFFER_SIZE = SMAndroidConstants.BROADSHEET_BUFFER_SIZE;
	/**
	 * Holds every received article in order, including ones left off the pages. Its last item is
	 * used to detect a repeated final article.
	 */
	protected final List<SMArticle> articleList = new ArrayList<SMArticle>();
	protected final ArrayList<Page> pages = new ArrayList<BroadsheetPagerAdapter.Page>();
	/**
	 * A partly filled page waiting for the next batch. It is not in pages and not counted by
	 * getCount.
	 */
	protected Page offEndPage = null;
	protected LayoutInflater inflater;
	protected SMArticleFactory articleFactory;
	/**
	 * Set before a request and cleared by the delegate on success or failure.
	 */
	protected Boolean requestingArticles = false;
	/**
	 * Once true, no more requests are made and the loading page drops out of the count.
	 */
	protected boolean articlesLimitReached;
	protected ViewPager parent;
	protected BroadsheetActivity activity;
	protected PagerContainer container;
	/**
	 * A single loading view is reused for any position past the ready pages.
	 */
	protected View loadingPageView;

	public BroadsheetPagerAdapter(BroadsheetActivity activity, ViewPager v, SMArticleFactory smArticleFactory, PagerContainer mContainer) {
		super(activity);
		this.activity = activity;
		parent = v;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		articleFactory = smArticleFactory;
		container = mContainer;
		// The pages stay empty until the cache read delivers through the delegate.
		loadFirstArticles();
	}

	public BroadsheetPagerAdapter(BroadsheetActivity activity, ViewPager v, SMArticleFactory smArticleFactory, PagerContainer mContainer, List<SMArticle> articles) {
		super(activity);
		this.activity = activity;
		parent = v;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		articleFactory = smArticleFactory;
		container = mContainer;
		// Preloaded articles are used directly, with the first valid article id reported to the
		// factory. A null or empty list falls back to the cache.
		if (articles != null && !articles.isEmpty()) {
			addArticles(articles, true);
		} else {
			loadFirstArticles();
		}
	}

	public BroadsheetPagerAdapter(BroadsheetActivity activity, ViewPager pager, PagerContainer mContainer, String streamId, String[] tags) {
		super(activity);
		this.activity = activity;
		parent = pager;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This constructor builds its own factory from the stream id and tags instead of taking
		// one.
		articleFactory = SMArticleFactory.getFactoryForTags(streamId, tags);
		container = mContainer;
		loadFirstArticles();
	}

	protected void loadFirstArticles() {
		// The cache read runs in doInBackground, off the UI thread.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				articleFactory.getArticlesFromCache(new AddArticlesDelegate());
				return null;
			}
		}.execute();
	}

	@Override
	public int getItemPosition(Object object) {
		boolean isLoading = object == loadingPageView;
		// POSITION_NONE makes the ViewPager drop and re-create the loading view on each data
		// change, so it moves to the new last position. Article pages keep their places.
		return isLoading ? POSITION_NONE : POSITION_UNCHANGED;
	}

	protected void getNewArticles(Delegate<Void> uiDelegate) {
		synchronized (requestingArticles) {
			// Sets the flag without checking it first.
			requestingArticles = true;
			activity.startRefreshSpinner();
		}
		// The delegate is marked as new articles, so its success replaces the adapter instead of
		// appending.
		articleFactory.getNewArticles(new AddArticlesDelegate(true, uiDelegate), activity);
	}

	protected void getMoreArticles() {
		// Once the end of the stream is detected, this adapter never requests again.
		if (!articlesLimitReached) {
			synchronized (requestingArticles) {
				Ln.d("getMoreArticles. requesting: %s", requestingArticles);
				// A request is already running, and its delegate will clear the flag.
				if (requestingArticles) {
					return;
				}
				requestingArticles = true;
				activity.startRefreshSpinner();
			}
			articleFactory.getMoreArticles(new AddArticlesDelegate(), activity);
		}
	}

	protected void addArticles(List<SMArticle> articles) {
		addArticles(articles, false);
	}

	protected void addArticles(List<SMArticle> articles, boolean updateLastAccessedId) {
		// The end is detected on an empty batch, or on a batch of exactly one article equal to the
		// last one held. With A last, a batch of [A] ends the stream, while [A, B] is appended.
		final boolean hasReachedArticleLimit = articles.isEmpty() || (1 == articles.size() && !articleList.isEmpty() && articles.get(0).equals(articleList.get(articleList.size() - 1)));

		if (!hasReachedArticleLimit) {
			// Every article is appended here, even ones later skipped for the pages.
			articleList.addAll(articles);
			// Filling carries on in the partial page left by the last batch.
			Page page = offEndPage != null ? offEndPage : new Page();
			for (SMArticle article : articles) {
				// Articles with no type are skipped, and so are types outside SUPPORTED_TYPES.
				if (article == null || article.getItemType() == null) {
					continue;
				}
				boolean isInvalidArticle = false;
				if (SMArticleLayoutFactory.SUPPORTED_TYPES.contains(article.getItemType())) {
					// Only the first supported article with a non-blank id is reported, because
					// the flag is cleared after use.
					if (updateLastAccessedId && StringUtils.isNotBlank(article.getArticleId())) {
						updateLastAccessedId = false;
						articleFactory.updateLastAccessedId(article.getArticleId());
					}

					// Empty album checking.
					if (SMArticle.SMArticleType.FACEBOOKALBUM.equals(article.getItemType())) {

						// Articles of this type are cast to SMArticleFacebookAlbum, and albums
						// with no photos are left off the pages.
						SMArticleFacebookAlbum facebookAlbum = (SMArticleFacebookAlbum) article;

						if (facebookAlbum == null ||
								facebookAlbum.getPhotos() == null ||
								facebookAlbum.getPhotos().isEmpty()) {
							isInvalidArticle = true;
						}
					}

					if (!isInvalidArticle) {
						// Add the article to the current page
						if (page.addArticle(article)) {
							// Opens a new page once the current one is full
							if (page.isFull()) {
								// A page enters pages only once full. With sizes 1, 1, 1, the page
								// [1, 1] is added and the third article waits in a new page.
								pages.add(page);
								if (page == offEndPage) {
									// The full partial page is now in pages, so it no longer
									// waits.
									offEndPage = null;
								}
								page = new Page();
							}
						} else {
							// Big article, create own page
							Page bigArticlePage = new Page();
							// addArticle returned false because the article needs more slots than
							// remain. Its own page is added at once, ahead of the partial page,
							// which keeps waiting.
							bigArticlePage.addArticle(article);
							pages.add(bigArticlePage);
						}
					}

				}

			}

			if (!page.isEmpty()) {
				// Partial page, not full, set as offEndPage
				offEndPage = page;
			}
		} else {
			// No new articles or final model is repeated, mark articlesLimitReached so we don't call
			// request again.
			articlesLimitReached = true;
			// no batch will fill the partial page any more: it is shown as it is
			if (offEndPage != null) { pages.add(offEndPage); offEndPage = null; }
		}
		// Runs in both branches. When the end is reached, the loading page vanishes because
		// getCount loses its extra one.
		notifyDataSetChanged();
		container.invalidate();
		Ln.d("addArticles() received:%s, total:%s, pages:%s", articles.size(), articleList.size(), pages);
	}

	protected void checkForArticleNeed(int position) {
		// With 5 ready pages and position 3, one page lies ahead, so a request is made whenever
		// PAGES_BUFFER_SIZE is above 1.
		if ((pages.size() - (position + 1)) < PAGES_BUFFER_SIZE) {
			getMoreArticles();
		}
	}

	@Override
	public int getCount() {
		return pagesCountWithLoadingPage();
	}

	private int pagesCountWithLoadingPage() {
		// With 3 ready pages the count is 4: positions 0 to 2 are articles and 3 is the loading
		// page.
		return articlesLimitReached ? readyPagesCount() : readyPagesCount() + 1;
	}

	private int readyPagesCount() {
		// the partial offEndPage is not among the pages until it is full
		return pages.size();
	}

	protected BroadsheetPagerAdapter createNew(BroadsheetActivity newActivity, ViewPager newParent, SMArticleFactory newArticleFactory, PagerContainer newContainer,
			ArrayList<SMArticle> response) {
		// A refresh result goes to a new adapter. An empty response makes that constructor fall
		// back to the cache.
		return new BroadsheetPagerAdapter(activity, parent, articleFactory, container, response);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The position equal to the ready count is the loading page. Anything beyond it is logged
		// as an error but still gets the loading view.
		boolean error = position > readyPagesCount();
		boolean offEdge = position >= readyPagesCount();
		Ln.d("instantiateItem pos:%s; pages:%s; count:%s; offEdge:%s; error:%s; limitReached:%s; offend?:%s;",
				position, pages.size(), getCount(), offEdge, error, articlesLimitReached, offEndPage != null);
		if (error) {
			Ln.e("instantiateItem ERROR pos:%s; pages:%s; count:%s; offEdge:%s; error:%s; limitReached:%s; offend?:%s;",
					position, pages.size(), getCount(), offEdge, error, articlesLimitReached, offEndPage != null);
		}
		View page;
		if (offEdge) {
			if (loadingPageView == null) {
				loadingPageView = inflater.inflate(R.layout.broadsheet_loading, null);
			}
			page = loadingPageView;
			// addView throws for a view that already has a parent, so the shared loading view is
			// added only when detached.
			if (loadingPageView.getParent() == null) {
				container.addView(loadingPageView);
			}
		} else {
			page = getLayoutInflater().inflate(R.layout.broadsheet_pager_adapter, null);

			final LinearLayout pageArticleContainer = (LinearLayout) page.findViewById(R.id.broadsheet_articleHolder);
			final SMArticle[] pageArticles = pages.get(position).getArticles().toArray(new SMArticle[] {});
			// The layout factory builds this page's article views into the holder.
			new SMArticleLayoutFactory(activity, pageArticleContainer).addView(pageArticles);
			container.addView(page);
			// Redraws the container when the page just after the current one is created.
			if ((position - 1) == getCurrentPosition()) {
				this.container.invalidate();
			}
		}
		return page;
	}

	private LayoutInflater getLayoutInflater() {
		return inflater;
	}

	@Override
	public void onPageSelected(int position) {
		// Every page change checks whether to fetch ahead.
		checkForArticleNeed(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	public void refresh(Delegate<Void> delegate) {
		// The container becomes visible again in AddArticlesDelegate once the request succeeds or
		// fails.
		this.container.setVisibility(View.GONE);
		this.getNewArticles(delegate);
	}

	/**
	 * Tracks the articles placed on one page and how many slots are still free.
	 */
	private class Page {
		private ArrayList<SMArticle> articles;
		private int remainingSlots;

		public Page() {
			articles = new ArrayList<SMArticle>();
			remainingSlots = ARTICLE_SLOTS_PER_PAGE;
		}

		public boolean addArticle(SMArticle article) {
			// A size-1 article on an empty page passes, since 2 >= 1, and leaves 1 slot.
			if (remainingSlots >= article.getItemType().getSize()) {
				articles.add(article);
				remainingSlots -= article.getItemType().getSize();
				return true;
			}

			return false;
		}

		public ArrayList<SMArticle> getArticles() {
			return articles;
		}

		public boolean isFull() {
			return (remainingSlots <= 0);
		}

		public boolean isEmpty() {
			// Empty means that all slots are still free.
			return (remainingSlots == ARTICLE_SLOTS_PER_PAGE);
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			for (Iterator<SMArticle> iterator = articles.iterator(); iterator.hasNext();) {
				SMArticle article = iterator.next();
				// Writes the first character of each type name, comma separated, for the
				// addArticles debug log.
				sb.append(article.getItemType().toString().substring(0, 1));
				if (iterator.hasNext()) {
					sb.append(",");
				}
			}
			sb.append("]");
			return sb.toString();
		}
	}

	protected class AddArticlesDelegate implements Delegate<ArrayList<SMArticle>> {
		private static final long serialVersionUID = -5161935867062208306L;
		/**
		 * True for refresh requests, whose result replaces the adapter.
		 */
		private boolean newArticles = false;
		private Delegate<Void> activityDelegate;

		public AddArticlesDelegate() {}

		public AddArticlesDelegate(boolean newArticles) {
			this.newArticles = newArticles;
		}

		public AddArticlesDelegate(boolean newArticles, Delegate<Void> delegate) {
			this(newArticles);
			this.activityDelegate = delegate;
		}

		@Override
		public void success(ArrayList<SMArticle> response) {
			Ln.d("response received. requesting: %s", requestingArticles);
			// On a refresh, this adapter's pages are dropped in favour of the new adapter.
			if (newArticles) {
				// Create a new adapter for the new articles.
				parent.setAdapter(createNew(activity, parent, articleFactory, container, response));
			} else {
				addArticles(response);
			}
			// Clearing the flag lets the next getMoreArticles call go through.
			synchronized (requestingArticles) {
				requestingArticles = false;
				activity.stopRefreshSpinner();
			}
			if (activityDelegate != null) {
				// The caller's delegate is called after the spinner stops and receives null.
				activityDelegate.success(null);
			}
			if (newArticles) {
				// Shows the container that refresh hid.
				container.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void failure(Exception e) {
			Ln.d("response received. requesting: %s", requestingArticles);
			synchronized (requestingArticles) {
				// articlesLimitReached is left unchanged, so a later page change tries again.
				requestingArticles = false;
				activity.stopRefreshSpinner();
			}
			if (newArticles) {
				// Existing pages stay, and the container hidden by refresh is shown again.
				container.setVisibility(View.VISIBLE);
			}
			if (activityDelegate != null) {
				activityDelegate.failure(e);
			}
			Ln.e(e, "Failed to getMoreArticles");
		}
	}
}
