/*
 * Gives each test a fresh Robolectric application and a local HTTP server, plus helpers to start
 * the player service and the main activity and to wait on them. startHost clears the
 * StationDatabase and Picasso singletons, installs Picasso's provider and starts MockWebServer on
 * localhost port 8089, whose dispatcher answers from routes. serve fills routes and url builds the
 * matching address. Subclasses call startService before startMain, so any bindService the activity
 * makes to PlayerService gets the registered binder. idle, idleUntil and take let a test step the
 * main looper and read what the server received.
 */
package com.priveria.radioespanna;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;

import com.priveria.radioespanna.player.PlayerService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import data.StationDatabase;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The host's side for the tests: the API served on api_domain's port by MockWebServer (a path
 * not in routes answers 404), Picasso's provider, the player service and its binder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * Maps a request path to its canned response. It is a ConcurrentHashMap because the dispatcher
     * reads it on MockWebServer's threads while tests write it on the test thread. A test may
     * replace an entry mid-test to change later answers.
     */
    protected final Map<String, MockResponse> routes = new ConcurrentHashMap<>();
    protected MockWebServer server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Process-wide singletons outlive Robolectric's per-test application.
        for (Class<?> owner : new Class<?>[]{StationDatabase.class, Picasso.class}) {
            // Picasso keeps its instance in "singleton" and StationDatabase in "instance". Setting
            // both to null drops the objects left by the previous test's application.
            java.lang.reflect.Field field = owner.getDeclaredField(owner == Picasso.class ? "singleton" : "instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Runs PicassoProvider's onCreate, which hands the application context to Picasso.get().
        Robolectric.setupContentProvider(PicassoProvider.class);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse response = routes.get(request.getPath());
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
        // The port is fixed at 8089 to match url(). A second server on the same port in this JVM
        // would fail to bind, which is why stopHost shuts this one down.
        server.start(InetAddress.getByName("localhost"), 8089);
    }

    @After
    public void stopHost() throws Exception {
        // Frees port 8089 for the next test's server.
        server.shutdown();
    }

    /**
     * Registers a 200 response with this body for exactly this path. A later call for the same
     * path replaces it.
     */
    protected void serve(String path, String body) {
        routes.put(path, new MockResponse().setBody(body));
    }

    protected String url(String path) {
        return "http://localhost:8089" + path;
    }

    protected PlayerService startService() {
        PlayerService service = Robolectric.buildService(PlayerService.class).create().startCommand(0, 1).get();
        // Without this registration, a bindService call for PlayerService's component under
        // Robolectric would not reach the built service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), service.onBind(null));
        return service;
    }

    /** The playback state the service reports to its media session. */
    protected static int state(PlayerService service) {
        PlaybackStateCompat state = service.mediaSession.getController().getPlaybackState();
        // A session that has reported nothing yet gives a null state. It is mapped here to
        // STATE_NONE so waiting loops can compare ints.
        return state == null ? PlaybackStateCompat.STATE_NONE : state.getState();
    }

    protected MainActivity startMain() {
        // setup() drives the activity through create, start and resume. idle then runs the tasks
        // it posted while starting.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper, its clock and the app's network threads run until the condition holds. */
    protected static void idleUntil(BooleanSupplier condition) {
        // Polls against a 10 s wall-clock limit. Each turn advances the paused main looper's clock
        // by 10 ms and sleeps 10 ms of real time, so the player and OkHttp threads can make
        // progress. A condition that never holds fails after about 500 turns.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                fail("Condition not reached in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure rather than a silent return.
                throw new AssertionError(e);
            }
        }
    }

    /** The next request the server received for this path, skipping others. */
    protected RecordedRequest take(String path) throws InterruptedException {
        // Each takeRequest waits up to 10 s. Requests for other paths are consumed and dropped, so
        // a later take cannot see them. The loop ends only when 10 s pass with no request at all.
        for (RecordedRequest r; (r = server.takeRequest(10, TimeUnit.SECONDS)) != null; ) {
            if (path.equals(r.getPath())) {
                return r;
            }
        }
        throw new AssertionError("No request for " + path);
    }
}
