/*
 * Shows the dates on which the signed-in user has accepted tasks, as an animated grid. onCreate
 * reads "UserType" from the "UserData" preferences and starts the agent request for "Agent" or the
 * CWPO request for anything else. Each request posts the stored "UserID" to the service URL plus a
 * method name on a background thread. That thread reduces the returned "Table" rows to distinct
 * calendar dates, newest first, in the shared list ALTaskDate. The UI-thread step then hands the
 * list to the grid adapter unless the server answered with its no-data message. Connectivity
 * status is shown as a snackbar, and leaving returns to CIDNavigationActivity.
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

import lornevio.smtechno.lornevio.Adapter.AcceptTaskGridviewAdapter;
import lornevio.smtechno.lornevio.WifiCode.ConnectivityReceiver;
import lornevio.smtechno.lornevio.WifiCode.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CIDAcceptTaskViewActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    GridView AcceptTaskGridView;
    URL url=new URL();
    /**
     * Service base address copied from url.URL in onCreate; both tasks append a method name to it,
     * so it must be set before either task runs.
     */
    public static String URL="";
    private static final String METHOD_NAME_Get_Agent_Accept_Task = "Get_Agent_Accept_Task";
    private static final String METHOD_NAME_Get_CWPO_Accept_Task = "Get_CWPO_Accept_Task";

    /**
     * Keys and values are both the date part of a TaskDate, so rows from the same day collapse
     * into one entry. Neither task clears this map, so within one activity instance it keeps dates
     * from earlier runs.
     */
    HashMap<String, String> HasAgentTaskDate = new HashMap<>();
    /**
     * Cleared and filled on the worker thread in doInBackground, then read on the UI thread in
     * onPostExecute, which AsyncTask runs only after doInBackground returns.
     */
    ArrayList<String> ALTaskDate = new ArrayList<String>();

    /**
     * Full JSON text of the last non-null reply; onPostExecute compares it with the server's
     * no-data message.
     */
    String AcceptTaskResponse;
    JSONObject json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cidaccepttaskview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Accepted task (સ્વીકારેલ કાયઁ)");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        // Runs before the request below so that the task sees the base address, not the empty
        // initial value.
        URL=url.URL;
        // Created before the request starts, because the task's onPreExecute runs synchronously
        // inside execute() and shows DialogHandler.iosDialog.
        new DialogHandler(CIDAcceptTaskViewActivity.this);

        // The grid must be looked up before any onPostExecute calls setAdapter on it.
        control_initialization();


        SharedPreferences sp=getSharedPreferences("UserData", MODE_PRIVATE);
        // The empty default means a missing UserType takes the CWPO branch.
        String str=sp.getString("UserType","").toString();
        if(str.equals("Agent")){
            GET_Agent_Accept(true);
        }else{
            GET_CWPO_Accept(true);
        }

        // Shows the current status once; later changes arrive through onNetworkConnectionChanged
        // once onResume has registered this activity.
        checkConnection();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        new NetworkClose(CIDAcceptTaskViewActivity.this);
        NetworkClose.showSnack(isConnected);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
    }

    // Showing the status in Snackbar
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        new NetworkClose(CIDAcceptTaskViewActivity.this);
        NetworkClose.showSnack(isConnected);
    }

    //Check and Call Webservice
    void GET_Agent_Accept(boolean b){
        // A request is sent only when an active network exists and reports both available and
        // connected; otherwise a toast is shown, no task runs, and the grid stays empty. The
        // boolean parameter is not read.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if(activeNetwork != null && activeNetwork.isAvailable() &&
                activeNetwork.isConnected()) {
            new GET_Agent_Accept_Task().execute();
        } else {
            Toast.makeText(getApplicationContext(),"Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    //Check and Call Webservice
    void GET_CWPO_Accept(boolean b){
        // Same network check as GET_Agent_Accept, but it starts the CWPO request.
        ConnectivityManager cm2 = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork2 = cm2.getActiveNetworkInfo();
        if(activeNetwork2 != null && activeNetwork2.isAvailable() &&
                activeNetwork2.isConnected()) {
            new GET_CWPO_Accept_Task().execute();
        } else {
            Toast.makeText(getApplicationContext(),"Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    //Control Initialization
    void control_initialization(){
        AcceptTaskGridView =(GridView) findViewById(R.id.AcceptTaskGridView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        // After the default back handling, CIDNavigationActivity is started with
        // FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing instance of it in
        // the task; a slide animation is then applied and this activity is finished.
        super.onBackPressed();
        Intent intent=new Intent(getApplicationContext(),CIDNavigationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }

    //Async Task Get_CWPO_Accept_Task
    class GET_CWPO_Accept_Task extends AsyncTask<String, String, JSONObject>{

        @Override
        protected void onPreExecute() {
            try {
                // Any exception from showing the dialog is printed and ignored, so the request
                // still runs.
                DialogHandler.iosDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {

            try {
                // Emptied before the request, so a reply without a usable "Table" leaves an empty
                // list rather than stale dates.
                ALTaskDate.clear();

                HashMap params = new HashMap();
                SharedPreferences sp2=getSharedPreferences("UserData", MODE_PRIVATE);
                // A missing UserID is sent as an empty string.
                String CWPOID=sp2.getString("UserID","").toString();

                params.put("CWPOID", CWPOID);
                // Both date bounds are sent empty.
                params.put("StartTaskDate","");
                params.put("EndTaskDate","");
                json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Get_CWPO_Accept_Task , "POST", params);

                if (json != null) {
                    Log.d("JSON result", json.toString());
                    AcceptTaskResponse = json.toString();

                    try {
                        // If the reply has no "Table" array, getJSONArray throws and the inner
                        // catch skips all sorting, leaving ALTaskDate empty.
                        JSONArray jArray = json.getJSONArray("Table");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jbj = jArray.getJSONObject(i);

                            String TaskDate= jbj.getString("TaskDate").toString();
                            // Only the part before the first "T" is kept; a value shaped
                            // YYYY-MM-DDThh:mm:ss becomes YYYY-MM-DD, and a value without "T"
                            // stays whole.
                            String[] TaskDatesplit = TaskDate.split("T");

                            HasAgentTaskDate.put(TaskDatesplit[0],TaskDatesplit[0]);
                        }

                        // TreeMap orders keys as strings, which matches chronological order for
                        // fixed-width year-month-day text; descendingMap reverses it. For example,
                        // rows on two days, three of them on the later day, give two entries with
                        // the later day first.
                        TreeMap<String, String> treeMap = new TreeMap<String, String>(HasAgentTaskDate);
                        Set<Map.Entry<String, String>> set = treeMap.descendingMap().entrySet();
                        for (Map.Entry<String, String> mp : set) {
                            String ss = mp.getValue();
                            // org.json returns the text "null" for a JSON null field, which is
                            // turned into an empty grid cell.
                            if(ss.toString().equals("null")){
                                ALTaskDate.add("");
                            }else{
                                ALTaskDate.add(ss);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Always returns null; onPostExecute reads the fields instead of its parameter.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            try {
                DialogHandler.iosDialog.hide();
                // Only a reply whose whole JSON text equals this message leaves the grid
                // untouched; any other reply, including one whose "Table" failed to parse,
                // installs an adapter over the current list.
                if(AcceptTaskResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")){

                } else{
                    Animation animation = AnimationUtils.loadAnimation(CIDAcceptTaskViewActivity.this,R.anim.grid_item_anim);
                    // Each grid cell's animation start is delayed by 0.2 of the animation's
                    // duration for each column and each row.
                    GridLayoutAnimationController controller = new GridLayoutAnimationController(animation,.2f,.2f);

                    AcceptTaskGridView.setLayoutAnimation(controller);
                    // A new adapter is built on every completion, wrapping the same ALTaskDate
                    // list.
                    AcceptTaskGridView.setAdapter(new AcceptTaskGridviewAdapter(CIDAcceptTaskViewActivity.this,ALTaskDate));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Async Task Get_Agent_Accept_Task
    class GET_Agent_Accept_Task extends AsyncTask<String, String, JSONObject>{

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
                // Cleared before the request, as in the CWPO task.
                ALTaskDate.clear();

                HashMap params = new HashMap();
                SharedPreferences sp2=getSharedPreferences("UserData", MODE_PRIVATE);
                String AgentID=sp2.getString("UserID","").toString();

                params.put("AgentID", AgentID);
                params.put("StartTaskDate","");
                params.put("EndTaskDate","");
                json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Get_Agent_Accept_Task , "POST", params);

                if (json != null) {
                    Log.d("JSON result", json.toString());
                    AcceptTaskResponse = json.toString();

                    try {
                        JSONArray jArray = json.getJSONArray("Table");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jbj = jArray.getJSONObject(i);

                            String TaskDate= jbj.getString("TaskDate").toString();
                            String[] TaskDatesplit = TaskDate.split("T");

                            // The date part serves as both key and value, so duplicate days merge
                            // into one entry.
                            HasAgentTaskDate.put(TaskDatesplit[0],TaskDatesplit[0]);
                        }

                        // Sorting and the "null" handling match the CWPO task: distinct dates,
                        // newest first.
                        TreeMap<String, String> treeMap = new TreeMap<String, String>(HasAgentTaskDate);
                        Set<Map.Entry<String, String>> set = treeMap.descendingMap().entrySet();
                        for (Map.Entry<String, String> mp : set) {
                            String ss = mp.getValue();
                            if(ss.toString().equals("null")){
                                ALTaskDate.add("");
                            }else{
                                ALTaskDate.add(ss);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            try {
                DialogHandler.iosDialog.hide();
                // The exact no-data text leaves the grid as it is; any other reply shows
                // ALTaskDate, possibly empty.
                if(AcceptTaskResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")){

                }else{
                    Animation animation = AnimationUtils.loadAnimation(CIDAcceptTaskViewActivity.this,R.anim.grid_item_anim);
                    GridLayoutAnimationController controller = new GridLayoutAnimationController(animation,.2f,.2f);

                    AcceptTaskGridView.setLayoutAnimation(controller);
                    AcceptTaskGridView.setAdapter(new AcceptTaskGridviewAdapter(CIDAcceptTaskViewActivity.this,ALTaskDate));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
