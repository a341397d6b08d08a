package com.priveria.radioespanna.player;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.ExoPlayer;

import java.security.cert.CertificateException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One player and the stream source it plays. buildState is 1 idle, 2 building (the source is
 * being opened), 3 built (the player has what the source opened).
 */
public final class PlaybackInfo implements ExoPlayer.Listener {

    public interface PlayerListener {
        void onPlayerStateChanged(int playbackState, boolean playWhenReady);

        void onPlayerError(Exception exception);

        void onPlaybackEnded();
    }

    public interface StreamSource {
        /**
         * Starts opening the stream off the main thread; the result reaches the player through
         * onSourceOpened or onSourceError.
         */
        void open(PlaybackInfo player) throws CertificateException;

        void cancel();
    }

    public final ExoPlayer exoPlayer = new ExoPlayer();
    public int buildState = 1;
    public final CopyOnWriteArrayList<PlayerListener> listeners = new CopyOnWriteArrayList<>();
    public final StreamSource streamSource;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PlaybackInfo(StreamSource streamSource) {
        this.streamSource = streamSource;
        exoPlayer.addListener(this);
    }

    /**
     * Tells the listeners the current state: preparing while the source is being opened, else the
     * player's own.
     */
    public void reportPlayerState() {
        int state = buildState == 2 ? ExoPlayer.STATE_PREPARING : exoPlayer.getPlaybackState();
        for (PlayerListener listener : listeners) {
            listener.onPlayerStateChanged(state, exoPlayer.getPlayWhenReady());
        }
    }

    public void setDucking(boolean ducking) {
        exoPlayer.setVolume(ducking ? 0.2f : 1f);
    }

    /**
     * From the source's thread: hands what it opened to the player on the main thread.
     */
    public void onSourceOpened(Object media) {
        mainHandler.post(() -> {
            if (buildState == 2) {
                buildState = 3;
                exoPlayer.prepare(media);
            }
        });
    }

    /**
     * From the source's thread: the stream could not be opened.
     */
    public void onSourceError(Exception exception) {
        mainHandler.post(() -> {
            if (buildState == 2) {
                buildState = 1;
                for (PlayerListener listener : listeners) {
                    listener.onPlayerError(exception);
                }
            }
        });
    }

    public void release() {
        streamSource.cancel();
        buildState = 1;
        exoPlayer.release();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // While the source is still opening the player sits idle; only a built player reports.
        if (buildState != 3) {
            return;
        }
        for (PlayerListener listener : listeners) {
            listener.onPlayerStateChanged(playbackState, playWhenReady);
            if (playbackState == ExoPlayer.STATE_ENDED) {
                listener.onPlaybackEnded();
            }
        }
    }
}
