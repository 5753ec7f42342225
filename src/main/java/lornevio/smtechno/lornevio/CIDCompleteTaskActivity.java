/*
 * Shows the signed-in user's completed tasks in a list, choosing one of three remote queries by
 * the UserType stored in the UserData preferences. onCreate reads the base address, checks
 * connectivity, finds the RecyclerView and starts one AsyncTask. Each task clears its parallel
 * string lists on the worker thread, posts the user ID and the TaskDate extra to the server, and
 * fills one list per column from the rows of the reply's "Table" array. Back on the UI thread it
 * hides the shared progress dialog and, unless the server sent its no-data message, binds the
 * lists to an adapter. The Agent and CWPO tasks share one set of lists and one response field; the
 * Woman task has its own.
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

import lornevio.smtechno.lornevio.Adapter.CompleteTaskListView_Adapter;
import lornevio.smtechno.lornevio.Adapter.CompleteWomanEntryTaskListView_Adapter;
import lornevio.smtechno.lornevio.WifiCode.ConnectivityReceiver;
import lornevio.smtechno.lornevio.WifiCode.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the connectivity listener so the application's receiver can report network changes to
 * this screen once onResume has registered it.
 */
public class CIDCompleteTaskActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Base address of the web service, copied from url.URL in onCreate. Each request appends a
     * method name to it, so it must be set before any task starts. Being static, it is shared by
     * every instance of this activity.
     */
    public static String URL = "";

    /**
     * Service method names appended to URL; the stored UserType decides which one is called.
     */
    private static final String METHOD_NAME_Get_Agent_Complete_Task = "Get_Agent_Complete_Task";
    private static final String METHOD_NAME_Get_CWPO_Complete_Task = "Get_CWPO_Complete_Task";
    private static final String METHOD_NAME_Get_Woman_Complete_Task = "Get_Woman_Complete_Task";

    URL url = new URL();

    /**
     * json holds the Agent or CWPO reply and json1 the Woman reply; both are assigned on the
     * worker thread.
     */
    JSONObject json, json1;

    RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;

    /**
     * Serialized replies that onPostExecute compares with the no-data message. agentResponse is
     * shared by the Agent and CWPO tasks. A null reply leaves the field at its earlier value.
     */
    String agentResponse, womanResponse;

    /**
     * Parallel column lists for Agent and CWPO rows: index i of every list belongs to row i of the
     * Table array. The CWPO task stores its CWPO-prefixed columns in these Agent-named lists, for
     * example CWPOName in ALAgentName.
     */
    ArrayList<String> ALTaskDetailID = new ArrayList<>();
    ArrayList<String> ALTaskID = new ArrayList<>();
    ArrayList<String> ALTaskDescription = new ArrayList<>();
    ArrayList<String> ALTaskDate = new ArrayList<>();
    ArrayList<String> ALAgentID = new ArrayList<>();
    ArrayList<String> ALAgentName = new ArrayList<>();
    ArrayList<String> ALFOPCode = new ArrayList<>();
    ArrayList<String> ALDescription = new ArrayList<>();
    ArrayList<String> ALReasonID = new ArrayList<>();
    ArrayList<String> ALReason = new ArrayList<>();
    ArrayList<String> ALStatus = new ArrayList<>();
    ArrayList<String> ALPSName = new ArrayList<>();
    ArrayList<String> ALAttachmentType = new ArrayList<>();
    ArrayList<String> ALAttachment = new ArrayList<>();
    ArrayList<String> ALCompletionDate = new ArrayList<>();

    /**
     * Parallel column lists for Woman rows, indexed the same way and passed in this order to
     * CompleteWomanEntryTaskListView_Adapter.
     */
    ArrayList<String> ALWomanTaskID = new ArrayList<>();
    ArrayList<String> ALWomanID = new ArrayList<>();
    ArrayList<String> ALWomanName = new ArrayList<>();
    ArrayList<String> ALWomanBuckleNo = new ArrayList<>();

    ArrayList<String> ALWomanTaskDescription = new ArrayList<>();
    ArrayList<String> ALWomanTaskDate = new ArrayList<>();
    ArrayList<String> ALWomanDescription = new ArrayList<>();
    ArrayList<String> ALWomanAttachmentType = new ArrayList<>();
    ArrayList<String> ALWomanAttachment = new ArrayList<>();
    ArrayList<String> ALWomanReasonID = new ArrayList<>();
    ArrayList<String> ALWomanReason = new ArrayList<>();
    ArrayList<String> ALWomanStatus = new ArrayList<>();
    ArrayList<String> ALWomanPSName = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cidcomplete_task);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is delivered to onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle("Completed task (\u0aaa\u0ac1\u0aa3\u0a81 \u0a95\u0abe\u0aaf\u0a81)");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        // Has to run before any task starts, because each request URL is URL plus a method name.
        URL = url.URL;

        DialogHandler dialogHandler = new DialogHandler(this);
        // Shows the connection state once at start; later changes arrive through
        // onNetworkConnectionChanged.
        checkConnection();

        // The RecyclerView must be found here, before any task's onPostExecute binds an adapter to
        // it.
        control_initialization();

        // "Agent" loads agent tasks and "Woman" loads woman tasks. Any other value, including a
        // missing UserType key, loads CWPO tasks.
        if (getSharedPreferences("UserData", MODE_PRIVATE).getString("UserType", "").toString().equals("Agent")) {
            GET_Agent_Complete(true);
        } else if (getSharedPreferences("UserData", MODE_PRIVATE).getString("UserType", "").toString().equals("Woman")) {
            GET_Woman_Complete(true);
        } else {
            GET_CWPO_Complete(true);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        NetworkClose networkClose = new NetworkClose(CIDCompleteTaskActivity.this);
        networkClose.showSnack(isConnected);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen with the application's connectivity receiver each time it comes to
        // the foreground.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    private void checkConnection() {
        // Reads the current state directly, instead of waiting for a change event.
        boolean isConnected = ConnectivityReceiver.isConnected();
        NetworkClose networkClose = new NetworkClose(CIDCompleteTaskActivity.this);
        networkClose.showSnack(isConnected);
    }

    /**
     * Starts the agent query only if an active network exists, is available and is connected.
     * Otherwise it shows a toast and starts no task, so the progress dialog never opens and the
     * list stays empty.
     */
    void GET_Agent_Complete(boolean dialogShow) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            new GET_Agent_Complete_Task().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same network check as GET_Agent_Complete, but it starts the CWPO query.
     */
    void GET_CWPO_Complete(boolean dialogShow) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            new GET_CWPO_Complete_Task().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same network check as GET_Agent_Complete, but it starts the woman query.
     */
    void GET_Woman_Complete(boolean dialogShow) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            new GET_Woman_Complete_Task().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    void control_initialization() {
        recyclerView = (RecyclerView) findViewById(R.id.main_recycler_view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Sends the toolbar's up arrow through onBackPressed, so both ways of leaving return to
        // CIDNavigationActivity.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, reopens CIDNavigationActivity with
        // FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing instance of it in
        // the task. It then plays the slide animation and finishes this screen.
        Intent i = new Intent(getApplicationContext(), CIDNavigationActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }

    /**
     * Loads completed woman tasks. doInBackground returns nothing; onPostExecute reads the lists
     * and womanResponse that the worker thread filled.
     */
    class GET_Woman_Complete_Task extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            try {
                // Shows the static dialog held by DialogHandler; any exception is printed and the
                // request still runs.
                DialogHandler.iosDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            try {
                // Empties the lists left by an earlier run so rows are not appended twice; this
                // happens on the worker thread before the request.
                ALWomanTaskID.clear();
                ALWomanID.clear();
                ALWomanName.clear();
                ALWomanBuckleNo.clear();

                ALWomanTaskDescription.clear();
                ALWomanTaskDate.clear();
                ALWomanDescription.clear();
                ALWomanAttachmentType.clear();
                ALWomanAttachment.clear();
                ALWomanReasonID.clear();
                ALWomanReason.clear();
                ALWomanStatus.clear();
                ALWomanPSName.clear();

                HashMap<String, String> fopparams = new HashMap<String, String>();
                fopparams.put("WomanTaskID", "");
                fopparams.put("WomanID", getSharedPreferences("UserData", MODE_PRIVATE).getString("UserID", "").toString());
                // Start and end dates both take the launching intent's TaskDate extra, so they are
                // always equal; if the extra is absent both parameters are null.
                fopparams.put("StartTaskDate", getIntent().getStringExtra("TaskDate"));
                fopparams.put("EndTaskDate", getIntent().getStringExtra("TaskDate"));

                // Blocking POST to URL plus the method name. A null reply skips parsing and leaves
                // womanResponse unchanged.
                json1 = JSONParser.makeHttpRequest(URL + METHOD_NAME_Get_Woman_Complete_Task, "POST", fopparams);
                if (json1 != null) {
                    Log.d("JSON result", json1.toString());

                    womanResponse = json1.toString();

                    try {
                        // Each row adds one value to each of the 13 lists, in the same order,
                        // which keeps their sizes equal. If a row lacks a key, getString throws
                        // and the loop stops there, so the lists filled before that key hold one
                        // more entry than the rest. A reply without "Table" throws here and leaves
                        // every list empty.
                        JSONArray autoarry = json1.getJSONArray("Table");
                        for (int i = 0; i < autoarry.length(); i++) {
                            JSONObject row = autoarry.getJSONObject(i);

                            ALWomanTaskID.add(row.getString("WomanTaskID"));
                            ALWomanID.add(row.getString("WomanID"));
                            ALWomanName.add(row.getString("WomanName"));
                            ALWomanBuckleNo.add(row.getString("BuckleNo"));

                            ALWomanTaskDescription.add(row.getString("TaskDescription"));
                            ALWomanTaskDate.add(row.getString("TaskDate"));
                            ALWomanDescription.add(row.getString("Description"));
                            ALWomanAttachmentType.add(row.getString("AttachmentType"));
                            ALWomanAttachment.add(row.getString("Attachment"));
                            ALWomanReasonID.add(row.getString("ReasonID"));
                            ALWomanReason.add(row.getString("Reason"));
                            ALWomanStatus.add(row.getString("Status"));
                            ALWomanPSName.add(row.getString("PoliceStationName"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always null; the results reach onPostExecute through the activity's fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            try {
                DialogHandler.iosDialog.hide();
                // Compares the whole serialized reply with the server's no-data message. Only an
                // exact match skips binding, and the list then keeps its earlier contents. If no
                // reply has ever arrived, womanResponse is null, toString throws, and the catch
                // leaves the list unchanged.
                if (!womanResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    recyclerView.setAdapter(mAdapter);

                    // Arguments go in a fixed order that must match the adapter constructor's
                    // parameters.
                    CompleteWomanEntryTaskListView_Adapter adapter = new CompleteWomanEntryTaskListView_Adapter(CIDCompleteTaskActivity.this,
                            ALWomanTaskID,
                            ALWomanID,
                            ALWomanName,
                            ALWomanBuckleNo,

                            ALWomanTaskDescription,
                            ALWomanTaskDate,
                            ALWomanDescription,
                            ALWomanAttachmentType,
                            ALWomanAttachment,
                            ALWomanReasonID,
                            ALWomanReason,
                            ALWomanStatus,
                            ALWomanPSName);
                    recyclerView.setAdapter(adapter);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads completed CWPO tasks into the lists the agent task also uses, and records the reply in
     * agentResponse.
     */
    class GET_CWPO_Complete_Task extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            try {
                DialogHandler.iosDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            try {
                // Empties the lists shared with the agent task before the request.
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

                HashMap<String, String> fopparams = new HashMap<String, String>();
                fopparams.put("CWPOTaskID", "");
                fopparams.put("CWPOID", getSharedPreferences("UserData", MODE_PRIVATE).getString("UserID", "").toString());
                // TaskCompleteDate is sent empty. Start and end dates both come from the TaskDate
                // extra, as in the woman task.
                fopparams.put("TaskCompleteDate", "");
                fopparams.put("StartTaskDate", getIntent().getStringExtra("TaskDate"));
                fopparams.put("EndTaskDate", getIntent().getStringExtra("TaskDate"));

                // A null reply skips parsing and leaves agentResponse at its earlier value.
                json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Get_CWPO_Complete_Task, "POST", fopparams);
                if (json != null) {
                    Log.d("JSON result", json.toString());

                    agentResponse = json.toString();

                    try {
                        // Each row fills all 15 lists. A missing key stops the loop partway
                        // through a row, as in the woman task, and leaves the list sizes unequal.
                        JSONArray autoarry = json.getJSONArray("Table");
                        for (int i = 0; i < autoarry.length(); i++) {
                            JSONObject row = autoarry.getJSONObject(i);

                            ALTaskDetailID.add(row.getString("CWPOTaskDetailID"));
                            ALTaskID.add(row.getString("CWPOTaskID"));
                            ALTaskDescription.add(row.getString("TaskDescription"));
                            ALTaskDate.add(row.getString("TaskDate"));
                            ALAgentID.add(row.getString("CWPOID"));
                            ALAgentName.add(row.getString("CWPOName"));
                            ALFOPCode.add(row.getString("CWPOCode"));
                            ALDescription.add(row.getString("Description"));
                            ALReasonID.add(row.getString("ReasonID"));
                            ALReason.add(row.getString("Reason"));
                            ALStatus.add(row.getString("Status"));
                            ALPSName.add(row.getString("PoliceStationName"));
                            ALAttachmentType.add(row.getString("AttachmentType"));
                            ALAttachment.add(row.getString("Attachment"));
                            ALCompletionDate.add(row.getString("CompletionDate"));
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

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            try {
                DialogHandler.iosDialog.hide();
                // Same no-data check as the woman task, made against agentResponse.
                if (!agentResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    recyclerView.setAdapter(mAdapter);

                    // Uses the same adapter as the agent task, so CWPO values are shown through
                    // the agent-named columns.
                    CompleteTaskListView_Adapter adapter = new CompleteTaskListView_Adapter(CIDCompleteTaskActivity.this,
                            ALTaskDetailID,
                            ALTaskID,
                            ALTaskDescription,
                            ALTaskDate,
                            ALAgentID,
                            ALAgentName,
                            ALFOPCode,
                            ALDescription,
                            ALReasonID,
                            ALReason,
                            ALStatus,
                            ALPSName,
                            ALAttachmentType,
                            ALAttachment,
                            ALCompletionDate);
                    recyclerView.setAdapter(adapter);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads completed agent tasks. It mirrors the CWPO task but uses agent column names and the
     * AgentID parameter.
     */
    class GET_Agent_Complete_Task extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            try {
                DialogHandler.iosDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            try {
                // Empties the lists shared with the CWPO task before the request.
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

                HashMap<String, String> fopparams = new HashMap<String, String>();
                fopparams.put("TaskID", "");
                fopparams.put("AgentID", getSharedPreferences("UserData", MODE_PRIVATE).getString("UserID", "").toString());
                fopparams.put("TaskCompleteDate", "");
                fopparams.put("StartTaskDate", getIntent().getStringExtra("TaskDate"));
                fopparams.put("EndTaskDate", getIntent().getStringExtra("TaskDate"));

                // Posts to the agent method. A null reply skips parsing and leaves agentResponse
                // unchanged.
                json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Get_Agent_Complete_Task, "POST", fopparams);
                if (json != null) {
                    Log.d("JSON result", json.toString());

                    agentResponse = json.toString();

                    try {
                        // Worked case: a reply whose Table holds two complete rows leaves every
                        // list with two entries, and the second row's TaskID is at
                        // ALTaskID.get(1).
                        JSONArray autoarry = json.getJSONArray("Table");
                        for (int i = 0; i < autoarry.length(); i++) {
                            JSONObject row = autoarry.getJSONObject(i);

                            ALTaskDetailID.add(row.getString("TaskDetailID"));
                            ALTaskID.add(row.getString("TaskID"));
                            ALTaskDescription.add(row.getString("TaskDescription"));
                            ALTaskDate.add(row.getString("TaskDate"));
                            ALAgentID.add(row.getString("AgentID"));
                            ALAgentName.add(row.getString("AgentName"));
                            ALFOPCode.add(row.getString("FOPCode"));
                            ALDescription.add(row.getString("Description"));
                            ALReasonID.add(row.getString("ReasonID"));
                            ALReason.add(row.getString("Reason"));
                            ALStatus.add(row.getString("Status"));
                            ALPSName.add(row.getString("PoliceStationName"));
                            ALAttachmentType.add(row.getString("AttachmentType"));
                            ALAttachment.add(row.getString("Attachment"));
                            ALCompletionDate.add(row.getString("CompletionDate"));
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

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            try {
                DialogHandler.iosDialog.hide();
                // Skips binding only when the reply text exactly equals the no-data message; a
                // reply with an empty Table array still binds an empty adapter.
                if (!agentResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    recyclerView.setAdapter(mAdapter);

                    // Arguments go in the order of the CompleteTaskListView_Adapter constructor's
                    // parameters, matching the column order used when parsing.
                    CompleteTaskListView_Adapter adapter = new CompleteTaskListView_Adapter(CIDCompleteTaskActivity.this,
                            ALTaskDetailID,
                            ALTaskID,
                            ALTaskDescription,
                            ALTaskDate,
                            ALAgentID,
                            ALAgentName,
                            ALFOPCode,
                            ALDescription,
                            ALReasonID,
                            ALReason,
                            ALStatus,
                            ALPSName,
                            ALAttachmentType,
                            ALAttachment,
                            ALCompletionDate);
                    recyclerView.setAdapter(adapter);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
