/*
 * Renders a Twitter article as a card. When the tweet carries media, addView builds the card from
 * one chosen media item instead of the tweet. A suitable video goes through a new video factory
 * with a grey Twitter icon in its header, and anything else goes through a plain default factory.
 * Because those are separate factory instances, the styling overrides in this class do not apply
 * to them. Only a tweet without media reaches the parent's addView. The overrides then turn its
 * texts and separator black, clear its footer backgrounds and colour regular-expression matches in
 * the tweet text.
 */
package com.renrador.smandroid.ui.factory;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.data.dom.article.SMArticle;
import com.renrador.smandroid.data.dom.article.SMArticleImage;
import com.renrador.smandroid.data.dom.article.SMArticleTwitter;
import com.renrador.smandroid.ui.activity.BroadsheetActivity;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class SMTweetLayoutFactory extends SMDefaultLayoutFactory<SMArticleTwitter> {

    public SMTweetLayoutFactory(BroadsheetActivity activity,
            ViewGroup container) {
        super(activity, container);
    }

    @Override
    public View addView(SMArticleTwitter article, SMArticleLayoutFactory.ArticlePosition position) {

        // A null list skips straight to the parent. An empty list leaves media null and ends up
        // there too.
        List<SMArticle> medialist = article.getMedia();
        if(medialist != null) {

             // pick the first media, or the last video if there is one
            SMArticle media = null;
            SMArticle.SMArticleType[] smArticleVideoTypes = {SMArticle.SMArticleType.VIMEOVIDEO, SMArticle.SMArticleType.YOUTUBEVIDEO, SMArticle.SMArticleType.BRIGHTCOVE};
            // The first item is always taken, and a later item replaces it only if it has a video
            // type. For example, [photo, YouTube, Vimeo] ends on the Vimeo item, [YouTube, photo]
            // keeps the YouTube item, and [photo, photo] keeps the first photo.
            for(SMArticle mediaLoop: medialist) {
                if(media == null) {
                    media = mediaLoop;
                    continue;
                }

                // set if type video
                if(ArrayUtils.contains(smArticleVideoTypes, mediaLoop.getItemType())) {
                    media = mediaLoop;
                }
            }

            // get image or videolayout if it exists
            if(media != null) {
                // The video factory is typed to SMArticleImage, so both the class check and a
                // video type are needed. A video-typed item of another class falls through to the
                // default factory below.
                if(media instanceof SMArticleImage && ArrayUtils.contains(smArticleVideoTypes, media.getItemType())) {

                    // copy the tweet author onto the media
                    media.setAuthor(article.getAuthor());
                    View tweetLayout =  new SMVideoLayoutFactory(activity, container).addView((SMArticleImage) media, position);
                    ((TextView) tweetLayout.findViewById(R.id.article_header_icon_text)).setText(activity.getString(R.string.ion_social_twitter));
                    ((TextView) tweetLayout.findViewById(R.id.article_header_icon_text)).setTextColor(activity.getResources().getColor(R.color.lightgrey));
                    tweetLayout.findViewById(R.id.article_header_icon_text).setVisibility(View.VISIBLE);
                    return tweetLayout;
                }

                // Non-video media is rendered by a default factory typed to SMArticle, so it looks
                // like an ordinary article card.
                return new SMDefaultLayoutFactory<SMArticle>(activity, container).addView(media, position);
            }
        }

        return super.addView(article, position);
    }

    /**
     * setBackground exists only from API 16, and the SDK check below routes older devices to
     * setBackgroundDrawable. Both calls clear the background with null.
     */
    @SuppressLint("NewApi")
    @Override
    protected void setUpLayoutParams(RelativeLayout articleLayout, SMArticleLayoutFactory.ArticlePosition position) {
        super.setUpLayoutParams(articleLayout, position);

        // set colour for text and separator
        int color = activity.getResources().getColor(R.color.black);
        ((TextView) articleLayout.findViewById(R.id.article_image_text)).setTextColor(color);
        ((TextView) articleLayout.findViewById(R.id.article_footer_subtitle)).setTextColor(color);
        ((TextView) articleLayout.findViewById(R.id.article_footer_title)).setTextColor(color);
        ((TextView) articleLayout.findViewById(R.id.article_footer_username)).setTextColor(color);
        ((TextView) articleLayout.findViewById(R.id.article_footer_icon)).setTextColor(color);
        articleLayout.findViewById(R.id.article_footer_separator).setBackgroundColor(color);

        if (Build.VERSION.SDK_INT >= 16) {
            articleLayout.findViewById(R.id.article_footer_top).setBackground(null);
            articleLayout.findViewById(R.id.article_footer_bottom).setBackground(null);
            articleLayout.findViewById(R.id.article_footer_separator_frame).setBackground(null);
        } else {
            articleLayout.findViewById(R.id.article_footer_top).setBackgroundDrawable(null);
            articleLayout.findViewById(R.id.article_footer_bottom).setBackgroundDrawable(null);
            articleLayout.findViewById(R.id.article_footer_separator_frame).setBackgroundDrawable(null);

        }
    }

    @Override
    protected void setUpLayoutData(SMArticleTwitter article, View articleLayout) {
        super.setUpLayoutData(article, articleLayout);

        // render text
        String text = article.getText();
        // Blank or null text leaves the text view as the parent set it.
        if (StringUtils.isNotBlank(text)) {

            // highlight matches of the highlight regexp
            Spanned spanned = Html.fromHtml(text);
            String plainStr = spanned.toString();

            SpannableString spannableString = new SpannableString(plainStr);
            Pattern pattern = Pattern.compile(SMAndroidConstants.ARTICLE_TWEET_HIGHLIGHT_REGEXP, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            // Matching ignores case and runs on the original string, so the match offsets are
            // the span offsets.
            Matcher matcher = pattern.matcher(plainStr);
            // Each non-overlapping match gets its own colour span. A match covering characters 6
            // to 9, for example, gives start 6 and end 10, and the exclusive flags stop the colour
            // spreading to text inserted at either edge.
            while (matcher.find()) {
                spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.B)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            TextView textView = ((TextView) articleLayout.findViewById(R.id.article_image_text));
            textView.setText(spannableString);
        }
    }
}
