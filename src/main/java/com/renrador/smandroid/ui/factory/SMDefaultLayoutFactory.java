/*
 * Builds one article card for a broadsheet screen and appends it to the shared container. addView
 * inflates the card, pads it by its position, fills the header icon, main image and footer, and
 * only then attaches it. The footer helpers are public static, so other layouts with the same view
 * ids can reuse them. Click handlers open the image viewer, a video player or the author screen,
 * or run a retweet or like through SMSharingService. While that request runs, the button is
 * swapped for a progress view, and the callback restores it on the UI thread.
 */
package com.renrador.smandroid.ui.factory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.data.delegate.ImageViewDelegate;
import com.renrador.smandroid.data.dom.article.SMArticle;
import com.renrador.smandroid.data.dom.article.SMArticle.SMArticleType;
import com.renrador.smandroid.data.dom.article.SMArticleFacebookAlbum;
import com.renrador.smandroid.data.dom.article.SMArticleImage;
import com.renrador.smandroid.data.dom.article.SMArticleImageSet;
import com.renrador.smandroid.data.dom.article.SMArticleImageTweet;
import com.renrador.smandroid.data.dom.article.SMArticleTwitter;
import com.renrador.smandroid.data.dom.article.SMArticleVideo;
import com.renrador.smandroid.data.dom.article.SMArticleVimeo;
import com.renrador.smandroid.data.dom.article.SMArticleYoutube;
import com.renrador.smandroid.data.dom.article.SMTweet;
import com.renrador.smandroid.data.factory.SMImageFactory;
import com.renrador.smandroid.sharing.SMSharingService;
import com.renrador.smandroid.sharing.delegate.FavouriteDelegate;
import com.renrador.smandroid.sharing.delegate.RetweetCallback;
import com.renrador.smandroid.ui.activity.AbstractBaseActivity;
import com.renrador.smandroid.ui.activity.AuthorActivity;
import com.renrador.smandroid.ui.activity.BroadsheetActivity;
import com.renrador.smandroid.ui.activity.ImageViewerActivity;
import com.renrador.smandroid.ui.factory.SMArticleLayoutFactory.ArticlePosition;
import com.renrador.smandroid.ui.utils.VideoUtils;
import com.renrador.smandroid.ui.utils.ViewUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import roboguice.util.Ln;

/**
 * Factory to create a new article layout and populate it with data.
 */
public class SMDefaultLayoutFactory<T extends SMArticle> {

	/**
	 * Parent that every card built by this factory is appended to; it is also passed to inflate so
	 * the new card gets layout params of the container's type.
	 */
	protected ViewGroup container;
	protected BroadsheetActivity activity;
	protected LayoutInflater inflater;
	/**
	 * Pixel size of the gap_xs dimension, read once and used as the padding that separates stacked
	 * cards.
	 */
	protected int margin;
	
	/**
	 * One sharing service per factory; the footer helpers and click handlers all receive this
	 * instance, so retweet and like state is read and changed through the same object.
	 */
	private SMSharingService sharingService;

	/**
	 * The inflater and margin are resolved once from the activity here, so subclasses can use them
	 * without looking them up again.
	 */
	public SMDefaultLayoutFactory(BroadsheetActivity activity, ViewGroup container) {

		this.container = container;
		this.activity = activity;

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		margin = activity.getResources().getDimensionPixelSize(R.dimen.gap_xs);
		sharingService = new SMSharingService(activity);
	}

	public LayoutInflater getLayoutInflater() {

		return inflater;
	}

	public View addView(final T article, ArticlePosition position) {
		
		//do work to generate the view containing the article data
		RelativeLayout articleLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.article_image, container, false);
		// Inflated with attachToRoot false, the card is filled completely before it is attached to
		// the container at the end.
		setUpLayoutParams(articleLayout, position);
		
		setUpLayoutData(article, articleLayout);
		
		container.addView(articleLayout);
		
		return articleLayout;
	}

	/**
	 * Returns a colour resource ID, not a resolved colour value, so it must be looked up through
	 * the resources before use.
	 */
	protected int getTextColor() {
		
		return R.color.black;
	}
	
	/**
	 * BOTTOM cards sit at the bottom with the gap above them; any other position gets the gap
	 * below. A null position also takes the else branch, because BOTTOM.equals(null) is false.
	 */
	protected void setUpLayoutParams(RelativeLayout articleLayout, ArticlePosition position) {
		
		if (ArticlePosition.BOTTOM.equals(position)) {
			
			articleLayout.setGravity(Gravity.BOTTOM);
			articleLayout.setPadding(0, margin, 0, 0);
		} else {
			
			articleLayout.setPadding(0, 0, 0, margin);
		}
	}
	
	/**
	 * Sets the header icon from the item type, then loads the main image and wires its click, then
	 * fills the footer.
	 */
	protected void setUpLayoutData(final T article, View layout) {

		SMArticleType smArticleType;
		
		// An article with no item type is treated as INSTAGRAM, so it shows the Instagram header
		// icon.
		if (article.getItemType() == null)
			smArticleType = SMArticleType.INSTAGRAM; //default to instagram
		else
			smArticleType = article.getItemType();
		
		// Tweets use an icon-font glyph in the text view, while Instagram and Facebook use a
		// drawable in the image view; any other type leaves both header icons as the layout
		// defines them.
		if (SMArticleType.TWEET == smArticleType) {
		
			((TextView) layout.findViewById(R.id.article_header_icon_text)).setText(activity.getString(R.string.ion_social_twitter));
			((TextView) layout.findViewById(R.id.article_header_icon_text)).setTextColor(activity.getResources().getColor(R.color.lightgrey));
			layout.findViewById(R.id.article_header_icon_text).setVisibility(View.VISIBLE);
		} else if (SMArticleType.INSTAGRAM == smArticleType) {
			
			((ImageView) layout.findViewById(R.id.article_header_icon_img)).setImageDrawable(activity.getResources().getDrawable(R.drawable.instagram));
			layout.findViewById(R.id.article_header_icon_img).setVisibility(View.VISIBLE);
		} else if (SMArticleType.FACEBOOK_PHOTO == smArticleType || SMArticleType.FACEBOOKALBUM == smArticleType) {
			
			((ImageView) layout.findViewById(R.id.article_header_icon_img)).setImageDrawable(activity.getResources().getDrawable(R.drawable.facebook));
			layout.findViewById(R.id.article_header_icon_img).setVisibility(View.VISIBLE);
		}
		
		String s;
		// The URL is assigned inside the condition, so s holds the trimmed-free image URL only
		// when it is non-blank. Image sets show only their first image, which is cast to
		// SMArticleImage. A Twitter article without an image gets a plain white background
		// instead.
		if ((article instanceof SMArticleImage) && StringUtils.isNotBlank((s = ((SMArticleImage) article).getImageURL()))) {

			SMImageFactory.getFactory().getImage(s, new ImageViewDelegate(activity, (ImageView) layout.findViewById(R.id.article_image_img)), activity);
		} else if ((article instanceof SMArticleImageSet) 
				&& CollectionUtils.isNotEmpty(((SMArticleImageSet) article).getImages())
				&& ((SMArticleImageSet) article).getImages().get(0) != null
				&& StringUtils.isNotBlank((s = ((SMArticleImage) ((SMArticleImageSet) article).getImages().get(0)).getImageURL()))) {
			
			SMImageFactory.getFactory().getImage(s, new ImageViewDelegate(activity, (ImageView) layout.findViewById(R.id.article_image_img)), activity);
		} else if ((article instanceof SMArticleTwitter)) {
			
			((ImageView) layout.findViewById(R.id.article_image_img)).setBackgroundColor(activity.getResources().getColor(R.color.white));
		}
		
		// The click listener is attached whether or not an image was loaded, so an image-less card
		// still opens its article.
		layout.findViewById(R.id.article_image_img).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				triggerArticle(v, article);
			}
		});
		
		setupFooter(layout, article, activity, sharingService);
	}

	/**
	 * The bottom footer is filled first and then the top footer, which holds the title line.
	 */
	public static void setupFooter(View layout, SMArticle article, AbstractBaseActivity activity, SMSharingService sharingService) {
		
		setupFooterBottom(layout, article, activity, sharingService);
		setupFooterTop(layout, article, activity, sharingService);
	}
	
	public static void setupFooterBottom(View layout, SMArticle article, AbstractBaseActivity activity, SMSharingService sharingService) {
		
		String s;
		
		// The thumbnail loads only when an author with a non-blank thumb URL exists. It is cut
		// round, and if loading fails the missing_profile drawable is set as its background.
		if (article.getAuthor() != null && StringUtils.isNotBlank((s = article.getAuthor().getThumbUrl()))) {
			
			SMImageFactory.getFactory().getImage(s, new ImageViewDelegate(activity, (ImageView) layout.findViewById(R.id.article_footer_img)) {
				
				private static final long serialVersionUID = -522011722589865882L;

				@Override
				public void failure(Exception e) {
					super.failure(e);
					getImageView().setBackgroundResource(R.drawable.missing_profile);
				}
			}.setCutImageRound(true), activity);
			
			layout.findViewById(R.id.article_footer_img).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					triggerAuthor(v, article, activity);
				}
			});
		}
		
		// The author name is trimmed first, so a name made only of spaces leaves the username view
		// hidden.
		if (article.getAuthor() != null && StringUtils.isNotBlank((s = StringUtils.trim(article.getAuthor().getName())))) {

			((TextView) layout.findViewById(R.id.article_footer_username)).setText(s);
			((TextView) layout.findViewById(R.id.article_footer_username)).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.article_footer_username).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					triggerAuthor(v, article, activity);
				}
			});
		}
		
		int icon;
		View v;
		boolean retweeted, favourited;
		// Retweet takes priority over favourite, so an article that can be retweeted never shows a
		// favourite button here. Twitter cards use the dark icons and other cards the white ones,
		// with the ticked variant when the article is already retweeted.
		if (article.canRetweetOnTwitter()) {

			v = layout.findViewById(R.id.article_footer_icon_img);
			v.setVisibility(View.VISIBLE);
			
			retweeted = sharingService.isRetweeted(article);
			if (article instanceof SMArticleTwitter)
				icon = retweeted ? R.drawable.twitter_retweet_tick : R.drawable.twitter_retweet;
			else
				icon = retweeted ? R.drawable.twitter_retweet_white_tick : R.drawable.twitter_retweet_white;
			
			((ImageView) v).setImageResource(icon);
			
			v.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					triggerRetweet(v, article, layout.findViewById(R.id.article_footer_progress), activity, sharingService);
				}
			});
		} else if (sharingService.canFavourite(article)) {
			
			// Facebook photos and albums use thumb drawables in the image view, while other types
			// use heart glyph strings in the text view. icon therefore holds either a drawable ID
			// or a string ID, and it must be applied to the matching view type.
			final boolean isFace = ArrayUtils.contains(new SMArticleType[] {SMArticleType.FACEBOOK_PHOTO, SMArticleType.FACEBOOKALBUM}, article.getItemType());
			
			favourited = sharingService.isLiked(article);
			
			icon = favourited 
						? (isFace ? R.drawable.facebook_thumb_fill : R.string.ion_ios7_heart) 
						: (isFace ? R.drawable.facebook_thumb : R.string.ion_ios7_heart_outline);
			
			
			if (isFace) {

				v = layout.findViewById(R.id.article_footer_icon_img);
				v.setVisibility(View.VISIBLE);
				((ImageView) v).setImageResource(icon);
			} else { 

				v = layout.findViewById(R.id.article_footer_icon);
				v.setVisibility(View.VISIBLE);
				((TextView) v).setText(icon);
			}
			
			v.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					triggerFavourite(v, article, layout.findViewById(R.id.article_footer_progress), activity, sharingService);
				}
			});
		}
	}
	
	/**
	 * Shows the trimmed title of image articles as HTML in the top footer. Layouts without a
	 * subtitle view skip this step entirely.
	 */
	public static void setupFooterTop(View layout, SMArticle article, AbstractBaseActivity activity, SMSharingService sharingService) {
		
		String s;
		if (article instanceof SMArticleImage
				&& StringUtils.isNotBlank((s = StringUtils.trim(((SMArticleImage) article).getTitle())))) {
			
			View v = layout.findViewById(R.id.article_footer_subtitle);
			if (v != null) {

				if (article instanceof SMArticleImageTweet) {

					// The tweet's link is cut out and the result is trimmed again. For example, if
					// the title is "Caption LINK" and getLinkURL returns "LINK", the text shown is
					// "Caption".
					s = StringUtils.trim(StringUtils.replace(s, ((SMArticleImageTweet) article).getLinkURL(), ""));
				}
				
				((TextView) v).setText(Html.fromHtml(s));
				((TextView) v).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.article_footer_subtitle_gap).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.article_footer_top).setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * YouTube and Vimeo items open the video player; any other video type does nothing. Images and
	 * Facebook albums open ImageViewerActivity.
	 */
	protected void triggerArticle(View v, T article) {
		
		if (article != null) {

			Ln.d("Article clicked. Type: %s", article.getItemType());
			
			if (article instanceof SMArticleVideo) {

				if (SMArticleType.YOUTUBEVIDEO.equals(article.getItemType())) {
					
					VideoUtils.startVideoActivity(activity, VideoUtils.VideoPlatform.YOUTUBE, ((SMArticleYoutube) article).getYoutubeVideoId(), null, ((SMArticleYoutube) article).getTitle());
				} else if (SMArticleType.VIMEOVIDEO.equals(article.getItemType())) {
					
					VideoUtils.startVideoActivity(activity, VideoUtils.VideoPlatform.VIMEO, ((SMArticleVimeo) article).getVimeoId(), null, ((SMArticleVimeo) article).getTitle());
				}
			} else if (article instanceof SMArticleImage || article instanceof SMArticleFacebookAlbum) {

				// The blurred screenshot is taken before the viewer starts, so it captures the
				// screen the user is leaving.
				Bitmap background = ViewUtils.takeBlurredScreenshotForBackground(activity);
				Intent i = new Intent(activity, ImageViewerActivity.class);
				i.putExtra("article", article);
				i.putExtra("background", background);
				if (article instanceof SMArticleFacebookAlbum)
					i.putExtra("title", ((SMArticleFacebookAlbum) article).getTitle());
				
				// the clicked view's tag holds the image index, if any
				if (v.getTag() != null && NumberUtils.isDigits(v.getTag().toString())) {

					// isDigits accepts no sign or decimal point. A tag of "3" sends index 3, while
					// a tag of "-1" sends no index.
					int index = NumberUtils.toInt(v.getTag().toString());
					i.putExtra("index", index);
				}
				
				activity.startActivityWithNoAnimation(i);
			}
		} else {

			Ln.d("Article clicked. NULL");
		}
	}
	
	/**
	 * Acts only when the article is not yet retweeted; there is no undo path. The article is cast
	 * to SMTweet, so it must be one.
	 */
	protected static void triggerRetweet(final View v, final SMArticle article, final View progressBar, final AbstractBaseActivity activity, final SMSharingService sharingService) {
	
		final boolean do_retweet = !sharingService.isRetweeted(article);
		if (do_retweet) {
			
			v.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			
			// Inside this block do_retweet is true, so i1 is always the ticked icon and i2 the
			// plain one.
			final int i1, i2;
			if (article instanceof SMArticleTwitter) {
				
				i1 = do_retweet ? R.drawable.twitter_retweet_tick : R.drawable.twitter_retweet; 
				i2 = do_retweet ? R.drawable.twitter_retweet : R.drawable.twitter_retweet_tick;
			} else {
			
				i1 = do_retweet ? R.drawable.twitter_retweet_white_tick : R.drawable.twitter_retweet_white; 
				i2 = do_retweet ? R.drawable.twitter_retweet_white : R.drawable.twitter_retweet_white_tick;
			}
			
			sharingService.retweet(new RetweetCallback(activity, (SMTweet) article){
	
				private static final long serialVersionUID = 1928998412538769092L;
	
				@Override
				public void callback(Exception e, String response) {
					
					super.callback(e, response);
					
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
						
							progressBar.setVisibility(View.GONE);
							((ImageView) v).setImageResource(e == null ? i1 : i2);
							v.setVisibility(View.VISIBLE);							
						}
					});
				}
			});
		}
	}

	/**
	 * Toggles the like: do_like is true when the article is not liked yet. i1 is the icon for the
	 * new state, shown on success, and i2 is the old icon, restored on failure. For example, an
	 * unliked non-Facebook article gets the filled heart on success and the outline back on
	 * failure. v must be an ImageView for Facebook types and a TextView otherwise, as set up in
	 * setupFooterBottom.
	 */
	public static void triggerFavourite(final View v, final SMArticle article, final View progress, final AbstractBaseActivity activity, final SMSharingService sharingService) {
		
		final boolean isFace = ArrayUtils.contains(new SMArticleType[] {SMArticleType.FACEBOOK_PHOTO, SMArticleType.FACEBOOKALBUM}, article.getItemType());
		final boolean do_like = !sharingService.isLiked(article);
		final int i1 = do_like ? (isFace ? R.drawable.facebook_thumb_fill : R.string.ion_ios7_heart) : (isFace ? R.drawable.facebook_thumb : R.string.ion_ios7_heart_outline);
		final int i2 = do_like ? (isFace ? R.drawable.facebook_thumb : R.string.ion_ios7_heart_outline) : (isFace ? R.drawable.facebook_thumb_fill : R.string.ion_ios7_heart);
	
		// The button is hidden behind the progress view until the delegate reports back.
		v.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		
		// The delegate receives do_like so it knows which direction the request goes.
		FavouriteDelegate del = new FavouriteDelegate(activity, article, do_like) {
			
			private static final long serialVersionUID = 3599968847450552187L;

			@Override
			public void success(String response) {

				super.success(response);
				
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
					
						if (isFace)
							((ImageView) v).setImageResource(i1);
						else 
							((TextView) v).setText(i1);
						
						progress.setVisibility(View.GONE);
						v.setVisibility(View.VISIBLE);
					}
				});
			}

			@Override
			public void failure(Exception e) {
				
				super.failure(e);
				
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
					
						if (isFace)
							((ImageView) v).setImageResource(i2);
						else
							((TextView) v).setText(i2);
						
						progress.setVisibility(View.GONE);
						v.setVisibility(View.VISIBLE);
					}
				});
			}
		};
		if (do_like)
			sharingService.like(del);
		else
			sharingService.unlike(del);
	}
	
	/**
	 * Opens AuthorActivity with the article's author passed as the "author" extra, using the
	 * slide-left animation.
	 */
	protected static void triggerAuthor(View v, SMArticle article, AbstractBaseActivity activity) {

		Intent intent = new Intent(activity, AuthorActivity.class);
		intent.putExtra("author", article.getAuthor());
		activity.startActivityWithSlideLeftAnimation(intent);
	}
}
