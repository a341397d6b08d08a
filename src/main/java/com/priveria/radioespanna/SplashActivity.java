package com.priveria.radioespanna;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.stations.callback.ApiCallbacks;
import data.StationDatabase;

/**
 * The launcher: loads the country code, the station list when the server has a newer one, and the
 * top stations, then opens the main screen.
 */
public class SplashActivity extends Activity {
    /**
     * TRUE until a failure path of the load sets FALSE.
     */
    public Boolean loadSucceeded = Boolean.TRUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StationDatabase database = StationDatabase.getInstance(this);
        database.stationsLoaded = false;
        database.topStationsLoaded = false;
        database.listener = new DataListener(this);
        ApiCallbacks callbacks = new ApiCallbacks(getApplicationContext(), database);
        callbacks.getCountryCode();
        callbacks.getLastUpdate();
        callbacks.getTopStations();
    }

    /**
     * Told once both sides of the load are done, from any thread.
     */
    public static final class DataListener {
        public final SplashActivity activity;

        public DataListener(SplashActivity activity) {
            this.activity = activity;
        }

        public void onLoaded() {
            activity.runOnUiThread(() -> {
                // Both sides may report the end of the load; the first report opens the main
                // screen.
                if (activity.isFinishing()) {
                    return;
                }
                if (Boolean.FALSE.equals(activity.loadSucceeded)) {
                    Toast.makeText(activity, R.string.load_failed, Toast.LENGTH_LONG).show();
                }
                activity.startActivity(new Intent(activity, MainActivity.class));
                activity.finish();
            });
        }
    }
}
