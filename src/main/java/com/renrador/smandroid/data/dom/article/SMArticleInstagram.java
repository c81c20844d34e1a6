/*
 * Maps an Instagram media JSON object onto the image article model through Gson field names. The
 * nested User, Caption and Images holders mirror the JSON shape, and the getters and setters read
 * and write through them. Image URL, width and height live in images.standard_resolution, so those
 * accessors need both holders present. The title comes from the caption or the user name. Share
 * text is built from the link URL, that title and the inherited author.
 */
package com.renrador.smandroid.data.dom.article;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * Instagram article.
 *
 */
public class SMArticleInstagram extends SMArticleImage {

	private static final long serialVersionUID = -8382395042811218944L;

	/**
	 * Converts Unix seconds to a Date by scaling to milliseconds, so 1000 gives a Date 1,000,000
	 * ms after the epoch. A null argument throws when it is unboxed.
	 */
	public static Date getDateFromJsonDate(Long jsonDate) {
		return new Date(jsonDate * 1000);
	}

	/**
	 * Inverse of getDateFromJsonDate; integer division drops the sub-second part, so 1500 ms gives
	 * 1.
	 */
	public static Long getJsonDateFromDate(Date d) {
		return d.getTime() / 1000;
	}
	
	public static class User implements Serializable {
		private static final long serialVersionUID = 2818457041408620153L;
		private String id;
		private String username;
	}
	
	public static class Caption implements Serializable {
		
		private static final long serialVersionUID = -1384461538470123185L;

		private String text;

	}
	
	public static class Images implements Serializable {
		
		private static final long serialVersionUID = -1363952046051799458L;

		public static class Image implements Serializable {

			private static final long serialVersionUID = 3914356207140962584L;
			private Integer height;
			private String url;
			private Integer width;
			
		}
		private Image standard_resolution;
	}
	
	@SerializedName("link")
	private String linkURL;
	
	private User user;
	
	@SerializedName("id")
	private String instagramId;
	
	private Caption caption;
	
	private Images images;

	/**
	 * Gson maps created_time onto this Date field, and getWhen and setWhen read and write this
	 * field.
	 */
	@SerializedName("created_time")
	private Date when;

	@Override
	public String shareOnInstagramId() {
		return this.instagramId;
	}
	
	@Override
	public String shareOpenInInstagramAppURL() {
		return super.shareOpenInInstagramAppURL();
	}

	@Override
	public boolean canOpenInBrowser() {
		return true;
	}

	@Override
	public String shareLinkURL() {
		return this.getLinkURL();
	}

	@Override
	public String shareCopyString() {
		return this.shareLinkURL();
	}

	@Override
	public String shareEmailSubject() {
		// Reads the inherited author field directly, so a null author throws NullPointerException.
		return String.format("An Instagram from %s", author.name);
	}

	@Override
	public String shareEmailBody() {
		return String.format("%s\n%s", this.getTitle(), this.shareLinkURL());
	}

	@Override
	public String platformId() {
		// Throws NullPointerException when the parsed JSON had no user object.
		return this.user.id;
	}

	@Override
	public SMArticleType getItemType() {
		return SMArticleType.INSTAGRAM;
	}

	@Override
	public Date getWhen() {
		return when;
	}

	/**
	 * Width, height and image URL go through images.standard_resolution, and their setters do not
	 * create those holders, so all six accessors throw when images or standard_resolution is
	 * absent.
	 */
	@Override
	public Integer getWidth() {
		return this.images.standard_resolution.width;
	}

	@Override
	public void setWidth(Integer width) {
		this.images.standard_resolution.width = width;
	}

	@Override
	public Integer getHeight() {
		return this.images.standard_resolution.height;
	}

	@Override
	public void setHeight(Integer height) {
		this.images.standard_resolution.height = height;
	}

	@Override
	public String getImageURL() {
		return images.standard_resolution.url;
	}

	@Override
	public void setImageURL(String imageURL) {
		this.images.standard_resolution.url = imageURL;
	}

	
	@Override
	public void setWhen(Date when) {
		this.when = when;
	}

	@Override
	public String getTitle() {
		return this.getText();
	}

	
	public String getText() {
		// When a caption exists, its text is used even if null or blank. Without a caption, the
		// title falls back to "@" plus the user name, so user name "abc" gives "@abc". It becomes
		// null when there is no user or the name is blank.
		return (this.caption == null) ? ((this.user == null || StringUtils.isBlank(this.user.username)) ? null : "@" + this.user.username) : this.caption.text;
	}

	public void setText(String text) {
		// Creates the caption holder on demand, so text can be set on an article parsed without a
		// caption.
		if (this.caption == null) {
			this.caption = new Caption();
		}
		this.caption.text = text;
	}

	@Override
	public String getLinkURL() {
		return this.linkURL;
	}

	@Override
	public void setLinkURL(String linkURL) {
		this.linkURL = linkURL;
	}

	public String getInstagramId() {
		return instagramId;
	}

	public String getInstagramName() {
		return this.user.username;
	}

	/**
	 * Unlike setText, this does not create the user holder, so it throws when user is null.
	 */
	public void setInstagramName(String instagramName) {
		this.user.username = instagramName;
	}

}
