/*
 * Fills a grid with task dates shown day-first. A tap sends a "Read" status for that date to the
 * server, saves the date under "TaskDate" in the "UserData" preferences and opens
 * CIDEntryTaskActivity. The field d is shared by all rows: getView points it at each new row's
 * date label, and the click handler points it back at the tapped row before Set_ReadStatus reads
 * its text. The server request runs asynchronously, so the next screen opens without waiting for
 * its reply.
 */
package lornevio.smtechno.lornevio.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import lornevio.smtechno.lornevio.Api;
import lornevio.smtechno.lornevio.CIDEntryTaskActivity;
import lornevio.smtechno.lornevio.R;
import lornevio.smtechno.lornevio.URL;

import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WomanTaskGridviewAdapter extends ArrayAdapter<String> {
    LinearLayout l1;
    ArrayList<String> ALWomanTaskDate = new ArrayList<String>();
    private final Activity context;
    TextView d;
    JSONObject json;
    String strResonse;
    private static final String METHOD_NAME_Set_Read_Task = "Set_Read_Task";
    URL url = new URL();
    /**
     * Static and shared across instances; it is refreshed from the URL object on every getView
     * call.
     */
    public static String URL = "";

    public WomanTaskGridviewAdapter(Activity context, ArrayList<String> ALWomanTaskDate) {
        super(context, R.layout.taskdate_gridview_item, ALWomanTaskDate);
        this.context = context;
        this.ALWomanTaskDate = ALWomanTaskDate;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Declared final so the click handler can look up this row's date label later.
        final View rowView = context.getLayoutInflater().inflate(R.layout.taskdate_gridview_item, null, true);
        l1 = (LinearLayout) rowView.findViewById(R.id.ll);
        d = (TextView) rowView.findViewById(R.id.date);
        URL = url.URL;

        l1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // the read status is sent for the date shown in the clicked cell
                d = (TextView) rowView.findViewById(R.id.date);
                // getView reassigns d for every row it builds, so d must be reset just before this
                // call or it may still point at another cell.
                Set_ReadStatus();

                Intent i = new Intent(context, CIDEntryTaskActivity.class);
                String s = ALWomanTaskDate.get(position).split("T")[0];
                String[] dob = s.split("-");
                // Reverses the dash parts of the stored day, e.g. "2019-03-05" becomes
                // "05-03-2019". A blank cell gives "".
                String strDate = dob.length < 3 ? "" : dob[2] + "-" + dob[1] + "-" + dob[0];
                SharedPreferences.Editor loginPrefsEditor = context.getSharedPreferences("UserData", Context.MODE_PRIVATE).edit();
                loginPrefsEditor.putString("TaskDate", strDate);
                // commit writes synchronously, so the date is stored before startActivity runs.
                loginPrefsEditor.commit();

                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

            }
        });

        String strDate = ALWomanTaskDate.get(position).toString();
        // Blank and "null" dates show as empty. Other values need three dash-separated parts
        // before the "T", or the index lookup throws.
        if (strDate.equals("null") || strDate.isEmpty()) {
            d.setText("");
        } else {
            String[] dob = ALWomanTaskDate.get(position).split("T");
            String s1 = dob[0];

            String[] dob_date = s1.split("-");
            String strTaskDate = dob_date[2] + "-" + dob_date[1] + "-" + dob_date[0];
            d.setText(strTaskDate);
        }
        return rowView;
    }


    /**
     * Sends the day-month-year text of label d, not the stored value, together with the user ID
     * and user type read from "UserData".
     */
    private void Set_ReadStatus() {
        String strUserID = context.getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("UserID", "").toString();
        String[] arrlogin_id = strUserID.split("\\.");
        // An ID such as "42.0" becomes "42"; an ID with no dot is used whole.
        strUserID = arrlogin_id[0];
        String strKartyDate = d.getText().toString();
        String strFlag = "Read";
        String strUserType = context.getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("UserType", "").toString();
        Api.Webservice_Link().Set_Task_ReadStatus(strUserID, strKartyDate, strFlag, strUserType, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                try {
                    // Only a reply whose string form matches this message shows the "Read" toast;
                    // any other reply or a failed request shows nothing.
                    if (o.toString().equals("{ResponseMessage=Successfully Updated}")) {
                        TastyToast.makeText(context, "Read", TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
}
