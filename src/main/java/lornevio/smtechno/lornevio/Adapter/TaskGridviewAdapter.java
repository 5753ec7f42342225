/*
 * Fills a grid with one date cell per entry in ALTaskDate, showing stored values such as
 * yyyy-MM-ddTHH:mm:ss as dd-MM-yyyy. Clicking a cell first sends a read-status call carrying the
 * cell's shown date through Api.Webservice_Link. It then saves the reformatted date under
 * "TaskDate" in the "UserData" preferences and opens CIDEntryTaskActivity. The read-status reply
 * comes back later on a callback, so the activity starts without waiting for it.
 */
package lornevio.smtechno.lornevio.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class TaskGridviewAdapter extends ArrayAdapter<String> {

    private final Activity context;
    ArrayList<String> ALTaskDate = new ArrayList<String>();
    LinearLayout layout;

    private static final String METHOD_NAME_Set_Read_Task = "Set_Read_Task";
    public static String URL = "";
    JSONObject json;
    String strResonse;
    URL url = new URL();
    TextView dateView;

    public TaskGridviewAdapter(Activity context,ArrayList<String>taskdate) {

        super(context, R.layout.taskdate_gridview_item, taskdate);

        this.context=context;
        this.ALTaskDate=taskdate;

    }

    public View getView(final int position, View view, ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();

        View rowView=inflater.inflate(R.layout.taskdate_gridview_item, null, true);
        layout=(LinearLayout)rowView.findViewById(R.id.ll);
         // dateView is a field that every getView call overwrites, so the click handler works from
         // a local copy tied to this cell's own TextView.
         dateView = (TextView) rowView.findViewById(R.id.date);
        // the date shown in this cell, used when the cell is clicked
        final TextView rowDateView = dateView;
        URL = url.URL;
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Set_ReadStatus(rowDateView.getText().toString());

                Intent i= new Intent(context, CIDEntryTaskActivity.class);
                // The raw value is cut at "T" and its dash-separated parts are reversed, so a
                // yyyy-MM-dd value becomes dd-MM-yyyy; a blank cell gives "".
                String[] strings=ALTaskDate.get(position).split("T")[0].split("-");

                String date=strings.length<3?"":strings[2]+"-"+strings[1]+"-"+strings[0];
                SharedPreferences preferences = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
                 SharedPreferences.Editor editor=preferences.edit();
                 // commit writes synchronously, so the saved date is stored before the activity is
                 // started.
                 editor.putString("TaskDate",date);
                 editor.commit();
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });


        // A stored "null" or empty value shows a blank cell; any other value must have at least
        // three dash-separated parts before its first "T".
        if (ALTaskDate.get(position).toString().equals("null") || ALTaskDate.get(position).isEmpty())
        {
            dateView.setText("");
        }
        else {


            String[] strings=ALTaskDate.get(position).split("T");
            String[] strings1=strings[0].split("-");
            String date=strings1[2]+"-"+strings1[1]+"-"+strings1[0];
            dateView.setText(date);


        }

        return rowView;

    }


    private void  Set_ReadStatus(String TaskDate){
        SharedPreferences preferences = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        String FOPID=preferences.getString("UserID", "").toString();
        // split takes a regular expression, so the dot is escaped; a UserID of "42.0" is sent as
        // "42", and one with no dot is sent whole.
        String[] split = FOPID.split("\\.");
        FOPID=split[0];  // keep only the part before the first dot
        String Status="Read";
        String strUserType=preferences.getString("UserType", "").toString();

        // The date sent is the cell's displayed dd-MM-yyyy text, or "" for a blank cell, along
        // with Status "Read" and the stored UserType.
        Api.Webservice_Link().Set_Task_ReadStatus(FOPID, TaskDate, Status, strUserType, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                try {
                    // The reply is compared by its toString text in map form, so only that exact
                    // single-entry reply shows the "Read" toast; any other reply, and every
                    // failure, shows nothing.
                    if (o.toString().equals("{ResponseMessage=Successfully Updated}")) {

                        TastyToast.makeText(context, "Read", Toast.LENGTH_SHORT, TastyToast.SUCCESS);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
    }
}
