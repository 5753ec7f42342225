/*
 * Lists completed tasks in a RecyclerView, one row per index across fifteen parallel string lists
 * supplied by the caller. Each row shows the task description with the ALPSName value in brackets,
 * and the ALDescription text in a second field below it. Rows have no click handling. Binding
 * reads only ALTaskDescription, ALPSName and ALDescription, and the row count comes from
 * ALAgentID.
 */
package lornevio.smtechno.lornevio.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import lornevio.smtechno.lornevio.R;

import java.util.ArrayList;

//This adapter is Show Completed Task List.
public class CompleteTaskListView_Adapter extends RecyclerView.Adapter<CompleteTaskListView_Adapter.ViewHolder>
{
    /**
     * Static, so each new adapter replaces the value for all instances.
     */
    private static Context context;

    /**
     * The lists are indexed together by row position. Because the count comes from ALAgentID, the
     * three lists read during binding must each have at least that many entries.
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
    ArrayList<String> ALStatus = new ArrayList<>();
    ArrayList<String> ALPSName = new ArrayList<>();
    ArrayList<String> ALAttachmentType = new ArrayList<>();
    ArrayList<String> ALAttachment = new ArrayList<>();
    ArrayList<String> ALCompletionDate = new ArrayList<>();

    /**
     * status comes before psname here, the reverse of the accepted-task adapter, so callers must
     * follow this order or the two lists swap roles.
     */
    public CompleteTaskListView_Adapter(Context context,
                                        ArrayList<String> taskdetailid, ArrayList<String> taskid, ArrayList<String> taskdescription, ArrayList<String> taskdate,ArrayList<String> agentid,
                                        ArrayList<String> agentname, ArrayList<String> fopcode, ArrayList<String> desc, ArrayList<String> reasonid,ArrayList<String> reason,
                                        ArrayList<String> status, ArrayList<String> psname, ArrayList<String> atttype,ArrayList<String> att,ArrayList<String> compdate)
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
        this.ALStatus = status;
        this.ALPSName = psname;
        this.ALAttachmentType = atttype;
        this.ALAttachment = att;
        this.ALCompletionDate = compdate;
    }

    /**
     * Finds the row's two text fields and its layout once per created row; binding then only sets
     * text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView txtDate, txtEmpName, txtTask;
        public LinearLayout ll;

        public ViewHolder(View v)
        {
            super(v);

            txtEmpName = v.findViewById(R.id.item_name_tv);
            txtTask = v.findViewById(R.id.task);
            ll = v.findViewById(R.id.ll);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.completetask_recycler_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {

        // The literal text "null" blanks the first line and hides the ALPSName value as well; an
        // empty description still shows "(" + name + ")".
        if (ALTaskDescription.get(position).toString().equals("null"))
        {
            holder.txtEmpName.setText("");
        }
        else {
            holder.txtEmpName.setText(ALTaskDescription.get(position)+"("+ALPSName.get(position)+")");
        }

        // Checked separately from the first line, so either line can be blank while the other
        // shows text.
        if (ALDescription.get(position).toString().equals("null"))
        {
            holder.txtTask.setText("");
        }
        else {
            holder.txtTask.setText(ALDescription.get(position));
        }

    }

    @Override
    public int getItemCount()
    {
        // The row count comes from ALAgentID, not from ALTaskDetailID as in the accepted-task
        // adapter.
        return ALAgentID.size();
    }

}
