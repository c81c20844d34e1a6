/*
 * Turns SMArticle objects into views inside one container by choosing a type-specific layout
 * factory for each article. addView walks the given articles in order. Articles go in as TOP while
 * the container is still empty and as BOTTOM after that. Results come back in an array that
 * matches the input order.
 */
package com.renrador.smandroid.ui.factory;

import android.view.View;
import android.view.ViewGroup;

import com.renrador.smandroid.data.dom.article.SMArticle;
import com.renrador.smandroid.data.dom.article.SMArticle.SMArticleType;
import com.renrador.smandroid.data.dom.article.SMArticleBlog;
import com.renrador.smandroid.data.dom.article.SMArticleEvent;
import com.renrador.smandroid.data.dom.article.SMArticleFacebookAlbum;
import com.renrador.smandroid.data.dom.article.SMArticleImage;
import com.renrador.smandroid.data.dom.article.SMArticleTwitter;
import com.renrador.smandroid.ui.activity.BroadsheetActivity;

import java.util.HashSet;
import java.util.Set;

import roboguice.util.Ln;

public class SMArticleLayoutFactory {

    /**
     * The set of article types listed as supported, filled once when the class loads.
     */
    public static final Set<SMArticleType> SUPPORTED_TYPES = new HashSet<SMArticleType>();

    public enum ArticlePosition {TOP, MIDDLE, BOTTOM };

    /**
     * The activity
     */
    protected BroadsheetActivity activity;

    /**
     * The container for holding articles
     */
    protected ViewGroup container;

    static {
        // A HashSet ignores the repeated TWEET entry, so the set holds each type once.
        SUPPORTED_TYPES.add(SMArticleType.INSTAGRAM);
        SUPPORTED_TYPES.add(SMArticleType.TWEET);
        SUPPORTED_TYPES.add(SMArticleType.YOUTUBEVIDEO);
        SUPPORTED_TYPES.add(SMArticleType.VIMEOVIDEO);
        SUPPORTED_TYPES.add(SMArticleType.IMAGE);
        SUPPORTED_TYPES.add(SMArticleType.TWEET);
        SUPPORTED_TYPES.add(SMArticleType.BLOGCOLLECTED);
        SUPPORTED_TYPES.add(SMArticleType.FACEBOOKALBUM);
        SUPPORTED_TYPES.add(SMArticleType.EVENT);
    }

    /**
     *
     * @param container - The container which to insert the articles into.
     */
    public SMArticleLayoutFactory(BroadsheetActivity activity, ViewGroup container) {
        this.container = container;
        this.activity = activity;
    }

    /**
     * Returns one slot per input article at the same index. A slot stays null when the type has no
     * case below or building its view throws.
     */
    public View[] addView(SMArticle... articles) {
        View[] articlesViews = new View[articles.length];
        for(int i = 0; i < articles.length; i ++) {
            final SMArticle article = articles[i];
            View articleView = null;
            ArticlePosition position;
            // Checked again for each article, so the result depends on what the container holds at
            // that moment.
            if(container.getChildCount() > 0) {
                position = ArticlePosition.BOTTOM;
            } else {
                position = ArticlePosition.TOP;
            }
            try {
                // Each case builds a fresh factory and casts the article to the class that factory
                // expects. If an article's class does not match its type, the cast throws and the
                // catch below handles it.
                switch (article.getItemType()) {
                case INSTAGRAM:
                case IMAGE:
                    articleView = new SMDefaultLayoutFactory<>(activity, container).addView(article, position);
                    break;
                case TWEET:
                    articleView = new SMTweetLayoutFactory(activity, container).addView((SMArticleTwitter) article, position);
                    break;
                case BRIGHTCOVE:
                case YOUTUBEVIDEO:
                case VIMEOVIDEO:
                    articleView = new SMVideoLayoutFactory(activity, container).addView((SMArticleImage) article, position);
                    break;
                case FACEBOOKALBUM:
                    articleView = new SMFacebookAlbumLayoutFactory(activity, container).addView((SMArticleFacebookAlbum) article, position);
                    break;
                case BLOGCOLLECTED:
                    // Blog articles are added without a position argument.
                    articleView = new SMBlogLayoutFactory(activity, container).addView((SMArticleBlog) article);
                    break;
                case EVENT:
                    articleView = new SMEventLayoutFactory(activity, container).addView((SMArticleEvent) article, position);
                    break;
                }
                articlesViews[i] = articleView;
            } catch(Exception e) {
                // The failure is only logged with the article id. The loop then moves on to the
                // next article.
                Ln.e(e, "Failed to generate article. Article id:%s;", article.getArticleId());
            }
        }
        
        return articlesViews;
    }
}
