/*
 * Application object that keeps itself as a static instance once created. It also sets the
 * connectivity receiver's single listener, so the last caller replaces the one before; getInstance
 * gives null until onCreate has run.
 */
package lornevio.smtechno.lornevio.WifiCode;

import android.app.Application;

public class MyApplication extends Application {

    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
