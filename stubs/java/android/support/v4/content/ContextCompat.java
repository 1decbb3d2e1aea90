// Replacement for support-v4's ContextCompat (the served r7 lacks it): the framework's calls.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int getColor(Context context, int id) {
        // Context.getColor needs API 23; the library's version uses Resources.getColor on older
        // levels.
        return context.getColor(id);
    }
}
