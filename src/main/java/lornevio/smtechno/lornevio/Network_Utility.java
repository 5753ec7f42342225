/*
 * Reports whether the active network is connected. No active network, or one still connecting,
 * counts as offline, unlike ConnectivityReceiver.isConnected.
 */
package lornevio.smtechno.lornevio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network_Utility {

    Context context;

    public Network_Utility(Context context) {
        this.context = context;
    }

    public boolean Check_Internat_Connection() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
