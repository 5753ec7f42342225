package lornevio.smtechno.lornevio.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import lornevio.smtechno.lornevio.CIDAgentRejectTaskActivity;
import lornevio.smtechno.lornevio.R;

import java.util.ArrayList;

/**
 * Grid adapter over task date strings, one cell per entry; clicking a cell opens the rejected-task
 * screen for that date.
 */
public class RejectTaskGridviewAdapter extends ArrayAdapter<String> {

    private final Activity context;
    ArrayList<String> ALTaskDate = new ArrayList<String>();
    LinearLayout layout;

    public RejectTaskGridviewAdapter(Activity context,ArrayList<String>taskdate) {

        super(context, R.layout.taskdate_gridview_item, taskdate);

        this.context=context;
        this.ALTaskDate=taskdate;

    }

    public View getView(final int position, View view, ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();

        View rowView=inflater.inflate(R.layout.taskdate_gridview_item, null, true);
        layout=(LinearLayout)rowView.findViewById(R.id.ll);
        TextView dateView = (TextView) rowView.findViewById(R.id.date);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i= new Intent(context, CIDAgentRejectTaskActivity.class);
                // The raw value is cut at "T", split on "-" and its three parts are reversed, so a
                // yyyy-MM-dd value is passed on as dd-MM-yyyy under "TaskDate"; a blank cell passes "".
                String[] strings=ALTaskDate.get(position).split("T")[0].split("-");
                i.putExtra("TaskDate",strings.length<3?"":strings[2]+"-"+strings[1]+"-"+strings[0]);

                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });
        // A missing date arrives as the literal text "null" (or "" from the callers) and is shown
        // as a blank cell.
        if (ALTaskDate.get(position).toString().equals("null") || ALTaskDate.get(position).isEmpty())
        {
            dateView.setText("");
        }
        else {


            // Only the part before "T" is kept, so "yyyy-MM-ddT..." is displayed as "dd-MM-yyyy".
            String[] strings=ALTaskDate.get(position).split("T");
            String[] strings1=strings[0].split("-");
            dateView.setText(strings1[2]+"-"+strings1[1]+"-"+strings1[0]);

        }

        return rowView;

    }


}
