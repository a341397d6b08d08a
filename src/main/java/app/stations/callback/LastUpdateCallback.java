/*
 * Handles the reply to the last-update request and decides whether the station list must be
 * fetched again. The body is parsed as a date with AppUtils.parseDate and compared with the
 * holder's stored lastUpdate. Only a strictly later date starts a GET for the country's station
 * list, which StationListCallback then completes. In every other outcome this request itself ends
 * the station half of the splash load: it sets stationsLoaded on the shared StationDatabase and,
 * if topStationsLoaded is already set, calls the SplashActivity listener's onLoaded. The two flags
 * let the station and top-station requests finish in either order, with whichever finds the other
 * flag set notifying the listener.
 */
package app.stations.callback;

import android.content.Context;
import android.util.Log;

import com.priveria.radioespanna.R;
import com.priveria.radioespanna.SplashActivity;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import data.LastUpdateHolder;
import data.StationDatabase;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import util.AppUtils;

public final class LastUpdateCallback implements Callback {
    private final ApiCallbacks callbacks;

    public LastUpdateCallback(ApiCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        // A transport failure counts as a finished but failed station load. The flag is set before
        // topStationsLoaded is read, so a top-stations callback that ends later sees this side as
        // done and notifies instead. loadSucceeded is set to FALSE before onLoaded is posted to
        // the UI thread.
        Log.w("HttpRequestOK.class", "IOException try call.runGetLastUpdate " + e.getMessage());
        StationDatabase database = this.callbacks.lastUpdateHolder.database;
        database.stationsLoaded = true;
        if (database.topStationsLoaded) {
            SplashActivity.DataListener listener = database.listener;
            SplashActivity activity = listener.activity;
            activity.loadSucceeded = Boolean.FALSE;
            activity.runOnUiThread(listener::onLoaded);
        }
    }

    @Override
    public final void onResponse(Call lastUpdateCall, Response response) {
        // An unsuccessful status is only logged here; the thrown-and-caught IOException just
        // builds the message, and control continues to the code check below, where any status
        // other than 200 goes to the failure branch.
        if (!response.isSuccessful()) {
            try {
                throw new IOException("Unexpected code.runGetLastUpdate" + response);
            } catch (IOException e) {
                String error = e.getMessage();
                if (error != null) {
                    Log.w("HttpRequestOK.class", "IOException Unexpected code.runGetLastUpdate" + error);
                    AppUtils.logError(this.callbacks.context, "HttpRequestOK.class : IOException Unexpected code :.runGetTopEmisoras", "Exception-" + error + "Response - \n" + response.code() + response.headers() + response.body());
                } else {
                    Log.w("HttpRequestOK.class", "IOException Unexpected code.runGetLastUpdate" + e.toString());
                    AppUtils.logError(this.callbacks.context, "HttpRequestOK.class : IOException Unexpected code :.runGetTopEmisoras", "Exception-" + e.toString() + "Response - \n" + response.code() + response.headers() + response.body());
                }
            }
        }

        Headers headers = response.headers();

        for(int i = 0; i < headers.size(); ++i) {
            String name = headers.name(i);
            String value = headers.value(i);
            Log.i("HttpRequestOK.class", name + ": " + value);
        }

        if (response.code() == 200) {
            LastUpdateHolder holder = this.callbacks.lastUpdateHolder;
            StationDatabase database = holder.database;
            String date;
            try {
                // If reading the body fails, date is set to null so parseDate still runs. When
                // parseDate yields null, the else branch below treats the reply as "no update".
                date = response.body().string();
            } catch (IOException e) {
                String error = e.getMessage();
                if (error != null) {
                    Log.w("DBController.class", "DbController.onLastUpdateReponse.IOException" + error);
                    AppUtils.logError(database.context, "DbController.onLastUpdateReponse.IOException", error);
                } else {
                    Log.w("DBController.class", "DbController.onLastUpdateReponse.IOException" + e.toString());
                    AppUtils.logError(database.context, "DbController.onLastUpdateReponse.IOException", "Exception-" + e.toString() + "Response - \n" + response.code() + response.headers() + response.body());
                }

                date = null;
            }
            // A null result, or a date that is not strictly after holder.lastUpdate, takes the
            // else branch. Because after() is strict, an equal timestamp counts as already up to
            // date.
            Date lastUpdateTime = AppUtils.parseDate(database.context, date);
            // The server has newer stations than the stored update: download them
            if (lastUpdateTime != null && lastUpdateTime.after(holder.lastUpdate)) {
                ApiCallbacks apiCallbacks = holder.callbacks;
                Context context = apiCallbacks.context;
                String domain = context.getResources().getString(R.string.api_domain);
                String version = context.getResources().getString(R.string.api_version);
                // With api_domain D, api_version V and api_pais P the request goes to
                // D/V/pais/P/emisoras.
                String url = domain + '/' + version + "/pais/" + context.getResources().getString(R.string.api_pais) + "/emisoras";
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // Each download builds its own client with a 5000 ms connect timeout and a 10000
                // ms read timeout; the log line below prints the values the built client actually
                // uses.
                builder.connectTimeout(5000L, TimeUnit.MILLISECONDS);
                builder.readTimeout(10000L, TimeUnit.MILLISECONDS);
                OkHttpClient client = builder.build();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(url);
                requestBuilder.method("GET", null);
                Request request = ApiCallbacks.withHeaders(requestBuilder.build());
                Log.d("HttpRequestOK.class", "MS connect " + client.connectTimeoutMillis() + " Ms Read " + client.readTimeoutMillis());
                Call call = client.newCall(request);
                // stationsLoaded is not set on this path. StationListCallback sets it when the
                // list arrives or fails, so the splash load waits for that second request.
                Callback callback = new StationListCallback(apiCallbacks);
                call.enqueue(callback);
            } else {
                // No newer data means the stored stations stand, so the station side is done. Here
                // onLoaded is called directly on the OkHttp callback thread, and loadSucceeded is
                // left unchanged.
                database.stationsLoaded = true;
                if (database.topStationsLoaded) {
                    SplashActivity.DataListener listener = database.listener;
                    listener.onLoaded();
                }
            }
        } else {
            Log.w("HttpRequestOK.class", "Invalid code in json.runGetLastUpdate" + response.code());
            AppUtils.logError(this.callbacks.context, "HttpRequestOK.class.runGetLastUpdate : Invalid code in json", "Code in json - " + response.code() + response.headers() + response.body());
            // Any status other than 200, including other 2xx codes, is handled like onFailure: the
            // station side is marked done and failed, then the response is closed.
            StationDatabase database = this.callbacks.lastUpdateHolder.database;
            database.stationsLoaded = true;
            if (database.topStationsLoaded) {
                SplashActivity.DataListener listener = database.listener;
                SplashActivity activity = listener.activity;
                activity.loadSucceeded = Boolean.FALSE;
                activity.runOnUiThread(listener::onLoaded);
            }
            response.close();
        }
    }
}
