/*
 * Sends a typed task description to the server and returns to the navigation screen once the
 * insert succeeds. The submit button refuses an empty box. Otherwise SET_Woman checks for a live
 * network and starts SET_Woman_Task. That task posts the description and the stored user ID to the
 * Set_Agent_Task method and keeps the reply as text in womanResonse, which onPostExecute compares
 * to decide success. The toolbar home button and the back key both end on the navigation screen
 * with a slide animation.
 */
package lornevio.smtechno.lornevio;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import lornevio.smtechno.lornevio.WifiCode.ConnectivityReceiver;
import lornevio.smtechno.lornevio.WifiCode.MyApplication;

import com.sdsmdg.tastytoast.TastyToast;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implementing the listener lets MyApplication call onNetworkConnectionChanged once onResume has
 * registered this screen.
 */
public class CIDAgentAddTaskActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    public static String URL = "";
    URL url = new URL();
    EditText edtEnterTaskDesc;
    Button btnSubmit;
    //Web method to Insert Task Details
    private static final String METHOD_NAME_Set_Agent_Task = "Set_Agent_Task";
    /**
     * Serialized reply of the last insert call. It is null until a reply arrives, and a null reply
     * leaves the earlier value in place.
     */
    String womanResonse;
    JSONObject json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cidwoman_enter_task);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Change Toolbar Text as Required
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Add Task (\u0ab8\u0acb\u0aaa\u0ac7\u0ab2 \u0a95\u0abe\u0aaf\u0a81)");
        //Change Toolbar Back Button
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        Window window = this.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        control_initialization();
        // Copies the base address into the static URL before any submit can run, because the task
        // builds its endpoint as URL followed by the method name.
        URL = url.URL;
        // Shows the connection state once at start; later changes reach the screen through
        // onNetworkConnectionChanged.
        checkConnection();
    }

    void control_initialization() {
        edtEnterTaskDesc = (EditText) findViewById(R.id.edtEnterTaskDesc);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only zero-length text is refused, so a description made only of spaces passes
                // and is sent as typed.
                if (edtEnterTaskDesc.getText().length() == 0) {
                    //Text is Empty then Display Toast
                    TastyToast.makeText(getApplicationContext(), "Enter Description", TastyToast.LENGTH_LONG, TastyToast.ERROR);

                } else {
                    SET_Woman(true);

                }

            }
        });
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

    //Method to Insert Task Details
    void SET_Woman(boolean isUpdate) {
        //Check Wheather Mobile has Network or not
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CIDAgentAddTaskActivity.this.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // All three checks must pass. With no active network, getActiveNetworkInfo gives null,
        // only the toast appears and no task starts.
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            SET_Woman_Task sav = new SET_Woman_Task();
            sav.execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();

        }
    }

    //Task to Insert Task Details
    class SET_Woman_Task extends AsyncTask<String, String, JSONObject> {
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
                HashMap<String, String> params1 = new HashMap<String, String>();
                // An empty task ID goes with every insert.
                params1.put("WomanTaskID", "");
                // Reads the user ID saved under UserData; if none was saved, an empty ID is sent.
                params1.put("WomanID", getSharedPreferences("UserData",MODE_PRIVATE).getString("UserID","").toString());
                params1.put("TaskDescription", edtEnterTaskDesc.getText().toString());

                // The endpoint is the base address with the method name appended directly, for
                // example the base text followed by Set_Agent_Task.
                JSONObject object = JSONParser.makeHttpRequest(URL + METHOD_NAME_Set_Agent_Task, "POST", params1);
                if (object != null) {
                    //Storing Result as String
                    womanResonse = object.toString();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The value passed on is always null, so onPostExecute works from womanResonse rather
            // than from its result argument.
            return null;
        }

        protected void onPostExecute(JSONObject result) {
            try {
                // The dialog is hidden first, so it closes on both the success and the failure
                // branch.
                DialogHandler.iosDialog.hide();
                // Compares the whole serialized reply to this text. Only a reply whose single key
                // holds exactly this message counts as success; extra fields or another message
                // take the failure path, as does no reply.
                if ("{\"ResponseMessage\":\"Successfully Inserted\"}".equals(womanResonse)) {
                    TastyToast.makeText(getApplicationContext(), "Added task Successfully", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                    //Intent to move to Navigation Page
                    Intent intent = new Intent(getApplicationContext(), CIDNavigationActivity.class);
                    // With CLEAR_TOP, a navigation screen already in the task is brought forward
                    // and the screens above it are removed, instead of a new copy being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    TastyToast.makeText(getApplicationContext(), "Not added Successfully", TastyToast.LENGTH_LONG, TastyToast.ERROR);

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
            case android.R.id.home:
                // Home is routed through onBackPressed so both exits behave the same.
                onBackPressed();
                break;
        }
        // The superclass result is still returned for every item, home included.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        //Transition for Back Button
        super.onBackPressed();
        // super.onBackPressed has already finished this screen. The navigation screen is then
        // started with CLEAR_TOP and the slide animation is applied to that change.
        Intent i = new Intent(getApplicationContext(), CIDNavigationActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }

}
