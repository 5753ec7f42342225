/*
 * Shows the signed-in user's accepted tasks in a RecyclerView, fetched over HTTP once when the
 * screen is created. onCreate reads UserType from the UserData preferences and starts one of two
 * AsyncTasks: the Agent path posts to Get_Agent_Accept_Task, any other type posts to
 * Get_CWPO_Accept_Task. Each task clears fifteen parallel lists on a worker thread, refills them
 * from the response's Table array, and back on the main thread hands all of them to
 * AcceptedTaskListView_Adapter. Both paths fill the same lists, mapping CWPO keys onto the
 * agent-named slots, so the adapter sees one shape whichever service answered. Connectivity is
 * reported through NetworkClose.showSnack, and leaving returns to CIDNavigationActivity.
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

import lornevio.smtechno.lornevio.Adapter.AcceptedTaskListView_Adapter;
import lornevio.smtechno.lornevio.WifiCode.ConnectivityReceiver;
import lornevio.smtechno.lornevio.WifiCode.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CIDAcceptTaskActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener
{
    /**
     * Read once in onCreate to fill the static URL field; requests append the service name
     * straight onto that base, with no separator added.
     */
    URL url = new URL();
    /**
     * Static, so every instance of this activity shares it and sees the value last written in
     * onCreate.
     */
    public static String URL = "";

    RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;

    private static final String METHOD_NAME_Get_Agent_Accept_Task= "Get_Agent_Accept_Task";
    private static final String METHOD_NAME_Get_CWPO_Accept_Task= "Get_CWPO_Accept_Task";
    /**
     * Text of the most recent non-null response, compared in onPostExecute against the server's
     * no-data body; a null response leaves its old value in place.
     */
    String AgentResponse;
    JSONObject json;

    /**
     * Fifteen parallel lists: index i of each holds one field of the i-th Table row, so they are
     * cleared and filled together and must stay the same length for the adapter.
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
    ArrayList<String> ALPSName = new ArrayList<String>();
    ArrayList<String> ALStatus = new ArrayList<String>();
    ArrayList<String> ALAttachmentType = new ArrayList<String>();
    ArrayList<String> ALAttachment = new ArrayList<String>();
    ArrayList<String> ALCompletionDate = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cidaccept_task);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Accepted task (\u0ab8\u0acd\u0ab5\u0ac0\u0a95\u0abe\u0ab0\u0ac7\u0ab2 \u0a95\u0abe\u0aaf\u0a81)");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        // Copied before any request starts, since both AsyncTasks build their request address from
        // this field.
        URL = url.URL;

        // Reports the connection state once at start; later changes come through
        // onNetworkConnectionChanged after onResume registers this activity.
        checkConnection();

        // Constructed with this activity before either request starts; both tasks then show and
        // hide the static DialogHandler.iosDialog around the fetch.
        DialogHandler D = new DialogHandler(this);
        // Binds recyclerView before the fetch is launched, so it is already set when onPostExecute
        // attaches the adapter.
        control_initialization();

        // Agents and CWPO users load their accepted tasks from different services
        SharedPreferences sp = getSharedPreferences("UserData", MODE_PRIVATE);
        // The default is an empty string, so a missing UserType takes the CWPO branch, as does any
        // value other than exactly "Agent"; equals is case-sensitive.
        String UserType = sp.getString("UserType", "").toString();
        if(UserType.equals("Agent"))
        {
            // Agent users fetch their tasks keyed by AgentID.
            GET_Entry(true);
        }
        else
        {
            GET_CWPO_Accept(true);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        NetworkClose NC = new NetworkClose(CIDAcceptTaskActivity.this);
        NC.showSnack(isConnected);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so onNetworkConnectionChanged keeps receiving later changes.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    private void checkConnection()
    {
        // Asks ConnectivityReceiver directly, so the state shows at once without waiting for a
        // change broadcast.
        boolean isConnected = ConnectivityReceiver.isConnected();
        NetworkClose NC = new NetworkClose(CIDAcceptTaskActivity.this);
        NC.showSnack(isConnected);
    }

    /**
     * Starts the agent fetch only when an active network exists, is available and is connected;
     * otherwise a toast is shown and the list stays empty.
     */
    void GET_Entry(boolean One_Time)
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so the null test
        // must come first and short-circuit before isAvailable is called.
        if (info != null && info.isAvailable() && info.isConnected())
        {
            new GET_Entry_Task().execute();
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same network test as GET_Entry, but launches the CWPO fetch.
     */
    void GET_CWPO_Accept(boolean One_Time)
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isAvailable() && info.isConnected())
        {
            new GET_CWPO_Accept_Task().execute();
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Agent fetch: the dialog shows on the main thread, the request and parsing run on a worker
     * thread, and the adapter is bound back on the main thread. doInBackground returns null, so
     * results travel through the activity's fields, not the result parameter.
     */
    class GET_Entry_Task extends AsyncTask<String, String, JSONObject>
    {
        @Override
        protected void onPreExecute()
        {
            try
            {
                // Caught so that a dialog which cannot be shown does not stop execute from going
                // on to doInBackground.
                DialogHandler.iosDialog.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... ARGS)
        {
            try
            {
                // Cleared first so a repeat run does not append to an earlier result; the lists
                // change off the main thread, so nothing should read them until onPostExecute.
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
                ALPSName.clear();
                ALStatus.clear();
                ALAttachmentType.clear();
                ALAttachment.clear();
                ALCompletionDate.clear();

                HashMap<String, String> params = new HashMap<String, String>();
                // UserID from UserData is sent as AgentID; an absent key sends an empty string.
                params.put("AgentID",getSharedPreferences("UserData", MODE_PRIVATE).getString("UserID","").toString());
                // Start and end both take the stored TaskDate, so the range is that one date.
                params.put("StartTaskDate",getSharedPreferences("UserData", MODE_PRIVATE).getString("TaskDate","").toString());
                params.put("EndTaskDate",getSharedPreferences("UserData", MODE_PRIVATE).getString("TaskDate","").toString());

                // Blocking POST on this worker thread; a null result leaves the lists empty and
                // AgentResponse unchanged.
                json = JSONParser.makeHttpRequest(URL+"Get_Agent_Accept_Task", "POST", params);

                if (json != null)
                {

                    Log.d("JSON result", json.toString());
                    AgentResponse = json.toString();

                    try
                    {
                        // Rows must sit under Table. The no-data body {"ResponseMessage":"No Data
                        // Found"} has no Table, so getJSONArray throws, the inner catch logs it
                        // and the lists stay empty; a Table of 3 rows gives every list 3 entries,
                        // indexes 0 to 2 lining up across all fifteen.
                        JSONArray TaskDetailsArray = json.getJSONArray("Table");
                        for(int i = 0;i < TaskDetailsArray.length();i++)
                        {
                            JSONObject TaskDetailsArrayJSONObject = TaskDetailsArray.getJSONObject(i);

                            // getString throws on a missing key, and the catch then ends the loop,
                            // so rows after that point are not loaded.
                            ALTaskDetailID.add(TaskDetailsArrayJSONObject.getString("TaskDetailID"));
                            ALTaskID.add(TaskDetailsArrayJSONObject.getString("TaskID"));
                            ALTaskDescription.add(TaskDetailsArrayJSONObject.getString("TaskDescription"));
                            ALTaskDate.add(TaskDetailsArrayJSONObject.getString("TaskDate"));
                            ALAgentID.add(TaskDetailsArrayJSONObject.getString("AgentID"));
                            ALAgentName.add(TaskDetailsArrayJSONObject.getString("AgentName"));
                            ALFOPCode.add(TaskDetailsArrayJSONObject.getString("FOPCode"));
                            ALDescription.add(TaskDetailsArrayJSONObject.getString("Description"));
                            ALReasonID.add(TaskDetailsArrayJSONObject.getString("ReasonID"));
                            ALReason.add(TaskDetailsArrayJSONObject.getString("Reason"));
                            ALPSName.add(TaskDetailsArrayJSONObject.getString("PoliceStationName"));
                            ALStatus.add(TaskDetailsArrayJSONObject.getString("Status"));
                            ALAttachmentType.add(TaskDetailsArrayJSONObject.getString("AttachmentType"));
                            ALAttachment.add(TaskDetailsArrayJSONObject.getString("Attachment"));
                            ALCompletionDate.add(TaskDetailsArrayJSONObject.getString("CompletionDate"));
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
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            try
            {
                // hide keeps the dialog object for the next show instead of dismissing it.
                DialogHandler.iosDialog.hide();

                // Exact string match against the no-data body; any other spacing or key order
                // falls through and binds an adapter over empty lists.
                if(!AgentResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}"))
                {
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    recyclerView.setAdapter(mAdapter);
                    // Argument order must match the adapter's constructor; both tasks pass the
                    // lists in the same order.
                    AcceptedTaskListView_Adapter AcceptedTaskListView_Adapter = new AcceptedTaskListView_Adapter(CIDAcceptTaskActivity.this,ALTaskDetailID,ALTaskID,ALTaskDescription,ALTaskDate,ALAgentID,ALAgentName,ALFOPCode,ALDescription,ALReasonID,ALReason,ALPSName,ALStatus,ALAttachmentType,ALAttachment,ALCompletionDate);
                    recyclerView.setAdapter(AcceptedTaskListView_Adapter);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * CWPO counterpart of GET_Entry_Task: same lists, dialog and no-data check, but a different
     * service and response keys.
     */
    class GET_CWPO_Accept_Task extends AsyncTask<String, String, JSONObject>
    {
        @Override
        protected void onPreExecute()
        {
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
        protected JSONObject doInBackground(String... ARGS)
        {
            try
            {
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
                ALPSName.clear();
                ALStatus.clear();
                ALAttachmentType.clear();
                ALAttachment.clear();
                ALCompletionDate.clear();

                HashMap<String, String> params = new HashMap<String, String>();
                // The same stored UserID is sent under the name CWPOID instead of AgentID.
                params.put("CWPOID",getSharedPreferences("UserData", MODE_PRIVATE).getString("UserID","").toString());
                params.put("StartTaskDate",getSharedPreferences("UserData", MODE_PRIVATE).getString("TaskDate","").toString());
                params.put("EndTaskDate",getSharedPreferences("UserData", MODE_PRIVATE).getString("TaskDate","").toString());

                json = JSONParser.makeHttpRequest(URL+"Get_CWPO_Accept_Task", "POST", params);

                if (json != null)
                {

                    Log.d("JSON result", json.toString());
                    AgentResponse = json.toString();

                    try
                    {
                        JSONArray TaskDetailsArray = json.getJSONArray("Table");
                        for(int i = 0;i < TaskDetailsArray.length();i++)
                        {
                            JSONObject TaskDetailsArrayJSONObject = TaskDetailsArray.getJSONObject(i);

                            // CWPO rows use prefixed keys for the detail ID, task ID, person and
                            // code, stored in the agent-named lists so the shared adapter shows
                            // them unchanged; for example CWPOName lands in ALAgentName and
                            // CWPOCode in ALFOPCode.
                            ALTaskDetailID.add(TaskDetailsArrayJSONObject.getString("CWPOTaskDetailID"));
                            ALTaskID.add(TaskDetailsArrayJSONObject.getString("CWPOTaskID"));
                            ALTaskDescription.add(TaskDetailsArrayJSONObject.getString("TaskDescription"));
                            ALTaskDate.add(TaskDetailsArrayJSONObject.getString("TaskDate"));
                            ALAgentID.add(TaskDetailsArrayJSONObject.getString("CWPOID"));
                            ALAgentName.add(TaskDetailsArrayJSONObject.getString("CWPOName"));
                            ALFOPCode.add(TaskDetailsArrayJSONObject.getString("CWPOCode"));
                            ALDescription.add(TaskDetailsArrayJSONObject.getString("Description"));
                            ALReasonID.add(TaskDetailsArrayJSONObject.getString("ReasonID"));
                            ALReason.add(TaskDetailsArrayJSONObject.getString("Reason"));
                            ALPSName.add(TaskDetailsArrayJSONObject.getString("PoliceStationName"));
                            ALStatus.add(TaskDetailsArrayJSONObject.getString("Status"));
                            ALAttachmentType.add(TaskDetailsArrayJSONObject.getString("AttachmentType"));
                            ALAttachment.add(TaskDetailsArrayJSONObject.getString("Attachment"));
                            ALCompletionDate.add(TaskDetailsArrayJSONObject.getString("CompletionDate"));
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
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            try
            {
                DialogHandler.iosDialog.hide();

                // Same exact-match no-data check as the agent task.
                if(!AgentResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}"))
                {
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    recyclerView.setAdapter(mAdapter);
                    AcceptedTaskListView_Adapter AcceptedTaskListView_Adapter = new AcceptedTaskListView_Adapter(CIDAcceptTaskActivity.this,ALTaskDetailID,ALTaskID,ALTaskDescription,ALTaskDate,ALAgentID,ALAgentName,ALFOPCode,ALDescription,ALReasonID,ALReason,ALPSName,ALStatus,ALAttachmentType,ALAttachment,ALCompletionDate);
                    recyclerView.setAdapter(AcceptedTaskListView_Adapter);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    void control_initialization()
    {
        // The only view this screen keeps a reference to; both tasks attach their adapter to it.
        recyclerView = (RecyclerView) findViewById(R.id.main_recycler_view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The toolbar's up arrow, enabled in onCreate, arrives as android.R.id.home and is handled
        // like Back.
        if(id == android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // CLEAR_TOP removes any activities above an existing CIDNavigationActivity in the task, so
        // the navigation screen comes to the front instead of being stacked again.
        Intent in = new Intent(getApplicationContext(), CIDNavigationActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
        // overridePendingTransition has to follow startActivity directly to apply to this
        // transition.
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
        finish();
    }
}
