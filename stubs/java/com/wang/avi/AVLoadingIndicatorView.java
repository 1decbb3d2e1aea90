// Replacement for AVLoadingIndicatorView (not served here): a plain indeterminate ProgressBar, so
// that a layout's progress view serves the screens that cast it to either type.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
