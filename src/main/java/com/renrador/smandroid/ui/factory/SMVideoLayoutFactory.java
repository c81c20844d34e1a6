/*
 * Turns a video article into a card by reusing the default image card. Layout setup reveals the
 * play overlay and places the image above the bottom footer. Data setup shows the cleaned-up title
 * as an HTML-rendered subtitle. The tweet factory also builds its video cards through this class.
 */
package com.renrador.smandroid.ui.factory;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.data.dom.article.SMArticleImage;
import com.renrador.smandroid.ui.activity.BroadsheetActivity;

import org.apache.commons.lang3.StringUtils;

public class SMVideoLayoutFactory extends SMDefaultLayoutFactory<SMArticleImage> {


    public SMVideoLayoutFactory(BroadsheetActivity activity,
            ViewGroup container) {
        super(activity, container);
    }

    @Override
    protected void setUpLayoutParams(RelativeLayout articleLayout, SMArticleLayoutFactory.ArticlePosition position) {
        super.setUpLayoutParams(articleLayout, position);

        // Show Play button
        articleLayout.findViewById(R.id.article_image_play).setVisibility(View.VISIBLE);
        View v = articleLayout.findViewById(R.id.article_image_img);
        // getLayoutParams is typed as ViewGroup.LayoutParams, so this copy constructor carries
        // over only width and height; any earlier rules or margins on the image are not copied.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(v.getLayoutParams());
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.article_footer_bottom);
        v.setLayoutParams(layoutParams);
    }

    @Override
    protected void setUpLayoutData(SMArticleImage article, View articleLayout) {
        super.setUpLayoutData(article, articleLayout);

        // show subtitle
        String subtitle = StringUtils.trim(StringUtils.removeStart(StringUtils.trim(article.getTitle()), "Channel Example //"));
        if(StringUtils.isNotBlank(subtitle)) {
            ((TextView) articleLayout.findViewById(R.id.article_footer_subtitle)).setText(Html.fromHtml(subtitle));
            ((TextView) articleLayout.findViewById(R.id.article_footer_subtitle)).setVisibility(View.VISIBLE);
            // Only the footer top is revealed here, unlike the album card, which also shows the
            // subtitle gap.
            articleLayout.findViewById(R.id.article_footer_top).setVisibility(View.VISIBLE);
        }
    }

}
