package util;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the API callbacks and the player service.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Writes an error to the log under the place it happened.
     */
    public static void logError(Context context, String where, String message) {
        Log.e("AppUtils", where + ": " + message);
    }

    /**
     * The API answers with URL-encoded UTF-8 text. A malformed body is logged and returned as it
     * came.
     */
    public static String decodeText(Context context, String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            logError(context, "AppUtils.decodeText", e.getMessage());
            return text;
        }
    }

    /**
     * Reads a "yyyy-MM-dd HH:mm:ss" date. Null text gives null; text that does not start with such
     * a date gives the current time.
     */
    public static Date parseDate(Context context, String text) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text.trim());
        } catch (ParseException e) {
            return new Date();
        }
    }

    /**
     * The stream URL as the player opens it.
     */
    public static String resolveUrl(String url) {
        return url.trim();
    }
}
