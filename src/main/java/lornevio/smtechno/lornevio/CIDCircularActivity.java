/*
 * Shows a list of circulars fetched from a web service, with an optional date-range filter.
 * onCreate binds the views, copies the base address into the static URL, shows the network state
 * and starts a first load. Two date pickers fill the from and to fields as dd-MM-yyyy text; the
 * search icon checks that range, and the close icon puts the placeholder texts back and reloads.
 * Each load goes through GET_Circular into GET_Circular_Task, which posts the dates and the user's
 * id to the service and fills four parallel lists and StrResponse in the background. The task's
 * onPostExecute then reads those fields on the UI thread to build the list or show a no-data
 * message.
 */
package lornevio.smtechno.lornevio;

import android.app.DatePickerDialog;
import android.content.Context;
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
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import lornevio.smtechno.lornevio.Adapter.View_Circular_Adapter;
import lornevio.smtechno.lornevio.WifiCode.ConnectivityReceiver;
import lornevio.smtechno.lornevio.WifiCode.MyApplication;

import com.sdsmdg.tastytoast.TastyToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the connectivity listener so that MyApplication can report network changes once
 * onResume has registered this activity.
 */
public class CIDCircularActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener{
    private Toolbar toolbar;
    private RecyclerView recycler;
    private RecyclerView.Adapter mAdapter;
    /**
     * Zero-padded day and month strings shared by both date pickers; each selection overwrites
     * them before the chosen field's text is built.
     */
    String Day,Month;
   /**
    * Static base address, set from url.URL in onCreate; each request goes to this value followed
    * by METHOD_NAME_Circular.
    */
   public static String URL = "";
    /**
     * These four lists are filled together by the task, one entry per circular, and handed to the
     * adapter as a set.
     */
    ArrayList<String> ALTitle = new ArrayList<>();
    ArrayList<String> ALStartDate = new ArrayList<>();
    ArrayList<String> ALID = new ArrayList<>();
    ArrayList<String> ALPDF = new ArrayList<>();

    private static final String METHOD_NAME_Circular = "Get_Circulars_Detail";
    /**
     * Raw text of the last non-null reply; onPostExecute compares it with the service's no-data
     * message, and it keeps the previous reply's text when a request returns nothing.
     */
    String StrResponse;
    JSONObject json;
    ImageView imgClose,imgSearch;
    EditText edtFromDate,edtToDate;
    /**
     * Set from the current calendar on each picker click, so every picker opens on today's date.
     */
    private int mYear, mMonth, mDay;
    URL url = new URL();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cidcircular);
        toolbar =findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Circular (પરીપત્ર)");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        // The views must be bound before the listeners below are attached and before the task
        // reads the date fields.
        control_initialization();
        // Must be copied before the first request, since the task builds its address from URL.
        URL=url.URL;
        checkConnection();
        // First load; the task sends empty StartDate and EndDate while the fields hold the "From
        // Date" and "To Date" placeholders.
        GET_Circular(true);
        DialogHandler dialogHandler = new DialogHandler(CIDCircularActivity.this);
        edtFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(CIDCircularActivity.this,R.style.DialogTheme,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // The picker's month is zero-based, so 1 is added; for example
                                // monthOfYear 2 gives "3".
                                String month = String.valueOf(monthOfYear + 1);
                                String days=String.valueOf(dayOfMonth);
                                // Pads months 1 to 9 with a leading zero, so "3" becomes "03";
                                // "10", "11" and "12" take the else branch unchanged.
                                if (month.toString().equals("1"))
                                {
                                    Month="01";
                                }
                                else  if (month.toString().equals("2"))
                                {
                                    Month="02";
                                }
                                else  if (month.toString().equals("4")) {
                                    Month="04";
                                }
                                else  if (month.toString().equals("5")) {
                                    Month="05";
                                }
                                else  if (month.toString().equals("6")) {
                                    Month="06";
                                }
                                else  if (month.toString().equals("7")) {
                                    Month="07";
                                }
                                else  if (month.toString().equals("8")) {
                                    Month="08";
                                }
                                else  if (month.toString().equals("3")) {
                                    Month="03";
                                }
                                else  if (month.toString().equals("9")) {
                                    Month="09";
                                }
                                else {
                                    Month=month;
                                }

                                // Same padding for the day: 7 becomes "07", while 15 passes
                                // through as "15".
                                if (days.toString().equals("1"))
                                {
                                    Day="01";
                                }
                                else  if (days.toString().equals("2"))
                                {
                                    Day="02";
                                }
                                else  if (days.toString().equals("4")) {
                                    Day="04";
                                }
                                else  if (days.toString().equals("5")) {
                                    Day="05";
                                }
                                else  if (days.toString().equals("6")) {
                                    Day="06";
                                }
                                else  if (days.toString().equals("7")) {
                                    Day="07";
                                }
                                else  if (days.toString().equals("8")) {
                                    Day="08";
                                }
                                else  if (days.toString().equals("3")) {
                                    Day="03";
                                }
                                else  if (days.toString().equals("9")) {
                                    Day="09";
                                }
                                else {
                                    Day=days;
                                }
                                // Builds dd-MM-yyyy text, such as 07-03 followed by the year; the
                                // search handler parses this pattern, and the task sends the text
                                // as StartDate.
                                edtFromDate.setText(Day + "-" + Month + "-" + year);

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        // Works like the from-date picker but writes to edtToDate; it reuses the shared Day and
        // Month fields.
        edtToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(CIDCircularActivity.this,R.style.DialogTheme,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Zero-based month plus one, padded below in the same way as for
                                // the from date.
                                String month = String.valueOf(monthOfYear + 1);
                                String days=String.valueOf(dayOfMonth);
                                if (month.toString().equals("1"))
                                {
                                    Month="01";
                                }
                                else  if (month.toString().equals("2"))
                                {
                                    Month="02";
                                }
                                else  if (month.toString().equals("4")) {
                                    Month="04";
                                }
                                else  if (month.toString().equals("5")) {
                                    Month="05";
                                }
                                else  if (month.toString().equals("6")) {
                                    Month="06";
                                }
                                else  if (month.toString().equals("7")) {
                                    Month="07";
                                }
                                else  if (month.toString().equals("8")) {
                                    Month="08";
                                }
                                else  if (month.toString().equals("3")) {
                                    Month="03";
                                }
                                else  if (month.toString().equals("9")) {
                                    Month="09";
                                }
                                else {
                                    Month=month;
                                }

                                if (days.toString().equals("1"))
                                {
                                    Day="01";
                                }
                                else  if (days.toString().equals("2"))
                                {
                                    Day="02";
                                }
                                else  if (days.toString().equals("4")) {
                                    Day="04";
                                }
                                else  if (days.toString().equals("5")) {
                                    Day="05";
                                }
                                else  if (days.toString().equals("6")) {
                                    Day="06";
                                }
                                else  if (days.toString().equals("7")) {
                                    Day="07";
                                }
                                else  if (days.toString().equals("8")) {
                                    Day="08";
                                }
                                else  if (days.toString().equals("3")) {
                                    Day="03";
                                }
                                else  if (days.toString().equals("9")) {
                                    Day="09";
                                }
                                else {
                                    Day=days;
                                }
                                // Same dd-MM-yyyy form as the from date, so the two texts can be
                                // compared after parsing.
                                edtToDate.setText(Day + "-" + Month + "-" + year);

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        // Checks the chosen range before reloading; the request itself reads the date fields again
        // when it runs.
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Placeholder text means no date has been picked in that field yet.
                if(edtFromDate.getText().toString().trim().equals("From Date"))
                {
                    TastyToast.makeText(getApplicationContext(), "Please select from date", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
                else if(edtToDate.getText().toString().trim().equals("To Date"))
                {
                    TastyToast.makeText(getApplicationContext(), "Please select to date", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
                else
                {
                    String oldstring = edtFromDate.getText().toString();
                    String newstring = edtToDate.getText().toString();
                    // An empty field, rather than a placeholder, is also rejected here, but only
                    // when both fields are empty.
                    if (edtFromDate.getText().length() == 0 && edtToDate.getText().length() == 0 )
                    {
                        TastyToast.makeText(getApplicationContext(), "Please select date", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    }
                    else
                    {
                        // Two different texts are parsed as dates and compared; the same day on
                        // both runs the search without parsing.
                        if (!oldstring.equals(newstring))
                        {
                            // Same pattern as the text set by the date pickers
                            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                            Date date1 = null;
                            Date date2 = null;
                            try {
                                date1 = format.parse(oldstring);
                                date2 = format.parse(newstring);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // compareTo above zero means the from date is later, for example 10-03
                            // against 05-03, which shows an error; an earlier or equal from date
                            // runs the search.
                            if (date1.compareTo(date2) > 0) {
                                TastyToast.makeText(getApplicationContext(), "From date should not be greater than to date", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                            } else if (date1.compareTo(date2) < 0) {
                                GET_Circular(true);
                            } else if (date1.compareTo(date2) == 0) {
                                GET_Circular(true);
                            }
                            else {
                                TastyToast.makeText(getApplicationContext(), "From date should not be greater than to date", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                            }
                        }
                        else
                        {
                            // Identical texts are the same day, so the request runs directly.
                            GET_Circular(true);
                        }
                    }
                }
            }
        });
        // Clears the filter: the placeholders make the task send empty dates. The placeholder
        // texts are not empty, so a tap reloads even when no dates were picked.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edtFromDate.getText().length() != 0 || edtToDate.getText().length() != 0 )
                {
                    edtFromDate.setText("From Date");
                    edtToDate.setText("To Date");
                    GET_Circular(true);
                }
            }
        });
    }

    /**
     * Shows the network state once at startup through NetworkClose's snackbar; later changes
     * arrive through onNetworkConnectionChanged.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        NetworkClose networkClose = new NetworkClose(CIDCircularActivity.this);
        networkClose.showSnack(isConnected);
    }
    // Showing the status in Snackbar
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Called by the connectivity receiver through the listener set in onResume; a new
        // NetworkClose is built for each change.
        NetworkClose networkClose = new NetworkClose(CIDCircularActivity.this);
        networkClose.showSnack(isConnected);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity on each resume so that connectivity changes are sent to it.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    /**
     * Binds the date fields, icons and list; onCreate calls it before any listener or request uses
     * these views.
     */
    public void control_initialization()
    {
        edtFromDate=findViewById(R.id.edtFromDate);
        edtToDate=findViewById(R.id.edtToDate);
        imgClose=findViewById(R.id.imgClose);
        imgSearch=findViewById(R.id.imgSearch);
        recycler = findViewById(R.id.recycler);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow takes the same path as the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Returns to CIDNavigationActivity; CLEAR_TOP removes activities above an existing
        // instance of it, and this activity then finishes with a slide animation.
        Intent i = new Intent(getApplicationContext(), CIDNavigationActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }


    /*GET VALUE FROM WEB SERVICE*/
    void GET_Circular(boolean showloader) {
        // Starts a request only when an active network is available and connected; otherwise it
        // shows a toast and the current list stays as it is.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
            new GET_Circular_Task().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * onPreExecute shows the shared loading dialog on the UI thread, doInBackground posts the
     * request and fills the activity's fields, and onPostExecute reads those fields to update the
     * list.
     */
    class GET_Circular_Task extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            try {
                // Any exception from showing the dialog is printed, and the request still runs.
                DialogHandler.iosDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                // CircularID and Title are always sent empty, so the service is queried only by
                // the date range and the user id.
                HashMap<String, String> params1 = new HashMap<>();
                params1.put("CircularID", "");
                params1.put("Title", "");
                if (edtFromDate.getText().toString().equals("From Date")) {
                    params1.put("StartDate", "");
                }else{
                    params1.put("StartDate", edtFromDate.getText().toString());
                }
                if (edtToDate.getText().toString().equals("To Date")) {
                    params1.put("EndDate", "");
                }else {
                    params1.put("EndDate", edtToDate.getText().toString());
                }

                // UserType in the "UserData" preferences chooses the id field: "Agent" puts UserID
                // into AgentID, "Woman" puts it into WomanID, and any other type leaves both
                // empty.
                if (getSharedPreferences("UserData", MODE_PRIVATE).getString("UserType", "").toString().
                        equals("Agent")) {
                    params1.put("AgentID", getSharedPreferences("UserData", MODE_PRIVATE)
                            .getString("UserID", "").toString() + "");
                } else {
                    params1.put("AgentID", "");
                }
                if (getSharedPreferences("UserData", MODE_PRIVATE).getString("UserType", "").toString().
                        equals("Woman")) {
                    params1.put("WomanID", getSharedPreferences("UserData", MODE_PRIVATE)
                            .getString("UserID", "").toString() + "");
                } else {
                    params1.put("WomanID", "");
                }
                // Posts the parameters to the service; a null reply skips parsing, so the lists
                // and StrResponse keep their previous values.
                json = JSONParser.makeHttpRequest(URL +
                        METHOD_NAME_Circular, "POST", params1);
                if (json != null) {
                    Log.d("JSON result", json.toString());
                    StrResponse = json.toString();
                    try {
                        // New lists for each reply, so a new search replaces the old rows and the
                        // shown adapter keeps its own until onPostExecute. The four lists stay
                        // parallel, so one index refers to the same circular in each.
                        ALID = new ArrayList<>();
                        ALStartDate = new ArrayList<>();
                        ALTitle = new ArrayList<>();
                        ALPDF = new ArrayList<>();
                        // Each element of "Table" must have CircularID, StartDate, Title and PDF;
                        // a missing key throws, which is caught, and the lists keep the rows
                        // already added.
                        JSONArray jArray = json.getJSONArray("Table");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObject = jArray.getJSONObject(i);
                            String strCircularID = jObject.getString("CircularID");
                            String strPostedDate = jObject.getString("StartDate");
                            String strTitle = jObject.getString("Title");
                            String strPDF = jObject.getString("PDF");
                            ALID.add(strCircularID);
                            ALStartDate.add(strPostedDate);
                            ALTitle.add(strTitle);
                            ALPDF.add(strPDF);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The result passed to onPostExecute is always null; the reply reaches it only through
            // StrResponse and the four lists.
            return null;
        }
        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // Hides the loading dialog before the list or the message is shown.
                DialogHandler.iosDialog.hide();
                // Exact match on the serialized reply, so this branch runs only when the reply is
                // that single message; it then resets both date fields to their placeholders and
                // empties the list.
                if(StrResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}"))
                {
                    TastyToast.makeText(getApplicationContext(), "No data found", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    edtFromDate.setText("From Date");
                    edtToDate.setText("To Date");
                    recycler.setAdapter(null);
                }
                else
                {
                    // Builds a new adapter from the lists of this reply, so each load replaces the
                    // rows shown before it.
                    recycler.setHasFixedSize(true);
                    recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    recycler.setAdapter(mAdapter);
                    recycler.setAdapter(new View_Circular_Adapter(CIDCircularActivity.this, ALID, ALStartDate, ALTitle, ALPDF));
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
