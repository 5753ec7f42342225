/*
 * Lists emergency contacts of a chosen category and lets the user dial one. Choosing a spinner
 * entry checks connectivity and starts Get_ContactMaster_Task, which posts the category to the
 * server and turns each row of the returned Table array into a Name/MobileNo map. On the UI thread
 * those maps are bound to the list through a SimpleAdapter. The search box filters whatever
 * adapter is current, and tapping a row opens the dialer with a +91 prefix. The task's background
 * and post steps pass results through the activity fields json, strResponse and alDataSet.
 */
package lornevio.smtechno.lornevio;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CIDVCPInfoActivity extends AppCompatActivity {


    private static final String METHOD_NAME_Get_ContactMaster = "Get_ContactMaster";
    /**
     * Static base address copied from the URL helper in onCreate; the task appends the method
     * name, giving base + "Get_ContactMaster".
     */
    public static String URL = "";
    Spinner spnType;
    ListView lsInfos;
    AutoCompleteTextView search_query;
    URL url = new URL();
    String strResponse;
    JSONObject json;
    /**
     * Each entry is also the Type value sent to the server, after any spaces are stripped.
     */
    String[] Categorys = {"PoliceStation", "BloodBank", "Hospital", "FireStation"};
    /**
     * Rebuilt on each successful load and null until the first one, which is why the search
     * watcher wraps its filter call in a try.
     */
    SimpleAdapter adapter;
    ArrayList<String> lsSearchName = new ArrayList<>();
    ArrayList<String> lsSearchNumber = new ArrayList<>();
    ArrayList<HashMap<String, String>> alDataSet = new ArrayList<>();
    HashMap<String, String> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cidvcpinfo);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("CID Info (સીઆઈડી માહિતી)");


        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        URL = url.URL;
        // The instance is not kept; the task later uses only the static DialogHandler.iosDialog.
        new DialogHandler(this);
        control_initialization();
        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<String>(getBaseContext(), R.layout.support_simple_spinner_dropdown_item, Categorys);
        spnType.setAdapter(adapter);

        spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Setting the adapter makes the spinner report its first item, so this also runs
                // once on start and loads PoliceStation without user action; the SoapCall argument
                // is not read.
                Get_ContactMaster(true);
                search_query.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        lsInfos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView nameView = (TextView) view.findViewById(R.id.tvPoliceNameWithNumber);
                final TextView txtPhone = (TextView) view.findViewById(R.id.tvPoliceNameNumber);



                // The first tap on a row attaches a click listener to that row view and runs it,
                // so the dialer opens on this tap; later taps of the same view reach it directly.
                if (nameView != null) {
                    nameView.getText().toString();
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                // A row showing 9876543210 gives tel:+919876543210; ACTION_VIEW on
                                // a tel URI opens the dialer rather than placing the call.
                                Intent callIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("tel:+91" + txtPhone.getText().toString()));
                                startActivity(callIntent);
                            } catch (android.content.ActivityNotFoundException ex) {
                                // If no app handles tel: URIs, the tap only logs the failure.
                                Log.v("Call Failed", ex.getMessage());
                            }
                        }
                    });
                    view.performClick();
                }
            }
        });
        search_query.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Before the first load adapter is null, and the exception is swallowed, so
                    // typing then has no effect.
                    CIDVCPInfoActivity.this.adapter.getFilter().filter(s);
                } catch (Exception e) {
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before,
                                          int count) {
            }
        });

    }

    /**
     * Loads only when an active network reports available and connected; otherwise a short toast
     * is shown and the list keeps its current rows.
     */
    void Get_ContactMaster(boolean SoapCall) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
            new Get_ContactMaster_Task().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    public void control_initialization() {
        spnType = (Spinner) findViewById(R.id.spnType);
        lsInfos = (ListView) findViewById(R.id.lsInfos);
        search_query = (AutoCompleteTextView) findViewById(R.id.search_query);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes this activity; the navigation screen is then
        // started with CLEAR_TOP so an existing instance comes forward and any screens above it
        // are removed.
        super.onBackPressed();
        Intent i = new Intent(getApplicationContext(), CIDNavigationActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }

    class Get_ContactMaster_Task extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            try {
                // Shown before the request starts; the try keeps a missing dialog from stopping
                // the load.
                DialogHandler.iosDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... param) {
            try {
                HashMap<String, String> datamap = new HashMap<>();
                datamap.put("ContactID", "");
                // Runs on the worker thread; the selected text with spaces removed is the category
                // key, for example "FireStation".
                datamap.put("Type", spnType.getSelectedItem().toString().replace(" ", "").toString());
                // Blocking POST with an empty ContactID and the Type above; json may be null,
                // which the check below handles.
                json = JSONParser.makeHttpRequest(URL + "Get_ContactMaster", "POST", datamap);
                // Each load fills new lists, so the shown adapter keeps its rows until
                // onPostExecute replaces it. A null or unparsable response leaves alDataSet empty.
                alDataSet = new ArrayList<>();
                map = new HashMap<>();
                if (json != null) {
                    Log.d("JSON result", json.toString());
                    strResponse = json.toString();
                    try {
                        // A response without a Table array, such as a no-data message, throws here
                        // and is caught, leaving alDataSet empty.
                        JSONArray jArray = json.getJSONArray("Table");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject c = jArray.getJSONObject(i);
                            lsSearchName.add(c.getString("Name"));
                            lsSearchNumber.add(c.getString("MobileNo"));
                            // creating new HashMap
                            map = new HashMap<String, String>();
                            // Empty strings stay empty and others are trimmed, so " 100 " is
                            // stored as "100".
                            if (c.getString("Name").equals("")) {
                                map.put("Name", "");
                            } else {
                                map.put("Name", c.getString("Name").trim());
                            }
                            if (c.getString("MobileNo").equals("")) {
                                map.put("MobileNo", "");
                            } else {
                                map.put("MobileNo", c.getString("MobileNo").trim());
                            }
                            // adding HashMap to ArrayList
                            alDataSet.add(map);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Results travel through the activity fields, so null is returned every time and
            // onPostExecute ignores its argument.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                DialogHandler.iosDialog.hide();
                // The adapter is replaced unless the raw response is exactly the no-data message;
                // if no response has ever arrived, strResponse is null, the exception is caught,
                // and the old list stays.
                if (!strResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {
                    String[] from = {"Name", "MobileNo"};
                    // Each map's Name and MobileNo fill the two text views of the row layout,
                    // which the click handler later reads back.
                    adapter = new SimpleAdapter(getBaseContext(), alDataSet, R.layout.policeinfocallrowlayouttwo, from, new int[]{R.id.tvPoliceNameWithNumber, R.id.tvPoliceNameNumber});
                    lsInfos.setAdapter(adapter);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
