/*
 * Fetches an HLS playlist over HTTP and hands its text to the player. A body that does not begin
 * with the #EXTM3U tag, after trimming, is refused.
 */
package com.priveria.radioespanna.player;

import android.content.Context;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * An HLS stream: the player is handed its playlist.
 */
public final class HlsSource extends HttpStreamSource {

    public HlsSource(Context context, String url) {
        // No user agent is given, so the base class sends no User-Agent header.
        super(url, null);
    }

    @Override
    Object read(ResponseBody body) throws IOException {
        String playlist = body.string();
        if (!playlist.trim().startsWith("#EXTM3U")) {
            throw new IOException("Not an HLS playlist");
        }
        return playlist;
    }
}
