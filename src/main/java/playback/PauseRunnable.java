package playback;

import com.priveria.radioespanna.player.PlayerService;

/**
 * Counts a paused service's countdown down once a second while it stays paused; at 0 playback
 * stops.
 */
public final class PauseRunnable implements Runnable {
    private final PlayerService service;

    public PauseRunnable(PlayerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Playback that resumed, a player already gone, or a newer pause's countdown ends this one.
        if (!service.isPaused() || service.pauseRunnable != this) {
            return;
        }
        service.pauseCountdown--;
        if (service.pauseCountdown <= 0) {
            service.releasePlayer();
        } else {
            service.handler.postDelayed(this, 1000);
        }
    }
}
