/*
 * Lists one day's task entries as rows showing each task's description. A tap opens
 * CIDDocumentActivity with that row's detail ID and task ID. The constructor takes fourteen
 * parallel lists indexed by position. The woman ID list sets the row count, so the description,
 * detail ID and task ID lists read here must be at least as long. A description that is the
 * literal "null" is shown as blank.
 */
package lornevio.smtechno.lornevio.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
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

public class WomanEntryTaskListView_Adapter extends RecyclerView.Adapter<WomanEntryTaskListView_Adapter.ViewHolder> {
    ArrayList<String> ALWomanTaskDetailID = new ArrayList<String>();
    ArrayList<String> ALWomanTaskID = new ArrayList<String>();
    ArrayList<String> ALWomanID = new ArrayList<String>();
    ArrayList<String> ALWomanName = new ArrayList<String>();
    ArrayList<String> ALWomanBuckleNo = new ArrayList<String>();
    ArrayList<String> ALWomanTaskDescription = new ArrayList<String>();
    ArrayList<String> ALWomanTaskDate = new ArrayList<String>();
    ArrayList<String> ALWomanDescription = new ArrayList<String>();
    ArrayList<String> ALWomanAttachmentType = new ArrayList<String>();
    ArrayList<String> ALWomanAttachment = new ArrayList<String>();
    ArrayList<String> ALWomanReasonID = new ArrayList<String>();
    ArrayList<String> ALWomanReason = new ArrayList<String>();
    ArrayList<String> ALWomanStatus = new ArrayList<String>();
    ArrayList<String> ALPSName = new ArrayList<String>();


    /**
     * Static, so every instance shares one context: creating a second adapter replaces the context
     * that the first one uses to start activities.
     */
    private static Context context;

    /**
     * The caller's lists are stored by reference, so edits the caller makes appear once the
     * adapter is notified.
     */
    public WomanEntryTaskListView_Adapter(Context context, ArrayList<String> ALWomanTaskDetailID, ArrayList<String> ALWomanTaskID, ArrayList<String> ALWomanID
            , ArrayList<String> ALWomanName, ArrayList<String> ALWomanBuckleNo, ArrayList<String> ALWomanTaskDescription
            , ArrayList<String> ALWomanTaskDate, ArrayList<String> ALWomanDescription, ArrayList<String> ALWomanAttachmentType
            , ArrayList<String> ALWomanAttachment, ArrayList<String> ALWomanReasonID, ArrayList<String> ALWomanReason
            , ArrayList<String> ALWomanStatus, ArrayList<String> ALPSName) {
        this.context = context;
        this.ALWomanTaskDetailID = ALWomanTaskDetailID;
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
        this.ALPSName = ALPSName;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.taskdate_recycler_item, parent, false);
        // The holder looks up its child views once, so binding does not search the layout again.
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // - get data from your itemsData at this position
        // - replace the contents of the view with that itemsData

        String s = ALWomanTaskDescription.get(position).toString();
        // A description equal to the literal "null" gives an empty row label.
        if (s.equals("null")) {
            holder.txtEmpName.setText("");
        } else {
            // The description is written into txtEmpName, the view with id item_name_tv.
            holder.txtEmpName.setText(ALWomanTaskDescription.get(position));
        }

        // position is captured as final, so the IDs sent are those of the row bound here.
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, CIDDocumentActivity.class);
                i.putExtra("WomanTaskDetailID", ALWomanTaskDetailID.get(position));
                i.putExtra("WomanTaskID", ALWomanTaskID.get(position));
                // NEW_TASK lets startActivity work even when the stored context is not an
                // Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });
    }


    @Override
    public int getItemCount() {

        // The count comes from the woman ID list rather than the description list, so the two must
        // be the same length.
        return ALWomanID.size();
    }


    /**
     * Caches the label, the row layout and the image view found in taskdate_recycler_item.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtDate;
        public TextView txtEmpName;
        public LinearLayout ll;
        public ImageView imgview;

        public ViewHolder(final View view) {
            super(view);
            txtEmpName = (TextView) view.findViewById(R.id.item_name_tv);
            ll = (LinearLayout) view.findViewById(R.id.ll);
            imgview = (ImageView) view.findViewById(R.id.imgview);
        }

    }
}
