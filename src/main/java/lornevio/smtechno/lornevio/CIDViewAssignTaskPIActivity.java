/*
 * Lists the tasks that a POST web service returns for the user stored in shared preferences, with
 * optional filters for a from date, a to date and a task status. onCreate binds the views,
 * requests the list once and then attaches listeners. Picking dates and pressing search, pressing
 * close, or choosing a spinner item each call GET_AssignTask again. GET_AssignTask checks for an
 * active network and runs GET_AssignTaskData, which reads the date fields and strType when it
 * runs, refills five parallel lists held as fields, and then binds four of them to a
 * View_Task_Adapter. A date field set to "From Date" or "To Date" means that filter is not set.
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
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lornevio.smtechno.lornevio.Adapter.View_Task_Adapter;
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
 * Implements the connectivity listener so that network changes reported through MyApplication show
 * a snackbar via NetworkClose; onResume does the registration.
 */
public class CIDViewAssignTaskPIActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener
{

    Toolbar toolbar;
    EditText edtFromDate,edtToDate;
    ImageView imgSearch,imgClose;
    private RecyclerView recyclerTask;
    private RecyclerView.Adapter mAdapter;
    TextView txtTotalCount;
    /**
     * Zero-padded two-digit day and month written by whichever date picker was confirmed last;
     * both pickers share these fields and read them right after setting them.
     */
    String Day,Month;
    /**
     * Today's date, refreshed each time a date field is tapped and used as the picker's starting
     * selection; mMonth is zero-based as Calendar returns it.
     */
    private int mYear, mMonth, mDay;
    JSONObject json;
    /**
     * Whole JSON text of the last non-null response; onPostExecute tests it for the no-data
     * message because doInBackground returns null in every case.
     */
    String StrResponse;
    /**
     * Text of the selected spinner item; it is sent as the Type parameter, except that the
     * "--Select task status--" item is sent as an empty string.
     */
    String strType = "";
    /**
     * Parallel lists filled in response order, where index i of each list describes the same row
     * of the Table array, so they are cleared and appended together.
     */
    ArrayList<String> ALTitle = new ArrayList<String>();
    ArrayList<String> ALStartDate = new ArrayList<String>();
    ArrayList<String> ALID = new ArrayList<String>();
    ArrayList<String> ALStatus = new ArrayList<String>();
    ArrayList<String> ALEntryBy = new ArrayList<String>();
    URL url = new URL();
    Spinner spnSearch;
    private static final String METHOD_NAME_Get_PI_Allmember_Task = "Get_PI_Allmember_Task";
    /**
     * Base address of the service, copied from the URL helper in onCreate; the method name is
     * appended to it for each request.
     */
    public static String URL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cidview_assign_task_pi);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle("View task (\u0a95\u0abe\u0aaf\u0a81 \u0a9c\u0ac1\u0a93)");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        control_initialization();

        URL =  url.URL;

        checkConnection();

        // Initial load; each date field is sent as an empty filter only while it still reads "From
        // Date" or "To Date".
        GET_AssignTask(true);

        // Sets up the DialogHandler whose static iosDialog is shown and hidden around every
        // request.
        new DialogHandler(CIDViewAssignTaskPIActivity.this);

        //Search Fromdate
        edtFromDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                // Seeds the picker with today each time it opens, not with the date already in the
                // field.
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(CIDViewAssignTaskPIActivity.this,R.style.DialogTheme,
                        new DatePickerDialog.OnDateSetListener()
                        {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                            {
                                String M_Date="",D_Date = "";

                                // DatePicker months are zero-based, so one is added; for example
                                // monthOfYear 2 gives "3", which the chain below pads to "03".
                                M_Date = String.valueOf(monthOfYear + 1);
                                D_Date = String.valueOf(dayOfMonth);

                                // Pads months 1 to 9 to two digits; "10", "11" and "12" fall
                                // through unchanged, so Month is always two characters.
                                if(M_Date.toString().equals("1"))
                                    Month = "01";
                                else if (M_Date.toString().equals("2"))
                                    Month = "02";
                                else if (M_Date.toString().equals("4"))
                                    Month = "04";
                                else if (M_Date.toString().equals("5"))
                                    Month = "05";
                                else if (M_Date.toString().equals("6"))
                                    Month = "06";
                                else if (M_Date.toString().equals("7"))
                                    Month = "07";
                                else if (M_Date.toString().equals("8"))
                                    Month = "08";
                                else if (M_Date.toString().equals("3"))
                                    Month = "03";
                                else if (M_Date.toString().equals("9"))
                                    Month = "09";
                                else
                                    Month = M_Date;

                                // Same padding for the day: 1 to 9 gain a leading zero, and 10 to
                                // 31 are kept as they are.
                                if(D_Date.toString().equals("1"))
                                    Day = "01";
                                else if (D_Date.toString().equals("2"))
                                    Day = "02";
                                else if (D_Date.toString().equals("4"))
                                    Day = "04";
                                else if (D_Date.toString().equals("5"))
                                    Day = "05";
                                else if (D_Date.toString().equals("6"))
                                    Day = "06";
                                else if (D_Date.toString().equals("7"))
                                    Day = "07";
                                else if (D_Date.toString().equals("8"))
                                    Day = "08";
                                else if (D_Date.toString().equals("3"))
                                    Day = "03";
                                else if (D_Date.toString().equals("9"))
                                    Day = "09";
                                else
                                    Day = D_Date;

                                // Writes dd-MM-yyyy, the pattern the search button parses and the
                                // form sent as StartTaskDate.
                                edtFromDate.setText(Day  + "-" + Month + "-" + year);

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        //Search Todate
        edtToDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(CIDViewAssignTaskPIActivity.this,R.style.DialogTheme,
                        new DatePickerDialog.OnDateSetListener()
                        {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                            {
                                String M_Date="",D_Date = "";

                                // Same conversion as the from-date picker: the zero-based month
                                // plus one, then padded below.
                                M_Date = String.valueOf(monthOfYear + 1);
                                D_Date = String.valueOf(dayOfMonth);

                                if(M_Date.toString().equals("1"))
                                    Month = "01";
                                else if (M_Date.toString().equals("2"))
                                    Month = "02";
                                else if (M_Date.toString().equals("4"))
                                    Month = "04";
                                else if (M_Date.toString().equals("5"))
                                    Month = "05";
                                else if (M_Date.toString().equals("6"))
                                    Month = "06";
                                else if (M_Date.toString().equals("7"))
                                    Month = "07";
                                else if (M_Date.toString().equals("8"))
                                    Month = "08";
                                else if (M_Date.toString().equals("3"))
                                    Month = "03";
                                else if (M_Date.toString().equals("9"))
                                    Month = "09";
                                else
                                    Month = M_Date;

                                if(D_Date.toString().equals("1"))
                                    Day = "01";
                                else if (D_Date.toString().equals("2"))
                                    Day = "02";
                                else if (D_Date.toString().equals("4"))
                                    Day = "04";
                                else if (D_Date.toString().equals("5"))
                                    Day = "05";
                                else if (D_Date.toString().equals("6"))
                                    Day = "06";
                                else if (D_Date.toString().equals("7"))
                                    Day = "07";
                                else if (D_Date.toString().equals("8"))
                                    Day = "08";
                                else if (D_Date.toString().equals("3"))
                                    Day = "03";
                                else if (D_Date.toString().equals("9"))
                                    Day = "09";
                                else
                                    Day = D_Date;

                                // Sent as EndTaskDate, so it must stay in dd-MM-yyyy to match the
                                // parse in the search handler.
                                edtToDate.setText(Day + "-" + Month + "-" + year);

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        //Search button
        imgSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A field that still reads its placeholder was never picked, so the search stops
                // with a message before any parsing.
                if(edtFromDate.getText().toString().trim().equals("From Date"))
                {
                    TastyToast.makeText(CIDViewAssignTaskPIActivity.this.getApplicationContext(),"Please select from date", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
                else if(edtToDate.getText().toString().trim().equals("To Date"))
                {
                    TastyToast.makeText(CIDViewAssignTaskPIActivity.this.getApplicationContext(),"Please select to date", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
                else
                {
                    String fromDate = edtFromDate.getText().toString();
                    String toDate = edtToDate.getText().toString();

                    // Reached only when neither field holds its placeholder, so this catches
                    // fields whose text is empty.
                    if(edtFromDate.getText().length() == 0 && edtToDate.getText().length()==0)
                    {
                        TastyToast.makeText(CIDViewAssignTaskPIActivity.this.getApplicationContext(),"Please select date", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    }
                    else if(!fromDate.equals(toDate))
                    {
                        // Dates are entered by the pickers as day-month-year
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                        Date startDate = null,endDate = null;
                        try
                        {
                            // Parsing runs only when the two texts differ; identical texts skip
                            // straight to the fetch in the last branch.
                            startDate = sdf.parse(fromDate);
                            endDate = sdf.parse(toDate);

                        } catch (ParseException e)
                        {
                            e.printStackTrace();
                        }

                        // A from date after the to date is rejected. An earlier or equal from date
                        // runs the same fetch, which reads the dates from the fields itself.
                        if (startDate.compareTo(endDate)>0)
                        {
                            TastyToast.makeText(CIDViewAssignTaskPIActivity.this.getApplicationContext(),"From date should not be greater than to date", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                        }
                        else if (startDate.compareTo(endDate)<0)
                        {
                            GET_AssignTask(true);
                        }
                        else if (startDate.compareTo(endDate)==0)
                        {
                            GET_AssignTask(true);
                        }
                        else
                        {
                            TastyToast.makeText(CIDViewAssignTaskPIActivity.this.getApplicationContext(),"From date should not be greater than to date", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                        }
                    }
                    else
                    {
                        // The same text in both fields is a single-day range, fetched without
                        // parsing.
                        GET_AssignTask(true);
                    }
                }
            }
        });

        //Close button
        imgClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With both fields empty there is nothing to reset, so no request is made.
                if(edtFromDate.getText().length() == 0 && edtToDate.getText().length()==0)
                {

                }
                else
                {
                    // Restores the placeholders so the next request sends empty date filters. It
                    // also moves the spinner back to its first item before fetching again.
                    edtFromDate.setText("From Date");
                    edtToDate.setText("To Date");

                    spnSearch.setSelection(0);

                    GET_AssignTask(true);
                }

            }
        });

        //Task Status
        spnSearch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The item's text becomes strType. Android also calls this for the initial
                // selection when the spinner is laid out, so this can start a fetch in addition to
                // the one in onCreate.
                strType = String.valueOf(parent.getItemAtPosition(position));

                // An item with empty text skips the fetch.
                if(!strType.equals(""))
                {
                    GET_AssignTask(true);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

    }

    //Wifi Connection
    private void checkConnection()
    {
        // Shows the connection state once at start-up; later changes arrive through
        // onNetworkConnectionChanged.
        boolean isConnected = ConnectivityReceiver.isConnected();
        NetworkClose network = new NetworkClose(CIDViewAssignTaskPIActivity.this);
        network.showSnack(isConnected);
    }

    //Wifi Connection
    @Override
    public void onNetworkConnectionChanged(boolean isConnected)
    {
        // Called with the new state once onResume has registered this activity with MyApplication;
        // a new NetworkClose is built for each change.
        NetworkClose network = new NetworkClose(CIDViewAssignTaskPIActivity.this);
        network.showSnack(isConnected);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Registers on every resume, so this activity is the listener again after the user returns
        // from another screen.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    /**
     * Binds the layout's views to fields. onCreate calls it before it sets listeners or requests
     * data, because both use these views.
     */
    public void control_initialization()
    {
        edtFromDate = (EditText) findViewById(R.id.edtFromDate);
        edtToDate = (EditText) findViewById(R.id.edtToDate);
        imgClose = (ImageView) findViewById(R.id.imgClose);
        imgSearch = (ImageView) findViewById(R.id.imgSearch);
        recyclerTask = (RecyclerView) findViewById(R.id.recyclerTask);
        txtTotalCount = (TextView) findViewById(R.id.txtTotalCount);
        spnSearch = (Spinner) findViewById(R.id.spnSearch);
    }

    //Back button click
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // Take appropriate action for each action item click
        switch (menuItem.getItemId())
        {
            case android.R.id.home:
                // The toolbar's up arrow takes the same path as the system back key.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed()
    {
        // After the default back handling, opens CIDNavigationActivity with
        // FLAG_ACTIVITY_CLEAR_TOP, which brings forward an instance already in the task and closes
        // the activities above it; then this activity finishes.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), CIDNavigationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // A slide-left animation replaces the default transition for this switch.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }

    /**
     * Starts a fetch only when an active network is both available and connected; otherwise a
     * short toast is shown and the list stays as it was.
     */
    void GET_AssignTask(boolean isAll)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService
                (Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if(activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.isConnected())
        {
            // Each call creates a new task instance, because an AsyncTask can be executed only
            // once.
            new GET_AssignTaskData().execute();
        }
        else
        {
            Toast.makeText(getApplicationContext(),"Network unavailable.Please try again " +
                    "later.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the request off the main thread and binds the result on it; the result reaches
     * onPostExecute through the shared fields and StrResponse, not through the JSONObject return
     * value.
     */
    class GET_AssignTaskData extends AsyncTask<String, String, JSONObject>
    {
        protected void onPreExecute()
        {
            try {
                // Shown on the calling thread as execute() runs; an exception here is only logged,
                // and the request still goes ahead.
                DialogHandler.iosDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected JSONObject doInBackground(String... args)
        {
            try
            {
                HashMap<String, String> param = new HashMap<>();

                // PIID is the UserID saved in the UserData preferences, or an empty string when
                // none is stored.
                param.put("PIID", getSharedPreferences("UserData", MODE_PRIVATE).getString("UserID", "").toString());

                // The spinner's prompt item means no status filter.
                if(strType.equals("--Select task status--"))
                {
                    param.put("Type","");
                }
                else
                {
                    param.put("Type",strType);
                }

                // EntryBy is always sent empty from this screen.
                param.put("EntryBy","");

                // Date filters are read from the fields when the task runs; a placeholder becomes
                // an empty string, and any other text is sent as it stands.
                if(edtFromDate.getText().toString().equals("From Date"))
                {
                    param.put("StartTaskDate","");
                }
                else
                {
                    param.put("StartTaskDate",edtFromDate.getText().toString());
                }

                if(edtToDate.getText().toString().equals("To Date"))
                {
                    param.put("EndTaskDate","");
                }
                else
                {
                    param.put("EndTaskDate",edtToDate.getText().toString());
                }

                // Posts the parameters to the base URL with the method name appended.
                json = JSONParser.makeHttpRequest(URL+""+ METHOD_NAME_Get_PI_Allmember_Task, "POST", param);
                // A null response leaves StrResponse and the lists as the previous request left
                // them.
                if (json != null)
                {
                    Log.d("JSON result", json.toString());
                    StrResponse = json.toString();

                    try
                    {
                        // Because the lists are cleared first, a response without a Table array,
                        // such as the no-data message, leaves all five lists empty once
                        // getJSONArray throws.
                        ALID.clear();
                        ALStartDate.clear();
                        ALTitle.clear();
                        ALStatus.clear();
                        ALEntryBy.clear();

                        JSONArray jsonArray = json.getJSONArray("Table");

                        // Each row adds one value to every list, so the lists stay the same
                        // length. A row missing any of the five keys throws before its adds and
                        // stops the loop, keeping only the rows before it.
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonChildNode = jsonArray.getJSONObject(i);
                            String ID = jsonChildNode.getString("WomanTaskID");
                            String StartDate = jsonChildNode.getString("TaskDate");
                            String Title = jsonChildNode.getString("TaskDescription");
                            String Status = jsonChildNode.getString("Status");
                            String EntryBy = jsonChildNode.getString("EntryBy");

                            ALID.add(ID);
                            ALStartDate.add(StartDate);
                            ALTitle.add(Title);
                            ALStatus.add(Status);
                            ALEntryBy.add(EntryBy);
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

            // The return value is always null; onPostExecute works from StrResponse and the lists.
            return null;
        }

        @Override

        protected void onPostExecute(JSONObject result)
        {

            try
            {
                // Hidden before the result is checked, so the dialog closes on both branches.
                DialogHandler.iosDialog.hide();

                // The no-data case is recognised only when the whole response text matches
                // exactly. It clears the list and resets the date fields to their placeholders, so
                // the next request has no date filter.
                if (StrResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}"))
                {
                    TastyToast.makeText(CIDViewAssignTaskPIActivity.this.getApplicationContext(),"No data found", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    edtFromDate.setText("From Date");
                    edtToDate.setText("To Date");
                    recyclerTask.setAdapter(null);
                }
                else
                {
                    // Otherwise the list is rebuilt with a new adapter over ID, start date, title
                    // and status.
                    recyclerTask.setHasFixedSize(true);
                    recyclerTask.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    recyclerTask.setAdapter(mAdapter);

                    recyclerTask.setAdapter(new View_Task_Adapter(CIDViewAssignTaskPIActivity.this, ALID, ALStartDate, ALTitle,ALStatus));
                    // The count is ALID.size(), which matches the other lists because every row is
                    // added to all of them together.
                    txtTotalCount.setText("" + ALID.size());
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

}
