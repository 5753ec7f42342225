/*
 * Shows tasks as read-only cards with a date, title and status; the rows have no tap handling.
 * Four parallel lists are indexed by position. The ID list sets the row count, so the date, title
 * and status lists must be at least as long. Each text value equal to the literal "null" is shown
 * blank.
 */
package lornevio.smtechno.lornevio.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lornevio.smtechno.lornevio.R;
import lornevio.smtechno.lornevio.URL;

import java.util.ArrayList;

public class View_Task_Adapter extends RecyclerView.Adapter<View_Task_Adapter.ViewHolder> {
    /**
     * Static and shared by all instances of this adapter; onCreateViewHolder copies the URL
     * object's value into it.
     */
    public static String URL = "";
    String strCID, strDate;
    ArrayList<String> ALID = new ArrayList<String>();
    ArrayList<String> ALTitle = new ArrayList<String>();
    ArrayList<String> ALDate = new ArrayList<String>();
    ArrayList<String> ALStatus = new ArrayList<String>();
    private static LayoutInflater inflater = null;
    private Activity activity;
    URL url = new URL();
    private Context context;

    /**
     * Argument order is ID, date, title, status, which differs from the order in which the fields
     * are declared.
     */
    public View_Task_Adapter(Context context, ArrayList<String> ALID, ArrayList<String> ALDate, ArrayList<String> ALTitle
            , ArrayList<String> ALStatus) {
        this.context = context;
        this.ALID = ALID;
        this.ALDate = ALDate;
        this.ALTitle = ALTitle;
        this.ALStatus = ALStatus;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A null parent means layout parameters on the card's XML root are not applied.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_all_task, null);
        URL = url.URL;
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtExpiryDate;
        public TextView txtTitle;
        public TextView txtStatus;
        ImageView imgpending, imgview;
        LinearLayout l1;

        public ViewHolder(final View itemView) {
            super(itemView);
            txtExpiryDate = (TextView) itemView.findViewById(R.id.txtExpiryDate);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
            imgpending = (ImageView) itemView.findViewById(R.id.imgpending);
            imgview = (ImageView) itemView.findViewById(R.id.imgview);
            l1 = (LinearLayout) itemView.findViewById(R.id.l1);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {

        String s = ALDate.get(i).toString();
        if (s.equals("null")) {
            viewHolder.txtExpiryDate.setText("");
        } else {

            // Only the part before the first "T" is shown, e.g. "2019-03-05T00:00:00" becomes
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

        String s3 = ALStatus.get(i).toString();
        if (s3.equals("null")) {
            viewHolder.txtStatus.setText("");
        } else {
            // Status text is shown exactly as received, with no mapping.
            viewHolder.txtStatus.setText(ALStatus.get(i));
        }
    }

    @Override
    public int getItemCount() {
        return ALID.size();
    }

}
