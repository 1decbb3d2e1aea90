/*
 * TextView that, in either constructor, sets a bold of the platform default typeface after the
 * layout attributes are applied, so it replaces any typeface set in XML.
 */
package myapps.com.livetranistatus.customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the bold of the machine's typeface.
 */
public class MyTextView_Bold extends TextView {
    public MyTextView_Bold(Context context) {
        super(context);
        init();
    }

    public MyTextView_Bold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
    }
}
