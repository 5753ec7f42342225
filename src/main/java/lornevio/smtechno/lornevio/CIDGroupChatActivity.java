/*
 * Polls the group chat for the logged-in user's type and sends messages to it, reusing the
 * personal chat screen with group service calls. recursive starts a loop: each answered fetch
 * rebuilds the list when the row count has changed, then calls recursive again at once. When the
 * device is offline or a fetch fails, the loop retries after three seconds through Poll_Again. The
 * loop runs only while Chat_Data_Handler is true, and Polling records whether it is running so
 * that a successful send can restart it. Subclasses swap the service calls, the author columns and
 * the adapter.
 */
package lornevio.smtechno.lornevio;

import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.Toast;

import lornevio.smtechno.lornevio.Adapter.Group_FFWC_Chat_Adapter;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Group chat of the Agents (FFWC) or of the CWPOs: the personal chat screen, reading
 * Get_Group_Chat and sending through Set_Group_Chat.
 */
public class CIDGroupChatActivity extends CIDPersonalChatActivity {

    // A row carries its author's name and ID under the author's type: Role, or Other_Role when
    // the Role columns are null.
    String Role = "Agent", Other_Role = "CWPO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Group Chat (ગ્રુપ ચેટ)");
    }

    @Override
    public void recursive() {
        // Polling mirrors Chat_Data_Handler on each pass. Once the handler is false, no fetch or
        // retry is scheduled and the loop stops.
        Polling = Chat_Data_Handler;
        if (Chat_Data_Handler && new Network_Utility(getApplicationContext()).Check_Internat_Connection()) {
            GetGroupChatData();
        } else if (Chat_Data_Handler) {
            Chat_Handler.postDelayed(Poll_Again, 3000);
        }
    }

    String UserID() {
        // Keeps the saved UserID up to its first dot: "101.0" becomes "101", "101" stays as it is,
        // and an unsaved ID gives "".
        return getSharedPreferences("UserData", MODE_PRIVATE).getString("UserID", "").split("\\.")[0];
    }

    String UserType() {
        return getSharedPreferences("UserData", MODE_PRIVATE).getString("UserType", "");
    }

    void GetGroupChatData() {
        Api.Webservice_Link().Get_Group_Chat(UserType(), Get_Callback);
    }

    @Override
    protected void SetPersonalChat() {
        Api.Webservice_Link().Set_Group_Chat(UserID(), Data_Type, Sender_Text, UserType(), Set_Callback);
    }

    BaseAdapter Chat_Adapter(ArrayList<String> Name, ArrayList<String> ID, ArrayList<String> Type, ArrayList<String> Message, ArrayList<String> EntryDate) {
        return new Group_FFWC_Chat_Adapter(this, Name, ID, Type, Message, EntryDate);
    }

    Callback<Object> Set_Callback = new Callback<Object>() {
        @Override
        public void success(Object o, Response response) {
            // A sent message clears the input and, if polling had stopped, restarts it so the new
            // message is fetched.
            ChatMSG.setText("");
            btnSendMSG.setEnabled(true);
            if (!Polling) {
                recursive();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            btnSendMSG.setEnabled(true);
            Toast.makeText(getApplicationContext(), "Message not sent", Toast.LENGTH_SHORT).show();
        }
    };

    Callback<Object> Get_Callback = new Callback<Object>() {
        @Override
        public void success(Object o, Response response) {
            try {
                // A reply with no rows is recognized by its map text, so only a map holding
                // exactly that one message is skipped.
                if (!o.toString().equals("{ResponseMessage=No Data Found}")) {
                    List<LinkedTreeMap<String, Object>> Rows = (List<LinkedTreeMap<String, Object>>) ((LinkedTreeMap<String, Object>) o).get("Table");
                    // The list is rebuilt only when the row count changes. For example, 5 rows
                    // after 4 redraw it, while 5 again leaves it as shown.
                    if (Rows.size() != Old_MSG_Count) {
                        Old_MSG_Count = Rows.size();
                        ArrayList<String> Name = new ArrayList<String>();
                        ArrayList<String> ID = new ArrayList<String>();
                        ArrayList<String> Type = new ArrayList<String>();
                        ArrayList<String> Message = new ArrayList<String>();
                        ArrayList<String> EntryDate = new ArrayList<String>();
                        for (LinkedTreeMap<String, Object> Row : Rows) {
                            // Example: a row with a null AgentName but CWPOName set is read from
                            // CWPOName and CWPOID. Columns that are missing become the text
                            // "null".
                            String Author = Row.get(Role + "Name") != null ? Role : Other_Role;
                            Name.add(String.valueOf(Row.get(Author + "Name")));
                            ID.add(String.valueOf(Row.get(Author + "ID")));
                            Type.add(String.valueOf(Row.get("Type")));
                            Message.add(String.valueOf(Row.get("Message")));
                            EntryDate.add(String.valueOf(Row.get("EntryDate")));
                        }
                        LV_Chat_List.setAdapter(Chat_Adapter(Name, ID, Type, Message, EntryDate));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Reached after any reply, parsed or not, so one bad reply only gets logged and does
            // not stop polling.
            recursive();
        }

        @Override
        public void failure(RetrofitError error) {
            Chat_Handler.postDelayed(Poll_Again, 3000);
        }
    };
}
