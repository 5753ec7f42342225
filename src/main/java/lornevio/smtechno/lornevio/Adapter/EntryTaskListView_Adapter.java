/*
 * Lists tasks as RecyclerView rows and lets the user accept or reject each one through a popup
 * dialog that posts the decision to a web service. Rows are bound from fifteen parallel lists
 * indexed by the same position, and only the task detail ID, description and police station lists
 * are read here. Tapping a row stores its task detail ID in an adapter field and builds the
 * dialog. Rejecting first loads reasons into the spinner through GET_Reason_Task, and accept or
 * submit then starts one of four tasks, chosen by the UserType saved in the UserData preferences.
 * The tasks read and write the adapter's fields (strTaskDetailID, strReasonID, spnReason,
 * DeclinedResponse) rather than AsyncTask parameters, so they act on whichever dialog was opened
 * last.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EntryTaskListView_Adapter extends RecyclerView.Adapter<EntryTaskListView_Adapter.ViewHolder> {

    private Context context;
    /**
     * Static base address, set from url.URL in onCreateViewHolder; each task appends a method name
     * to it, e.g. URL + "Reason_Master". Rows must be created before any row can be tapped, so the
     * address is in place before any request starts. Being static, it is shared by every instance
     * of this adapter.
     */
    public static String URL = "";
    URL url = new URL();

    /**
     * Web method names; each is appended to URL to form the full request address.
     */
    private static final String METHOD_NAME_Reason_Master = "Reason_Master";
    private static final String METHOD_NAME_Set_Agent_Task_Accept_Or_Not = "Set_Agent_Task_Accept_Or_Not";
    private static final String METHOD_NAME_Set_CWPO_Task_Accept_Or_Not = "Set_CWPO_Task_Accept_Or_Not";


    /**
     * These empty lists are replaced in the constructor by the caller's lists. Only the references
     * are stored, so changes the caller makes to those lists show here.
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
    ArrayList<String> ALPoliceStation = new ArrayList<String>();
    ArrayList<String> ALStatus = new ArrayList<String>();
    ArrayList<String> ALAttachmentType = new ArrayList<String>();
    ArrayList<String> ALAttachment = new ArrayList<String>();
    ArrayList<String> ALCompletionDate = new ArrayList<String>();


    // Insertion order keeps reason IDs and names aligned by spinner position
    HashMap<String, String> HasReasonID = new LinkedHashMap<String, String>();
    /**
     * Keyed and valued by the reason text; GET_Reason_Task reads only its values, in insertion
     * order, to build ALSpnReason.
     */
    HashMap<String, String> HasReasonName = new LinkedHashMap<String, String>();

    /**
     * Spinner data, rebuilt on each reason load. After GET_Reason_Task finishes, index 0 holds the
     * placeholder ("0", "--Select Reason--") and index n holds reply reason n-1, so a spinner
     * position indexes straight into the ID list.
     */
    ArrayList<String> ALSpnReasonID = new ArrayList<String>();
    ArrayList<String> ALSpnReason = new ArrayList<String>();


    JSONObject json;
    /**
     * Hand-off values between the dialog listeners and the background tasks: strTaskDetailID is
     * set on row tap, strReasonID on spinner selection, reasonResponse by GET_Reason_Task, and
     * DeclinedResponse by each accept or reject task.
     */
    String reasonResponse, DeclinedResponse, strTaskDetailID, strReasonID;


    /**
     * Views of the dialog opened most recently; they are reassigned on every row tap, so
     * GET_Reason_Task fills the spinner of the latest dialog.
     */
    Button btnsubmit;
    ImageView btnAccept, btnReject;
    Spinner spnReason;


    /**
     * getItemCount uses the size of AL_TaskDetailID, and binding reads AL_TaskDescription and
     * AL_PoliceStation at the same position, so those lists must be at least as long.
     */
    public EntryTaskListView_Adapter(Context context, ArrayList<String> AL_TaskDetailID, ArrayList<String> AL_TaskID,
                                     ArrayList<String> AL_TaskDescription, ArrayList<String> AL_TaskDate,
                                     ArrayList<String> AL_AgentID, ArrayList<String> AL_AgentName,
                                     ArrayList<String> AL_FOPCode, ArrayList<String> AL_Description,
                                     ArrayList<String> AL_ReasonID, ArrayList<String> AL_Reason,
                                     ArrayList<String> AL_PoliceStation, ArrayList<String> AL_Status,
                                     ArrayList<String> AL_AttachmentType, ArrayList<String> AL_Attachment, ArrayList<String> AL_CompletionDate) {
        this.context = context;
        this.ALTaskDetailID = AL_TaskDetailID;
        this.ALTaskID = AL_TaskID;
        this.ALTaskDescription = AL_TaskDescription;
        this.ALTaskDate = AL_TaskDate;
        this.ALAgentID = AL_AgentID;
        this.ALAgentName = AL_AgentName;
        this.ALFOPCode = AL_FOPCode;
        this.ALDescription = AL_Description;
        this.ALReasonID = AL_ReasonID;
        this.ALReason = AL_Reason;
        this.ALPoliceStation = AL_PoliceStation;
        this.ALStatus = AL_Status;
        this.ALAttachmentType = AL_AttachmentType;
        this.ALAttachment = AL_Attachment;
        this.ALCompletionDate = AL_CompletionDate;
    }


    /**
     * Looks up the row's text view, clickable container and image view once per inflated row, so
     * binding does not search the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtEmpName;
        public TextView txtDate;
        public LinearLayout ll;
        public ImageView imgview;

        public ViewHolder(View v) {
            super(v);
            txtEmpName = (TextView) v.findViewById(R.id.item_name_tv);
            ll = (LinearLayout) v.findViewById(R.id.ll);
            imgview = (ImageView) v.findViewById(R.id.imgview);

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against the parent so its layout params apply, with attachToRoot false because
        // RecyclerView adds the view itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.taskdate_recycler_item, parent, false);
        DialogHandler dialogHandler = new DialogHandler(context);
        // Refreshes the static base address each time a holder is created, which is before any row
        // can be tapped.
        URL = url.URL;
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        // Missing values arrive as the literal text "null", and such rows show blank. Otherwise
        // the description is followed by the station in brackets, e.g. "Theft" at "Central" shows
        // as "Theft(Central)".
        if (ALTaskDescription.get(position).toString().equals("null")) {
            holder.txtEmpName.setText("");
        } else {
            holder.txtEmpName.setText(ALTaskDescription.get(position) + "(" + ALPoliceStation.get(position) + ")");


        }
        // The listener captures the position of this bind. A tap copies that row's task detail ID
        // into strTaskDetailID, which the accept and reject tasks read later on their background
        // thread.
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strTaskDetailID = ALTaskDetailID.get(position);
                final Dialog dialog = new Dialog(context);
                // Outside touches do not close the dialog; it closes only through the close icon,
                // accept, or a submit with a reason chosen.
                dialog.setCanceledOnTouchOutside(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_popup_accept_declined);


                spnReason = (Spinner) dialog.findViewById(R.id.spnReason);
                btnAccept = (ImageView) dialog.findViewById(R.id.btnAccept);
                btnReject = (ImageView) dialog.findViewById(R.id.btnReject);
                btnsubmit = (Button) dialog.findViewById(R.id.btnsubmit);


                final LinearLayout LinReason =(LinearLayout)dialog.findViewById(R.id.LinReason);
                // Here position is the spinner's, not the row's. It indexes ALSpnReasonID, which
                // lines up with the spinner's list: position 0 gives the placeholder "0", and
                // position 2 gives the ID of the second reason in the reply.
                spnReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        strReasonID = ALSpnReasonID.get(position);
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });


                btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // UserType "Agent" selects the agent endpoint. Any other value, including
                        // a missing key that reads as the empty default, goes to the CWPO
                        // endpoint.
                        SharedPreferences preferences = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
                        if (preferences.getString("UserType", "").toString().equals("Agent")) {
                            SET_Accept(true);
                        } else {
                            SET_CWPO_Accept(true);
                        }
                        // Dismissed at once; the outcome appears later as the task's toast, not in
                        // this dialog.
                        dialog.dismiss();
                    }
                });
                btnReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Starts the reason load and reveals the reason section at the same time.
                        // The spinner stays empty until GET_Reason_Task's onPostExecute sets its
                        // adapter, and stays empty if the network check fails.
                        GET_Reason(true);
                        LinReason.setVisibility(View.VISIBLE);
                    }
                });

                btnsubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Position 0 is the "--Select Reason--" placeholder, so submitting with it
                        // only shows an error toast and keeps the dialog open.
                        if (spnReason.getSelectedItemPosition() == 0) {
                            TastyToast.makeText(context, "Please select reason", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                        } else {

                            // Same user-type split as accept, choosing the agent or the CWPO
                            // reject task; the reason from strReasonID is sent with it.
                            SharedPreferences preferences = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
                            if (preferences.getString("UserType", "").toString().equals("Agent")) {
                                SET_Declined(true);
                            } else {
                                SET_CWPO_Declined(true);
                            }
                            dialog.dismiss();
                        }
                    }
                });


                // The close icon dismisses the dialog without sending anything.
                ImageView imgclose = (ImageView) dialog.findViewById(R.id.imgclose);
                imgclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * Checks for a network that is available and connected before starting the reason load. With
     * no active network, getActiveNetworkInfo gives null and only a short toast appears.
     */
    void GET_Reason(boolean isConnect) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            new GET_Reason_Task().execute();
        } else {
            Toast.makeText(context, "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same network guard, here for the agent reject task; the five launchers differ only in which
     * task they start.
     */
    void SET_Declined(boolean isConnect) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            new SET_Declined_Task().execute();
        } else {
            Toast.makeText(context, "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Network guard for the agent accept task.
     */
    void SET_Accept(boolean isConnect) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            new SET_Accept_Task().execute();
        } else {
            Toast.makeText(context, "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Network guard for the CWPO accept task.
     */
    void SET_CWPO_Accept(boolean isConnect) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            new SET_CWPO_Accept_Task().execute();
        } else {
            Toast.makeText(context, "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Network guard for the CWPO reject task.
     */
    void SET_CWPO_Declined(boolean isConnect) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            new SET_CWPO_Declined_Task().execute();
        } else {
            Toast.makeText(context, "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Loads the reason master list. Its results travel through the fields ALSpnReasonID,
     * ALSpnReason and reasonResponse, not through the returned value, which is always null.
     */
    class GET_Reason_Task extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {

            try {
                // Shows the progress dialog held statically by DialogHandler; any exception is
                // printed and the load still goes on.
                DialogHandler.iosDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            try {
                // Cleared first so that loading reasons again rebuilds the lists instead of
                // appending to the previous ones.
                ALSpnReasonID.clear();
                ALSpnReason.clear();
                HashMap<String, String> param = new HashMap<String, String>();
                Log.d("request", "starting");
                // Posts with no parameters. The reply is stored in the json field, not a local.
                json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Reason_Master, "POST", param);
                if (json != null) {
                    Log.d("JSON result", json.toString());
                    // Kept as text so that onPostExecute can compare it with the server's no-data
                    // reply.
                    reasonResponse = json.toString();
                    try {
                        // Each element of "Table" gives a ReasonID and a Reason. Each map stores
                        // the value as both key and value, and a key seen again keeps its first
                        // position.
                        JSONArray jsonArray1 = json.getJSONArray("Table");
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            JSONObject json_obj = jsonArray1.getJSONObject(i);
                            HasReasonID.put(json_obj.getString("ReasonID").toString(), json_obj.getString("ReasonID").toString());
                            HasReasonName.put(json_obj.getString("Reason").toString(), json_obj.getString("Reason").toString());
                        }

                        // Copies the values in insertion order. The literal "null" is still added,
                        // as an empty entry, so it keeps its position.
                        for (Map.Entry entry_ID : HasReasonID.entrySet()) {
                            if (entry_ID.getValue().toString().equals("null")) {
                                ALSpnReasonID.add("");
                            } else {
                                ALSpnReasonID.add(entry_ID.getValue().toString());
                            }
                        }

                        for (Map.Entry entry_Name : HasReasonName.entrySet()) {
                            if (entry_Name.getValue().toString().equals("null")) {
                                ALSpnReason.add("");
                            } else {
                                ALSpnReason.add(entry_Name.getValue().toString());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Always null; onPostExecute reads the fields instead of this result.
            return null;

        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                DialogHandler.iosDialog.hide();
                // Any reply other than the exact no-data text fills the spinner; on the no-data
                // reply the spinner keeps whatever it had.
                if (!reasonResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {

                    // Inserting the placeholder at index 0 of both lists shifts every reason up
                    // one place, so the spinner position is also the ID index. For example, reply
                    // IDs [5, 7] become ["0", "5", "7"].
                    ALSpnReason.add(0, "--Select Reason--");
                    ALSpnReasonID.add(0, "0");
                    // The adapter wraps ALSpnReason itself, so the clear() at the start of the
                    // next load also empties what this spinner shows.
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context, R.layout.spinner_text, ALSpnReason);
                    spnReason.setAdapter(spinnerAdapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the agent's rejection with the chosen reason. strTaskDetailID and strReasonID are read
     * when doInBackground runs, not when the task is created.
     */
    class SET_Declined_Task extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {

            try {
                DialogHandler.iosDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            try {

                DeclinedResponse = "";
                HashMap<String, String> param = new HashMap<String, String>();
                // AgentID is the UserID saved under UserData; if none is saved, an empty string is
                // sent.
                param.put("AgentID", context.getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("UserID", "").toString());
                param.put("TaskDetailID",strTaskDetailID);
                param.put("ReasonID", strReasonID);
                // Status "Reject" together with a ReasonID marks a decline; SET_Accept_Task posts
                // to the same endpoint with "Accept" and an empty ReasonID.
                param.put("Status", "Reject");
                JSONObject json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Set_Agent_Task_Accept_Or_Not, "POST", param);
                if (json != null) {
                    DeclinedResponse = json.toString();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                DialogHandler.iosDialog.hide();
                // Success needs this exact reply text. DeclinedResponse is shared by all four
                // submit tasks, and each clears it first, so a failed request reads as not done.
                if (DeclinedResponse.toString().equals("{\"ResponseMessage\":\"Successfully Updated\"}")) {
                    TastyToast.makeText(context, "Declined successfully", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);


                    // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an
                    // Activity. Unlike the accept tasks, it does not clear the existing task, so
                    // the earlier screens stay underneath.
                    Intent intent = new Intent(context, CIDNavigationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                } else {
                    TastyToast.makeText(context, "Not declined", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends the agent's acceptance for strTaskDetailID to the same endpoint as the decline, with
     * no reason.
     */
    class SET_Accept_Task extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {

            try {
                DialogHandler.iosDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            try {

                DeclinedResponse = "";
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("AgentID", context.getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("UserID", "").toString());
                param.put("TaskDetailID",strTaskDetailID);
                param.put("ReasonID", "");
                param.put("Status", "Accept");
                JSONObject json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Set_Agent_Task_Accept_Or_Not, "POST", param);
                if (json != null) {
                    DeclinedResponse = json.toString();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                DialogHandler.iosDialog.hide();
                // The same exact-text success test as the decline task; any other reply, or none,
                // shows the error toast.
                if (DeclinedResponse.toString().equals("{\"ResponseMessage\":\"Successfully Updated\"}")) {
                    TastyToast.makeText(context, "Accept successfully", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);


                    Intent intent = new Intent(context, CIDNavigationActivity.class);
                    // CLEAR_TASK together with NEW_TASK finishes the activities of the current
                    // task before the navigation screen starts, so Back does not return to this
                    // list.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);

                } else {
                    TastyToast.makeText(context, "Not Accept", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as SET_Accept_Task, but posts to the CWPO endpoint with CWPOID and
     * CWPOTaskDetailID as the keys.
     */
    class SET_CWPO_Accept_Task extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {

            try {
                DialogHandler.iosDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            try {

                DeclinedResponse = "";
                HashMap<String, String> param = new HashMap<String, String>();
                // The CWPO endpoint takes the same saved UserID, sent under the CWPOID key.
                param.put("CWPOID", context.getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("UserID", "").toString());
                param.put("CWPOTaskDetailID",strTaskDetailID);
                param.put("ReasonID","");
                param.put("Status", "Accept");
                JSONObject json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Set_CWPO_Task_Accept_Or_Not, "POST", param);
                if (json != null) {
                    DeclinedResponse = json.toString();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                DialogHandler.iosDialog.hide();
                if (DeclinedResponse.toString().equals("{\"ResponseMessage\":\"Successfully Updated\"}")) {
                    TastyToast.makeText(context, "Accept successfully", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);


                    Intent intent = new Intent(context, CIDNavigationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);

                } else {
                    TastyToast.makeText(context, "Not Accept", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as SET_Declined_Task, but posts to the CWPO endpoint with CWPO keys and the reason
     * from strReasonID.
     */
    class SET_CWPO_Declined_Task extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {

            try {
                DialogHandler.iosDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            try {

                DeclinedResponse = "";
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("CWPOID", context.getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("UserID", "").toString());
                param.put("CWPOTaskDetailID", strTaskDetailID);
                // strReasonID holds whichever spinner item was last selected; submit has already
                // refused the placeholder.
                param.put("ReasonID", strReasonID);
                param.put("Status", "Reject");
                JSONObject json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Set_CWPO_Task_Accept_Or_Not, "POST", param);
                if (json != null) {
                    DeclinedResponse = json.toString();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                DialogHandler.iosDialog.hide();
                if (DeclinedResponse.toString().equals("{\"ResponseMessage\":\"Successfully Updated\"}")) {
                    TastyToast.makeText(context, "Declined successfully", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);


                    Intent intent = new Intent(context, CIDNavigationActivity.class);
                    // As in the agent decline, only NEW_TASK is set, so the existing screens are
                    // kept.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                } else {
                    TastyToast.makeText(context, "Not declined", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The row count comes from the task detail ID list alone; the other lists are read at the same
     * positions.
     */
    @Override
    public int getItemCount() {
        return ALTaskDetailID.size();
    }
}
