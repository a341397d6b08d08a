/*
 * Runs a whole start-up of the app under Robolectric and prints what the main screen lists. It
 * installs Picasso's provider, starts PlayerService and registers its binder, then launches
 * SplashActivity. It waits up to 30 s for the splash to start another activity and builds
 * MainActivity from that intent. After two more seconds for network work, it prints the visible
 * texts of every row in the two station lists and, when -Dpng is given, draws the window to that
 * file.
 */
package com.priveria.radioespanna;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priveria.radioespanna.player.PlayerService;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way Android does, with Robolectric as the host, against the API at
 * api_domain (the stand-in of stubs/api). Only the host's part is here: Picasso's provider, the
 * service and its binder, the activities the app asks for. Kept out of the default test run:
 * mvn test -Dtest=AppLauncher -Dpng=PATH
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * Unlike in AppHarness, no MockWebServer is started here and no singletons are cleared.
     */
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create().startCommand(0, 1);
        // This is the same binder registration as AppHarness.startService, so a bindService call
        // for PlayerService reaches this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), service.get().onBind(null));

        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        // Polls in 100 ms slices until an activity start is recorded or 30 s pass.
        // getNextStartedActivity consumes the recorded intent, so it is read once per turn.
        for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end; ) {
            run(100);
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("The splash never opened the main screen");
        }
        // Building from the splash's intent gives MainActivity whatever extras the splash put in
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Gives two seconds of looper and network time for the lists to fill before they are read.
        run(2000);

        print("Emisoras", main.findViewById(R.id.emisorasListView));
        print("Top 20", main.findViewById(R.id.topemisorasListView));

        String png = System.getProperty("png");
        // An empty -Dpng value counts as absent.
        if (png != null && !png.isEmpty()) {
            View screen = main.getWindow().getDecorView();
            // NATIVE graphics mode, set on the class, is what makes draw produce real pixels in
            // this bitmap.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Main screen written to " + png);
        }
    }

    /** Lets the main looper and the app's network threads run for a while. */
    private static void run(long millis) throws InterruptedException {
        // Each turn advances the looper's clock by 50 ms but sleeps only 20 ms. The looper's time
        // therefore runs ahead of wall time, while other threads still get real time to work.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static void print(String tab, ListView list) {
        System.out.println("== " + tab);
        ListAdapter adapter = list.getAdapter();
        // getView is called with no recycled view, so every row is inflated afresh just for
        // printing.
        for (int i = 0; i < adapter.getCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(adapter.getView(i, null, list), row);
            System.out.println(row.toString().trim());
        }
    }

    /**
     * Walks the tree depth-first in child order, appending each visible TextView's text and two
     * spaces. The trim in print removes the final pair.
     */
    private static void texts(View view, StringBuilder out) {
        // Visibility is checked only on TextViews, so the children of a hidden ViewGroup are still
        // visited.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append("  ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
