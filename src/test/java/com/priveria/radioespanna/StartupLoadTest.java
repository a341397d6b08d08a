/*
 * Tests the splash-screen load: country code, last-update check, station list and top list are
 * fetched from MockWebServer and stored in StationDatabase. MainActivity opens whether the load
 * succeeded or failed. Full runs build SplashActivity, wait for the next started activity, then
 * check splash.loadSucceeded, the toast and the stored rows. Other tests call StationListCallback,
 * TopStationsCallback and LastUpdateCallback directly with a hand-built OkHttp Response. This
 * checks what each one keeps or discards without going through the splash.
 */
package com.priveria.radioespanna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.priveria.radioespanna.stations.Station;
import com.priveria.radioespanna.stations.StationFav;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.stations.callback.ApiCallbacks;
import app.stations.callback.LastUpdateCallback;
import app.stations.callback.StationListCallback;
import app.stations.callback.TopStationsCallback;
import data.StationDatabase;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

public class StartupLoadTest extends AppHarness {
    /**
     * The second entry omits url2, url3, ciudad and frecuencia, and the first has url3 as JSON
     * null, so both absent and null optional keys are covered. geoblocked is 0 for one and 1 for
     * the other.
     */
    private static final String STATIONS = "{\"code\":200,\"data\":["
            + "{\"id\":1,\"nombre\":\"Radio Sol\",\"url\":\"http://s/1\",\"url2\":\"http://s/1b\",\"url3\":null,\"imagen\":\"sol.png\",\"ciudad\":\"Madrid\",\"frecuencia\":\"98.5\",\"geoblocked\":0},"
            + "{\"id\":2,\"nombre\":\"Mar FM\",\"url\":\"http://s/2\",\"imagen\":\"mar.png\",\"geoblocked\":1}]}";
    /**
     * A top row carries its id in idEmiFavorita and its favourites count in favorita.
     */
    private static final String TOP = "{\"code\":200,\"data\":["
            + "{\"idEmiFavorita\":2,\"nombre\":\"Mar FM\",\"url\":\"http://s/2\",\"imagen\":\"mar.png\",\"favorita\":1500}]}";

    @Test
    public void splashLoadsStationsTopAndCountryThenOpensMain() {
        // The spaces, newline and upper case are expected to end up stored as "es", which the last
        // line of this test checks. The list paths below use es.
        serve("/v1/countrycode", " ES\n");
        // With a fresh database, this date leads to the station list download checked below.
        serve("/v1/pais/es/lastupdate", "2030-01-01 00:00:00");
        serve("/v1/pais/es/emisoras", STATIONS);
        serve("/v1/pais/es/top", TOP);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // awaitNextActivity fails the test if no activity start is recorded within 10 s.
        assertEquals(MainActivity.class.getName(), awaitNextActivity().getComponent().getClassName());
        assertTrue(splash.loadSucceeded);
        assertTrue(splash.isFinishing());
        StationDatabase db = StationDatabase.getInstance(app);
        ArrayList<Station> stations = db.getStations();
        assertEquals(2, stations.size());
        // Stations come back in JSON order, so index 0 is id 1.
        assertEquals("http://s/1b", stations.get(0).secondUrl);
        assertEquals("Madrid", stations.get(0).city);
        // Optional keys may be null or absent.
        assertNull(stations.get(0).thirdUrl);
        assertNull(stations.get(1).city);
        assertNull(stations.get(1).frequency);
        assertEquals(1, stations.get(1).geoblocked);
        assertEquals(1500, db.getTopStations().get(0).favoritesCount);
        // The code reaches the preferences file PriveRia asynchronously, so the test polls instead
        // of reading once.
        idleUntil(() -> "es".equals(app.getSharedPreferences("PriveRia", 0).getString("CountryCode", null)));
    }

    @Test
    public void aFailureOnEitherSideMarksTheLoadFailedAndStillOpensMain() {
        // Top list with a bad status, last update cut off.
        routes.put("/v1/pais/es/top", new MockResponse().setResponseCode(500));
        // The connection drops right after the request is read, so the client sees an I/O failure
        // rather than a status code.
        routes.put("/v1/pais/es/lastupdate", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        // Each scenario builds a new SplashActivity against the same routes, changing only the
        // entries set just before it.
        assertFailedLoadOpensMain();

        // Station list with a bad status, top list cut off.
        serve("/v1/pais/es/lastupdate", "2030-01-01 00:00:00");
        routes.put("/v1/pais/es/emisoras", new MockResponse().setResponseCode(503));
        routes.put("/v1/pais/es/top", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        assertFailedLoadOpensMain();

        // An empty top list, then a malformed station list, each arriving after the other side.
        serve("/v1/pais/es/emisoras", STATIONS);
        // The 1 s header delay makes this reply arrive after the station list, so the failing side
        // is the second one handled.
        routes.put("/v1/pais/es/top", new MockResponse().setBody("{\"code\":200,\"data\":[]}").setHeadersDelay(1, TimeUnit.SECONDS));
        assertFailedLoadOpensMain();
        serve("/v1/pais/es/top", TOP);
        // Truncated JSON that cannot be parsed, delayed so the top list is handled first.
        routes.put("/v1/pais/es/emisoras", new MockResponse().setBody("{\"code\":200,").setHeadersDelay(1, TimeUnit.SECONDS));
        assertFailedLoadOpensMain();
    }

    private void assertFailedLoadOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), awaitNextActivity().getComponent().getClassName());
        assertFalse(splash.loadSucceeded);
        // A failed load shows load_failed as a toast and still opens main.
        assertEquals(app.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMissingRequiredKeyDiscardsTheWholeListAndKeepsTheStoredOne() {
        StationDatabase db = StationDatabase.getInstance(app);
        ArrayList<Station> stored = new ArrayList<>();
        stored.add(new Station(9, "Guardada", "http://s/9", "g.png"));
        db.parseStations(stored);

        // The replace removes imagen from the second entry only. The call argument is null here.
        new StationListCallback(new ApiCallbacks(app, db)).onResponse(null, response(STATIONS.replace(",\"imagen\":\"mar.png\"", "")));

        // Only the stored station is left; not even the complete first entry of the new list was
        // kept.
        assertEquals(1, db.getStations().size());
        assertEquals(9, db.getStations().get(0).id);
    }

    @Test
    public void anEmptyTopListKeepsTheOldRows() {
        StationDatabase db = StationDatabase.getInstance(app);
        db.saveFavorite(new StationFav(7, "Antigua", "http://s/7", null, "a.png", 3));

        new TopStationsCallback(new ApiCallbacks(app, db)).onResponse(null, response("{\"code\":200,\"data\":[]}"));

        // The empty list still marks the top list as loaded while keeping the old row.
        assertTrue(db.topStationsLoaded);
        assertEquals(7, db.getTopStations().get(0).id);
    }

    @Test
    public void aServerThatIsNotNewerTriggersNoDownload() {
        StationDatabase db = StationDatabase.getInstance(app);
        // Writes the stored last-update time straight through SQL, one second newer than the
        // server's answer below.
        db.getWritableDatabase().execSQL("INSERT INTO last_update (updated_at) VALUES (?)", new Object[]{"2030-01-01 00:00:00"});

        new LastUpdateCallback(new ApiCallbacks(app, db)).onResponse(null, response("2029-12-31 23:59:59"));

        // The download path leaves the flag false until the list arrives.
        assertTrue(db.stationsLoaded);
        // Not a single request reached the server, not even one for the station list.
        assertEquals(0, server.getRequestCount());
    }

    private Intent awaitNextActivity() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity pops the intent, so the lambda keeps it in the array for the
        // return.
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private static Response response(String body) {
        // A minimal 200 response; the request URL only satisfies the builder, and the body has no
        // media type.
        return new Response.Builder().request(new Request.Builder().url("http://localhost:8089/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK").body(ResponseBody.create(body, null)).build();
    }
}
