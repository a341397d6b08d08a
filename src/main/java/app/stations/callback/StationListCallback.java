/*
 * Handles the reply carrying the full station list, records an update time and hands the parsed
 * stations to the database. On a 200 status it sets stationsLoaded, reads the body, and takes a
 * timestamp from it with AppUtils.parseDate. That timestamp replaces the single row of the
 * last_update table. The JSON envelope is then parsed into Station objects and passed to
 * StationDatabase.parseStations. A read, status, JSON or encoding problem yields an empty list,
 * and the flow still runs to the end. Completion is coordinated with TopStationsCallback through
 * the shared stationsLoaded and topStationsLoaded flags: whichever callback finds the other flag
 * set calls the SplashActivity listener's onLoaded.
 */
package app.stations.callback;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.priveria.radioespanna.SplashActivity;
import com.priveria.radioespanna.stations.Station;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import data.EmisorasHolder;
import data.StationDatabase;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;
import text.MessageFormatter;
import util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StationListCallback implements Callback {

    /**
     * Supplies the Context for error reports and the EmisorasHolder whose database receives the
     * stations.
     */
    private final ApiCallbacks callbacks;

    public StationListCallback(ApiCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        // A transport failure ends the station half as failed. The flag is set first, so a
        // top-stations callback that ends later can complete the load instead.
        Log.w("HttpRequestOK.class", "IOException try call.runGetEmisoras " + e.getMessage());
        StationDatabase database = this.callbacks.emisorasHolder.database;
        database.stationsLoaded = true;
        if (database.topStationsLoaded) {
            SplashActivity.DataListener listener = database.listener;
            SplashActivity activity = listener.activity;
            activity.loadSucceeded = Boolean.FALSE;
            activity.runOnUiThread(listener::onLoaded);
        }

    }

    @Override
    public final void onResponse(Call call, Response response) {
        // An unsuccessful status is only logged; execution continues to the code check below,
        // where any status other than 200 takes the failure branch.
        if (!response.isSuccessful()) {
            try {
                throw new IOException("Unexpected code.runGetEmisoras" + response);
            } catch (IOException e) {
                String error = e.getMessage();
                if (error != null) {
                    Log.w("HttpRequestOK.class", "IOException Unexpected code.runGetEmisoras" + error);
                    // Both branches log the same fields: code, headers and body object. This one
                    // assembles them with MessageFormatter, the other by string concatenation.
                    AppUtils.logError(this.callbacks.context, "HttpRequestOK.class : IOException Unexpected code :" + ".runGetEmisoras", MessageFormatter.builder("Exception-", error, "Response - \n").append(response.code()).append(response.headers()).append(response.body()).toString());
                } else {
                    Log.w("HttpRequestOK.class", "IOException Unexpected code.runGetEmisoras" + e.toString());
                    AppUtils.logError(this.callbacks.context, "HttpRequestOK.class : IOException Unexpected code :" + ".runGetEmisoras", "Exception-" + e.toString() + "Response - \n" + response.code() + response.headers() + response.body());
                }
            }
        }

        Headers headers = response.headers();

        for(int i = 0; i < headers.size(); ++i) {
            Log.i("HttpRequestOK.class", headers.name(i) + ": " + headers.value(i));
        }

        if (response.code() == 200) {
            EmisorasHolder emisorasHolder = this.callbacks.emisorasHolder;
            // On this path the flag is set as soon as a 200 reply arrives, before the body is read
            // or the list is saved.
            emisorasHolder.database.stationsLoaded = true;
            String data;
            try {
                data = response.body().string();
            } catch (IOException e) {
                String error = e.getMessage();
                if (error != null) {
                    Log.w("DBController.class", "DbController.onGetEmisorasResponse.IOException" + error);
                    AppUtils.logError(emisorasHolder.database.context, "DbController.onGetEmisorasResponse.IOException", error);
                } else {
                    Log.w("DBController.class", "DbController.onGetEmisorasResponse.IOException" + e.toString());
                    AppUtils.logError(emisorasHolder.database.context, "DbController.onGetEmisorasResponse.IOException", "Exception-" + e.toString() + "Response - \n" + response.code() + response.headers() + response.body());
                }

                // A failed read leaves data null, which produces an empty list further down.
                data = null;
            }
            // The timestamp is parsed from the same body that holds the station list. The HH
            // pattern below writes hours on a 24-hour clock, so 9:05:07 pm becomes 21:05:07.
            Date lastUpdateTime = AppUtils.parseDate(emisorasHolder.database.context, data);
            // Locale.US in the format below keeps ASCII digits whatever the device language is.
            //Get date as string
            String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(lastUpdateTime);

            SQLiteDatabase writableDatabase = emisorasHolder.database.getWritableDatabase();
            synchronized (writableDatabase) {
                // The where clause "1" matches every row, so the table is emptied and then holds
                // only the new updated_at row. Both steps run while holding the database object's
                // monitor, so other code that synchronizes on it cannot slip in between them.
                writableDatabase.delete("last_update", "1", null);
                ContentValues values = new ContentValues();
                values.put("updated_at", dateTime);
                writableDatabase.insert("last_update", null, values);
            }

            StationDatabase db = emisorasHolder.database;
            Context context = db.context;
            ArrayList<Station> stations = new ArrayList<>();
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
                            // id, nombre, url, imagen and geoblocked are required. A missing or
                            // mistyped one throws JSONException, which discards every station
                            // parsed so far, not just this entry.
                            int idEmi = json.getInt("id");
                            String emiName = new String(json.getString("nombre").getBytes("UTF-8"));
                            String streamUrl = new String(json.getString("url").getBytes("UTF-8"));
                            String imgPath = new String((json.getString("imagen")).getBytes("UTF-8"));
                            Station emiTemp = new Station(idEmi, emiName, streamUrl, imgPath);

                            // isNull is true both for a JSON null and for an absent key. These
                            // optional fields therefore become null in either case without
                            // throwing.
                            emiTemp.secondUrl = json.isNull("url2") ? null : json.getString("url2");
                            emiTemp.thirdUrl = json.isNull("url3") ? null : json.getString("url3");
                            emiTemp.city = json.isNull("ciudad") ? null : json.getString("ciudad");
                            emiTemp.frequency = json.isNull("frecuencia") ? null : json.getString("frecuencia");
                            emiTemp.geoblocked = json.getInt("geoblocked");
                            stations.add(emiTemp);
                        }
                    } else {
                        Log.w("Utildata.class", "UtilData.jsonToStationList.Invalid code in json" + code);
                        stations = new ArrayList<>();
                        AppUtils.logError(context, "UtilData.jsonToStationList.Invalid code in json", Integer.toString(code));
                    }
                } catch (JSONException e) {
                    // A parse error empties the list and logs the raw body next to the message.
                    stations = new ArrayList<>();
                    String message = e.getMessage();
                    Log.w("Utildata.class", "UtilData.jsonToStationList.JSONException.Exception:" + message + ".Data:" + data);
                    AppUtils.logError(context, "UtilData.jsonToStationList.JSONException.Exception:", message + ".Data:" + data);
                } catch (UnsupportedEncodingException e2) {
                    stations = new ArrayList<>();
                    String message = e2.getMessage();
                    Log.w("Utildata.class", "UtilData.jsonToStationList.UnsupportedEncodingException" + message);
                    AppUtils.logError(context, "UtilData.jsonToStationList.UnsupportedEncodingException", message);
                }
            } else {
                // No body was read, so there is nothing to parse and parseStations receives an
                // empty list.
                stations = new ArrayList<>();
            }

            // parseStations runs even with an empty list. The listener is told once the top
            // stations are also loaded; an empty, failed or malformed list ends the load as failed.
            boolean saved = db.parseStations(stations);
            if (emisorasHolder.database.topStationsLoaded) {
                SplashActivity.DataListener listener = emisorasHolder.database.listener;
                if (!saved) {
                    listener.activity.loadSucceeded = Boolean.FALSE;
                }
                // On this path onLoaded is called directly on the OkHttp callback thread, while
                // the failure paths post it with runOnUiThread.
                listener.onLoaded();
            }
        } else {
            Log.w("HttpRequestOK.class", "Invalid code in json.runGetEmisoras" + response.code());
            AppUtils.logError(this.callbacks.context, "HttpRequestOK.class.runGetEmisoras: Invalid code in json", "Code in json - " + response.code() + response.headers() + response.body());
            // Any status other than 200 ends the station half as failed, exactly as onFailure
            // does, and then closes the response.
            StationDatabase database = this.callbacks.emisorasHolder.database;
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
