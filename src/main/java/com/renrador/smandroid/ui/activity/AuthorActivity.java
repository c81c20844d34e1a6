/*
 * Shows an author passed in the launch intent. It logs an open event and sets the action bar title
 * to the author's name. It shows the bio and a full-width 16:9 logo banner only when each is
 * present. It then builds follow rows for Twitter, Instagram and website, each followed by a
 * separator, with one leading separator when any row exists; when none exists, the list is
 * emptied.
 */
package com.renrador.smandroid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.data.audit.SMAudit;
import com.renrador.smandroid.data.dom.conf.SMAuthor;
import com.renrador.smandroid.data.factory.SMImageFactory;
import com.renrador.smandroid.ui.fragment.ActionBarFragment;
import com.renrador.smandroid.ui.utils.ViewSharingUtils;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_author)
public class AuthorActivity extends AbstractBaseActivity {

	public static final String INTENT_AUTHOR = "author";

	@InjectView(R.id.author_list)
	private LinearLayout authorList;

	@InjectFragment(R.id.fragment_actionbar)
	private ActionBarFragment actionBar;

	@InjectView(R.id.author_image_separator)
	private View authorImageSeparator;

	@InjectView(R.id.author_image)
	private ImageView authorImage;

	@InjectView(R.id.author_text)
	private TextView authorText;

	private SMAuthor author;

	private int bannerWidth;
	private int bannerHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar.showButton(ActionBarFragment.ActionBarButton.BACK);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		this.bannerWidth = dm.widthPixels;
		// Height of a 16:9 banner at full screen width. Example: a width of 1080 px gives 1080 /
		// 1.777… ≈ 607.5, truncated to 607.
		this.bannerHeight = (int) ((float) dm.widthPixels / (16.0f / 9.0f));

		// The intent must carry an SMAuthor under INTENT_AUTHOR, because the code below uses
		// author without a null check.
		getDataFromIntent();

		SMAudit.audit(SMAudit.Action.OPEN_AUTHOR, author.getAuthorId());

		actionBar.setTitle(author.getName());

		String authorBio = author.getBio();
		if (StringUtils.isNotBlank(authorBio)) {
			authorText.setText(authorBio);
		} else {
			authorText.setVisibility(View.GONE);
		}

		String logoUrl = author.getLogoUrl();

		if (StringUtils.isNotBlank(logoUrl)) {

			// The view is sized to the banner before the cached image load starts.
			authorImage.getLayoutParams().height = bannerHeight;
			authorImage.getLayoutParams().width = bannerWidth;

			SMImageFactory.getFactory().getImageUsingCache(logoUrl, authorImage, this);
		} else {

			authorImage.setVisibility(View.GONE);
			// The separator under the image is hidden along with it.
			authorImageSeparator.setVisibility(View.GONE);
		}

		// Only these three fields produce rows, so a leading separator is added only when at least
		// one of them is non-blank.
		boolean containsSharingInfo = StringUtils.isNotBlank(author.getFollowTwitterId()) || StringUtils.isNotBlank(author.getFollowInstagramId()) || StringUtils.isNotBlank(author.getWebsite());

		if (containsSharingInfo) {
			inflater.inflate(R.layout.include_separator, authorList, true);

		} else {
			// With nothing to show, any views the layout placed in the list are removed.
			authorList.removeAllViews();
		}

		String twitterId = author.getFollowTwitterId();

		if (StringUtils.isNotBlank(twitterId)) {
			View vi = ViewSharingUtils.createTwitterItem(twitterId, authorList, inflater, sharingService, mActivity);
			authorList.addView(vi);
			// inflate with attachToRoot set to true appends the separator directly to authorList,
			// after the row just added.
			inflater.inflate(R.layout.include_separator, authorList, true);

		}

		String followInstagramId = author.getFollowInstagramId();

		if (StringUtils.isNotBlank(followInstagramId)) {
			View vi = ViewSharingUtils.createInstagramItem(followInstagramId, authorList, inflater, sharingService, mActivity);
			authorList.addView(vi);
			inflater.inflate(R.layout.include_separator, authorList, true);

		}

		String website = author.getWebsite();

		if (StringUtils.isNotBlank(website)) {
			View vi = ViewSharingUtils.createWebsiteItem(website, authorList, inflater, sharingService, mActivity);
			authorList.addView(vi);
			inflater.inflate(R.layout.include_separator, authorList, true);

		}

	}

	@Override
	public void onBackPressed() {
		finishWithSlideRightAnimation();
	}

	private void getDataFromIntent() {

		Intent i = getIntent();

		// A non-null extra of another type makes the cast below throw ClassCastException.
		Serializable author = i.getSerializableExtra(INTENT_AUTHOR);

		if (author != null) {

			SMAuthor auth = (SMAuthor) author;

			this.author = auth;
		}

	}

}
