package com.renrador.smandroid.ui.utils;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.sharing.SMSharingService;
import com.renrador.smandroid.sharing.delegate.FollowDelegate;
import com.renrador.smandroid.ui.activity.AbstractBaseActivity;

/**
 * Builds the follow and website rows of the author and location screens. Each row is a list_item
 * inflated for parent but not attached: the caller adds it.
 */
public class ViewSharingUtils {

	/**
	 * "Follow @id on Twitter"; a tap follows the Twitter user named id (logging in first if needed).
	 */
	public static View createTwitterItem(String id, ViewGroup parent, LayoutInflater inflater, SMSharingService sharingService,
			AbstractBaseActivity activity) {
		return createFollowItem(activity.getString(R.string.text_follow_twitter, id), id, SMSharingService.SocialNetwork.TWITTER,
				parent, inflater, sharingService, activity);
	}

	/**
	 * "Follow on Instagram"; a tap follows the Instagram user id (logging in first if needed).
	 */
	public static View createInstagramItem(String id, ViewGroup parent, LayoutInflater inflater, SMSharingService sharingService,
			AbstractBaseActivity activity) {
		return createFollowItem(activity.getString(R.string.text_follow_instagram, id), id, SMSharingService.SocialNetwork.INSTAGRAM,
				parent, inflater, sharingService, activity);
	}

	/**
	 * "Visit website"; a tap opens url with ACTION_VIEW.
	 */
	public static View createWebsiteItem(final String url, ViewGroup parent, LayoutInflater inflater, SMSharingService sharingService,
			final AbstractBaseActivity activity) {
		View row = createRow(activity.getString(R.string.text_visit_website), parent, inflater);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivityWithSlideLeftAnimation(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		return row;
	}

	private static View createFollowItem(String text, final String id, final SMSharingService.SocialNetwork network, ViewGroup parent,
			LayoutInflater inflater, final SMSharingService sharingService, final AbstractBaseActivity activity) {
		View row = createRow(text, parent, inflater);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharingService.followSwitcher(new FollowDelegate(activity, id, network));
			}
		});
		return row;
	}

	private static View createRow(String text, ViewGroup parent, LayoutInflater inflater) {
		View row = inflater.inflate(R.layout.list_item, parent, false);
		((TextView) row.findViewById(android.R.id.text1)).setText(text);
		View arrow = row.findViewById(android.R.id.button1);
		if (arrow != null) {
			arrow.setVisibility(View.VISIBLE);
		}
		return row;
	}
}
