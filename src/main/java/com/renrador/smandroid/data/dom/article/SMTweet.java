/*
 * Common view of a tweet: its tweet id plus the article that represents it, which is either the
 * tweet itself or the tweet an image was taken from.
 */
package com.renrador.smandroid.data.dom.article;

public interface SMTweet {
	public String getTweetId();
	public SMArticle getArticle();
}
