/*
 * Lists rejected tasks and lets the user accept one again. Each bound row shows the task
 * description, PS name and reason taken from parallel lists. Clicking a row stores its
 * TaskDetailID in a shared field and opens a popup, whose accept button picks the agent or CWPO
 * request from the stored UserType. Either request runs as an AsyncTask that checks the network
 * first, posts to the static URL plus a method name, and keeps the reply text in strResponse. On
 * the exact success message it restarts CIDNavigationActivity as a fresh task; URL is only filled
 * in onCreateViewHolder, so a row must have been created before any request is built.
 */
package lornevio.smtechno.lornevio.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import lornevio.smtechno.lornevio.CIDNavigationActivity;
import lornevio.smtechno.lornevio.DialogHandler;
import lornevio.smtechno.lornevio.JSONParser;
import lornevio.smtechno.lornevio.R;
import lornevio.smtechno.lornevio.URL;

import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Adapter over parallel lists, where index i of every list describes the same rejected task. The
 * row count comes from ALTaskDetailID, so ALTaskDescription, ALPSName and ALReason must be at
 * least that long.
 */
public class RejectedTaskListView_Adapter extends RecyclerView.Adapter<RejectedTaskListView_Adapter.ViewHolder> {

    /**
     * The constructor keeps the caller's own list objects, so changes the caller makes show on the
     * next bind, though adding or removing rows still needs the caller to notify the adapter.
     */
    ArrayList<String> ALTaskDetailID = new ArrayList<String>();
    ArrayList<String> ALTaskID = new ArrayList<String>();
    ArrayList<String> ALTaskDescription = new ArrayList<String>();
    ArrayList<String> ALTaskDate = new ArrayList<String>();
    ArrayList<String> ALAgentID = new ArrayList<String>();
    ArrayList<String> ALAgentName = new ArrayList<String>();
    ArrayList<String> ALFOPCode = new ArrayList<String>();
    ArrayList<String> ALDescription = new ArrayList<String>();
    ArrayList<String> ALReasonID = new ArrayList<String>();
    ArrayList<String> ALReason = new ArrayList<String>();
    ArrayList<String> ALStatus = new ArrayList<String>();
    ArrayList<String> ALPSName = new ArrayList<String>();
    ArrayList<String> ALAttachmentType = new ArrayList<String>();
    ArrayList<String> ALAttachment = new ArrayList<String>();
    ArrayList<String> ALCompletionDate = new ArrayList<String>();
    /**
     * Static, so every instance shares the context of the adapter built last; the popup, the
     * network check, preferences, toasts and the navigation start all go through it.
     */
    private static Context context;
    /**
     * Appended to URL to form the agent and the CWPO endpoints.
     */
    private static final String METHOD_NAME_Set_Agent_Task_Accept_Or_Not = "Set_Agent_Task_Accept_Or_Not";
    private static final String METHOD_NAME_Set_CWPO_Task_Accept_Or_Not = "Set_CWPO_Task_Accept_Or_Not";

    /**
     * Set on each row click and read later by the background task started from that row's popup,
     * so it holds the id of the row clicked most recently.
     */
    String strTaskDetailID;
    JSONObject json;
    /**
     * Written by doInBackground and read by onPostExecute; the reply travels through this field
     * because the task's result is always null.
     */
    String strResponse;
    ImageView btnAccept;
    /**
     * Static base address, empty until onCreateViewHolder copies url.URL into it; a request can
     * only follow a click on a created row, so by then it has been set.
     */
    public static String URL = "";
    URL url = new URL();
    public  RejectedTaskListView_Adapter(Context context,ArrayList<String> taskdetailID, ArrayList<String> taskID,
                                        ArrayList<String>taskDescription,
                                        ArrayList<String> taskDate, ArrayList<String> agentID,
                                        ArrayList<String>agentName, ArrayList<String> FOPCode,
                                        ArrayList<String>description, ArrayList<String> reasonID,
                                        ArrayList<String>reason, ArrayList<String> status,
                                        ArrayList<String>psname, ArrayList<String> attachmentType,
                                        ArrayList<String>attachment, ArrayList<String> completionDate){

        this.context=context;
        this.ALTaskDetailID=taskdetailID;
        this.ALTaskID=taskID;
        this.ALTaskDescription=taskDescription;
        this.ALTaskDate=taskDate;
        this.ALAgentID=agentID;
        this.ALAgentName=agentName;
        this.ALFOPCode=FOPCode;
        this.ALDescription=description;
        this.ALReasonID=reasonID;
        this.ALReason=reason;
        this.ALStatus=status;
        this.ALPSName=psname;
        this.ALAttachmentType=attachmentType;
        this.ALAttachment=attachment;
        this.ALCompletionDate=completionDate;

    }

    @Override
    public RejectedTaskListView_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.taskdate_recycler_item, parent, false);
        // The instance is not kept; this runs when rows are created, before any click can lead to
        // onPreExecute showing the static DialogHandler.iosDialog.
        new DialogHandler(context);
        URL = url.URL;
        RejectedTaskListView_Adapter.ViewHolder vh = new RejectedTaskListView_Adapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final RejectedTaskListView_Adapter.ViewHolder holder, final int i) {

        // The literal text "null" blanks the whole row, reason included; otherwise description
        // "Survey", PS name "North" and reason "Late" read "Survey(North)" with "Late" on a second
        // line.
        if (ALTaskDescription.get(i).toString().equals("null")) {
            holder.txtEmpName.setText("");
        } else {
            holder.txtEmpName.setText(ALTaskDescription.get(i) + "(" +ALPSName.get(i)+ ")");
            holder.txtEmpName.append("\n" + ALReason.get(i));
        }


        // A new listener is made on each bind and captures this position i, so the click reads the
        // id of the row as it was bound.
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                strTaskDetailID=ALTaskDetailID.get(i);
                // A fresh popup is built per click; touches outside do not close it, so it ends
                // only through the accept or close button.
                final Dialog pd = new Dialog(context);
                pd.setCanceledOnTouchOutside(false);
                pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                pd.setContentView(R.layout.activity_popup_reject_to_accept);

               btnAccept = (ImageView) pd.findViewById(R.id.btnAccept);
                LinearLayout Linear = (LinearLayout) pd.findViewById(R.id.LinReason);
                btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // UserType "Agent" sends the agent request; every other value, including
                        // the "" default when none is stored, sends the CWPO request.
                        SharedPreferences preferences = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
                        String strUserType=preferences.getString("UserType", "").toString();
                        if(strUserType.equals("Agent"))
                        {
                        SET_Accept(true);
                        }
                        else
                        {
                            SET_CWPO_Accept(true);
                        }

                        // The popup closes at once; the request carries on in the background and
                        // reports back through toasts.
                        pd.dismiss();

                    }
                });

                ImageView imgclose = (ImageView) pd.findViewById(R.id.imgclose);
                imgclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        pd.dismiss();
                    }
                });

                pd.show();

            }
        });
    }

    /**
     * Starts the request only when an active network reports both available and connected;
     * otherwise a short toast is shown and nothing is sent.
     */
    void SET_Accept(boolean bool) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isAvailable() && ni.isConnected()) {
            RejectedTaskListView_Adapter.SET_Accept_Task obj = new RejectedTaskListView_Adapter.SET_Accept_Task();
            obj.execute();
        } else {
            Toast.makeText(context, "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Same network gate as SET_Accept, starting the CWPO task instead.
     */
    void SET_CWPO_Accept(boolean bool) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isAvailable() && ni.isConnected()) {
            SET_CWPO_Accept_Task obj = new SET_CWPO_Accept_Task();
            obj.execute();
        } else {
            Toast.makeText(context, "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }

    }
    /*****************************
     * Marks a rejected agent task as accepted
     ******************************/
    class SET_Accept_Task extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            try {
                // An exception while showing the shared dialog is printed, and the request still
                // goes ahead.
                DialogHandler.iosDialog.show();
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }

        protected JSONObject doInBackground(String... args) {
            try {
                // Preparing post params
                SharedPreferences preferences = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
                // The stored UserID, or "" if missing, is sent as AgentID together with the
                // clicked row's id, an empty ReasonID and Status "Accept".
                String strUserID=preferences.getString("UserID", "").toString();
                HashMap<String, String> Value = new HashMap<String, String>();
                Value.put("AgentID", strUserID);
                Value.put("TaskDetailID", strTaskDetailID);
                Value.put("ReasonID", "");
                Value.put("Status","Accept");
                // A null reply leaves strResponse as it was; any exception here is printed, and
                // the task still moves on to onPostExecute.
                JSONObject json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Set_Agent_Task_Accept_Or_Not, "POST", Value);
                if (json != null)

                {

                    strResponse = json.toString();

                }
            } catch (Exception ex) {

                ex.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject result) {
            try {
                // The dialog is hidden before the check, so it goes away whichever branch runs.
                DialogHandler.iosDialog.hide();
                // Success is matched on the exact serialized reply, so an extra key or any other
                // text takes the "Not Accept" branch; if strResponse is null the call throws, the
                // exception is printed and no toast appears.
                if (strResponse.toString().equals("{\"ResponseMessage\":\"Successfully Updated\"}")) {
                    TastyToast.makeText(context, "Accepted successfully", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                    // NEW_TASK with CLEAR_TASK drops the activities already in the task, so the
                    // navigation screen starts a fresh stack; NEW_TASK is also what allows a start
                    // from a non-Activity context.
                    Intent i = new Intent(context, CIDNavigationActivity.class);
                    // set the new task and clear flags
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(i);
                } else {
                    TastyToast.makeText(context, "Not Accept", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
            }
            catch (Exception ex)
            {

                ex.printStackTrace();
            }

        }
    }
    /*****************************
     * Marks a rejected CWPO task as accepted
     ******************************/
    class SET_CWPO_Accept_Task extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            try {
                DialogHandler.iosDialog.show();
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }

        protected JSONObject doInBackground(String... args) {
            try {
                // Preparing post params
                SharedPreferences preferences = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
                // Same flow as the agent task, but the user id is sent as CWPOID and the row id as
                // CWPOTaskDetailID to the CWPO method.
                String strUserID=preferences.getString("UserID", "").toString();
                HashMap<String, String> Value = new HashMap<String, String>();
                Value.put("CWPOID", strUserID);
                Value.put("CWPOTaskDetailID", strTaskDetailID);
                Value.put("ReasonID", "");
                Value.put("Status","Accept");
                JSONObject json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Set_CWPO_Task_Accept_Or_Not, "POST", Value);
                if (json != null)

                {

                    strResponse = json.toString();

                }
            } catch (Exception ex) {

                ex.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject result) {
            try {
                DialogHandler.iosDialog.hide();
                // Same exact-text success check, toast and navigation as the agent task.
                if (strResponse.toString().equals("{\"ResponseMessage\":\"Successfully Updated\"}")) {
                    TastyToast.makeText(context, "Accepted successfully", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                    Intent i = new Intent(context, CIDNavigationActivity.class);
                    // set the new task and clear flags
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(i);
                } else {
                    TastyToast.makeText(context, "Not Accept", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
            }
            catch (Exception ex)
            {

                ex.printStackTrace();
            }

        }
    }


    @Override
    public int getItemCount() {
        // An empty ALTaskDetailID shows no rows, so no popup or request can start.
        return ALTaskDetailID.size();
    }
    /**
     * Finds the row views once per inflated taskdate_recycler_item layout, so binding only sets
     * text and listeners.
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
