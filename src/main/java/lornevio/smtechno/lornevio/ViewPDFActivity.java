/*
 * Shows a circular's file in a WebView, loaded from the circulars address plus the name passed in
 * the "PDF" extra, and returns to the circular list on back.
 */
package lornevio.smtechno.lornevio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

/**
 * Shows the circular's PDF, served under PDF_URL by the name in the "PDF" extra.
 */
public class ViewPDFActivity extends AppCompatActivity {

    URL url = new URL();
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pdf);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Circular (પરીપત્ર)");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        webView = (WebView) findViewById(R.id.webView);
        // For example, an extra "c1.pdf" loads PDF_URL + "/c1.pdf", while a missing extra loads a
        // path ending in "null".
        webView.loadUrl(url.PDF_URL + "/" + getIntent().getStringExtra("PDF"));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        // super finishes this screen. The circular list is then started with CLEAR_TOP, which
        // closes the screens above an existing list instead of stacking another.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), CIDCircularActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }
}
