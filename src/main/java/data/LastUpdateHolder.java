package data;

import android.database.Cursor;

import java.util.Date;

import app.stations.callback.ApiCallbacks;
import util.AppUtils;

/**
 * What the last-update check compares against: the stored time of the last station update, or the
 * epoch when there is none.
 */
public final class LastUpdateHolder {
    public final StationDatabase database;
    public final Date lastUpdate;
    public final ApiCallbacks callbacks;

    public LastUpdateHolder(StationDatabase database, ApiCallbacks callbacks) {
        this.database = database;
        this.callbacks = callbacks;
        try (Cursor c = database.getReadableDatabase().query("last_update", new String[]{"updated_at"}, null, null, null, null, null)) {
            this.lastUpdate = c.moveToFirst() ? AppUtils.parseDate(database.context, c.getString(0)) : new Date(0);
        }
    }
}
