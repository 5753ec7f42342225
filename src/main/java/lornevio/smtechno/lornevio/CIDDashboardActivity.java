/*
 * Inflates the dashboard layout as this activity's content on creation and holds no other state or
 * behavior.
 */
package lornevio.smtechno.lornevio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class CIDDashboardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
    }
}
