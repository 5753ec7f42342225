package lornevio.smtechno.lornevio;

import android.widget.BaseAdapter;

import lornevio.smtechno.lornevio.Adapter.Group_Chat_Adapter;
import lornevio.smtechno.lornevio.Adapter.Group_Woman_Chat_Adapter;

import java.util.ArrayList;

/**
 * Group chat of a PI and the women (MPV) of his police station: the group chat screen, reading
 * Get_PI_MPV_Chat and sending through Set_PI_MPV_Chat with the PoliceStationID saved at login.
 * The PI's own rows come named "PI".
 */
public class CIDGroupChatPIActivity extends CIDGroupChatActivity {

    {
        Role = "Woman";
        Other_Role = "PI";
    }

    String PoliceStationID() {
        return getSharedPreferences("UserData", MODE_PRIVATE).getString("PoliceStationID", "");
    }

    @Override
    void GetGroupChatData() {
        Api.Webservice_Link().Get_PI_MPV_Chat(UserID(), PoliceStationID(), UserType(), Get_Callback);
    }

    @Override
    protected void SetPersonalChat() {
        Api.Webservice_Link().Set_PI_MPV_Chat(UserID(), PoliceStationID(), Data_Type, Sender_Text, UserType(), Set_Callback);
    }

    @Override
    BaseAdapter Chat_Adapter(ArrayList<String> Name, ArrayList<String> ID, ArrayList<String> Type, ArrayList<String> Message, ArrayList<String> EntryDate) {
        if (UserType().equals("PI")) {
            return new Group_Chat_Adapter(this, Name, ID, Type, Message, EntryDate);
        }
        return new Group_Woman_Chat_Adapter(this, Name, ID, Type, Message, EntryDate);
    }
}
