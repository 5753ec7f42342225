/*
 * Shows a grid of task dates for completed tasks, formatted as in the accepted-task grid, and a
 * tap on a cell opens CIDCompleteTaskActivity. Unlike that grid, the reformatted day-month-year
 * date is passed as the "TaskDate" intent extra, and nothing is written to preferences.
 */
package lornevio.smtechno.lornevio.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import lornevio.smtechno.lornevio.CIDCompleteTaskActivity;
import lornevio.smtechno.lornevio.R;

import java.util.ArrayList;

public class CompleteTaskGridviewAdapter  extends ArrayAdapter<String>
{

    /**
     * Needed for its layout inflater in getView, and as the context that starts the activity.
     */
    private final Activity context;

    /**
     * Same list as the superclass holds, so the grid's cell count and these lookups use one index
     * range.
     */
    ArrayList<String> ALTaskDate = new ArrayList<>();

    /**
     * Overwritten by every getView call, so only the latest cell's layout is kept here; each
     * cell's listener is bound directly to its own layout.
     */
    LinearLayout l1;

    public CompleteTaskGridviewAdapter(Activity context, ArrayList<String> taskdate) {
        super(context, R.layout.taskdate_gridview_item, taskdate);
        this.context = context;
        this.ALTaskDate = taskdate;
    }
    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.taskdate_gridview_item, null, true);

        l1 = rowView.findViewById(R.id.ll);

        TextView txtTask = rowView.findViewById(R.id.date);

        l1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CIDCompleteTaskActivity.class);
                // Drops the time after "T" and reverses the three dash-separated parts; a blank
                // cell passes an empty date.
                String[] task_date = ALTaskDate.get(position).split("T")[0].split("-");
                String TaskDate = task_date.length < 3 ? "" : task_date[2] + "-" + task_date[1] + "-" + task_date[0];
                // Example: "YYYY-MM-DDThh:mm:ss" is passed as "DD-MM-YYYY".
                intent.putExtra("TaskDate",TaskDate);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // A missing date arrives as the text "null" (or "" from the callers) and shows as an
        // empty cell.
        if (ALTaskDate.get(position).toString().equals("null") || ALTaskDate.get(position).isEmpty())
        {
            txtTask.setText("");
        }
        else {
            // Reached only for non-empty text other than "null"; the display uses the same
            // reversal as the click path.
            String[] task_date = ALTaskDate.get(position).split("T")[0].split("-");
            txtTask.setText(task_date[2] + "-" + task_date[1] + "-" + task_date[0]);
        }

        return rowView;
    }
};
