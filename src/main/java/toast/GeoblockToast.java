package toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a message to the user as a toast. The constructor sets the context and duration that the
 * next show uses.
 */
public final class GeoblockToast {
    private static Context context;
    private static int duration;

    public GeoblockToast(Context context, int duration) {
        GeoblockToast.context = context;
        GeoblockToast.duration = duration;
    }

    public static void show(String message) {
        Toast.makeText(context, message, duration).show();
    }
}
