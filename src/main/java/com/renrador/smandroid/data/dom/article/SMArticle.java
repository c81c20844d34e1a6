package com.renrador.smandroid.data.dom.article;

import com.google.gson.annotations.SerializedName;
import com.renrador.smandroid.data.dom.conf.SMAuthor;
import com.renrador.smandroid.data.preferences.Preferences;

import java.io.Serializable;
import java.util.Date;

/**
 * The base article is a data holder for any content that is displayed in a
 * list.
 */
public class SMArticle implements Serializable {

    private static final long serialVersionUID = 8993051014472595237L;

    public SMAuthor getAuthor() {
        return author;
    }

    public void setAuthor(SMAuthor author) {
        this.author = author;
    }

    /**
     * The JSON key is "itemId". The field can be renamed safely, but changing this annotation
     * breaks parsing.
     */
    @SerializedName("itemId")
    protected String articleId;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    protected SMAuthor author;

    /**
     * The type of the article, which decides the class used to deserialize
     * its data.
     */
    protected SMArticleType itemType;

    public SMArticleType getItemType() {
        return itemType;
    }

    public void setItemType(SMArticleType itemType) {
        this.itemType = itemType;
    }

    /**
     * The date of the article.
     */
    protected Date when;

    public Date getWhen() {
        return when;
    }

    public void setWhen(Date when) {
        this.when = when;
    }

    protected Integer commentCount;

    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Every can* check derives from a share* method returning non-null. Subclasses enable an
     * option by overriding the matching share* method, not the can* method.
     */
    public boolean canCopy() {
        return shareCopyString() != null;
    }

    public boolean canEmail() {
        return shareEmailSubject() != null;
    }

    /**
     * Browser availability follows shareLinkURL, not shareOpenInBrowserURL.
     */
    public boolean canOpenInBrowser() {
        return shareLinkURL() != null;
    }

    /**
     * These app checks are false in this class and depend on no share* value. A subclass must
     * override them directly.
     */
    public boolean canOpenInInstagramApp() {
        return false;
    }

    public boolean canOpenInTwitterApp() {
        return false;
    }

    public boolean canOpenInFacebookApp() {
        return false;
    }

    public boolean canShareOnFacebook() {
        return shareOnFacebookString() != null;
    }

    /**
     * Twitter favourite, comment and retweet are all switched together by shareOnTwitterId.
     */
    public boolean canFavouriteOnTwitter() {
        return shareOnTwitterId() != null;
    }

    public boolean canFavouriteOnInstagram() {
        return shareOnInstagramId() != null;
    }

    public boolean canFavouriteOnYoutube() {
        return false;
    }

    public boolean canFavouriteOnVimeo() {
        return false;
    }

    /**
     * Facebook favourite and comment are switched together by shareOnFacebookId. Sharing uses
     * shareOnFacebookString instead.
     */
    public boolean canFavouriteOnFacebook() {
        return shareOnFacebookId() != null;
    }

    public boolean canCommentOnTwitter() {
        return shareOnTwitterId() != null;
    }

    public boolean canCommentOnInstagram() {
        return shareOnInstagramId() != null;
    }

    public boolean canCommentOnFacebook() {
        return shareOnFacebookId() != null;
    }

    public boolean canRetweetOnTwitter() {
        return shareOnTwitterId() != null;
    }

    /**
     * Can be null in order to disable this option in the client.
     *
     * @return
     */
    public String shareLinkURL() {
        return null;
    }

    /**
     * Can be null in order to disable this option in the client.
     *
     * @return
     */
    public String shareCopyString() {
        return null;
    }

    /**
     * Can be null.
     *
     * @return
     */
    public String shareCopyPasteboardType() {
        return null;
    }

    /**
     * Can be null in order to disable this option in the client.
     *
     * @return
     */
    public String shareEmailSubject() {
        return null;
    }

    /**
     * Can be null.
     *
     * @return
     */
    public String shareEmailBody() {
        return null;
    }

    /**
     * Can be null.
     *
     * @return
     */
    public String shareOpenInBrowserURL() {
        return null;
    }

    /**
     * Can be null.
     *
     * @return
     */
    public String shareOpenInInstagramAppURL() {
        return null;
    }

    /**
     * Can be null.
     *
     * @return
     */
    public String shareOpenInTwitterAppURL() {
        return null;
    }

    /**
     * Can be null.
     *
     * @return
     */
    public String shareOpenInFacebookAppURL() {
        return null;
    }

    /**
     * Can be null in order to disable this option in the client.
     *
     * @return
     */
    public String shareOnTwitterId() {
        return null;
    }

    public String shareOnTwitterString() {
        return null;
    }

    /**
     * Can be null in order to disable this option in the client.
     *
     * @return
     */
    public String shareOnFacebookString() {
        return null;
    }

    /**
     * Can be null in order to disable this option in the client.
     *
     * @return
     */
    public String shareOnInstagramId() {
        return null;
    }

    /**
     * Can be null.
     *
     * @return
     */
    public String shareOnYoutubeId() {
        return null;
    }

    /**
     * Can be null.
     *
     * @return
     */
    public String shareOnVimeoId() {
        return null;
    }

    /**
     * Should return the ID that can be used to target favourite and commenting.
     *
     * @return A String based ID, or null to disable these options.
     */
    public String shareOnFacebookId() {
        return null;
    }

    /**
     * A string for which to prefill in the comment if there is one.
     *
     * @return
     */
    public String shareCommentText() {
        return null;
    }

    /**
     * A string representing a URL for which to prefill in the resource for which the comment is being made.
     *
     * @return
     */
    public String shareCommentImageURL() {
        return null;
    }

    /**
     * Whether the given item is alike to this one, even if the IDs are different.
     *
     * @param o
     * @return
     */
    public boolean isSimilar(SMArticle o) {
        // By default this is equals, so it compares only articleId and the exact runtime class.
        return this.equals(o);
    }

    public String platformId() {
        return null;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    /**
     * Only articleId feeds the hash, which matches equals. A null id hashes to 31*1+0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((articleId == null) ? 0 : articleId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        // Because classes must match exactly, an event and a broadsheet page with the same id are
        // never equal.
        if (getClass() != obj.getClass())
            return false;

        SMArticle other = (SMArticle) obj;

        // This compares the raw field, not getArticleId(), so a subclass override of the getter
        // does not affect equality.
        if (articleId == null) {
            if (other.articleId != null)
                return false;
        } else if (!articleId.equals(other.articleId))
            return false;

        return true;
    }

    @Override
    public String toString() {
        return "SMArticle [articleId=" + articleId + ", itemType=" + itemType + "]";
    }

    public boolean isLiked() {
        // Reads preferences on every call. Nothing is cached on the article.
        return Preferences.Sharing.isArticleLiked(this);
    }

    private String authorId;

    /**
     * Types that identify the content, with the article class, date pattern and time zone used for their data.
     */
    public static enum SMArticleType implements Serializable {
        UNSUPPORTED,
        /**
         * Building these constants calls static getters on the article classes, which loads those
         * classes at enum initialisation. TWEET has a pattern but no zone.
         */
        TWEET(SMArticleTwitter.class, SMArticleTwitter.getDatePattern()),
        INSTAGRAM(SMArticleInstagram.class),
        FACEBOOKALBUM(SMArticleFacebookAlbum.class, SMArticleFacebookAlbum.getDatePattern(), SMArticleFacebookAlbum.getDateTimeZoneId()),
        FACEBOOK_PHOTO,
        VIMEOVIDEO(SMArticleVimeo.class, SMArticleVimeo.getDatePattern(), SMArticleVimeo.getDateTimeZoneId()),
        YOUTUBEVIDEO(SMArticleYoutube.class, SMArticleYoutube.getDatePattern(), SMArticleYoutube.getDateTimeZoneId()),
        /**
         * Only this type has a size of 2. Every other type keeps the default of 1.
         */
        BLOGCOLLECTED(SMArticleBlog.class, SMArticleBlog.getDatePattern(), SMArticleBlog.getDateTimeZoneId(), 2),
        BRIGHTCOVE,
        IMAGE(SMArticleImage.class),
        EVENT(SMArticleEvent.class);

        private Class<? extends SMArticle> articleClass;
        private String datePattern;
        private String timeZoneId;
        private int size = 1;

        private SMArticleType() {

        }

        private SMArticleType(Class<? extends SMArticle> articleClass) {
            this.articleClass = articleClass;
        }

        private SMArticleType(Class<? extends SMArticle> articleClass, String datePattern) {
            this.articleClass = articleClass;
            this.datePattern = datePattern;
        }

        private SMArticleType(Class<? extends SMArticle> articleClass, String datePattern, String timeZoneId) {
            this.articleClass = articleClass;
            this.datePattern = datePattern;
            this.timeZoneId = timeZoneId;
        }

        private SMArticleType(Class<? extends SMArticle> articleClass, String datePattern, String timeZoneId, int size) {
            this.articleClass = articleClass;
            this.datePattern = datePattern;
            this.timeZoneId = timeZoneId;
            this.size = size;
        }

        public Class<? extends SMArticle> getArticleClass() {
            return articleClass;
        }

        public String getDatePattern() {
            return datePattern;
        }

        public String getTimeZoneId() {
            return timeZoneId;
        }

        public int getSize() {
            return size;
        }
    }
}
