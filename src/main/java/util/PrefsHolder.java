package util;

import android.content.Context;

/**
 * Holds the context whose preferences the country-code answer is written to.
 */
public final class PrefsHolder {
    public final Context context;

    public PrefsHolder(Context context) {
        this.context = context;
    }
}
