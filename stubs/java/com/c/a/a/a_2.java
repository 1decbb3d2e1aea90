// Stand-in for the rate-prompt library com.c.a.a (an app-store rating service that can't be had here):
// the builder takes its settings and shows nothing.
package com.c.a.a;

import android.content.Context;

public class a_2 {
    public a_2(Context context) {
    }

    public a_2 a(com.c.a.a.a.b displayType) {
        return this;
    }

    public a_2 a(com.c.a.a.a.d store) {
        return this;
    }

    public a_2 a(Integer count) {
        return this;
    }

    public a_2 a() {
        return this;
    }
}
