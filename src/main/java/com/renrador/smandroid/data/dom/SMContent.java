/*
 * Plain data holder for one content batch: a list of articles together with the earliest and
 * latest modification dates and a content checksum. Every field has a getter and setter except
 * contentChecksum, which can only be read.
 */
package com.renrador.smandroid.data.dom;

import com.renrador.smandroid.data.dom.article.SMArticle;

import java.util.ArrayList;
import java.util.Date;

/**
 * A collection of content that will be in the app.
 *
 */
public class SMContent {

    private Date earliestModified;
    private Date lastModified;
    private String contentChecksum;
    private ArrayList<SMArticle> contentItem;

    public ArrayList<SMArticle> getContentItem() {
        return contentItem;
    }

    public void setContentItem(ArrayList<SMArticle> contentItem) {
        this.contentItem = contentItem;
    }

    public Date getEarliestModified() {
        return earliestModified;
    }

    public void setEarliestModified(Date earliestModified) {
        this.earliestModified = earliestModified;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public String getContentChecksum() {
        return contentChecksum;
    }
}
