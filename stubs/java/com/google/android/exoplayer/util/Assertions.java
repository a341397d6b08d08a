/*
 * Stand-in for ExoPlayer v1's Assertions, which no registry serves: the one check the app calls.
 */
package com.google.android.exoplayer.util;

public final class Assertions {

    private Assertions() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
