/*
 * Shows and edits the signed-in user's profile, talking to a JSON web service through
 * JSONParser.makeHttpRequest on AsyncTasks. On start it fetches the profile with the credentials
 * kept in the "UserData" preferences, fills the form, and then loads the city list. Selecting the
 * stored city in that spinner fires its listener, which loads the police stations for that city
 * and selects the stored station. The tasks pass results through shared activity fields (json,
 * strResponse, strCity, strPID, encoded and the ID/name lists), not through their return values,
 * so each step depends on the one before it having run. Submitting validates the form and posts it
 * with the current image as Base64. It then either returns to the navigation screen or, if the
 * password changed, clears the stored session and opens login.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class CIDEditProfileCWPOActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Base address of the web service, copied from url.URL in onCreate; each request appends one
     * of the method names below to it, e.g. URL + "City_Master".
     */
    public static String URL = "";
    private static final String METHOD_NAME_CWPO_Profile = "CWPO_Profile";
    private static final String METHOD_NAME_City_Master   = "City_Master";
    private static final String METHOD_NAME_CityWise_PoliceStationMaster   = "CityWise_PoliceStationMaster";
    /**
     * The login endpoint doubles as the profile source: the first "Table" row of its reply carries
     * every field shown in the form.
     */
    private static final String METHOD_NAME_Get_User_Login = "Get_User_Login_2";
    Context context;
    Dialog dialog;
    EditText edtName, edtMobile, edtFOP, edtEmail, edtUsername, edtPassword, edtAddress;
    ImageView btnshow;
    Button btnSubmit;
    Spinner spnCity, spnPoliceStation,spnWomanTaluka,spnPITaluka,spnWomanCity;
    /**
     * True while the password is masked; the eye icon flips it on each tap.
     */
    Boolean pass_flag=true;
    JSONObject json,json1;
    /**
     * Profile values from the login response. strCity and strPID are the city and police station
     * IDs that preselect the spinners and are sent back unchanged on submit, while cid and psID
     * hold the spinner selections.
     */
    String strUserID,strName,strMobile,strEmail,strFOP,strUsername,strPassword,strAddress,cid,cityId,policeSName,policeSID,cityName,strResponse,strResponse1,strCityName,strCity,strUserType,strPName,strImage,strPID,strLoginStatus,psID;
    CircleImageView profile_image;
    final int CAMERA_CAPTURE = 1;
    /**
     * encoded holds the Base64 image sent on submit: first the current server image, then whatever
     * photo is picked or captured.
     */
    String encoded = "",StrFileType,StrFilePath,cwpoResponse,stContentType;
    URL url = new URL();
    /**
     * ALCityID and ALCityName are parallel lists: index i of one matches index i of the other and
     * position i in the city spinner, once the placeholder row is inserted at 0 in both.
     */
    ArrayList<String> ALCityID = new ArrayList<String>();
    ArrayList<String> ALCityName = new ArrayList<String>();
    /**
     * Same pairing for police stations: ALPSID.get(position) gives the ID of the station shown at
     * that spinner position.
     */
    ArrayList<String> ALPSID = new ArrayList<String>();
    ArrayList<String> ALPoliceStationName = new ArrayList<String>();
    /**
     * Request codes that onActivityResult uses to tell a gallery pick (100) from a camera capture
     * (1).
     */
    private static final int SELECT_PHOTO = 100;
    private Uri picUri;
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cidedit_profile_cwpo);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Profile (પ્રોફાઇલ)");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        // Views must be bound before the listeners and the disabled styling below touch them.
        control_initialization();
        checkConnection();
        // City and police station are shown but cannot be changed here; the spinners are disabled
        // and, like the FOP and username fields, get the disabled background.
        spnCity.setEnabled(false);
        spnPoliceStation.setEnabled(false);
        spnCity.setBackground(getResources().getDrawable(R.drawable.spinner_usertype_disabled));
        spnPoliceStation.setBackground(getResources().getDrawable(R.drawable.spinner_usertype_disabled));
        edtFOP.setBackground(getResources().getDrawable(R.drawable.edittext_disabled));
        edtUsername.setBackground(getResources().getDrawable(R.drawable.edittext_disabled));
        // URL must be filled before GET_Login below starts the first request.
        URL = url.URL;
        // Constructs a DialogHandler for this activity before any task runs; the tasks then show
        // and hide the static DialogHandler.iosDialog.
        new DialogHandler(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Starts the load chain: profile, then cities, then police stations through the city
        // spinner listener.
        GET_Login(true);

        btnshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap shows plain text; the next one masks it again.
                if (pass_flag) {
                    edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pass_flag = false;
                } else {
                    edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pass_flag = true;
                }
                // Changing the transformation method moves the cursor, so it is put back at the
                // end of the text.
                edtPassword.setSelection(edtPassword.getText().length());


            }
        });
        spnCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // The position indexes ALCityID directly, which works because City_MasterTask
                // inserts the "0" placeholder into both lists at the same index. The selection
                // made in City_MasterTask arrives here too, and this is the only place police
                // stations get loaded.
                cid = ALCityID.get(position);
              PoliceStation_Master(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        spnPoliceStation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // psID is recorded here, but the submit payload uses strPID from the login
                // response.
                psID = ALPSID.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first empty or invalid field, so the user
                // sees one error toast at a time; only when all of them pass does Edit_profile
                // post the form.
                if (edtName.getText().length() == 0){
                    TastyToast.makeText(getApplicationContext(), "Enter Name", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }else if (edtMobile.getText().length() == 0){
                    TastyToast.makeText(getApplicationContext(), "Enter Mobile No", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }else if (edtMobile.getText().length() != 10){
                    TastyToast.makeText(getApplicationContext(), "Enter 10 digit Mobile No", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
                else if (edtFOP.getText().length() == 0){
                    TastyToast.makeText(getApplicationContext(), "Enter FOP Code", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }else if (edtEmail.getText().length() == 0){
                    TastyToast.makeText(getApplicationContext(), "Enter Email", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }else if (!isValidEmail(edtEmail.getText().toString())){
                    TastyToast.makeText(getApplicationContext(), "Enter proper email", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
                else if (edtUsername.getText().length() == 0){
                    TastyToast.makeText(getApplicationContext(), "Enter Username", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }else if (edtPassword.getText().length() == 0){
                    TastyToast.makeText(getApplicationContext(), "Enter Password", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
                    else if (edtAddress.getText().length() == 0){
                    TastyToast.makeText(getApplicationContext(), "Enter Address", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }

                else{
                    Edit_profile(true);
                }
            }
        });

        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item index 0 opens the gallery and index 1 the camera; the request code lets
                // onActivityResult tell them apart.
                final CharSequence[] items = {"Select from gallery",
                        "Capture new photo"};
                AlertDialog.Builder builder = new AlertDialog.Builder(CIDEditProfileCWPOActivity.this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int item) {
                        switch (item) {
                            case 0:
                                Intent i = new Intent(
                                        Intent.ACTION_PICK);

                                i.setType("image/*");
                                startActivityForResult(i,
                                        SELECT_PHOTO);

                                break;


                            case 1:

                                // If no app can handle ACTION_IMAGE_CAPTURE,
                                // ActivityNotFoundException is caught and a toast is shown
                                // instead.
                                try {
                                    Intent captureIntent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);

                                    startActivityForResult(captureIntent, CAMERA_CAPTURE);
                                } catch (ActivityNotFoundException anfe) {
                                    Toast toast = Toast.makeText(CIDEditProfileCWPOActivity.this,
                                            "Whoops - your device doesn't support capturing images!.",
                                            Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                                break;
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

            }
        });
    }
    /**
     * Starts GET_LoginTask only when the active network reports available and connected. With no
     * active network, getActiveNetworkInfo returns null and the toast is shown instead.
     */
    void GET_Login(boolean silentMode) {
        ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isAvailable()
                && activeNetwork.isConnected()) {
            GET_LoginTask GET_LoginTask = new GET_LoginTask();
            GET_LoginTask.execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same network gate as GET_Login. Called from GET_LoginTask.onPostExecute once the profile
     * fields, strCity included, are set.
     */
    void City_Master(boolean silentMode) {
        ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isAvailable()
                && activeNetwork.isConnected()) {
            City_MasterTask City_MasterTask = new City_MasterTask();
            City_MasterTask.execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same gate. The task reads cid at request time, so it relies on the city listener having
     * stored cid first.
     */
    void PoliceStation_Master(boolean silentMode) {
        ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isAvailable()
                && activeNetwork.isConnected()) {
            PoliceStation_MasterTask PoliceStation_MasterTask = new PoliceStation_MasterTask();
            PoliceStation_MasterTask.execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same gate as the others, with this activity as context rather than the application; reached
     * only after the submit validation passes.
     */
    void Edit_profile(boolean silentMode) {
        ConnectivityManager conMgr = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isAvailable()
                && activeNetwork.isConnected()) {
            Edit_profile_Task Edit_profile_Task = new Edit_profile_Task();
            Edit_profile_Task.execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    public void control_initialization() {
        edtName = (EditText) findViewById(R.id.edtName);
        edtMobile = (EditText) findViewById(R.id.edtMobile);
        spnCity = (Spinner) findViewById(R.id.spnCity);
        spnPoliceStation = (Spinner) findViewById(R.id.spnPoliceStation);
        edtFOP = (EditText) findViewById(R.id.edtFOP);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtUsername = (EditText) findViewById(R.id.edtUsername);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtAddress = (EditText) findViewById(R.id.edtAddress);
        btnshow = (ImageView) findViewById(R.id.btnshow);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        profile_image = (CircleImageView) findViewById(R.id.profile_image);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled picker, leaves encoded and the
        // preview unchanged.
        if (resultCode == AppCompatActivity.RESULT_OK) {
            if (requestCode == CAMERA_CAPTURE) {

                picUri = data.getData();
                try {
                    // The camera result is the small thumbnail Bitmap in the "data" extra. It is
                    // compressed as PNG, which is lossless and ignores the quality of 100, and is
                    // Base64-encoded into encoded.
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byte_arr = stream.toByteArray();
                    encoded = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                    stContentType="Image";
                    StrFileType = "Gallery";
                    StrFilePath = "Gallery";
                    profile_image.setImageBitmap(photo);

                } catch (Exception e) {
                    e.printStackTrace();

                }

            } else if (requestCode == SELECT_PHOTO) {
                try {
                    final Uri imageUri = data.getData();
                    final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                    final Bitmap photo1 = BitmapFactory.decodeStream(imageStream);
                    // Gallery images are scaled to 150 x 150 and sent as JPEG, so a 3000 x 2000
                    // photo is squashed to a square before upload, while the preview shows the
                    // unscaled bitmap.
                    Bitmap scaled = Bitmap.createScaledBitmap(photo1, 150, 150, true);
                    ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                    scaled.compress(Bitmap.CompressFormat.JPEG, 100, stream1);
                    byte[] byte_arr = stream1.toByteArray();
                    encoded =Base64.encodeToString(byte_arr, Base64.DEFAULT);
                    profile_image.setImageBitmap(photo1);
                } catch (Exception e) {
                    // On any failure, such as a URI that cannot be opened, the previous encoded
                    // value stays and only a log line is written.
                    Log.v("error789", "" + e.getMessage());
                }

            }
        }


    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Called through the listener registered in onResume; passes the new state to NetworkClose
        // for display.
        NetworkClose showCase = new NetworkClose(this);
        showCase.showSnack(isConnected);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // register network connectivity listener
        MyApplication.getInstance().setConnectivityListener(this);
    }
    private void checkConnection() {
        // A one-off check at start, so the network state is shown before any change event arrives.
        boolean isConnected = ConnectivityReceiver.isConnected();
        NetworkClose showCase = new NetworkClose(this);
        showCase.showSnack(isConnected);
    }
    private boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it gets the same navigation and
        // transition.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity. The navigation screen is then
        // started with FLAG_ACTIVITY_CLEAR_TOP, so an existing instance is brought forward and the
        // activities above it are closed.
        super.onBackPressed();
        Intent home = new Intent(getApplicationContext(), CIDNavigationActivity.class);
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home);
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
        finish();
    }

    class GET_LoginTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            try {
                // Wrapped in try so that a dialog which cannot be shown does not stop the request.
                DialogHandler.iosDialog.show();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

        }

        @Override
        protected JSONObject doInBackground(String... args) {

            try {
                HashMap<String, String> map = new HashMap<String, String>();

                // Credentials come from the "UserData" preferences; a missing key becomes "" and
                // is sent as-is.
                map.put("UserName", getSharedPreferences("UserData", MODE_PRIVATE).getString("user", "").toString());
                map.put("Password", getSharedPreferences("UserData", MODE_PRIVATE).getString("pass", "").toString());
                map.put("Type", getSharedPreferences("UserData", MODE_PRIVATE).getString("UserType", "").toString());
                map.put("AndroidDeviceID", "");

                Log.d("request", "starting");

                // The result goes into the shared json field; a null return skips parsing and
                // leaves every profile field null.
                json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Get_User_Login, "POST", map);


                if (json != null) {
                    strResponse = json.toString();
                    try {

                        JSONArray resArray = json.getJSONArray("Table");

                        // Only the first row of "Table" is read; an empty array throws here, and
                        // the catch leaves the remaining fields unset.
                        JSONObject c = resArray.getJSONObject(0);

                            strUserID = c.getString("CWPOID");
                            strCity = c.getString("CityID");
                        strCityName = c.getString("CityName");
                        strName = c.getString("CWPOName");
                        strMobile = c.getString("MobileNo");
                        strEmail = c.getString("EmailID");
                        strFOP = c.getString("CWPOCode");
                            strUserType = c.getString("UserType");
                            strUsername = c.getString("UserName");
                            strPassword= c.getString("Password");
                            strImage = c.getString("Image");
                            strAddress = c.getString("Address");
                        strPName = c.getString("PoliceStationName");
                        strPID = c.getString("PoliceStationID");
                        strLoginStatus = c.getString("LoginStatus");
                        // Downloads the current server image so that encoded already holds it; a
                        // submit without a new photo then sends the existing image back.
                        // Url_to_Base64 runs here on the background thread.
                        encoded = Url_to_Base64(url.Image_URL + "/" + strImage);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always returns null; onPostExecute reads the fields set above instead of its
            // argument.
            return null;

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                DialogHandler.iosDialog.hide();
                    // org.json's getString turns a JSON null into the text "null", which is why
                    // each value is compared with "null" before it fills its field. If the request
                    // failed, strName is still a Java null, this call throws, the catch logs it
                    // and City_Master is never started.
                    if (strName.equals("null")) {
                        edtName.setText("");
                    } else {
                        edtName.setText(strName);
                    }
                    if (strMobile.equals("null")) {
                        edtMobile.setText("");
                    } else {
                        edtMobile.setText(strMobile);
                    }
                    if (strEmail.equals("null")) {
                        edtEmail.setText("");
                    } else {
                        edtEmail.setText(strEmail);
                    }
                    if (strFOP.equals("null")) {
                        edtFOP.setText("");
                    } else {
                        edtFOP.setText(strFOP);
                    }
                    if (strEmail.equals("null")) {
                        edtEmail.setText("");
                    } else {
                        edtEmail.setText(strEmail);
                    }
                    if (strAddress.equals("null")) {
                        edtAddress.setText("");
                    } else {
                        edtAddress.setText(strAddress);
                    }
                    // Username and password are shown from the stored preferences, not from the
                    // response. The stored "pass" is also what Edit_profile_Task later compares
                    // against to detect a password change.
                    edtUsername.setText(getSharedPreferences("UserData", MODE_PRIVATE).getString("user", "").toString());
                    edtPassword.setText(getSharedPreferences("UserData", MODE_PRIVATE).getString("pass", "").toString());
                    if (!strImage.equals("null")) {
                        // Skips the memory cache so the image is read again from disk or network;
                        // the placeholder shows until it loads.
                        Glide.with(CIDEditProfileCWPOActivity.this).load(url.Image_URL + "/" + strImage)
                                .placeholder(R.drawable.user_picture)
                                .skipMemoryCache(true).fitCenter().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(profile_image);
                    }
                // Chained here so the city list is requested only after strCity is known for the
                // preselection.
                City_Master(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    class City_MasterTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected JSONObject doInBackground(String... args) {

            try {
                // The lists are cleared first so that repeated runs do not append to an earlier
                // result.
                ALCityID.clear();
                ALCityName.clear();

                HashMap<String, String> map = new HashMap<String, String>();


                Log.d("request", "starting");

                // Sends an empty map, so the city list has no filter.
                json = JSONParser.makeHttpRequest(URL + METHOD_NAME_City_Master, "POST", map);


                if (json != null) {
                    Log.d("JSON result", json.toString());

                    // strResponse is shared with GET_LoginTask and is read in onPostExecute to
                    // detect the service's "No Data Found" reply.
                    strResponse = json.toString();
                    try {

                        JSONArray resArray = json.getJSONArray("Table");
                        for (int j = 0; j < resArray.length(); j++) {
                            JSONObject c = resArray.getJSONObject(j);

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
            return null;

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {

                // Compares the whole response text, so any other reply, even one whose "Table"
                // failed to parse, still builds the spinner.
                if (!strResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {
                    // The placeholder takes index 0 in both lists to keep IDs and names aligned,
                    // e.g. IDs ["0","5","7"] with names ["--Select City--", ...].
                    ALCityName.add(0, "--Select City--");
                    ALCityID.add(0, "0");
                    ArrayAdapter<String> DataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_textcity, ALCityName);
                    spnCity.setAdapter(DataAdapter);
                    // With IDs ["0","5","7"] and strCity "7": i=0 and i=1 select 0, then i=2
                    // matches and selects 2. With no match the selection ends on 0, the
                    // placeholder. The resulting selection reaches the city spinner listener,
                    // which loads the police stations for it.
                    for (int i = 0; i < ALCityID.size(); i++) {
                        if (strCity.equals(ALCityID.get(i).toString())) {
                            spnCity.setSelection(i);
                            break;
                        } else {
                            spnCity.setSelection(0);
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    class PoliceStation_MasterTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected JSONObject doInBackground(String... args) {

            try {
                // Cleared on the background thread before refilling, as in City_MasterTask.
                ALPSID.clear();
                ALPoliceStationName.clear();

                HashMap<String, String> map = new HashMap<String, String>();

                // cid is the city ID stored by the spinner listener; the other keys are sent
                // empty.
                map.put("CityID", cid);
                map.put("PoliceStationID", "");
                map.put("PoliceStationName", "");
                map.put("UserName", "");

                Log.d("request", "starting");

                // Uses json1 and strResponse1, separate from the fields the city task writes.
                json1 = JSONParser.makeHttpRequest(URL + METHOD_NAME_CityWise_PoliceStationMaster, "POST", map);


                if (json1 != null) {
                    Log.d("JSON result", json1.toString());

                    strResponse1 = json1.toString();
                    try {

                        JSONArray resArray = json1.getJSONArray("Table");
                        for (int j = 0; j < resArray.length(); j++) {
                            JSONObject c = resArray.getJSONObject(j);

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
            return null;

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {

                // Uses the same "No Data Found" test, placeholder row and preselection loop as
                // City_MasterTask, matching on strPID from the login response; with no match the
                // placeholder at 0 stays selected.
                if (!strResponse1.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {
                    ALPoliceStationName.add(0, "--Select PoliceStation--");
                    ALPSID.add(0, "0");
                    ArrayAdapter<String> DataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_policestation, ALPoliceStationName);
                    spnPoliceStation.setAdapter(DataAdapter);
                    for (int i = 0; i < ALPSID.size(); i++) {
                        if (strPID.equals(ALPSID.get(i).toString())) {
                            spnPoliceStation.setSelection(i);
                            break;
                        } else {
                            spnPoliceStation.setSelection(0);
                        }
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }

        }

    }

    class Edit_profile_Task extends AsyncTask<String, String, JSONObject> {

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
                HashMap<String, String> map = new HashMap<String, String>();

                        // The user, city and police station IDs come from the login response, not
                        // the spinners; the other values are taken from the form as typed.
                        map.put("CWPOID", strUserID);
                        map.put("CityID", strCity);
                        map.put("CWPOName", edtName.getText().toString());
                        map.put("MobileNo", edtMobile.getText().toString());
                        map.put("EmailID", edtEmail.getText().toString());
                        map.put("CWPOCode", edtFOP.getText().toString());
                        map.put("UserName", edtUsername.getText().toString());
                        map.put("Password", edtPassword.getText().toString());
                        // encoded is the server image from GET_LoginTask unless a new photo
                        // replaced it; if that download failed it is "".
                        map.put("Image", encoded.toString());
                        map.put("Address", edtAddress.getText().toString());
                        map.put("PoliceStationID", strPID);


                // Only the response text is kept, in cwpoResponse, for onPostExecute to compare.
                JSONObject result = JSONParser.makeHttpRequest(URL + METHOD_NAME_CWPO_Profile, "POST", map);


                if (result != null) {
                    cwpoResponse = result.toString();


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
                // Comparing the typed password with the stored "pass" decides which success path
                // runs: if the password is unchanged the session is kept, and if it changed a new
                // login is required.
                if (edtPassword.getText().toString().equals(getSharedPreferences("UserData", MODE_PRIVATE).getString("pass", "").toString())) {
                    // Success is recognised only by this exact JSON text. If the request returned
                    // nothing, cwpoResponse is null, this call throws and the catch logs it
                    // without a toast.
                    if (cwpoResponse.toString().equals("{\"ResponseMessage\":\"Successfully Updated\"}")) {
                        TastyToast.makeText(getApplicationContext(), "Updated your profile", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                        // Keeps the stored username and display name in step with what was saved;
                        // "pass" is unchanged in this branch, so it needs no update. commit writes
                        // synchronously before the screen is left.
                        getSharedPreferences("UserData", MODE_PRIVATE).edit().putString("user", edtUsername.getText().toString()).putString("Name", edtName.getText().toString()).commit();

                        Intent updated = new Intent(getApplicationContext(), CIDNavigationActivity.class);
                        updated.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(updated);

                        finish();
                    } else {
                        TastyToast.makeText(getApplicationContext(), "Not updated your profile", TastyToast.LENGTH_LONG, TastyToast.ERROR);

                    }
                } else if ("{\"ResponseMessage\":\"Successfully Updated\"}".equals(cwpoResponse)) {
                    // password changed and saved: clear stored session and return to login
                    Intent login = new Intent(getApplicationContext(), CIDLoginActivity.class);
                    // Blanks each key the session uses, both the "user"/"pass" pair and the stored
                    // profile copies, and sets isLogin to false.
                    startActivity(login);
                    SharedPreferences.Editor editor = getSharedPreferences("UserData", MODE_PRIVATE).edit();
                    editor.putBoolean("isLogin", false);
                    editor.putString("UserID", "");
                    editor.putString("UserName", "");
                    editor.putString("Password", "");
                    editor.putString("UserType", "");
                    editor.putString("user", "");
                    editor.putString("pass", "");
                    editor.putString("CWPOName", "");
                    editor.putString("MobileNo", "");
                    editor.putString("CityName", "");
                    editor.putString("EmailID", "");
                    editor.putString("CWPOCode", "");
                    editor.putString("Address", "");
                    editor.putString("Image", "");
                    editor.putString("PoliceSID", "");

                    // commit changes
                    editor.commit();
                    login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    finish();
                } else {
                    // Reached when the password changed but the reply is not the success text. A
                    // null reply also lands here, because the constant is the object being
                    // compared.
                    TastyToast.makeText(getApplicationContext(), "Not updated your profile", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Downloads the bytes at the given address and returns them as Base64, or "" if anything
     * fails.
     */
    public String Url_to_Base64(String url) {

        String imageDataString = "";
        try {

            // Permits network access on the calling thread's policy; here the caller is
            // GET_LoginTask's background thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();

            StrictMode.setThreadPolicy(policy);

            InputStream in;
            try {
                in = new java.net.URL(url).openConnection().getInputStream();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // Reads in 1024-byte chunks until read returns -1; a 2500-byte image takes three
                // reads of 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                    output.write(buffer, 0, len);
                }
                in.close();

                output.flush();

                imageDataString = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
                System.out.println("imageDataString : " + imageDataString + "\n\n\n");
            } catch (Exception e) {
                // A failed connection or read is only logged; imageDataString stays "" and is
                // returned.
                Log.d("Error", e.toString());

            }
        } catch (Exception e) {
            System.out.println("Image not found" + e);
            return imageDataString;
        }
        return imageDataString;
    }
}
