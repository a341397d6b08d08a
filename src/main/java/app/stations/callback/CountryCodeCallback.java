/*
 * Handles the asynchronous OkHttp reply to the country-code request and stores the result. A 200
 * reply's body goes through AppUtils.decodeText, is trimmed and lowercased, and is saved under
 * "CountryCode" in the private "PriveRia" preferences. Every other outcome is only logged, and the
 * stored value stays as it was. The ApiCallbacks instance supplies the Context used for error
 * reports and the PrefsHolder whose Context opens the preferences.
 */
package app.stations.callback;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;
import util.AppUtils;
import util.PrefsHolder;

public final class CountryCodeCallback implements Callback {
    /**
     * Shared source of the Context and the PrefsHolder; this callback keeps no state of its own.
     */
    private final ApiCallbacks callbacks;

    public CountryCodeCallback(ApiCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        // A transport failure, such as no connection, a timeout or a cancelled call, is only
        // logged: nothing is written and no listener is told.
        String message = e.getMessage();
        Log.w("HttpRequestOK.class", "IOException try call.runGetCountryCode " + message);
        Log.d("Utildata.class", "onGetCountryCodeFailure");
    }

    @Override
    public final void onResponse(Call call, Response response) {
        // An unsuccessful status is only reported here. The IOException is thrown and caught at
        // once just to build the message, and execution then falls through to the code check
        // below, where any status other than 200 takes the else branch.
        if (!response.isSuccessful()) {
            try {
                throw new IOException("Unexpected code.runGetCountryCode" + response);
            } catch (IOException e) {
                String error = e.getMessage();
                if (error != null) {
                    Log.w("HttpRequestOK.class", "IOException Unexpected code.runGetCountryCode" + error);
                    AppUtils.logError(this.callbacks.context, "HttpRequestOK.class : IOException Unexpected code :.runGetCountryCode", "Exception-" + error + "Response - \n" + response.code() + response.headers() + response.body());
                } else {
                    Log.w("HttpRequestOK.class", "IOException Unexpected code.runGetEmisoras" + e.toString());
                    AppUtils.logError(this.callbacks.context, "HttpRequestOK.class : IOException Unexpected code :.runGetCountryCode", "Exception-" + e.toString() + "Response - \n" + response.code() + response.headers() + response.body());
                }
            }
        }

        Headers headers = response.headers();

        for(int i = 0; i < headers.size(); ++i) {
            String name = headers.name(i);
            String value = headers.value(i);
            Log.i("HttpRequestOK.class", name + ": " + value);
        }

        // IF RESPONSE GOOD
        if (response.code() == 200) {
            PrefsHolder holder = this.callbacks.prefsHolder;
            Context context = holder.context;
            String trimmed;

            try {
                // string() reads the whole body and can throw IOException, which skips the
                // preferences write. For example, if decodeText returns " ES\n", the stored value
                // is "es".
                String apiResponse = AppUtils.decodeText(context, response.body().string());
                // Trim data
                trimmed = apiResponse.trim();
                // Convert to lowercase
                String countryCode = trimmed.toLowerCase();
                // Write it to the device
                SharedPreferences.Editor editor = context.getSharedPreferences("PriveRia", Context.MODE_PRIVATE).edit();
                editor.putString("CountryCode", countryCode);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a later read in this process already sees the new code.
                editor.apply();
                Log.d("Utildata.class", "El código de pais :" + countryCode);
            } catch (IOException e) {
                e.printStackTrace();
                String error = e.getMessage();
                Log.d("Utildata.class", "onGetCountryCodeResponse.IOException" + error);
            }

        } else {
            // IF RESPONSE NOT GOOD
            Log.w("HttpRequestOK.class", "Invalid code in json.runGetCountryCode" + response.code());
            // A 2xx status other than 200, such as 204, also ends up here even though
            // isSuccessful() was true.
            AppUtils.logError(this.callbacks.context, "HttpRequestOK.class.runGetCountryCode: Invalid code in json", "Code in json - " + response.code() + response.headers() + response.body());
            Log.d("Utildata.class", "onGetCountryCodeFailure");
            response.close();
        }

    }
}
