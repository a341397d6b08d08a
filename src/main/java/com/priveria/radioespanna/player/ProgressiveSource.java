/*
 * Opens a plain audio stream over HTTP and hands the player only the first chunk read, at most 16
 * KiB.
 */
package com.priveria.radioespanna.player;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.ResponseBody;

/**
 * A plain audio stream: the player is handed its first bytes.
 */
public final class ProgressiveSource extends HttpStreamSource {

    public ProgressiveSource(Context context, String userAgent, Uri uri) {
        super(uri.toString(), userAgent);
    }

    @Override
    Object read(ResponseBody body) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        // One read may return fewer bytes than the buffer holds; end of stream (-1) or 0 counts as
        // empty. Example: a read of 4000 bytes gives a 4000-byte copy.
        int read = body.byteStream().read(buffer);
        if (read <= 0) {
            throw new IOException("Empty stream");
        }
        return Arrays.copyOf(buffer, read);
    }
}
