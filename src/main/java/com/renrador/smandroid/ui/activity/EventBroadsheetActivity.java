/*
 * Shows a broadsheet of article pages for one event, with an extra event-summary page at position
 * 0. setupData resolves the event from the intent id and derives the uid, tags and title that the
 * base broadsheet uses. It throws if the event cannot be found. The nested adapter adds one to the
 * page count and shifts every later position down by one before delegating to the base adapter.
 * Page 0 is built by getFirstPage from the activity's event.
 */
package com.renrador.smandroid.ui.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renrador.smandroid.R;
import com.renrador.smandroid.data.audit.SMAudit;
import com.renrador.smandroid.data.dom.article.SMArticle;
import com.renrador.smandroid.data.dom.article.SMArticleEvent;
import com.renrador.smandroid.data.dom.resource.SMEvent;
import com.renrador.smandroid.data.factory.SMArticleFactory;
import com.renrador.smandroid.data.factory.SMEventFactory;
import com.renrador.smandroid.ui.adapter.BroadsheetPagerAdapter;
import com.renrador.smandroid.ui.factory.SMArticleLayoutFactory;
import com.renrador.smandroid.ui.factory.SMEventLayoutFactory;
import com.renrador.smandroid.ui.layout.PagerContainer;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

public class EventBroadsheetActivity extends BroadsheetActivity {

    /* Vars */

    private SMEvent event;

    /* Const */

    public static final String INTENT_EXTRA_EVENTID_STRING = "INTENT_EXTRA_EVENTID_STRING";

    /*
    * Overrides
     */

    @Override
    protected void setupData() {
        super.setupData();

        Intent intent = getIntent();
        // The id is audited before the lookup, even when it is blank.
        if (intent != null) {

            String eventId = intent.getStringExtra(INTENT_EXTRA_EVENTID_STRING);

            // Audit
            SMAudit.audit(SMAudit.Action.OPEN_EVENT_SCHEDULE, eventId);

            // Get event
            if (StringUtils.isNotBlank(eventId)) {
                event = SMEventFactory.getInstance().getResource(eventId);
            }
        }

        // Fails fast when the extra is missing, blank or unknown to the factory, because every
        // later step dereferences event.
        if (event == null)
            throw new IllegalArgumentException("Missing intent extra " + INTENT_EXTRA_EVENTID_STRING);

        // For example, id 42 gives uid "event-42", and the event's stream URL becomes the only
        // tag.
        uid = String.format("event-%s", event.getId());
        tags = new String[]{event.getStreamUrl()};

        // Newlines in the name become spaces for the one-line title, so "Summer\nFest" gives
        // "Summer Fest".
        pageTitle = StringUtils.replace(event.getName(), "\n", " ");
    }

    @Override
    protected BroadsheetPagerAdapter createPagerAdapter(
            ViewPager pager, SMArticleFactory factory,
            ArrayList<SMArticle> result) {

        BroadsheetPagerAdapter adapter;
        // With no preloaded articles the adapter is built from uid and tags; otherwise it starts
        // from the given article list.
        if ((result == null) || (result.isEmpty())) {
            adapter = new EventBroadsheetPagerAdapter(this, pager, mContainer, uid, tags);
        } else {
            adapter = new EventBroadsheetPagerAdapter(this, pager, factory, mContainer, result);
        }

        return adapter;
    }

    /*
    * Events Broadsheet Pager Adapter
     */

    private class EventBroadsheetPagerAdapter extends BroadsheetPagerAdapter {

        public EventBroadsheetPagerAdapter(
                BroadsheetActivity activity, ViewPager pager,
                SMArticleFactory articleFactory, PagerContainer container,
                ArrayList<SMArticle> result) {
            super(activity, pager, articleFactory, container, result);
        }

        public EventBroadsheetPagerAdapter(
                BroadsheetActivity activity, ViewPager pager,
                PagerContainer container, String streamId, String[] tags) {
            super(activity, pager, container, streamId, tags);
        }

        public EventBroadsheetPagerAdapter(
                BroadsheetActivity activity, ViewPager pager,
                SMArticleFactory articleFactory, PagerContainer container,
                List<SMArticle> articles) {
            super(activity, pager, articleFactory, container, articles);
        }

        @Override
        public int getCount() {
            // Reports one more page than the base adapter holds, for the event summary.
            return super.getCount() + 1; // add the event summary page
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            Ln.d(
                    "instantiateItem pos:%s; pages:%s; count:%s;",
                    position, pages.size(), getCount());

            // Position 0 is the summary page; position 3, for example, maps to base position 2.
            return (position == 0) ?
                    getFirstPage(container) : super.instantiateItem(container, position - 1);
        }

        @Override
        protected BroadsheetPagerAdapter createNew(
                BroadsheetActivity activity, ViewPager parent,
                SMArticleFactory articleFactory, PagerContainer container,
                ArrayList<SMArticle> response) {
            // Adapters created later are of this subclass too, so the summary page and offset stay
            // in place.
            return new EventBroadsheetPagerAdapter(activity, parent, articleFactory, container, response);
        }

        @Override
        protected void checkForArticleNeed(int position) {

            // Fetches more articles when few pages remain ahead; with 10 pages at position 5, 10 -
            // 7 = 3 pages are compared with PAGES_BUFFER_SIZE.
            if ((pages.size() - (position + 2)) < PAGES_BUFFER_SIZE) {
                getMoreArticles();
            }
        }
    }

    private Object getFirstPage(ViewGroup container) {

        //Inflate the page view & add to container
        ViewGroup page = (ViewGroup) getLayoutInflater().inflate(R.layout.broadsheet_pager_adapter, null);
        //Inject the event to the first page's article container
        LinearLayout pageArticleContainer = (LinearLayout) page.findViewById(R.id.broadsheet_articleHolder);

        // The event is wrapped as an article and laid out at the TOP position in the page's
        // article holder.
        new SMEventLayoutFactory(this, pageArticleContainer)
                .addView(new SMArticleEvent(event), SMArticleLayoutFactory.ArticlePosition.TOP);

        //Add to pager's container
        container.addView(page);

        //return view
        return page;
    }
}
