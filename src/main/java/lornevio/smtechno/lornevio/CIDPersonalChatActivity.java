/*
 * A chat screen that polls a web service for the user's personal chat, shows the rows in a list,
 * and sends text, image or audio messages through the same service. Each send first sets two
 * shared fields, Data_Type and Sender_Text, and then SetPersonalChat posts them with the user ID,
 * name and type read from the "UserData" preferences. Polling is a chain: recursive picks one of
 * three fetch methods by stored user type, and each fetch calls recursive again on success or
 * schedules Poll_Again after a delay on failure. Images and audio return through onActivityResult
 * and are Base64-encoded before sending, and images pass through a preview dialog first.
 */
package lornevio.smtechno.lornevio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CIDPersonalChatActivity extends AppCompatActivity {

    /**
     * Each fetch whose row count differs from the last one gives this list a brand new
     * Personal_Chat_Adapter, so the whole list is redrawn rather than appended to.
     */
    ListView LV_Chat_List;
    /**
     * The text box is cleared only by a send that gets an HTTP reply. On failure its text stays so
     * the user can press send again.
     */
    EditText ChatMSG;
    ImageView btnSendMSG,btnAudio,btnSendImages;
    Dialog Show_Images_Dialog;
    /**
     * The kind of the next outgoing message: "Text", "Image" or "Audio". It is set together with
     * Sender_Text just before SetPersonalChat reads both.
     */
    String Data_Type = "";
    /**
     * The payload of the next send: the typed text, or the Base64 of image or audio bytes. The
     * image dialog's send button reads this field when it is pressed, not when the image was
     * chosen.
     */
    String Sender_Text = "";
    /**
     * Built with no Looper argument while the activity is constructed, so it posts to the main
     * thread and Poll_Again runs there.
     */
    Handler Chat_Handler = new Handler();
    /**
     * Row count of the last response that was drawn. The list is rebuilt only when a new count
     * differs, e.g. 5 rows shown and 5 returned draws nothing even if the contents changed, while
     * 6 returned rebuilds all 6. Starting at 0 means the first reply with any rows is drawn.
     */
    int Old_MSG_Count = 0;
    /**
     * Whether polling may go on. recursive reads it at each step, and the lifecycle methods set or
     * clear it.
     */
    boolean Chat_Data_Handler;
    /** True while a polling chain runs: a fetch is under way or Poll_Again is waiting. */
    boolean Polling;
    /** Polls again. Chat_Handler runs it a few seconds after a failed fetch or a missing connection. */
    Runnable Poll_Again = new Runnable() {
        @Override
        public void run() {
            recursive();
        }
    };

    /**
     * Request codes that tell onActivityResult which picker or recorder answered; the four values
     * (1, 100, 50, 11) must stay distinct.
     */
    final int CAMERA_CAPTURE = 1;
    private static final int SELECT_PHOTO = 100;
    final int SELECT_AUDIO = 50;
    final int AUDIO_RECORD = 11;
    /**
     * Column index of the file path, written by getRealPathFromURIForAudio and read only there.
     */
    int colm_Indx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cidgroup_chat);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Personal Chat (અંગત ચેટ)");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        // Must be true before recursive is called at the end of this method, or that first call
        // would do nothing.
        Chat_Data_Handler = true;

        // Keeps the soft keyboard closed when the screen opens, even though the message box is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // One dialog serves every image preview. Its buttons get fresh listeners each time an
        // image comes back.
        Show_Images_Dialog = new Dialog(this);
        Show_Images_Dialog.setContentView(R.layout.view_image_for_chatting_layout);

        // Must run before the listeners below are set, because the view fields stay null until it
        // has run.
        Control_Initializer();
        btnSendMSG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box is ignored. A box of only spaces has a nonzero length, so it is
                // sent.
                if(ChatMSG.getText().length()!=0){
                    Data_Type = "Text";
                    Sender_Text = ChatMSG.getText().toString();
                    // The button is disabled only while a send is under way. Without a
                    // connection nothing is sent and the button stays as it is.
                    Network_Utility internet = new Network_Utility(getApplicationContext());
                    if (internet.Check_Internat_Connection()) {
                        btnSendMSG.setEnabled(false);
                        SetPersonalChat();
                    }
                }
            }
        });

        btnSendImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Image();
            }
        });

        //**********Select Audio To Send ***********
        btnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Select_Audio();
            }
        });

        // Starts the first chain. onStart runs after this and finds Polling already true, so it
        // does not start a second chain.
        recursive();
    }

    // Polls the chat again for as long as the screen is active
    public void recursive() {
        // Each successful fetch calls back here at once, so a new request starts as soon as the
        // previous response has been handled. The flag, set in onCreate and onStart
        // and cleared in onStop and onBackPressed, is the only thing that ends the loop.
        Polling = Chat_Data_Handler;
        if (Chat_Data_Handler) {
            // Without a connection, or after a failed fetch, Chat_Handler tries again a few
            // seconds later.
            Network_Utility internet = new Network_Utility(getApplicationContext());
            if (internet.Check_Internat_Connection()) {
                // A missing UserType reads as "". Any value other than "Agent" or "Woman",
                // including "", takes the third fetch.
                SharedPreferences sh = this.getSharedPreferences("UserData", Context.MODE_PRIVATE);
                String UserTyp = sh.getString("UserType", "").toString();

                // All three fetch methods call the same endpoint with the same arguments. They
                // differ only in which name and ID columns they read from each row.
                if (UserTyp.equals("Agent")) {
                    GetPersonalChatData();
                } else if (UserTyp.equals("Woman")) {
                    GetWomanPersonalChatData();
                } else {
                    GetCWPOPersonalChatData();
                }
            } else {
                // Waits 3000 ms. Polling stays true meanwhile, so onStart and a send do not start
                // a second chain.
                Chat_Handler.postDelayed(Poll_Again, 3000);
            }
        }
    }

    /**
     * Looks up the views this activity uses. A view of the wrong class makes a cast throw; the
     * error shows as a toast and the later fields stay null.
     */
    public void Control_Initializer() {
        try {
            LV_Chat_List = (ListView) findViewById(R.id.LV_Chat_List);
            ChatMSG = (EditText) findViewById(R.id.ChatMSG);
            btnSendMSG = (ImageView) findViewById(R.id.btnSendMSG);
            btnAudio = (ImageView) findViewById(R.id.btnAudio);
            btnSendImages = (ImageView) findViewById(R.id.btnSendImages);
        } catch (Exception ex) {
            Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the message held in Data_Type and Sender_Text for the stored user. The text path calls
     * it after disabling the send button, and the image dialog and audio results call it without
     * doing so.
     */
    protected void SetPersonalChat() {
        final SharedPreferences sharedpreferences = getSharedPreferences("UserData", Context.MODE_PRIVATE);
        String UserId = sharedpreferences.getString("UserID", "").toString();
        // Keeps only the text before the first dot, e.g. "42.0" becomes "42". A value without a
        // dot stays whole, and "" splits to one empty element, so the ID sent is "".
        String[] arrOfStr = UserId.split("\\.");
        UserId = arrOfStr[0];

        String UserName = sharedpreferences.getString("Name", "").toString();
        String UserType = sharedpreferences.getString("UserType", "").toString();

        // The reply arrives later through this callback. Until then the send button stays disabled
        // for text messages.
        Api.Webservice_Link().Set_Personal_Chat(UserId, UserName, Data_Type, Sender_Text, UserType, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                try {
                    String Receve_Json_For_Filled_String = o.toString();
                    // Both branches do the same thing, so any successful HTTP reply clears the box
                    // and re-enables sending, whatever the message says. On failure the text stays
                    // in the box and the send button comes back.
                    if (Receve_Json_For_Filled_String.equals("{ResponseMessage=Successfully Send}")) {
                        ChatMSG.setText("");
                        btnSendMSG.setEnabled(true);
                    } else {
                        ChatMSG.setText("");
                        btnSendMSG.setEnabled(true);
                    }
                    // The running poll brings a just-sent message onto the screen. This starts one
                    // only if none runs.
                    if (!Polling) {
                        recursive();
                    }
                } catch (Exception es) {
                    es.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Re-enabling matters only for text sends. The image and audio paths never disable
                // the button.
                btnSendMSG.setEnabled(true);
                Toast.makeText(getApplicationContext(), "Message not sent", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the chat for an "Agent" user and reads the AgentName and AgentID columns. Any
     * success calls recursive again, and a failure retries after a delay.
     */
    private void GetPersonalChatData() {
        final SharedPreferences sharedpreferences = getSharedPreferences("UserData", Context.MODE_PRIVATE);
        String UserId = sharedpreferences.getString("UserID", "").toString();
        String[] arrOfStr = UserId.split("\\.");
        UserId = arrOfStr[0];

        String UserType = sharedpreferences.getString("UserType", "").toString();
        Api.Webservice_Link().Get_Personal_Chat(UserId, UserType, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                try {
                    String Receve_Json_For_Filled_String = o.toString();
                    // Gson hands back a JSON object as a LinkedTreeMap, whose toString has the
                    // form {key=value}, so the no-data reply is matched in that form. Any other
                    // reply is read as a map holding a "Table" list of row maps. A reply of
                    // another shape throws inside the try, and the error is only printed.
                    if (!Receve_Json_For_Filled_String.equals("{ResponseMessage=No Data Found}")) {

                        ArrayList<String> AgentName = new ArrayList<String>();
                        ArrayList<String> AgentID = new ArrayList<String>();
                        ArrayList<String> Type = new ArrayList<String>();
                        ArrayList<String> Message = new ArrayList<String>();
                        ArrayList<String> Sender = new ArrayList<String>();
                        ArrayList<String> EntryDate = new ArrayList<String>();

                        LinkedTreeMap<String, Object> lnkhmap = (LinkedTreeMap<String, Object>) o;
                        List<LinkedTreeMap<String, Object>> lnkhmaplist = (List<LinkedTreeMap<String, Object>>) lnkhmap.get("Table");

                        // Compares the row count with the last drawn count. Only a change rebuilds
                        // the list.
                        if (lnkhmaplist.size() != Old_MSG_Count) {
                            Old_MSG_Count = lnkhmaplist.size();
                            for (int j = 0; j < lnkhmaplist.size(); j++) {
                                LinkedTreeMap<String, Object> cor_lnkhmaplist = lnkhmaplist.get(j);
                                // String.valueOf turns a missing or JSON-null field into the text
                                // "null", so such rows carry that text.
                                if (String.valueOf(cor_lnkhmaplist.get("AgentName")).toString().equals("null")) {
                                    AgentName.add(String.valueOf(cor_lnkhmaplist.get("AgentName")));
                                } else {
                                    AgentName.add(String.valueOf(cor_lnkhmaplist.get("AgentName")));
                                }
                                AgentID.add(String.valueOf(cor_lnkhmaplist.get("AgentID")));
                                Type.add(String.valueOf(cor_lnkhmaplist.get("Type")));
                                Sender.add(String.valueOf(cor_lnkhmaplist.get("Sender")));
                                Message.add(String.valueOf(cor_lnkhmaplist.get("Message")));
                                EntryDate.add(String.valueOf(cor_lnkhmaplist.get("EntryDate")));
                            }
                            // The six lists are parallel: row j sits at index j in each. The
                            // adapter takes Sender before Type, so the lists must be passed in
                            // this order.
                            LV_Chat_List.setAdapter(new Personal_Chat_Adapter(CIDPersonalChatActivity.this, AgentName, AgentID, Sender, Type, Message, EntryDate));
                        } else if (lnkhmaplist.size() > Old_MSG_Count) {
                            Old_MSG_Count = lnkhmaplist.size();
                            for (int j = 0; j < lnkhmaplist.size(); j++) {
                                LinkedTreeMap<String, Object> cor_lnkhmaplist = lnkhmaplist.get(j);
                                if (String.valueOf(cor_lnkhmaplist.get("AgentName")).toString().equals("null")) {
                                    AgentName.add(String.valueOf(cor_lnkhmaplist.get("AgentName")));
                                } else {
                                    AgentName.add(String.valueOf(cor_lnkhmaplist.get("AgentName")));
                                }
                                AgentID.add(String.valueOf(cor_lnkhmaplist.get("AgentID")));
                                Type.add(String.valueOf(cor_lnkhmaplist.get("Type")));
                                Sender.add(String.valueOf(cor_lnkhmaplist.get("Sender")));
                                Message.add(String.valueOf(cor_lnkhmaplist.get("Message")));
                                EntryDate.add(String.valueOf(cor_lnkhmaplist.get("EntryDate")));
                            }
                            LV_Chat_List.setAdapter(new Personal_Chat_Adapter(CIDPersonalChatActivity.this, AgentName, AgentID, Sender, Type, Message, EntryDate));
                        }
                    }
                } catch (Exception es) {
                    es.printStackTrace();
                }
                // Sits after the catch, so a reply that fails to parse still leads to the next
                // poll.
                recursive();
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request waits 3000 ms before Poll_Again calls recursive, which checks
                // the flag again before fetching.
                Chat_Handler.postDelayed(Poll_Again, 3000);
            }
        });
    }

    /**
     * Fetches the chat for a "Woman" user. It works like GetPersonalChatData but reads the
     * WomanName and WomanID columns.
     */
    private void GetWomanPersonalChatData() {
        final SharedPreferences sharedpreferences = getSharedPreferences("UserData", Context.MODE_PRIVATE);
        String UserId = sharedpreferences.getString("UserID", "").toString();
        String[] arrOfStr = UserId.split("\\.");
        UserId = arrOfStr[0];

        String UserType = sharedpreferences.getString("UserType", "").toString();
        Api.Webservice_Link().Get_Personal_Chat(UserId, UserType, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                try {
                    String Receve_Json_For_Filled_String = o.toString();
                    // Same no-data match as the Agent fetch. Any other reply must be a map with a
                    // "Table" list, or the catch below takes it.
                    if (!Receve_Json_For_Filled_String.equals("{ResponseMessage=No Data Found}")) {

                        ArrayList<String> WomanName = new ArrayList<String>();
                        ArrayList<String> WomanID = new ArrayList<String>();
                        ArrayList<String> Type = new ArrayList<String>();
                        ArrayList<String> Message = new ArrayList<String>();
                        ArrayList<String> Sender = new ArrayList<String>();
                        ArrayList<String> EntryDate = new ArrayList<String>();

                        LinkedTreeMap<String, Object> lnkhmap = (LinkedTreeMap<String, Object>) o;
                        List<LinkedTreeMap<String, Object>> lnkhmaplist = (List<LinkedTreeMap<String, Object>>) lnkhmap.get("Table");

                        // The count test decides the redraw, as in the Agent fetch.
                        if (lnkhmaplist.size() != Old_MSG_Count) {
                            Old_MSG_Count = lnkhmaplist.size();
                            for (int j = 0; j < lnkhmaplist.size(); j++) {
                                LinkedTreeMap<String, Object> cor_lnkhmaplist = lnkhmaplist.get(j);
                                // Absent names come through as the text "null", as String.valueOf
                                // renders null.
                                if (String.valueOf(cor_lnkhmaplist.get("WomanName")).toString().equals("null")) {
                                    WomanName.add(String.valueOf(cor_lnkhmaplist.get("WomanName")));
                                } else {
                                    WomanName.add(String.valueOf(cor_lnkhmaplist.get("WomanName")));
                                }
                                WomanID.add(String.valueOf(cor_lnkhmaplist.get("WomanID")));
                                Type.add(String.valueOf(cor_lnkhmaplist.get("Type")));
                                Sender.add(String.valueOf(cor_lnkhmaplist.get("Sender")));
                                Message.add(String.valueOf(cor_lnkhmaplist.get("Message")));
                                EntryDate.add(String.valueOf(cor_lnkhmaplist.get("EntryDate")));
                            }
                            // Names and IDs go first, then Sender, Type, Message and EntryDate,
                            // the order the adapter expects.
                            LV_Chat_List.setAdapter(new Personal_Chat_Adapter(CIDPersonalChatActivity.this, WomanName, WomanID, Sender, Type, Message, EntryDate));
                        } else if (lnkhmaplist.size() > Old_MSG_Count) {
                            Old_MSG_Count = lnkhmaplist.size();
                            for (int j = 0; j < lnkhmaplist.size(); j++) {
                                LinkedTreeMap<String, Object> cor_lnkhmaplist = lnkhmaplist.get(j);
                                if (String.valueOf(cor_lnkhmaplist.get("WomanName")).toString().equals("null")) {
                                    WomanName.add(String.valueOf(cor_lnkhmaplist.get("WomanName")));
                                } else {
                                    WomanName.add(String.valueOf(cor_lnkhmaplist.get("WomanName")));
                                }
                                WomanID.add(String.valueOf(cor_lnkhmaplist.get("WomanID")));
                                Type.add(String.valueOf(cor_lnkhmaplist.get("Type")));
                                Sender.add(String.valueOf(cor_lnkhmaplist.get("Sender")));
                                Message.add(String.valueOf(cor_lnkhmaplist.get("Message")));
                                EntryDate.add(String.valueOf(cor_lnkhmaplist.get("EntryDate")));
                            }
                            LV_Chat_List.setAdapter(new Personal_Chat_Adapter(CIDPersonalChatActivity.this, WomanName, WomanID, Sender, Type, Message, EntryDate));
                        }
                    }
                } catch (Exception es) {
                    es.printStackTrace();
                }
                // Keeps the chain going even after a parse error.
                recursive();
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request is retried through Poll_Again after 3000 ms.
                Chat_Handler.postDelayed(Poll_Again, 3000);
            }
        });
    }

    /**
     * Fetches the chat for any other user type, including an empty one. It works like the other
     * two fetches but reads the CWPOName and CWPOID columns.
     */
    private void GetCWPOPersonalChatData() {
        final SharedPreferences sharedpreferences = getSharedPreferences("UserData", Context.MODE_PRIVATE);
        String UserId = sharedpreferences.getString("UserID", "").toString();
        String[] arrOfStr = UserId.split("\\.");
        UserId = arrOfStr[0];

        String UserType = sharedpreferences.getString("UserType", "").toString();
        Api.Webservice_Link().Get_Personal_Chat(UserId, UserType, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                try {
                    String Receve_Json_For_Filled_String = o.toString();
                    // Same reply handling as the other fetches: the no-data text skips drawing,
                    // and anything else is read as a "Table" list.
                    if (!Receve_Json_For_Filled_String.equals("{ResponseMessage=No Data Found}")) {

                        ArrayList<String> CWPOName = new ArrayList<String>();
                        ArrayList<String> CWPOID = new ArrayList<String>();
                        ArrayList<String> Type = new ArrayList<String>();
                        ArrayList<String> Message = new ArrayList<String>();
                        ArrayList<String> Sender = new ArrayList<String>();
                        ArrayList<String> EntryDate = new ArrayList<String>();

                        LinkedTreeMap<String, Object> lnkhmap = (LinkedTreeMap<String, Object>) o;
                        List<LinkedTreeMap<String, Object>> lnkhmaplist = (List<LinkedTreeMap<String, Object>>) lnkhmap.get("Table");

                        // A redraw happens only when the row count changes from Old_MSG_Count.
                        if (lnkhmaplist.size() != Old_MSG_Count) {
                            Old_MSG_Count = lnkhmaplist.size();
                            for (int j = 0; j < lnkhmaplist.size(); j++) {
                                LinkedTreeMap<String, Object> cor_lnkhmaplist = lnkhmaplist.get(j);
                                if (String.valueOf(cor_lnkhmaplist.get("CWPOName")).toString().equals("null")) {
                                    CWPOName.add(String.valueOf(cor_lnkhmaplist.get("CWPOName")));
                                } else {
                                    CWPOName.add(String.valueOf(cor_lnkhmaplist.get("CWPOName")));
                                }
                                CWPOID.add(String.valueOf(cor_lnkhmaplist.get("CWPOID")));
                                Type.add(String.valueOf(cor_lnkhmaplist.get("Type")));
                                Sender.add(String.valueOf(cor_lnkhmaplist.get("Sender")));
                                Message.add(String.valueOf(cor_lnkhmaplist.get("Message")));
                                EntryDate.add(String.valueOf(cor_lnkhmaplist.get("EntryDate")));
                            }
                            // The adapter gets a fresh set of parallel lists, with Sender placed
                            // before Type.
                            LV_Chat_List.setAdapter(new Personal_Chat_Adapter(CIDPersonalChatActivity.this, CWPOName, CWPOID, Sender, Type, Message, EntryDate));
                        } else if (lnkhmaplist.size() > Old_MSG_Count) {
                            Old_MSG_Count = lnkhmaplist.size();
                            for (int j = 0; j < lnkhmaplist.size(); j++) {
                                LinkedTreeMap<String, Object> cor_lnkhmaplist = lnkhmaplist.get(j);
                                if (String.valueOf(cor_lnkhmaplist.get("CWPOName")).toString().equals("null")) {
                                    CWPOName.add(String.valueOf(cor_lnkhmaplist.get("CWPOName")));
                                } else {
                                    CWPOName.add(String.valueOf(cor_lnkhmaplist.get("CWPOName")));
                                }
                                CWPOID.add(String.valueOf(cor_lnkhmaplist.get("CWPOID")));
                                Type.add(String.valueOf(cor_lnkhmaplist.get("Type")));
                                Sender.add(String.valueOf(cor_lnkhmaplist.get("Sender")));
                                Message.add(String.valueOf(cor_lnkhmaplist.get("Message")));
                                EntryDate.add(String.valueOf(cor_lnkhmaplist.get("EntryDate")));
                            }
                            LV_Chat_List.setAdapter(new Personal_Chat_Adapter(CIDPersonalChatActivity.this, CWPOName, CWPOID, Sender, Type, Message, EntryDate));
                        }
                    }
                } catch (Exception es) {
                    es.printStackTrace();
                }
                // Runs whether or not parsing succeeded, so polling continues.
                recursive();
            }

            @Override
            public void failure(RetrofitError error) {
                // The retry after a failure is delayed by 3000 ms.
                Chat_Handler.postDelayed(Poll_Again, 3000);
            }
        });
    }

    /**
     * Offers the gallery or the camera. Either result returns to onActivityResult, which shows the
     * picture in the preview dialog.
     */
    public void Image() {
        final CharSequence[] options = { "Select from gallery", "Capture new photo" };
        AlertDialog.Builder builder = new AlertDialog.Builder(CIDPersonalChatActivity.this);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The item index is the position in options: 0 is the gallery and 1 is the camera.
                switch(item) {
                    case 0:
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, SELECT_PHOTO);
                        break;
                    case 1:
                        try {
                            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // With no output URI given, a camera app returns a small bitmap in the
                            // "data" extra, which onActivityResult reads.
                            startActivityForResult(capture,CAMERA_CAPTURE);
                        }catch(ActivityNotFoundException anfe){
                            String errorMessage = "Whoops - your device doesn't support capturing images!";
                            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
        builder.create().show();
    }

    //*********  Select audio from gallary ***********
    public void Select_Audio() {
        final CharSequence[] options = { "Select from gallery", "Record new Audio" };
        AlertDialog.Builder builder = new AlertDialog.Builder(CIDPersonalChatActivity.this);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch(item) {
                    case 0:
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                        // These extras only go to the app that handles the intent. Any effect
                        // depends on that app.
                        intent.putExtra("mime_type", "audio/3gpp");
                        intent.putExtra("duration", 3000);
                        startActivityForResult(intent, SELECT_AUDIO);
                        break;
                    case 1:
                        try {
                            // Opens whatever app handles the record action. The URI it returns is
                            // resolved to a file path before reading.
                            Intent audio = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                            audio.putExtra("duration", 3000);
                            audio.putExtra("mime_type", "audio/3gpp");
                            startActivityForResult(audio,AUDIO_RECORD);
                        }catch(ActivityNotFoundException anfe){
                            String errorMessage = "Your Device Don't Have Application To Record Audio";
                            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                            anfe.printStackTrace();
                        }
                        break;
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_CAPTURE) {
                try {
                    // If the camera returns no intent or no "data" extra, a NullPointerException
                    // is thrown here or below and is only printed.
                    Bundle extras = imageReturnedIntent.getExtras();
                    Bitmap thePic = (Bitmap) extras.get("data");
                    //**** for base 64 code *************
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect. The full bitmap is
                    // encoded without scaling.
                    thePic.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    // Base64.DEFAULT also inserts line breaks into the encoded text.
                    Sender_Text = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    Data_Type = "Image";
                    //**** for base 64 code *************
                    ImageView img = (ImageView) Show_Images_Dialog.findViewById(R.id.viewImage);
                    Button ok = (Button) Show_Images_Dialog.findViewById(R.id.btnSend);
                    // setOnClickListener replaces the previous listener, so the reused dialog has
                    // one send handler at a time.
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Network_Utility internet = new Network_Utility(getApplicationContext());
                            if (internet.Check_Internat_Connection()) {
                                // Without a connection the dialog still closes and nothing is
                                // sent, with no message to the user.
                                SetPersonalChat();
                            }
                            Show_Images_Dialog.dismiss();
                        }
                    });
                    Button Cancle = (Button) Show_Images_Dialog.findViewById(R.id.btnCancle);
                    Cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Show_Images_Dialog.dismiss();
                        }
                    });
                    img.setImageBitmap(thePic);
                    Show_Images_Dialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // A gallery image is decoded in full and then scaled to exactly 150x150 whatever its
        // shape, e.g. 1200x800 is squeezed into a square, before JPEG encoding.
        if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK) {
            try {
                final Uri imageUri = imageReturnedIntent.getData();
                final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                final Bitmap originalImage = BitmapFactory.decodeStream(imageStream);
                Bitmap selectedImage = Bitmap.createScaledBitmap(originalImage, 150, 150, true);

                //**** for base 64 code *************
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // JPEG at quality 100, unlike the PNG used for camera pictures.
                selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                Data_Type = "Image";
                Sender_Text = Base64.encodeToString(byteArray, Base64.DEFAULT);
                //**** for base 64 code *************

                ImageView img = (ImageView) Show_Images_Dialog.findViewById(R.id.viewImage);
                Button ok = (Button) Show_Images_Dialog.findViewById(R.id.btnSend);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Network_Utility internet = new Network_Utility(getApplicationContext());
                        if (internet.Check_Internat_Connection()) {
                            SetPersonalChat();
                        }
                        // Closes whether or not the message was sent.
                        Show_Images_Dialog.dismiss();
                    }
                });
                Button Cancle = (Button) Show_Images_Dialog.findViewById(R.id.btnCancle);
                Cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Show_Images_Dialog.dismiss();
                    }
                });
                img.setImageBitmap(selectedImage);
                Show_Images_Dialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        //**** Audio Send *************
        if (resultCode == RESULT_OK && requestCode == AUDIO_RECORD) {
            try {
                String audioPath = getRealPathFromURIForAudio(imageReturnedIntent.getData());
                // A null path from the lookup makes the File constructor throw a
                // NullPointerException, which is caught below, so nothing is sent.
                File newfile = new File(audioPath);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();;
                FileInputStream fileInputStream = new FileInputStream(newfile);
                byte[] buf = new byte[1024];
                int n;
                // Reads 1024 bytes at a time until read returns -1 at the end of the file.
                while (-1 != (n = fileInputStream.read(buf)))
                    byteArrayOutputStream.write(buf, 0, n);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                Sender_Text = Base64.encodeToString(byteArray, Base64.DEFAULT);
                Data_Type = "Audio";
                Network_Utility internet = new Network_Utility(getApplicationContext());
                if (internet.Check_Internat_Connection()) {
                    // Sends only with a connection. Otherwise the encoded clip stays in
                    // Sender_Text until the next send replaces it.
                    SetPersonalChat();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A clip chosen from the gallery goes through the same steps as a recorded one.
        if (resultCode == RESULT_OK && requestCode == SELECT_AUDIO) {
            /***Now you can pick any audio clip from you gallery :) ***/
            try {
                String audioPath = getRealPathFromURIForAudio(imageReturnedIntent.getData());
                File newfile = new File(audioPath);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();;
                FileInputStream fileInputStream = new FileInputStream(newfile);
                byte[] buf = new byte[1024];
                int n;
                while (-1 != (n = fileInputStream.read(buf)))
                    byteArrayOutputStream.write(buf, 0, n);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                Sender_Text = Base64.encodeToString(byteArray, Base64.DEFAULT);
                Data_Type = "Audio";
                Network_Utility internet = new Network_Utility(getApplicationContext());
                if (internet.Check_Internat_Connection()) {
                    SetPersonalChat();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //*******  find current path of audio from uri **************
    public String getRealPathFromURIForAudio (Uri contentUri) {
        Cursor cursor = null;
        try {
            cursor = managedQuery(contentUri, new String[]{ MediaStore.Audio.Media.DATA}, null, null, null);
            colm_Indx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(colm_Indx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Polling, stopped while the screen was away, starts again unless its chain still runs.
        Chat_Data_Handler = true;
        // If the screen stops and restarts while a fetch is still in flight, Polling is still true
        // and nothing starts here; the returning callback sees the flag set again and goes on.
        if (!Polling) {
            recursive();
        }
    }

    @Override
    protected void onStop() {
        // Polling ends at its next step while the screen is not shown.
        Chat_Data_Handler = false;
        // A fetch still in flight when this runs ends the chain when its callback reaches
        // recursive, which then clears Polling.
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The flag is cleared before finishing so that a response still in flight does not start
        // another request.
        Chat_Data_Handler = false;
        Intent backtohome=new Intent(getApplicationContext(),CIDNavigationActivity.class);
        // CLEAR_TOP closes any activities above an existing CIDNavigationActivity in the task, so
        // the user lands on it rather than on a second copy on top.
        backtohome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(backtohome);
        finish();
        super.onBackPressed();
    }
}
