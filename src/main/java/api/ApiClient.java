package api;

import app.stations.callback.ApiCallbacks;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The HTTP client the player service reports through.
 */
public final class ApiClient {
    public static final OkHttpClient client = new OkHttpClient();

    private ApiClient() {
    }

    public static Request prepareRequest(Request request) {
        return ApiCallbacks.withHeaders(request);
    }
}
