/*
 * TextView that, in either constructor, switches to the "sans-serif-medium" family in normal style
 * after the layout attributes are applied, so it replaces any typeface set in XML.
 */
package myapps.com.livetranistatus.customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the medium weight of the machine's typeface.
 */
public class MyTextView_Medium extends TextView {
    public MyTextView_Medium(Context context) {
        super(context);
        init();
    }

    public MyTextView_Medium(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
