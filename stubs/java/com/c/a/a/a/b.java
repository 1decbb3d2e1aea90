// Stand-in for the rate-prompt library's display types (see com.c.a.a.a_2).
package com.c.a.a.a;

public enum b {
    DIALOG
}
