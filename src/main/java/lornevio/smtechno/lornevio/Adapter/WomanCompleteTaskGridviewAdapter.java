/*
 * Fills a grid with completed-task dates shown day-first. A tap opens CIDCompleteTaskActivity and
 * passes the tapped date as the "TaskDate" extra in the same day-month-year form. A stored value
 * like "2019-03-05T00:00:00" appears as "05-03-2019".
 */
package lornevio.smtechno.lornevio.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import lornevio.smtechno.lornevio.CIDCompleteTaskActivity;
import lornevio.smtechno.lornevio.R;

import java.util.ArrayList;

public class WomanCompleteTaskGridviewAdapter extends ArrayAdapter<String> {
    LinearLayout l1;
    ArrayList<String> ALWomanTaskDate = new ArrayList<String>();
    private final Activity context;


    public WomanCompleteTaskGridviewAdapter(Activity context, ArrayList<String> ALWomanTaskDate) {
        super(context, R.layout.taskdate_gridview_item, ALWomanTaskDate);
        this.context = context;
        this.ALWomanTaskDate = ALWomanTaskDate;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new row is inflated on each call, and the recycled view argument is not reused.
        View rowView = context.getLayoutInflater().inflate(R.layout.taskdate_gridview_item, null, true);

        // l1 is a field that is overwritten on every call. The listener is attached at once to the
        // row just built, so each row keeps its own handler.
        l1 = (LinearLayout) rowView.findViewById(R.id.ll);
        final TextView d = (TextView) rowView.findViewById(R.id.date);

        l1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, CIDCompleteTaskActivity.class);
                // The click reverses the dash-separated parts of the stored day, e.g.
                // "2019-03-05T00:00:00" becomes "05-03-2019". A blank cell gives "".
                String s = ALWomanTaskDate.get(position).split("T")[0];
                String[] dob = s.split("-");
                String strTaskDate = dob.length < 3 ? "" : dob[2] + "-" + dob[1] + "-" + dob[0];
                i.putExtra("TaskDate", strTaskDate);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });
        String strDate = ALWomanTaskDate.get(position).toString();
        // Blank and "null" dates show as empty. Any other value needs at least three
        // dash-separated parts before the "T", or the index lookup below throws.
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
}
