/*
 * Handles the reply carrying the top stations and stores them in the emi_favorita table. A 200
 * reply's body is parsed from a JSON envelope into StationFav objects. If at least one is found,
 * the table is emptied and each entry is saved through StationDatabase.saveFavorite. Otherwise the
 * table is left as it was and the load counts as failed. Transport errors and other statuses set
 * topStationsLoaded and mark the load failed. Whichever of this callback and StationListCallback
 * finds the other's flag already set calls the SplashActivity listener's onLoaded.
 */
package app.stations.callback;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.priveria.radioespanna.SplashActivity;
import com.priveria.radioespanna.stations.StationFav;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import data.StationDatabase;
import data.TopEmisorasHolder;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;
import text.MessageFormatter;
import util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TopStationsCallback implements Callback {

    /**
     * Supplies the Context for error reports and the TopEmisorasHolder whose database stores the
     * top stations.
     */
    private final ApiCallbacks callbacks;

    public TopStationsCallback(ApiCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        // A transport failure ends the top-stations half as failed. topStationsLoaded is set
        // before stationsLoaded is read, so a station callback that ends later can complete the
        // load instead.
        Log.w("HttpRequestOK.class", "IOException try call.runGetTopEmisoras " + e.getMessage());
        StationDatabase database = this.callbacks.topEmisorasHolder.database;
        database.topStationsLoaded = true;
        if (database.stationsLoaded) {
            SplashActivity.DataListener listener = database.listener;
            SplashActivity activity = listener.activity;
            activity.loadSucceeded = Boolean.FALSE;
            activity.runOnUiThread(listener::onLoaded);
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        // An unsuccessful status is only logged here; control continues to the code check below,
        // where any status other than 200 takes the failure branch.
        if (!response.isSuccessful()) {
            try {
                throw new IOException("Unexpected code.runGetTopEmisoras" + response);
            } catch (IOException e) {
                String error = e.getMessage();
                if (error != null) {
                    Log.w("HttpRequestOK.class", "IOException Unexpected code.runGetEmisoras" + error);
                    AppUtils.logError(this.callbacks.context, "HttpRequestOK.class : IOException Unexpected code :" + ".runGetTopEmisoras", MessageFormatter.builder("Exception-", error, "Response - \n").append(response.code()).append(response.headers()).append(response.body()).toString());
                } else {
                    Log.w("HttpRequestOK.class", "IOException Unexpected code.runGetEmisoras" + e.toString());
                    AppUtils.logError(this.callbacks.context, "HttpRequestOK.class : IOException Unexpected code :" + ".runGetTopEmisoras", "Exception-" + e.toString() + "Response - \n" + response.code() + response.headers() + response.body());
                }
            }
        }

        Headers headers = response.headers();

        for(int i = 0; i < headers.size(); ++i) {
            Log.i("HttpRequestOK.class", headers.name(i) + ": " + headers.value(i));
        }

        if (response.code() == 200) {
            TopEmisorasHolder holder = this.callbacks.topEmisorasHolder;
            String data;
            try {
                data = response.body().string();
            } catch (IOException e) {
                String error = e.getMessage();
                if (error != null) {
                    Log.w("DBController.class", "DbController.onGetTopEmisorasResponse.IOException" + error);
                    AppUtils.logError(holder.database.context, "DbController.onGetTopEmisorasResponse.IOException", error);
                } else {
                    Log.w("DBController.class", "DbController.onGetTopEmisorasResponse.IOException" + e.toString());
                    AppUtils.logError(holder.database.context, "DbController.onGetTopEmisorasResponse.IOException", "Exception-" + e.toString() + "Response - \n" + response.code() + response.headers() + response.body());
                }

                // A failed read leaves data null, which gives an empty list and so a failed load
                // below.
                data = null;
            }
            StationDatabase db = holder.database;
            // Unlike StationListCallback, the flag here is set only after the body has been read.
            db.topStationsLoaded = true;
            Context context = db.context;

            ArrayList<StationFav> favorites = new ArrayList<>();
            if (data != null) {
                try {
                    JSONObject jObj = new JSONObject(data);
                    // The envelope must hold an int "code" equal to 200 and a "data" array. Any
                    // other code is logged and leaves the list empty.
                    int code = jObj.getInt("code");
                    if (code == 200) {
                        JSONArray jArray = jObj.getJSONArray("data");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json = jArray.getJSONObject(i);
                            // Each entry needs idEmiFavorita, nombre, url, imagen and favorita.
                            // One missing or mistyped field throws JSONException and discards the
                            // whole list, not just that entry.
                            int idEmi = json.getInt("idEmiFavorita");
                            String emiName = new String(json.getString("nombre").getBytes("UTF-8"));
                            String streamUrl = new String(json.getString("url").getBytes("UTF-8"));
                            String imgPath = new String(json.getString("imagen").getBytes("UTF-8"));
                            // The "favorita" value is the station's favourites count.
                            int favoritesCount = json.getInt("favorita");
                            // The fourth constructor argument is passed as null for every entry
                            // built here.
                            StationFav emiTemp = new StationFav(idEmi, emiName, streamUrl, null, imgPath, favoritesCount);
                            favorites.add(emiTemp);
                        }
                    } else {
                        Log.w("Utildata.class", "UtilData.jsonToStationList.Invalid code in json" + code);
                        favorites = new ArrayList<>();
                        AppUtils.logError(context, "UtilData.jsonToStationList.Invalid code in json", Integer.toString(code));
                    }
                } catch (JSONException e) {
                    // A parse error empties the list and logs the raw body next to the message.
                    favorites = new ArrayList<>();
                    String message = e.getMessage();
                    Log.w("Utildata.class", "UtilData.jsonToStationFavList.JSONException.Exception:" + message + ".Data:" + data);
                    AppUtils.logError(context, "UtilData.jsonToStationFavList.JSONException.Exception:", message + ".Data:" + data);
                } catch (UnsupportedEncodingException e2) {
                    favorites = new ArrayList<>();
                    String message = e2.getMessage();
                    Log.w("Utildata.class", "UtilData.jsonToStationList.UnsupportedEncodingException" + message);
                    AppUtils.logError(context, "UtilData.jsonToStationList.UnsupportedEncodingException", message);
                }
            } else {
                favorites = new ArrayList<>();
            }

            boolean saved;
            // Only a non-empty list replaces the stored entries. The where clause "1" deletes
            // every row before the new ones are saved, so an empty or failed reply keeps the
            // previous rows.
            if (favorites.size() > 0) {
                SQLiteDatabase writableDatabase = db.getWritableDatabase();
                synchronized (writableDatabase) {
                    // Only the delete runs while holding the database object's monitor; each
                    // saveFavorite call below runs outside it.
                    writableDatabase.delete("emi_favorita", "1", null);
                }

                for (int i = 0; i < favorites.size(); ++i) {
                    // Entries are saved in array order. With three parsed entries, three
                    // saveFavorite calls follow the delete and saved becomes true.
                    db.saveFavorite(favorites.get(i));
                    Log.i("DBController.class", "Inserting emifav" + favorites.get(i).name);
                }

                saved = true;
            } else {
                // Zero entries leave saved false, whether they come from an empty array, a bad
                // code, a failed read or a parse error.
                Log.i("DBController.class", "La lista de emisoras estaba vacía");
                saved = false;
            }

            // When the station list is already done, onLoaded runs either way. An empty, failed or
            // malformed list ends the load as failed, as a bad status does.
            if (db.stationsLoaded) {
                SplashActivity.DataListener listener = db.listener;
                if (!saved) {
                    listener.activity.loadSucceeded = Boolean.FALSE;
                }
                listener.onLoaded();
            }
        } else {
            Log.w("HttpRequestOK.class", "Invalid code in json.runGetTopEmisoras" + response.code());
            AppUtils.logError(this.callbacks.context, "HttpRequestOK.class.runGetTopEmisoras: Invalid code in json", "Code in json - " + response.code() + response.headers() + response.body());
            // Any status other than 200, including other 2xx codes, is handled like onFailure: the
            // top-stations side is marked done and failed, then the response is closed.
            StationDatabase database = this.callbacks.topEmisorasHolder.database;
            database.topStationsLoaded = true;
            if (database.stationsLoaded) {
                SplashActivity.DataListener listener = database.listener;
                SplashActivity activity = listener.activity;
                activity.loadSucceeded = Boolean.FALSE;
                activity.runOnUiThread(listener::onLoaded);
            }
            response.close();
        }
    }
}
