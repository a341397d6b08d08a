/*
 * Keeps favourite stations as a JSON array string under "Favorites" in the "PriveRia" shared
 * preferences, and reads the stored country code from the same file. Each change reads the whole
 * list, edits it in memory and writes the whole list back. Entries keep only id, nombre, url and
 * imagen, so a station's other fields are not stored.
 */
package favorites;

import android.content.Context;
import android.content.SharedPreferences;

import com.priveria.radioespanna.stations.Station;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's favourite stations and the country the API placed the user in, both kept in the
 * "PriveRia" preferences.
 */
public final class FavoritesStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("PriveRia", Context.MODE_PRIVATE);
    }

    /**
     * The country code CountryCodeCallback stored, or "" before there is one.
     */
    public String getCountry(Context context) {
        return prefs(context).getString("CountryCode", "");
    }

    /**
     * The stored favourites, or null while none are stored.
     */
    public ArrayList<Station> getFavorites(Context context) {
        // The null default tells "never saved" apart from an empty array, which reads as an empty
        // list.
        String stored = prefs(context).getString("Favorites", null);
        if (stored == null) {
            return null;
        }
        ArrayList<Station> favorites = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                favorites.add(new Station(json.getInt("id"), json.getString("nombre"), json.getString("url"), json.getString("imagen")));
            }
        } catch (JSONException e) {
            return null;
        }
        return favorites;
    }

    public void addFavorite(Context context, Station station) {
        ArrayList<Station> favorites = getFavorites(context);
        if (favorites == null) {
            favorites = new ArrayList<>();
        }
        // There is no duplicate check, so adding a station whose id is already stored adds a
        // second entry.
        favorites.add(station);
        save(context, favorites);
    }

    public void removeFavorite(Context context, Station station) {
        ArrayList<Station> favorites = getFavorites(context);
        // When nothing is stored or the stored value is unreadable, nothing is written.
        if (favorites != null) {
            // remove matches by Station.equals, that is by id, and drops only the first match.
            favorites.remove(station);
            save(context, favorites);
        }
    }

    private static void save(Context context, ArrayList<Station> favorites) {
        JSONArray array = new JSONArray();
        try {
            for (Station station : favorites) {
                array.put(new JSONObject().put("id", station.id).put("nombre", station.name)
                        .put("url", station.url).put("imagen", station.getImageName()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // apply writes to disk in the background; reads through the same preferences see the new
        // value at once.
        prefs(context).edit().putString("Favorites", array.toString()).apply();
    }
}
