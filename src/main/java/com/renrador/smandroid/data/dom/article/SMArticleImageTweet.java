/*
 * Wraps one media entry of a tweet as an image article. The constructor copies the id, the image
 * URL, the large-size dimensions, the text, the time and the author from the tweet and its media
 * entry. It keeps the tweet itself, and reads the tweet id through it on each call.
 */
package com.renrador.smandroid.data.dom.article;

/**
 * Twitter article that has an image element.
 *
 */
public class SMArticleImageTweet extends SMArticleImage implements SMTweet {
	
	private static final long serialVersionUID = 4736397711282843097L;
	
	private SMArticleTwitter article;
	
	/**
	 * Both arguments, and media.sizes.large, must be non-null or the constructor throws
	 * NullPointerException. media_url becomes the image, while media.url becomes the link.
	 */
	public SMArticleImageTweet(SMArticleTwitter twitterArticle, SMArticleTwitter.Media media) {
		this.article = twitterArticle;
		this.articleId = twitterArticle.getArticleId();
		this.setImageURL(media.media_url);
		this.setWidth(media.sizes.large.w);
		this.setHeight(media.sizes.large.h);
		this.setTitle(twitterArticle.getText());
		this.setWhen(twitterArticle.getWhen());
		this.setAuthor(twitterArticle.getAuthor());
		this.setLinkURL(media.url);
	}
	
	@Override
	public String shareOnTwitterId() {
		return this.article.getTweetId();
	}

	/**
	 * Reports TWEET rather than an image type, so callers treat it as a tweet even though it
	 * extends SMArticleImage.
	 */
	@Override
	public SMArticleType getItemType() {
		return SMArticleType.TWEET;
	}

	@Override
	public String getTweetId() {
		return this.article.getTweetId();
	}

	@Override
	public SMArticle getArticle() {
		return this.article;
	}

}
