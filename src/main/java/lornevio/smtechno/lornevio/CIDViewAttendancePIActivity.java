package lornevio.smtechno.lornevio;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import lornevio.smtechno.lornevio.Adapter.View_Attendance_Adapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * PI screen showing the attendance that his women have marked.
 */
public class CIDViewAttendancePIActivity extends AppCompatActivity {

    public static String URL = "";
    URL url = new URL();

    JSONObject json;
    private static final String METHOD_NAME_Get_Woman_Attendance = "Get_Woman_Attendance";

    RecyclerView recyclerAttendance;

    ArrayList<String> ALWomanID = new ArrayList<>();
    ArrayList<String> ALWomanName = new ArrayList<>();
    ArrayList<String> ALImg = new ArrayList<>();
    ArrayList<String> ALAddress = new ArrayList<>();
    ArrayList<String> ALLatitude = new ArrayList<>();
    ArrayList<String> ALLongitude = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cidview_attendance_pi);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("View attendance");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        URL = url.URL;
        recyclerAttendance = (RecyclerView) findViewById(R.id.recyclerAttendance);
        recyclerAttendance.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        new DialogHandler(CIDViewAttendancePIActivity.this);
        GET_Attendance(true);
    }

    void GET_Attendance(boolean isChecked) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            new GET_Attendance_Task().execute();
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

    class GET_Attendance_Task extends AsyncTask<String, String, JSONObject> {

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
                HashMap<String, String> params = new HashMap<>();
                params.put("PIID", getSharedPreferences("UserData", MODE_PRIVATE).getString("UserID", ""));
                json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Get_Woman_Attendance, "POST", params);
                if (json != null) {
                    Log.d("JSON result", json.toString());
                    JSONArray jsonArray = json.getJSONArray("Table");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ALWomanID.add(jsonObject.getString("WomanID"));
                        ALWomanName.add(jsonObject.getString("WomanName"));
                        ALImg.add(jsonObject.getString("Image"));
                        ALAddress.add(jsonObject.getString("Address"));
                        ALLatitude.add(jsonObject.getString("Latitude"));
                        ALLongitude.add(jsonObject.getString("Longitude"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject result) {
            try {
                DialogHandler.iosDialog.hide();
                recyclerAttendance.setAdapter(new View_Attendance_Adapter(CIDViewAttendancePIActivity.this,
                        ALWomanID, ALWomanName, ALImg, ALAddress, ALLatitude, ALLongitude));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
