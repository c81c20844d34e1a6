/*
 * Describes one content stream: display fields, a weight and a show flag each paired with a lock
 * flag, the action to run, tags, and author memberships. Tags default to a single tag derived from
 * the stream id on first read. createFactory picks an SMArticleFactory depending on whether tags
 * are present. Memberships are searched linearly by author id, and the action type counts as
 * supported only when it names an SMBanner.SMBannerActionType constant.
 */
package com.renrador.smandroid.data.dom.conf;

import com.google.gson.annotations.SerializedName;
import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.data.factory.SMArticleFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.EnumUtils;

public class SMStream implements Serializable{

    private static final long serialVersionUID = 4332802900012613909L;
    private String streamId;
    private String eventId;
    private String name;
    private String subtext;
    private String thumbUrl;
    private float weight;
    private boolean weightLocked;
    private boolean show;
    private boolean showLocked;
    private String width;
    /**
     * Gson reads the JSON key streamType into actionType and the key url into actionId, so the
     * Java field names differ from the wire names.
     */
    @SerializedName("streamType")
    private String actionType;
    @SerializedName("url")
    private String actionId;

    private String[] tags;
    private ArrayList<SMMembership> membershipList;


    /**
     * When no tags were set, builds and stores the single tag TAG_PREFIX_STREAM_ID + streamId,
     * using streamId as it is at that moment. The default is not rebuilt if streamId changes
     * later. The stored array itself is returned, so callers share it.
     */
    public String[] getTags() {
        if (tags == null) {
            tags = new String[]{SMAndroidConstants.TAG_PREFIX_STREAM_ID + streamId};
        }
        return tags;
    }

    public void setTags(String... tags) {
        this.tags = tags;
    }

    /**
     * Tests the tags field, not getTags(). A stream without explicit tags therefore gets the
     * stream factory only until getTags() has been called. After that, the stored default tag
     * sends it down the tag path.
     */
    public SMArticleFactory createFactory() {
            return (tags != null)
                    ? SMArticleFactory.getFactoryForTags(streamId, getTags())
                    : SMArticleFactory.getFactoryForStream(streamId);
        }


    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubtext() {
        return subtext;
    }

    public void setSubtext(String subtext) {
        this.subtext = subtext;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public boolean isWeightLocked() {
        return weightLocked;
    }

    public void setWeightLocked(boolean weightLocked) {
        this.weightLocked = weightLocked;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean isShow) {
        this.show = isShow;
    }

    public boolean isShowLocked() {
        return showLocked;
    }

    public void setShowLocked(boolean showLocked) {
        this.showLocked = showLocked;
    }

    public String getWidth() {
        return width;
    }

    public String getActionType() {
        return actionType;
    }

    public String getActionId() {
        return actionId;
    }

    public ArrayList<SMMembership> getMembershipList() {
        return membershipList;
    }

    public void setMembershipList(ArrayList<SMMembership> membershipList) {
        this.membershipList = membershipList;
    }

    /**
     * Returns the first membership whose author id equals authorId, or null when none match.
     * membershipList and each membership's author id must be non-null, or this throws
     * NullPointerException.
     */
    public SMMembership getMembershipByAuthorId(String authorId) {
        Iterator<SMMembership> iterator = membershipList.iterator();
        SMMembership membership;
        while (iterator.hasNext()) {
            membership = iterator.next();
            if (membership.getAuthorId().equals(authorId)) {
                return membership;
            }
        }
        return null;
    }

    /**
     * EnumUtils.isValidEnum matches constant names case-sensitively and returns false for a null
     * actionType.
     */
    public boolean isSupportedActionType() {
        return EnumUtils.isValidEnum(SMBanner.SMBannerActionType.class, actionType);
    }
}
