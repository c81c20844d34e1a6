/*
 * Android LinearLayout that can carry a reference to a node view, so code holding only the layout
 * can reach the node view; the reference stays null until set.
 */
package com.lanmeza.boltbml.dom.bml.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BBBmlNodeLayout extends LinearLayout {

    private BBBmlNodeView bmlNodeView;

    public BBBmlNodeLayout(Context context) {
        super(context);
    }

    public BBBmlNodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BBBmlNodeView getBmlNodeView() {
        return bmlNodeView;
    }

    public void setBmlNodeView(BBBmlNodeView bmlNodeView) {
        this.bmlNodeView = bmlNodeView;
    }
}
