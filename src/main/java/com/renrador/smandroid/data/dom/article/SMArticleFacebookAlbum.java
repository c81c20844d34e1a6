/*
 * Facebook photo album article, typed FACEBOOKALBUM, holding its own title, update time, id and
 * photo list, read from the JSON keys name, updated_time and id. The album id drives all sharing:
 * it is the Facebook target for favouriting and commenting and forms the page address used for the
 * share link, the copy text and the email body. Its photos serve as the image set, and its date
 * pattern and GMT zone are read by SMArticleType.
 */
package com.renrador.smandroid.data.dom.article;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SMArticleFacebookAlbum extends SMArticleImageSet {

    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static String DATE_TIME_ZONE_ID = "GMT";
    private static final long serialVersionUID = -770834860864117735L;

    public static String getDatePattern() {
        return DATE_PATTERN;
    }

    public static String getDateTimeZoneId() {
        return DATE_TIME_ZONE_ID;
    }

    @Override
    public SMArticleType getItemType() {
        return SMArticleType.FACEBOOKALBUM;
    }

    @Override
    public String shareOnFacebookId() {
        return getFacebookId();
    }

    @Override
    public String shareLinkURL() {
        // Builds the Facebook page address by appending facebookId, so an id of 123 yields an
        // address ending in /123.
        return String.format("http://www.facebook.com/%s", getFacebookId());
    }

    @Override
    public String shareCopyString() {
        return shareLinkURL();
    }

    @Override
    public String shareEmailSubject() {
        // Requires author to be set.
        return String.format("A photo album from %s", author.name);
    }

    @Override
    public String shareEmailBody() {
        return String.format("%s\n%s", getTitle(), shareLinkURL());
    }

    @Override
    public String shareOpenInFacebookAppURL() {
        return super.shareOpenInFacebookAppURL();
    }

    @SerializedName("name")
    private String title;

    /**
     * Hides SMArticle's when field; getWhen and setWhen are overridden to use this one.
     */
    @SerializedName("updated_time")
    private Date when;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @SerializedName("id")
    private String facebookId;

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    private ArrayList<SMArticleFacebookPhoto> photos;

    public ArrayList<SMArticleFacebookPhoto> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<SMArticleFacebookPhoto> photos) {
        this.photos = photos;
    }

    @Override
    public Date getWhen() {
        return when;
    }

    @Override
    public void setWhen(Date when) {
        this.when = when;
    }

    @Override
    public List<? extends SMArticleImage> getImages() {
        // Returns the photos list itself, so changes made through it affect this album.
        return photos;
    }
}
