/*
 * Keeps the app's SQLite store of stations, top stations and the last update time behind one
 * instance per process. getInstance creates that instance on first use. The tables are created the
 * first time the file is opened, and version 1 has no upgrade steps. The readers turn rows into
 * station objects in insertion order, parseStations replaces the station table in one transaction,
 * and saveFavorite appends one top-station row. The listener and the two volatile flags belong to
 * the start-up load; volatile makes a flag written on one thread visible on the others.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priveria.radioespanna.SplashActivity;
import com.priveria.radioespanna.stations.Station;
import com.priveria.radioespanna.stations.StationFav;

import java.util.ArrayList;

/**
 * The stored stations, top stations and the time of the last station update, one instance per
 * process. The two loaded flags and the listener belong to the start-up load.
 */
public final class StationDatabase extends SQLiteOpenHelper {
    /**
     * Guarded by the synchronized getInstance.
     */
    private static StationDatabase instance;

    public final Context context;
    public SplashActivity.DataListener listener;
    public volatile boolean stationsLoaded;
    public volatile boolean topStationsLoaded;

    private StationDatabase(Context context) {
        super(context, "emisoras.db", null, 1);
        this.context = context;
    }

    public static synchronized StationDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is stored rather than the caller's, so the singleton keeps
            // no activity alive.
            instance = new StationDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the indexes getStations reads: 0 id, 1 nombre, 2 url, 3 url2, 4
        // url3, 5 imagen, 6 ciudad, 7 frecuencia, 8 geoblocked.
        db.execSQL("CREATE TABLE emisoras (id INTEGER, nombre TEXT, url TEXT, url2 TEXT, url3 TEXT, imagen TEXT, ciudad TEXT, frecuencia TEXT, geoblocked INTEGER)");
        // This table holds the top stations. Its indexes 0 id, 1 nombre, 2 url, 3 imagen and 4
        // favorita are the ones getTopStations reads.
        db.execSQL("CREATE TABLE emi_favorita (id INTEGER, nombre TEXT, url TEXT, imagen TEXT, favorita INTEGER)");
        db.execSQL("CREATE TABLE last_update (updated_at TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<Station> getStations() {
        ArrayList<Station> stations = new ArrayList<>();
        // Null columns select every column in table order. Ordering by rowid returns rows in the
        // order they were inserted.
        try (Cursor c = getReadableDatabase().query("emisoras", null, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                // Index 7 (frecuencia) comes before index 5 (imagen) to match the constructor
                // order: id, name, url, frequency, image.
                Station station = new Station(c.getInt(0), c.getString(1), c.getString(2), c.getString(7), c.getString(5));
                station.secondUrl = c.getString(3);
                station.thirdUrl = c.getString(4);
                station.city = c.getString(6);
                station.geoblocked = c.getInt(8);
                stations.add(station);
            }
        }
        return stations;
    }

    public ArrayList<StationFav> getTopStations() {
        ArrayList<StationFav> favorites = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("emi_favorita", null, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                // The fourth argument is passed as null, and the count from the favorita column
                // goes last.
                favorites.add(new StationFav(c.getInt(0), c.getString(1), c.getString(2), null, c.getString(3), c.getInt(4)));
            }
        }
        return favorites;
    }

    /**
     * A non-empty list replaces the stored stations and returns true; an empty one keeps them and
     * returns false.
     */
    public boolean parseStations(ArrayList<Station> stations) {
        // An empty answer leaves the stored list in place instead of wiping it.
        if (stations.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = getWritableDatabase();
        // The delete and all inserts commit together. If any step throws, endTransaction runs
        // without setTransactionSuccessful and rolls everything back, so the table is never half
        // replaced.
        db.beginTransaction();
        try {
            db.delete("emisoras", null, null);
            for (Station station : stations) {
                ContentValues values = new ContentValues();
                values.put("id", station.id);
                values.put("nombre", station.name);
                values.put("url", station.url);
                values.put("url2", station.secondUrl);
                values.put("url3", station.thirdUrl);
                values.put("imagen", station.getImageName());
                values.put("ciudad", station.city);
                values.put("frecuencia", station.frequency);
                values.put("geoblocked", station.geoblocked);
                db.insert("emisoras", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return true;
    }

    public void saveFavorite(StationFav favorite) {
        ContentValues values = new ContentValues();
        values.put("id", favorite.id);
        values.put("nombre", favorite.name);
        values.put("url", favorite.url);
        values.put("imagen", favorite.getImageName());
        values.put("favorita", favorite.favoritesCount);
        // Nothing is matched or deleted first, so saving the same id twice stores two rows.
        getWritableDatabase().insert("emi_favorita", null, values);
    }
}
