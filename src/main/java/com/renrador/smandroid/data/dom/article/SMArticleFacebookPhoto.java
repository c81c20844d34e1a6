/*
 * Single Facebook photo article, typed FACEBOOK_PHOTO, whose title, id, image source and update
 * time are read from the JSON keys name, id, source and updated_time. The Facebook id supplies the
 * share target, the page address for linking and copying, and the platform id.
 */
package com.renrador.smandroid.data.dom.article;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SMArticleFacebookPhoto extends SMArticleImage {

    private static final long serialVersionUID = -7602014440883969840L;

    @Override
    public String shareOnFacebookId() {
        return facebookId;
    }

    @Override
    public String shareLinkURL() {
        return String.format("http://www.facebook.com/%s", facebookId);
    }

    @Override
    public String shareCopyString() {
        return shareLinkURL();
    }

    @Override
    public String shareEmailSubject() {
        // Requires author to be set.
        return String.format("A photo from %s", author.name);
    }

    @Override
    public String shareEmailBody() {
        return String.format("%s\n%s", title, shareLinkURL());
    }

    @Override
    public String platformId() {
        return facebookId;
    }

    @Override
    public String getArticleId() {
        // Joins the inherited articleId and the Facebook id, so a1 and 99 give a1FBPhoto99;
        // SMArticle's equals and hashCode still read the articleId field, not this value.
        return String.format("%sFBPhoto%s", articleId, getFacebookId());
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getLinkURL() {

        return "http://www.facebook.com/" + facebookId;
    }

    @SerializedName("name")
    private String title;

    @SerializedName("id")
    private String facebookId;

    public String getFacebookId() {
        return facebookId;
    }

    @SerializedName("source")
    private String imageURL;

    @Override
    public String getImageURL() {
        return imageURL;
    }

    /**
     * Hides SMArticle's when field; the overridden accessors use this one.
     */
    @SerializedName("updated_time")
    private Date when;

    @Override
    public Date getWhen() {
        return when;
    }

    @Override
    public void setWhen(Date when) {
        this.when = when;
    }

    @Override
    public SMArticleType getItemType() {
        return SMArticleType.FACEBOOK_PHOTO;
    }
}
