/*
 * Maps a tweet JSON object onto the article model through Gson names. Nested classes mirror the
 * entities block: hashtags, media with a large size, URLs and user mentions. The tweet id, text
 * and creation time are kept in this class's own fields. The share link is built from the author's
 * follow Twitter id and the tweet id. The class serves as its own SMTweet, and SMArticleImageTweet
 * reads its id, text, time and author to build image articles from its media.
 */
package com.renrador.smandroid.data.dom.article;

import com.google.gson.annotations.SerializedName;
import com.renrador.smandroid.data.dom.conf.SMAuthor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * Twitter article.
 *
 */
public class SMArticleTwitter extends SMArticle implements SMTweet {
	
	private static final long serialVersionUID = -6824036916672040366L;
	
	/**
	 * Date format pattern returned by getDatePattern; the when field is mapped from created_at.
	 */
	private static String DATE_PATTERN = "EEE MMM dd HH:mm:ss Z yyyy";
	
	// Twitter account id, then tweet id
	private static String SHARE_LINK_URL = "http://www.twitter.com/%s/status/%s";
	
	@Override
	public String shareLinkURL() {
		SMAuthor author = this.getAuthor();
		return (author != null && StringUtils.isNotBlank(author.getFollowTwitterId())) ? String.format(SHARE_LINK_URL, author.getFollowTwitterId(), this.tweetId) : null;
	}
	public static class Url implements Serializable {

		private static final long serialVersionUID = 3377407729153438268L;
		public String expanded_url;
		public String url;
		/**
		 * Hashes both fields with the usual 31 multiplier, treating null as 0, which keeps it
		 * consistent with equals.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((expanded_url == null) ? 0 : expanded_url.hashCode());
			result = prime * result + ((url == null) ? 0 : url.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Url other = (Url) obj;
			if (expanded_url == null) {
				if (other.expanded_url != null)
					return false;
			} else if (!expanded_url.equals(other.expanded_url))
				return false;
			if (url == null) {
				if (other.url != null)
					return false;
			} else if (!url.equals(other.url))
				return false;
			return true;
		}
		
	}
	
	public static class UserMention implements Serializable {
		
		private static final long serialVersionUID = -4116924474621013061L;
		public String name;
		public String screen_name;
	}
	
	public static class Large implements Serializable {

		private static final long serialVersionUID = -4010390905626843361L;
		public int h;
		public int w;
		
	}
	
	public static class Size implements Serializable {

		private static final long serialVersionUID = -6262137261263161320L;
		public Large large;
		
	}
	
	public static class HashTag implements Serializable {
		
		private static final long serialVersionUID = -4691769267324837508L;
		public String text;

	}
	
	public static class Media implements Serializable {
		
		private static final long serialVersionUID = 2886534106532274468L;
		public SMArticle content_item;
		public String media_url;
		public Size sizes;
		public String type;
		public String url;

	}
	
	/**
	 * Non-static inner class, so each Entity belongs to an enclosing SMArticleTwitter instance.
	 */
	public class Entity implements Serializable {
		
		private static final long serialVersionUID = 4445943007011718466L;
		public ArrayList<HashTag> hashtags;
		public ArrayList<Media> media;
		public ArrayList<Url> urls;
		public ArrayList<UserMention> user_mentions;

	}
	
	@SerializedName("id_str")
	private String tweetId;

	private Entity entities;
	
	private String text;
	
	@SerializedName("created_at")
	private Date when;
	
	/**
	 * Distinct from entities.media: this list holds SMArticle objects, not raw Media entries.
	 */
	private ArrayList<SMArticle> media;

	private ArrayList<String> urlList;

	public static String getDatePattern() {
		return DATE_PATTERN;
	}

	@Override
	public String getTweetId() {
		return tweetId;
	}

	public void setTweetId(String tweetId) {
		this.tweetId = tweetId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public Date getWhen() {
		return when;
	}

	@Override
	public void setWhen(Date when) {
		this.when = when;
	}

	public ArrayList<SMArticle> getMedia() {
		return media;
	}

	public void setMedia(ArrayList<SMArticle> media) {
		this.media = media;
	}

	public ArrayList<String> getUrlList() {
		return urlList;
	}

	public void setUrlList(ArrayList<String> urlList) {
		this.urlList = urlList;
	}

	public Entity getEntities() {
		return entities;
	}

	/**
	 * Returns the tweet's own id, the same value as getTweetId.
	 */
	@Override
	public String shareOnTwitterId() {
		return this.getTweetId();
	}

	@Override
	public SMArticle getArticle() {
		return this;
	}

}
