/*
 * Maps a Vimeo video JSON object onto the video article, keeping its own id, thumbnail URL and
 * upload date fields. The player, share and platform values all derive from the Vimeo id, and
 * similarity is decided by that id rather than by the player URL. The date pattern and the GMT
 * zone id are exposed statically alongside the upload_date mapping.
 */
package com.renrador.smandroid.data.dom.article;

import android.view.View;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Vimeo video article.
 *
 */
public class SMArticleVimeo extends SMArticleVideo {

	private static final long serialVersionUID = -3564173004380554852L;
	
	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	
	private static String DATE_TIME_ZONE_ID = "GMT";

	public static String getDatePattern() {
		return DATE_PATTERN;
	}

	public static String getDateTimeZoneId() {
		return DATE_TIME_ZONE_ID;
	}
	
	@SerializedName("id")
	private String vimeoId;
	
	@SerializedName("thumbnail_large")
	private String imageURL;
	
	@SerializedName("upload_date")
	private Date when;
	
	@Override
	public SMArticleType getItemType() {
		return SMArticleType.VIMEOVIDEO;
	}

	@Override
	public String getPlayerURL() {
		// Built from the Vimeo id on each call, ignoring the inherited playerURL field and its
		// setter.
		return String.format("http://player.vimeo.com/video/%s?title=0&portrait=0&byline=0&color=%s", this.getVimeoId(), null);
	}
	
	@Override
	public void playVideoInWebView(View convertView) {
		super.playVideoInWebView(convertView);
	}
	
	@Override
	public boolean isSimilar(SMArticle o) {
		// Throws when this article has no Vimeo id; articles of other types never match.
		return (o instanceof SMArticleVimeo && this.getVimeoId().equals(((SMArticleVimeo) o).getVimeoId()));
	}

	@Override
	public String shareOnVimeoId() {
		return this.getVimeoId();
	}

	@Override
	public String shareLinkURL() {
		// The share link is the Vimeo id appended to the site path, so id 123 gives a path ending
		// in /123.
		return String.format("http://www.vimeo.com/%s", this.getVimeoId());
	}

	@Override
	public String platformId() {
		return this.getVimeoId();
	}

	@Override
	public Date getWhen() {
		return when;
	}

	@Override
	public void setWhen(Date when) {
		this.when = when;
	}

	/**
	 * Thumbnail URL comes from thumbnail_large and is stored here rather than through the
	 * superclass.
	 */
	@Override
	public String getImageURL() {
		return imageURL;
	}

	@Override
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getVimeoId() {
		return vimeoId;
	}

	public void setVimeoId(String vimeoId) {
		this.vimeoId = vimeoId;
	}
	
}
