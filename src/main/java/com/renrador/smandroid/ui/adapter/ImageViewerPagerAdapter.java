/*
 * Supplies the pages of a full-screen image viewer, each page showing one SMArticleImage as a
 * screen-wide square image with the article footer beneath it. The constructor works out once how
 * much vertical space a page's content may use. instantiateItem then uses that figure to size each
 * page's collapsible description panel. Tapping the image finishes the hosting activity, and
 * expanding the panel dims the image.
 */
package com.renrador.smandroid.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.data.delegate.ImageViewDelegate;
import com.renrador.smandroid.data.dom.article.SMArticleImage;
import com.renrador.smandroid.data.factory.SMImageFactory;
import com.renrador.smandroid.sharing.SMSharingService;
import com.renrador.smandroid.ui.activity.AbstractBaseActivity;
import com.renrador.smandroid.ui.factory.SMDefaultLayoutFactory;
import com.renrador.smandroid.ui.utils.DisplayUnit;
import com.renrador.smandroid.ui.utils.ViewUtils;
import com.renrador.smandroid.ui.view.ExpandablePanel;
import com.renrador.smandroid.ui.view.SMViewPager;

import roboguice.util.Ln;

/**
 * Class: ImageViewerPagerAdapter
 * Pager adapter for viewing a large scale image with description.
 */
public class ImageViewerPagerAdapter extends SimplePagerAdapter {

    /**
     * Instance of SMViewPager which holds this adapter
     */
    private SMViewPager pager;

    /**
     * Instance of BaseActivity base activity for this adapter
     */
    private AbstractBaseActivity baseActivity;

    /**
     * Content height
     */
    private final int contentHeight;

    /**
     * Common margin
     */
    private final int dimenGapM;

    /**
     * Instance of LayoutInflater
     */
    private LayoutInflater inflater;

    /**
     * Instances of SMArticleImage shown by this pager
     */
    private SMArticleImage[] imageArticles = new SMArticleImage[0];

    /**
     * Instance of Point that wraps screen's width and height
     */
    private Point screenSize;

    /**
     * Constructor
     * @param baseActivity instance of BaseActivity
     * @param pager instance of SMViewPager which holds this adapter
     * @param imageArticles instances of SMArticleImage shown by this pager
     */
    public ImageViewerPagerAdapter(final AbstractBaseActivity baseActivity, SMViewPager pager, SMArticleImage... imageArticles) {

        super(baseActivity);

        this.pager = pager;
        this.baseActivity = baseActivity;
        this.inflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null varargs array keeps the empty default, so getCount returns 0 instead of failing.
        if(imageArticles != null) {
            this.imageArticles = imageArticles;
        }
        this.screenSize = ViewUtils.getScreenSize();
        // Screen height minus status bar, action bar, a 35dp band and two gap_m margins. For
        // example, 1920 - 75 - 168 - 105 (35dp) - 2*24 = 1524 px of contentHeight.
        int h = screenSize.y;
        h -= getStatusBarHeight(baseActivity); // status bar height
        h -= baseActivity.getResources().getDimensionPixelSize(R.dimen.fixed_action_bar_height); // action bar height

        int maxHeight = DisplayUnit.DP.toPixels(35);
        this.dimenGapM = baseActivity.getResources().getDimensionPixelSize(R.dimen.gap_m);
        h -= (maxHeight + dimenGapM * 2);

        this.contentHeight = h;
    }

    @Override public int getCount() { return this.imageArticles.length; }

    /**
     * Reads the platform's own status_bar_height dimension by name.
     */
    public int getStatusBarHeight(Activity activity) {
        int result = 0;
        int resourceId = activity.getResources()  .getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, so the height then counts as 0.
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
        Ln.d("instanciateItem(...,%s)", position);
        // The position indexes the article array directly, so it must lie in 0..getCount()-1.
        final SMArticleImage article = imageArticles[position];
        // The page is inflated without a parent, so it gets the container's layout params only
        // when it is added at the end.
        final View view = inflater.inflate(R.layout.image_viewer_item, null);
        final View progressBar = view.findViewById(R.id.imagedetail_progressbar);
        // The spinner stays visible until the load delegate reports success; only the success
        // override below hides it.
        progressBar.setVisibility(View.VISIBLE);
        final ImageView imageView = (ImageView) view.findViewById(R.id.imagedetail_image);
        // r must be RelativeLayout. See image_viewer_item.xml
        RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
        // Width and height both take the screen width, making the image a square, e.g. 1080x1080
        // on a 1080 px wide screen.
        r.width = screenSize.x;
        r.height = r.width;
        imageView.setLayoutParams(r);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                baseActivity.finish();
            }
        });
        SMImageFactory.getFactory().getImage(article.getImageURL(), new ImageViewDelegate(activity, imageView, false) {
            private static final long serialVersionUID = -7528929881917006879L;
            public void success(Bitmap response) {
                // The superclass handles the bitmap first, and the spinner is hidden only after
                // that.
                super.success(response);
                progressBar.setVisibility(View.GONE);
            }
        },activity);
        SMDefaultLayoutFactory.setupFooterTop(view, article, baseActivity, new SMSharingService(baseActivity));

        TextView descTextView = (TextView) view.findViewById(R.id.article_footer_subtitle);
        // Lifts any height cap on the description, so the text can lay out at full length.
        descTextView.setMaxHeight(Integer.MAX_VALUE);

        // setup pager
        if(pager.getAdapter().getCount() > 1) {
            // Shown only for multi-page viewers: the text gets the 1-based page and the total,
            // e.g. position 2 of 5 gives 3 and 5.
            View v = view.findViewById(R.id.article_footer_status);
            ((TextView)v).setText(baseActivity.getString(R.string.text_imagedetail_status
                    , position + 1, pager.getAdapter().getCount()));
            v.setVisibility(View.VISIBLE);
            view.findViewById(R.id.article_footer_status_gap).setVisibility(View.VISIBLE);
        }

        ExpandablePanel expandablePanel = (ExpandablePanel) view.findViewById(R.id.article_footer_expandable_panel);
        // Whatever height remains below the square image. With the numbers above, 1524 - 1080 - 24
        // = 420 px, or 360 px once 20dp (60 px) is taken for the status line.
        int expPanelHeight = contentHeight - screenSize.x - dimenGapM;
        if(pager.getAdapter().getCount() > 1) {
            expPanelHeight -= DisplayUnit.DP.toPixels(20);
        }
        expandablePanel.setCollapsedHeight(expPanelHeight);
        expandablePanel.setOnExpandListener(new ExpandablePanel.DefaultOnExpandListener() {
            @Override public void onExpand(View handle, View content) {
                alpha(1.0f, 0.3f);
            }
            @Override public void onCollapse(View handle, View content) {
                alpha(0.3f, 1.0f);
            }
            private void alpha(float a1, float a2) {
                AlphaAnimation an = new AlphaAnimation(a1, a2);
                // The fade uses the panel's own animation duration. Fill-after keeps the image at
                // 0.3 alpha while the panel is open.
                an.setDuration(expandablePanel.getAnimationDuration());
                an.setFillAfter(true);
                imageView.startAnimation(an);
            }
        });
        // The view itself is returned as the page's key object.
        container.addView(view);
        return view;
    }
}
