/*
 * Lists accepted tasks in a RecyclerView, one row per index across fifteen parallel string lists
 * that the caller fills in step. Each row shows the task description followed by the ALPSName
 * value in brackets. Tapping a row copies the value at that index from every list into intent
 * extras, with the task date cut at "T", and opens CIDDocumentActivity. The lists are held by
 * reference, so later changes by the caller appear here once the adapter is notified.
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

import lornevio.smtechno.lornevio.CIDDocumentActivity;
import lornevio.smtechno.lornevio.R;

import java.util.ArrayList;

//This adapter is Show Accepted Task List.
public class AcceptedTaskListView_Adapter extends RecyclerView.Adapter<AcceptedTaskListView_Adapter.ViewHolder>
{
    /**
     * Static, so every instance of this adapter shares it, and it holds the context passed to the
     * most recent constructor; click handlers start activities from it.
     */
    private static Context context;

    /**
     * All fifteen lists are indexed by row position. getItemCount reads only this one, so each
     * other list needs at least as many entries, or binding or clicking a row throws
     * IndexOutOfBoundsException.
     */
    ArrayList<String> ALTaskDetailID = new ArrayList<>();
    ArrayList<String> ALTaskID = new ArrayList<>();
    ArrayList<String> ALTaskDescription = new ArrayList<>();
    ArrayList<String> ALTaskDate = new ArrayList<>();
    ArrayList<String> ALAgentID = new ArrayList<>();
    ArrayList<String> ALAgentName = new ArrayList<>();
    ArrayList<String> ALFOPCode = new ArrayList<>();
    ArrayList<String> ALDescription = new ArrayList<>();
    ArrayList<String> ALReasonID = new ArrayList<>();
    ArrayList<String> ALReason = new ArrayList<>();
    ArrayList<String> ALPSName = new ArrayList<>();
    ArrayList<String> ALStatus = new ArrayList<>();
    ArrayList<String> ALAttachmentType = new ArrayList<>();
    ArrayList<String> ALAttachment = new ArrayList<>();
    ArrayList<String> ALCompletionDate = new ArrayList<>();

    /**
     * Arguments must come in this order, with psname before status; the completed-task adapter
     * takes those two the other way round.
     */
    public AcceptedTaskListView_Adapter(Context context,
                                        ArrayList<String> taskdetailid,ArrayList<String> taskid,ArrayList<String> taskdescription,ArrayList<String> taskdate,ArrayList<String> agentid,
                                        ArrayList<String> agentname, ArrayList<String> fopcode,ArrayList<String> desc, ArrayList<String> reasonid,ArrayList<String> reason,
                                        ArrayList<String> psname, ArrayList<String> status, ArrayList<String> atttype,ArrayList<String> att,ArrayList<String> compdate)
    {
            this.context = context;
            this.ALTaskDetailID = taskdetailid;
            this.ALTaskID = taskid;
            this.ALTaskDescription = taskdescription;
            this.ALTaskDate = taskdate;
            this.ALAgentID = agentid;
            this.ALAgentName = agentname;
            this.ALFOPCode = fopcode;
            this.ALDescription = desc;
            this.ALReasonID = reasonid;
            this.ALReason = reason;
            this.ALPSName = psname;
            this.ALStatus = status;
            this.ALAttachmentType = atttype;
            this.ALAttachment = att;
            this.ALCompletionDate = compdate;
    }

    /**
     * Looks up the row's views once, when the row is created, so that each later bind reuses them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView txtDate, txtEmpName;
        public LinearLayout ll;
        public ImageView imgview;

        public ViewHolder(View v)
        {
            super(v);

            txtEmpName = v.findViewById(R.id.item_name_tv);
            ll = v.findViewById(R.id.ll);
            imgview = v.findViewById(R.id.imgview);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.taskdate_recycler_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {

        // Only the literal text "null" counts as missing, and in that case the ALPSName value is
        // hidden too; an empty description still shows "(" + name + ")".
        if (ALTaskDescription.get(position).toString().equals("null"))
        {
            holder.txtEmpName.setText("");
        }
        else {
            // Example: description "A" and ALPSName "B" display as "A(B)".
            holder.txtEmpName.setText(ALTaskDescription.get(position)+"("+ALPSName.get(position)+")");
        }

        // A new listener is set on each bind and replaces the one left from the row's earlier
        // position; the handler uses the position captured at bind time.
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CIDDocumentActivity.class);
                intent.putExtra("TaskDetailID",ALTaskDetailID.get(position));
                intent.putExtra("TaskID",ALTaskID.get(position));
                intent.putExtra("TaskDescription",ALTaskDescription.get(position));
                // Only the part before "T" is sent, and it stays in year-month-day order, unlike
                // the grid adapters, which reverse it; a value without "T" is sent whole.
                String[] task_date = ALTaskDate.get(position).split("T");
                intent.putExtra("TaskDate",task_date[0]);
                intent.putExtra("ID",ALAgentID.get(position));
                intent.putExtra("Name",ALAgentName.get(position));
                intent.putExtra("Code",ALFOPCode.get(position));
                intent.putExtra("Desc",ALDescription.get(position));
                intent.putExtra("ReasonID",ALReasonID.get(position));
                intent.putExtra("Reason",ALReason.get(position));
                intent.putExtra("Status",ALStatus.get(position));
                intent.putExtra("AttachmentType",ALAttachmentType.get(position));
                intent.putExtra("Attachment",ALAttachment.get(position));
                intent.putExtra("CompDate",ALCompletionDate.get(position));
                // Allows the activity to be started from a Context that may not be an Activity, as
                // the context held here can be.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return ALTaskDetailID.size();
    }

}
