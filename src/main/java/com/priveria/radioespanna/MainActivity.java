/*
 * Hosts the two station tabs, keeps the player service running and bound, and shows loading and
 * playback status. onCreate reuses tab fragments that the fragment manager restored, or adds new
 * ones. It then starts and binds the service, and on connection gives the service a reference back
 * to this activity. selectStation and setupMediaPlayer use playerService, which stays null until
 * the connection is made.
 */
package com.priveria.radioespanna;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.priveria.radioespanna.player.PlayerService;
import com.priveria.radioespanna.stations.Station;

import app.stations.StationHost;
import app.stations.StationsFragment;
import app.stations.TopStationsFragment;
import playback.ActivityCallback;

/**
 * The main screen: the all-stations and top-stations tabs, and what the player is doing.
 */
public class MainActivity extends FragmentActivity implements StationHost, ActivityCallback {
    public PlayerService playerService;
    /** False while the station tabs show. */
    public boolean homeFragVisible = false;
    /**
     * A handler on the main looper, so the timeout runnable touches views on the UI thread.
     */
    public final Handler progressHandler = new Handler(Looper.getMainLooper());
    /** Hides the progress bar when a started station never gets ready. */
    public final Runnable progressRunnable = () -> findViewById(R.id.ac_progressBar).setVisibility(View.GONE);

    /**
     * Sets playerService when the binding connects and clears it when the service disconnects.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            playerService = ((PlayerService.ServiceBinder) binder).getService();
            playerService.mainActivity = MainActivity.this;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FragmentManager fragments = getSupportFragmentManager();
        // After re-creation the fragment manager restores both tab fragments, so looking them up
        // by tag avoids adding duplicates. Only stations is checked, since both are added in one
        // transaction.
        StationsFragment stations = (StationsFragment) fragments.findFragmentByTag("all");
        TopStationsFragment topStations = (TopStationsFragment) fragments.findFragmentByTag("top");
        if (stations == null) {
            stations = new StationsFragment();
            topStations = new TopStationsFragment();
            // Both fragments share one container. The top tab starts hidden, so the all-stations
            // tab shows first.
            fragments.beginTransaction().add(R.id.tab_content, stations, "all")
                    .add(R.id.tab_content, topStations, "top").hide(topStations).commit();
        }
        // Restored fragments are new objects, so the host reference is set again on every create.
        stations.host = this;
        topStations.host = this;
        // stations and topStations are reassigned above, so final copies are needed for the click
        // lambdas to capture them.
        final Fragment all = stations;
        final Fragment top = topStations;
        findViewById(R.id.tab_all).setOnClickListener(v -> fragments.beginTransaction().show(all).hide(top).commit());
        findViewById(R.id.tab_top).setOnClickListener(v -> fragments.beginTransaction().show(top).hide(all).commit());

        Intent service = new Intent(this, PlayerService.class);
        // Starting the service before binding keeps it running after onDestroy unbinds. closeApp
        // stops it explicitly.
        startService(service);
        bindService(service, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }

    /**
     * Remembers the station as the current one and plays it in place of what played before (the
     * service keeps an existing player and its source).
     */
    public void selectStation(Station station) {
        // The id goes into the same "PriveRia" preferences file that FavoritesStore uses.
        getSharedPreferences("PriveRia", MODE_PRIVATE).edit().putInt("Current_Station_Id", station.id).apply();
        // Releasing first drops the current player and its source, so initializePlayer sets up a
        // new one for this station.
        playerService.releasePlayer();
        playerService.initializePlayer(station);
    }

    /**
     * Shows the progress bar while a station loads, and which station plays or is paused.
     */
    public void setupMediaPlayer(boolean loading, boolean paused) {
        // Clears any pending timeout so an earlier load's timer cannot hide the bar during this
        // state. Example: loading true posts the hide for 30000 ms later; a call with loading
        // false before then cancels it and hides the bar at once.
        progressHandler.removeCallbacks(progressRunnable);
        findViewById(R.id.ac_progressBar).setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            progressHandler.postDelayed(progressRunnable, 30000);
        }
        // The name is read from the service's current station, so that station must be set before
        // this is called.
        String name = playerService.currentStation.name;
        TextView label = findViewById(R.id.player_label);
        // While loading, the label reads the name, a dot and the loading label. Otherwise it is
        // the paused or playing string, formatted with the name as its argument.
        label.setText(loading ? name + " · " + getString(R.string.label_loading)
                : getString(paused ? R.string.state_paused : R.string.state_playing, name));
    }

    public void closeApp() {
        // Stopping the started service here, then unbinding in onDestroy after finish, leaves
        // nothing holding the service.
        stopService(new Intent(this, PlayerService.class));
        finish();
    }
}
