/*
 * Shows a splash layout for three seconds, then reads the isLogin flag from the private UserData
 * preferences and opens either the navigation screen or the login screen, finishing itself so it
 * is not left on the back stack.
 */
package lornevio.smtechno.lornevio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class CIDSplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cidsplash);

        // The Handler belongs to the main thread, so run() executes there once the 3000 ms delay
        // has passed.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                SharedPreferences prefs = getSharedPreferences("UserData", MODE_PRIVATE);
                // A missing key reads as false, so a fresh install with no saved data always goes
                // to the login screen.
                boolean isLogin = prefs.getBoolean("isLogin", false);
                if (isLogin) {
                    Intent i = new Intent(getApplicationContext(), CIDNavigationActivity.class);
                    startActivity(i);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    finish();
                } else {
                    Intent i = new Intent(getApplicationContext(), CIDLoginActivity.class);
                    startActivity(i);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    finish();
                }
            }
        }, 3000);

    }
}
