package callbacks;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Logs how a report sent to the API went; nothing else depends on it.
 */
public final class ErrorReportCallback implements Callback {

    @Override
    public void onFailure(Call call, IOException e) {
        Log.w("ErrorReportCallback", call.request().method() + " " + call.request().url() + " failed: " + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        Log.d("ErrorReportCallback", call.request().method() + " " + call.request().url() + " -> " + response.code());
        response.close();
    }
}
