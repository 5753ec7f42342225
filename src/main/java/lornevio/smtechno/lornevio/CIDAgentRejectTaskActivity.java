/*
 * Loads the declined tasks of the signed-in user for one date and lists them in a RecyclerView.
 * onCreate reads UserType from preferences: exactly "Agent" runs the agent request and any other
 * value, an empty one included, runs the CWPO request. Each request empties fifteen parallel lists
 * and posts the user ID with the intent's TaskDate as both start and end date. It then reads the
 * "Table" array and appends one value per list for each row. onPostExecute hands all fifteen lists
 * to RejectedTaskListView_Adapter unless the reply text is exactly the No Data Found message. The
 * CWPO request maps its own key names onto the same lists, so one adapter serves both user types.
 */
package lornevio.smtechno.lornevio;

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

import lornevio.smtechno.lornevio.Adapter.RejectedTaskListView_Adapter;
import lornevio.smtechno.lornevio.WifiCode.ConnectivityReceiver;
import lornevio.smtechno.lornevio.WifiCode.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing the listener lets MyApplication report connection changes once onResume has
 * registered this screen.
 */
public class CIDAgentRejectTaskActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    URL url = new URL();
    public static String URL = "";
    JSONObject json;
    /**
     * Serialized reply of the latest request. It stays null until a non-null reply arrives, and
     * onPostExecute compares this text rather than the parsed object.
     */
    String agentResponse;
    RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * The two server method names, chosen in onCreate by user type and appended to URL to form the
     * endpoint.
     */
    private static final String METHOD_NAME_Get_Reject_Task = "Get_Agent_Reject_Task";
    private static final String METHOD_NAME_Get_CWPO_Reject_Task = "Get_CWPO_Reject_Task";

    /**
     * Fifteen parallel lists. Index k in every list belongs to row k of the reply, and both tasks
     * append to them in the same order the adapter takes them.
     */
    ArrayList<String> ALTaskDetailID = new ArrayList<String>();
    ArrayList<String> ALTaskID = new ArrayList<String>();
    ArrayList<String> ALTaskDescription = new ArrayList<String>();
    ArrayList<String> ALTaskDate = new ArrayList<String>();
    ArrayList<String> ALAgentID = new ArrayList<String>();
    ArrayList<String> ALAgentName = new ArrayList<String>();
    ArrayList<String> ALFOPCode = new ArrayList<String>();
    ArrayList<String> ALDescription = new ArrayList<String>();
    ArrayList<String> ALReasonID = new ArrayList<String>();
    ArrayList<String> ALReason = new ArrayList<String>();
    ArrayList<String> ALStatus = new ArrayList<String>();
    ArrayList<String> ALPSName = new ArrayList<String>();
    ArrayList<String> ALAttachmentType = new ArrayList<String>();
    ArrayList<String> ALAttachment = new ArrayList<String>();
    ArrayList<String> ALCompletionDate = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cidagent_reject_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Change Toolbar Text as Required
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Declined task (\u0aa8\u0a95\u0abe\u0ab0\u0ac7\u0ab2 \u0a95\u0abe\u0aaf\u0a81)");
        //Change Toolbar Back Button
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        // Must be set before either task runs, because the endpoint is built as URL plus the
        // method name.
        URL = url.URL;
        checkConnection();
        // Both tasks show and hide DialogHandler.iosDialog; this constructor runs before either
        // task is started below.
        new DialogHandler(this);

        control_initialization();

        // The comparison is exact and case-sensitive. When no UserType was saved, the default
        // empty text falls to the CWPO branch.
        if (getSharedPreferences("UserData",MODE_PRIVATE).getString("UserType","").toString().equals("Agent")){
            GET_Entry(true);
        }else{
            GET_CWPO_Reject(true);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        NetworkClose n = new NetworkClose(this);
        n.showSnack(isConnected);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
    }

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        NetworkClose n = new NetworkClose(this);
        n.showSnack(isConnected);
    }

    //Method to get rejected Agent Tasks
    void GET_Entry(boolean isUpdate) {
        //Check Wheather Mobile has Network or not
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CIDAgentRejectTaskActivity.this.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            GET_Entry_Task sav = new GET_Entry_Task();
            sav.execute();
        } else {
            // Without a network only the toast appears: no task starts, the dialog is never shown
            // and the list stays empty.
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();

        }
    }

    //Method to Get Reject CWPO Task Details
    void GET_CWPO_Reject(boolean isUpdate) {
        //Check Wheather Mobile has Network or not
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CIDAgentRejectTaskActivity.this.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            GET_CWPO_Reject_Task sav = new GET_CWPO_Reject_Task();
            sav.execute();
        } else {
            // Same network rule as GET_Entry, applied to the CWPO request.
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();

        }
    }

    //For Recycleview
    void control_initialization() {
        // Only the view is looked up here; the layout manager and adapter are attached later, in
        // onPostExecute.
        recyclerView = (RecyclerView) findViewById(R.id.main_recycler_view);

    }

    //Task to get rejected Agent Tasks
    class GET_Entry_Task extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            try {
                DialogHandler.iosDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected JSONObject doInBackground(String... args) {
            try {

                // Emptying every list first means a repeated load replaces the rows instead of
                // adding duplicates after the old ones.
                ALTaskDetailID.clear();
                ALTaskID.clear();
                ALTaskDescription.clear();
                ALTaskDate.clear();
                ALAgentID.clear();
                ALAgentName.clear();
                ALFOPCode.clear();
                ALDescription.clear();
                ALReasonID.clear();
                ALReason.clear();
                ALStatus.clear();
                ALPSName.clear();
                ALAttachmentType.clear();
                ALAttachment.clear();
                ALCompletionDate.clear();

                HashMap<String, String> params1 = new HashMap<String, String>();
                // Task ID and completion date go out empty; only the user ID and the date range
                // narrow the query.
                params1.put("TaskID", "");
                params1.put("AgentID", getSharedPreferences("UserData",MODE_PRIVATE).getString("UserID","").toString());
                params1.put("TaskCompleteDate", "");
                // The same TaskDate is sent as start and end, so the range covers that one date.
                // If the intent carries no TaskDate, getStringExtra gives null and null is stored
                // for both keys.
                params1.put("StartTaskDate", getIntent().getStringExtra("TaskDate"));
                params1.put("EndTaskDate", getIntent().getStringExtra("TaskDate"));

                // The parsed reply is kept on the json field, and its text is kept in
                // agentResponse just below.
                json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Get_Reject_Task, "POST", params1);
                if (json != null) {
                    Log.d("JSON result", json.toString());
                    //Storing Result as String
                    agentResponse = json.toString();
                    try {

                        // Getting JSON Array from Response
                        JSONArray jArray = json.getJSONArray("Table");

                        // getString throws on a row that lacks any of these keys, which ends the
                        // loop at that row.
                        for (int k = 0; k < jArray.length(); k++) {
                            // Storing  JSON item in a Variable
                            JSONObject c = jArray.getJSONObject(k);

                            //Set JSON Data in Array
                            ALTaskDetailID.add(c.getString("TaskDetailID"));
                            ALTaskID.add(c.getString("TaskID"));
                            ALTaskDescription.add(c.getString("TaskDescription"));
                            ALTaskDate.add(c.getString("TaskDate"));
                            ALAgentID.add(c.getString("AgentID"));
                            ALAgentName.add(c.getString("AgentName"));
                            ALFOPCode.add(c.getString("FOPCode"));
                            ALDescription.add(c.getString("Description"));
                            ALReasonID.add(c.getString("ReasonID"));
                            ALReason.add(c.getString("Reason"));
                            ALStatus.add(c.getString("Status"));
                            ALPSName.add(c.getString("PoliceStationName"));
                            ALAttachmentType.add(c.getString("AttachmentType"));
                            ALAttachment.add(c.getString("Attachment"));
                            ALCompletionDate.add(c.getString("CompletionDate"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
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
                // The whole reply text is compared to one fixed string. If nothing was ever
                // stored, agentResponse is null, toString throws, and the catch leaves the list
                // without an adapter. Any other reply, including one that had no Table, shows the
                // lists as they stand, possibly empty.
                if (!agentResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {
                    // Fixed size tells the RecyclerView that item changes do not alter its own
                    // dimensions.
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    recyclerView.setAdapter(mAdapter);
                    // The adapter's constructor takes the fifteen lists by position, so their
                    // order here must match its parameter order.
                    recyclerView.setAdapter(new RejectedTaskListView_Adapter(CIDAgentRejectTaskActivity.this, ALTaskDetailID, ALTaskID, ALTaskDescription, ALTaskDate, ALAgentID, ALAgentName, ALFOPCode, ALDescription, ALReasonID, ALReason, ALStatus, ALPSName, ALAttachmentType, ALAttachment, ALCompletionDate));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    //Task to get Reject CWPO task Details
    class GET_CWPO_Reject_Task extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            try {
                DialogHandler.iosDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected JSONObject doInBackground(String... args) {
            try {

                ALTaskDetailID.clear();
                ALTaskID.clear();
                ALTaskDescription.clear();
                ALTaskDate.clear();
                ALAgentID.clear();
                ALAgentName.clear();
                ALFOPCode.clear();
                ALDescription.clear();
                ALReasonID.clear();
                ALReason.clear();
                ALStatus.clear();
                ALPSName.clear();
                ALAttachmentType.clear();
                ALAttachment.clear();
                ALCompletionDate.clear();

                HashMap<String, String> params1 = new HashMap<String, String>();
                // The CWPO variant sends its own ID keys in place of TaskID and AgentID. The date
                // keys are the same as in the agent request.
                params1.put("CWPOTaskID", "");
                params1.put("CWPOID", getSharedPreferences("UserData",MODE_PRIVATE).getString("UserID","").toString());
                params1.put("TaskCompleteDate", "");
                params1.put("StartTaskDate", getIntent().getStringExtra("TaskDate"));
                params1.put("EndTaskDate", getIntent().getStringExtra("TaskDate"));

                // Same flow as the agent request; only the method name and the keys differ.
                json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Get_CWPO_Reject_Task, "POST", params1);
                if (json != null) {
                    Log.d("JSON result", json.toString());
                    //Storing Result as String
                    agentResponse = json.toString();
                    try {

                        // Getting JSON Array from Response
                        JSONArray jArray = json.getJSONArray("Table");

                        for (int k = 0; k < jArray.length(); k++) {
                            // Storing  JSON item in a Variable
                            JSONObject c = jArray.getJSONObject(k);

                            //Set JSON Data in Array
                            ALTaskDetailID.add(c.getString("CWPOTaskDetailID"));
                            ALTaskID.add(c.getString("CWPOTaskID"));
                            ALTaskDescription.add(c.getString("TaskDescription"));
                            ALTaskDate.add(c.getString("TaskDate"));
                            ALAgentID.add(c.getString("CWPOID"));
                            ALAgentName.add(c.getString("CWPOName"));
                            ALFOPCode.add(c.getString("CWPOCode"));
                            ALDescription.add(c.getString("Description"));
                            ALReasonID.add(c.getString("ReasonID"));
                            ALReason.add(c.getString("Reason"));
                            ALStatus.add(c.getString("Status"));
                            ALPSName.add(c.getString("PoliceStationName"));
                            ALAttachmentType.add(c.getString("AttachmentType"));
                            ALAttachment.add(c.getString("Attachment"));
                            ALCompletionDate.add(c.getString("CompletionDate"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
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
                // Same rule as the agent task: only a reply equal to the No Data Found text skips
                // the list, and a null reply ends in the catch.
                if (!agentResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    recyclerView.setAdapter(mAdapter);
                    // Both tasks build the same adapter, so rejected agent and CWPO tasks share
                    // one row layout.
                    recyclerView.setAdapter(new RejectedTaskListView_Adapter(CIDAgentRejectTaskActivity.this, ALTaskDetailID, ALTaskID, ALTaskDescription, ALTaskDate, ALAgentID, ALAgentName, ALFOPCode, ALDescription, ALReasonID, ALReason, ALStatus, ALPSName, ALAttachmentType, ALAttachment, ALCompletionDate));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Back Button Click Method
        switch (item.getItemId()) {
            // Home is routed through onBackPressed so the toolbar arrow and the back key leave the
            // same way.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        //Transition for Back Button
        super.onBackPressed();
        Intent i = new Intent(getApplicationContext(), CIDNavigationActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }
}
