// Stand-in for the rate-prompt library com.c.a.a (an app-store rating service that can't be had here):
// the builder records the settings it is given and shows nothing.
package com.c.a.a;

import android.content.Context;

public class a_2 {
    public com.c.a.a.a.b displayType;
    public com.c.a.a.a.d store;
    public Integer count;
    public boolean started;

    public a_2(Context context) {
    }

    public a_2 a(com.c.a.a.a.b displayType) {
        this.displayType = displayType;
        return this;
    }

    public a_2 a(com.c.a.a.a.d store) {
        this.store = store;
        return this;
    }

    public a_2 a(Integer count) {
        this.count = count;
        return this;
    }

    public a_2 a() {
        started = true;
        return this;
    }
}
