/*
 * Loads the FAQ list from the server and shows it in a vertical RecyclerView. onCreate sets up the
 * toolbar and base URL, creates the DialogHandler, and starts the FAQ AsyncTask only when a
 * network is connected, otherwise showing a toast. The task posts an empty FAQID and copies each
 * Table row into three parallel lists of ID, question and answer. On the main thread it binds them
 * to FAQ_Adapter unless the reply is the no-data message. Back navigation returns to
 * CIDNavigationActivity.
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

import lornevio.smtechno.lornevio.Adapter.FAQ_Adapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CIDFAQActivity extends AppCompatActivity {

    /**
     * Static base address copied from the URL instance in onCreate; Get_FAQ is appended to it for
     * the request.
     */
    public static String URL = "";
    URL url = new URL();

    JSONObject json;
    /**
     * Raw JSON text of the last reply, compared with the no-data message in onPostExecute.
     */
    String agentResponse;
    private static final String METHOD_NAME_Get_FAQ = "Get_FAQ";

    RecyclerView recyclerFAQ;
    private RecyclerView.Adapter mAdapter;

    /**
     * Parallel lists: index i of each list comes from the same Table row.
     */
    ArrayList<String> ALFAQID = new ArrayList<>();
    ArrayList<String> ALQue = new ArrayList<>();
    ArrayList<String> ALAns = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cidfaq);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("FAQ (એફ.એ.ક્યુ)");

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        URL = url.URL;

        // Created before the task's onPreExecute reaches DialogHandler.iosDialog; a failure there
        // is caught and printed.
        DialogHandler dialogHandler = new DialogHandler(CIDFAQActivity.this);
        // The task is started before the RecyclerView is looked up. This works because
        // onPostExecute runs on the main thread only after onCreate has returned.
        GET_Agent_FAQ(true);
        control_initialization();
    }


    void control_initialization()
    {
        recyclerFAQ = (RecyclerView) findViewById(R.id.recyclerFAQ);
    }

    /**
     * Starts the task only when the active network is non-null, available and connected; otherwise
     * a toast is shown and nothing loads.
     */
    void GET_Agent_FAQ(boolean isChecked)
    {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
        if(isConnected) {
            new GET_Agent_FAQ_Task().execute();
        }
        else{
            Toast.makeText(getApplicationContext(),"Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The home arrow calls onBackPressed and then falls out of the switch to the superclass
     * result.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                onBackPressed();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * After the default back handling, it opens CIDNavigationActivity with CLEAR_TOP and a
     * slide-left transition.
     */
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), CIDNavigationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }

    class GET_Agent_FAQ_Task extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            try
            {
                DialogHandler.iosDialog.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        @Override
        protected JSONObject doInBackground(String...arg0)
        {
            try
            {
                // All three lists are cleared together so they stay aligned by index on a repeated
                // run.
                ALFAQID.clear();
                ALQue.clear();
                ALAns.clear();
                HashMap<String, String> params = new HashMap<>();
                // An empty FAQID is the only parameter sent.
                params.put("FAQID","");
                json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Get_FAQ, "POST", params);
                if (json != null) {
                    Log.d("JSON result", json.toString());
                    agentResponse = json.toString();
                    try
                    {
                        // A reply without a Table array throws here; the catch leaves the lists
                        // empty.
                        JSONArray jsonArray = json.getJSONArray("Table");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // The three keys are read in order for each row. A missing key throws,
                            // and the catch ends the loop at that row.
                            ALFAQID.add(jsonObject.getString("FAQID"));
                            ALQue.add(jsonObject.getString("FAQquestion"));
                            ALAns.add(jsonObject.getString("FAQAnwser"));
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Always null; onPostExecute reads the fields, not its argument.
            return null;
        }
        protected void onPostExecute(JSONObject json)
        {
            try {
                DialogHandler.iosDialog.hide();
                // Exact text match against the no-data message. Any other reply builds the list,
                // even one with an empty Table.
                if (!agentResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {


                    recyclerFAQ.setHasFixedSize(true);
                    // A LinearLayoutManager with default settings lays the FAQ rows out
                    // vertically.
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                    recyclerFAQ.setLayoutManager(mLayoutManager);
                    recyclerFAQ.setAdapter(mAdapter);

                    // Replaces the adapter set just above with one built from the three parallel
                    // lists.
                    FAQ_Adapter faq_adapter = new FAQ_Adapter(CIDFAQActivity.this,ALFAQID,ALQue,ALAns);
                    recyclerFAQ.setAdapter(faq_adapter);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }
}
