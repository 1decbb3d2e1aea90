// Stand-in for the rate-prompt library's app stores (see com.c.a.a.a_2).
package com.c.a.a.a;

public enum d {
    GOOGLE_PLAY
}
