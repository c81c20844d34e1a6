/*
 * A RelativeLayout that also holds an SMArticle, so code that has it through the SMArticleView
 * interface can read or replace the article bound to the layout.
 */
package com.renrador.smandroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renrador.smandroid.data.dom.article.SMArticle;

public class SMArticleRelativeLayout extends RelativeLayout implements SMArticleView {

    /**
     * Null until setArticle is called; setting it only stores the reference and leaves the
     * layout's children and drawing unchanged.
     */
    private SMArticle article;

    public SMArticleRelativeLayout(Context context) {
        super(context);
    }

    public SMArticleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SMArticleRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public SMArticle getArticle() {
        return article;
    }

    @Override
    public void setArticle(SMArticle article) {
        this.article = article;
    }
}
