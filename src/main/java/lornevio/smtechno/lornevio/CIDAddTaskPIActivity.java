/*
 * Lets a user choose Single or Multiple, load the women linked to the PI ID kept in shared
 * preferences, pick one from a spinner or several from a checkbox grid, add a date and a
 * description, and post the task to the server. Checking a radio button stores its label in
 * strType and starts GET_User_Task, which fills ALUserID and ALUserName and then builds either the
 * spinner or the grid. Submit checks the form, gathers the chosen IDs into strUser or WomanIDs,
 * and starts SET_PI_Task, which posts them and goes back to CIDNavigationActivity on success. Both
 * network steps test connectivity first and run as AsyncTasks that hand results back through
 * fields.
 */
package lornevio.smtechno.lornevio;

import android.app.DatePickerDialog;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is itself the listener for the select-all checkbox, so onCheckedChanged below
 * reacts only to chkSelectAll; the radio buttons and the per-row checkboxes use their own
 * anonymous listeners.
 */
public class CIDAddTaskPIActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Base address for both requests, copied from the url object in onCreate; each task appends
     * its method name to it.
     */
    public static String URL = "";
    String strUserName, strUserID, strResponse2, strResponse, strType;
    String strUser;
    private Toolbar toolbar;
    TextView txt, tv;
    CheckBox cb;
    /**
     * An instance of the same-package class URL, whose URL field supplies the base address read in
     * onCreate.
     */
    URL url = new URL();
    RadioButton rbSingle, rbMultiple;
    /**
     * ALUserID and ALUserName are parallel lists: index i of one belongs to index i of the other,
     * and after the spinner placeholder is inserted, index i also equals the spinner position.
     */
    ArrayList<String> ALUserID = new ArrayList<>();
    ArrayList<String> ALUserName = new ArrayList<>();
    ArrayList<Boolean> ALCBStatus = new ArrayList<>();
    private static final String METHOD_NAME_GET_User = "Get_Woman_PI_Wise";
    private static final String METHOD_NAME_Set_PI_Allmember_Task = "Set_PI_Allmember_Task";
    RadioGroup radioGroup1;
    CheckBox chkSelectAll;
    EditText edtDate, edtDescription;
    Button btnSubmit;
    JSONObject json2;
    Spinner spnUser;
    GridLayout chk;
    LinearLayout Lin, chkLin;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cidadd_task_pi);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Add task (સોપેલ કાયઁ)");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Views must be looked up before any listener below is attached to them.
        control_initialization();

        URL = url.URL;


        // Clearing the group happens before the radio listeners are set, so no list is loaded at
        // start and the lists stay empty until the user picks a type.
        radioGroup1.clearCheck();

        edtDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog opens on today's date; mYear, mMonth and mDay only seed it and are
                // not read elsewhere.
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DATE);

                DatePickerDialog datePickerDialog = new DatePickerDialog(CIDAddTaskPIActivity.this,R.style.DialogTheme,new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        String tempMonth = String.valueOf(monthOfYear + 1);// For some reason the month starts from 0 on the date picker

                        String tempDay = String.valueOf(dayOfMonth);
                        // Adding Month
                        if (tempMonth.toString().equals("1")) {
                            Month = "01";
                        } else if (tempMonth.toString().equals("2")) {
                            Month = "02";
                        } else if (tempMonth.toString().equals("4")) {
                            Month = "04";
                        } else if (tempMonth.toString().equals("5")) {
                            Month = "05";
                        } else if (tempMonth.toString().equals("6")) {
                            Month = "06";
                        } else if (tempMonth.toString().equals("7")) {
                            Month = "07";
                        } else if (tempMonth.toString().equals("8")) {
                            Month = "08";
                        } else if (tempMonth.toString().equals("3")) {
                            Month = "03";
                        } else if (tempMonth.toString().equals("9")) {
                            Month = "09";
                        } else {
                            Month = tempMonth;
                        }

                        // Adding Day
                        if (tempDay.toString().equals("1")) {
                            Day = "01";
                        } else if (tempDay.toString().equals("2")) {
                            Day = "02";
                        } else if (tempDay.toString().equals("4")) {
                            Day = "04";
                        } else if (tempDay.toString().equals("5")) {
                            Day = "05";
                        } else if (tempDay.toString().equals("6")) {
                            Day = "06";
                        } else if (tempDay.toString().equals("7")) {
                            Day = "07";
                        } else if (tempDay.toString().equals("8")) {
                            Day = "08";
                        } else if (tempDay.toString().equals("3")) {
                            Day = "03";
                        } else if (tempDay.toString().equals("9")) {
                            Day = "09";
                        } else {
                            Day = tempDay;
                        }
                        // The dd-MM-yyyy text in this field is what SET_PI_Task sends as TaskDate,
                        // and its emptiness is what submit validates.
                        edtDate.setText(Day + "-" + Month + "-" + year);


                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        spnUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Works because the placeholder was inserted at index 0 of both lists, keeping
                // positions aligned; the placeholder maps to ID "0".
                strUser = ALUserID.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows are read by position: each grid child is a LinearLayout built in
                // GET_User_Task with the CheckBox at index 0 and the hidden ID TextView at index
                // 1.
                if (rbMultiple.isChecked()) {
                    WomanIDs = "";
                    int count = chk.getChildCount();
                    for (int i = 0; i < count; ++i) {
                        LinearLayout ll = (LinearLayout) chk.getChildAt(i);
                        View viewCB = ll.getChildAt(0);
                        View viewID = ll.getChildAt(1);
                        CheckBox cb = (CheckBox) viewCB;
                        Boolean cbstatus = cb.isChecked();
                        if (cbstatus) {

                            txt = (TextView) viewID;
                            String strWomanID = txt.getText().toString();
                            // Unchecked rows still add a separator, so WomanIDs keeps one slot per
                            // row. Example with three rows where rows one and three are checked
                            // with IDs 5 and 9: "5~", then "5~~", then "5~~9~", trimmed to "5~~9".
                            WomanIDs = WomanIDs + strWomanID + "~";
                        } else {


                            WomanIDs = WomanIDs + "~";
                        }
                    }
                    // Drop the trailing separator
                    if (WomanIDs.length() > 0) {
                        WomanIDs = WomanIDs.substring(0, WomanIDs.length() - 1);
                    }
                }
                // The type check runs after WomanIDs is built, so the IDs are gathered even when
                // the form is then rejected.
                if ((radioGroup1.getCheckedRadioButtonId() == -1)) {
                    TastyToast.makeText(getApplicationContext(), "Select Type", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                } else {
                    // strType holds the label text of whichever radio button was last checked; any
                    // label other than "Single" takes the multiple-selection path.
                    if (strType.equals("Single")) {
                        // Position 0 is the "--Select User--" placeholder added in GET_User_Task,
                        // with ID "0"; -1 while no list is loaded.
                        if (spnUser.getSelectedItemPosition() <= 0) {
                            TastyToast.makeText(getApplicationContext(), "Select User", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                        } else if (edtDate.getText().length() == 0) {
                            TastyToast.makeText(getApplicationContext(), "Select Date", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                        } else if (edtDescription.getText().length() == 0) {
                            TastyToast.makeText(getApplicationContext(), "Enter Description", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                        } else {

                            SET_Task(true);
                        }
                    } else {
                        // For multiple selection at least one row checkbox must be ticked; the
                        // count comes from the same grid the IDs were read from.
                        if (getCheckedCount() == 0) {
                            TastyToast.makeText(getApplicationContext(), "Checked User", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                        } else if (edtDate.getText().length() == 0) {
                            TastyToast.makeText(getApplicationContext(), "Select Date", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                        } else if (edtDescription.getText().length() == 0) {
                            TastyToast.makeText(getApplicationContext(), "Enter Description", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                        } else {

                            SET_Task(true);
                        }
                    }
                }
            }
        });

        rbSingle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener also fires when the button is unchecked, so only the checked
                // transition switches the view and reloads users.
                if (isChecked) {
                    spnUser.setVisibility(View.VISIBLE);
                    chkLin.setVisibility(View.GONE);
                    strType = rbSingle.getText().toString();
                    // Switching to single mode clears select-all, date and description; switching
                    // to multiple below leaves date and description as they were.
                    chkSelectAll.setChecked(false);
                    edtDate.setText("");
                    edtDescription.setText("");
                    // Reloads the list from the server on each switch, because the adapter or grid
                    // is rebuilt for the new mode.
                    GET_User(true);
                }
            }
        });
        rbMultiple.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    spnUser.setVisibility(View.GONE);
                    chkLin.setVisibility(View.VISIBLE);
                    strType = rbMultiple.getText().toString();
                    GET_User(true);
                }
            }
        });

        chkSelectAll.setOnCheckedChangeListener(this);



    }

    /**
     * Counts ticked rows in the grid; assumes every child is a LinearLayout whose first child is a
     * CheckBox, as GET_User_Task builds them. Returns 0 for an empty grid.
     */
    int getCheckedCount() {
        int count = 0;
        for (int i = 0; i < chk.getChildCount(); i++) {
            View view = chk.getChildAt(i);
            LinearLayout ll = (LinearLayout) view;
            View v = ll.getChildAt(0);

            if (((CheckBox) v).isChecked())
                count++;
        }
        return count;
    }


    /**
     * Starts GET_User_Task only when an active network reports itself available and connected;
     * otherwise it shows a short toast and nothing is loaded.
     */
    void GET_User(boolean isCheck) {
        ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();


        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            new GET_User_Task().execute();

        } else {

            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Re-reads the box state, so a programmatic check that arrives while it is no longer
            // checked changes nothing.
            if (chkSelectAll.isChecked()) {
                for(int i=0;i<chk.getChildCount();++i){
                    LinearLayout nv = (LinearLayout) chk.getChildAt(i);
                    View v = nv.getChildAt(0);
                            if(v instanceof CheckBox) {
                                ((CheckBox) v).setChecked(true );
                            }
                }
            }
        } else {
            for(int i=0;i<chk.getChildCount();++i){
                LinearLayout nv = (LinearLayout) chk.getChildAt(i);
                View v = nv.getChildAt(0);
                if(v instanceof CheckBox) {
                    ((CheckBox) v).setChecked(false);
                }
            }
        }
    }

    /**
     * Same connectivity test as GET_User; SET_PI_Task runs only when it passes.
     */
    void SET_Task(boolean isCheck) {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            new SET_PI_Task().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Posts the task and reports the outcome; the reply text travels to onPostExecute through
     * strResponse, and doInBackground returns null, so the json argument there is not used.
     */
    class SET_PI_Task extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            try {
                // Failures to show the shared dialog are only logged, so the request still runs.
                DialogHandler.iosDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            try {
                HashMap<String, String> params = new HashMap<String, String>();
                // An empty WomanTaskID is sent along with the form values: description, the
                // strType label, the dd-MM-yyyy date, and the women's IDs.
                params.put("WomanTaskID", "");
                params.put("TaskDescription", edtDescription.getText().toString());
                params.put("Type", strType);
                params.put("TaskDate", edtDate.getText().toString());
                // Single mode sends the one ID chosen in the spinner; otherwise it sends the
                // "~"-joined list built on submit, with empty slots for unticked rows.
                if (strType.equals("Single")) {
                    params.put("WomanID", strUser);
                } else {
                    params.put("WomanID", WomanIDs);
                }


                JSONObject json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Set_PI_Allmember_Task, "POST", params);
                if (json != null) {
                    // strResponse is left untouched when no JSON comes back, so the text from an
                    // earlier submit may still be in it.
                    strResponse = json.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json)
        {
            try {
                DialogHandler.iosDialog.hide();
                // Success is decided by comparing the whole response text with this literal, so a
                // reply with extra fields or different spacing, or no reply, counts as a failure.
                if("{\"ResponseMessage\":\"Successfully Inserted\"}".equals(strResponse)) {
                    TastyToast.makeText(getApplicationContext(), "Added task Successfully", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                    // On success the navigation screen is brought forward with CLEAR_TOP, which
                    // removes activities above it in the back stack, and this activity finishes.
                    Intent i = new Intent(getApplicationContext(), CIDNavigationActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);

                    finish();
                } else{
                    TastyToast.makeText(getApplicationContext(), "Not added Successfully", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    private int mYear, mMonth, mDay;
    String WomanIDs = "";
    String Day, Month;

    /**
     * Fetches the women for the logged-in PI and shows them in the spinner or the grid, depending
     * on which radio button is checked when the reply arrives.
     */
    class GET_User_Task extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            // The lists are refilled on every type change, so each request starts from empty. The
            // spinner lets go of them here, on the UI thread, until onPostExecute sets it again.
            spnUser.setAdapter(null);
            ALUserID.clear();
            ALUserName.clear();
            ALCBStatus.clear();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            try {

                HashMap<String, String> params = new HashMap<String, String>();


                SharedPreferences pref = getSharedPreferences("UserData", MODE_PRIVATE);

                // The PI ID comes from the UserData preferences under the UserID key; an empty
                // string is sent if it is missing.
                params.put("PIID", pref.getString("UserID", "").toString());


                Log.d("request", "starting");

                json2 = JSONParser.makeHttpRequest(URL + METHOD_NAME_GET_User, "POST", params);

                if (json2 != null) {
                    Log.d("JSON result", json2.toString());
                    strResponse2 = json2.toString();


                    try {
                        // Each entry of the Table array must carry WomanID and WomanName; a
                        // missing key or a missing array stops parsing at that point, keeping the
                        // rows already added.
                        JSONArray Table = json2.getJSONArray("Table");

                        for (int i = 0; i < Table.length(); i++) {
                            JSONObject c = Table.getJSONObject(i);

                            strUserID = c.getString("WomanID");
                            strUserName = c.getString("WomanName");

                            ALUserID.add(strUserID);
                            ALUserName.add(strUserName);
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
        protected void onPostExecute(JSONObject json) {
            try {

                // A reply equal to this exact text leaves the spinner empty and the grid as it
                // was; a null strResponse2 throws here and is only logged.
                if (!strResponse2.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {
                    if (rbSingle.isChecked()) {

                        // The placeholder is inserted at index 0 of both lists, which is why
                        // submit treats spinner position 0 as no user chosen.
                        ALUserName.add(0, "--Select User--");
                        ALUserID.add(0, "0");

                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_textcity, ALUserName);
                        spnUser.setAdapter(dataAdapter);

                    } else {
                        // Old rows are removed before rebuilding, so switching back to multiple
                        // does not duplicate rows; the grid wraps rows three per line.
                        chk.removeAllViews();
                        chk.setColumnCount(3);

                        for (int i = 0; i < ALUserID.size(); i++) {

                            Lin = new LinearLayout(CIDAddTaskPIActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, 0, 0, 0);
                            Lin.setLayoutParams(params);

                            cb = new CheckBox(CIDAddTaskPIActivity.this);
                            tv = new TextView(CIDAddTaskPIActivity.this);

                            cb.setTextColor(getResources().getColor(R.color.black));

                            cb.setText(ALUserName.get(i));
                            tv.setText(ALUserID.get(i));
                            // The ID text is kept but hidden; submit reads it from child index 1
                            // of the row.
                            tv.setVisibility(View.GONE);

                            Lin.addView(cb);
                            Lin.addView(tv);
                            chk.addView(Lin);


                            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // Unticking one row must also untick select-all, but the
                                    // listener is removed first so that onCheckedChanged does not
                                    // clear every row in response.
                                    if (!isChecked) {
                                        chkSelectAll.setOnCheckedChangeListener(null);
                                        chkSelectAll.setChecked(false);
                                        chkSelectAll.setOnCheckedChangeListener(CIDAddTaskPIActivity.this);
                                    }
                                }
                            });

                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the fields to their layout views; it must run before any of them is used in onCreate.
     */
    public void control_initialization() {

        rbSingle = (RadioButton) findViewById(R.id.rbSingle);
        rbMultiple = (RadioButton) findViewById(R.id.rbMultiple);
        radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);

        chkSelectAll = (CheckBox) findViewById(R.id.chkSelectAll);
        edtDate = (EditText) findViewById(R.id.edtDate);
        edtDescription = (EditText) findViewById(R.id.edtDescription);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        spnUser = (Spinner) findViewById(R.id.spnUser);
        chkLin = (LinearLayout) findViewById(R.id.chkLin);
        chk = (GridLayout) findViewById(R.id.chk);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow takes the same path as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The base call finishes this activity; the navigation screen is then started with
        // CLEAR_TOP and a slide-left animation.
        super.onBackPressed();
        Intent i = new Intent(getApplicationContext(), CIDNavigationActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

        finish();
    }
}
