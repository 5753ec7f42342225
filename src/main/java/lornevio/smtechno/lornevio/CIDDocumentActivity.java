/*
 * Lets a user attach up to five images or one document to a task, add a description, and post it
 * to a web service chosen by the "UserType" stored in the "UserData" preferences. The buttons
 * start gallery, camera or file-picker activities. onActivityResult and getStringFile turn each
 * result into Base64, show a preview and fill the five-slot Captured_Image_Base64 array. On submit
 * the slots are joined into Final_Formated_String, and one of three AsyncTask subclasses posts it
 * with the task IDs from the launching Intent through JSONParser.makeHttpRequest. The "Type"
 * preference written by the buttons is shared state that onActivityResult and the tasks read back,
 * and an exact success reply sends the user to CIDNavigationActivity.
 */
package lornevio.smtechno.lornevio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import lornevio.smtechno.lornevio.WifiCode.ConnectivityReceiver;
import lornevio.smtechno.lornevio.WifiCode.MyApplication;

import com.sdsmdg.tastytoast.TastyToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implementing the listener lets onResume register this activity, so later network changes arrive
 * in onNetworkConnectionChanged.
 */
public class CIDDocumentActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener{

    Button btnFile,btnImage,btnSubmit;
    ImageView imgFile;
    EditText edtDesc;
    String StrFileType,StrFilePath;
    /**
     * Request code for the document picker. It has the same value, 1, as CAMERA_CAPTURE, so a file
     * result also reaches the camera block in onActivityResult, and only the "Type" preference
     * decides whether the file block runs as well.
     */
    private static final int PICKFILE_RESULT_CODE = 1;

    /**
     * Web-service method names; each task posts to URL followed by one of these, for example URL +
     * "Set_Agent_Task_Detail_2" for agents.
     */
    private static final String METHOD_NAME_Set_CWPO_Task_Detail = "Set_CWPO_Task_Detail";
    private static final String METHOD_NAME_Set_Agent_Task_Detail = "Set_Agent_Task_Detail_2";
    private static final String METHOD_NAME_Set_Woman_Task_Detail = "Set_Woman_Task_Detail_2";
    ImageView image,img1,img2,img3,img4,img5;
    LinearLayout CapturedImages;
    String stContentType;
    URL url = new URL();
    /**
     * Static, and copied from url.URL in onCreate, so it holds the base address only once an
     * instance of this activity has been created.
     */
    public static String URL = "";
    Context context;
    final int CAMERA_CAPTURE = 1;
    Dialog dialog;
    JSONObject json;
    /**
     * encoded holds the Base64 of the latest image or file; the Agent and CWPO submit paths refuse
     * to send while it is empty. strFType is one of "PDF", "Excel", "Document", "Text", "Image" or
     * "" and is sent as AttachmentType.
     */
    String encoded = "",strFType;
    /**
     * Rebuilt on every submit click and read later on the worker thread by whichever task is
     * started.
     */
    public String Final_Formated_String = "";
    /**
     * Serialized server reply, compared in onPostExecute; it is only overwritten when the request
     * returns a non-null object.
     */
    String strResponse;
    /**
     * Counts images added and picks the next slot and preview. It is never decreased, so after
     * five every further image only shows the limit toast.
     */
    int Number_Of_Captured_Images = 0;
    /**
     * Holds one Base64 string per image slot, with "" when a slot is unused. The k-th picked or
     * captured image (k = 1..5) goes to index k-1, a picked file's content to index 0, and the
     * length of 5 is what caps the number of image attachments.
     */
    String[] Captured_Image_Base64 = new String[]{"","","","",""};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ciddocument);
        // ALWAYS_HIDDEN keeps the soft keyboard closed when the screen opens, even though edtDesc
        // can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Send task (\u0aae\u0acb\u0a95\u0ab2\u0ac7\u0ab2 \u0a95\u0abe\u0aaf\u0a81)");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        URL = url.URL;
        // Created before any submit can happen; the three tasks show and hide the static
        // DialogHandler.iosDialog and catch any exception from doing so.
        new DialogHandler(CIDDocumentActivity.this);
        // Shows the connection state once at start; later changes come through
        // onNetworkConnectionChanged after onResume registers the listener.
        checkConnection();

        btnFile = (Button)findViewById(R.id.btnFile);
        btnImage = (Button)findViewById(R.id.btnImage);
        btnSubmit = (Button)findViewById(R.id.btnSubmit);
        imgFile = (ImageView)findViewById(R.id.imgFile);
        edtDesc = (EditText)findViewById(R.id.edtDesc);
        image = (ImageView)findViewById(R.id.image);
        CapturedImages = (LinearLayout)findViewById(R.id.CapturedImages);
        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        img3 = findViewById(R.id.img3);
        img4 = findViewById(R.id.img4);
        img5 = findViewById(R.id.img5);
        context = CIDDocumentActivity.this;


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Images are joined with "~" into one string
                Final_Formated_String = "";
                // With slots "A","B","","","" the loop builds "A~B~~~~", giving one separator
                // after every slot, empty or not.
                for (int i = 0; i < Captured_Image_Base64.length; i++) {
                    Final_Formated_String += Captured_Image_Base64[i] + "~";
                }

                // Drops the final "~" so "A~B~~~~" becomes "A~B~~~". The server always receives
                // five fields, and empty ones stay as empty text between separators.
                Final_Formated_String = Final_Formated_String.substring(0, Final_Formated_String.length() - 1);

                // Agent and CWPO users must give a description, an attachment and a recognised
                // type. Only the first failing check shows its toast and nothing is sent.
                if(getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("UserType", "").toString().equals("Agent") || getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("UserType", "").toString().equals("CWPO")) {
                    if(edtDesc.getText().length() == 0) {
                        TastyToast.makeText(getApplicationContext(), "Enter Description", TastyToast.LENGTH_LONG,  TastyToast.ERROR);
                    }
                    else if(encoded.equals("")) {
                        TastyToast.makeText(getApplicationContext(), "Upload photo", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    }
                    else if(strFType.toString().equals("")) {
                        TastyToast.makeText(getApplicationContext(), "Select proper file", TastyToast.LENGTH_LONG,  TastyToast.ERROR);
                    }
                    else {
                        // Only the endpoint and parameter names differ between the Agent and CWPO
                        // paths; both send the same joined string.
                        if (getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("UserType", "").toString().equals("Agent")) {
                            Set_Agent_Task_Detail(true);
                        }
                        else {
                            Set_CWPO_Task_Detail(true);
                        }
                    }
                }
                else {
                    // Every other user type only needs a description; the attachment is optional
                    // and Set_Woman_Task_Detail_Task sends an empty AttachmentType when there is
                    // none.
                    if(edtDesc.getText().length() == 0) {
                        TastyToast.makeText(getApplicationContext(), "Enter Description", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    }
                    else {
                        Set_Woman_Task_Detail(true);
                    }
                }
            }
        });

        btnFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // commit writes synchronously, so "Type" is already "File" when
                    // onActivityResult reads it after the picker returns.
                    SharedPreferences.Editor editor = getSharedPreferences("UserData", Context.MODE_PRIVATE).edit();
                    editor.putString("Type", "File");
                    editor.commit();
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent,PICKFILE_RESULT_CODE);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences("UserData", Context.MODE_PRIVATE).edit();
                // Marks the coming result as an image, so onActivityResult skips the file block
                // and the tasks send strFType as AttachmentType.
                editor.putString("Type", "Image");
                editor.commit();
                // The item order matters: index 0 is the gallery and index 1 the camera in the
                // switch below.
                final CharSequence[] items={"Select from gallery", "Capture new photo"};

                AlertDialog.Builder builder = new AlertDialog.Builder(CIDDocumentActivity.this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0:
                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setType("image/*");
                                // SELECT_PHOTO is 100, distinct from 1, so a gallery result never
                                // enters the camera block and is handled in the switch of
                                // onActivityResult.
                                startActivityForResult(intent, SELECT_PHOTO);
                                break;
                            case 1:
                                try {
                                    // No EXTRA_OUTPUT is given, so the camera app returns only a
                                    // small bitmap in the "data" extra, which is what
                                    // onActivityResult reads.
                                    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    startActivityForResult(captureIntent, CAMERA_CAPTURE);
                                } catch(ActivityNotFoundException anfe){
                                    Toast toast = Toast.makeText(CIDDocumentActivity.this, "Whoops - your device doesn't support capturing images!.", Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                builder.create().show();
            }
        });

    }

    /**
     * Callback will be called when there is change
     * in network connectivity
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Does the same as checkConnection, but with the state passed in by the receiver on each
        // change.
        new NetworkClose(this);
        NetworkClose.showSnack(isConnected);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
    }

    private void checkConnection() {
        // Reads the current state once from ConnectivityReceiver; the submit methods do their own
        // check through ConnectivityManager before sending.
        boolean isConnected = ConnectivityReceiver.isConnected();
        new NetworkClose(this);
        NetworkClose.showSnack(isConnected);
    }

    private Uri picUri;
    private static final int SELECT_PHOTO = 100;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored entirely, so slots, counter and encoded keep
        // their earlier values.
        if (resultCode == RESULT_OK) {

            if (requestCode == CAMERA_CAPTURE) {

                picUri = data.getData();

                try {

                    // The thumbnail from the "data" extra; it exists because the capture intent
                    // was started without an output file.
                    Bitmap thePic = (Bitmap)data.getExtras().get("data");

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument 100 has no effect. Base64.DEFAULT
                    // then inserts line breaks into the text.
                    thePic.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] b = baos.toByteArray();
                    encoded = Base64.encodeToString(b, Base64.DEFAULT);

                    stContentType = "Image";
                    StrFileType = "Gallery";
                    StrFilePath = "Gallery";

                    imgFile.setVisibility(View.GONE);
                    strFType = "Image";

                    // Keeps a copy of the latest camera image's Base64 under "str" in a separate
                    // preferences file; each capture overwrites it.
                    SharedPreferences.Editor pref = getSharedPreferences("imge_demo_way_3", Context.MODE_PRIVATE).edit();
                    pref.putString("str", encoded.toString());
                    pref.commit();

                    // The counter maps to slots as 1..5 to index 0..4. For example the third image
                    // shows in img3 and is stored at index 2, and a sixth only shows the toast.
                    Number_Of_Captured_Images = Number_Of_Captured_Images + 1;
                    if (Number_Of_Captured_Images == 1) {
                        // The preview strip is made visible once, on the first image, and stays
                        // visible afterwards.
                        CapturedImages.setVisibility(View.VISIBLE);
                        img1.setImageBitmap(thePic);
                        img1.setVisibility(View.VISIBLE);
                        Captured_Image_Base64[0] = encoded;
                    } else if (Number_Of_Captured_Images == 2) {
                        img2.setImageBitmap(thePic);
                        img2.setVisibility(View.VISIBLE);
                        Captured_Image_Base64[1] = encoded;
                    } else if (Number_Of_Captured_Images == 3) {
                        img3.setImageBitmap(thePic);
                        img3.setVisibility(View.VISIBLE);
                        Captured_Image_Base64[2] = encoded;
                    } else if (Number_Of_Captured_Images == 4) {
                        img4.setImageBitmap(thePic);
                        img4.setVisibility(View.VISIBLE);
                        Captured_Image_Base64[3] = encoded;
                    } else if (Number_Of_Captured_Images == 5){
                        img5.setImageBitmap(thePic);
                        img5.setVisibility(View.VISIBLE);
                        Captured_Image_Base64[4] = encoded;
                    } else {
                        Toast.makeText(this, "You can upload only 5 images.", Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs only when the last button pressed was the file button and the request code is
            // the picker's.
            if(getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("Type", "").toString().equals("File")) {
                if (requestCode == PICKFILE_RESULT_CODE) {
                    Uri originalUri = data.getData();
                    // Joins the storage root with the picked Uri's last segment. For example,
                    // "primary:Download/a.pdf" gives "<root>/primary:Download/a.pdf", which the
                    // steps below trim at the last colon.
                    File file1 = new File(Environment.getExternalStorageDirectory(), originalUri.getLastPathSegment());
                    try {

                        String inputPath;
                        String uriString = "";

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            String externalStoragePath = Environment.getExternalStorageDirectory().getPath();

                            // getUriForFile throws IllegalArgumentException when the file is not
                            // under a path configured for this authority. The throw lands in the
                            // outer catch, so no file is read in that case. The returned Uri's
                            // last segment is not kept.
                            Uri originalUri2 = FileProvider.getUriForFile(CIDDocumentActivity.this, "lornevio.smtechno.lornevio.provider", file1);

                            // Keeps the text after the last ":" of the absolute path, so
                            // "<root>/primary:Download/a.pdf" becomes "Download/a.pdf".
                            String lastPathSegment = file1.getAbsolutePath().substring(file1.getAbsolutePath().lastIndexOf(":") + 1);

                            originalUri2.getLastPathSegment();
                            String hasPrimary = String.valueOf(externalStoragePath.contains("primary"));
                            String hasZero = String.valueOf(externalStoragePath.contains("0"));
                            String hasInternal = String.valueOf(externalStoragePath.contains("internal"));

                            // Both branches on this API level build the same inputPath,
                            // externalStoragePath + "/" + lastPathSegment, for example
                            // "<root>/Download/a.pdf".
                            if (hasPrimary.toString().equals("true") || hasZero.toString().equals("true") || hasInternal.toString().equals("true")) {
                                String[] arrOfStr = uriString.split(":");
                                inputPath = externalStoragePath + "/" + lastPathSegment;
                            } else {
                                try {
                                    String[] arrOfStr = uriString.split(":");

                                    String[] arrOfStr2 = lastPathSegment.split("/");
                                    inputPath = externalStoragePath + "/" + lastPathSegment;
                                } catch (Exception e) {
                                    inputPath = externalStoragePath + "/" + lastPathSegment;
                                    String exception = String.valueOf(e);
                                }
                            }

                            Environment.getExternalStorageDirectory();

                            try {
                                File file = new File(inputPath);
                                // The returned text is not needed here, because getStringFile
                                // itself sets strFType, the icon, encoded and slot 0.
                                String s1 = getStringFile(file);
                            } catch (Exception e) {
                                String exception = String.valueOf(e);
                                e.printStackTrace();
                            }

                        } else {
                            // Older devices use the same colon trimming, but the path is built
                            // under the fixed "/storage/emulated/0/" instead of asking
                            // Environment.
                            String lastPathSegment = file1.getAbsolutePath().substring(file1.getAbsolutePath().lastIndexOf(":") + 1);

                            originalUri.getLastPathSegment();
                            String hasPrimary = String.valueOf(uriString.contains("primary"));
                            String hasZero = String.valueOf(uriString.contains("0"));
                            String hasInternal = String.valueOf(uriString.contains("internal"));

                            // The first branch takes the text after the first ":" of uriString as
                            // the relative path; the other branch uses lastPathSegment as computed
                            // above.
                            if (hasPrimary.toString().equals("true") || hasZero.toString().equals("true") || hasInternal.toString().equals("true")) {
                                String[] arrOfStr = uriString.split(":");
                                inputPath = "/storage/emulated/0/" + arrOfStr[1];
                            } else {
                                try {
                                    String[] arrOfStr = uriString.split(":");

                                    String[] arrOfStr2 = lastPathSegment.split("/");
                                    inputPath = "/storage/emulated/0/" + lastPathSegment;
                                } catch (Exception e) {
                                    inputPath = "/storage/emulated/0/" + lastPathSegment;
                                    String exception = String.valueOf(e);
                                }
                            }

                            Environment.getExternalStorageDirectory();

                            try {
                                File file = new File(inputPath);
                                // Same effect as on newer devices: the file's Base64 goes into
                                // encoded and slot 0, and a read failure is only printed.
                                String s1 = getStringFile(file);
                            } catch (Exception e) {
                                String exception = String.valueOf(e);
                                e.printStackTrace();
                            }

                        }                    }
                    catch (Exception e){
                        String exception = String.valueOf(e);
                        e.printStackTrace();
                    }
                }
            }
            else {
                // Reached when "Type" is not "File". Only SELECT_PHOTO is handled here, because
                // camera results were handled above by request code.
                switch (requestCode) {

                    case SELECT_PHOTO:
                        if (resultCode == RESULT_OK) {

                            try {
                                final Uri imageUri = data.getData();
                                final InputStream imageStream = getContentResolver().openInputStream(imageUri);

                                //base64 code
                                final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                                // The uploaded copy is forced to 150x150 pixels whatever the
                                // aspect ratio, so a 4000x3000 photo is squeezed to 150x150. The
                                // preview, however, shows the full-size selectedImage.
                                Bitmap bitmap1 = Bitmap.createScaledBitmap(selectedImage, 150,150,true);
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // JPEG at quality 100 keeps the upload small only because of the
                                // 150x150 scaling before it.
                                bitmap1.compress(Bitmap.CompressFormat.JPEG,100, baos);
                                byte[] b = baos.toByteArray();
                                encoded = Base64.encodeToString(b, Base64.DEFAULT);

                                imgFile.setVisibility(View.GONE);
                                strFType = "Image";

                                // Same slot rule as the camera path: the n-th image goes to
                                // preview n and index n-1.
                                Number_Of_Captured_Images = Number_Of_Captured_Images + 1;
                                if (Number_Of_Captured_Images == 1) {
                                    CapturedImages.setVisibility(View.VISIBLE);
                                    img1.setImageBitmap(selectedImage);
                                    img1.setVisibility(View.VISIBLE);
                                    Captured_Image_Base64[0] = encoded;
                                } else if (Number_Of_Captured_Images == 2) {
                                    img2.setImageBitmap(selectedImage);
                                    img2.setVisibility(View.VISIBLE);
                                    Captured_Image_Base64[1] = encoded;
                                } else if (Number_Of_Captured_Images == 3) {
                                    img3.setImageBitmap(selectedImage);
                                    img3.setVisibility(View.VISIBLE);
                                    Captured_Image_Base64[2] = encoded;
                                } else if (Number_Of_Captured_Images == 4) {
                                    img4.setImageBitmap(selectedImage);
                                    img4.setVisibility(View.VISIBLE);
                                    Captured_Image_Base64[3] = encoded;
                                } else if (Number_Of_Captured_Images == 5){
                                    img5.setImageBitmap(selectedImage);
                                    img5.setVisibility(View.VISIBLE);
                                    Captured_Image_Base64[4] = encoded;
                                } else {
                                    Toast.makeText(this, "You can upload only 5 images.", Toast.LENGTH_SHORT).show();

                                }
                            } catch (Exception e) {
                                // A failure before the counter increment, such as a stream that
                                // cannot be opened, is only logged and leaves the slots and count
                                // unchanged.
                                Log.v("error789", ""+e.getMessage());
                            }
                        }
                }

            }
        }
    }

    /**
     * Reads f fully into memory as Base64 (DEFAULT, so with line breaks every 76 characters). Sets
     * strFType and the icon from the extension, and stores the result in encoded and in the first
     * image slot as well as returning it.
     */
    public String getStringFile(File f) {
        String content = "";
        try {

            String filePath = f.toString();
            String[] arr = filePath.split("\\.");
            // The text after the last dot of the whole path, so "/sdcard/a.b/report.v2.pdf" gives
            // "pdf". A path with no dot gives the whole path, which matches no type.
            String s = arr[arr.length - 1];

            // Swaps the image preview for the file-type icon; the icon is shown even when the
            // extension is not recognised.
            image.setVisibility(View.GONE);
            imgFile.setVisibility(View.VISIBLE);

            // The match is exact and case-sensitive, so "Report.PDF" yields "PDF", which fails
            // every test and leaves strFType "".
            if(s.toString().equals("pdf")) {
                strFType = "PDF";
                imgFile.setImageResource(R.drawable.pdf);
            }
            else if(s.toString().equals("xlsx")) {
                strFType = "Excel";
                imgFile.setImageResource(R.drawable.excel);
            }
            else if(s.toString().equals("docx")) {
                strFType = "Document";
                imgFile.setImageResource(R.drawable.word);
            }
            else if(s.toString().equals("txt")) {
                // No icon is set for text files, so imgFile keeps whatever drawable it showed
                // before.
                strFType = "Text";
            }
            else {
                strFType = "";
            }
            final InputStream inputStream = new FileInputStream(f.getAbsolutePath());
            // The file is streamed in 10 KB chunks, but the whole Base64 text is kept in memory,
            // about 4/3 of the file size plus line breaks. A 3072-byte file, for example, gives
            // 4096 Base64 characters before newlines.
            final byte[] buffer = new byte[10 * 1024];


            final ByteArrayOutputStream out = new ByteArrayOutputStream();

            final Base64OutputStream output = new Base64OutputStream(out, Base64.DEFAULT);

            int n = 0;
            while ((n = inputStream.read(buffer)) != -1) {

                output.write(buffer, 0, n);
            }

            // Closing flushes the last partial 3-byte group and its padding; reading out before
            // this would lose the tail of the encoding.
            output.close();

            // Base64 output is plain ASCII, so converting with the default charset keeps it
            // unchanged.
            content = out.toString();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs even after a caught failure, when content is still "", so a failed read clears
        // encoded and slot 0.
        encoded = content;
        // Slot 0 is shared with the first image, so a file replaces that image's data while img1
        // still shows it and the counter stays the same.
        Captured_Image_Base64[0] = content;

        return content;
    }

    //Web Services
    void Set_Agent_Task_Detail(boolean isConnected) {
        // Only an active network that is both available and connected starts the task; otherwise a
        // toast is shown and nothing is sent.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            new Set_Agent_Task_Detail_Task().execute();
        } else {
            Toast.makeText(getApplicationContext().getApplicationContext(),
                    "Network unavailable.Please try again later."
                    , Toast.LENGTH_SHORT).show();
        }
    }

    void Set_CWPO_Task_Detail(boolean isConnected) {
        // Same network gate as the agent path, but it starts the CWPO task.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            new Set_CWPO_Task_Detail_Task().execute();
        } else {
            Toast.makeText(getApplicationContext().getApplicationContext(),
                    "Network unavailable.Please try again later."
                    , Toast.LENGTH_SHORT).show();
        }
    }

    void Set_Woman_Task_Detail(boolean isConnected) {
        // Same network gate again, but it starts the woman task.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            new Set_Woman_Task_Detail_Task().execute();
        } else {
            Toast.makeText(getApplicationContext().getApplicationContext(),
                    "Network unavailable.Please try again later."
                    , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the agent's task detail: onPreExecute shows the dialog, doInBackground sends the form
     * off the main thread, and onPostExecute judges the reply and navigates away.
     */
    class Set_Agent_Task_Detail_Task extends AsyncTask<String, String, JSONObject>{

        @Override
        protected void onPreExecute() {
            try {
                DialogHandler.iosDialog.show();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {

                HashMap<String, String> params = new HashMap<String, String>();

                // These extras must be in the launching Intent. If getExtras() is null, the
                // exception is caught, nothing is sent and strResponse keeps its old value.
                params.put("TaskDetailID", getIntent().getExtras().getString("TaskDetailID"));
                params.put("TaskID", getIntent().getExtras().getString("TaskID"));
                params.put("Description", edtDesc.getText().toString());

                // AttachmentType is added only when "Type" is "Image" or "File", and both cases
                // send strFType; with no button pressed the key is left out.
                if(getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("Type", "").toString().equals("Image")) {
                    params.put("AttachmentType" , strFType);
                }
                else if(getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("Type", "").toString().equals("File")) {
                    params.put("AttachmentType" , strFType);
                }

                // The five "~"-separated Base64 slots built in the submit handler; file content,
                // if any, is in the first field.
                params.put("str", Final_Formated_String);

                // The reply is not returned through the task result; it is stored as text in
                // strResponse for onPostExecute.
                JSONObject json2 = JSONParser.makeHttpRequest(URL + METHOD_NAME_Set_Agent_Task_Detail, "POST", params);
                if (json2 != null) {
                    strResponse = json2.toString();
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                DialogHandler.iosDialog.hide();
                // Success is an exact text match of the serialized reply. Any other reply,
                // including the same message with other fields or spacing, shows the failure
                // toast.
                if(strResponse.toString().equals("{\"ResponseMessage\":\"Successfully Updated\"}")){
                    TastyToast.makeText(CIDDocumentActivity.this.getApplicationContext(), "Document sent successfully",  TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                    Intent intent1 = new Intent(CIDDocumentActivity.this.getApplicationContext(), CIDNavigationActivity.class);
                    SharedPreferences.Editor editor = getSharedPreferences("UserData", Context.MODE_PRIVATE).edit();
                    // On success the agent task ID from the Intent is saved before returning, and
                    // CLEAR_TOP plus finish leave this screen off the back stack.
                    editor.putString("AgentTaskID",getIntent().getExtras().getString("AgentTaskID") );
                    editor.commit();
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                    finish();
                }
                else {
                    TastyToast.makeText(CIDDocumentActivity.this.getApplicationContext(), "Document not sent ",  TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as the agent task, but with CWPO parameter names and the CWPO endpoint.
     */
    class Set_CWPO_Task_Detail_Task extends AsyncTask<String, String, JSONObject>{

        @Override
        protected void onPreExecute() {
            try {
                DialogHandler.iosDialog.show();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {

                HashMap<String, String> params = new HashMap<String, String>();

                // The same "TaskDetailID" and "TaskID" extras are sent under the CWPO parameter
                // names.
                params.put("CWPOTaskDetailID", getIntent().getExtras().getString("TaskDetailID"));
                params.put("CWPOTaskID", getIntent().getExtras().getString("TaskID"));
                params.put("Description", edtDesc.getText().toString());

                if(getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("Type", "").toString().equals("Image")) {
                    params.put("AttachmentType" , strFType);
                }
                else if(getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("Type", "").toString().equals("File")) {
                    params.put("AttachmentType" , strFType);
                }

                params.put("str", Final_Formated_String);

                JSONObject json2 = JSONParser.makeHttpRequest(URL + METHOD_NAME_Set_CWPO_Task_Detail, "POST", params);
                if (json2 != null) {
                    strResponse = json2.toString();
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                DialogHandler.iosDialog.hide();
                if(strResponse.toString().equals("{\"ResponseMessage\":\"Successfully Updated\"}")){
                    TastyToast.makeText(CIDDocumentActivity.this.getApplicationContext(), "Document sent successfully",  TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                    Intent intent2 = new Intent(CIDDocumentActivity.this.getApplicationContext(),CIDNavigationActivity.class);
                    SharedPreferences.Editor editor = getSharedPreferences("UserData", Context.MODE_PRIVATE).edit();
                    // On success the task ID is saved under "TaskID", the key the agent path
                    // leaves untouched.
                    editor.putString("TaskID",getIntent().getExtras().getString("TaskID") );
                    editor.commit();
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent2);
                    finish();
                }
                else {
                    TastyToast.makeText(CIDDocumentActivity.this.getApplicationContext(), "Document not sent ",  TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a woman user's task detail, where the attachment is optional.
     */
    class Set_Woman_Task_Detail_Task extends AsyncTask<String, String, JSONObject>{

        @Override
        protected void onPreExecute() {
            try {
                DialogHandler.iosDialog.show();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {

                HashMap<String, String> params = new HashMap<String, String>();

                // Uses the woman-specific extras, plus the user ID from preferences, which
                // defaults to "" if none was saved.
                params.put("WomanTaskDetailID", getIntent().getExtras().getString("WomanTaskDetailID"));
                params.put("WomanTaskID", getIntent().getExtras().getString("WomanTaskID"));
                params.put("WomanID", getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("UserID", "").toString());
                params.put("Description", edtDesc.getText().toString());

                // With no attachment, AttachmentType is sent as "" instead of being left out, and
                // "str" still carries the empty separated slots.
                if(!encoded.equals(""))
                {
                    if(getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("Type", "").toString().equals("Image")) {
                        params.put("AttachmentType" , strFType);
                    }
                    else if(getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("Type", "").toString().equals("File")) {
                        params.put("AttachmentType" , strFType);
                    }
                }
                else {
                    params.put("AttachmentType" , "");
                }

                params.put("str", Final_Formated_String);


                // Unlike the other two tasks, the reply object is kept in the activity field json
                // as well as in strResponse.
                json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Set_Woman_Task_Detail, "POST", params);
                if (json != null) {
                    strResponse = json.toString();
                }
                return null;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                DialogHandler.iosDialog.hide();

                if(strResponse.toString().equals("{\"ResponseMessage\":\"Successfully Updated\"}")){
                    TastyToast.makeText(CIDDocumentActivity.this.getApplicationContext(), "Document sent successfully",  TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                    Intent intent3 = new Intent(CIDDocumentActivity.this.getApplicationContext(), CIDNavigationActivity.class);
                    SharedPreferences.Editor editor = getSharedPreferences("UserData", Context.MODE_PRIVATE).edit();
                    // On success the woman task ID is saved before returning to the navigation
                    // screen.
                    editor.putString("WomanTaskID",getIntent().getExtras().getString("WomanTaskID") );
                    editor.commit();
                    intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent3);
                    finish();
                }
                else {
                    TastyToast.makeText(CIDDocumentActivity.this.getApplicationContext(), "Document not sent",  TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow is handled as a back press; the superclass result is still
        // returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        // The superclass call runs first, then CIDNavigationActivity is started with CLEAR_TOP and
        // a slide-left animation, and this activity finishes.
        super.onBackPressed();

        // Both branches perform the same navigation steps for every user type.
        if(getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("UserType", "").toString().equals("Agent")) {
            Intent intent1 = new Intent(getApplicationContext(),CIDNavigationActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent1);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            finish();
        }
        else {
            Intent intent1 = new Intent(getApplicationContext(),CIDNavigationActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent1);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            finish();
        }
    }
}
