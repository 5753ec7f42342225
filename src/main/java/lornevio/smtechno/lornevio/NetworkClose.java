package lornevio.smtechno.lornevio;

import android.app.Activity;
import android.support.design.widget.Snackbar;

/**
 * Tells in a snackbar on the last screen that made one whether the device is online.
 */
public class NetworkClose {

    static Activity activity;

    public NetworkClose(Activity activity) {
        NetworkClose.activity = activity;
    }

    public static void showSnack(boolean isConnected) {
        String message = isConnected ? "Good! Connected to Internet" : "Sorry! Not connected to internet";
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }
}
