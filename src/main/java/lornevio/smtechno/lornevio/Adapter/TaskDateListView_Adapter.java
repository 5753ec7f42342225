/*
 * Shows one line of text per row in a RecyclerView, and each row opens CIDEntryTaskActivity when
 * clicked. The row count is the size of ALDate, while the text comes from AlEmpName at the same
 * index, so AlEmpName must be at least as long as ALDate. The click passes no extras, so every row
 * opens the same screen.
 */
package lornevio.smtechno.lornevio.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lornevio.smtechno.lornevio.CIDEntryTaskActivity;
import lornevio.smtechno.lornevio.R;

import java.util.ArrayList;

public class TaskDateListView_Adapter extends RecyclerView.Adapter<TaskDateListView_Adapter.ViewHolder> {

    ArrayList<String> AlEmpName = new ArrayList<String>();
    ArrayList<String> ALDate = new ArrayList<String>();
    ArrayList<String> ALInTime = new ArrayList<String>();
    ArrayList<String> ALInAddress = new ArrayList<String>();
    ArrayList<String> ALOutTime = new ArrayList<String>();
    ArrayList<String> ALOutAddress = new ArrayList<String>();
    ArrayList<String> ALTotalTime = new ArrayList<String>();
    private Context context;



    /**
     * The caller's list objects are kept as they are, so later changes to them appear on the next
     * bind.
     */
    public  TaskDateListView_Adapter(Context context,ArrayList<String> taskdata, ArrayList<String> date,
                                     ArrayList<String>intime, ArrayList<String> inadress,
                                     ArrayList<String>outtime, ArrayList<String> outaddress,
                                     ArrayList<String>totaltime) {

                this.context=context;
                this.AlEmpName=taskdata;
                this.ALDate=date;
                this.ALInTime=intime;
                this.ALInAddress=inadress;
                this.ALOutTime=outtime;
                this.ALOutAddress=outaddress;
                this.ALTotalTime=totaltime;

    }

    @Override
    public TaskDateListView_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.taskdate_recycler_item, parent, false);
        TaskDateListView_Adapter.ViewHolder vh = new TaskDateListView_Adapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final TaskDateListView_Adapter.ViewHolder holder, final int i) {

        // The literal text "null" marks a missing value and is shown as an empty row.
        if (AlEmpName.get(i).toString().equals("null")) {
            holder.txtEmpName.setText("");
        } else {
            holder.txtEmpName.setText(AlEmpName.get(i));
        }


        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Intent i= new Intent(context, CIDEntryTaskActivity.class);
                // NEW_TASK is needed because the adapter holds only a Context, and starting an
                // activity from a non-Activity context requires it.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

            }
        });
    }


    @Override
    public int getItemCount() {
        return ALDate.size();
    }
    /**
     * Finds the row views once per inflated taskdate_recycler_item layout, the same layout and ids
     * the rejected-task list uses.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtDate;
        public TextView txtEmpName;
        public LinearLayout ll;
        public ImageView imgview;
        public ViewHolder(View v) {
            super(v);
            txtEmpName = (TextView) v.findViewById(R.id.item_name_tv);
            ll = (LinearLayout) v.findViewById(R.id.ll);
            imgview = (ImageView) v.findViewById(R.id.imgview);
        }
    }
}
