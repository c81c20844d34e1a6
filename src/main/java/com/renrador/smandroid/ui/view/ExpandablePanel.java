package com.renrador.smandroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Vertical panel that shows at most its collapsed height of its content and, when tapped, grows
 * (animated) to its full height; a second tap collapses it again. The panel itself is the handle
 * and its first child the content. Content that fits the collapsed height, or a collapsed height
 * not set (0), shows in full and does not toggle.
 */
public class ExpandablePanel extends LinearLayout {

    private static final int ANIMATION_DURATION = 500;

    /**
     * Told after each expand or collapse starts.
     */
    public interface OnExpandListener {
        void onExpand(View handle, View content);

        void onCollapse(View handle, View content);
    }

    /**
     * Does nothing; override the callbacks wanted.
     */
    public static class DefaultOnExpandListener implements OnExpandListener {
        @Override
        public void onExpand(View handle, View content) {
        }

        @Override
        public void onCollapse(View handle, View content) {
        }
    }

    private int collapsedHeight = 0;
    private int fullHeight = 0;
    private boolean expanded = false;
    /** The height the panel is drawn at while an animation runs, or -1. */
    private int animatedHeight = -1;
    private OnExpandListener listener = new DefaultOnExpandListener();

    public ExpandablePanel(Context context) {
        this(context, null);
    }

    public ExpandablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setCollapsedHeight(int collapsedHeight) {
        this.collapsedHeight = Math.max(0, collapsedHeight);
        requestLayout();
    }

    public void setOnExpandListener(OnExpandListener listener) {
        this.listener = listener != null ? listener : new DefaultOnExpandListener();
    }

    public int getAnimationDuration() {
        return ANIMATION_DURATION;
    }

    public boolean isExpanded() {
        return expanded;
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : this;
    }

    /**
     * Expands a collapsed panel or collapses an expanded one.
     */
    public void toggle() {
        if (!expanded && (collapsedHeight <= 0 || fullHeight <= collapsedHeight)) {
            return;
        }
        expanded = !expanded;
        final int from = getHeight();
        final int to = expanded ? fullHeight : collapsedHeight;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                animatedHeight = interpolatedTime >= 1f ? -1 : (int) (from + (to - from) * interpolatedTime);
                requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(ANIMATION_DURATION);
        startAnimation(animation);
        if (expanded) {
            listener.onExpand(this, getContent());
        } else {
            listener.onCollapse(this, getContent());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The full height is what the children want with no height limit.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        fullHeight = getMeasuredHeight();
        int height;
        if (animatedHeight >= 0) {
            height = animatedHeight;
        } else {
            height = expanded || collapsedHeight <= 0 ? fullHeight : Math.min(fullHeight, collapsedHeight);
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }
}
