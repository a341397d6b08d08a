package com.priveria.radioespanna.player;

import java.io.IOException;

import api.ApiClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A stream source fetched over HTTP off the main thread. A failed connection, a status that is not
 * 2xx, or a body that read rejects reaches the player as an error.
 */
abstract class HttpStreamSource implements PlaybackInfo.StreamSource {
    private final String url;
    private final String userAgent;
    private Call call;

    HttpStreamSource(String url, String userAgent) {
        this.url = url;
        this.userAgent = userAgent;
    }

    /**
     * What the player is handed from a successful answer.
     */
    abstract Object read(ResponseBody body) throws IOException;

    @Override
    public void open(PlaybackInfo player) {
        Request.Builder request = new Request.Builder().url(url);
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        call = ApiClient.client.newCall(request.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled fetch belongs to a source that is no longer wanted.
                if (!call.isCanceled()) {
                    player.onSourceError(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response answer = response) {
                    if (!answer.isSuccessful()) {
                        throw new IOException("HTTP " + answer.code() + " for " + url);
                    }
                    player.onSourceOpened(read(answer.body()));
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    @Override
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
