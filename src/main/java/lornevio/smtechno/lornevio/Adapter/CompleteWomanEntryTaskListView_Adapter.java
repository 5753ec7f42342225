/*
 * Lists completed task entries from thirteen parallel "Woman" string lists in a RecyclerView,
 * using the same row layout as the completed-task adapter. Each row shows the task description
 * with the ALWomanPSName value in brackets, and the ALWomanDescription text below it. The text
 * "null" in either field is shown as empty. Rows have no click handling; binding reads only those
 * three lists, and the count comes from ALWomanID.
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

public class CompleteWomanEntryTaskListView_Adapter extends RecyclerView.Adapter<CompleteWomanEntryTaskListView_Adapter.ViewHolder>
{
    /**
     * Static field, so every instance shares it, and the most recent constructor call sets it.
     */
    private static Context context;

    /**
     * The lists are indexed together by row position. Because the count is taken from ALWomanID,
     * ALWomanTaskDescription, ALWomanPSName and ALWomanDescription each need at least that many
     * entries, or binding throws IndexOutOfBoundsException.
     */
    ArrayList<String> ALWomanTaskID = new ArrayList<>();
    ArrayList<String> ALWomanID = new ArrayList<>();
    ArrayList<String> ALWomanName = new ArrayList<>();
    ArrayList<String> ALWomanBuckleNo = new ArrayList<>();
    ArrayList<String> ALWomanTaskDescription = new ArrayList<>();
    ArrayList<String> ALWomanTaskDate = new ArrayList<>();
    ArrayList<String> ALWomanDescription = new ArrayList<>();
    ArrayList<String> ALWomanAttachmentType = new ArrayList<>();
    ArrayList<String> ALWomanAttachment = new ArrayList<>();
    ArrayList<String> ALWomanReasonID = new ArrayList<>();
    ArrayList<String> ALWomanReason = new ArrayList<>();
    ArrayList<String> ALWomanStatus = new ArrayList<>();
    ArrayList<String> ALWomanPSName = new ArrayList<>();


    /**
     * The parameter names match the fields, so each assignment needs "this." to reach the field;
     * the lists are stored by reference, not copied.
     */
    public CompleteWomanEntryTaskListView_Adapter(Context context,
                                        ArrayList<String>ALWomanTaskID,
                                        ArrayList<String>ALWomanID,
                                        ArrayList<String>ALWomanName,
                                        ArrayList<String>ALWomanBuckleNo,
                                        ArrayList<String>ALWomanTaskDescription,
                                        ArrayList<String>ALWomanTaskDate,
                                        ArrayList<String>ALWomanDescription,
                                        ArrayList<String>ALWomanAttachmentType,
                                        ArrayList<String>ALWomanAttachment,
                                        ArrayList<String>ALWomanReasonID,
                                        ArrayList<String>ALWomanReason,
                                        ArrayList<String>ALWomanStatus,
                                        ArrayList<String>ALWomanPSName)
    {
        this.context = context;
        this.ALWomanTaskID = ALWomanTaskID;
        this.ALWomanID = ALWomanID;
        this.ALWomanName = ALWomanName;
        this.ALWomanBuckleNo = ALWomanBuckleNo;
        this.ALWomanTaskDescription = ALWomanTaskDescription;
        this.ALWomanTaskDate = ALWomanTaskDate;
        this.ALWomanDescription = ALWomanDescription;
        this.ALWomanAttachmentType = ALWomanAttachmentType;
        this.ALWomanAttachment = ALWomanAttachment;
        this.ALWomanReasonID = ALWomanReasonID;
        this.ALWomanReason = ALWomanReason;
        this.ALWomanStatus = ALWomanStatus;
        this.ALWomanPSName = ALWomanPSName;
    }

    /**
     * Holds the row's name text, its second text line and its layout, each looked up once per
     * created row.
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

    /**
     * Inflates completetask_recycler_item, the layout the completed-task adapter also uses, so the
     * ids item_name_tv and task must remain in it for both adapters.
     */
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
        // Only the exact text "null" counts as missing; an empty description would still show "("
        // + name + ")".
        if (ALWomanTaskDescription.get(position).toString().equals("null"))
        {
            holder.txtEmpName.setText("");
        }
        else {
            holder.txtEmpName.setText(ALWomanTaskDescription.get(position)+"("+ALWomanPSName.get(position)+")");
        }

        // Checked on its own, so the second line can be blank while the first line shows text.
        if (ALWomanDescription.get(position).toString().equals("null"))
        {
            holder.txtTask.setText("");
        }
        else {
            holder.txtTask.setText(ALWomanDescription.get(position));
        }
    }

    @Override
    public int getItemCount()
    {
        // The count follows ALWomanID while binding reads other lists, so the caller must grow and
        // shrink all of them together.
        return ALWomanID.size();
    }

}
