/*
 * Shows a personal chat thread, keeps it fresh by polling the server, and sends text, image and
 * audio messages. recursive starts a fetch through GetPersonalChatData. On success the callback
 * calls recursive again; on failure Poll_Again calls it three seconds later. onStop and
 * onBackPressed clear Chat_Data_Handler to end the chain, and Polling lets onStart and a completed
 * send restart it only when no chain is running. Every send goes through SetPersonalChat, which
 * reads the Data_Type and Sender_Text fields, so callers set both first: the send button for text,
 * and onActivityResult for images (previewed in Show_Images_Dialog) and audio (sent at once).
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

public class CIDPersonalChatPIActivity extends AppCompatActivity
{
    EditText ChatMSG;
    ImageView btnSendMSG,btnAudio,btnSendImages;
    ListView LV_Chat_List;
    /**
     * Data_Type is "Text", "Image" or "Audio" for the next SetPersonalChat call. Sender_Text holds
     * either the typed text or the Base64 of the image or audio bytes.
     */
    String Data_Type="";
    String Sender_Text="";

    /**
     * Polling continues only while this is true: while the screen is shown.
     */
    boolean Chat_Data_Handler;
    /**
     * True while a polling chain runs: a fetch is under way or Poll_Again is waiting.
     */
    boolean Polling;
    /**
     * Created while the activity is constructed on the main thread, so Poll_Again also runs on
     * that thread, where touching the views is allowed.
     */
    Handler Chat_Handler=new Handler();
    /**
     * Polls again. Chat_Handler runs it a few seconds after a failed fetch or a missing connection.
     */
    Runnable Poll_Again=new Runnable()
    {
        @Override
        public void run()
        {
            recursive();
        }
    };
    /**
     * Row count of the last fetched table. It starts at 0, so the first reply with rows always
     * fills the list, while a reply with an empty table (0 == 0) leaves it untouched.
     */
    int Old_MSG_Count=0;

    //Dialogs objects initialization
    Dialog Show_Images_Dialog;
    /**
     * Request codes that onActivityResult uses to tell the four pickers apart, so each must stay
     * distinct.
     */
    private static final int SELECT_PHOTO = 100;
    final int CAMERA_CAPTURE=1;
    final int SELECT_AUDIO=50;
    final int AUDIO_RECORD=11;
    /**
     * Written only by getRealPathFromURIForAudio.
     */
    int colm_Indx;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cidgroup_chat);

        /** Toolber Actionbar Creation*/
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Personal Chat (અંગત ચેટ)");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        // Must be true before the recursive() call at the end of onCreate, or the first poll would
        // stop at once.
        Chat_Data_Handler=true;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //Show_Images_Dialog object initilization
        Show_Images_Dialog=new Dialog(CIDPersonalChatPIActivity.this);
        // Built once and reused for every image preview; onActivityResult attaches fresh button
        // listeners each time it is shown.
        Show_Images_Dialog.setContentView(R.layout.view_image_for_chatting_layout);

        // Must run before the listeners below are attached, since they use the view fields it
        // fills.
        Control_Initializer();

        /**Here we use the Click event for the sending Text messagess*/
        btnSendMSG.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // An empty box is ignored, so no empty text message is ever sent.
                if(ChatMSG.getText().length()!=0)
                {
                    Data_Type="Text";
                    Sender_Text=ChatMSG.getText().toString();

                    // Disabled while the send is under way, and re-enabled by either of its
                    // callbacks. With no connection nothing is sent and it stays enabled.
                    if(new Network_Utility(getApplicationContext()).Check_Internat_Connection())
                    {
                        btnSendMSG.setEnabled(false);
                        SetPersonalChat();
                    }
                }
            }
        });

        btnSendImages.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Image();
            }
        });

        btnAudio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Select_Audio();
            }
        });
        // Starts the first poll. onStart, which follows onCreate, then finds Polling true and does
        // not start a second chain.
        recursive();
    }

    /**
     * Each successful fetch calls this again, so polling keeps going request after request. It
     * stops when the flag is false. With no connection, or after a failed request, it runs again
     * a few seconds later.
     */
    public void recursive()
    {
        // Copying the flag means a chain that finds polling switched off marks itself finished,
        // which lets onStart begin a new one.
        Polling=Chat_Data_Handler;
        if(Chat_Data_Handler)
        {
            if(new Network_Utility(getApplicationContext()).Check_Internat_Connection())
            {
                GetPersonalChatData();
            }
            else
            {
                // Offline: check again in 3000 ms rather than giving up.
                Chat_Handler.postDelayed(Poll_Again, 3000);
            }
        }
    }

    public void Control_Initializer()
    {
        // A lookup failure is only shown as a toast, which leaves the view fields null.
        try
        {
            LV_Chat_List=(ListView) findViewById(R.id.LV_Chat_List);
            ChatMSG=(EditText) findViewById(R.id.ChatMSG);

            btnSendMSG=(ImageView) findViewById(R.id.btnSendMSG);
            btnAudio=(ImageView) findViewById(R.id.btnAudio);
            btnSendImages=(ImageView) findViewById(R.id.btnSendImages);
        }
        catch (Exception ex)
        {
            Toast.makeText(this, ex.toString(),Toast.LENGTH_SHORT).show();
        }
    }


    //This code is used for the Insert Personal Chat on the server
    private void SetPersonalChat()
    {
        // The id is the part of UserID before the first dot, e.g. "12.0" splits into "12" and "0"
        // and gives "12"; an id with no dot is kept whole.
        String PIID = getSharedPreferences("UserData", MODE_PRIVATE).getString("UserID", "").toString().split("\\.")[0];
        String PIName =getSharedPreferences("UserData", MODE_PRIVATE).getString("Name", "").toString();
        String UserType=getSharedPreferences("UserData",MODE_PRIVATE).getString("UserType","").toString();

        // Sends whatever Data_Type and Sender_Text hold at this moment, together with the user's
        // id, name and type from the "UserData" preferences.
        Api.Webservice_Link().Set_Personal_Chat(PIID,PIName,Data_Type,Sender_Text,UserType,new retrofit.Callback<Object>()
        {
            @Override
            public void success(Object o, Response response)
            {
                try
                {
                    // Both branches clear the box and re-enable the button, so the exact reply
                    // text does not change what the user sees.
                    if(o.toString().equals("{ResponseMessage=Successfully Send}"))
                    {
                        ChatMSG.setText("");
                        btnSendMSG.setEnabled(true);
                    }
                    else
                    {
                        ChatMSG.setText("");
                        btnSendMSG.setEnabled(true);
                    }

                    // The running poll fetches the sent message. This starts one only if none runs.
                    if(!Polling)
                    {
                        recursive();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The typed text is left in the box, so the user can press send again.
                btnSendMSG.setEnabled(true);
                Toast.makeText(getApplicationContext(), "Message not sent", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //This Method Get all the messages related to the user
    private void GetPersonalChatData()
    {
        // Same id derivation as in SetPersonalChat, so sent and fetched messages use the same id.
        String PIID = getSharedPreferences("UserData", MODE_PRIVATE).getString("UserID", "").toString().split("\\.")[0];
        String Type=getSharedPreferences("UserData",MODE_PRIVATE).getString("UserType","").toString();

        // Gson turns the JSON reply into nested LinkedTreeMap objects, with the rows as a list
        // under the "Table" key.
        Api.Webservice_Link().Get_Personal_Chat(PIID,Type,new retrofit.Callback<Object>()
        {
            @Override
            public void success(Object o, Response response)
            {
                try
                {
                    // A "No Data Found" reply keeps the current list and Old_MSG_Count as they
                    // are.
                    if(!o.toString().equals("{ResponseMessage=No Data Found}"))
                    {
                        ArrayList<String> PINames=new ArrayList<String>();
                        ArrayList<String> Types=new ArrayList<String>();
                        ArrayList<String> Sender=new ArrayList<String>();
                        ArrayList<String> MessageDates=new ArrayList<String>();
                        ArrayList<String> MessageBody=new ArrayList<String>();
                        ArrayList<String> PIID=new ArrayList<String>();

                        // A reply of another shape throws here, and the catch below swallows the
                        // exception, so polling still goes on.
                        LinkedTreeMap<String,Object> Data = (LinkedTreeMap<String,Object>) o;
                        List<LinkedTreeMap<String,Object>> LinkedTableData= (List<LinkedTreeMap<String,Object>>) Data.get("Table");

                        // The whole list is rebuilt only when the row count changes, e.g. 5 rows
                        // last time and 6 now means all 6 are read and a new adapter is set, while
                        // 6 again does nothing.
                        if (LinkedTableData.size() != Old_MSG_Count)
                        {
                            Old_MSG_Count = LinkedTableData.size();

                            // Fills six parallel lists with one entry per row at the same index.
                            // String.valueOf turns a missing key into the text "null".
                            for (int i = 0; i < LinkedTableData.size(); i++)
                            {
                                LinkedTreeMap<String, Object> TableData = LinkedTableData.get(i);

                                if (String.valueOf(TableData.get("PIName")).toString().equals("null"))
                                {
                                    PINames.add(String.valueOf(TableData.get("PIName")));
                                }
                                else
                                {
                                    PINames.add(String.valueOf(TableData.get("PIName")));
                                }

                                PIID.add(String.valueOf(TableData.get("PIID")));
                                Types.add(String.valueOf(TableData.get("Type")));
                                Sender.add(String.valueOf(TableData.get("Sender")));
                                MessageBody.add(String.valueOf(TableData.get("Message")));
                                MessageDates.add(String.valueOf(TableData.get("EntryDate")));
                            }
                            // Argument order is names, PIID, Sender, Types, bodies, dates, and the
                            // adapter must expect that order.
                            LV_Chat_List.setAdapter(new Personal_Chat_Adapter(CIDPersonalChatPIActivity.this, PINames,PIID,Sender, Types, MessageBody, MessageDates));
                        }
                        else if (LinkedTableData.size()>Old_MSG_Count)
                        {
                            Old_MSG_Count = LinkedTableData.size();

                            for (int i = 0; i < LinkedTableData.size(); i++)
                            {
                                LinkedTreeMap<String, Object> TableData = LinkedTableData.get(i);

                                if (String.valueOf(TableData.get("PIName")).toString().equals("null"))
                                {
                                    PINames.add(String.valueOf(TableData.get("PIName")));
                                }
                                else
                                {
                                    PINames.add(String.valueOf(TableData.get("PIName")));
                                }

                                PIID.add(String.valueOf(TableData.get("PIID")));
                                Types.add(String.valueOf(TableData.get("Type")));
                                Sender.add(String.valueOf(TableData.get("Sender")));
                                MessageBody.add(String.valueOf(TableData.get("Message")));
                                MessageDates.add(String.valueOf(TableData.get("EntryDate")));
                            }
                            LV_Chat_List.setAdapter(new Personal_Chat_Adapter(CIDPersonalChatPIActivity.this, PINames,PIID,Sender, Types, MessageBody, MessageDates));
                        }
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                // Outside the try, so even a reply that can't be parsed schedules the next fetch
                // right away.
                recursive();
            }

            @Override
            public void failure(RetrofitError error)
            {
                // After a failed request, wait three seconds before polling again instead of
                // retrying at once.
                Chat_Handler.postDelayed(Poll_Again, 3000);
            }
        });
    }

    public void Image()
    {
        // The item index matches the switch below: 0 opens the gallery, 1 opens the camera.
        final CharSequence[] items = {"Select from gallery", "Capture new photo"};

        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(CIDPersonalChatPIActivity.this);
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                switch (item)
                {
                    case 0:
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                        photoPickerIntent.setType("image/*");
                        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                        break;
                    case 1:
                        try
                        {
                            Intent getCameraImage = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                            // No output file is given, so the camera app returns only a small
                            // thumbnail in the "data" extra, which onActivityResult reads.
                            startActivityForResult(getCameraImage, CAMERA_CAPTURE);
                        }
                        catch (ActivityNotFoundException anfe)
                        {
                            Toast toast = Toast.makeText(getApplicationContext(), "Whoops - your device doesn't support capturing images!", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        break;
                }

            }
        });

        // Showing Dialog
        builder.create().show();
    }

    public void Select_Audio()
    {
        final CharSequence[] items = {"Select from gallery", "Record new Audio"};

        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(CIDPersonalChatPIActivity.this);
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                switch (item)
                {
                    case 0:
                        // Picks from the external audio store. The result comes back under
                        // SELECT_AUDIO as a content Uri.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                        intent.putExtra("mime_type", "audio/3gpp");
                        intent.putExtra("duration", 3000);
                        startActivityForResult(intent, SELECT_AUDIO);
                        break;
                    case 1:
                        try
                        {
                            Intent intent1=new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                            intent1.putExtra("duration", 3000 );
                            intent1.putExtra("mime_type", "audio/3gpp");
                            // A recorder that returns its result under AUDIO_RECORD is also read
                            // through the MediaStore DATA column.
                            startActivityForResult(intent1, AUDIO_RECORD );
                        }
                        catch (ActivityNotFoundException anfe)
                        {
                            Toast toast = Toast.makeText(getApplicationContext(), "Your Device Don't Have Application To Record Audio", Toast.LENGTH_SHORT);
                            toast.show();
                            anfe.printStackTrace();
                        }
                        break;
                }

            }
        });

        // Showing Dialog
        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
    {
        // The four checks are independent ifs, each matching one request code. A cancelled or
        // failed result matches none of them.
        if (resultCode == RESULT_OK && requestCode == CAMERA_CAPTURE)
        {
            // retrieve the bitmap
            try
            {
                Bitmap bitmap = (Bitmap) imageReturnedIntent.getExtras().get("data");
                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                // PNG is lossless, so the quality value 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();

                // Base64.DEFAULT inserts a line break every 76 output characters.
                Sender_Text=Base64.encodeToString(byteArray, Base64.DEFAULT);

                Data_Type="Image";

                ImageView Show_Image=(ImageView) Show_Images_Dialog.findViewById(R.id.viewImage);
                Button btnSendImage=(Button) Show_Images_Dialog.findViewById(R.id.btnSend);
                Button btnCancel=(Button) Show_Images_Dialog.findViewById(R.id.btnCancle);


                // Listeners are replaced on each result. Send uses Sender_Text as it is at the
                // moment of the click.
                btnSendImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (new Network_Utility(getApplicationContext()).Check_Internat_Connection())
                        {
                            SetPersonalChat();
                        }

                        // The dialog closes even when offline, and in that case nothing is sent.
                        Show_Images_Dialog.dismiss();

                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Show_Images_Dialog.dismiss();
                    }
                });

                Show_Image.setImageBitmap(bitmap);
                Show_Images_Dialog.show();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        if ((requestCode == SELECT_PHOTO) && (resultCode == RESULT_OK))
        {
            try
            {
                Uri imagePath = imageReturnedIntent.getData();

                //Show Bitmap into ImageView

                InputStream imageStream = getContentResolver().openInputStream(imagePath);
                Bitmap bitmap1 = BitmapFactory.decodeStream(imageStream);
                // Always scaled to 150×150, so a photo that is not square comes out stretched.
                bitmap1=Bitmap.createScaledBitmap(bitmap1,150,150,true);

                ByteArrayOutputStream byte_arr = new ByteArrayOutputStream();
                // The JPEG bytes at quality 100 become the Base64 Sender_Text and are previewed in
                // the same dialog as camera shots.
                bitmap1.compress( Bitmap.CompressFormat.JPEG, 100, byte_arr);

                byte[] byte_arrayBitmapStream = byte_arr.toByteArray();
                Data_Type="Image";
                Sender_Text= Base64.encodeToString(byte_arrayBitmapStream,Base64.DEFAULT);

                ImageView Show_Image=(ImageView) Show_Images_Dialog.findViewById(R.id.viewImage);
                Button btnSendImage=(Button) Show_Images_Dialog.findViewById(R.id.btnSend);
                Button btnCancel=(Button) Show_Images_Dialog.findViewById(R.id.btnCancle);


                btnSendImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (new Network_Utility(getApplicationContext()).Check_Internat_Connection())
                        {
                            SetPersonalChat();
                        }

                        Show_Images_Dialog.dismiss();

                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Show_Images_Dialog.dismiss();
                    }
                });

                Show_Image.setImageBitmap(bitmap1);
                Show_Images_Dialog.show();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        if (resultCode == RESULT_OK && requestCode == AUDIO_RECORD)
        {
            try
            {
                // A null path from the lookup makes the File constructor throw, and the catch
                // below only logs it, so nothing is sent.
                String path = getRealPathFromURIForAudio(imageReturnedIntent.getData());
                File file = new File(path);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                FileInputStream fsi = new FileInputStream(file);

                // Reads in 1024-byte chunks, e.g. a 2500-byte file arrives as 1024, 1024 and 452
                // bytes before read returns -1.
                byte[] buffer = new byte[1024];
                int len;

                while ((len = fsi.read(buffer)) != -1)
                {
                    byteArrayOutputStream.write(buffer, 0, len);
                }

                byte[] SoundArray = byteArrayOutputStream.toByteArray();

                Sender_Text= Base64.encodeToString(SoundArray,Base64.DEFAULT);
                Data_Type="Audio";

                // Recorded audio is sent right away, with no preview step.
                if (new Network_Utility(getApplicationContext()).Check_Internat_Connection())
                {
                    SetPersonalChat();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        // Picked audio follows the same read, encode and send steps as recorded audio.
        if (resultCode == RESULT_OK && requestCode == SELECT_AUDIO)
        {
            try
            {
                String path = getRealPathFromURIForAudio(imageReturnedIntent.getData());
                File file = new File(path);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                FileInputStream fsi = new FileInputStream(file);

                byte[] buffer = new byte[1024];
                int len;

                while ((len = fsi.read(buffer)) != -1)
                {
                    byteArrayOutputStream.write(buffer, 0, len);
                }

                byte[] SoundArray = byteArrayOutputStream.toByteArray();

                Sender_Text= Base64.encodeToString(SoundArray,Base64.DEFAULT);
                Data_Type="Audio";
                if (new Network_Utility(getApplicationContext()).Check_Internat_Connection())
                {
                    SetPersonalChat();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the DATA column of the first row, or null when it can't be read. The cursor comes
     * from managedQuery, so the activity manages it and it is not closed here.
     */
    public  String getRealPathFromURIForAudio(Uri contentUri)
    {
        Cursor cursor = null;
        try
        {
            String[] proj = {MediaStore.Audio.Media.DATA};
            cursor = this.managedQuery(contentUri, proj, null, null, null);
            // getColumnIndexOrThrow throws when the column is missing, which lands in the catch
            // and gives null.
            colm_Indx = cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);

            // With no rows moveToFirst fails and getString throws, which also ends in null.
            cursor.moveToFirst();
            return cursor.getString(colm_Indx);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The toolbar's up arrow goes through onBackPressed, so it also stops polling.
        if (id == android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Polling, stopped while the screen was away, starts again unless its chain still runs.
        Chat_Data_Handler=true;
        if(!Polling)
        {
            recursive();
        }
    }

    @Override
    protected void onStop()
    {
        // Polling ends at its next step while the screen is not shown.
        Chat_Data_Handler=false;
        super.onStop();
    }

    @Override
    public void onBackPressed()
    {
        // Stops polling before leaving, so a callback still under way ends the chain instead of
        // fetching again.
        Chat_Data_Handler=false;
        Intent intent=new Intent(getApplicationContext(),CIDNavigationActivity.class);
        startActivity(intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        super.onBackPressed();
    }
}
