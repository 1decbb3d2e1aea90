// Stand-in for the support library's MultiDex (not served here). On the API levels this app runs on
// the platform loads every dex file itself, so install() has nothing to do.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    public static void install(Context context) {
    }
}
