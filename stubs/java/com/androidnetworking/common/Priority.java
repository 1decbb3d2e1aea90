// Replacement for Fast Android Networking's request priority (not served here).
package com.androidnetworking.common;

public enum Priority {
    /**
     * Only HIGH exists here; the library's enum also has LOW, MEDIUM and IMMEDIATE.
     */
    HIGH
}
