package com.priveria.radioespanna.player;

import android.content.Context;

import java.io.IOException;

import okhttp3.ResponseBody;
import playback.DashCallback;

/**
 * A DASH stream: the player is handed the manifest that its callback accepts.
 */
public final class DashSource extends HttpStreamSource {
    private final DashCallback callback;

    public DashSource(Context context, String userAgent, String url, DashCallback callback) {
        super(url, userAgent);
        this.callback = callback;
    }

    @Override
    Object read(ResponseBody body) throws IOException {
        return callback.onManifest(body.string());
    }
}
