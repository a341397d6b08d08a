/*
 * Stand-in for ExoPlayer v1's Util, which no registry serves: the SDK level the app reads.
 */
package com.google.android.exoplayer.util;

import android.os.Build;

public final class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }
}
