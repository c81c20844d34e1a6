/*
 * Maps a YouTube feed entry onto the video article; in that entry most values are objects whose
 * text sits under a "$t" key. Nested holders mirror that shape: Value wraps a string, Published
 * wraps a date, and MediaGroup carries the duration, description, thumbnails and video id. Most
 * accessors read or write through these holders without creating them, so they need the parsed
 * JSON to have filled them. Only setYoutubeVideoId builds missing holders. The share link is the
 * short link filled with the video id, and the item type defaults to YOUTUBEVIDEO.
 */
package com.renrador.smandroid.data.dom.article;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * YouTube video article.
 *
 */
public class SMArticleYoutube extends SMArticleVideo {

	private static final long serialVersionUID = -6375390701119720867L;

	private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.S";
	
	private static String DATE_TIME_ZONE_ID = "GMT";
	
	public static String getDatePattern() {
		return DATE_PATTERN;
	}

	public static String getDateTimeZoneId() {
		return DATE_TIME_ZONE_ID;
	}
	
    // Short link, filled with the video id
  	private static String SHARE_LINK_URL = "http://youtu.be/%s";
  	
  	/**
  	 * Wrapper for a JSON object whose string sits under the "$t" key, used for the author name,
  	 * the title, the id, the description and the video id.
  	 */
  	private class Value implements Serializable {
  		private static final long serialVersionUID = 6394187237570642199L;
		@Expose
  		@SerializedName("$t")
  		private String value;
  	}
  	
  	private class Author implements Serializable {
  		private static final long serialVersionUID = -1954238957367443618L;
		@Expose
  		private Value name;
  	}
  	
  	private class Published implements Serializable {
  		private static final long serialVersionUID = -4518762728880535254L;
		@Expose
  		@SerializedName("$t")
  		private Date value;
  	}
  	
  	private class MediaGroup implements Serializable {
  		private static final long serialVersionUID = 7804692490466084850L;

		/**
		 * Duration in whole seconds. getDuration boxes it, and setDuration unboxes its argument,
		 * so passing null throws.
		 */
		private class Duration implements Serializable {
			private static final long serialVersionUID = -1028932415980013998L;
			@Expose
			private int seconds;
		}
		
		private class MediaThumbnail implements Serializable {
			private static final long serialVersionUID = -2185329480667370761L;
			@Expose
			private int height;
			@Expose
			private String url;
			@Expose
			private int width;

		}
		@Expose
		@SerializedName("yt$duration")
		private Duration duration;
		@Expose
		@SerializedName("media$description")
		private Value mediaDescription;
		@Expose
		@SerializedName("media$thumbnail")
		private ArrayList<MediaThumbnail> mediaThumbnail;
		@Expose
		@SerializedName("yt$videoid")
		private Value videoId;
  	}
	
	@Expose
	private String authorId;

	@Expose
	private String itemId;

	@Expose
	@SerializedName("media$group")
	private MediaGroup mediaGroup;

	@Expose
	private Published published;

	@Expose
	private Value title;

	@Expose
	@SerializedName("id")
	private Value youtubeId = new Value();

	@Expose
	private SMArticleType itemType = SMArticleType.YOUTUBEVIDEO;

	@Override
	public String shareLinkURL() {
		return String.format(SHARE_LINK_URL, this.getYoutubeVideoId());
	}

	@Override
	public Date getWhen() {
		return published.value;
	}

	@Override
	public void setWhen(Date when) {
		this.published.value = when;
	}

	@Override
	public String getImageURL() {
		// Always uses the second thumbnail, at index 1, so the list needs at least two entries or
		// get throws IndexOutOfBoundsException. Width, height and their setters use the same
		// entry.
		return this.mediaGroup.mediaThumbnail.get(1).url;
	}

	@Override
	public void setImageURL(String imageURL) {
		this.mediaGroup.mediaThumbnail.get(1).url = imageURL;
	}

	@Override
	public Integer getWidth() {
		return mediaGroup.mediaThumbnail.get(1).width;
	}

	@Override
	public void setWidth(Integer width) {
		this.mediaGroup.mediaThumbnail.get(1).width = width;
	}

	@Override
	public Integer getHeight() {
		return mediaGroup.mediaThumbnail.get(1).height;
	}

	/**
	 * Stores into an int field, so a null width or height passed to these setters throws on
	 * unboxing.
	 */
	@Override
	public void setHeight(Integer height) {
		this.mediaGroup.mediaThumbnail.get(1).height = height;
	}

	@Override
	public String getTitle() {
		// Title and description read through holders that are never created here, so both throw
		// when the JSON lacked them.
		return this.title.value;
	}

	@Override
	public void setTitle(String title) {
		this.title.value = title;
	}

	
	@Override
	public String getDescription() {
		return mediaGroup.mediaDescription.value;
	}

	@Override
	public void setDescription(String description) {
		this.mediaGroup.mediaDescription.value = description;
	}
	
	@Override
	public Integer getDuration() {
		return this.mediaGroup.duration.seconds;
	}

	@Override
	public void setDuration(Integer duration) {
		this.mediaGroup.duration.seconds = duration;
	}

	public String getYoutubeId() {
		return this.youtubeId.value;
	}

	/**
	 * Distinct from getYoutubeId: this reads yt$videoid inside media$group, while getYoutubeId
	 * reads the entry's id object.
	 */
	public String getYoutubeVideoId() {
		return this.mediaGroup.videoId.value;
	}

	public void setYoutubeVideoId(String value) {
		// Creates the missing holders so the video id can be set on an instance that was not built
		// from parsed JSON.
		if (this.mediaGroup == null) {
			this.mediaGroup = new MediaGroup();
		}
		if (this.mediaGroup.videoId == null) {
			this.mediaGroup.videoId = new Value();
		}
		this.mediaGroup.videoId.value = value;
	}

	@Override
	public String getAuthorId() {
		return authorId;
	}

	@Override
	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	@Override
	public String getArticleId() {
		// The article id lives in this class's own itemId field, which getArticleId and
		// setArticleId share.
		return itemId;
	}

	@Override
	public void setArticleId(String itemId) {
		this.itemId = itemId;
	}

	@Override
	public SMArticleType getItemType() {
		return this.itemType;
	}

	@Override
	public void setItemType(SMArticleType itemType) {
		this.itemType = itemType;
	}

}
