/*
 * Article wrapping an SMEvent, typed EVENT, whose image is the event's banner.
 */
package com.renrador.smandroid.data.dom.article;

import com.renrador.smandroid.data.dom.resource.SMEvent;

public class SMArticleEvent extends SMArticleImage {

    private static final long serialVersionUID = 9020440831109770811L;

    public SMArticleEvent() {
    }

    public SMArticleEvent(SMEvent smEvent) {
        super();

        // The event's id becomes articleId, so SMArticle's equals and hashCode match events by
        // that id.
        this.articleId = smEvent.getId().toString();
        this.event = smEvent;
    }

    @Override
    public SMArticleType getItemType() {
        return SMArticleType.EVENT;
    }

    private SMEvent event;

    public SMEvent getEvent() {
        return event;
    }

    public void setEvent(SMEvent event) {
        this.event = event;
    }

    @Override
    public String getImageURL() {
        // Needs event set; the no-argument constructor leaves it null.
        return event.getBannerImageUrl();
    }
}
