package com.renrador.smandroid.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.renrador.smandroid.ui.listener.SMResourceUpdatedListener;

import org.apache.commons.lang3.ArrayUtils;

import roboguice.util.Ln;

/**
 * A Generic Pager Adapter that uses the Fragment Manager.
 */
public class GenericFragmentPagerAdapter extends FragmentStatePagerAdapter implements
		SMResourceUpdatedListener {

	/** The number of tabs paged. */
	private final int length;

	/** An array of Fragment classes. */
	private final Class<? extends Fragment>[] fragmentClasses;

	/**
	 * Holds the fragment last created for each position so resource updates can be forwarded. A
	 * slot stays null until getItem runs for it, and entries are never cleared here.
	 */
	private final Fragment[] fragments;

	/**
	 * Instantiates a new Generic Pager Adapter. There are a variable number of arguments.
	 *
	 * @param fm      The FragmentManager.
	 * @param fragmentClass Fragments class objects in order they are tabbed in the UI.
	 */
	public GenericFragmentPagerAdapter(FragmentManager fm, Class<? extends Fragment>... fragmentClass) {
		super(fm);
		// A null varargs array gives a pager with no pages.
		this.length = (fragmentClass == null ? 0 : fragmentClass.length);
		fragmentClasses = fragmentClass;
		fragments = new Fragment[length];
	}

	@Override
	public Fragment getItem(int position) {
		Ln.i("Instantiating new fragment %s", position);
		try {
			// Needs an accessible no-argument constructor. Any failure to instantiate is rethrown
			// as a RuntimeException.
			Fragment fragment = fragmentClasses[position].newInstance();
			fragments[position] = fragment;

			return fragment;

		} catch (Exception e) {
			String msg = "Fragment class requires a no-argument constructor!";
			Ln.e(e, msg);
			throw new RuntimeException(msg, e);
		}
	}

	@Override
	public int getCount() {
		return length;
	}

	@Override
	public void onResourcesUpdated() {
		// Null slots are skipped, because instanceof is false for null.
		if (ArrayUtils.isNotEmpty(fragments)) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof SMResourceUpdatedListener) {
					((SMResourceUpdatedListener)fragment).onResourcesUpdated();
				}
			}
		}
	}

}
