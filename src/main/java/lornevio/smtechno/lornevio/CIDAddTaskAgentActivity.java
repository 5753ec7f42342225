/*
 * Lets the signed-in user submit a task description for a police station chosen from a spinner.
 * onCreate reads UserType and fetches the station list by posting the stored user name and
 * password to "Get_User_Login_2". The reply fills the parallel lists ALPSID and ALPSName, and a
 * placeholder is inserted at index 0 of each. Submit checks the spinner position and the
 * description, then posts to the agent or CWPO insert method according to UserType. Only the exact
 * "Successfully Inserted" reply returns to CIDNavigationActivity, and the spinner listener keeps
 * strPSID in step with the selected index.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import lornevio.smtechno.lornevio.WifiCode.ConnectivityReceiver;
import lornevio.smtechno.lornevio.WifiCode.MyApplication;

import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CIDAddTaskAgentActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener{

    EditText edtDescription;
    Spinner spnPSName;
    URL url=new URL();
    public static String URL="";

    private static final String METHOD_NAME_Set_Agent_Task = "Set_Agent_Task";
    private static final String METHOD_NAME_Set_CWPO_Task = "Set_CWPO_Task";
    /**
     * The station list is read from the login method's "Table" rows, not from a dedicated method.
     */
    private static final String METHOD_NAME_Get_PoliceStation = "Get_User_Login_2";

    Button btnSubmit;
    /**
     * UserType read once in onCreate and sent as "Type" in the station request.
     */
    String StrType;

    JSONObject json;
    /**
     * strResponse holds the station reply text; agentResponse holds the text of the last non-null
     * insert reply.
     */
    String strResponse,agentResponse;
    /**
     * Set from ALPSID by the spinner listener and sent as "PoliceStationID" by both insert tasks.
     */
    String strPSID;
    /**
     * ALPSID and ALPSName are parallel: the same index gives one station's ID and name, and the
     * spinner's positions follow ALPSName.
     */
    ArrayList<String> ALPSID = new ArrayList<String>();
    ArrayList<String> ALPSName = new ArrayList<String>();

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cidadd_task_agent);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Add task (સોપેલ કાયઁ)");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        control_initialization();

        // Must come before GET_PoliceStation, whose task appends a method name to URL.
        URL=url.URL;
        checkConnection();
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        SharedPreferences sp = getSharedPreferences("UserData", MODE_PRIVATE);
        StrType = sp.getString("UserType", "");

        //Check and Call Webservice
        GET_PoliceStation(true);

        // Constructed after the station fetch starts; this works because that task's onPreExecute
        // shows no dialog, while both insert tasks later use DialogHandler.iosDialog.
        new DialogHandler(CIDAddTaskAgentActivity.this);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A value of 0 is the placeholder row. A value of -1 is what Spinner returns when
                // it has no items, which is the case if the station list never loaded. Either
                // value blocks submission.
                if (spnPSName.getSelectedItemPosition() <= 0) {
                    TastyToast.makeText(getApplicationContext(), "Select Police Station", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                } else if (edtDescription.getText().length() == 0) {
                    TastyToast.makeText(getApplicationContext(), "Enter Description", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                } else {
                    // The preference is read again here; any type other than "Agent" goes to the
                    // CWPO insert.
                    if (getSharedPreferences("UserData", MODE_PRIVATE).getString("UserType", "").equals("Agent")) {
                        SET_Agent(true);
                    } else {
                        SET_CWPO(true);
                    }
                }

            }
        });

        spnPSName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                // Works because both lists carry the placeholder at index 0; for example, choosing
                // the second real station (position 2) sets strPSID to ALPSID.get(2).
                strPSID=ALPSID.get(arg2);
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    //Initialize variables here
    public void control_initialization() {

        edtDescription = (EditText) findViewById(R.id.edtDescription);
        spnPSName =(Spinner) findViewById(R.id.spnPSName);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
    }

    //Check and Call Webservice
    void GET_PoliceStation(boolean b){
        // Without a network, no station list is fetched and the spinner has no adapter, so every
        // submit stops at the police-station check.
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if(activeNetwork != null && activeNetwork.isAvailable() &&
                activeNetwork.isConnected()) {
            new GET_PoliceStationTask().execute();
        } else {
            Toast.makeText(getApplicationContext(),"Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    //Check and Call Webservice
    void SET_Agent(boolean b){
        // Same network check; starts the agent insert.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if(activeNetwork != null && activeNetwork.isAvailable() &&
                activeNetwork.isConnected()) {
            new SET_Agent_Task().execute();
        } else {
            Toast.makeText(getApplicationContext(),"Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    //Check and Call Webservice
    void SET_CWPO(boolean b){
        // Same network check; starts the CWPO insert.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if(activeNetwork != null && activeNetwork.isAvailable() &&
                activeNetwork.isConnected()) {
            new SET_CWPO_Task().execute();
        } else {
            Toast.makeText(getApplicationContext(),"Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        new NetworkClose(CIDAddTaskAgentActivity.this);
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
        new NetworkClose(CIDAddTaskAgentActivity.this);
        NetworkClose.showSnack(isConnected);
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
        // After the default back handling, the navigation screen is started with
        // FLAG_ACTIVITY_CLEAR_TOP and a slide animation, and this activity is finished.
        super.onBackPressed();
        Intent intent=new Intent(getApplicationContext(),CIDNavigationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }

    //Async Task SET_CWPO_Task
    class SET_CWPO_Task extends AsyncTask<String, String, JSONObject> {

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
                HashMap params = new HashMap();

                // Both task IDs are sent empty.
                String CWPOTaskID = "";
                String CWPOTaskDetailID = "";
                SharedPreferences sp2 = getSharedPreferences("UserData", MODE_PRIVATE);
                String CWPOID = sp2.getString("UserID", "");
                String TaskDescription = edtDescription.getText().toString();
                // The station ID picked through the spinner listener.
                String PoliceStationID = strPSID;

                params.put("CWPOTaskID", CWPOTaskID);
                params.put("CWPOTaskDetailID", CWPOTaskDetailID);
                params.put("CWPOID", CWPOID);
                params.put("TaskDescription", TaskDescription);
                params.put("PoliceStationID", PoliceStationID);
                JSONObject jsonAgent = JSONParser.makeHttpRequest(URL + METHOD_NAME_Set_CWPO_Task, "POST", params);

                // A null reply leaves agentResponse as it was, and a value that is still null
                // fails the success check below.
                if (jsonAgent != null) {
                    agentResponse = jsonAgent.toString();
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
                // Putting the constant first makes a null agentResponse compare false instead of
                // throwing; only this exact JSON text counts as success.
                if ("{\"ResponseMessage\":\"Successfully Inserted\"}".equals(agentResponse)) {
                    TastyToast.makeText(getApplicationContext(), "Added task Successfully", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                    Intent intent = new Intent(getApplicationContext(), CIDNavigationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // Finishing after the CLEAR_TOP start removes this form from the back stack.
                    finish();
                } else {
                    TastyToast.makeText(getApplicationContext(), "Not added Successfully", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Async Task SET_Agent_Task
    class SET_Agent_Task extends AsyncTask<String, String, JSONObject> {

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
                HashMap params = new HashMap();

                // Both task IDs are sent empty, as in the CWPO insert.
                String TaskID="";
                String TaskDetailID="";
                SharedPreferences sp2=getSharedPreferences("UserData", MODE_PRIVATE);
                String AgentID=sp2.getString("UserID","");
                String TaskDescription=edtDescription.getText().toString();
                String PoliceStationID=strPSID;

                params.put("TaskID", TaskID);
                params.put("TaskDetailID", TaskDetailID);
                params.put("AgentID", AgentID);
                params.put("TaskDescription", TaskDescription);
                params.put("PoliceStationID", PoliceStationID);

                JSONObject jsonAgent = JSONParser.makeHttpRequest(URL + METHOD_NAME_Set_Agent_Task, "POST", params);

                if (jsonAgent != null) {
                    agentResponse = jsonAgent.toString();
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
                // Any reply other than this exact text, including no reply, shows the failure
                // toast and keeps the form open.
                if("{\"ResponseMessage\":\"Successfully Inserted\"}".equals(agentResponse)){
                    TastyToast.makeText(getApplicationContext(),"Added task Successfully",TastyToast.LENGTH_LONG,TastyToast.SUCCESS);
                    Intent intent = new Intent(getApplicationContext(), CIDNavigationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }else{
                    TastyToast.makeText(getApplicationContext(),"Not added Successfully",TastyToast.LENGTH_LONG,TastyToast.ERROR);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Async Task GET_PoliceStationTask
    class GET_PoliceStationTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {

            try {
                // Both lists are cleared together so their indexes stay aligned.
                ALPSID.clear();
                ALPSName.clear();

                HashMap params = new HashMap();
                // Credentials come from the "user" and "pass" preferences; the device ID is sent
                // empty.
                params.put("UserName", getSharedPreferences("UserData", MODE_PRIVATE).getString("user", ""));
                params.put("Password", getSharedPreferences("UserData", MODE_PRIVATE).getString("pass", ""));
                params.put("Type", StrType);
                params.put("AndroidDeviceID", "");

                json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Get_PoliceStation, "POST", params);

                if (json != null) {

                    Log.d("JSON result", json.toString());
                    strResponse = json.toString();

                    try {
                        // Each row adds its ID and name at the same index. A parse error partway
                        // through keeps only the rows read before it.
                        JSONArray jArray = json.getJSONArray("Table");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jbj = jArray.getJSONObject(i);
                            ALPSID.add(jbj.getString("PoliceStationID"));
                            ALPSName.add(jbj.getString("PoliceStationName"));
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
                // If no reply arrived, strResponse is null and this call throws into the catch
                // below, leaving the spinner without an adapter.
                if(strResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")){

                }else{
                    // The placeholder goes to index 0 of both lists, so spinner positions still
                    // map to ALPSID.
                    ALPSName.add(0, "--Select Police Station--");
                    ALPSID.add(0, "0");

                    // The adapter wraps ALPSName directly, using the spinner_textcity layout for
                    // each row.
                    ArrayAdapter spinnerAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_textcity, ALPSName);
                    spnPSName.setAdapter(spinnerAdapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
