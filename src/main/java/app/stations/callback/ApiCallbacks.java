/*
 * Builds the app's HTTP requests and enqueues them on the shared OkHttp client. The three start-up
 * getters form their URLs from the domain, version and country resources. They hand the answers to
 * callbacks that receive this object, which carries the context, preferences and database holders.
 * The report senders send POST or DELETE with an empty body to a given URL and only log the
 * outcome. Every request passes through withHeaders before it is enqueued.
 */
package app.stations.callback;

import android.content.Context;
import android.content.res.Resources;

import com.priveria.radioespanna.R;

import api.ApiClient;
import callbacks.ErrorReportCallback;
import data.EmisorasHolder;
import data.LastUpdateHolder;
import data.StationDatabase;
import data.TopEmisorasHolder;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import util.PrefsHolder;

/**
 * Starts the requests of the start-up load and sends the listen and favourite reports. Every call
 * is enqueued, so none blocks the UI thread.
 */
public final class ApiCallbacks {
    public final Context context;
    public final PrefsHolder prefsHolder;
    public final LastUpdateHolder lastUpdateHolder;
    public final EmisorasHolder emisorasHolder;
    public final TopEmisorasHolder topEmisorasHolder;

    /**
     * All three holders wrap the same database instance. LastUpdateHolder reads the stored update
     * time during construction, on the thread calling this constructor.
     */
    public ApiCallbacks(Context context, StationDatabase database) {
        this.context = context;
        this.prefsHolder = new PrefsHolder(context);
        this.lastUpdateHolder = new LastUpdateHolder(database, this);
        this.emisorasHolder = new EmisorasHolder(database);
        this.topEmisorasHolder = new TopEmisorasHolder(database);
    }

    public void getCountryCode() {
        get("/countrycode", new CountryCodeCallback(this));
    }

    public void getLastUpdate() {
        get("/pais/" + context.getResources().getString(R.string.api_pais) + "/lastupdate", new LastUpdateCallback(this));
    }

    public void getTopStations() {
        get("/pais/" + context.getResources().getString(R.string.api_pais) + "/top", new TopStationsCallback(this));
    }

    /**
     * Only one slash is added, between domain and version, so each path must start with its own.
     * Example: domain D, version V and path "/countrycode" give D/V/countrycode.
     */
    private void get(String path, Callback callback) {
        Resources res = context.getResources();
        Request request = new Request.Builder()
                .url(res.getString(R.string.api_domain) + "/" + res.getString(R.string.api_version) + path)
                .build();
        ApiClient.client.newCall(withHeaders(request)).enqueue(callback);
    }

    /**
     * The headers every request to the API carries.
     */
    public static Request withHeaders(Request request) {
        // header replaces any Accept value the request already had rather than adding a second
        // one.
        return request.newBuilder().header("Accept", "application/json, text/plain").build();
    }

    public static void sendListen(String url) {
        send(url, "POST");
    }

    /**
     * POST adds the station to the user's favourites, DELETE removes it.
     */
    public static void sendFavorite(String url, Boolean add) {
        send(url, add ? "POST" : "DELETE");
    }

    private static void send(String url, String method) {
        // An empty body is given because OkHttp rejects a POST built without one; DELETE accepts
        // it as well.
        Request request = new Request.Builder().url(url).method(method, RequestBody.create(new byte[0])).build();
        ApiClient.client.newCall(withHeaders(request)).enqueue(new ErrorReportCallback());
    }
}
