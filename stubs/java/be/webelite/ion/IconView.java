/*
 * Stand-in for be.webelite.ion.IconView (an Ionicons icon view; no registry serves it): a
 * TextView that shows its icon text, as given by android:text or setText.
 */
package be.webelite.ion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconView extends TextView {

    public IconView(Context context) {
        super(context);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
