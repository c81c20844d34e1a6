/*
 * Shows a swipeable full-screen gallery of article images passed in through the launching intent.
 * onCreate first calls getDataFromIntent to fill the image array, start index, title, username and
 * optional background bitmap, then builds the pager from those fields. The footer shows either the
 * given username or, without one, details of the current image set up through
 * SMDefaultLayoutFactory. With more than one image, a page listener keeps that footer and any
 * event-map page title in step with the selected page.
 */
package com.renrador.smandroid.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.data.dom.article.ISMArticleImageSet;
import com.renrador.smandroid.data.dom.article.SMArticleImage;
import com.renrador.smandroid.data.dom.resource.SMEvent;
import com.renrador.smandroid.ui.adapter.ImageViewerPagerAdapter;
import com.renrador.smandroid.ui.factory.SMDefaultLayoutFactory;
import com.renrador.smandroid.ui.view.SMViewPager;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_image_viewer)
public class ImageViewerActivity extends AbstractBaseActivity {

    /**
     * Extra keys read by getDataFromIntent: the article extra may hold a whole image set or a
     * single image, and the background extra holds a Bitmap.
     */
    public static final String INTENT_ARTICLE = "article";
    public static final String INTENT_INDEX = "index";
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_USERNAME = "username";
    public static final String INTENT_BACKGROUND = "background";
    
    private static final int OFF_SCREEN_PAGE_LIMIT = 0;

    /**
     * Page shown first; defaults to 0 when the intent has no index extra.
     */
    private int index;
    private Bitmap background;
    private String title;
    private String username;
    @InjectView(R.id.image_viewer) private View view;
    @InjectView(R.id.image_viewer_pager) private SMViewPager pager;
    
    @InjectView(R.id.image_viewer_title) private TextView titleView;
    
    @InjectView(R.id.article_footer_username) private TextView usernameView;
    @InjectView(R.id.article_footer_bottom) private View footerBottom;    
    @InjectView(R.id.article_footer_img) private View footerImgView;
    
    /**
     * Images for the pager; stays null when the article extra is neither an image set nor a single
     * image, which ArrayUtils.isNotEmpty treats as empty.
     */
    private SMArticleImage[] imageArticles;
    
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because every step below reads the fields it fills.
        getDataFromIntent();        
        
        if (background != null) {
            BitmapDrawable bgDrawable = new BitmapDrawable(getResources(), background);
            // View.setBackground exists only from API 16, so older devices take the deprecated
            // setBackgroundDrawable path; the NewApi suppression covers this guarded call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(bgDrawable);
            } else {
                view.setBackgroundDrawable(bgDrawable);
            }
        }
        
        pager.setAdapter(new ImageViewerPagerAdapter(this, pager, imageArticles));
        // The start page is selected before any page listener is attached, so no callback fires
        // for it; its footer and map title are set explicitly further down.
        pager.setCurrentItem(index);
        pager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);
        
        if (StringUtils.isNotBlank(title)) {
            setTitle(title);
        }
        
        if (StringUtils.isNotBlank(username)) {
            setUsername(username);
        }
        
        if (ArrayUtils.isNotEmpty(imageArticles)) {
            // With a username the footer shows that name instead, so the per-image footer setup is
            // skipped here and on every page change.
            if (StringUtils.isBlank(username)) {
                SMDefaultLayoutFactory.setupFooterBottom(view, imageArticles[pager.getCurrentItem()], mActivity, sharingService);
            }
            view.findViewById(R.id.article_footer_bottom).setBackgroundResource(R.color.transparent);
            // A single image cannot change page, so only multi-image sets get a listener.
            if (imageArticles.length > 1) {
                
                // Special case: if the image-set is an Event map image, set the title initially to the current image page title
                if (imageArticles[pager.getCurrentItem()] instanceof SMEvent.MapImage) {
                    // For an event map this replaces any title taken from the intent.
                    setTitle(((SMEvent.MapImage) imageArticles[pager.getCurrentItem()]).getPageTitle());
                }
                
                pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        SMArticleImage article = imageArticles[pager.getCurrentItem()];
                        if (StringUtils.isBlank(username)) {
                            SMDefaultLayoutFactory.setupFooterBottom(view, article, mActivity, sharingService);
                        }
                        // Special case: if the image-set is an Event map image, set the title to the current image page title
                        if (article instanceof SMEvent.MapImage) {
                            setTitle(((SMEvent.MapImage) article).getPageTitle());
                        }
                    }
                    
                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }
                    
                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                    
                });
            }
        }
    }    
    
    public void setTitle(String title) {
        titleView.setText(title);
    }
    
    /**
     * Puts the name in the footer, hides the footer image and makes the footer background
     * transparent, the same background change onCreate applies.
     */
    public void setUsername(String username) {
        usernameView.setText(username);
        footerImgView.setVisibility(View.GONE);
        footerBottom.setBackgroundResource(R.color.transparent);
    }
    
    private void getDataFromIntent() {
        Serializable articleDataObject = getIntent().getSerializableExtra(INTENT_ARTICLE);
        // An image set is copied into an array via toArray; a lone image is wrapped as a
        // one-element array.
        if (articleDataObject instanceof ISMArticleImageSet) {
            imageArticles = 
                    ((ISMArticleImageSet) articleDataObject).getImages().toArray(new SMArticleImage[0]);
        } else if (articleDataObject instanceof SMArticleImage) {
            imageArticles = new SMArticleImage[] { (SMArticleImage) articleDataObject };
        }
        index = getIntent().getIntExtra(INTENT_INDEX, 0);
        title = getIntent().getStringExtra(INTENT_TITLE);
        username = getIntent().getStringExtra(INTENT_USERNAME);
        Parcelable bgParcelable = getIntent().getParcelableExtra(INTENT_BACKGROUND);
        if (bgParcelable != null && bgParcelable instanceof Parcelable) {
            background = (Bitmap) bgParcelable;
        }
    }
    
    @Override
    public void onBackPressed() {
        finish();
    }
}
