package playback;

import android.util.Log;

import java.io.IOException;

/**
 * Receives the manifest a DASH source fetched, and refuses a body that is not one.
 */
public final class DashCallback {

    public String onManifest(String manifest) throws IOException {
        if (!manifest.contains("<MPD")) {
            throw new IOException("Not a DASH manifest");
        }
        Log.d("DashCallback", "Manifest loaded: " + manifest.length() + " chars");
        return manifest;
    }
}
