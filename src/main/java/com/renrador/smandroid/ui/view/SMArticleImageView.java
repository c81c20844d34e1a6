/*
 * An ImageView that also holds an SMArticle, so code that has the view through the SMArticleView
 * interface can read or replace the article bound to it.
 */
package com.renrador.smandroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renrador.smandroid.data.dom.article.SMArticle;

public class SMArticleImageView extends ImageView implements SMArticleView {

    /**
     * Null until setArticle is called; the setter only stores the reference and does not change
     * the image shown.
     */
    private SMArticle article;


    public SMArticleImageView(Context context) {
        super(context);
    }

    public SMArticleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SMArticleImageView(Context context, AttributeSet attrs, int defStyle) {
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
