/*
 * Shows and edits the signed-in user's profile through a JSON web service, for "Agent" users and
 * for every other user type, as read from "UserType" in the "UserData" preferences. onCreate
 * starts GET_LoginTask, whose onPostExecute fills the form and the woman-city spinner and, for
 * agents, starts City_MasterTask; spinner selections then start PoliceStation_MasterTask or
 * GET_TalukaTask. Each AsyncTask writes activity fields on its worker thread and reads them in
 * onPostExecute, so the tasks share fields such as strResponse, strCity, strPID and the ID lists.
 * Submit validates by user type and posts the form and the Base64 image in encoded through
 * Agent_Edit_profile_Task or Woman_Edit_profile_Task.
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
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import lornevio.smtechno.lornevio.WifiCode.ConnectivityReceiver;
import lornevio.smtechno.lornevio.WifiCode.MyApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sdsmdg.tastytoast.TastyToast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class CIDEditProfileActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener
{
    private Toolbar toolbar;
    /**
     * Service method names; each request appends one of these to URL, for example URL +
     * "City_Master", so URL must already end with whatever separator the service expects.
     */
    private static final String METHOD_NAME_Agent_Profile = "Agent_Profile_2";
    private static final String METHOD_NAME_Woman_Profile = "Woman_Profile_2";
    private static final String METHOD_NAME_City_Master = "City_Master";
    private static final String METHOD_NAME_CityWise_PoliceStationMaster = "CityWise_PoliceStationMaster";
    private static final String METHOD_NAME_CityWise_Taluka = "CityWise_Taluka";
    /**
     * Base address for every request, copied from url.URL in onCreate; it stays empty until then,
     * so no task may start before that assignment.
     */
    public static String URL = "";
    private static final String METHOD_NAME_Get_User_Login = "Get_User_Login_2";
    String strUsername, strPassword;
    EditText edtName,edtMobile,edtFOP,edtBuckleNo,edtUsername,edtPassword,edtEmail,edtAddress;
    Spinner spnCity,spnPoliceStation,spnWomanCity,spnWomanTaluka;
    /**
     * strResponse is written by both City_MasterTask and GET_LoginTask, strResponse1 by
     * PoliceStation_MasterTask; each onPostExecute compares its string against the "No Data Found"
     * message to decide whether to fill a spinner.
     */
    String strResponse,strResponse1,MobileNumber,stContentType,StrFileType,StrFilePath,StrTalukaID = "";
    String policeSID, policeSName, cityId, cityName,psID,cid;
    String womanCityName,womanCity,womanTalukaID;
    /**
     * Values from the first row of the login response; strCity, strPID, strTalukaID and strUserID
     * are later sent back unchanged by the edit tasks and used to preselect spinner entries.
     */
    String strUserID,strCity,strName,strMobile,strFOP,strUserType,strImage,strPID,strTalukaID;
    String strBuckleNo,strEmail,strAddress,strPName,agentResponse,womanResonse;
    CardView cardFop,cardEmail,cardbuckleno,cardAddress;
    String strPIID, strPIName, strCityName, strTalukaName, strLoginStatus,strResponse2,womanTaluka;
    String []city;
    Button btnSubmit;
    CircleImageView profile_image;
    /**
     * Each ID list runs parallel to the name list below it: index i of ALCityID is the ID of the
     * name at index i of ALCityName. After onPostExecute, index 0 of both holds a placeholder ("0"
     * and a "--Select ...--" label), so spinner position equals list index.
     */
    ArrayList<String> ALCityID = new ArrayList<>();
    ArrayList<String> ALCityName = new ArrayList<>();
    ArrayList<String> ALPSID = new ArrayList<>();
    ArrayList<String> ALPoliceStationName = new ArrayList<>();
    ArrayList<String> ALWomanTID = new ArrayList<>();
    ArrayList<String> ALTalukaName = new ArrayList<>();
    Context context;
    /**
     * Request codes that onActivityResult uses to tell a gallery pick (100) from a camera capture
     * (1).
     */
    private static final int SELECT_PHOTO = 100;
    private Uri picUri;
    /**
     * True while the password is masked; each tap on btnshow flips it together with the
     * transformation method.
     */
    Boolean pass_flag=true;
    final int CAMERA_CAPTURE = 1;
    /**
     * Base64 text of the profile image sent as "Image" on submit; GET_LoginTask fills it with the
     * current server image and a camera or gallery result replaces it.
     */
    String encoded = "";
    URL url = new URL();
    ImageView btnshow;
    Dialog dialog;
    /**
     * Last parsed responses; json is reassigned by both City_MasterTask and GET_LoginTask, json1
     * by the police-station task, json2 by the taluka task.
     */
    JSONObject json,json1, json2;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cidedit_profile);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Profile (પ્રોફાઇલ)");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        checkConnection();
        // Must run before GET_Login below, because the login task builds its request address from
        // URL.
        URL = url.URL;
        // The tasks show and hide the static DialogHandler.iosDialog; this instance is created
        // before any task is started, and every show or hide call sits inside a try block.
        new DialogHandler(CIDEditProfileActivity.this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        edtName = (EditText) findViewById(R.id.edtName);
        edtMobile = (EditText) findViewById(R.id.edtMobile);
        spnCity = (Spinner) findViewById(R.id.spnCity);
        spnPoliceStation = (Spinner) findViewById(R.id.spnPoliceStation);
        spnWomanCity = (Spinner) findViewById(R.id.spnWomanCity);
        spnWomanTaluka = (Spinner) findViewById(R.id.spnWomanTaluka);
        edtFOP = (EditText) findViewById(R.id.edtFOP);
        edtBuckleNo = (EditText) findViewById(R.id.edtBuckleNo);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtUsername = (EditText) findViewById(R.id.edtUsername);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtAddress = (EditText) findViewById(R.id.edtAddress);
        btnshow = (ImageView) findViewById(R.id.btnshow);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        profile_image = (CircleImageView) findViewById(R.id.profile_image);

        // The city and police-station spinners are read-only here; their values come only from the
        // login response through the preselection loops in the tasks.
        spnCity.setEnabled(false);
        spnPoliceStation.setEnabled(false);
        spnCity.setBackground(getResources().getDrawable(R.drawable.spinner_usertype_disabled));
        spnPoliceStation.setBackground(getResources().getDrawable(R.drawable.spinner_usertype_disabled));
        // Only the background changes for these three text fields; setEnabled is not called on
        // them, so they still accept typed input.
        edtFOP.setBackground(getResources().getDrawable(R.drawable.edittext_disabled));
        edtUsername.setBackground(getResources().getDrawable(R.drawable.edittext_disabled));
        edtBuckleNo.setBackground(getResources().getDrawable(R.drawable.edittext_disabled));
        cardFop = (CardView) findViewById(R.id.cardFop);
        cardEmail = (CardView) findViewById(R.id.cardEmail);
        cardbuckleno = (CardView) findViewById(R.id.cardbuckleno);
        cardAddress = (CardView) findViewById(R.id.cardAddress);
        // Started after every view is looked up, because the task's onPostExecute writes into
        // these views and spinners.
        GET_Login(true);

        btnshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pass_flag){
                    edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pass_flag=false;
                }else {
                    edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pass_flag=true;
                }
                // Changing the transformation method moves the cursor, so it is put back at the
                // end of the text, for example position 8 for an eight-character password.
                edtPassword.setSelection(edtPassword.getText().length());
            }
        });
        SharedPreferences sharedPreferences = getSharedPreferences("UserData", Context.MODE_PRIVATE);

        // Both branches hide all four spinners; the branch only chooses which cards are shown:
        // email, FOP and address for "Agent", buckle number for any other type, including an empty
        // "UserType".
        if (sharedPreferences.getString("UserType", "").toString().equals("Agent")) {
            cardEmail.setVisibility(View.VISIBLE);
            cardFop.setVisibility(View.VISIBLE);
            cardbuckleno.setVisibility(View.GONE);
            cardAddress.setVisibility(View.VISIBLE);
            spnPoliceStation.setVisibility(View.GONE);
            spnCity.setVisibility(View.GONE);
            spnWomanCity.setVisibility(View.GONE);
            spnWomanTaluka.setVisibility(View.GONE);

        } else {
            cardEmail.setVisibility(View.GONE);
            cardFop.setVisibility(View.GONE);
            cardbuckleno.setVisibility(View.VISIBLE);
            cardAddress.setVisibility(View.GONE);
            spnPoliceStation.setVisibility(View.GONE);
            spnCity.setVisibility(View.GONE);
            spnWomanCity.setVisibility(View.GONE);
            spnWomanTaluka.setVisibility(View.GONE);
        }
        spnCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long lng) {
                // Reads the ID at the same index as the chosen name; the placeholder at position 0
                // gives "0", which is still sent as CityID, so the police-station list is reloaded
                // on every city selection.
                cid = ALCityID.get(position);
                PoliceStation_Master(true);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spnWomanTaluka.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long lng) {
                // Position 0 gives the placeholder ID "0"; the edit task does not read this value
                // and sends strTalukaID from the login response instead.
                womanTalukaID = ALWomanTID.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spnPoliceStation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long lng) {
                // Keeps the selected station's ID in psID; the agent edit task sends strPID from
                // the login response rather than this value.
                psID = ALPSID.get(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spnWomanCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long lng) {
                // The spinner holds plain names from R.array.womanCity, so the name at the chosen
                // position, not an ID, becomes womanCity and decides the CityName sent by
                // GET_TalukaTask.
                womanCity = city[position];
                GET_Taluka(true);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure, showing one error toast;
                // the request is only started when all of them pass.
                if (getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("UserType", "").toString().equals("Agent")) {
                    if (edtName.getText().length() == 0) {
                        TastyToast.makeText(getApplicationContext(), "Enter Name", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    } else if (edtMobile.getText().length() == 0) {
                        TastyToast.makeText(getApplicationContext(), "Enter Mobile No", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    } else if (edtMobile.getText().length() != 10) {
                        TastyToast.makeText(getApplicationContext(), "Enter 10 digit Mobile No", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    } else if (spnCity.getSelectedItemPosition() == 0) {
                        TastyToast.makeText(getApplicationContext(), " Select city", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    } else if (spnPoliceStation.getSelectedItemPosition() == 0) {
                        TastyToast.makeText(getApplicationContext(), " Select police station", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    } else if (edtFOP.getText().length() == 0) {
                        TastyToast.makeText(getApplicationContext(), "Enter FOP Code", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    } else if (edtEmail.getText().length() == 0) {
                        TastyToast.makeText(getApplicationContext(), "Enter Email", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    } else if (!isValidEmail(edtEmail.getText().toString())) {
                        TastyToast.makeText(getApplicationContext(), "Enter proper email", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    } else if (edtUsername.getText().length() == 0) {
                        TastyToast.makeText(getApplicationContext(), "Enter Username", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    } else if (edtPassword.getText().length() == 0) {
                        TastyToast.makeText(getApplicationContext(), "Enter Password", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    } else if (edtAddress.getText().length() == 0) {
                        TastyToast.makeText(getApplicationContext(), "Enter Address", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    } else {
                        Agent_Edit_profile(true);

                    }
                } else {
                    // For every type other than "Agent" there are no city, station, email, FOP or
                    // address checks; buckle number and credentials are required instead.
                    if (edtName.getText().length() == 0) {
                        TastyToast.makeText(getApplicationContext(), "Enter Name", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    } else if (edtMobile.getText().length() == 0) {
                        TastyToast.makeText(getApplicationContext(), "Enter Mobile No", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    } else if (edtMobile.getText().length() != 10) {
                        TastyToast.makeText(getApplicationContext(), "Enter 10 digit Mobile No", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    } else if (edtBuckleNo.getText().length() == 0) {
                        TastyToast.makeText(getApplicationContext(), "Enter ID Card No", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    } else if (edtUsername.getText().length() == 0) {
                        TastyToast.makeText(getApplicationContext(), "Enter Username", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    } else if (edtPassword.getText().length() == 0) {
                        TastyToast.makeText(getApplicationContext(), "Enter Password", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    } else {
                        Woman_Edit_profile(true);

                    }
                }
            }
        });
        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The option index passed to the click handler follows this array order: 0 opens
                // the gallery, 1 the camera.
                final CharSequence[] items={"Select from gallery","Capture new photo"};
                AlertDialog.Builder builder=new AlertDialog.Builder(CIDEditProfileActivity.this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int option) {
                        switch (option){
                            case 0:
                                Intent photopick=new Intent(Intent.ACTION_PICK);
                                photopick.setType("image/*");
                                startActivityForResult(photopick, SELECT_PHOTO);
                                break;
                            case 1:
                                try {
                                    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    startActivityForResult(captureIntent, CAMERA_CAPTURE);
                                } catch (ActivityNotFoundException anfe) {
                                        String errorMessage = "Whoops - your device doesn't support capturing images!.";
                                        Toast toast = Toast.makeText(CIDEditProfileActivity.this, errorMessage, Toast.LENGTH_SHORT);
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
    /************* image capture *************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled pick, leaves encoded and the shown
        // image as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_CAPTURE) {
                Bitmap photo = null;
                picUri = data.getData();
                try
                {
                    // The camera intent is started without an output file, so the image is read
                    // from the "data" extra; PNG is lossless, so the quality argument 100 has no
                    // effect on it.
                    photo = (Bitmap) data.getExtras().get("data");
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byte_arr = stream.toByteArray();
                    encoded = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                    // These three fields are set only on the camera path and are not read by the
                    // edit tasks.
                    stContentType = "Image";
                    StrFileType = "Gallery";
                    StrFilePath = "Gallery";
                    profile_image.setImageBitmap(photo);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (requestCode == SELECT_PHOTO) {
                try { // When an Image is picked
                    Uri selectedImage = data.getData();
                    // Decodes the whole picked image, then scales it to exactly 150 by 150 for
                    // upload regardless of shape, so a 300 by 200 picture is stretched to a
                    // square; the preview still shows the unscaled bitmap.
                    Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage));
                    Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    encoded= Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                    profile_image.setImageBitmap(bitmap);
                } catch (Exception e) {
                    // A failed decode is only logged, so encoded still holds the previous image
                    // and the preview is unchanged.
                    Log.v("error789", "" + e.getMessage());
                }
            }
        }
    }
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Called through the listener registered in onResume each time connectivity changes; the
        // snack shows the new state.
        NetworkClose networkClose = new NetworkClose(CIDEditProfileActivity.this);
        networkClose.showSnack(isConnected);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so connectivity changes reach onNetworkConnectionChanged
        // while this screen is in front.
        MyApplication.getInstance().setConnectivityListener(this);
    }
    private void checkConnection() {
        // Shows the connection state once at start-up; the later requests each run their own
        // check.
        boolean isConnected = ConnectivityReceiver.isConnected();
        NetworkClose networkClose = new NetworkClose(CIDEditProfileActivity.this);
        networkClose.showSnack(isConnected);
    }
    private boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
    /**
     * City_Master, PoliceStation_Master, GET_Login and GET_Taluka share one pattern: with no
     * active, available and connected network they only show a toast, otherwise they start a new
     * task instance, since an AsyncTask can run only once.
     */
    void City_Master(boolean s) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()
                || !activeNetworkInfo.isConnected()) {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        } else {
            new City_MasterTask().execute();
        }
    }
    void PoliceStation_Master(boolean s) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable() || !activeNetworkInfo.isConnected()) {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.",
                    Toast.LENGTH_SHORT).show();
        } else {
            new PoliceStation_MasterTask().execute();
        }
    }
    void GET_Login(boolean s) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable() || !activeNetworkInfo.isConnected()) {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        } else {
            new GET_LoginTask().execute();
        }
    }
    void GET_Taluka(boolean s) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable() || !activeNetworkInfo.isConnected()) {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        } else {
            new GET_TalukaTask().execute();
        }
    }
    class City_MasterTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                // The lists are emptied before each fetch, so a repeated call replaces the cities
                // instead of appending to them; onPostExecute then puts the placeholder back at
                // index 0.
                ALCityID.clear();
                ALCityName.clear();

                // City_Master takes no parameters, so an empty map is posted.
                HashMap<String, String> params = new HashMap<String, String>();
                try {
                    Log.d("request", "starting");
                    //Posting user data to script
                    json = JSONParser.makeHttpRequest(
                            URL + METHOD_NAME_City_Master, "POST", params);
                    if (json != null) {
                        //full json response
                        Log.d("JSON result", json.toString());
                        // Kept as text for the "No Data Found" comparison in onPostExecute; when
                        // the request returns null this assignment is skipped and strResponse
                        // keeps whatever GET_LoginTask last stored there.
                        strResponse = json.toString();
                        try {
                            // Rows are read from the "Table" array in server order; if one row
                            // lacks a key the loop stops there, keeping only the rows before it.
                            JSONArray jsoncityname = json.getJSONArray("Table");
                            for (int i = 0; i < jsoncityname.length(); i++) {
                                JSONObject c = jsoncityname.getJSONObject(i);
                                // Storing each json item in variable
                                cityId = c.getString("CityID");
                                cityName = c.getString("CityName");
                                ALCityID.add(cityId);
                                ALCityName.add(cityName);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // The whole response is compared as text, so only the exact body
                // {"ResponseMessage":"No Data Found"} skips filling the spinner.
                if (!strResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {
                    // Inserting at index 0 shifts every server row up by one: the first city from
                    // the server ends up at position 1, matching the spinner positions.
                    ALCityName.add(0, "--Select City--");
                    ALCityID.add(0, "0");
                    ArrayAdapter<String> spinnerCityName = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_textcity, ALCityName);
                    spnCity.setAdapter(spinnerCityName);
                    // preselect the user's city
                    for (int i = 0; i < ALCityID.size(); i++) {
                        if (strCity.equals(ALCityID.get(i).toString())) {
                            spnCity.setSelection(i);
                            break;
                        }else {
                            spnCity.setSelection(0);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    class PoliceStation_MasterTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected JSONObject doInBackground(String... args) {
            // Building Parameters
            try {
                ALPSID.clear();
                ALPoliceStationName.clear();
                HashMap<String, String> params = new HashMap<String, String>();
                // Only the city ID filters the list; the other three keys are posted empty.
                params.put("CityID", cid);
                params.put("PoliceStationID", "");
                params.put("PoliceStationName", "");
                params.put("UserName", "");

                try {
                    Log.d("request", "starting");
                    //Posting user data to script
                    json1 = JSONParser.makeHttpRequest(
                            URL + METHOD_NAME_CityWise_PoliceStationMaster, "POST", params);
                    if (json1 != null) {
                        //full json response
                        Log.d("JSON result", json1.toString());
                        // When the request returns null strResponse1 is not set, so on a first
                        // call onPostExecute throws on it and the catch leaves the spinner without
                        // an adapter.
                        strResponse1 = json1.toString();
                        JSONArray jsoncall = null;
                        try {
                            jsoncall = json1.getJSONArray("Table");
                            for (int i = 0; i < jsoncall.length(); i++) {
                                JSONObject c = jsoncall.getJSONObject(i);
                                // Storing each json item in variable
                                policeSID = c.getString("PoliceStationID");
                                policeSName = c.getString("PoliceStationName");
                                ALPSID.add(policeSID);
                                ALPoliceStationName.add(policeSName);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // Same "No Data Found" rule as the city list, applied to the police-station
                // response text.
                if (!strResponse1.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {
                    // Placeholder at index 0 keeps ALPSID aligned with spinner positions, so the
                    // listener's ALPSID.get(position) returns "0" for the label.
                    ALPoliceStationName.add(0, "--Select PoliceStation--");
                    ALPSID.add(0, "0");
                    ArrayAdapter<String> PoliceStationName = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_policestation, ALPoliceStationName);
                    spnPoliceStation.setAdapter(PoliceStationName);
                    // preselect the user's police station
                    for (int i = 0; i < ALPSID.size(); i++) {
                        // Preselects the station from the login response, with the same walk as
                        // the city list: position 0 until strPID matches, or 0 if nothing does.
                        if (strPID.equals(ALPSID.get(i).toString())) {
                            spnPoliceStation.setSelection(i);
                            break;
                        }else {
                            spnPoliceStation.setSelection(0);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    class GET_LoginTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            try {
                // The dialog stays up until onPostExecute hides it, covering both the login
                // request and the image download.
                DialogHandler.iosDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        protected JSONObject doInBackground(String... args) {
            // Building Parameters
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                // Posts the stored credentials and type from "UserData"; "AndroidDeviceID" is sent
                // empty.
                params.put("UserName", getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("user", "").toString());
                params.put("Password", getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("pass", "").toString());
                params.put("Type", getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("UserType", "").toString());
                params.put("AndroidDeviceID", "");

                try {
                    Log.d("request", "starting");
                    //Posting user data to script
                    json = JSONParser.makeHttpRequest(
                            URL + METHOD_NAME_Get_User_Login, "POST", params);
                    if (json != null) {
                        // the response holds the user's password, so it is not logged
                        strResponse = json.toString();
                        try {
                            JSONArray jsoncall = json.getJSONArray("Table");
                            // Only the first row is read; an empty "Table" array throws here and
                            // skips the rest of the parse, including the image download.
                            JSONObject c = jsoncall.getJSONObject(0);
                            // Storing each json item in variable
                            if (c.has("AgentID")) {
                                strUserID = c.getString("AgentID");
                                strCity = c.getString("CityID");
                                strCityName = c.getString("CityName");
                                strName = c.getString("AgentName");
                                strMobile = c.getString("MobileNo");
                                strEmail = c.getString("EmailID");
                                strFOP = c.getString("FOPCode");
                                strUserType = c.getString("UserType");
                                strUsername = c.getString("UserName");
                                strPassword = c.getString("Password");
                                strImage = c.getString("Image");
                                strAddress = c.getString("Address");
                                strPName = c.getString("PoliceStationName");
                                strPID = c.getString("PoliceStationID");
                                strLoginStatus = c.getString("LoginStatus");
                            }
                            else {
                                strUserID = c.getString("WomanID");
                                strPIID = c.getString("PIID");
                                strPIName = c.getString("PIName");
                                strCity = c.getString("CityID");
                                strCityName = c.getString("CityName");
                                strName = c.getString("WomanName");
                                strMobile = c.getString("MobileNo");
                                strBuckleNo = c.getString("BuckleNo");
                                strUserType = c.getString("UserType");
                                strUsername = c.getString("UserName");
                                strPassword = c.getString("Password");
                                strImage = c.getString("Image");
                                strTalukaName = c.getString("TalukaName");
                                strTalukaID = c.getString("TalukaID");
                                strLoginStatus = c.getString("LoginStatus");
                                strPName = c.getString("PoliceStationName");
                                strPID = c.getString("PoliceStationID");
                            }
                            // Downloads the current server image on this worker thread and keeps
                            // it as Base64, so a submit without a new photo re-sends the existing
                            // picture; any earlier getString failure skips this and encoded stays
                            // "".
                            encoded = Url_to_Base64(url.Image_URL +"/"+ strImage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // Hidden before the field updates, so a null field that throws below does not
                // leave the dialog showing.
                DialogHandler.iosDialog.hide();

                // org.json's getString returns the text "null" for a JSON null, so that text is
                // shown as an empty field; a field never set by the parse is a Java null and
                // throws here, which the catch ends.
                if(strName.equals("null"))
                {
                    edtName.setText("");
                }else {
                    edtName.setText(strName);
                }

                if(strMobile.equals("null"))
                {
                    edtMobile.setText("");
                }else {
                    edtMobile.setText(strMobile);
                }
                // FOP, email and address are filled only for "Agent" and buckle number only for
                // "Woman", matching the fields each parse branch sets; a type that is neither gets
                // none of them.
                if (getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("UserType", "").toString().equals("Agent")) {
                    if(strFOP.equals("null"))
                    {
                        edtFOP.setText("");
                    }else {
                        edtFOP.setText(strFOP);
                    }
                }
                if (getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("UserType", "").toString().equals("Woman")) {
                    if(strBuckleNo.equals("null"))
                    {
                        edtBuckleNo.setText("");
                    }else {
                        edtBuckleNo.setText(strBuckleNo);
                    }
                }

                if (getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("UserType", "").toString().equals("Agent")) {
                    if(strEmail.equals("null"))
                    {
                        edtEmail.setText("");
                    }else {
                        edtEmail.setText(strEmail);
                    }
                }

                // Username and password come from the stored preferences, not from the strUsername
                // and strPassword just parsed, so the edit tasks' password comparison starts out
                // equal.
                edtUsername.setText(getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("user", "").toString());
                edtPassword.setText(getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("pass", "").toString());
                if (getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("UserType", "").toString().equals("Agent")){
                    if(strAddress.equals("null"))
                    {
                        edtAddress.setText("");
                    }else {
                        edtAddress.setText(strAddress);
                    }
                }
                    // Glide loads the same address the Base64 copy came from; the memory cache is
                    // skipped but results are kept on disk, and user_picture shows until the load
                    // finishes.
                    if (!strImage.equals("null")) {
                        Glide.with(CIDEditProfileActivity.this)
                                .load(url.Image_URL +"/"+ strImage)
                                .placeholder(R.drawable.user_picture)
                                .skipMemoryCache(true)
                                .fitCenter()
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(profile_image);
                    }
                // The woman-city spinner is filled for every user type, though it stays hidden;
                // its selection listener then starts GET_TalukaTask.
                city = getResources().getStringArray(R.array.womanCity);
                ArrayAdapter<String> getCityName = new ArrayAdapter<String>(CIDEditProfileActivity.this, R.layout.spinner_textcity, city);
                spnWomanCity.setAdapter(getCityName);
                // preselect the user's city
                if (getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("UserType", "").toString().equals("Woman")) {
                    // Matches by city name: "Ahmedabad Rural" selects position 1 and "Surat Rural"
                    // position 2, so R.array.womanCity must list them in that order; any other
                    // name selects 0.
                    if (strCityName.equals("Ahmedabad Rural")) {
                        spnWomanCity.setSelection(1);
                    } else if (strCityName.equals("Surat Rural")) {
                        spnWomanCity.setSelection(2);
                    } else {
                        spnWomanCity.setSelection(0);
                    }
                }
                // Only agents load the city list, which chains on to the police-station list
                // through the spnCity listener.
                if (getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("UserType", "").toString().equals("Agent")) {
                    City_Master(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    class GET_TalukaTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected JSONObject doInBackground(String... args) {
            // Building Parameters
            try {
                ALWomanTID.clear();
                ALTalukaName.clear();
                HashMap<String, String> params = new HashMap<String, String>();
                // TalukaID and CityID are posted empty; only the two known rural city names are
                // sent as CityName, any other selection sends an empty CityName.
                params.put("TalukaID", "");
                params.put("CityID", "");
                if (womanCity.equals("Surat Rural")) {
                    params.put("CityName", "Surat Rural");
                } else if (womanCity.equals("Ahmedabad Rural")) {
                    params.put("CityName", "Ahmedabad Rural");
                } else {
                    params.put("CityName", "");
                }
                try {
                    Log.d("request", "starting");
                    //Posting user data to script
                    json2 = JSONParser.makeHttpRequest(
                            URL + METHOD_NAME_CityWise_Taluka, "POST", params);
                    if (json2 != null) {
                        //full json response
                        Log.d("JSON result", json2.toString());
                        strResponse2 = json2.toString();
                        JSONArray jsoncall = null;
                        try {
                            jsoncall = json2.getJSONArray("Table");
                            for (int i = 0; i < jsoncall.length(); i++) {
                                JSONObject c = jsoncall.getJSONObject(i);
                                // Storing each json item in variable
                                if (!womanCity.equals("--Select City--")) {
                                    womanTalukaID = c.getString("TalukaID");
                                    womanTaluka = c.getString("TalukaName");
                                    ALWomanTID.add(womanTalukaID);
                                    ALTalukaName.add(womanTaluka);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // Same "No Data Found" rule as the other lists, applied to strResponse2.
                if (!strResponse2.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {
                    ALTalukaName.add(0, "--Select Taluka--");
                    ALWomanTID.add(0, "0");
                    ArrayAdapter<String> spinnerTaluka = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_textcity, ALTalukaName);
                    spnWomanTaluka.setAdapter(spinnerTaluka);
                    // preselect the user's taluka
                    for (int i = 0; i < ALWomanTID.size(); i++) {
                        // For an agent the login parse never sets strTalukaID, so the first equals
                        // call throws and the catch leaves the spinner at its first entry; for
                        // woman staff the saved taluka is preselected.
                        if (strTalukaID.equals(ALWomanTID.get(i).toString())) {
                            spnWomanTaluka.setSelection(i);
                            break;
                        }else {
                            spnWomanTaluka.setSelection(0);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The toolbar's up arrow goes through onBackPressed, so both ways back lead to the
                // same navigation screen.
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed()
    {
        // Besides the default back handling, the navigation activity is started with
        // FLAG_ACTIVITY_CLEAR_TOP, so an existing instance in the task is brought back instead of
        // stacking a new one.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), CIDNavigationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Slide animation for the switch to the navigation screen, applied before finish.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }
    public String Url_to_Base64(String url) {
        String encodedImage="";
        try {
            // The permit-all thread policy lifts StrictMode's ban on network access for the
            // calling thread; here that thread is a task worker.
            android.os.StrictMode.ThreadPolicy policy = new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build();
            android.os.StrictMode.setThreadPolicy(policy);
            java.net.URL imageUrl;
            try {
                imageUrl = new java.net.URL(url);
                URLConnection ucon = imageUrl.openConnection();
                // Reads the whole response body in 1024-byte chunks until read returns -1; a
                // 2500-byte image takes three reads of 1024, 1024 and 452 bytes.
                InputStream is = ucon.getInputStream();
                ByteArrayOutputStream baf = new ByteArrayOutputStream();
                int current = 0;
                byte[] buffer = new byte[1024];

                while ((current = is.read(buffer,0,buffer.length)) != -1) {
                    baf.write(buffer,0,current);
                }
                is.close();

                baf.flush();

                byte[] buff = baf.toByteArray();

                System.out.println("imageDataString : " + Base64.encodeToString(buff, Base64.DEFAULT) + "\n\n\n");
                // Base64.DEFAULT inserts line breaks into long output, so the text sent as "Image"
                // spans several lines.
                return Base64.encodeToString(buff, Base64.DEFAULT);

            } catch (Exception e) {
                Log.d("Error", e.toString());
                // Any failure, such as a bad address or HTTP error, yields "", the same value
                // encoded starts with.
                encodedImage = "";
            }

        } catch (Exception e4) {

            System.out.println("Image not found" + e4);
            encodedImage = "";

        }
        return encodedImage;

    }
    /**** Edit profile Agent ******/
    void Agent_Edit_profile(boolean s) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable() || !activeNetworkInfo.isConnected()) {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        } else {
            new Agent_Edit_profile_Task().execute();
        }
    }
    class Agent_Edit_profile_Task extends AsyncTask<String, String, JSONObject> {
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
            // Building Parameters
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                // IDs and city come from the login response, not from the spinners; the remaining
                // values are read from the form as typed, and Image is the current value of
                // encoded.
                params.put("AgentID", strUserID);
                params.put("CityID", strCity);
                params.put("AgentName", edtName.getText().toString());
                params.put("MobileNo", edtMobile.getText().toString());
                params.put("EmailID",edtEmail.getText().toString());
                params.put("FOPCode", edtFOP.getText().toString());
                params.put("UserName", edtUsername.getText().toString());
                params.put("Password", edtPassword.getText().toString());
                params.put("Image", encoded.toString());
                params.put("Address", edtAddress.getText().toString());
                params.put("PoliceStationID", strPID);

                try {
                    //Posting user data to script
                    JSONObject json = JSONParser.makeHttpRequest(
                            URL + METHOD_NAME_Agent_Profile, "POST", params);
                    // When the request returns null agentResponse stays null: with an unchanged
                    // password the toString call below throws and no toast appears; with a changed
                    // password the reversed equals returns false and the error toast shows.
                    if (json != null) {
                        agentResponse = json.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                DialogHandler.iosDialog.hide();
                // An unchanged password keeps the session: on success only "user" and "Name" are
                // rewritten and the navigation screen opens. A changed password that the server
                // accepts ends the session instead, through the else-if branch.
                if (edtPassword.getText().toString().equals(getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("pass", "").toString())) {
                    // Success is recognised only by this exact response body; any other text,
                    // including a differently worded success, shows the error toast.
                    if (agentResponse.toString().equals("{\"ResponseMessage\":\"Successfully Updated\"}")) {
                        TastyToast.makeText(getApplicationContext(), "Updated your profile", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                        getSharedPreferences("UserData", MODE_PRIVATE).edit().putString("user", edtUsername.getText().toString()).putString("Name", edtName.getText().toString()).commit();
                        Intent intent = new Intent(getApplicationContext(), CIDNavigationActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        TastyToast.makeText(getApplicationContext(), "Not updated your profile", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    }
                } else if ("{\"ResponseMessage\":\"Successfully Updated\"}".equals(agentResponse)) {
                    Intent intent = new Intent(getApplicationContext(), CIDLoginActivity.class);
                    startActivity(intent);
                    // Clears the login flag, credentials, type and cached agent details so the
                    // next start requires a fresh login with the new password; commit writes them
                    // synchronously before finish.
                    SharedPreferences.Editor editor = getSharedPreferences("UserData", MODE_PRIVATE).edit();
                    editor.putBoolean("isLogin", false);
                    editor.putString("UserID", "");
                    editor.putString("UserName", "");
                    editor.putString("Password", "");
                    editor.putString("UserType", "");
                    editor.putString("user", "");
                    editor.putString("pass", "");
                    editor.putString("AgentName", "");
                    editor.putString("AgentMobileNo", "");
                    editor.putString("CityName", "");
                    editor.putString("AgentEmailID", "");
                    editor.putString("AgentFOPCode", "");
                    editor.putString("AgentAddress", "");
                    editor.putString("Image", "");
                    editor.putString("PoliceSID", "");
                    editor.commit();
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    finish();
                } else {
                    TastyToast.makeText(getApplicationContext(), "Not updated your profile", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /*****  ends Agent edit profile *****/
    /*****Woman edit profile  ****/
    void Woman_Edit_profile(boolean s) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable() || !activeNetworkInfo.isConnected()) {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        } else {
            new Woman_Edit_profile_Task().execute();
        }
    }
    class Woman_Edit_profile_Task extends AsyncTask<String, String, JSONObject> {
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
            // Building Parameters
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                // PIID, station, woman ID and taluka come from the login response, not from the
                // hidden spinners; name, mobile, buckle number and credentials are read from the
                // form.
                params.put("PIID", strPIID);
                params.put("PoliceStationID", strPID);
                params.put("WomanID", strUserID);
                params.put("WomanName", edtName.getText().toString());
                params.put("MobileNo", edtMobile.getText().toString());
                params.put("BuckleNo", edtBuckleNo.getText().toString());
                params.put("UserName", edtUsername.getText().toString());
                params.put("Password", edtPassword.getText().toString());
                params.put("Image", encoded.toString());
                params.put("TalukaID", strTalukaID);

                try {
                    //Posting user data to script
                    JSONObject json = JSONParser.makeHttpRequest(
                            URL + METHOD_NAME_Woman_Profile, "POST", params);
                    // womanResonse stays null when the request returns null, with the same outcome
                    // as the agent task: no toast when the password is unchanged, the error toast
                    // when it was changed.
                    if (json != null) {
                        womanResonse = json.toString();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                DialogHandler.iosDialog.hide();
                // Same password rule as the agent task: unchanged keeps the session and updates
                // "user" and "Name", changed and accepted logs the user out.
                if (edtPassword.getText().toString().equals(getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("pass", "").toString())) {
                    if (womanResonse.toString().equals("{\"ResponseMessage\":\"Successfully Updated\"}")) {
                        TastyToast.makeText(getApplicationContext(), "Updated your profile", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                        getSharedPreferences("UserData", MODE_PRIVATE).edit().putString("user", edtUsername.getText().toString()).putString("Name", edtName.getText().toString()).commit();
                        Intent intent = new Intent(getApplicationContext(), CIDNavigationActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        TastyToast.makeText(getApplicationContext(), "Not updated your profile", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    }
                } else if ("{\"ResponseMessage\":\"Successfully Updated\"}".equals(womanResonse)) {
                    Intent intent = new Intent(getApplicationContext(), CIDLoginActivity.class);
                    startActivity(intent);
                    // Clears the woman-specific cached keys along with the shared login keys; the
                    // agent-only keys cleared by the agent task are not touched here.
                    SharedPreferences.Editor editor = getSharedPreferences("UserData", MODE_PRIVATE).edit();
                    editor.putBoolean("isLogin", false);
                    editor.putString("UserID", "");
                    editor.putString("UserName", "");
                    editor.putString("Password", "");
                    editor.putString("UserType", "");
                    editor.putString("user", "");
                    editor.putString("pass", "");
                    editor.putString("WomanName", "");
                    editor.putString("WomanMobileNo", "");
                    editor.putString("CityName", "");
                    editor.putString("WomanBuckleNo", "");
                    editor.putString("Image", "");
                    editor.putString("TalukaID", "");
                    editor.commit();
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    finish();
                } else {
                    TastyToast.makeText(getApplicationContext(), "Not updated your profile", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /*****  ends Woman edit profile *****/
}
