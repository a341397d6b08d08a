/*
 * Tests MainActivity's station tabs. Setup stores two stations, the second geoblocked, and one
 * top-list favourite, sets the country code to es in the preferences file PriveRia, then starts
 * the service and the activity. Tests click list rows and the heart. They check the service's
 * current station, the saved current id, toasts, and the listen and favourite requests the server
 * received. The last test builds TopStationsAdapter directly and checks each row's texts and
 * background.
 */
package com.priveria.radioespanna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.priveria.radioespanna.player.PlayerService;
import com.priveria.radioespanna.stations.Station;
import com.priveria.radioespanna.stations.StationFav;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import app.stations.TopStationsAdapter;
import data.StationDatabase;
import favorites.FavoritesStore;
import okhttp3.mockwebserver.RecordedRequest;

public class StationTabsTest extends AppHarness {
    private PlayerService service;
    private MainActivity main;

    @Before
    public void openMain() {
        serve("/live.wav", "RIFF audio bytes");
        StationDatabase db = StationDatabase.getInstance(app);
        // Geoblocked and second in the list, so the geoblock test clicks position 1.
        Station vecinal = new Station(4, "Radio Vecinal", url("/live.wav"), "v.png");
        vecinal.geoblocked = 1;
        db.parseStations(new ArrayList<>(Arrays.asList(new Station(1, "Radio Sol", url("/live.wav"), "sol.png"), vecinal)));
        // Onda Norte, id 2 with 1500 favourites, is the only row of the top tab.
        db.saveFavorite(new StationFav(2, "Onda Norte", url("/live.wav"), null, "n.png", 1500));
        country("es");
        service = startService();
        main = startMain();
    }

    private void country(String code) {
        // commit writes synchronously, so the code is in place before the activity starts or a
        // click reads it.
        app.getSharedPreferences("PriveRia", 0).edit().putString("CountryCode", code).commit();
    }

    private void click(int list, int position) {
        ListView view = main.findViewById(list);
        // No row view is passed. The id comes from the list so the click listener gets the same
        // position and id a touch would give.
        view.performItemClick(null, position, view.getItemIdAtPosition(position));
        idle();
    }

    @Test
    public void aClickInEachTabPlaysTheStationAndSendsTheListen() throws Exception {
        click(R.id.emisorasListView, 0);
        assertEquals("Radio Sol", service.currentStation.name);
        // The listen path holds the country and the station id.
        assertEquals("POST", take("/v1/pais/es/listen/1").getMethod());

        // Switches tabs so the top list is shown before its row is clicked.
        main.findViewById(R.id.tab_top).performClick();
        idle();
        assertTrue(main.findViewById(R.id.topemisorasListView).isShown());
        click(R.id.topemisorasListView, 0);
        assertEquals("Onda Norte", service.currentStation.name);
        // The clicked station's id is saved as the current one.
        assertEquals(2, app.getSharedPreferences("PriveRia", 0).getInt("Current_Station_Id", -1));
        assertEquals("POST", take("/v1/pais/es/listen/2").getMethod());
        // Waits for the player to reach playback state 4 before the test ends.
        idleUntil(() -> service.player.exoPlayer.getPlaybackState() == 4);
    }

    @Test
    public void aGeoblockedStationSeenFromAnotherCountryOnlyShowsTheToast() throws Exception {
        country("fr");
        // Position 1 is the geoblocked vecinal, clicked while the country is fr.
        click(R.id.emisorasListView, 1);

        assertEquals(app.getString(R.string.geoblocked_toast), ShadowToast.getTextOfLatestToast());
        assertNull(service.currentStation);
        // Leaves time for any asynchronous request to arrive before counting.
        Thread.sleep(300);
        // Zero requests means no listen POST and no stream fetch happened.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void theHeartAddsThenRemovesTheFavourite() throws Exception {
        ListView list = main.findViewById(R.id.topemisorasListView);
        // The heart comes from a row the adapter inflates here, not from the displayed list.
        ImageView heart = list.getAdapter().getView(0, null, list).findViewById(R.id.ImageEmisorasFavList);
        // The store reads favourites through the context passed to getFavorites.
        FavoritesStore store = new FavoritesStore();

        // The first click adds id 2 locally and POSTs; the second removes it and sends DELETE on
        // the same path.
        heart.performClick();
        assertEquals(2, store.getFavorites(app).get(0).id);
        assertEquals("POST", take("/v1/pais/es/favorita/2").getMethod());

        heart.performClick();
        assertTrue(store.getFavorites(app).isEmpty());
        assertEquals("DELETE", take("/v1/pais/es/favorita/2").getMethod());
    }

    @Test
    public void topRowsShowCountsPlaceGeoblockAndTheCurrentStation() {
        StationFav small = new StationFav(1, "A", "u", null, "a.png", 999);
        small.city = "Madrid";
        small.province = "Madrid";
        StationFav middle = new StationFav(2, "B", "u", null, "b.png", 1500);
        middle.province = "Lugo";
        StationFav large = new StationFav(3, "C", "u", null, "c.png", 12345);
        StationFav blocked = new StationFav(4, "D", "u", null, "d.png", 0);
        blocked.city = "Vigo";
        blocked.geoblocked = 1;
        // Built directly; getView below gets no recycled row and no parent.
        TopStationsAdapter adapter = new TopStationsAdapter(main, new ArrayList<>(Arrays.asList(small, middle, large, blocked)));
        app.getSharedPreferences("PriveRia", 0).edit().putInt("Current_Station_Id", 2).commit();
        // fr is set after the adapter is built, so the country is read when each row is made.
        country("fr");
        View[] rows = new View[4];
        for (int i = 0; i < 4; i++) {
            rows[i] = adapter.getView(i, null, null);
        }

        // Counts under 1000 print as they are. 1500 gives 1.5K, while 12345 gives 12K with no
        // decimal.
        assertEquals("999", text(rows[0], R.id.TopemisorasNumFav));
        assertEquals("1.5K", text(rows[1], R.id.TopemisorasNumFav));
        assertEquals("12K", text(rows[2], R.id.TopemisorasNumFav));
        // City and province are joined with ", ". A province alone prints by itself, and with
        // neither the field is hidden.
        assertEquals("Madrid, Madrid", text(rows[0], R.id.TopTextViewEmisorasListDescription));
        assertEquals("Lugo", text(rows[1], R.id.TopTextViewEmisorasListDescription));
        assertEquals(View.GONE, rows[2].findViewById(R.id.TopTextViewEmisorasListDescription).getVisibility());
        // The geoblocked row, seen from fr, shows geoblocked_desc with the country name in place
        // of its city Vigo.
        assertEquals(app.getString(R.string.geoblocked_desc, app.getString(R.string.pais_name)),
                text(rows[3], R.id.TopTextViewEmisorasListDescription));
        // Row 1 has the id 2 saved as Current_Station_Id and gets the activated background; the
        // others get the normal one.
        assertEquals(ContextCompat.getColor(app, R.color.list_view_background_activated), ((ColorDrawable) rows[1].getBackground()).getColor());
        assertEquals(ContextCompat.getColor(app, R.color.list_view_background_normal), ((ColorDrawable) rows[0].getBackground()).getColor());
    }

    private static String text(View row, int id) {
        // Reads the text of the view with this id in the row; the cast fails if that view is not a
        // TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
