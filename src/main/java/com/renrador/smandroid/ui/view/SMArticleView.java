/*
 * Lets views with different base classes expose the SMArticle they are bound to.
 */
package com.renrador.smandroid.ui.view;

import com.renrador.smandroid.data.dom.article.SMArticle;

public interface SMArticleView {
    public SMArticle getArticle();
    public void setArticle(SMArticle article);
}
