/*
 * Shows circulars as cards with a date and title. A tap marks the circular as read on the server
 * and opens it in ViewPDFActivity. The caller passes four parallel lists indexed by position. The
 * ID list sets the row count, so the date, title and PDF lists must be at least as long. A tap
 * stores the row's ID in strCID before calling Set_Circular_Read, which reads that field along
 * with the user ID and type from the "UserData" preferences to build the request.
 */
package lornevio.smtechno.lornevio.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import lornevio.smtechno.lornevio.Api;
import lornevio.smtechno.lornevio.R;
import lornevio.smtechno.lornevio.URL;
import lornevio.smtechno.lornevio.ViewPDFActivity;

import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class View_Circular_Adapter extends RecyclerView.Adapter<View_Circular_Adapter.ViewHolder> {
    /**
     * Static, so one value is shared by every instance of this adapter; onCreateViewHolder
     * refreshes it from the URL object each time a holder is made.
     */
    public static String URL = "";
    JSONObject json;
    String strResonse;
    private static final String METHOD_NAME_Set_Read_Task = "Set_Read_Task";
    String strCID, strDate;
    ArrayList<String> ALID = new ArrayList<String>();
    ArrayList<String> ALTitle = new ArrayList<String>();
    ArrayList<String> ALDate = new ArrayList<String>();
    ArrayList<String> ALPDF = new ArrayList<String>();
    private static LayoutInflater inflater = null;
    private Activity activity;
    URL url = new URL();
    private Context context;

    /**
     * The caller's lists are kept by reference, not copied, so later changes to them appear once
     * the adapter is notified.
     */
    public View_Circular_Adapter(Context context, ArrayList<String> ALID, ArrayList<String> ALDate, ArrayList<String> ALTitle, ArrayList<String> ALPDF) {
        this.context = context;
        this.ALID = ALID;
        this.ALDate = ALDate;
        this.ALTitle = ALTitle;
        this.ALPDF = ALPDF;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so layout parameters on the card's XML root are not
        // applied.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_circular, null);
        URL = url.URL;
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtExpiryDate;
        public TextView txtTitle;
        LinearLayout l1;

        public ViewHolder(final View itemView) {
            super(itemView);
            txtExpiryDate = (TextView) itemView.findViewById(R.id.txtExpiryDate);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            l1 = (LinearLayout) itemView.findViewById(R.id.l1);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {

        // The literal text "null" marks a missing date and is shown as blank.
        String s = ALDate.get(i).toString();
        if (s.equals("null")) {
            viewHolder.txtExpiryDate.setText("");
        } else {

            // Keeps the part before the first "T", e.g. "2019-03-05T10:30:00" shows as
            // "2019-03-05"; a value with no "T" is shown whole.
            String[] s1 = ALDate.get(i).split("T");
            viewHolder.txtExpiryDate.setText(s1[0]);
        }

        String s2 = ALTitle.get(i).toString();
        if (s2.equals("null")) {
            viewHolder.txtTitle.setText("");
        } else {
            viewHolder.txtTitle.setText(ALTitle.get(i));
        }
        viewHolder.l1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are set before Set_Circular_Read runs, because it reads strCID;
                // setting them afterwards would send the previous tap's ID.
                strDate = viewHolder.txtExpiryDate.getText().toString();
                strCID = ALID.get(i);
                // The request is asynchronous, so the PDF screen opens without waiting for its
                // reply.
                Set_Circular_Read();

                Intent i2 = new Intent(context, ViewPDFActivity.class);
                i2.putExtra("ID", ALID.get(i));
                i2.putExtra("PDF", ALPDF.get(i));
                i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(i2);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ALID.size();
    }

    private void Set_Circular_Read() {
        // A stored user ID such as "42.0" is cut at the first dot to "42"; an empty ID stays "".
        String strUserID = context.getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("UserID", "").toString();
        String[] arrlogin_id = strUserID.split("\\.");
        strUserID = arrlogin_id[0];
        String strFlag = "Read";
        String strUserType = context.getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("UserType", "").toString();
        Api.Webservice_Link().Set_Circular_ReadStatus(strCID, strUserID, strFlag, strUserType, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                try {
                    // The reply is matched by its string form, so only this exact message shows
                    // the "Read" toast; other replies and failed requests show nothing.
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
