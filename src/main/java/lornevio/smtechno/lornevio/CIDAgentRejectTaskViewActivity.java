/*
 * Shows, as a grid, the days on which the signed-in user's tasks were declined. onCreate reads
 * UserType from the UserData preferences. When it is exactly "Agent" it runs
 * GET_Agent_Reject_Task, and otherwise it runs GET_CWPO_Reject_Task. Each task posts the stored
 * UserID to the server, collects distinct day strings from the Table array into the
 * HasAgentTaskDate map and the ALTaskDate list, then binds ALTaskDate to RejectTaskGridView on the
 * UI thread. Results travel through these fields, because both background methods return null.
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
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.GridView;
import android.widget.Toast;

import lornevio.smtechno.lornevio.Adapter.RejectTaskGridviewAdapter;
import lornevio.smtechno.lornevio.WifiCode.ConnectivityReceiver;
import lornevio.smtechno.lornevio.WifiCode.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the connectivity listener so that MyApplication can report network changes, once
 * onResume has registered this activity.
 */
public class CIDAgentRejectTaskViewActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
GridView RejectTaskGridView;
URL url = new lornevio.smtechno.lornevio.URL();
/**
 * Static base address, copied from the url instance in onCreate; each task appends its method name
 * to it to form the endpoint.
 */
public static String URL="";
/**
 * Both fields are written on the background thread and read in onPostExecute. A failed request
 * leaves the value from an earlier load, which is null on the first load.
 */
JSONObject json;
String RejectTaskResponse;
/**
 * Keys and values are the same day string, so the map works as a set of distinct days. It is only
 * ever added to, so it keeps the days from every load made by this activity instance.
 */
HashMap<String,String> HasAgentTaskDate=new HashMap<>();
/**
 * The list handed to the grid adapter. Each load clears it and refills it from HasAgentTaskDate,
 * newest day first.
 */
ArrayList<String> ALTaskDate=new ArrayList<>();

    private static final String METHOD_NAME_Get_Agent_Reject_Task= "Get_Agent_Reject_Task";
    private static final String METHOD_NAME_Get_CWPO_Reject_Task= "Get_CWPO_Reject_Task";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cidagent_reject_task_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Declined task (નકારેલ કાયઁ)");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        URL = url.URL;
        DialogHandler dialogHandler=new DialogHandler(CIDAgentRejectTaskViewActivity.this);
        // Binds RejectTaskGridView, which onPostExecute of either task uses when it sets the
        // adapter.
        control_initialization();
        SharedPreferences sharedpreferences = getSharedPreferences("UserData", Context.MODE_PRIVATE);
        // A missing UserType reads as "", which is not "Agent", so it takes the CWPO branch.
        String UserType = sharedpreferences.getString("UserType", "").toString();
        if(UserType.equals("Agent")) {
            GET_Agent_Reject(true);
        }else
        {
            GET_CWPO_Reject(true);
        }
        // Shows the connection state once at start; later changes arrive through
        // onNetworkConnectionChanged.
        checkConnection();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        NetworkClose NetworkClose=new NetworkClose(CIDAgentRejectTaskViewActivity.this);
        NetworkClose.showSnack(isConnected);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().setConnectivityListener(this);
    }
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        NetworkClose NetworkClose=new NetworkClose(CIDAgentRejectTaskViewActivity.this);
        NetworkClose.showSnack(isConnected);
    }
    /**
     * Starts the agent load only when the active network is both available and connected.
     * Otherwise it shows a short toast and no adapter is set. The boolean argument is not read.
     */
    void GET_Agent_Reject(boolean type) {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            new GET_Agent_Reject_Task().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same network gate as GET_Agent_Reject, but starts the CWPO load.
     */
    void GET_CWPO_Reject(boolean type) {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            new GET_CWPO_Reject_Task().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    void control_initialization(){
        RejectTaskGridView=(GridView)findViewById(R.id.RejectTaskGridView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow goes through onBackPressed, so both back routes return to the
        // navigation screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen. CIDNavigationActivity is then started with
        // CLEAR_TOP, so an instance already in the task is reused and the activities above it are
        // removed, with a slide-left transition.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), CIDNavigationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();

    }
    /**
     * Loads the declined days for an agent. It shows the dialog before the request and fills the
     * grid afterwards.
     */
    class GET_Agent_Reject_Task extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            try {
                // A failure to show the dialog is only printed, and the load still runs.
                DialogHandler.iosDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                // Cleared before the request so the list holds only the days rebuilt by this load.
                ALTaskDate.clear();
                HashMap<String, String> params = new HashMap<String, String>();
                // Only AgentID carries a value, the stored UserID. The task id and date filters
                // are sent as empty strings.
                params.put("TaskID", "");
                SharedPreferences sharedpreferences = getSharedPreferences("UserData", Context.MODE_PRIVATE);
                String UserID = sharedpreferences.getString("UserID", "").toString();
                params.put("AgentID",UserID);
                params.put("TaskCompleteDate","");
                params.put("StartTaskDate","");
                params.put("EndTaskDate","");
                // Posts the params to the agent method. A null result skips parsing and leaves
                // RejectTaskResponse unchanged.
                json = JSONParser.makeHttpRequest(URL+ METHOD_NAME_Get_Agent_Reject_Task, "POST", params);
                if (json != null) {
                    Log.d("JSON result", json.toString());
                    RejectTaskResponse=json.toString();
                    try
                    {
                        // getJSONArray throws when Table is absent, for example on a message-only
                        // response. The inner catch then leaves ALTaskDate empty.
                        JSONArray jArray = json.getJSONArray("Table");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject transObj = jArray.getJSONObject(i);
                           String TaskDate=transObj.getString("TaskDate").toString();
                            // A value shaped like yyyy-MM-ddTHH:mm:ss splits into the day and the
                            // time, and index 0 keeps the day. Two timestamps on the same day
                            // therefore collapse into one key.
                            String[] arrOfStr = TaskDate.split("T");
                            HasAgentTaskDate.put(arrOfStr[0],arrOfStr[0]);
                        }
                        // TreeMap orders the keys by string comparison, and descendingMap reverses
                        // that order. For zero-padded year-month-day text this puts the latest day
                        // first.
                        TreeMap<String, String> treeMap=new TreeMap<String, String>(HasAgentTaskDate);
                        Map<String, String> resultMap=treeMap.descendingMap();
                        for(Map.Entry<String, String> entry : resultMap.entrySet())
                        {
                            // org.json returns the text "null" for a JSON null TaskDate. That
                            // entry becomes an empty string in the list.
                            if(entry.getValue().toString().equals("null")) {
                                ALTaskDate.add("");
                            }
                            else
                                {
                                ALTaskDate.add(entry.getValue().toString());
                                }
                        }

                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The return value is unused, because onPostExecute reads ALTaskDate and
            // RejectTaskResponse instead.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // Hides the dialog before the check, so it closes even when the check throws.
                DialogHandler.iosDialog.hide();
                    // This check compares the whole response text with one exact string, so any
                    // other response fills the grid. When no response arrived, RejectTaskResponse
                    // is still null. The resulting exception is caught and the grid is left
                    // without an adapter.
                    if(!RejectTaskResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {
                        Animation animation = AnimationUtils.loadAnimation(CIDAgentRejectTaskViewActivity.this, R.anim.grid_item_anim);
                        // Each grid item starts its animation after a delay of 0.2 of the
                        // animation length per column and per row, which makes the cells appear in
                        // a cascade.
                        GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, .2f, .2f);
                        RejectTaskGridView.setLayoutAnimation(controller);
                        // The adapter receives the ALTaskDate list itself, the same object the
                        // next load clears and refills.
                        RejectTaskGridView.setAdapter(new RejectTaskGridviewAdapter(CIDAgentRejectTaskViewActivity.this, ALTaskDate));
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Same flow as GET_Agent_Reject_Task, but sends CWPOTaskID and CWPOID and calls the CWPO
     * method. Both tasks write the same fields, so they should not run at the same time.
     */
    class GET_CWPO_Reject_Task extends AsyncTask<String, String, JSONObject> {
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
                ALTaskDate.clear();
                HashMap<String, String> params = new HashMap<String, String>();
                // Sends CWPOTaskID and CWPOID in place of TaskID and AgentID, with UserID again as
                // the only non-empty value.
                params.put("CWPOTaskID", "");
                SharedPreferences sharedpreferences = getSharedPreferences("UserData", Context.MODE_PRIVATE);
                String UserID = sharedpreferences.getString("UserID", "").toString();
                params.put("CWPOID",UserID);
                params.put("TaskCompleteDate","");
                params.put("StartTaskDate","");
                params.put("EndTaskDate","");
                // Posts the params to the CWPO method. A null result leaves RejectTaskResponse
                // from any earlier load.
                json = JSONParser.makeHttpRequest(URL+ METHOD_NAME_Get_CWPO_Reject_Task, "POST", params);
                if (json != null) {
                    Log.d("JSON result", json.toString());
                    RejectTaskResponse=json.toString();
                    try
                    {
                        JSONArray jArray = json.getJSONArray("Table");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject transObj = jArray.getJSONObject(i);
                            String TaskDate=transObj.getString("TaskDate").toString();
                            String[] arrOfStr = TaskDate.split("T");
                            // Writes into the same HasAgentTaskDate map as the agent load, so days
                            // from both methods share one set.
                            HasAgentTaskDate.put(arrOfStr[0],arrOfStr[0]);
                        }
                        TreeMap<String, String> treeMap=new TreeMap<String, String>(HasAgentTaskDate);
                        Map<String, String> resultMap=treeMap.descendingMap();
                        for(Map.Entry<String, String> entry : resultMap.entrySet())
                        {
                            if(entry.getValue().toString().equals("null")) {
                                ALTaskDate.add("");
                            }
                            else
                            {
                                ALTaskDate.add(entry.getValue().toString());
                            }
                        }

                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                DialogHandler.iosDialog.hide();
                // Uses the same exact-text no-data check as the agent task. A null response throws
                // here, and the catch leaves the grid without an adapter.
                if(!RejectTaskResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {
                    Animation animation = AnimationUtils.loadAnimation(CIDAgentRejectTaskViewActivity.this, R.anim.grid_item_anim);
                    GridLayoutAnimationController controller = new GridLayoutAnimationController(animation,.2f, .2f);
                    RejectTaskGridView.setLayoutAnimation(controller);
                    RejectTaskGridView.setAdapter(new RejectTaskGridviewAdapter(CIDAgentRejectTaskViewActivity.this, ALTaskDate));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
