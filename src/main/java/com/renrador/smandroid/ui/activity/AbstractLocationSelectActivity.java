/*
 * Base screen that shows a single list built in code. onCreate shows the back button, takes the
 * first child of the inflated layout as the container, and adds a ListView to it. The ListView
 * gets dividers, a header and footer that cannot be selected, and the adapter returned by the
 * subclass's createListAdapter. Subclasses handle taps in onItemClick, and back finishes with a
 * slide-right animation.
 */
package com.renrador.smandroid.ui.activity;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.ui.fragment.ActionBarFragment;
import com.renrador.smandroid.ui.utils.ViewUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectFragment;

@ContentView(R.layout.activity_location_select)
public abstract class AbstractLocationSelectActivity extends
AbstractBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * These fields shadow the base-class fields of the same names. Code in this class uses these
	 * copies, while base-class code keeps using its own.
	 */
	protected final AbstractBaseActivity mActivity = this;
	protected ViewGroup mRootView;
	protected ListView mListView;

	@InjectFragment(R.id.fragment_actionbar)
	protected ActionBarFragment mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getActionBarFragment().showButton(ActionBarFragment.ActionBarButton.BACK);
		// The first child of android.R.id.content is the root of the @ContentView layout, so the
		// list is added inside that layout.
		mRootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		createAndAddList(mRootView);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ActionBarFragment getActionBarFragment() 
	{
		return mActionBar;
	}
	
	protected ListView createAndAddList(ViewGroup root)
	{
		// ListView
		ListView listView = new ListView(new ContextThemeWrapper(mActivity, R.style.List), null, 0);
		listView.setDivider(getResources().getDrawable(R.drawable.shape_divider));
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));
		listView.setFooterDividersEnabled(true);
		listView.setHeaderDividersEnabled(false);
		listView.setOnItemClickListener(this);
		
		// Footer and header are added before setAdapter, which older ListView versions require for
		// header views. Passing false as isSelectable makes them unclickable. Because the header
		// is added, onItemClick positions start at 1 for the first adapter row.
		View footerView = inflater.inflate(R.layout.list_footer, listView, false);
		listView.addFooterView(footerView, null, false);
		
		addListHeader(listView);
		listView.setAdapter(createListAdapter());

		mListView = listView;
		root.addView(listView);
		return listView;
	}

	protected ViewGroup addListHeader(ListView list)
	{
		// Header
		ViewGroup headerView = (ViewGroup) inflater.inflate(R.layout.list_header, list, false);
		list.addHeaderView(headerView, null, false);
		return headerView;
	}

	protected abstract ListAdapter createListAdapter();
	
	@Override
	public void onBackPressed() 
	{
		ViewUtils.finishWithSlideRightAnimation(this);
	}
}
