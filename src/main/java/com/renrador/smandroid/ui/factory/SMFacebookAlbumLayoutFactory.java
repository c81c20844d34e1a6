/*
 * Fills the footer of a Facebook album card on top of the default article layout. After the
 * parent's setup, a photo count is shown when the album has images, and the album title is shown
 * as the footer subtitle when it is non-empty. Either case also reveals the footer top area and
 * the subtitle gap. Nothing here hides a view, so whatever the parent set up stays unless one of
 * these branches overrides it.
 */
package com.renrador.smandroid.ui.factory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.data.dom.article.SMArticleFacebookAlbum;
import com.renrador.smandroid.ui.activity.BroadsheetActivity;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class SMFacebookAlbumLayoutFactory extends SMDefaultLayoutFactory<SMArticleFacebookAlbum> {

    public SMFacebookAlbumLayoutFactory(BroadsheetActivity activity,
            ViewGroup container) {
        super(activity, container);
    }

    @Override
    protected void setUpLayoutData(SMArticleFacebookAlbum article, View articleLayout) {

        // Runs the default setup first, so the footer changes below are applied after it.
        super.setUpLayoutData(article, articleLayout);

        // The count is worked out before the emptiness check, but the null case never reaches the
        // format call because that branch is skipped. With 3 images, for example, the value 3 is
        // formatted into text_photos_count.
        Integer count = article.getImages() == null ? null : article.getImages().size();
        if(CollectionUtils.isNotEmpty(article.getImages())) {

            ((TextView) articleLayout.findViewById(R.id.article_footer_title)).setText(activity.getString(R.string.text_photos_count, count));
            ((TextView) articleLayout.findViewById(R.id.article_footer_title)).setVisibility(View.VISIBLE);
            articleLayout.findViewById(R.id.article_footer_top).setVisibility(View.VISIBLE);
            articleLayout.findViewById(R.id.article_footer_subtitle_gap).setVisibility(View.VISIBLE);

        }

        String subtitle = article.getTitle();
        if(StringUtils.isNotEmpty(subtitle)) {
            ((TextView) articleLayout.findViewById(R.id.article_footer_subtitle)).setText(subtitle);
            ((TextView) articleLayout.findViewById(R.id.article_footer_subtitle)).setVisibility(View.VISIBLE);
            // Either branch makes the footer top and gap visible, so an album with only a title
            // still gets its footer; setting them twice when both apply is harmless.
            articleLayout.findViewById(R.id.article_footer_top).setVisibility(View.VISIBLE);
            articleLayout.findViewById(R.id.article_footer_subtitle_gap).setVisibility(View.VISIBLE);
            
        }
    }
    

}
