package com.renrador.smandroid.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.ui.factory.SMFontFactory;

import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

/**
 * TextView that takes a font asset name from the font attribute of the TextViewPlus styleable,
 * or from setCustomFont, and applies it through SMFontFactory.
 */
public class TextViewPlus extends TextView {

    /**
     * With no attributes, the default typeface stays until setCustomFont is called.
     */
    public TextViewPlus(Context context) {
        super(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs, 0);
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs, defStyle);
    }

    private void setCustomFont(Context ctx, AttributeSet attrs, int defStyle) {
        if (isInEditMode()) {
            return;
        }
        TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.TextViewPlus, defStyle, 0);
        String customFont = typedArray.getString(R.styleable.TextViewPlus_font);
        typedArray.recycle();
        setCustomFont(ctx, customFont);
    }

    /**
     * Returns true only when a typeface was applied. A blank name or a missing font leaves the
     * typeface unchanged and returns false.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        if (StringUtils.isBlank(asset)) {
            return false;
        }
        Typeface tf;
        try {
            tf = SMFontFactory.getInstance().getFont(asset);
        } catch (Exception e) {
            Ln.e(e, "Could not get typeface %s.", asset);
            return false;
        }
        setTypeface(tf);
        return true;
    }
}
