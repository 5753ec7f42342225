/*
 * Fetches a list of missing persons from a web service and shows it in a RecyclerView. onCreate
 * sets up the toolbar, copies the base service address, and starts a background POST whose JSON
 * "Table" rows are split into five parallel string lists. When the task finishes, those lists feed
 * a View_Person_Adapter, unless the response is the no-data message. Connectivity state is shown
 * as a snack at startup and again on each change reported to the listener registered in onResume.
 * Back navigation, including the toolbar arrow, returns to CIDNavigationActivity.
 */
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

import lornevio.smtechno.lornevio.Adapter.View_Person_Adapter;
import lornevio.smtechno.lornevio.WifiCode.ConnectivityReceiver;
import lornevio.smtechno.lornevio.WifiCode.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CIDMissPersonActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    private Toolbar toolbar;
    private RecyclerView.Adapter mAdapter;
    /**
     * Base service address, filled in onCreate; each request appends a method name to it.
     */
    public static String URL="";
    private RecyclerView recycler_view;
    private static final String METHOD_NAME_Missing_Person = "Get_MissingPerson";
    URL url = new URL();
    /**
     * Parallel lists: index i in each of the five describes the same person, because every row
     * appends to all of them in the same order.
     */
    ArrayList<String> ALID = new ArrayList<String>();
    ArrayList<String> ALTitle = new ArrayList<String>();
    ArrayList<String> ALImg = new ArrayList<String>();
    ArrayList<String> ALAddress = new ArrayList<String>();
    ArrayList<String> ALAge = new ArrayList<String>();
    /**
     * Raw text of the last JSON response, checked in onPostExecute instead of the task result.
     */
    String Response;
    JSONObject json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cidmiss_person);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Missing person (ગુમ વ્યક્તિ)");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        control_initialization();
        // Must run before GET_MissingPerson, because the background task builds its request
        // address from URL.
        URL=url.URL;
        GET_MissingPerson(true);

        // Shows the connection state once at startup; later changes arrive through
        // onNetworkConnectionChanged.
        checkConnection();
        new DialogHandler(CIDMissPersonActivity.this);
    }
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        NetworkClose NC = new NetworkClose(CIDMissPersonActivity.this);
        NC.showSnack(isConnected);

    }
    @Override
    protected void onResume() {
        super.onResume();

        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
    }
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        NetworkClose NC = new NetworkClose(CIDMissPersonActivity.this);
        NC.showSnack(isConnected);
    }
    public void control_initialization(){
        recycler_view=(RecyclerView)findViewById(R.id.recycler_view);

    }


    /**
     * flag is not read; the task starts only when an active network is both available and
     * connected, otherwise a toast appears and the list stays empty.
     */
    void GET_MissingPerson(boolean flag)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected()) {
            new GET_MissingPerson_Task().execute();
        }
        else
        {
            Toast.makeText(getApplicationContext(),"Network unavailable.Please try again later.",Toast.LENGTH_SHORT).show();
        }
    }
    class GET_MissingPerson_Task extends AsyncTask<String,String,JSONObject> {
        @Override
        protected void onPreExecute() {
            try {
                DialogHandler.iosDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * The urls argument is unused; all four filter parameters are sent as empty strings. The
         * method returns null, so onPostExecute works from the Response field and the lists.
         */
        protected JSONObject doInBackground(String... urls) {
            try{
                HashMap<String, String> param=new HashMap<>();
                param.put("CityID", "");
                param.put("MissingPersonID", "");
                param.put("Name", "");
                param.put("date", "");
                json = JSONParser.makeHttpRequest(URL+METHOD_NAME_Missing_Person, "POST", param);
                if(json != null)
                {
                    Log.d("JSON result",json.toString());
                    Response=json.toString();
                    try {
                        // Clearing first keeps a repeated fetch from appending duplicate rows to
                        // the previous result.
                        ALID.clear();
                        ALTitle.clear();
                        ALAddress.clear();
                        ALImg.clear();
                        ALAge.clear();
                        // getString throws if a key is missing, ending the loop: if row 3 lacks
                        // "Age", rows 0 to 2 stay in the lists and are shown.
                        JSONArray jsonArray = json.getJSONArray("Table");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String id = obj.getString("MissingPersonID");
                            String image = obj.getString("Photo");
                            String title = obj.getString("Name");
                            String address = obj.getString("Address");
                            String age = obj.getString("Age");
                            ALID.add(id);
                            ALTitle.add(title);
                            ALAddress.add(address);
                            ALImg.add(image);
                            ALAge.add(age);
                        }
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        protected void onPostExecute(JSONObject json) {
            try{
                DialogHandler.iosDialog.hide();
                // Exact text comparison: only this precise body clears the list; any other reply,
                // including one with different spacing, goes to the adapter branch.
                if (Response.toString().equals("{\"ResponseMessage\":\"No Data Found\"}"))
                {
                    recycler_view.setAdapter(null);
                }
                else
                {
                    recycler_view.setHasFixedSize(true);
                    recycler_view.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    recycler_view.setAdapter(mAdapter);
                    // This adapter replaces the one set on the line above and receives the lists
                    // themselves, filled by the task.
                    recycler_view.setAdapter(new View_Person_Adapter(CIDMissPersonActivity.this,ALID,ALTitle,ALAddress,ALImg,ALAge));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow reuses the back handling, so both paths open the same screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // CLEAR_TOP brings an existing CIDNavigationActivity forward and finishes the activities
        // above it instead of stacking a new copy.
        Intent intent=new Intent(getApplicationContext(),CIDNavigationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Applies the slide animation to this transition in place of the default one.
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
        finish();
    }

}
