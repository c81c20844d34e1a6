/*
 * Radio button that sets its typeface from a font name given in layout attributes and loads it
 * through SMFontFactory. The two-argument constructor reads the name from the TextViewPlus
 * styleable. The three-argument constructor reads it from R.attr.font with the given default
 * style. The one-argument constructor sets no custom font.
 */
package com.renrador.smandroid.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.renrador.smandroid.R;
import com.renrador.smandroid.ui.factory.SMFontFactory;

import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

public class SMRadioButton extends AppCompatRadioButton {

    public SMRadioButton(Context context) {
        super(context);
    }

    public SMRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setCustomFont(context, attrs);
    }

    public SMRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setCustomFont(context, attrs, defStyle);
    }

    private void setCustomFont(Context ctx, AttributeSet attrs) {
        TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
        // index of the font attribute within TextViewPlus
        String customFont = typedArray.getString(1);
        // A typed array must be recycled once read, so the font name is copied out before the
        // recycle.
        typedArray.recycle();
        if(customFont != null) {
            setCustomFont(ctx, customFont);
        }
    }

    private void setCustomFont(Context ctx, AttributeSet attrs, int defStyle) {
        int[] attrsResourceIdArray = new int[] { R.attr.font };
        int font_offset = 0;

        TypedArray array = ctx.obtainStyledAttributes(attrs, attrsResourceIdArray, 0, defStyle);
        String myfont = array.getString(font_offset);
        array.recycle();

        // A missing attribute gives null here, and the public overload rejects that as blank.
        setCustomFont(ctx, myfont);
    }

    public boolean setCustomFont(Context ctx, String asset) {
        boolean result = false;

        // Returns true only when a typeface was applied. A blank name, or a factory failure, which
        // is logged, leaves the current typeface and returns false.
        if(StringUtils.isBlank(asset)) return result;

        Typeface tf;
        try {
            tf = SMFontFactory.getInstance().getFont(asset);
        } catch (Exception e) {
            Ln.e(e, "Could not get typeface.");
            return result;
        }

        setTypeface(tf);
        result = true;
        return result;
    }
}
