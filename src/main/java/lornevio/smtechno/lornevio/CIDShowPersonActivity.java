/*
 * Collects a home-town address for a missing person chosen on an earlier screen and posts it to
 * the server as a report. Both the submit button and the keyboard's Done action reject an empty
 * field and otherwise call SET_Report, which needs an active connected network before it runs
 * SET_Report_Task. That task posts in the background and keeps the raw reply in the Response
 * field. Then, on the main thread, it either shows success and returns to CIDMissPersonActivity or
 * shows a failure toast. Connectivity changes reach onNetworkConnectionChanged, which shows them
 * through NetworkClose.
 */
package lornevio.smtechno.lornevio;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import lornevio.smtechno.lornevio.WifiCode.ConnectivityReceiver;
import lornevio.smtechno.lornevio.WifiCode.MyApplication;

import com.sdsmdg.tastytoast.TastyToast;

import java.util.HashMap;

import org.json.JSONObject;

public class CIDShowPersonActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener
{
    /**
     * Source of the service base address, copied into the static URL field in onCreate.
     */
    URL url=new URL();
    /**
     * Appended to URL to form the POST address of the report call.
     */
    private static final String METHOD_NAME_Set_MissingPerson_Details = "Set_MissingPerson_Detail";
    public static String URL = "";
    EditText edtTown;
    /**
     * Response is written by the background task. It stays null when no reply arrives, which
     * onPostExecute treats as failure.
     */
    String StrPersonID,Response;
    JSONObject json1;
    Button btnSubmit;
    private Toolbar toolbar;
    String strUserType;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cidshow_person);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Report (રીપોટ)");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        edtTown = (EditText) findViewById(R.id.edtTown);
        btnSubmit = (Button) findViewById(R.id.btnSub);

        checkConnection();
        // The person id is taken from the launching intent and is null if that extra is missing.
        StrPersonID = getIntent().getStringExtra("PersonID");

        URL = url.URL;
        try {
            // Constructed only for its side effects, because the task later shows and hides the
            // static DialogHandler.iosDialog. Errors here and there are only logged.
            new DialogHandler(CIDShowPersonActivity.this);
        }catch (Exception e){ e.printStackTrace(); }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        edtTown.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtTown.getWindowToken(), 0);
                    // The same empty-address check as the submit button, so both paths send only a
                    // non-empty address.
                    if(edtTown.getText().length()==0)
                    {
                        TastyToast.makeText(getApplicationContext(),"Enter Address",TastyToast.LENGTH_LONG,TastyToast.ERROR);
                    }
                    else
                    {
                        SET_Report(true);
                    }
                    // Returning true marks the Done action as handled.
                    return true;
                }
                return false;
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(edtTown.getText().length()==0)
                {
                    TastyToast.makeText(getApplicationContext(),"Enter Address",TastyToast.LENGTH_LONG,TastyToast.ERROR);
                }
                else
                {
                    SET_Report(true);
                }
            }
        });

    }

    void SET_Report(boolean b)
    {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Requires an active network that is both available and connected; otherwise only a toast
        // is shown.
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected())
        {
            SET_Report_Task setReportTask = new SET_Report_Task();
            setReportTask.execute();
        }
        else
        {
            Toast toast = Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT);
            toast.show();
        }

    }
    @Override
    public void onNetworkConnectionChanged(boolean isConnected)
    {
        NetworkClose networkClose=new NetworkClose(CIDShowPersonActivity.this);
        networkClose.showSnack(isConnected);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered on every resume, so connectivity changes reach whichever screen is in front.
        MyApplication.getInstance().setConnectivityListener(this);
    }
    private void checkConnection()
    {
        boolean isConnected = ConnectivityReceiver.isConnected();
        NetworkClose networkClose=new NetworkClose(CIDShowPersonActivity.this);
        networkClose.showSnack(isConnected);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Returns to CIDMissPersonActivity and clears the activities above it.
        Intent intent = new Intent(getApplicationContext(), CIDMissPersonActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }

    class SET_Report_Task extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute()
        {
            try
            {
                DialogHandler.iosDialog.show();
            }catch (Exception e){e.printStackTrace();}
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                HashMap<String, String> params1 = new HashMap<String, String>();
                params1.put("MissingPersonDetailID", "");
                params1.put("MissingPersonID", StrPersonID);
                params1.put("UserID", getSharedPreferences("UserData",MODE_PRIVATE).getString("UserID", "").toString());
                // "Agent" is sent only when the stored type is exactly "Agent"; any other value,
                // including none, is sent as "Woman".
                if(getSharedPreferences("UserData",MODE_PRIVATE).getString("UserType", "").toString().equals("Agent"))
                {
                    params1.put("UserType", "Agent");
                }
                else
                {
                    params1.put("UserType", "Woman");
                }
                params1.put("HomeTown", edtTown.getText().toString());
                // A blocking POST off the main thread. A null reply leaves Response as it was.
                json1 = JSONParser.makeHttpRequest(URL+METHOD_NAME_Set_MissingPerson_Details, "POST", params1);
                if (json1 != null) {
                    Response = json1.toString();
                }

            } catch (Exception e) {
               e.printStackTrace();
            }
            // Always returns null, so the result reaches onPostExecute only through the Response
            // field.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {

            try
            {
                DialogHandler.iosDialog.hide();

                // Success only when the reply matches {"ResponseMessage":"Successfully Inserted"}
                // exactly. Any other spacing or key order, or no reply at all, counts as failure.
                if(String.valueOf(Response).equals("{"+'"'+"ResponseMessage"+'"'+":"+'"'+"Successfully Inserted"+'"'+"}"))
                {
                    TastyToast.makeText(getApplicationContext(),"Report added Successfully",TastyToast.LENGTH_LONG,TastyToast.SUCCESS);
                    Intent intent1 = new Intent(getApplicationContext(), CIDMissPersonActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    finish();
                }
                else
                {
                    TastyToast.makeText(getApplicationContext(),"Not added",TastyToast.LENGTH_LONG,TastyToast.ERROR);
                }

            }catch (Exception e){e.printStackTrace();}

        }
    }
}
