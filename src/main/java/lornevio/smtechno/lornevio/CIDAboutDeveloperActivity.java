/*
 * About screen with a toolbar. Its back arrow and the device back key both return to the home
 * navigation screen with a slide animation.
 */
package lornevio.smtechno.lornevio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * About screen: a few lines naming the app.
 */
public class CIDAboutDeveloperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cidabout_developer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("About");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The home case has no break, so after going back the press still reaches the superclass
        // handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        super.onBackPressed();
        // If a home screen is already in the task, CLEAR_TOP closes the screens above it instead
        // of stacking another home on top.
        Intent intent = new Intent(getApplicationContext(), CIDNavigationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }
}
