/*
 * Event article subtype that adds no behavior of its own; item type, id and banner image come from
 * SMArticleEvent.
 */
package com.renrador.smandroid.data.dom.article;

import com.renrador.smandroid.data.dom.resource.SMEvent;

public class SMArticleEventBroadsheetPage extends SMArticleEvent {

    private static final long serialVersionUID = -2118921441113758194L;

    public SMArticleEventBroadsheetPage() {

    }

    public SMArticleEventBroadsheetPage(SMEvent event) {
        super(event);
    }
}
