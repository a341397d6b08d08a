/*
 * Drives playback through MainActivity.selectStation and checks how the service responds. Setup
 * serves a WAV-like body, an HLS playlist and a DASH manifest, then starts the service and the
 * activity. Tests wait on the media session's playback state, then inspect service.player and its
 * streamSource class, the locks, the notification, the activity's views and the requests
 * MockWebServer recorded. Failure tests use unserved paths, which answer 404. These exercise the
 * fall-over from url to secondUrl to thirdUrl, the retry of a lost stream and the error report
 * POSTed to /v1/error. Audio focus and the pause countdown are driven by calling the service's
 * listener and callback directly and advancing the main looper's clock.
 */
package com.priveria.radioespanna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer.ExoPlayer;
import com.priveria.radioespanna.player.DashSource;
import com.priveria.radioespanna.player.HlsSource;
import com.priveria.radioespanna.player.PlaybackInfo;
import com.priveria.radioespanna.player.PlayerService;
import com.priveria.radioespanna.player.ProgressiveSource;
import com.priveria.radioespanna.stations.Station;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

public class PlaybackTest extends AppHarness {
    private PlayerService service;
    private MainActivity main;

    @Before
    public void openMain() {
        serve("/live.wav", "RIFF audio bytes");
        // The playlist names live.wav as a relative URI, so HLS playback fetches /live.wav from
        // the same server.
        serve("/live.m3u8", "#EXTM3U\n#EXTINF:2.0,\nlive.wav\n");
        serve("/live.mpd", "<?xml version=\"1.0\"?><MPD type=\"static\"></MPD>");
        service = startService();
        main = startMain();
    }

    /**
     * The declaring class is passed explicitly, so private fields of an implementation class can
     * be read from an object typed as its parent.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private void play(Station station) {
        main.selectStation(station);
        // Waiting for PLAYING means every URL tried before the success has already been requested
        // when play returns.
        idleUntil(() -> state(service) == PlaybackStateCompat.STATE_PLAYING);
    }

    @Test
    public void selectingAStationPlaysIt() throws Exception {
        Station station = new Station(1, "Radio Sol", url("/live.wav"), "sol.png");
        station.region = "Madrid";
        station.genre = "Pop";
        play(station);

        // Robolectric's media controller does not see the session's metadata: read what the session keeps.
        MediaMetadataCompat metadata = (MediaMetadataCompat) field(field(service.mediaSession, MediaSessionCompat.class, "mImpl"),
                Class.forName(MediaSessionCompat.class.getName() + "$MediaSessionImplApi21"), "mMetadata");
        assertEquals("Radio Sol", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        // The artist line joins region and genre with " - ".
        assertEquals("Madrid - Pop", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        assertTrue(service.player.exoPlayer.getPlayWhenReady());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(service.wifiLock.isHeld());
        assertTrue(service.wakeLock.isHeld());
        // The progress bar is hidden once the playing state has reached the activity.
        assertEquals(View.GONE, main.findViewById(R.id.ac_progressBar).getVisibility());
        assertEquals(main.getString(R.string.state_playing, "Radio Sol"), ((TextView) main.findViewById(R.id.player_label)).getText().toString());
    }

    @Test
    public void deadUrlsFallOverToTheSecondThenTheThird() throws Exception {
        Station station = new Station(5, "Costa", url("/dead1"), "c.png");
        station.secondUrl = url("/dead2");
        station.thirdUrl = url("/live.m3u8");
        play(station);

        // /dead1 and /dead2 are absent from routes and answer 404. The third URL is an HLS
        // playlist, hence the HlsSource.
        assertTrue(service.player.streamSource instanceof HlsSource);
        // take skips other paths, so these three calls also check that the URLs were requested in
        // this order.
        take("/dead1");
        take("/dead2");
        take("/live.m3u8");
    }

    @Test
    public void threeDeadUrlsEndInTheErrorReport() throws Exception {
        // Served so the error report itself gets a 200.
        serve("/v1/error", "OK");
        Station station = new Station(7, "Muda", url("/dead1"), "m.png");
        station.secondUrl = url("/dead2");
        station.thirdUrl = url("/dead3");
        main.selectStation(station);
        // All three URLs answer 404, so the session ends in STATE_ERROR instead of PLAYING.
        idleUntil(() -> state(service) == PlaybackStateCompat.STATE_ERROR);

        assertNull(service.player);
        assertEquals(main.getString(R.string.station_error_desc), ShadowToast.getTextOfLatestToast());
        RecordedRequest report = take("/v1/error");
        assertEquals("POST", report.getMethod());
        String form = report.getBody().readUtf8();
        // The form starts with the station id 7. The 404 of the last URL appears URL-encoded in
        // message, with %20 for the space.
        assertTrue(form, form.startsWith("id_emisora=7&manufacturer="));
        assertTrue(form, form.contains("&device=") && form.contains("&message=HTTP%20404") && form.contains("&stacktrace=") && form.contains("&api=35"));
    }

    @Test
    public void aStreamLostWhilePlayingIsRetriedWithAFreshPlayerThenReported() throws Exception {
        serve("/v1/error", "OK");
        play(new Station(1, "Radio Sol", url("/live.wav"), "sol.png"));
        // Keeps the first player so its state can be checked after the service replaces
        // service.player.
        PlaybackInfo lost = service.player;
        // The lost player is released, and the headphones receiver stays registered once.
        service.onPlayerError(new IOException("stream lost"));
        // The lost player's ExoPlayer is back at STATE_IDLE.
        assertEquals(ExoPlayer.STATE_IDLE, lost.exoPlayer.getPlaybackState());
        // Exactly one receiver for the noisy intent after the fresh player is set up, not two.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)).size());
        // The retry builds a new player on the same URL and reaches PLAYING again.
        idleUntil(() -> state(service) == PlaybackStateCompat.STATE_PLAYING);

        // An error without a message is reported too.
        service.onPlayerError(new IOException());
        // The second loss sets STATE_ERROR synchronously, with no wait needed.
        assertEquals(PlaybackStateCompat.STATE_ERROR, state(service));
        // A null message is written into the form as the text null.
        assertTrue(take("/v1/error").getBody().readUtf8().contains("&message=null&"));
    }

    @Test
    public void everyPlayCountsItsOwnRetries() throws Exception {
        // After a station that needed its second URL, the next one starts on its own main URL.
        Station first = new Station(5, "Costa", url("/dead1"), "c.png");
        // first fails on /dead1 and plays from its second URL.
        first.secondUrl = url("/live.wav");
        play(first);
        Station next = new Station(6, "Norte", url("/live.m3u8"), "n.png");
        next.secondUrl = url("/dead2");
        // selectStation builds the source synchronously, so streamSource can be checked on the
        // next line without waiting.
        main.selectStation(next);
        assertTrue(service.player.streamSource instanceof HlsSource);

        // After a station with three URLs, one with a single URL is retried once, and so is its replay.
        Station three = new Station(7, "Tres", url("/live.wav"), "t.png");
        three.secondUrl = url("/dead2");
        three.thirdUrl = url("/dead3");
        play(three);
        Station single = new Station(8, "Sola", url("/dead4"), "s.png");
        // single has only its main URL. The count of 2 means /dead4 was opened twice, a first try
        // and one retry, before the error.
        assertEquals(2, opensUntilError(single));
        // Replaying the same station counts from zero again and gives another 2.
        assertEquals(2, opensUntilError(single));
    }

    /** Plays the station until it fails, and counts the requests for its URL since the last count. */
    private int opensUntilError(Station station) throws InterruptedException {
        main.selectStation(station);
        idleUntil(() -> state(service) == PlaybackStateCompat.STATE_ERROR);
        int opens = 0;
        // A zero timeout drains only what is already queued. Requests from earlier stations are
        // consumed but not counted, so each call counts only requests made since the previous
        // drain.
        for (RecordedRequest r; (r = server.takeRequest(0, TimeUnit.SECONDS)) != null; ) {
            // url() rebuilds the full address from the recorded path so it can be compared with
            // station.url.
            opens += url(r.getPath()).equals(station.url) ? 1 : 0;
        }
        return opens;
    }

    @Test
    public void theSourceFollowsTheUrlAndTheUserAgentTheName() throws Exception {
        main.selectStation(new Station(3, "Discoteca Mar", url("/live.mpd"), "d.png"));
        // No wait for PLAYING here; the test only checks which source was built and what its
        // request carried.
        assertTrue(service.player.streamSource instanceof DashSource);
        // This stream is requested with a User-Agent containing Chrome/97; the progressive one
        // below is not.
        assertTrue(take("/live.mpd").getHeader("User-Agent").contains("Chrome/97"));

        play(new Station(1, "Radio Sol", url("/live.wav"), "sol.png"));
        assertTrue(service.player.streamSource instanceof ProgressiveSource);
        // take skips any leftover /live.mpd requests on its way to /live.wav.
        assertFalse(take("/live.wav").getHeader("User-Agent").contains("Chrome/97"));
    }

    @Test
    public void notAPlaylistIsAPlayerError() {
        // The .m3u8 path serves HTML instead of a playlist. Reaching STATE_ERROR is the whole
        // assertion.
        serve("/fake.m3u8", "<html>no</html>");
        main.selectStation(new Station(8, "Falsa", url("/fake.m3u8"), "f.png"));
        idleUntil(() -> state(service) == PlaybackStateCompat.STATE_ERROR);
    }

    @Test
    public void audioFocusPausesDucksAndResumes() {
        play(new Station(1, "Radio Sol", url("/live.wav"), "sol.png"));

        // A transient loss clears playWhenReady, and GAIN sets it back.
        service.audioFocusChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.player.exoPlayer.getPlayWhenReady());
        service.audioFocusChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.player.exoPlayer.getPlayWhenReady());

        // Ducking lowers the volume to 0.2 but keeps playing; the next GAIN restores 1.
        service.audioFocusChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // A delta of 0 demands the exact float.
        assertEquals(0.2f, service.player.exoPlayer.getVolume(), 0f);
        assertTrue(service.player.exoPlayer.getPlayWhenReady());
        service.audioFocusChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, service.player.exoPlayer.getVolume(), 0f);
    }

    @Test
    public void theCountdownStopsAPausedPlayerOnly() {
        play(new Station(1, "Radio Sol", url("/live.wav"), "sol.png"));
        // Paused twice in a row (the notification's pause does this on a device): one countdown.
        service.new MediaSessionCallback().onPause();
        service.new MediaSessionCallback().onPause();
        // Advances only the main looper's clock, running delayed messages due up to then. With the
        // player alive at 599 s and gone at 601 s, the single countdown ends between those two
        // points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(599));
        assertNotNull(service.player);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(service.player);

        // Resumed before the end (here by audio focus coming back), the player stays.
        play(new Station(1, "Radio Sol", url("/live.wav"), "sol.png"));
        // A transient focus loss pauses playback; in this test it starts the countdown too.
        service.audioFocusChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        service.audioFocusChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // 700 s after focus returned, well past the countdown, the player is still there, so
        // resuming cancelled the pending stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(700));
        assertNotNull(service.player);
    }
}
