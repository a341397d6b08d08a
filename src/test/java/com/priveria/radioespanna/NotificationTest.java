/*
 * Checks the player's notification and the controls that act on playback. Before each test it
 * serves a short body at /live.wav, starts the service and the main activity, and selects a
 * station with artist and song set. Most tests wait for STATE_PLAYING on the media session, then
 * drive pause, play and stop through package broadcasts, the session callback and the noisy-audio
 * intent. They read the results from the player's playWhenReady and the posted notification. The
 * last test puts artwork into Picasso's cache and checks that it becomes the large icon.
 */
package com.priveria.radioespanna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.support.v4.media.session.PlaybackStateCompat;

import com.priveria.radioespanna.player.PlayerService;
import com.priveria.radioespanna.stations.Station;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Path;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * NATIVE graphics mode gives bitmaps real pixels, which the artwork colour check needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationTest extends AppHarness {
    private PlayerService service;
    private MainActivity main;

    @Before
    public void playAStation() {
        serve("/live.wav", "RIFF audio bytes");
        service = startService();
        main = startMain();
        // The name becomes the title. Artist and song are expected as the text "Ana - Olas" once
        // playing.
        Station station = new Station(1, "Radio Sol", url("/live.wav"), "sol.png");
        station.artist = "Ana";
        station.song = "Olas";
        main.selectStation(station);
    }

    private Notification posted() {
        // Reads the notification held under id 6969, which reflects updates posted after the first
        // foreground one.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(6969);
    }

    private void broadcast(String action) {
        // Setting the package limits delivery to this app's receivers. idle delivers the broadcast
        // on the main looper before the asserts run.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        idle();
    }

    @Test
    public void theNotificationShowsTheStationAndItsTwoActions() {
        // The foreground notification is captured at startForeground, before the player reaches
        // PLAYING, so it still shows the loading label.
        Notification loading = shadowOf(service).getLastForegroundNotification();
        assertEquals("Radio Sol", loading.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.label_loading), loading.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        idleUntil(() -> state(service) == PlaybackStateCompat.STATE_PLAYING);
        Notification playing = posted();
        assertEquals("Ana - Olas", playing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Order matters: index 0 is the pause/play toggle and index 1 is stop.
        assertEquals(2, playing.actions.length);
        assertEquals(app.getString(R.string.label_pause), playing.actions[0].title.toString());
        assertEquals(app.getString(R.string.label_stop), playing.actions[1].title.toString());
        assertNotNull(playing.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        assertTrue((playing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void pauseAndPlayBroadcastsActOnThePlayer() {
        idleUntil(() -> state(service) == PlaybackStateCompat.STATE_PLAYING);

        broadcast("pause");
        // playWhenReady drops at once, but the session's PAUSED state arrives later; hence the
        // wait on the next line.
        assertFalse(service.player.exoPlayer.getPlayWhenReady());
        idleUntil(() -> state(service) == PlaybackStateCompat.STATE_PAUSED);
        // Once paused, the first action switches to play.
        assertEquals(app.getString(R.string.label_play), posted().actions[0].title.toString());

        broadcast("play");
        assertTrue(service.player.exoPlayer.getPlayWhenReady());
    }

    @Test
    public void stopReleasesThePlayerAndClosesTheApp() {
        idleUntil(() -> state(service) == PlaybackStateCompat.STATE_PLAYING);
        broadcast("stop");

        // One stop broadcast releases the player, finishes the activity and takes the service out
        // of the foreground.
        assertNull(service.player);
        assertTrue(main.isFinishing());
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void theMediaSessionAndUnpluggedHeadphonesActOnThePlayer() {
        idleUntil(() -> state(service) == PlaybackStateCompat.STATE_PLAYING);
        // The inner callback is called directly instead of through a media controller.
        PlayerService.MediaSessionCallback session = service.new MediaSessionCallback();

        session.onPause();
        assertFalse(service.player.exoPlayer.getPlayWhenReady());
        session.onPlay();
        assertTrue(service.player.exoPlayer.getPlayWhenReady());
        // This broadcast is not package-scoped; it reaches whatever receiver was registered for
        // ACTION_AUDIO_BECOMING_NOISY.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertFalse(service.player.exoPlayer.getPlayWhenReady());
        session.onStop();
        assertNull(service.player);
    }

    @Test
    public void artworkInPicassosCacheIsTheLargeIcon() throws Exception {
        // Serves the PNG from the stub directory at the path the test expects for image sol.png.
        // fetch only stores it in Picasso's cache and shows nothing.
        routes.put("/images/stations/es/sol.png", new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Path.of("stubs/api/images/sol.png")))));
        boolean[] cached = new boolean[1];
        // Callbacks run on the main looper during idleUntil, so an onError failure surfaces there.
        Picasso.get().load(url("/images/stations/es/sol.png")).fetch(new Callback() {
            @Override
            public void onSuccess() {
                cached[0] = true;
            }

            @Override
            public void onError(Exception e) {
                throw new AssertionError(e);
            }
        });
        idleUntil(() -> cached[0]);

        // createNotification is called directly, so the large icon is picked now, with the artwork
        // already cached.
        Notification notification = service.notificationManager.createNotification();
        // The station's artwork is an amber disc; the default large icon is slate grey.
        Bitmap icon = notification.getLargeIcon().getBitmap();
        assertEquals(Color.rgb(255, 179, 0), icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
    }
}
