package lornevio.smtechno.lornevio;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Holds the loader that each request shows while it runs.
 */
public class DialogHandler {

    public static ProgressDialog iosDialog;

    public DialogHandler(Context context) {
        iosDialog = new ProgressDialog(context);
        iosDialog.setMessage("Please wait...");
        iosDialog.setCancelable(false);
    }
}
