/*
 * Shows the signed-in user's task list for one stored date in a RecyclerView. onCreate reads
 * UserType from the "UserData" preferences and starts one of three AsyncTasks: Agent tasks, Woman
 * tasks, or CWPO tasks for any other value. Each task shows the shared DialogHandler.iosDialog and
 * clears its own set of parallel column lists. It then POSTs the user id and date through
 * JSONParser to URL plus a method name and fills the lists from the response's "Table" array. Back
 * on the main thread it hides the dialog and binds a list adapter unless the raw response equals
 * the no-data message. Leaving the screen always returns to CIDNavigationActivity.
 */
package lornevio.smtechno.lornevio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import lornevio.smtechno.lornevio.Adapter.EntryTaskListView_Adapter;
import lornevio.smtechno.lornevio.Adapter.WomanEntryTaskListView_Adapter;
import lornevio.smtechno.lornevio.WifiCode.ConnectivityReceiver;
import lornevio.smtechno.lornevio.WifiCode.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CIDEntryTaskActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    URL url = new URL();
    /**
     * Assigned from url.URL in onCreate before any request starts; every endpoint is this prefix
     * followed by one of the method names below.
     */
    public static String URL = "";

    RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;

    /**
     * json receives the Agent and CWPO responses, json1 the Woman response; each is overwritten by
     * the next request of that kind.
     */
    JSONObject json, json1, json2;
    /**
     * Raw response text kept for onPostExecute; the CWPO task writes agentResponse too. If a
     * request yields null the field keeps its earlier value, and while it is still null the
     * toString call throws inside onPostExecute's try, so no adapter is bound.
     */
    String womanResponse, agentResponse, cwpoResponse;

    /**
     * Each name is appended to URL to form the POST endpoint, e.g. URL + "Get_Agent_Task" for
     * agents.
     */
    private static final String METHOD_NAME_Get_Agent_Task = "Get_Agent_Task";
    private static final String METHOD_NAME_Get_Woman_Task = "Get_Woman_Task_2";
    private static final String METHOD_NAME_Get_CWPO_Task = "Get_CWPO_Task";

    //Agent Task
    ArrayList<String> ALTaskDetailID = new ArrayList<String>();
    /**
     * Parallel columns for agent rows: index i of every list describes row i of the "Table" array,
     * because each parsed row adds one value to all fifteen lists in turn.
     */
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
    ArrayList<String> ALPoliceStation = new ArrayList<String>();
    ArrayList<String> ALAttachmentType = new ArrayList<String>();
    ArrayList<String> ALAttachment = new ArrayList<String>();
    ArrayList<String> ALCompletionDate = new ArrayList<String>();

    //CWPO Task
    ArrayList<String> ALCWPOTaskDetailID = new ArrayList<String>();
    /**
     * Parallel columns for CWPO rows, filled row by row in the same way and handed to the same
     * adapter type as the agent lists.
     */
    ArrayList<String> ALCWPOTaskID = new ArrayList<String>();
    ArrayList<String> ALCWPOTaskDescription = new ArrayList<String>();
    ArrayList<String> ALCWPOTaskDate = new ArrayList<String>();
    ArrayList<String> ALCWPOID = new ArrayList<String>();
    ArrayList<String> ALCWPOName = new ArrayList<String>();
    ArrayList<String> ALCWPOCode = new ArrayList<String>();
    ArrayList<String> ALCWPODescription = new ArrayList<String>();
    ArrayList<String> ALCWPOReasonID = new ArrayList<String>();
    ArrayList<String> ALCWPOReason = new ArrayList<String>();
    ArrayList<String> ALCWPOStatus = new ArrayList<String>();
    ArrayList<String> ALCWPOPoliceStation = new ArrayList<String>();
    ArrayList<String> ALCWPOAttachmentType = new ArrayList<String>();
    ArrayList<String> ALCWPOAttachment = new ArrayList<String>();
    ArrayList<String> ALCWPOCompletionDate = new ArrayList<String>();

    //Woman Task
    ArrayList<String> ALWomanTaskDetailID = new ArrayList<String>();
    /**
     * Parallel columns for woman rows; there are fourteen, with a buckle number and no completion
     * date or code column.
     */
    ArrayList<String> ALWomanTaskID = new ArrayList<String>();
    ArrayList<String> ALWomanID = new ArrayList<String>();
    ArrayList<String> ALWomanName = new ArrayList<String>();
    ArrayList<String> ALWomanBuckleNo = new ArrayList<String>();
    ArrayList<String> ALWomanTaskDescription = new ArrayList<String>();
    ArrayList<String> ALWomanTaskDate = new ArrayList<String>();
    ArrayList<String> ALWomanDescription = new ArrayList<String>();
    ArrayList<String> ALWomanAttachmentType = new ArrayList<String>();
    ArrayList<String> ALWomanAttachment = new ArrayList<String>();
    ArrayList<String> ALWomanReasonID = new ArrayList<String>();
    ArrayList<String> ALWomanReason = new ArrayList<String>();
    ArrayList<String> ALWomanStatus = new ArrayList<String>();
    ArrayList<String> ALWomanPSName = new ArrayList<String>();


    /**
     * Sets up the toolbar, the endpoint prefix, the progress dialog and the list view, then picks
     * the request from the stored user type. URL and the list view are set before a task starts so
     * the background work and onPostExecute find them ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_task);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Task (\u0a95\u0abe\u0aaf\u0a81)");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        URL = url.URL;
        // Created before any task runs, since every task's onPreExecute and onPostExecute use the
        // static DialogHandler.iosDialog.
        new DialogHandler(CIDEntryTaskActivity.this);
        checkConnection();

        control_initialization();
        // The same "UserData" file supplies UserID and TaskDate for the requests.
        SharedPreferences settings = getSharedPreferences("UserData", MODE_PRIVATE);
        // Missing key gives "", and any value other than exactly "Agent" or "Woman" falls to the
        // CWPO branch; for example UserType "" or "agent" loads CWPO tasks.
        String UserType = settings.getString("UserType", "").toString();

        if (UserType.equals("Agent")) {
            GET_Entry(true);
        } else if (UserType.equals("Woman")) {
            GET_Woman(true);
        } else {
            GET_CWPO(true);
        }


    }

    /**
     * Called through the listener registered in onResume each time connectivity changes; shows the
     * current state in a snackbar.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        NetworkClose nc = new NetworkClose(CIDEntryTaskActivity.this);
        nc.showSnack(isConnected);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
    }

    // Showing the status in Snackbar
    private void checkConnection() {
        // One check at creation only; later changes arrive through onNetworkConnectionChanged.
        boolean isConnected = ConnectivityReceiver.isConnected();
        NetworkClose nc = new NetworkClose(CIDEntryTaskActivity.this);
        nc.showSnack(isConnected);
    }

    /**
     * Starts the agent request only when there is an active network that reports both available
     * and connected; getActiveNetworkInfo returns null with no network, which is checked first. A
     * new AsyncTask is built each call because one instance can execute only once. Otherwise a
     * toast is shown and the list keeps whatever it showed.
     */
    void GET_Entry(boolean isFirstTime) {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            new GET_Entry_Task().execute();

        } else {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same network gate as GET_Entry, starting the woman request.
     */
    void GET_Woman(boolean isFirstTime) {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            new GET_Woman_Task().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same network gate as GET_Entry, starting the CWPO request.
     */
    void GET_CWPO(boolean isFirstTime) {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            new GET_CWPO_Task().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must run before any onPostExecute binds an adapter, since those use recyclerView directly.
     */
    void control_initialization() {
        recyclerView = (RecyclerView) findViewById(R.id.main_recycler_view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes the toolbar arrow through onBackPressed so both exits go to the navigation screen
        // the same way.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The framework call finishes this activity first; the explicit start below then brings up
        // the navigation screen.
        super.onBackPressed();

        Intent intent = new Intent(getApplicationContext(), CIDNavigationActivity.class);
        // CLEAR_TOP makes an existing CIDNavigationActivity in the task come forward with the
        // activities above it closed instead of stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Slide-in-left animation replaces the default transition for this switch.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();

    }

    /**
     * Loads agent tasks. The result type is unused in practice: doInBackground always returns null
     * and the data travels through the activity's lists and the agentResponse field.
     */
    class GET_Entry_Task extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            // Wrapped in try so a missing dialog only logs a stack trace and the request still
            // runs.
            try {
                DialogHandler.iosDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                // Clears every agent column before the request so a repeat run replaces rows
                // instead of appending to them.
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
                ALPoliceStation.clear();
                ALAttachmentType.clear();
                ALAttachment.clear();
                ALCompletionDate.clear();

                HashMap<String, String> params = new HashMap<>();
                // Identity comes from the stored UserID, or "" if absent. Start and end date are
                // the same TaskDate, so the requested range is that single day.
                params.put("AgentID", getSharedPreferences("UserData", MODE_PRIVATE).getString("UserID", "").toString());
                params.put("StartTaskDate", getSharedPreferences("UserData", MODE_PRIVATE).getString("TaskDate", "").toString());
                params.put("EndTaskDate", getSharedPreferences("UserData", MODE_PRIVATE).getString("TaskDate", "").toString());


                // Blocking POST on the worker thread; a null result skips parsing and leaves the
                // lists empty.
                json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Get_Agent_Task, "POST", params);
                if (json != null) {
                    Log.d("JSON result", json.toString());
                    // Saved so onPostExecute can compare the whole response text with the no-data
                    // message.
                    agentResponse = json.toString();
                    try {

                        // getJSONArray throws when "Table" is absent; the no-data reply
                        // {"ResponseMessage":"No Data Found"} has no such key, so the inner catch
                        // logs it and the lists stay empty.
                        JSONArray jsonArray = json.getJSONArray("Table");
                        for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i1);
                            // getString throws on a missing key, which ends the loop; rows parsed
                            // before that stay in the lists. Police station is added before
                            // status, matching the argument order the adapter receives below.
                            ALTaskDetailID.add(jsonObject.getString("TaskDetailID"));
                            ALTaskID.add(jsonObject.getString("TaskID"));
                            ALTaskDescription.add(jsonObject.getString("TaskDescription"));
                            ALTaskDate.add(jsonObject.getString("TaskDate"));
                            ALAgentID.add(jsonObject.getString("AgentID"));
                            ALAgentName.add(jsonObject.getString("AgentName"));
                            ALFOPCode.add(jsonObject.getString("FOPCode"));
                            ALDescription.add(jsonObject.getString("Description"));
                            ALReasonID.add(jsonObject.getString("ReasonID"));
                            ALReason.add(jsonObject.getString("Reason"));
                            ALPoliceStation.add(jsonObject.getString("PoliceStationName"));
                            ALStatus.add(jsonObject.getString("Status"));
                            ALAttachmentType.add(jsonObject.getString("AttachmentType"));
                            ALAttachment.add(jsonObject.getString("Attachment"));
                            ALCompletionDate.add(jsonObject.getString("CompletionDate"));


                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always null; onPostExecute reads the fields, not this value.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // Hidden before the check so the dialog closes even when nothing is bound.
                DialogHandler.iosDialog.hide();

                // Exact string match only: a response with the same message but different spacing
                // or extra keys still binds, possibly with empty lists.
                if (!agentResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {
                    recyclerView.setHasFixedSize(true);
                    LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
                    recyclerView.setLayoutManager(llm);
                    recyclerView.setAdapter(mAdapter);
                    // The adapter gets the activity's own list objects; argument order follows the
                    // column order used while parsing, with police station before status.
                    EntryTaskListView_Adapter adapter = new EntryTaskListView_Adapter(CIDEntryTaskActivity.this, ALTaskDetailID, ALTaskID, ALTaskDescription, ALTaskDate, ALAgentID, ALAgentName, ALFOPCode, ALDescription, ALReasonID, ALReason, ALPoliceStation, ALStatus, ALAttachmentType, ALAttachment, ALCompletionDate);
                    recyclerView.setAdapter(adapter);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads CWPO tasks in the same steps as the agent task, with CWPO keys and columns. It stores
     * its response in json and agentResponse, shared with the agent task, and binds the same
     * adapter type.
     */
    class GET_CWPO_Task extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            try {
                DialogHandler.iosDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                // Clears all fifteen CWPO columns so each run shows only the latest response.
                ALCWPOTaskDetailID.clear();
                ALCWPOTaskID.clear();
                ALCWPOTaskDescription.clear();
                ALCWPOTaskDate.clear();
                ALCWPOID.clear();
                ALCWPOName.clear();
                ALCWPOCode.clear();
                ALCWPODescription.clear();
                ALCWPOReasonID.clear();
                ALCWPOReason.clear();
                ALCWPOStatus.clear();
                ALCWPOPoliceStation.clear();
                ALCWPOAttachmentType.clear();
                ALCWPOAttachment.clear();
                ALCWPOCompletionDate.clear();

                HashMap<String, String> params = new HashMap<>();
                // Same single-day range as the agent request, but the stored UserID is sent under
                // the CWPOID key.
                params.put("CWPOID", getSharedPreferences("UserData", MODE_PRIVATE).getString("UserID", "").toString());
                params.put("StartTaskDate", getSharedPreferences("UserData", MODE_PRIVATE).getString("TaskDate", "").toString());
                params.put("EndTaskDate", getSharedPreferences("UserData", MODE_PRIVATE).getString("TaskDate", "").toString());

                json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Get_CWPO_Task, "POST", params);
                if (json != null) {
                    Log.d("JSON result", json.toString());
                    // Written to agentResponse because onPostExecute below compares that field.
                    agentResponse = json.toString();
                    try {
                        // A reply without "Table", such as the no-data message, throws here and
                        // leaves the CWPO lists empty.
                        JSONArray jsonArray = json.getJSONArray("Table");
                        for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i1);
                            // Row keys differ from the agent ones for id, name and code
                            // ("CWPOTaskDetailID", "CWPOName", "CWPOCode"), while the shared
                            // columns use the same keys.
                            ALCWPOTaskDetailID.add(jsonObject.getString("CWPOTaskDetailID"));
                            ALCWPOTaskID.add(jsonObject.getString("CWPOTaskID"));
                            ALCWPOTaskDescription.add(jsonObject.getString("TaskDescription"));
                            ALCWPOTaskDate.add(jsonObject.getString("TaskDate"));
                            ALCWPOID.add(jsonObject.getString("CWPOID"));
                            ALCWPOName.add(jsonObject.getString("CWPOName"));
                            ALCWPOCode.add(jsonObject.getString("CWPOCode"));
                            ALCWPODescription.add(jsonObject.getString("Description"));
                            ALCWPOReasonID.add(jsonObject.getString("ReasonID"));
                            ALCWPOReason.add(jsonObject.getString("Reason"));
                            ALCWPOPoliceStation.add(jsonObject.getString("PoliceStationName"));
                            ALCWPOStatus.add(jsonObject.getString("Status"));
                            ALCWPOAttachmentType.add(jsonObject.getString("AttachmentType"));
                            ALCWPOAttachment.add(jsonObject.getString("Attachment"));
                            ALCWPOCompletionDate.add(jsonObject.getString("CompletionDate"));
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
        protected void onPostExecute(JSONObject result) {
            try {
                DialogHandler.iosDialog.hide();

                // Same exact-text check as the agent task; any other response binds the CWPO
                // lists.
                if (!agentResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {
                    recyclerView.setHasFixedSize(true);
                    LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
                    recyclerView.setLayoutManager(llm);
                    recyclerView.setAdapter(mAdapter);
                    // CWPO columns fill the same parameter slots as the agent columns, e.g.
                    // ALCWPOCode in the FOP code slot.
                    EntryTaskListView_Adapter adapter = new EntryTaskListView_Adapter(CIDEntryTaskActivity.this, ALCWPOTaskDetailID, ALCWPOTaskID, ALCWPOTaskDescription, ALCWPOTaskDate, ALCWPOID, ALCWPOName, ALCWPOCode, ALCWPODescription, ALCWPOReasonID, ALCWPOReason, ALCWPOPoliceStation, ALCWPOStatus, ALCWPOAttachmentType, ALCWPOAttachment, ALCWPOCompletionDate);
                    recyclerView.setAdapter(adapter);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads woman tasks. It uses json1 and womanResponse instead of the shared fields, sends one
     * extra parameter, and binds WomanEntryTaskListView_Adapter with fourteen columns.
     */
    class GET_Woman_Task extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            try {
                DialogHandler.iosDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                // Clears all fourteen woman columns before the request so a repeat run does not
                // append.
                ALWomanTaskDetailID.clear();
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

                HashMap<String, String> params = new HashMap<>();
                // Same single-day range, with the stored UserID sent under the WomanID key.
                params.put("WomanID", getSharedPreferences("UserData", MODE_PRIVATE).getString("UserID", "").toString());
                params.put("StartTaskDate", getSharedPreferences("UserData", MODE_PRIVATE).getString("TaskDate", "").toString());
                params.put("EndTaskDate", getSharedPreferences("UserData", MODE_PRIVATE).getString("TaskDate", "").toString());
                // A fixed Type value "Pending" is sent along with the identity and dates.
                params.put("Type", "Pending");

                json1 = JSONParser.makeHttpRequest(URL + METHOD_NAME_Get_Woman_Task, "POST", params);
                if (json1 != null) {
                    Log.d("JSON result", json1.toString());
                    womanResponse = json1.toString();
                    try {
                        // A reply without "Table" throws here and the catch leaves the woman lists
                        // empty.
                        JSONArray jsonArray = json1.getJSONArray("Table");
                        for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i1);
                            ALWomanTaskDetailID.add(jsonObject.getString("WomanTaskDetailID"));
                            ALWomanTaskID.add(jsonObject.getString("WomanTaskID"));
                            ALWomanID.add(jsonObject.getString("WomanID"));
                            ALWomanName.add(jsonObject.getString("WomanName"));
                            ALWomanBuckleNo.add(jsonObject.getString("BuckleNo"));
                            ALWomanTaskDescription.add(jsonObject.getString("TaskDescription"));
                            ALWomanTaskDate.add(jsonObject.getString("TaskDate"));
                            ALWomanDescription.add(jsonObject.getString("Description"));
                            ALWomanAttachmentType.add(jsonObject.getString("AttachmentType"));
                            ALWomanAttachment.add(jsonObject.getString("Attachment"));
                            ALWomanReasonID.add(jsonObject.getString("ReasonID"));
                            ALWomanReason.add(jsonObject.getString("Reason"));
                            ALWomanStatus.add(jsonObject.getString("Status"));
                            // Police station name goes into the last column, matching the final
                            // adapter argument.
                            ALWomanPSName.add(jsonObject.getString("PoliceStationName"));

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
        protected void onPostExecute(JSONObject result) {
            try {
                DialogHandler.iosDialog.hide();

                // Compares womanResponse, which only this task writes; an exact no-data reply
                // skips binding.
                if (!womanResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {
                    recyclerView.setHasFixedSize(true);
                    LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
                    recyclerView.setLayoutManager(llm);
                    recyclerView.setAdapter(mAdapter);
                    // Argument order must match the parsing order above: ids, name, buckle number,
                    // task text and date, description, attachment, reason, status, station.
                    WomanEntryTaskListView_Adapter adapter = new WomanEntryTaskListView_Adapter(CIDEntryTaskActivity.this, ALWomanTaskDetailID, ALWomanTaskID, ALWomanID, ALWomanName, ALWomanBuckleNo, ALWomanTaskDescription, ALWomanTaskDate, ALWomanDescription, ALWomanAttachmentType, ALWomanAttachment, ALWomanReasonID, ALWomanReason, ALWomanStatus, ALWomanPSName);
                    recyclerView.setAdapter(adapter);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
