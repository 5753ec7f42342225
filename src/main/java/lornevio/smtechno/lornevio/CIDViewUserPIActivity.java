/*
 * Lists the women under the logged-in PI: it posts the saved user ID to a web service method and
 * shows the WomanName of each returned row. onCreate sets up the toolbar, the service address and
 * the shared loader, then starts GET_User_Task. The task's background step fills the lists through
 * readRow, and its UI-thread step calls showList. layout, title, strMethod,
 * control_initialization, readRow and showList are the hooks the attendance screen overrides to
 * reuse this flow.
 */
package lornevio.smtechno.lornevio;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PI screen listing the women (MPV) under the logged-in PI.
 */
public class CIDViewUserPIActivity extends AppCompatActivity {

    /**
     * Static, and copied from a URL instance in onCreate, so it holds the service base address
     * once any such screen has opened.
     */
    public static String URL = "";
    URL url = new URL();

    JSONObject json;
    private static final String METHOD_NAME_GET_User = "Get_Woman_PI_Wise";

    /** What the attendance screen, which reuses this one, sets to its own. */
    int layout = R.layout.activity_cidview_user_pi;
    String title = "View users";
    String strMethod = METHOD_NAME_GET_User;

    ListView lvUser;
    ArrayList<String> ALWomanName = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        URL = url.URL;
        // Must follow setContentView, since it looks up views in that layout.
        control_initialization();
        // The loader must exist before the task's onPreExecute shows it. Each new DialogHandler
        // replaces the shared loader.
        new DialogHandler(CIDViewUserPIActivity.this);
        GET_User(true);
    }

    void control_initialization() {
        lvUser = (ListView) findViewById(R.id.lvUser);
    }

    void GET_User(boolean isChecked) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no usable network, only a toast is shown and the list stays empty.
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            new GET_User_Task().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), CIDNavigationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }

    class GET_User_Task extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            try {
                DialogHandler.iosDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            try {
                // Runs on the background thread before the request, so a repeated load does not
                // append to the earlier names.
                ALWomanName.clear();
                HashMap<String, String> params = new HashMap<>();
                // The PI is identified by the UserID saved at login; an unsaved ID is sent as "".
                params.put("PIID", getSharedPreferences("UserData", MODE_PRIVATE).getString("UserID", ""));
                // makeHttpRequest returns null on any failure. In that case no rows are read and
                // an empty list is shown.
                json = JSONParser.makeHttpRequest(URL + strMethod, "POST", params);
                if (json != null) {
                    Log.d("JSON result", json.toString());
                    JSONArray jsonArray = json.getJSONArray("Table");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        readRow(jsonArray.getJSONObject(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The rows live in the activity's lists, so nothing is passed on. onPostExecute runs
            // on the UI thread after all rows are read.
            return null;
        }

        protected void onPostExecute(JSONObject result) {
            try {
                DialogHandler.iosDialog.hide();
                showList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void readRow(JSONObject row) throws JSONException {
        ALWomanName.add(row.getString("WomanName"));
    }

    void showList() {
        lvUser.setAdapter(new ArrayAdapter<>(CIDViewUserPIActivity.this, android.R.layout.simple_list_item_1, ALWomanName));
    }
}
