package com.priveria.radioespanna.player;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.Assertions;
import com.google.android.exoplayer.util.Util;
import com.priveria.radioespanna.MainActivity;
import com.priveria.radioespanna.R;
import com.priveria.radioespanna.notification.PlayerNotificationManager;
import com.priveria.radioespanna.stations.Station;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.cert.CertificateException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

import api.ApiClient;
import callbacks.ErrorReportCallback;
import playback.ActivityCallback;
import playback.DashCallback;
import playback.PauseRunnable;
import toast.GeoblockToast;
import util.AppUtils;

public class PlayerService extends MediaBrowserServiceCompat implements PlaybackInfo.PlayerListener {
    public PlaybackInfo player;
    public AudioAttributes audioAttributes;
    public AudioFocusRequest audioFocusRequest;
    public final ServiceBinder binder = new ServiceBinder();
    public boolean needsNewPlayer = true;
    public PauseRunnable pauseRunnable;
    public Station currentStation = null;
    public int retryCount = 0;
    /**
     * Set to 2 in initializePlayer when a station has both fallback URLs, else 1. Errors up to this
     * count are retried.
     */
    public int maxRetries = 1;
    /**
     * -1 means no station has been played since the player was last released.
     */
    public int lastStationId = -1;
    public MediaSessionCompat mediaSession;
    public long lastStartTime;

    public ActivityCallback mainActivity;
    public static Handler playPauseHandler;
    public static Handler exitHandler;
    public PowerManager.WakeLock wakeLock = null;
    public WifiManager.WifiLock wifiLock = null;
    /**
     * Records why playback is being paused. TRUE before pauseMediaPlayer means a user or headphone
     * pause, which gives up audio focus and clears resumeOnFocusGain. FALSE means an interruption
     * (a call or focus loss), which keeps focus and leaves resumeOnFocusGain true.
     */
    public Boolean pausedByUser = Boolean.TRUE;
    public PlayerNotificationManager notificationManager = null;

    public final IntentFilter noisyFilter = new IntentFilter(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    public final BecomingNoisyReceiver becomingNoisyReceiver = new BecomingNoisyReceiver();

    public int audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    private static final int AUDIO_FOCUSED  = 2;

    public boolean resumeOnFocusGain;
    public AudioManager audioManager;

    public final Handler handler = new Handler();
    public int pauseCountdown;

    /**
     * Ringing and off-hook pauses are marked as interruptions with pausedByUser FALSE. Idle
     * restarts playback only while that mark is still set and the player is paused.
     */
    public final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {

            //If a call is incoming and music is playing, pause the music.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                if( player != null && isPlaying()){
                    pausedByUser = Boolean.FALSE;
                    pauseMediaPlayer();
                    ((MainActivity) mainActivity).setupMediaPlayer(false,true);
                    Log.i("PlayerService","State : RING RING");
                }
            }

            //If the call is ongoing and music is still playing, pause the music.
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                if( player != null && isPlaying()){
                    pausedByUser = Boolean.FALSE;
                    pauseMediaPlayer();
                    ((MainActivity) mainActivity).setupMediaPlayer(false,true);
                    Log.i("PlayerService","State : OFFHOOK");
                }
            }

            //If the call has stopped and the music is currently paused,
            //(because of an ongoing call) start playing it new.
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                if( player != null && isPaused() && !pausedByUser){
                    startMediaPlayer();
                    Log.i("PlayerService","State : IDLE");
                }

            }
        }
    };


    /**
     * This runs for both focus APIs. Only a transient loss records whether playback was on, so it
     * can restart on gain. A permanent loss leaves resumeOnFocusGain unchanged.
     */
    public final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = focusChange -> {
        Log.d("PlayerService", "onAudioFocusChange. focusChange=" + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                audioFocusState = AUDIO_FOCUSED;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                audioFocusState = AUDIO_NO_FOCUS_CAN_DUCK;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
                resumeOnFocusGain = player != null && player.exoPlayer.getPlayWhenReady();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
                break;
            default:

        }
        // configurePlayerState dereferences player while focus is held, so it is skipped without
        // one.
        if (player != null) {
            configurePlayerState();
        }
    };

    @Override
    public IBinder onBind(Intent intent) { return binder; }
    public final class ServiceBinder extends Binder {
        public PlayerService getService() { return PlayerService.this; }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();
        /*
         * Register for the phoneStateListener event.
         * */
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // From Android 12 (S) on, no call-state listener is registered, so calls do not pause
        // playback through this path. onDestroy skips the matching unregister.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Log.d("PlayerService","onCreate SDK 31 o mayor");
        } else {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // And initialize the MediaSessionCompat
        mediaSession = new MediaSessionCompat(this, "PlayerService");

        // Link the Session for the Activity to access metadata values on the service
        setSessionToken(mediaSession.getSessionToken());

        // Set the callback to the Media Session Callback class MediaSessionCallback()
        mediaSession.setCallback(new MediaSessionCallback());

        // Let the media session handle hardware media buttons and transport controls
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        //initAudioFocus
        audioManager =(AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        /*
         * On Destroy Relese the MediaPlayer
         * */
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Log.d("PlayerService","onDestroy SDK 31 o mayor");
        } else {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        // releasePlayer must run before mediaSession.release because it still calls setActive on
        // the session.
        releasePlayer();
        mediaSession.release();
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Both handlers are recreated on every start command and kept static so other code can
        // post to them. msg.obj must be a String equal, ignoring case, to the play or pause
        // resource text. Play has no player check because startMediaPlayer builds one from
        // currentStation.
        playPauseHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                String dataString = (String) msg.obj;
                if( dataString.equalsIgnoreCase(getResources().getString(R.string.play)) ){
                    pausedByUser = Boolean.FALSE;
                    startMediaPlayer();
                }else if( player != null && dataString.equalsIgnoreCase(getResources().getString(R.string.pause)) ){
                    pausedByUser = Boolean.TRUE;
                    pauseMediaPlayer();
                    ((MainActivity) mainActivity).setupMediaPlayer(false,true);
                }
                Log.d("PlayerService", "@onStartCommand.PLAY_PAUSE_HANDLER: " + dataString);
                return false;
            }
        });

        exitHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {

                // The player, notification and locks are released before the activity is told to
                // close.
                releasePlayer();
                ((MainActivity) mainActivity).homeFragVisible = true;
                ((MainActivity) mainActivity).closeApp();
                Log.d("PlayerService", "@onStartCommand.EXIT_HANDLER: " + msg.obj);

                return false;
            }
        });

        // Create the notification manager
        try {
            // Created once and kept across start commands, so repeated starts do not build a
            // second notification manager.
            if (notificationManager == null)  {
                notificationManager = new PlayerNotificationManager(this);
                Log.d("PlayerService", "@onStartCommand:Notification call");
            } else {
                Log.d("PlayerService","@onStartCommand:Notification not called");
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // Forward media button events to the media session
        MediaButtonReceiver.handleIntent(mediaSession, intent);

        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // A null root refuses every browser client. Only the session token set in onCreate is
        // exposed.
        return null;
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {

    }

    @Override
    public void onPlayerStateChanged(int playbackState, boolean playWhenReady) {

        // The action mask sent to the session. Play/pause, play, pause and stop are offered in
        // every state.
        long actions = PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP;
        String playbackStateString = "playWhenReady=" + playWhenReady + ", playbackState=";

        // Every branch sets state. The session receives position -1 (unknown) and speed 1.
        int state;

        // The cases follow the labels written into the log string: 2 preparing, 3 buffering, 4
        // ready, 5 ended. Any other value is reported as STATE_NONE.
        switch ( playbackState) {
            case ExoPlayer.STATE_ENDED:
                playbackStateString = playbackStateString + "ended";
                state = PlaybackStateCompat.STATE_STOPPED;
                break;

            case ExoPlayer.STATE_READY:
                playbackStateString = playbackStateString + "ready";
                // On ready the activity's progress runnable is removed. If the home fragment is
                // showing, the player is released through the activity's service reference, yet
                // the ready state is still reported below.
                MainActivity activity = (MainActivity) mainActivity;
                activity.progressHandler.removeCallbacks(activity.progressRunnable);
                if(!activity.homeFragVisible) {
                    activity.setupMediaPlayer(false,false);
                } else {
                    PlayerService playerService = activity.playerService;
                    if (playerService != null) {
                        playerService.releasePlayer();
                    }
                }
                if(!playWhenReady) {
                    ((MainActivity) mainActivity).setupMediaPlayer(false,true);
                    state = PlaybackStateCompat.STATE_PAUSED;
                }else {
                    ((MainActivity) mainActivity).setupMediaPlayer(false,false);
                    state = PlaybackStateCompat.STATE_PLAYING;
                }
                break;

            case ExoPlayer.STATE_BUFFERING:
                playbackStateString = playbackStateString + "buffering";
                state = PlaybackStateCompat.STATE_BUFFERING;
                break;

            case ExoPlayer.STATE_PREPARING:
                // Player is preparing to be able to immediately play from its current position.
                playbackStateString = playbackStateString + "preparing";
                state = PlaybackStateCompat.STATE_CONNECTING;
                break;

            default:
                playbackStateString = playbackStateString + "unknown";
                state = PlaybackStateCompat.STATE_NONE;
                break;
        }

        // Report the state to the media session.
        mediaSession.setPlaybackState(
                new PlaybackStateCompat.Builder()
                        .setState(state, -1, 1f, SystemClock.elapsedRealtime())
                        .setActions(actions)
                        .build()
        );

        Log.d("PlayerService","@onStateChanged" + playbackStateString + ", Ms Time="+(System.currentTimeMillis() - lastStartTime) );
    }

    @Override
    public void onPlayerError(Exception exception) {

        // currentStation is used without a null check, so errors are only expected after
        // initializePlayer has set it.
        Log.d("PlayerService", "@onError:" + currentStation.id + '-' + currentStation.name + '-' + AppUtils.resolveUrl(currentStation.url));
        retryCount++;
        if(retryCount <= maxRetries) {
            // The old player is released and cleared, so initializePlayer builds a fresh
            // PlaybackInfo with needsNewPlayer set, opens the new source and registers the noisy
            // receiver again.
            player.release();
            unregisterReceiver(becomingNoisyReceiver);
            player = null;
            initializePlayer(currentStation);
        } else {
            releasePlayer();

            /*
             * Convierte el stacktrace a
             * variable string para el post
             * */
            StringWriter errors = new StringWriter();
            exception.printStackTrace(new PrintWriter(errors));
            String trace = errors.toString();

            /*
             * Datos del error
             * para enviar a la API.
             * */
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("id_emisora", Integer.toString(currentStation.id));
            formBuilder.add("manufacturer", Build.MANUFACTURER);
            formBuilder.add("device", Build.MODEL);
            formBuilder.add("message", String.valueOf(exception.getMessage()));
            formBuilder.add("stacktrace", trace);
            formBuilder.add("api", String.valueOf(Build.VERSION.SDK_INT));
            FormBody formBody = formBuilder.build();

            new GeoblockToast(getApplicationContext(), Toast.LENGTH_LONG);
            GeoblockToast.show(getResources().getString(R.string.station_error_desc));

            // Envía el error a la API
            try {
                // The report is a POST form to api_domain/api_version/error. Any exception while
                // building or sending it is caught, so a failed report cannot stop the error
                // handling below.
                String url = getResources().getString(R.string.api_domain) + "/"
                        + getResources().getString(R.string.api_version) + "/error";
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(url);
                requestBuilder.method("POST", formBody);
                Request request = ApiClient.prepareRequest(requestBuilder.build());
                ApiClient.client.newCall(request).enqueue(new ErrorReportCallback());
            } catch (Exception e) {
                e.printStackTrace();
            }

            ((MainActivity) mainActivity).findViewById(R.id.ac_progressBar).setVisibility(View.GONE);
            // Error state at position 0 with no actions, set after the progress bar is hidden.
            mediaSession.setPlaybackState(
                    new PlaybackStateCompat.Builder()
                            .setState(PlaybackStateCompat.STATE_ERROR, 0, 1f, SystemClock.elapsedRealtime())
                            .setActions(0)
                            .build()
            );
            Log.e("PlayerService", String.valueOf(exception.getMessage()) );
        }
    }

    @Override
    public void onPlaybackEnded() {

    }

    /**
     * Handles what happens to the player when audio focus state changes
     */
    public void configurePlayerState() {
        Log.d("PlayerService", "configurePlayerState. mCurrentAudioFocusState=" + audioFocusState);

        if (audioFocusState == AUDIO_NO_FOCUS_NO_DUCK) {
            // We don't have audio focus, so pause. Note that if Station is
            // not currently playing, this will have no effect.
            Log.d("PlayerService","pause called because we don't have audio focus");
            // Setting FALSE first makes pauseMediaPlayer treat this as an interruption: focus is
            // kept and resumeOnFocusGain stays true.
            pausedByUser = Boolean.FALSE;
            pauseMediaPlayer();
        } else {  // we have audio focus:
            if (audioFocusState == AUDIO_NO_FOCUS_CAN_DUCK) {
                player.setDucking(true); // we'll be relatively quiet
            } else {
                player.setDucking(false); // we can be loud again

            }
            // If we were playing when we lost focus, we need to resume playing.
            if (resumeOnFocusGain) {
                // The flag is consumed here, so each pause is followed by at most one automatic
                // restart.
                player.exoPlayer.setPlayWhenReady(true);
                resumeOnFocusGain = false;
            }
        }

    }

    /**
     * Initializes the player
     */
    public void initializePlayer(Station station){

        PlaybackInfo.StreamSource streamSource;
        this.currentStation = station;

        //Create metadata
        String createdBy;
        if( station.genre != null ) {
            createdBy = station.genre;
        } else {
            if (station.region != null) {
                createdBy = station.region;
            } else {
                createdBy = "";
            }
        }

        // Artist text joins region and genre as 'Madrid - Pop' when both exist. Otherwise it uses
        // whichever one is set, or an empty string.
        String finalCreatedBy;
        if(station.genre != null && station.region != null ) {
            finalCreatedBy = station.region + " - " + station.genre;
        }else{
            finalCreatedBy = createdBy;
        }

        MediaMetadataCompat metadataCompat = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(station.id))
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, station.name)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, station.name )
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, finalCreatedBy )
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, finalCreatedBy )
                .build();

        mediaSession.setMetadata(metadataCompat);
        mediaSession.setActive(true);

        // This is set before requesting focus so the configurePlayerState call at the end starts
        // playback once focus is granted. If focus is denied, that call pauses instead and this
        // flag stays true.
        resumeOnFocusGain = true;
        requestAudioFocus();

        //Remove countdown
        handler.removeCallbacks(pauseRunnable);

        //Get the stream url
        String urlResolved = AppUtils.resolveUrl(station.url);

        // maxRetries is 2 only when both fallback URLs exist. Otherwise it is 1, so one retry is
        // made.
        if(station.secondUrl != null && station.thirdUrl !=null){
            maxRetries = 2;
            Log.d("PlayerService", "@initializePlayer.N\u00famero de urls :3");
        } else {
            maxRetries = 1;
        }

        //Reset retryCount
        if(lastStationId == -1 || lastStationId != station.id){
            // Only a new play (a different station, or any after releasePlayer) resets the count,
            // before the URL choice. Retries of the same station keep it, so they use a fallback.
            lastStationId = station.id;
            retryCount = 0;
        }

        // onPlayerError bumps retryCount before calling this, so a retry picks a fallback URL.
        // With all three URLs: first error gives count 1 and secondUrl, second error gives count 2
        // and thirdUrl, third error gives 3, which exceeds maxRetries 2, so the error is reported.
        if(retryCount == 1 && station.secondUrl != null) {
            urlResolved = AppUtils.resolveUrl(station.secondUrl);
            Log.d("PlayerService", "@initializePlayer.N\u00famero de urls :2");
        } else if(retryCount == 2 && station.thirdUrl != null) {
            urlResolved = AppUtils.resolveUrl(station.thirdUrl);
        }

        Log.d("PlayerService","@initializePlayer.La url a reproducir es : " + urlResolved );
        //Start time for the state log
        lastStartTime = System.currentTimeMillis();

        // Assign the contentType to the respective streamSource
        int contentType;

        //m3u8 is HLS
        if(urlResolved.contains("m3u8"))
            contentType = 2;
            //..mpd si es DASH
        else if(urlResolved.contains(".mpd"))
            contentType = 0;
        else
            contentType = 3;

        Uri uri = Uri.parse(urlResolved).buildUpon().build();
        String userAgent = System.getProperty("http.agent");


        // For stations whose names contain one of these strings, a desktop browser user agent
        // replaces the system one. DashSource and ProgressiveSource receive it; HlsSource does
        // not.
        if(currentStation.name.contains("Discoteca") ||
            currentStation.name.contains("Music Okey") ||
                currentStation.name.contains("Correio do Vale") ){
            userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko)" +
                    " Chrome/97.0.4692.99 Safari/537.36";
        }

        // Only 0, 2 and 3 are assigned above. A URL containing m3u8 anywhere wins over .mpd, and
        // everything else is progressive. The default case is reached only if a new code is added
        // without a source.
        switch (contentType) {
            case 0:
                streamSource = new DashSource(this,userAgent,uri.toString(), new DashCallback());
                break;

            case 2:
                streamSource = new com.priveria.radioespanna.player.HlsSource(this, uri.toString());
                break;
            case 3:
                streamSource = new ProgressiveSource(this,userAgent,uri);
                break;
            default:
                throw new IllegalStateException("Exoplayer : Unsupported type: " + contentType);
        }

        // A PlaybackInfo is created only when none exists, and only then is the streamSource built
        // above used. needsNewPlayer makes the player's own source be reopened.
        if(player == null) {
            player = new PlaybackInfo(streamSource);
            player.listeners.add(this);
            this.needsNewPlayer = true;
        }

        if (needsNewPlayer) {
            ((MainActivity) mainActivity).setupMediaPlayer(true,false );
            // Open the streamSource
            if (player.buildState == 3) {
                player.exoPlayer.stop();
            }
            // The player's current source is cancelled before it is opened again. A
            // CertificateException from open reaches the player as a source error.
            PlaybackInfo.StreamSource playerSource = player.streamSource;
            playerSource.cancel();
            player.buildState = 2;
            player.reportPlayerState();
            try {
                playerSource.open(player);
            } catch (CertificateException e) {
                e.printStackTrace();
                player.onSourceError(e);
            }
            needsNewPlayer = false;
        }

        // Each lock is created and acquired once per player lifetime. The null checks keep
        // repeated calls from stacking acquires on the reference-counted Wi-Fi lock. releasePlayer
        // releases both and sets them back to null.
        if(wifiLock == null){
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock= wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "PlayerService");
            wifiLock.setReferenceCounted(true);
            wifiLock.acquire();
        }

        if(wakeLock == null){
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PlayerService:service-wakelock");
            // The wake lock times out after 10 × 60 × 1000 = 600000 ms, which is why releasePlayer
            // checks isHeld before releasing it.
            wakeLock.acquire(10*60*1000L /*10 minutes*/);
        }

        player.exoPlayer.setPlayWhenReady(true);

        // Create and display the notification
        PlayerNotificationManager notifications = this.notificationManager;
        Log.d("NotificationManager", "startNotification called :");
        notifications.mediaController.getMetadata();
        // The notification is built and the service moved to the foreground only once, until
        // releasePlayer clears callbackRegistered.
        if (!notifications.callbackRegistered) {
            Notification notification = notifications.createNotification();
            if (notification != null) {
                notifications.mediaController.registerCallback(notifications.mediaCallback);
                IntentFilter filter = new IntentFilter();
                filter.addAction("pause");
                filter.addAction("play");
                filter.addAction("stop");
                registerReceiver(notifications, filter);
                // Only go to the foreground if the service is not there yet
                boolean isForeground = false;
                ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                // getRunningServices still reports the caller's own services, which is enough to
                // find this one. startForeground is skipped if the service is already in the
                // foreground.
                for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                    if (PlayerService.class.getName().equals(info.service.getClassName())) {
                        isForeground = info.foreground;
                        break;
                    }
                }
                if (!isForeground) {
                    Log.d("NotificationManager", "startNotification called :startforeground");
                    // The id 6969 must match the cancel call in releasePlayer.
                    startForeground(6969, notification);
                }
                notifications.callbackRegistered = true;
            }
        }

        //Listener por headphone desconectado
        registerReceiver(becomingNoisyReceiver, noisyFilter);

        //Config
        configurePlayerState();
    }

    /**
     * Pause the MediaPlayer
     */
    public void pauseMediaPlayer(){
        Log.d("PlayerService", "@pauseMediaPlayer() called" );
        if( player != null ){
            player.exoPlayer.setPlayWhenReady(false);
        }
        // With pausedByUser FALSE the pause came from an interruption, so focus is kept for the
        // later resume. Otherwise focus is given up and nothing resumes by itself.
        if( !pausedByUser){
            resumeOnFocusGain = true;
        }else {
            if (Util.SDK_INT >= Build.VERSION_CODES.O) {
                abandonAudioFocusApi26();
            } else {
                abandonAudioFocus();
            }
            resumeOnFocusGain = false;
        }
        // Each pause restarts the countdown at 600 and stores a new runnable. removeCallbacks in
        // startMediaPlayer and initializePlayer cancels the one stored in pauseRunnable.
        pauseCountdown = 600;
        pauseRunnable = new PauseRunnable(this);
        handler.postDelayed(pauseRunnable, 1000);
    }

    /**
     * Start the MediaPlayer
     */
    public void startMediaPlayer() {
        // With an existing player, playback restarts through configurePlayerState once focus is
        // held. Without one, the whole station setup runs again, which needs currentStation set.
        mediaSession.setActive(true);
        //Remove countdown
        handler.removeCallbacks(pauseRunnable);
        Log.d("PlayerService", "@startMediaPlayer() called" );
        if (player != null) {
            resumeOnFocusGain = true;
            requestAudioFocus();
            configurePlayerState();
        }else {
            initializePlayer(currentStation);
        }
    }

    /**
     * Método que libera el ExoPlayer
     */
    public void releasePlayer() {

        // This can run more than once. Notification teardown runs only while callbackRegistered is
        // set, receiver unregistering swallows IllegalArgumentException, and locks, session and
        // focus are released even without a player.
        if (player != null) {
            Log.d("PlayerService", "Media player is NOT NULL");
            PlayerNotificationManager notifications = this.notificationManager;
            Log.d("NotificationManager", "stopNotification called");
            if (notifications.callbackRegistered) {
                notifications.callbackRegistered = false;
                try {
                    notifications.notificationManager.cancel(6969);
                    unregisterReceiver(notifications);
                } catch (IllegalArgumentException e) {
                }
                stopForeground(true);
            }

            player.release();
            player = null;

            try {
                unregisterReceiver(becomingNoisyReceiver);
            } catch (IllegalArgumentException e) {
                Log.e("PlayerService", "IllegalArgumentException unregistering receiver.");
            }

        }else { Log.d("PlayerService","Media player is NULL"); }

        if(wifiLock != null){
            if(wifiLock.isHeld())
                wifiLock.release();
            wifiLock = null;
        }

        if(wakeLock != null){
            if(wakeLock.isHeld())
                wakeLock.release();
            wakeLock = null;
        }

        // needsNewPlayer makes the next initializePlayer reopen a source, and lastStationId -1
        // makes it count its retries afresh.
        needsNewPlayer = true;
        lastStationId = -1;
        mediaSession.setActive(false);
        if (Util.SDK_INT >= Build.VERSION_CODES.O) {
            abandonAudioFocusApi26();
        } else {
            abandonAudioFocus();
        }
        resumeOnFocusGain = false;
    }

    /**
     * Boolean if the MediaPlayer isPlaying
     */
    public boolean isPlaying() {
        // Both report the requested state from getPlayWhenReady, not whether audio is actually
        // playing. Both are false when there is no player.
        return player != null && player.exoPlayer.getPlayWhenReady();
    }

    /**
     * Boolean if the MediaPlayer is paused
     */
    public boolean isPaused(){
        return player != null && !player.exoPlayer.getPlayWhenReady();
    }

    /**
     * Returns early when focus is already held. Otherwise the state follows the grant result, and
     * any result other than granted counts as no focus.
     */
    public void requestAudioFocus() {
        // Request audio focus
        if (audioFocusState == AUDIO_FOCUSED)
            return;

        int result;

        if (Util.SDK_INT >= Build.VERSION_CODES.O) {
            result = requestAudioFocusApi26();
        }
        else {
            result = requestAudioFocusDefault();
        }

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusState = AUDIO_FOCUSED;
        } else {
            // Can't get audio focus
            audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private int requestAudioFocusApi26() {
        Log.d("PlayerService", "requestAudioFocusV26");
        audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();

        // The request is built once and reused because abandonAudioFocusRequest needs the same
        // object. abandonAudioFocusApi26 does nothing while it is still null.
        if (audioFocusRequest == null) {
            Log.d("PlayerService", "audioFocusRequest==null requesting focus");
            audioFocusRequest = new AudioFocusRequest
                    .Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(Assertions.checkNotNull(audioAttributes))
                    .setOnAudioFocusChangeListener(audioFocusChangeListener)
                    .build();
        }
        return audioManager.requestAudioFocus(audioFocusRequest);
    }

    private int requestAudioFocusDefault() {
        Log.d("PlayerService", "requestAudioFocusDefault");
        return audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void abandonAudioFocus() {
        Log.d("PlayerService", "giveUpAudioFocus");
        int result = audioManager.abandonAudioFocus(audioFocusChangeListener);
        // The focus state is cleared only when the abandon is granted.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void abandonAudioFocusApi26() {
        Log.d("PlayerService", "giveUpAudioFocus");
        if(audioFocusRequest != null) {
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
            audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
        }
    }

    public final class BecomingNoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pause playback when the audio output becomes noisy,
            // e.g. when headphones are unplugged
            if (android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                Log.i("PlayerService", "BecomingNoisyReceiver");
                // TRUE marks this as a user-style pause: focus is given up and playback does not
                // resume on its own.
                pausedByUser = Boolean.TRUE;
                pauseMediaPlayer();
                ((MainActivity) mainActivity).setupMediaPlayer(false,true);
            }
        }
    }

    public final class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            Log.d("PlayerService", "MediaSessionCallback.play");
            startMediaPlayer();
            // Set after startMediaPlayer returns, so it only affects later pauses and the
            // call-idle restart check.
            pausedByUser = Boolean.FALSE;
        }

        @Override
        public void onPause() {
            Log.d("PlayerService","MediaSessionCallback.pause");
            // TRUE marks a pause requested through the session, which gives up focus.
            pausedByUser = Boolean.TRUE;
            pauseMediaPlayer();
        }

        @Override
        public void onStop () {
            Log.d("PlayerService", "MediaSessionCallback.stop");
            // Stop tears down the player entirely, so the next play goes through initializePlayer.
            pausedByUser = Boolean.FALSE;
            releasePlayer();
        }
    }

}
