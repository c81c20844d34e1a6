/*
 * Adds a description, a duration and a player URL to an image article, and builds its share text
 * from the share link and the title. Subclasses override the player URL or move these values into
 * their own parsed structures.
 */
package com.renrador.smandroid.data.dom.article;

import android.view.View;

/**
 * Base video article that has an image and a playable video.
 *
 */
public class SMArticleVideo extends SMArticleImage {
	
	private static final long serialVersionUID = 3578472891369955556L;
	
	private String description;
	
	private Integer duration;
	
	private String playerURL;
	
	public void playVideoInWebView(View convertView) {
	}
	
	@Override
	public boolean isSimilar(SMArticle o) {
		// Compares player URLs, so a null player URL on this article throws. Articles that are not
		// videos never match.
		return (o instanceof SMArticleVideo && this.getPlayerURL().equals(((SMArticleVideo) o).getPlayerURL()));
	}

	@Override
	public String shareCopyString() {
		// The copy string is the share link, which each subclass defines.
		return this.shareLinkURL();
	}

	@Override
	public String shareEmailSubject() {
		// Throws NullPointerException when the article has no author.
		return String.format("A video from %s", this.getAuthor().getName());
	}

	@Override
	public String shareEmailBody() {
		return String.format("%s\n%s", this.getTitle(), this.shareLinkURL());
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public String getPlayerURL() {
		return playerURL;
	}

	public void setPlayerURL(String playerURL) {
		this.playerURL = playerURL;
	}

}
