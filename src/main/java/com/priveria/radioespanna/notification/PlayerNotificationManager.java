/*
 * Builds the media playback notification for the player service, keeps it current, and receives
 * the play, pause and stop broadcasts that its buttons send. The constructor prepares the three
 * broadcast intents and connects a media controller to the service's session token. The controller
 * callback rebuilds the notification with createNotification and posts it under id 6969 whenever
 * playback state or metadata changes. createNotification reads the service's current station and
 * player directly, so the current station must be non-null before any callback fires. onReceive
 * forwards each button to the service's handlers and to the transport controls of the current
 * controller.
 */
package com.priveria.radioespanna.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Message;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.google.android.exoplayer.ExoPlayer;
import com.priveria.radioespanna.MainActivity;
import com.priveria.radioespanna.R;
import com.priveria.radioespanna.player.PlayerService;

import java.util.Locale;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class PlayerNotificationManager extends BroadcastReceiver {
    /**
     * Service whose station, player, session token and handlers this class reads; it is also the
     * Context for intents, resources and system services.
     */
    public final PlayerService service;

    /**
     * Checked only when updateMediaSession creates a new controller; setting it later does not
     * attach the callback to a controller that already exists.
     */
    public boolean callbackRegistered = false;
    public MediaSessionCompat.Token sessionToken;
    public MediaControllerCompat mediaController;
    public MediaControllerCompat.TransportControls transportControls;
    /**
     * Last state delivered to mediaCallback; createNotification only logs it and takes the buttons
     * from the player itself.
     */
    public PlaybackStateCompat playbackState;

    public final NotificationManager notificationManager;
    public final int accentColor;

    public final PendingIntent pauseIntent;
    public final PendingIntent playIntent;
    public final PendingIntent stopIntent;

    @SuppressLint("UnspecifiedImmutableFlag")
    public PlayerNotificationManager(PlayerService service) {
        this.service = service;

        // Runs before the fields below are assigned, but mediaCallback is already set because
        // field initializers run before the constructor body; with callbackRegistered still false,
        // no callback is attached here.
        updateMediaSession();

        accentColor = ContextCompat.getColor(service, R.color.colorPrimary);

        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        String pkg = service.getPackageName();

        // FLAG_IMMUTABLE exists only from API 23, so older devices get the same intents without
        // it. All three share request code 69 yet stay separate PendingIntents because their
        // actions differ, and setPackage keeps the broadcasts inside this app. Stop uses
        // FLAG_CANCEL_CURRENT, so creating it drops any earlier stop PendingIntent and makes a new
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pauseIntent = PendingIntent.getBroadcast(service, 69, new Intent("pause").setPackage(pkg), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            playIntent = PendingIntent.getBroadcast(service, 69, new Intent("play").setPackage(pkg), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            stopIntent = PendingIntent.getBroadcast(service, 69, new Intent("stop").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else {
            pauseIntent = PendingIntent.getBroadcast(service, 69, new Intent("pause").setPackage(pkg), PendingIntent.FLAG_UPDATE_CURRENT);
            playIntent = PendingIntent.getBroadcast(service, 69, new Intent("play").setPackage(pkg), PendingIntent.FLAG_UPDATE_CURRENT);
            stopIntent = PendingIntent.getBroadcast(service, 69, new Intent("stop").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        }


        // Clears every notification this app has posted, including any earlier one under id 6969.
        notificationManager.cancelAll();

    }

    @SuppressLint("SuspiciousIndentation")
    public final Notification createNotification() {
        Log.d("NotificationManager", "createNotification called");
        // Channels exist only from API 26; the channel is created once and then reused, and its
        // low importance keeps each update silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel("media_playback_channel") == null) {
                NotificationChannel notificationChannel = new NotificationChannel("media_playback_channel", "Media Playback", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription("Playback controls");
                notificationChannel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
                notificationChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(notificationChannel);

            }
        }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(service, "media_playback_channel");
            Resources res = service.getApplicationContext().getResources();
            // Default artwork decoded from a drawable; the station image requested below replaces
            // it only if it arrives before build().
            Bitmap largeIcon = BitmapFactory.decodeResource(res, R.drawable.ic_drawer);

            Intent activityIntent = new Intent(service, MainActivity.class);
            // SINGLE_TOP reuses the activity when it is already on top instead of stacking a new
            // one on each tap.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);


            // Huawei devices on API 21/22 get a plain notification without the media style
            if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) && Build.MANUFACTURER
                    .toLowerCase(Locale.getDefault()).contains("huawei")) {
                // This branch sets no delete intent, no media style and no ongoing flag, so
                // swiping it away sends no stop broadcast; its tap intent uses flags 0.
                notificationBuilder.setSmallIcon(com.priveria.radioespanna.R.drawable.ic_notification);
                notificationBuilder.setLargeIcon(largeIcon);
                notificationBuilder.setColor(accentColor);
                notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                notificationBuilder.setContentIntent(PendingIntent.getActivity(service, 0, activityIntent, 0));
                notificationBuilder.setContentTitle(service.currentStation.name);



            } else {
                notificationBuilder.setSmallIcon(com.priveria.radioespanna.R.drawable.ic_notification);
                notificationBuilder.setLargeIcon(largeIcon);
                // Swiping the notification away sends the stop broadcast to onReceive.
                notificationBuilder.setDeleteIntent(stopIntent);

                androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
                // Indices 0 and 1 point at the play/pause and stop actions added in that order at
                // the end of this method, so both actions are added on every path, even while
                // loading.
                mediaStyle.setShowActionsInCompactView(0, 1);
                // Links the notification to the session so the system media controls follow it;
                // the token is still null if the service had none when updateMediaSession last
                // ran.
                mediaStyle.setMediaSession(this.sessionToken);


                notificationBuilder.setStyle(mediaStyle);
                notificationBuilder.setOngoing(true);
                notificationBuilder.setColor(accentColor);
                notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                notificationBuilder.setContentIntent(PendingIntent.getActivity(service, 0, activityIntent, PendingIntent.FLAG_IMMUTABLE));
                notificationBuilder.setContentTitle(service.currentStation.name);





            }

        // Built as api_domain + "/images/stations/" + api_pais + "/" + the station's image name;
        // for example D, P and N give D/images/stations/P/N.
        String urlImage = service.getApplicationContext().getResources().getString(R.string.api_domain) + "/images/stations/" + service.getApplicationContext().getResources().getString(R.string.api_pais) + "/" + service.currentStation.getImageName();

        ArtworkCallback bitmapCallback = new ArtworkCallback(notificationBuilder);
        RequestCreator requestCreator = Picasso.get().load(urlImage);

        // into(Target) rejects a request marked to fit. A bitmap already in the memory cache is
        // applied synchronously, so it is in place before the builder is turned into a
        // notification at the end.
        requestCreator.into(bitmapCallback);



            // Artist "A" and song "S" give "A - S"; either one alone is shown by itself, and with
            // neither the content text stays unset. The loading branches below overwrite this
            // text.
            if (service.currentStation.song != null && service.currentStation.artist != null) {
                notificationBuilder.setContentText(service.currentStation.artist + " - " + service.currentStation.song);
            }else{
                if(service.currentStation.song == null && service.currentStation.artist != null){
                    notificationBuilder.setContentText(service.currentStation.artist);
                }else if(service.currentStation.song!=null && service.currentStation.artist == null){
                    notificationBuilder.setContentText(service.currentStation.song);
                }
            }



            String label = null;
            IconCompat iconCompat = null;
            PendingIntent playPauseIntent = null;

            if (service.player != null) {
                // Treated as preparing while the wrapper is building, or built while its player is still idle
                int state = ExoPlayer.STATE_PREPARING;
                // Trace: buildState 3 with the player READY reads READY; buildState 3 with the
                // player IDLE, or buildState 2, keeps PREPARING; any other buildState reads the
                // player's own state.
                if (service.player.buildState != 2 && (service.player.buildState != 3 || service.player.exoPlayer.getPlaybackState() != ExoPlayer.STATE_IDLE))
                    state = service.player.exoPlayer.getPlaybackState();

                Log.d("NotificationManager", "addPlayPauseAction:" + state + "-mPlaybackState:" + playbackState);
                // READY and any state numbered above it count as playable; getPlayWhenReady then
                // picks the button, so a ready but paused player gets the play action.
                if (state >= ExoPlayer.STATE_READY) {
                    if (service.player.exoPlayer.getPlayWhenReady()) {
                        label = service.getString(com.priveria.radioespanna.R.string.label_pause);

                        iconCompat = IconCompat.createWithResource(service.getApplicationContext(), com.priveria.radioespanna.R.drawable.ic_action_pause);
                        Log.d("NotificationManager", "addPlayPauseAction:PausecreateNotification");

                        playPauseIntent = pauseIntent;

                    } else {
                        label = service.getString(com.priveria.radioespanna.R.string.label_play);

                        iconCompat = IconCompat.createWithResource(service.getApplicationContext(), com.priveria.radioespanna.R.drawable.ic_action_play);
                        Log.d("NotificationManager", "addPlayPauseAction:PlayingcreateNotification");

                        playPauseIntent = playIntent;

                    }
                } else {
                    // While loading, the first action has no icon and no PendingIntent, and the
                    // loading label replaces the artist and song text set above.
                    iconCompat = null;

                    label = service.getString(com.priveria.radioespanna.R.string.label_loading);
                    notificationBuilder.setContentText(label);
                    Log.d("NotificationManager", "addPlayPauseAction:LoadingcreateNotification");

                }
            } else {

                // With no player yet, the same loading action is built; iconCompat and
                // playPauseIntent keep their null defaults.
                label = service.getString(com.priveria.radioespanna.R.string.label_loading);
                notificationBuilder.setContentText(label);
                Log.d("NotificationManager", "addPlayPauseAction:Loading playbackstate NULLcreateNotification");

            }


            // Added even in the loading case so the compact view's index 0 still points at this
            // action and index 1 at stop.
            NotificationCompat.Action action = new NotificationCompat.Action(iconCompat, label, playPauseIntent);
            notificationBuilder.addAction(action);

            label = service.getString(com.priveria.radioespanna.R.string.label_stop);
            action = new NotificationCompat.Action(IconCompat.createWithResource(null, "", com.priveria.radioespanna.R.drawable.ic_action_stop), label, stopIntent);
            notificationBuilder.addAction(action);

        // Returns a new Notification on every call; the callbacks below post it under id 6969,
        // replacing the one already shown.
        return notificationBuilder.build();
    }


    /**
     * Updates the session token for PlaybackState and MediaMetadata changes, and connects to it.
     */
    public final void updateMediaSession() {
        MediaSessionCompat.Token freshToken = service.getSessionToken();

        // True when the token changed: null to non-null, non-null to a different token, or
        // non-null to null. Two nulls or equal tokens leave the controller as it is.
        if ((sessionToken == null && freshToken != null) ||
                (sessionToken != null && !sessionToken.equals(freshToken))) {

            if (mediaController != null) {
                // A callback never registered with this controller only logs a warning.
                mediaController.unregisterCallback(mediaCallback);
            }

            // When the fresh token is null, the old controller and transport controls stay in
            // place, now without the callback.
            sessionToken = freshToken;

            if (sessionToken != null) {
                mediaController = new MediaControllerCompat(service, sessionToken);
                transportControls = mediaController.getTransportControls();

                // Without the flag the new controller has no callback, so session events do not
                // refresh the notification.
                if (callbackRegistered) {
                    mediaController.registerCallback(mediaCallback);
                }
            }
        }
    }

    /**
     * Shared by every controller this class creates; updateMediaSession moves it from the old
     * controller to the new one.
     */
    public final MediaControllerCompat.Callback mediaCallback =

            new MediaControllerCompat.Callback() {

                @Override
                public final void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
                    playbackState = state;
                    Log.d("NotificationManager", "Received new playback state:" + state);
                    // Stopped, none and error states are stored but post nothing; any other state
                    // rebuilds the notification under the same id, replacing the one shown.
                    if (state.getState() != PlaybackStateCompat.STATE_STOPPED && state.getState() != PlaybackStateCompat.STATE_NONE && state.getState() != PlaybackStateCompat.STATE_ERROR) {
                        Notification notification = createNotification();
                        if (notification != null) {
                            notificationManager.notify(6969, notification);
                            Log.d("NotificationManager", "onPlaybackStateChanged. Notified");

                        }
                    }
                }

                @Override
                public final void onMetadataChanged(MediaMetadataCompat metadata) {
                    Log.d("NotificationManager", "Received new metadata:" + metadata);
                    // Every metadata change rebuilds and reposts whatever the playback state; the
                    // text comes from the service's current station, not from the metadata passed
                    // in.
                    Notification notification = createNotification();
                    if (notification != null) {
                        notificationManager.notify(6969, notification);
                        Log.d("NotificationManager", "onMetadataChanged. Notified");

                    }

                }

                @Override
                public final void onSessionDestroyed() {
                    Log.d("NotificationManager", "Session was destroyed, resetting to the new session token");
                    // Picks up whatever token the service now returns; if it differs, the
                    // controller is replaced and the callback moved over when the flag is set.
                    updateMediaSession();
                }
            };

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d("NotificationManager", "onReceive is called." + intent.getAction());
        // Only the three actions set in the constructor's PendingIntents do anything; any other
        // action, or none, is ignored.
        if (intent.getAction() != null) {
            if (intent.getAction().equals("play")) {

                String mensaje = context.getResources().getString(R.string.play);
                try {
                    // The message carries what 0 and the localized label; any exception here is
                    // swallowed so the transport control below still runs.
                    PlayerService.playPauseHandler.sendMessage(PlayerService.playPauseHandler.obtainMessage(0, mensaje));
                } catch (Exception ex) {
                }

                transportControls.play();
            } else {
                if (intent.getAction().equals("pause")) {
                    String mensaje = context.getResources().getString(R.string.pause);
                    try {
                        PlayerService.playPauseHandler.sendMessage(PlayerService.playPauseHandler.obtainMessage(0, mensaje));
                    } catch (Exception ex) {
                    }
                    transportControls.pause();
                } else {
                    if (intent.getAction().equals("stop")) {
                        // An empty message goes to exitHandler first, then the session is told to
                        // stop.
                        PlayerService.exitHandler.sendMessage(Message.obtain());

                        transportControls.stop();
                    }
                }
            }
        }
    }
}
