/*
 * Shows the current user's tasks from a web service and lets the user filter them by status
 * (spinner) and by a from/to date range. onCreate binds the views, starts one fetch, and attaches
 * listeners; each filter change goes through GET_AllTask, which checks the network and then runs
 * GET_AllTask_Task. That task reads the current filter state (strType and the two date fields)
 * when it runs, refills four parallel lists and keeps the raw reply in StrResponse. onPostExecute
 * then builds the list adapter from those lists and updates the count label. The date fields hold
 * the placeholders "From Date" and "To Date" when no date is chosen, and both the search handler
 * and the request code check for those exact texts.
 */
package lornevio.smtechno.lornevio;

import android.app.DatePickerDialog;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CIDViewTaskPIActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener{
    /**
     * Date filter fields; each holds either the placeholder text or a dd-MM-yyyy string written by
     * its picker.
     */
    EditText edtFromDate, edtToDate;
    private Toolbar toolbar;
    private RecyclerView recyclerTask;
    private RecyclerView.Adapter mAdapter;
    /**
     * ALTitle, ALStartDate, ALID and ALStatus are parallel lists: index i in each describes the
     * same task row, and all four are cleared and refilled together by the background task.
     */
    ArrayList<String> ALTitle = new ArrayList<>();
    ArrayList<String> ALStartDate = new ArrayList<>();
    ArrayList<String> ALID = new ArrayList<>();
    ImageView imgClose, imgSearch;
    /**
     * Last parsed reply and its string form; onPostExecute decides between "no data" and the list
     * view from StrResponse, not from the task's return value.
     */
    JSONObject json;
    String StrResponse;
    URL url = new URL();
    /**
     * Zero-padded day and month strings, shared by both date pickers and overwritten on every date
     * pick.
     */
    String Day, Month;
    /**
     * Seeded with today's date on each picker click so the dialog opens on the current day.
     */
    private int mYear, mMonth, mDay;
    Spinner spnSearch;
    /**
     * Text of the selected spinner item, sent as the "Type" filter; the first item "--Select task
     * status--" is sent as an empty type.
     */
    String strType = "";
    TextView txtTotalCount;
    ArrayList<String> ALStatus = new ArrayList<>();

    //web service
    private static final String METHOD_NAME_Get_PI_Allmember_Task = "Get_PI_Allmember_Task";
    /**
     * Base service address, copied from the URL helper in onCreate; method names are appended to
     * it when building request URLs.
     */
    public static String URL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cidview_task_pi);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("View task (\u0a95\u0abe\u0aaf\u0a81 \u0a9c\u0ac1\u0a93)");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        // Views must be bound before the first fetch and before the listeners below, since both
        // read and set these fields.
        control_initialization();
        URL = url.URL;
        checkConnection();

        // Initial load with whatever filters are present at start, normally the placeholders,
        // which are sent as empty filters.
        GET_AllTask(true);
        new DialogHandler(CIDViewTaskPIActivity.this);

        edtFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                // The picker opens on today's date; the chosen date is written into the field as
                // dd-MM-yyyy, the format the search handler parses.
                DatePickerDialog datePickerDialog = new DatePickerDialog(CIDViewTaskPIActivity.this, R.style.DialogTheme,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                String m, d;
                                // DatePicker months are 0-based, so 1 is added before formatting.
                                String month = String.valueOf(monthOfYear + 1);
                                String day = String.valueOf(dayOfMonth);
                                // Months 1 to 9 get a leading zero and 10 to 12 pass through
                                // unchanged; for example, month index 2 becomes "3" and then "03".
                                if (month.toString().equals("1")) {
                                    m = "01";
                                    Month = m;
                                } else if (month.toString().equals("2")) {
                                    m = "02";
                                    Month = m;
                                } else if (month.toString().equals("4")) {
                                    m = "04";
                                    Month = m;
                                } else if (month.toString().equals("5")) {
                                    m = "05";
                                    Month = m;
                                } else if (month.toString().equals("6")) {
                                    m = "06";
                                    Month = m;
                                } else if (month.toString().equals("7")) {
                                    m = "07";
                                    Month = m;
                                } else if (month.toString().equals("8")) {
                                    m = "08";
                                    Month = m;
                                } else if (month.toString().equals("3")) {
                                    m = "03";
                                    Month = m;
                                } else if (month.toString().equals("9")) {
                                    m = "09";
                                    Month = m;
                                } else {
                                    Month = month;
                                }

                                // Days 1 to 9 are padded the same way and 10 to 31 are kept as is,
                                // so day 7 of month index 2 gives "07-03-" followed by the year.
                                if (day.toString().equals("1")) {
                                    d = "01";
                                    Day = d;
                                } else if (day.toString().equals("2")) {
                                    d = "02";
                                    Day = d;
                                } else if (day.toString().equals("4")) {
                                    d = "04";
                                    Day = d;
                                } else if (day.toString().equals("5")) {
                                    d = "05";
                                    Day = d;
                                } else if (day.toString().equals("6")) {
                                    d = "06";
                                    Day = d;
                                } else if (day.toString().equals("7")) {
                                    d = "07";
                                    Day = d;
                                } else if (day.toString().equals("8")) {
                                    d = "08";
                                    Day = d;
                                } else if (day.toString().equals("3")) {
                                    d = "03";
                                    Day = d;
                                } else if (day.toString().equals("9")) {
                                    d = "09";
                                    Day = d;
                                } else {
                                    Day = day;
                                }
                                edtFromDate.setText(Day + "-" + Month
                                        + "-" + year);
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });
        edtToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                // Same picker and padding logic as the from-date field, but the result goes into
                // the to-date field.
                DatePickerDialog datePickerDialog = new DatePickerDialog(CIDViewTaskPIActivity.this, R.style.DialogTheme,
                        new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        String m, d;
                        String month = String.valueOf(monthOfYear + 1);
                        String day = String.valueOf(dayOfMonth);
                        if (month.toString().equals("1")) {
                            m = "01";
                            Month = m;
                        } else if (month.toString().equals("2")) {
                            m = "02";
                            Month = m;
                        } else if (month.toString().equals("4")) {
                            m = "04";
                            Month = m;
                        } else if (month.toString().equals("5")) {
                            m = "05";
                            Month = m;
                        } else if (month.toString().equals("6")) {
                            m = "06";
                            Month = m;
                        } else if (month.toString().equals("7")) {
                            m = "07";
                            Month = m;
                        } else if (month.toString().equals("8")) {
                            m = "08";
                            Month = m;
                        } else if (month.toString().equals("3")) {
                            m = "03";
                            Month = m;
                        } else if (month.toString().equals("9")) {
                            m = "09";
                            Month = m;
                        } else {
                            Month = month;
                        }

                        if (day.toString().equals("1")) {
                            d = "01";
                            Day = d;
                        } else if (day.toString().equals("2")) {
                            d = "02";
                            Day = d;
                        } else if (day.toString().equals("4")) {
                            d = "04";
                            Day = d;
                        } else if (day.toString().equals("5")) {
                            d = "05";
                            Day = d;
                        } else if (day.toString().equals("6")) {
                            d = "06";
                            Day = d;
                        } else if (day.toString().equals("7")) {
                            d = "07";
                            Day = d;
                        } else if (day.toString().equals("8")) {
                            d = "08";
                            Day = d;
                        } else if (day.toString().equals("3")) {
                            d = "03";
                            Day = d;
                        } else if (day.toString().equals("9")) {
                            d = "09";
                            Day = d;
                        } else {
                            Day = day;
                        }

                        edtToDate.setText(Day + "-" + Month
                                + "-" + year);
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        spnSearch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each selection is stored and triggers a fresh fetch, which also reads the
                // current date fields, so the status and date filters combine.
                strType = String.valueOf(adapterView.getItemAtPosition(i));
                if (!strType.equals("")) {
                    GET_AllTask(true);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A field still showing its placeholder counts as not chosen, and the user is
                // asked to pick it before searching.
                if(edtFromDate.getText().toString().trim().equals("From Date")){
                    TastyToast.makeText(getApplicationContext(), "Please select from date",
                            TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }else if(edtToDate.getText().toString().trim().equals("To Date")){
                    TastyToast.makeText(getApplicationContext(), "Please select to date", TastyToast.LENGTH_LONG,
                            TastyToast.ERROR);
                }
                else {
                    String date_time= edtFromDate.getText().toString();
                    String date_time1= edtToDate.getText().toString();
                    if (edtFromDate.getText().length() == 0 && edtToDate.getText().length() == 0) {
                        TastyToast.makeText(getApplicationContext(), "Please select date", TastyToast.LENGTH_LONG,
                                TastyToast.ERROR);
                    } else {
                        // Two different texts are parsed as dates and compared; the same day
                        // searches directly.
                        if (!date_time.equals(date_time1)) {
                            // Dates are entered as day-month-year by the pickers above
                            DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

                            Date date1 = null;
                            Date date2 = null;
                            try {
                                date1 = sdf.parse(date_time);
                                date2 = sdf.parse(date_time1);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // A from-date later than the to-date is rejected with a message; an
                            // earlier or equal from-date starts the fetch.
                            if(date1.compareTo(date2)>0)
                            {
                                TastyToast.makeText(getApplicationContext(), "From date should not be greater than to date",
                                        TastyToast.LENGTH_LONG,
                                        TastyToast.ERROR);
                            }
                            else if(date1.compareTo(date2)<0)
                            {
                                GET_AllTask(true);
                            }
                            else if(date1.compareTo(date2)==0)
                            {
                                GET_AllTask(true);
                            }
                            else
                            {
                                TastyToast.makeText(getApplicationContext(), "From date should not be greater than to date",
                                        TastyToast.LENGTH_LONG,
                                        TastyToast.ERROR);
                            }
                        } else {
                            GET_AllTask(true);
                        }
                    }
                }

            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting restores both placeholders and the first spinner item, then reloads so
                // the list shows the unfiltered result.
                if (edtFromDate.getText().length() != 0 || edtToDate.getText().length() != 0) {
                    edtFromDate.setText("From Date");
                    edtToDate.setText("To Date");
                    spnSearch.setSelection(0);
                    GET_AllTask(true);
                }
            }
        });
    }

    /**
     * Shows a one-time connection-status snackbar when the screen opens; later changes arrive
     * through onNetworkConnectionChanged.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        NetworkClose vc=new NetworkClose(CIDViewTaskPIActivity.this);
        vc.showSnack(isConnected);
    }

    // Showing the status in Snackbar
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        NetworkClose vc=new NetworkClose(CIDViewTaskPIActivity.this);
        vc.showSnack(isConnected);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen with the application-wide connectivity receiver each time it
        // resumes, so onNetworkConnectionChanged is called for this instance.
        MyApplication.getInstance().setConnectivityListener(CIDViewTaskPIActivity.this);
    }

    public void control_initialization() {
        edtFromDate = (EditText) findViewById(R.id.edtFromDate);
        edtToDate = (EditText) findViewById(R.id.edtToDate);
        imgClose = (ImageView) findViewById(R.id.imgClose);
        imgSearch = (ImageView) findViewById(R.id.imgSearch);
        recyclerTask = (RecyclerView) findViewById(R.id.recyclerTask);
        spnSearch = (Spinner) findViewById(R.id.spnSearch);
        txtTotalCount = (TextView) findViewById(R.id.txtTotalCount);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is handled like the back button, so it also returns to the
        // navigation screen.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Goes back to the navigation activity, clearing any activities above it on the stack,
        // with a slide animation, then finishes this screen.
        Intent intent = new Intent(getApplicationContext(), CIDNavigationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }

    /**
     * Common entry point for every reload. It starts the background request only when an active,
     * available and connected network exists; otherwise it shows a short toast and makes no
     * request.
     */
    void GET_AllTask(boolean isDialogShow) {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isAvailable() || !netInfo.isConnected()) {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        } else {
            new GET_AllTask_Task().execute();
        }
    }

    /**
     * Builds the request from the current filters and the stored user ID, fills the parallel lists
     * from the reply's "Table" array off the main thread, and binds the result to the RecyclerView
     * when it finishes.
     */
    class GET_AllTask_Task extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the calling thread inside execute(); an exception while showing
            // the shared progress dialog is caught and printed, so the request still runs.
            try {
                DialogHandler.iosDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                SharedPreferences prefs = getSharedPreferences("UserData", Context.MODE_PRIVATE);
                // User ID saved in the "UserData" preferences; an empty string is sent when it was
                // never stored.
                String userID = prefs.getString("UserID", "").toString();

                params.put("PIID", userID);
                // The spinner's prompt item means "no status filter", so it is sent as an empty
                // Type.
                if (strType.equals("--Select task status--")) {
                    params.put("Type", "");
                } else {
                    params.put("Type", strType);
                }

                params.put("EntryBy", "");
                // Placeholder texts become empty dates, so an unset end of the range is sent as an
                // empty value rather than as the label text.
                if (edtFromDate.getText().toString().equals("From Date")) {
                    params.put("StartTaskDate", "");
                } else {
                    params.put("StartTaskDate", edtFromDate.getText().toString());
                }
                if (edtToDate.getText().toString().equals("To Date")) {
                    params.put("EndTaskDate", "");
                } else {
                    params.put("EndTaskDate", edtToDate.getText().toString());
                }

                // POSTs the form parameters to the base URL plus the method name; when the helper
                // returns null, the lists and StrResponse keep their previous contents.
                json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Get_PI_Allmember_Task, "POST", params);
                if (json != null) {
                    Log.d("JSON result", json.toString());
                    StrResponse = json.toString();
                    try {
                        // The lists are cleared only after a non-null reply, so a reply without a
                        // "Table" array leaves them empty rather than showing stale rows.
                        ALID.clear();
                        ALStartDate.clear();
                        ALTitle.clear();
                        ALStatus.clear();
                        JSONArray jsonArray = json.getJSONArray("Table");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each row needs all four keys; a missing key throws, and the catch
                            // below ends the loop, keeping only the rows added before it.
                            String id = jsonObject.getString("WomanTaskID");
                            String date = jsonObject.getString("TaskDate");
                            String title = jsonObject.getString("TaskDescription");
                            String status = jsonObject.getString("Status");
                            ALID.add(id);
                            ALStartDate.add(date);
                            ALTitle.add(title);
                            ALStatus.add(status);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is always null; onPostExecute works from the fields set above instead.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // The dialog is hidden before the reply is checked, so it goes away on both the
                // no-data and the success paths.
                DialogHandler.iosDialog.hide();
                // No-data is recognised by an exact match on the whole serialized reply; in that
                // case the date filters are reset to their placeholders and the list is emptied.
                if (StrResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {
                    TastyToast.makeText(getApplicationContext(), "No data found", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    edtFromDate.setText("From Date");
                    edtToDate.setText("To Date");
                    recyclerTask.setAdapter(null);
                } else {
                    recyclerTask.setHasFixedSize(true);
                    recyclerTask.setLayoutManager(new LinearLayoutManager(CIDViewTaskPIActivity.this.getApplicationContext()));
                    recyclerTask.setAdapter(mAdapter);
                    // A new adapter over the refilled lists is attached on every successful load,
                    // replacing whatever adapter was set before.
                    recyclerTask.setAdapter(new View_Task_Adapter(CIDViewTaskPIActivity.this,
                            ALID, ALStartDate, ALTitle, ALStatus));

                    // The count shown is the number of rows parsed, taken from the ID list.
                    txtTotalCount.setText("" + ALID.size());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
