/*
 * Shows the signed-in user's completed-task dates in a grid, picking one of three POST calls by
 * the UserType saved in the UserData preferences. onCreate sets up the toolbar and base URL,
 * creates the DialogHandler, reports connectivity, finds the grid and then starts one AsyncTask.
 * Each task shows the dialog, posts the saved UserID, reduces the returned Table rows to distinct
 * day strings sorted newest first, and fills the grid on the main thread. The Agent and CWPO tasks
 * share ALTaskDate, HasAgentTaskDate and agentResponse, while the Woman task has its own list,
 * map, response string and adapter. Back navigation returns to CIDNavigationActivity.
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

import lornevio.smtechno.lornevio.Adapter.CompleteTaskGridviewAdapter;
import lornevio.smtechno.lornevio.Adapter.WomanCompleteTaskGridviewAdapter;
import lornevio.smtechno.lornevio.WifiCode.ConnectivityReceiver;
import lornevio.smtechno.lornevio.WifiCode.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CIDCompleteTaskViewActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener{

    /**
     * Filled by whichever task runs; it is looked up in control_initialization before any task's
     * onPostExecute can read it.
     */
    GridView CompleteTaskGridView;
    /**
     * Static base address copied from the URL instance in onCreate; each task appends its method
     * name to it to form the endpoint.
     */
    public static String URL = "";
    URL url = new URL();
    /**
     * Raw JSON text of the last reply, kept so onPostExecute can compare it with the no-data
     * message; agentResponse is written by both the Agent and the CWPO task.
     */
    String agentResponse,womanResponse;
    /**
     * json holds the Agent and CWPO replies, json1 the Woman reply.
     */
    JSONObject json,json1;
    private static final String METHOD_NAME_Get_Agent_Complete_Task = "Get_Agent_Complete_Task" ;
    private static final String METHOD_NAME_Get_CWPO_Complete_Task = "Get_CWPO_Complete_Task" ;
    private static final String METHOD_NAME_Get_Woman_Complete_Task = "Get_Woman_Complete_Task" ;

    /**
     * Distinct day strings in descending order, handed to the grid adapters; the first serves
     * Agent and CWPO, the second Woman.
     */
    ArrayList<String> ALTaskDate = new ArrayList<>();
    ArrayList<String> ALWomanTaskDate = new ArrayList<>();

    /**
     * Each map is keyed and valued by the same day string, so it acts as a set: several rows on
     * one day collapse into one entry. HasAgentTaskDate serves both the Agent and the CWPO task.
     */
    HashMap<String,String> HasWomanTaskDate = new HashMap<>();
    HashMap<String,String> HasAgentTaskDate = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cidcomplete_task_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Completed task (\u0aaa\u0ac1\u0aa3\u0a81 \u0a95\u0abe\u0aaf\u0a81)");

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        // Must run before any task starts, because the tasks build their endpoint from the static
        // URL.
        URL = url.URL;

        // Created before any task's onPreExecute reaches DialogHandler.iosDialog; if that call
        // fails, the failure is caught and printed.
        DialogHandler dialogHandler = new DialogHandler(CIDCompleteTaskViewActivity.this);

        // Only reports the connection state; the request below runs its own network check.
        checkConnection();

        // The task started next delivers onPostExecute on the main thread only after onCreate
        // returns, so the grid is found by then.
        control_initialization();

        // Any UserType other than "Agent" or "Woman", including a missing
        // one read as "", takes the CWPO branch.
        SharedPreferences sharedPreferences = getSharedPreferences("UserData",MODE_PRIVATE);
        String str = sharedPreferences.getString("UserType","").toString();
        if (str.equals("Agent"))
        {
            GET_Agent_Complete(true);
        }
        else if (str.equals("Woman"))
        {
            GET_Woman_Complete(true);
        }
        else
        {
            GET_CWPO_Complete(true);
        }
    }


    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Called through the listener registered in onResume; it binds a NetworkClose to this
        // activity and passes it the new state to show.
        new NetworkClose(CIDCompleteTaskViewActivity.this);
        NetworkClose.showSnack(isConnected);
    }

    @Override
    protected void onResume() {
        // Registering again on each resume keeps this activity as the listener that receives
        // connection changes.
        super.onResume();
        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
    }

    /**
     * One-time report of the state that ConnectivityReceiver reads when the screen opens.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        new NetworkClose(CIDCompleteTaskViewActivity.this);
        NetworkClose.showSnack(isConnected);
    }

    /**
     * Starts the Agent task only when the active network is non-null, available and connected;
     * otherwise it shows a toast and nothing is fetched.
     */
    void GET_Agent_Complete(boolean isChecked)
    {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
        if(isConnected) {
            new GET_Agent_Complete_Task().execute();
        }
        else{
            Toast.makeText(getApplicationContext(),"Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same check as GET_Agent_Complete, but it starts the CWPO task.
     */
    void GET_CWPO_Complete(boolean isChecked)
    {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
        if(isConnected) {
            new GET_CWPO_Complete_Task().execute();
        }
        else{
            Toast.makeText(getApplicationContext(),"Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same check as GET_Agent_Complete, but it starts the Woman task.
     */
    void GET_Woman_Complete(boolean isChecked)
    {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
        if(isConnected) {
            new GET_Woman_Complete_Task().execute();
        }
        else{
            Toast.makeText(getApplicationContext(),"Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    void control_initialization() {
        CompleteTaskGridView = (GridView) findViewById(R.id.CompleteTaskGridView);
    }

    /**
     * The home arrow calls onBackPressed; with no break the switch ends and the call still falls
     * through to the superclass result.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                onBackPressed();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * After the default back handling, it opens CIDNavigationActivity; CLEAR_TOP drops any
     * activities above an existing instance of it, and the slide-left animation replaces the
     * default transition.
     */
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), CIDNavigationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }


    /**
     * Fetches the Agent's completed tasks: the dialog is shown before the background work and
     * hidden afterwards. The result type is unused; the outputs travel through the activity's
     * fields.
     */
    class GET_Agent_Complete_Task extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            try
            {
                // Any failure is caught so that a missing dialog does not stop the request.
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
                // Cleared before refilling so a repeated run does not append the same dates twice.
                ALTaskDate.clear();

                HashMap<String, String> params = new HashMap<>();
                // Only AgentID carries a value; the ID and date filters are sent as empty strings.
                params.put("TaskID", "");
                params.put("AgentID", getSharedPreferences("UserData",MODE_PRIVATE).
                        getString("UserID","").toString());
                params.put("TaskCompleteDate", "");
                params.put("StartTaskDate", "");
                params.put("EndTaskDate", "");
                // The request goes to the base URL followed by the method name.
                json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Get_Agent_Complete_Task, "POST", params);
                // On a null reply, parsing is skipped and agentResponse keeps its previous value.
                if (json != null) {
                    Log.d("JSON result", json.toString());
                    agentResponse = json.toString();

                    try {
                        // A reply without a Table array throws here; the catch leaves ALTaskDate
                        // empty.
                        JSONArray jsonArray = json.getJSONArray("Table");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // A value of the form yyyy-MM-ddThh:mm:ss splits at "T" into the day
                            // and the time, and only the day is kept. Two rows on the same day
                            // with different times therefore give a single key.
                            String[] dateParts = jsonObject.getString("TaskDate").toString().split("T");
                            HasAgentTaskDate.put(dateParts[0],dateParts[0]);
                        }

                        // Copying into a TreeMap and walking it in descending order sorts the days
                        // by reverse string order. For zero-padded year-month-day text this puts
                        // the newest first, so a day ending in "-12" comes before one ending in
                        // "-03" in the same month.
                        for (Map.Entry<String, String> entry : new TreeMap<String, String>(HasAgentTaskDate).descendingMap().entrySet())
                        {
                            // A JSON null TaskDate is read back as the text "null". It has no "T",
                            // so it survives the split whole and is shown as an empty cell.
                            if (entry.getValue().toString().equals("null"))
                            {
                                ALTaskDate.add("");
                            }
                            else
                            {
                                ALTaskDate.add(entry.getValue().toString());
                            }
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
            // Always null; onPostExecute ignores its argument and reads the fields.
            return null;
        }
        protected void onPostExecute(JSONObject json)
        {
            try {
                // The dialog is hidden first, so it closes even when the reply shows no data.
                DialogHandler.iosDialog.hide();
                // Exact text match: any other reply, including one with an empty Table, sets the
                // adapter. If no reply has been stored, agentResponse is null and the call throws;
                // the catch then leaves the grid unchanged.
                if (!agentResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {

                    Animation animation = AnimationUtils.loadAnimation(CIDCompleteTaskViewActivity.this, R.anim.grid_item_anim);
                    // Both delays are fractions of the item animation's duration, so each column
                    // and each row starts 0.2 of a duration after the one before it.
                    GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, 0.2f, 0.2f);
                    CompleteTaskGridView.setLayoutAnimation(controller);

                    // The adapter gets the list that doInBackground filled, in newest-first order.
                    CompleteTaskGridviewAdapter completeTaskGridviewAdapter = new CompleteTaskGridviewAdapter(CIDCompleteTaskViewActivity.this, ALTaskDate);
                    CompleteTaskGridView.setAdapter(completeTaskGridviewAdapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as the Agent task, but it posts CWPOID to Get_CWPO_Complete_Task. It writes into
     * the same list, map and response fields as the Agent task.
     */
    class GET_CWPO_Complete_Task extends AsyncTask<String, String, JSONObject> {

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
                // Cleared before refilling so a repeated run does not duplicate the dates.
                ALTaskDate.clear();
                HashMap<String, String> params = new HashMap<>();
                // Only CWPOID carries a value; the ID and date filters are sent empty.
                params.put("CWPOTaskID", "");


                params.put("CWPOID", getSharedPreferences("UserData",MODE_PRIVATE).
                        getString("UserID","").toString());
                params.put("TaskCompleteDate", "");
                params.put("StartTaskDate", "");
                params.put("EndTaskDate", "");

                json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Get_CWPO_Complete_Task, "POST", params);
                if (json != null) {
                    Log.d("JSON result", json.toString());
                    agentResponse = json.toString();

                    try {
                        JSONArray jsonArray = json.getJSONArray("Table");
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Keeps the part before "T", so rows on one day share a key.
                            String[] dateParts = jsonObject.getString("TaskDate").toString().split("T");
                            HasAgentTaskDate.put(dateParts[0],dateParts[0]);
                        }

                        // Reverse string order of the day keys; for zero-padded dates this is
                        // newest first.
                        for (Map.Entry<String, String> entry : new TreeMap<String, String>(HasAgentTaskDate).descendingMap().entrySet())
                        {
                            if (entry.getValue().toString().equals("null"))
                            {
                                ALTaskDate.add("");
                            }
                            else
                            {
                                ALTaskDate.add(entry.getValue().toString());
                            }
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
        protected void onPostExecute(JSONObject json)
        {
            try {
                DialogHandler.iosDialog.hide();
                // An exact match with the no-data message leaves the grid without an adapter.
                if (!agentResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {

                    Animation animation = AnimationUtils.loadAnimation(CIDCompleteTaskViewActivity.this, R.anim.grid_item_anim);
                    GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, 0.2f, 0.2f);
                    CompleteTaskGridView.setLayoutAnimation(controller);

                    CompleteTaskGridviewAdapter completeTaskGridviewAdapter = new CompleteTaskGridviewAdapter(CIDCompleteTaskViewActivity.this, ALTaskDate);
                    CompleteTaskGridView.setAdapter(completeTaskGridviewAdapter);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }


    /**
     * Same flow for the Woman role. It uses ALWomanTaskDate, HasWomanTaskDate, json1 and
     * womanResponse, so it never touches the Agent/CWPO fields.
     */
    class GET_Woman_Complete_Task extends AsyncTask<String, String, JSONObject> {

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
                // Cleared before refilling so a repeated run does not duplicate the dates.
                ALWomanTaskDate.clear();
                HashMap<String, String> params = new HashMap<>();
                // Unlike the other two tasks, no TaskCompleteDate is sent; only WomanID carries a
                // value.
                params.put("WomanTaskID", "");


                params.put("WomanID", getSharedPreferences("UserData",MODE_PRIVATE).
                        getString("UserID","").toString());
                params.put("StartTaskDate", "");
                params.put("EndTaskDate", "");

                json1 = JSONParser.makeHttpRequest(URL + METHOD_NAME_Get_Woman_Complete_Task, "POST", params);
                if (json1 != null) {
                    Log.d("JSON result", json1.toString());
                    womanResponse = json1.toString();
                    try {
                        JSONArray jsonArray = json1.getJSONArray("Table");
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Keeps the part before "T", so rows on one day share a key; a JSON
                            // null comes back as "null" and becomes an empty cell below.
                            String[] dateParts = jsonObject.getString("TaskDate").toString().split("T");
                            HasWomanTaskDate.put(dateParts[0],dateParts[0]);
                        }

                        // Walks the days in reverse string order, which for zero-padded dates is
                        // newest first.
                        for (Map.Entry<String, String> entry : new TreeMap<String, String>(HasWomanTaskDate).descendingMap().entrySet())
                        {
                            if (entry.getValue().toString().equals("null"))
                            {
                                ALWomanTaskDate.add("");
                            }
                            else
                            {
                                ALWomanTaskDate.add(entry.getValue().toString());
                            }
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
        protected void onPostExecute(JSONObject json)
        {
            try {
                DialogHandler.iosDialog.hide();
                // Compares womanResponse, not agentResponse, because this task writes only the
                // Woman field.
                if (!womanResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {

                    Animation animation = AnimationUtils.loadAnimation(CIDCompleteTaskViewActivity.this, R.anim.grid_item_anim);
                    GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, 0.2f, 0.2f);
                    CompleteTaskGridView.setLayoutAnimation(controller);

                    // A different adapter class from the other roles, bound to the same grid.
                    WomanCompleteTaskGridviewAdapter completeTaskGridviewAdapter = new WomanCompleteTaskGridviewAdapter(CIDCompleteTaskViewActivity.this, ALWomanTaskDate);
                    CompleteTaskGridView.setAdapter(completeTaskGridviewAdapter);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }
}
