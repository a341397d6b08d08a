/*
 * Stand-in for ExoPlayer v1, which no registry serves. No sound is rendered on these machines: it
 * keeps play-when-ready, its state and its volume, moves through its states when prepared, and
 * tells its listeners on the main thread. Only the members the app calls are here.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ExoPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private float volume = 1f;
    /** Bumped by prepare, stop and release, so transitions of an earlier preparation are dropped. */
    private int generation;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** Takes the opened media and goes preparing, then buffering, then ready. */
    public void prepare(Object media) {
        int prepared = ++generation;
        moveTo(STATE_PREPARING);
        handler.post(() -> {
            if (generation == prepared) {
                moveTo(STATE_BUFFERING);
                handler.post(() -> {
                    if (generation == prepared) {
                        moveTo(STATE_READY);
                    }
                });
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            tell();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void stop() {
        generation++;
        moveTo(STATE_IDLE);
    }

    public void release() {
        generation++;
        listeners.clear();
        state = STATE_IDLE;
    }

    private void moveTo(int newState) {
        state = newState;
        tell();
    }

    private void tell() {
        boolean ready = playWhenReady;
        int current = state;
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(ready, current);
            }
        });
    }
}
