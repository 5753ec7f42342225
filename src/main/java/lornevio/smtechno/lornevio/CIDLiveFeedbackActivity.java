/*
 * Runs a feedback chat screen that shows the messages a web service returns for the signed-in user
 * and sends new text, image or audio messages to that service. Sending goes through two shared
 * fields: the text button, the image preview dialog and the audio results first set Data_Type and
 * Sender_Text, then SetPersonalChat posts them with the user ID, name and type read from the
 * UserData preferences. Receiving is a polling chain: recursive picks one of three fetch methods
 * by the stored UserType, and each successful fetch rebuilds the list when the row count has
 * changed and then calls recursive again. Each failed fetch retries through Chat_Handler after
 * three seconds. The Chat_Data_Handler and Polling flags are set by the lifecycle methods and read
 * by the send callback, so the chain stops while the screen is hidden and a new one starts only
 * when none is running.
 */
package lornevio.smtechno.lornevio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import lornevio.smtechno.lornevio.Adapter.Personal_Chat_Adapter;

import com.google.gson.internal.LinkedTreeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CIDLiveFeedbackActivity extends AppCompatActivity {
    /**
     * Shows the messages; each fetch whose row count differs from Old_MSG_Count gives it a new
     * Personal_Chat_Adapter instead of updating the old one.
     */
    ListView LV_Chat_List;
    /**
     * Image views used as buttons; Control_Initializer fills them in, and they are null until it
     * runs.
     */
    ImageView btnSendMSG, btnSendImages, btnAudio;
    EditText ChatMSG;
    /**
     * The message kind and payload that SetPersonalChat sends: Data_Type is "Text", "Image" or
     * "Audio", and Sender_Text holds the typed text or the Base64 of the chosen media. Each
     * sending path sets both just before it calls SetPersonalChat, because whatever was written
     * last is what goes out.
     */
    String Data_Type="",Sender_Text="";
    /**
     * onCreate and onStart set it true, onStop and onBackPressed set it false, and recursive()
     * checks it before each new request.
     */
    boolean Chat_Data_Handler;
    /** True while a polling chain runs: a fetch is under way or Poll_Again is waiting. */
    boolean Polling;
    /**
     * Created with no Looper argument while the activity object is being built, so it runs
     * Poll_Again on the main thread.
     */
    Handler Chat_Handler=new Handler();
    /** Polls again. Chat_Handler runs it a few seconds after a failed fetch or a missing connection. */
    Runnable Poll_Again=new Runnable() {
        @Override
        public void run() {
            recursive();
        }
    };
    /**
     * Row count of the table shown last, shared by all three fetch methods. Because it starts at
     * 0, the first non-empty table is drawn; for example, fetches returning 5, 5 and 6 rows
     * rebuild the list on the first and third fetch only. A "No Data Found" reply leaves it
     * unchanged.
     */
    int Old_MSG_Count=0;
    /**
     * One dialog for every image preview; the camera and gallery results set its image and its
     * click listeners each time.
     */
    Dialog Show_Images_Dialog;
    /**
     * Request codes that onActivityResult tells apart: 100 for a gallery image, 1 for the camera,
     * 50 for picked audio and 11 for recorded audio. They must stay distinct from one another.
     */
    private static final int SELECT_PHOTO = 100;

    final int CAMERA_CAPTURE=1;
    final int SELECT_AUDIO=50;
    final int AUDIO_RECORD=11;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold the ids toolbar, LV_Chat_List, ChatMSG, btnSendMSG, btnAudio and
        // btnSendImages that are looked up below.
        setContentView(R.layout.activity_cidgroup_chat);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Valid only after setSupportActionBar above; the up arrow arrives as android.R.id.home in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Live Feedback (લાઇવ પ્રતિભાવ)");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        // Must be set before recursive() runs, or polling would not start.
        Chat_Data_Handler=true;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Show_Images_Dialog=new Dialog(CIDLiveFeedbackActivity.this);
        Show_Images_Dialog.setContentView(R.layout.view_image_for_chatting_layout);


        // Must run before the listeners below are set, because it fills in the button and input
        // fields they use.
        Control_Initializer();
        btnSendMSG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked, so an empty input sends nothing, while text made
                // only of spaces is still sent.
                if(ChatMSG.getText().length()==0){

                }
                else {
                    // Set here so that a send following an image or audio message goes out as
                    // text, not with the kind left over from before.
                    Data_Type="Text";
                    Sender_Text=ChatMSG.getText().toString();
                    // Disabled while the request is in flight. If the connection check fails,
                    // nothing is sent and the button stays enabled.
                    Network_Utility Conn=new Network_Utility(getApplicationContext());
                    if(Conn.Check_Internat_Connection()){
                        btnSendMSG.setEnabled(false);
                        SetPersonalChat();
                    }
                }
            }
        });
        // Opens a two-item chooser; the image comes back in onActivityResult and is sent from the
        // preview dialog.
        btnSendImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Image();
            }
        });
        // Opens a chooser for picking or recording audio; onActivityResult sends the result
        // without a preview.
        btnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Select_Audio();
            }
        });
        // Starts the first polling chain; onStart, which runs after this, finds Polling true and
        // does not start a second one.
        recursive();
    }
    /**
     * Polls for messages. Each successful fetch calls recursive() again from its callback, so
     * requests run one after another and never overlap within one chain. The chain stops when
     * Chat_Data_Handler is false. When there is no connection or a request fails, it goes on a
     * few seconds later.
     */
    public void recursive() {
        // Copying the flag here means a chain that stops on a false flag leaves Polling false, so
        // onStart or a successful send can start a fresh chain.
        Polling=Chat_Data_Handler;
        if(Chat_Data_Handler) {
            Network_Utility Conn = new Network_Utility(getApplicationContext());
            if (Conn.Check_Internat_Connection()) {
                // Any UserType other than "Agent" or "Woman", including a missing one, takes the
                // CWPO branch. The three fetch methods differ only in the name and ID keys they
                // read from each row.
                if (getSharedPreferences("UserData", MODE_PRIVATE).getString("UserType", "").toString().equals("Agent")) {
                    GetLiveFeedbackData();
                } else if (getSharedPreferences("UserData", MODE_PRIVATE).getString("UserType", "").toString().equals("Woman")) {
                    GetWomanLiveFeedbackData();
                } else {
                    GetCWPOLiveFeedbackData();
                }
            } else {
                // With no connection no request is made, Poll_Again runs after 3000 ms, and
                // Polling stays true so no second chain starts in the meantime.
                Chat_Handler.postDelayed(Poll_Again, 3000);
            }

        }
    }
    /**
     * Any exception thrown while finding or casting the views, such as a ClassCastException, is
     * shown as a toast instead of ending the activity. findViewById returns null for a missing id
     * without throwing, so that case shows nothing here.
     */
    public void Control_Initializer(){
        try {
            LV_Chat_List =(ListView)findViewById(R.id.LV_Chat_List);
            ChatMSG=(EditText)findViewById(R.id.ChatMSG);
            btnSendMSG=(ImageView)findViewById(R.id.btnSendMSG);
            btnAudio=(ImageView)findViewById(R.id.btnAudio);
            btnSendImages=(ImageView)findViewById(R.id.btnSendImages);
        } catch (Exception ex) {
            Toast.makeText(this,ex.toString(),Toast.LENGTH_SHORT).show();
        }
    }
    private void SetPersonalChat() {
        // Keeps the part of the stored UserID before the first dot: a value such as 42.0 becomes
        // 42, and a value with no dot stays whole. All four requests build the ID this way.
        String UserId=getSharedPreferences("UserData",MODE_PRIVATE).getString("UserID","").toString().split("\\.")[0];
        String UserName=getSharedPreferences("UserData",MODE_PRIVATE).getString("Name","").toString();
        String UserType=getSharedPreferences("UserData",MODE_PRIVATE).getString("UserType","").toString();

        // Sends the kind and payload from the shared fields along with the user's ID, name and
        // type; the callback below restores the send button whatever the outcome.
        Api.Webservice_Link().Set_LiveFeedback(UserId, UserName, Data_Type, Sender_Text, UserType, new retrofit.Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                try {
                    // Both branches do the same thing: the input is cleared and the button comes
                    // back whatever the server says. On failure the button comes back too, and
                    // the input is kept.
                    if (o.toString().equals("{ResponseMessage=Successfully Send}")) {
                        ChatMSG.setText("");
                        btnSendMSG.setEnabled(true);
                    }
                    else{
                        ChatMSG.setText("");
                        btnSendMSG.setEnabled(true);
                    }
                    // A successful send calls recursive() only when no polling runs; the running
                    // one fetches the sent message.
                    if(!Polling){
                        recursive();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Only the button is restored; the text stays in ChatMSG so the user can send it
                // again. An image or audio send that fails shows this toast as well.
                btnSendMSG.setEnabled(true);
                Toast.makeText(getApplicationContext(),"Message not sent",Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Fetches the whole table for an Agent user and redraws the list from it; each row carries
     * AgentName and AgentID.
     */
    private void GetLiveFeedbackData() {
        String UserId=getSharedPreferences("UserData",MODE_PRIVATE).getString("UserID","").toString().split("\\.")[0];
        String UserType=getSharedPreferences("UserData",MODE_PRIVATE).getString("UserType","").toString();

        Api.Webservice_Link().Get_LiveFeedback(UserId, UserType, new retrofit.Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                try {
                    // The reply is matched against the string form of the map Gson built from it,
                    // so only a body with exactly that one key and value counts as empty. In that
                    // case the list and Old_MSG_Count stay as they are, and polling goes on below.
                    if (o.toString().equals("{ResponseMessage=No Data Found}")) {
                    } else {
                        ArrayList<String> NameList=new ArrayList<>();
                        ArrayList<String> UserIdList=new ArrayList<>();
                        ArrayList<String> SenderTypeList=new ArrayList<>();
                        ArrayList<String> SenderTextList=new ArrayList<>();
                        ArrayList<String> SenderList=new ArrayList<>();
                        ArrayList<String> EntryDateList=new ArrayList<>();

                        // Gson parses the body into nested maps and lists, and Table is the list
                        // of row maps. A missing Table or a body of another shape throws here; the
                        // exception is printed and the chain still goes on, since recursive() sits
                        // after the try.
                        LinkedTreeMap<String, Object> data = (LinkedTreeMap<String, Object>) o;
                        List<LinkedTreeMap<String, Object>> Table = (List<LinkedTreeMap<String, Object>>) data.get("Table");
                        // A changed count, larger or smaller, rebuilds every row from scratch,
                        // while an equal count keeps the current adapter. For example, with
                        // Old_MSG_Count at 4 and 6 rows returned, the count becomes 6 and all six
                        // rows are drawn.
                        if (Table.size() != Old_MSG_Count) {
                            Old_MSG_Count = Table.size();
                            // The six lists are filled in step, so index i in each one describes
                            // row i; the adapter receives them as parallel columns.
                            for (int i = 0; i < Table.size(); i++) {
                                LinkedTreeMap<String, Object> MSG_Object = Table.get(i);
                                // A missing or JSON-null AgentName becomes the text "null" through
                                // String.valueOf, and that text is what the list receives on
                                // either branch.
                                String CheckNull=String.valueOf(MSG_Object.get("AgentName")).toString();
                                if(CheckNull.equals("null")){
                                    NameList.add(String.valueOf(MSG_Object.get("AgentName")));
                                }
                                else{
                                    NameList.add(String.valueOf(MSG_Object.get("AgentName")));
                                }
                                // Gson reads JSON numbers into Double when the target is Object,
                                // so a numeric ID arrives as text such as 7.0.
                                UserIdList.add(String.valueOf(MSG_Object.get("AgentID")));
                                SenderTypeList.add(String.valueOf(MSG_Object.get("Type")));
                                SenderList.add(String.valueOf(MSG_Object.get("Sender")));
                                SenderTextList.add(String.valueOf(MSG_Object.get("Message")));
                                EntryDateList.add(String.valueOf(MSG_Object.get("EntryDate")));
                            }

                            // Passing a new adapter makes the ListView draw the rows just built.
                            LV_Chat_List.setAdapter(new Personal_Chat_Adapter(CIDLiveFeedbackActivity.this, NameList, UserIdList, SenderList, SenderTypeList, SenderTextList, EntryDateList));
                        } else if (Table.size() > Old_MSG_Count) {
                            Old_MSG_Count = Table.size();
                            for (int i = 0; i < Table.size(); i++) {
                                LinkedTreeMap<String, Object> MSG_Object = Table.get(i);
                                String CheckNull=String.valueOf(MSG_Object.get("AgentName")).toString();
                                if(CheckNull.equals("null")){
                                    NameList.add(String.valueOf(MSG_Object.get("AgentName")));
                                }
                                else{
                                    NameList.add(String.valueOf(MSG_Object.get("AgentName")));
                                }
                                UserIdList.add(String.valueOf(MSG_Object.get("AgentID")));
                                SenderTypeList.add(String.valueOf(MSG_Object.get("Type")));
                                SenderList.add(String.valueOf(MSG_Object.get("Sender")));
                                SenderTextList.add(String.valueOf(MSG_Object.get("Message")));
                                EntryDateList.add(String.valueOf(MSG_Object.get("EntryDate")));
                            }

                            LV_Chat_List.setAdapter(new Personal_Chat_Adapter(CIDLiveFeedbackActivity.this, NameList, UserIdList, SenderList, SenderTypeList, SenderTextList, EntryDateList));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Runs after every success, whether or not anything changed, so the next fetch
                // follows with no delay; the chain ends only when recursive finds
                // Chat_Data_Handler false.
                recursive();
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request waits 3000 ms before the next try and leaves Polling true, so
                // no other chain is started in the meantime.
                Chat_Handler.postDelayed(Poll_Again, 3000);
            }
        });
    }
    /**
     * Follows the same steps as GetLiveFeedbackData for a Woman user, reading WomanName and
     * WomanID from each row; it shares Old_MSG_Count and the list with the other fetch methods.
     */
    private void GetWomanLiveFeedbackData() {
        String UserId=getSharedPreferences("UserData",MODE_PRIVATE).getString("UserID","").toString().split("\\.")[0];
        String UserType=getSharedPreferences("UserData",MODE_PRIVATE).getString("UserType","").toString();

        Api.Webservice_Link().Get_LiveFeedback(UserId, UserType, new retrofit.Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                try {
                    if (o.toString().equals("{ResponseMessage=No Data Found}")) {

                    } else {
                        ArrayList<String> NameList=new ArrayList<>();
                        ArrayList<String> UserIdList=new ArrayList<>();
                        ArrayList<String> SenderTypeList=new ArrayList<>();
                        ArrayList<String> SenderTextList=new ArrayList<>();
                        ArrayList<String> SenderList=new ArrayList<>();
                        ArrayList<String> EntryDateList=new ArrayList<>();

                        LinkedTreeMap<String, Object> data = (LinkedTreeMap<String, Object>) o;
                        List<LinkedTreeMap<String, Object>> Table = (List<LinkedTreeMap<String, Object>>) data.get("Table");
                        if (Table.size() != Old_MSG_Count) {
                            Old_MSG_Count = Table.size();
                            for (int i = 0; i < Table.size(); i++) {
                                LinkedTreeMap<String, Object> MSG_Object = Table.get(i);
                                // A missing WomanName is shown as the text "null".
                                String CheckNull=String.valueOf(MSG_Object.get("WomanName")).toString();
                                if(CheckNull.equals("null")){
                                    NameList.add(String.valueOf(MSG_Object.get("WomanName")));
                                }
                                else{
                                    NameList.add(String.valueOf(MSG_Object.get("WomanName")));
                                }
                                // A numeric ID arrives in Double form, for example 7.0.
                                UserIdList.add(String.valueOf(MSG_Object.get("WomanID")));
                                SenderTypeList.add(String.valueOf(MSG_Object.get("Type")));
                                SenderList.add(String.valueOf(MSG_Object.get("Sender")));
                                SenderTextList.add(String.valueOf(MSG_Object.get("Message")));
                                EntryDateList.add(String.valueOf(MSG_Object.get("EntryDate")));
                            }

                            LV_Chat_List.setAdapter(new Personal_Chat_Adapter(CIDLiveFeedbackActivity.this, NameList, UserIdList, SenderList, SenderTypeList, SenderTextList, EntryDateList));
                        } else if (Table.size() > Old_MSG_Count) {
                            Old_MSG_Count = Table.size();
                            for (int i = 0; i < Table.size(); i++) {
                                LinkedTreeMap<String, Object> MSG_Object = Table.get(i);
                                String CheckNull=String.valueOf(MSG_Object.get("WomanName")).toString();
                                if(CheckNull.equals("null")){
                                    NameList.add(String.valueOf(MSG_Object.get("WomanName")));
                                }
                                else{
                                    NameList.add(String.valueOf(MSG_Object.get("WomanName")));
                                }
                                UserIdList.add(String.valueOf(MSG_Object.get("WomanID")));
                                SenderTypeList.add(String.valueOf(MSG_Object.get("Type")));
                                SenderList.add(String.valueOf(MSG_Object.get("Sender")));
                                SenderTextList.add(String.valueOf(MSG_Object.get("Message")));
                                EntryDateList.add(String.valueOf(MSG_Object.get("EntryDate")));
                            }

                            LV_Chat_List.setAdapter(new Personal_Chat_Adapter(CIDLiveFeedbackActivity.this, NameList, UserIdList, SenderList, SenderTypeList, SenderTextList, EntryDateList));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Continues the chain just as the Agent fetch does; the flag check happens inside
                // recursive.
                recursive();
            }

            @Override
            public void failure(RetrofitError error) {
                // Retries after 3000 ms with Polling left true.
                Chat_Handler.postDelayed(Poll_Again, 3000);
            }
        });
    }
    /**
     * Fallback fetch for every UserType other than Agent and Woman, reading CWPOName and CWPOID;
     * otherwise it follows GetLiveFeedbackData step for step.
     */
    private void GetCWPOLiveFeedbackData() {
        String UserId=getSharedPreferences("UserData",MODE_PRIVATE).getString("UserID","").toString().split("\\.")[0];
        String UserType=getSharedPreferences("UserData",MODE_PRIVATE).getString("UserType","").toString();

        Api.Webservice_Link().Get_LiveFeedback(UserId, UserType, new retrofit.Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                try {
                    if (o.toString().equals("{ResponseMessage=No Data Found}")) {

                    } else {
                        ArrayList<String> NameList=new ArrayList<>();
                        ArrayList<String> UserIdList=new ArrayList<>();
                        ArrayList<String> SenderTypeList=new ArrayList<>();
                        ArrayList<String> SenderTextList=new ArrayList<>();
                        ArrayList<String> SenderList=new ArrayList<>();
                        ArrayList<String> EntryDateList=new ArrayList<>();

                        LinkedTreeMap<String, Object> data = (LinkedTreeMap<String, Object>) o;
                        List<LinkedTreeMap<String, Object>> Table = (List<LinkedTreeMap<String, Object>>) data.get("Table");
                        if (Table.size() != Old_MSG_Count) {
                            Old_MSG_Count = Table.size();
                            for (int i = 0; i < Table.size(); i++) {
                                LinkedTreeMap<String, Object> MSG_Object = Table.get(i);
                                // A missing CWPOName is shown as the text "null".
                                String CheckNull=String.valueOf(MSG_Object.get("CWPOName")).toString();
                                if(CheckNull.equals("null")){
                                    NameList.add(String.valueOf(MSG_Object.get("CWPOName")));
                                }
                                else{
                                    NameList.add(String.valueOf(MSG_Object.get("CWPOName")));
                                }
                                UserIdList.add(String.valueOf(MSG_Object.get("CWPOID")));
                                SenderTypeList.add(String.valueOf(MSG_Object.get("Type")));
                                SenderList.add(String.valueOf(MSG_Object.get("Sender")));
                                SenderTextList.add(String.valueOf(MSG_Object.get("Message")));
                                EntryDateList.add(String.valueOf(MSG_Object.get("EntryDate")));
                            }

                            LV_Chat_List.setAdapter(new Personal_Chat_Adapter(CIDLiveFeedbackActivity.this, NameList, UserIdList, SenderList, SenderTypeList, SenderTextList, EntryDateList));
                        } else if (Table.size() > Old_MSG_Count) {
                            Old_MSG_Count = Table.size();
                            for (int i = 0; i < Table.size(); i++) {
                                LinkedTreeMap<String, Object> MSG_Object = Table.get(i);
                                String CheckNull=String.valueOf(MSG_Object.get("CWPOName")).toString();
                                if(CheckNull.equals("null")){
                                    NameList.add(String.valueOf(MSG_Object.get("CWPOName")));
                                }
                                else{
                                    NameList.add(String.valueOf(MSG_Object.get("CWPOName")));
                                }
                                UserIdList.add(String.valueOf(MSG_Object.get("CWPOID")));
                                SenderTypeList.add(String.valueOf(MSG_Object.get("Type")));
                                SenderList.add(String.valueOf(MSG_Object.get("Sender")));
                                SenderTextList.add(String.valueOf(MSG_Object.get("Message")));
                                EntryDateList.add(String.valueOf(MSG_Object.get("EntryDate")));
                            }

                            LV_Chat_List.setAdapter(new Personal_Chat_Adapter(CIDLiveFeedbackActivity.this, NameList, UserIdList, SenderList, SenderTypeList, SenderTextList, EntryDateList));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Continues the chain; recursive decides whether to fetch again.
                recursive();
            }

            @Override
            public void failure(RetrofitError error) {
                // Retries after 3000 ms.
                Chat_Handler.postDelayed(Poll_Again, 3000);
            }
        });
    }
    /**
     * Offers the gallery or the camera; the index of the tapped item picks the branch, 0 for the
     * gallery and 1 for the camera, matching the order of items.
     */
    public void Image(){
        final CharSequence[] items = {  "Select from gallery", "Capture new photo" };
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {


                    case 0:

                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                        photoPickerIntent.setType("image/*");
                        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                        break;
                    case 1:
                        try {

                            // Without EXTRA_OUTPUT the camera app returns only a small Bitmap in
                            // the "data" extra, which onActivityResult reads under CAMERA_CAPTURE.
                            Intent i = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);

                            startActivityForResult(i, CAMERA_CAPTURE);
                        } catch (ActivityNotFoundException anfe) {
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    "Whoops - your device doesn't support capturing images!",
                                    Toast.LENGTH_SHORT);
                            toast.show();
                        }


                        break;
                }

            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Uses the same chooser pattern as Image, for audio: item 0 picks from the device's audio
     * media and item 1 asks a recorder app.
     */
    public void Select_Audio(){
        final CharSequence[] items = {  "Select from gallery", "Record new Audio" };
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {


                    case 0:

                        // Picks from the external audio collection; the result Uri goes to
                        // getRealPathFromURIForAudio under SELECT_AUDIO. The mime_type and
                        // duration extras are simply passed on to the chosen app.
                        Intent audio =  new Intent(Intent.ACTION_PICK,MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                        audio.putExtra("mime_type", "audio/3gpp");
                        audio.putExtra("duration", 3000);
                        startActivityForResult(audio, SELECT_AUDIO);
                        break;
                    case 1:
                        try {

                            // Uses the RECORD_SOUND action string; the recorder's result Uri is
                            // handled under AUDIO_RECORD.
                            Intent audio_Recorder = new Intent("android.provider.MediaStore.RECORD_SOUND");
                            audio_Recorder.putExtra("duration", 3000);
                            audio_Recorder.putExtra("mime_type", "audio/3gpp");
                            startActivityForResult(audio_Recorder, AUDIO_RECORD);
                        } catch (ActivityNotFoundException anfe) {

                            // Shown when no app on the device accepts the recording intent.
                            Toast toast = Toast.makeText(getApplicationContext(),"Your Device Don't Have Application To Record Audio",Toast.LENGTH_SHORT);
                            toast.show();
                            anfe.printStackTrace();
                        }


                        break;
                }

            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Four separate checks, one per request code; since the codes differ, at most one branch runs,
     * and a result other than RESULT_OK does nothing. Image results wait for the preview's Send
     * button, while audio results are sent at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
    {
        if(resultCode == RESULT_OK && requestCode == CAMERA_CAPTURE){
            try {
                // The camera thumbnail; a null intent or a missing extra throws and is caught
                // below, so nothing is shown.
                Bitmap photo = (Bitmap) imageReturnedIntent.getExtras().get("data");

                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect here.
                photo.compress(Bitmap.CompressFormat.PNG, 100, bao);
                byte[] ba = bao.toByteArray();
                // Base64.DEFAULT breaks lines every 76 characters, so the payload sent contains
                // line breaks.
                Sender_Text = Base64.encodeToString(ba, Base64.DEFAULT);
                Data_Type="Image";

                    // setOnClickListener replaces the previous listener, so the shared dialog
                    // never runs handlers left from an earlier image.
                    ImageView IV_ChatImage= (ImageView) Show_Images_Dialog.findViewById(R.id.viewImage);
                    Button btnSend= (Button) Show_Images_Dialog.findViewById(R.id.btnSend);
                    btnSend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With no connection the dialog still closes and nothing is sent;
                            // unlike the text path, this one does not disable btnSendMSG.
                            Network_Utility Conn=new Network_Utility(getApplicationContext());
                            if(Conn.Check_Internat_Connection()){
                                SetPersonalChat();
                            }
                            Show_Images_Dialog.dismiss();
                        }
                    });
                    // Cancel only closes the dialog; Data_Type and Sender_Text keep the image
                    // until the next send path overwrites them.
                    Button btnCancle= (Button) Show_Images_Dialog.findViewById(R.id.btnCancle);
                    btnCancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Show_Images_Dialog.dismiss();
                        }
                    });
                    IV_ChatImage.setImageBitmap(photo);
                    Show_Images_Dialog.show();

            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
        // Gallery images are scaled to 150 by 150 whatever their shape, so a 3000x2000 photo is
        // stretched into a square before it is sent as JPEG at quality 100.
        if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK){
            try {
                Uri selectedImage = imageReturnedIntent.getData();
                // Opened through the content resolver because the picker returns a content Uri
                // rather than a file path.
                InputStream imageStream = getContentResolver().openInputStream(selectedImage);
                Bitmap originalImage = BitmapFactory.decodeStream(imageStream);
                int width = 150;
                int height = 150;
                // If the stream did not decode, originalImage is null and this call throws; the
                // catch below drops the result.
                Bitmap resized = Bitmap.createScaledBitmap(originalImage, width, height, true);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                resized.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] bytearray = stream.toByteArray();
                Data_Type="Image";

                Sender_Text = Base64.encodeToString(bytearray, Base64.DEFAULT);

                    ImageView IV_ChatImage= (ImageView) Show_Images_Dialog.findViewById(R.id.viewImage);
                    Button btnSend= (Button) Show_Images_Dialog.findViewById(R.id.btnSend);
                    // Send and Cancel work just as in the camera branch.
                    btnSend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Network_Utility Conn=new Network_Utility(getApplicationContext());
                            if(Conn.Check_Internat_Connection()){
                                SetPersonalChat();
                            }
                            Show_Images_Dialog.dismiss();
                        }
                    });
                    Button btnCancle= (Button) Show_Images_Dialog.findViewById(R.id.btnCancle);
                    btnCancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Show_Images_Dialog.dismiss();
                        }
                    });
                    IV_ChatImage.setImageBitmap(resized);
                    Show_Images_Dialog.show();


            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
        // A recorded clip is resolved to a file path, read fully into memory and sent as Base64
        // with no preview.
        if (resultCode == RESULT_OK && requestCode == AUDIO_RECORD) {

            try {
                // A null path from the lookup makes the File constructor throw
                // NullPointerException, which the catch below prints.
                String audioPath = getRealPathFromURIForAudio(imageReturnedIntent.getData());
                File file = new File(audioPath);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                FileInputStream fis = new FileInputStream(file);
                // Reads in 1 KB chunks; the loop ends when read returns -1 at the end of the file,
                // and the whole file is held in memory.
                byte[] buf = new byte[1024];
                for (int readNum; (readNum = fis.read(buf)) != -1;) {
                    //Writes len bytes from the specified byte array starting at offset off to this byte array output stream.
                    bos.write(buf, 0, readNum);
                }
                byte[] bytes = bos.toByteArray();
                Sender_Text = Base64.encodeToString(bytes, Base64.DEFAULT);
                Data_Type = "Audio";
                Network_Utility Conn = new Network_Utility(getApplicationContext());
                // Without a connection the clip is not sent, and Data_Type and Sender_Text keep
                // holding it.
                if (Conn.Check_Internat_Connection()) {
                    SetPersonalChat();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Follows the same steps for audio picked from the device's media.
        if (resultCode == RESULT_OK && requestCode == SELECT_AUDIO) {
            try {
                String audioPath = getRealPathFromURIForAudio(imageReturnedIntent.getData());
                File file = new File(audioPath);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                FileInputStream fis = new FileInputStream(file);
                byte[] buf = new byte[1024];
                for (int readNum; (readNum = fis.read(buf)) != -1;) {
                    //Writes len bytes from the specified byte array starting at offset off to this byte array output stream.
                    bos.write(buf, 0, readNum);
                }
                byte[] bytes = bos.toByteArray();
                Sender_Text = Base64.encodeToString(bytes, Base64.DEFAULT);
                Data_Type = "Audio";
                Network_Utility Conn = new Network_Utility(getApplicationContext());
                if (Conn.Check_Internat_Connection()) {
                    SetPersonalChat();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Looks up the DATA column for the Uri and returns the first row's value, a file path. Any
     * failure is printed and gives null; one example is an empty result, where getString reads
     * before the first row. managedQuery leaves the cursor for the activity to manage.
     */
    public String getRealPathFromURIForAudio(Uri contentUri) {

        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Audio.Media.DATA };
            cursor = managedQuery(contentUri, proj, null, null, null);
            colm_Indx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(colm_Indx);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;

    }
    /**
     * Holds the column index from the last lookup; only getRealPathFromURIForAudio reads it.
     */
    int colm_Indx;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same path as the back button, which stops polling and
        // returns to CIDNavigationActivity.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Polling, stopped while the screen was away, starts again unless its chain still runs.
        Chat_Data_Handler=true;
        if(!Polling){
            recursive();
        }
    }
    @Override
    protected void onStop() {
        // Polling ends at its next step while the screen is not shown.
        Chat_Data_Handler=false;
        super.onStop();
    }
    @Override
    public void onBackPressed() {
        Chat_Data_Handler=false;
        Intent go_back = new Intent(getApplicationContext(), CIDNavigationActivity.class);
        // CLEAR_TOP brings an existing CIDNavigationActivity forward and closes the activities
        // above it in the task.
        go_back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(go_back);
        finish();
        super.onBackPressed();
    }
}
