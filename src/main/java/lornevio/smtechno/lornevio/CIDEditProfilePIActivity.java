/*
 * Loads a signed-in user's profile from a remote JSON service into an edit form, lets the user
 * change it, and posts it back. onCreate starts GET_LoginTask, which posts the credentials saved
 * in the UserData preferences and copies the first returned row into the str* fields. From its
 * background step it starts GET_TalukaTask. Each taluka selection then starts
 * GET_PoliceStationTask. Both list tasks rebuild a spinner with a placeholder at index 0 and
 * select the entry whose ID came back from the login call. PI_Edit_profile_Task posts the form,
 * the chosen spinner IDs and the Base64 photo, and its reply decides between going back to
 * CIDNavigationActivity or clearing UserData and opening CIDLoginActivity.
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

/**
 * Receives network changes through ConnectivityReceiverListener once onResume registers it with
 * MyApplication. The tasks pass their results through shared fields rather than return values.
 */
public class CIDEditProfilePIActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Service method names; every request posts to URL followed by one of these.
     */
    private static final String METHOD_NAME_CityWise_PoliceStationMaster = "CityWise_PoliceStationMaster";
    private static final String METHOD_NAME_Get_User_Login = "Get_User_Login_2";
    private static final String METHOD_NAME_PI_Profile = "PI_Profile";
    private static final String METHOD_NAME_CityWise_Taluka = "CityWise_Taluka";
    /**
     * Base address of the service, copied from url.URL in onCreate; it is empty until then, so no
     * task may start before that assignment.
     */
    public static String URL = "";
    /**
     * ALTalukaID and ALTalukaName are parallel: entry i of the name list is shown at spinner
     * position i, and entry i of the ID list is its key. After onPostExecute, index 0 holds the
     * placeholder with key "0".
     */
    ArrayList<String> ALTalukaID = new ArrayList<String>();
    ArrayList<String> ALTalukaName = new ArrayList<String>();
    /**
     * Same pairing as the taluka lists, but each GET_PoliceStationTask replaces both lists with
     * new ones instead of clearing them.
     */
    ArrayList<String> ALPoliceID = new ArrayList<String>();
    ArrayList<String> ALPoliceName = new ArrayList<String>();
    /**
     * The str* fields hold the row from the login response. strTalukaID and strPID pick the
     * initial spinner entries, strcityID keys the police station request, and strUserID keys the
     * update.
     */
    String strTalukaID;
    String strTalukaName;
    String strUserID;
    String strName;
    String strMobile;
    String strEmail;
    String strUserType;
    String strUsername;
    String strPassword;
    String strcityID;
    String strCityName;
    String strImage;
    String strLoginStatus;
    /**
     * PoliceID is the key of the current police station choice and is posted as PoliceStationID;
     * PIPoliceName, PITalukaID and PITaluka are overwritten by each parsing loop.
     */
    String PoliceID, PIPoliceName, PITalukaID, PITaluka;
    String StrFileType, StrFilePath;
    /**
     * TalukaID is set by the taluka spinner and posted by the edit task; PIPoliceID is overwritten
     * by the police parsing loop.
     */
    String TalukaID, PIPoliceID;
    /**
     * True while the password is masked; the eye button flips it.
     */
    Boolean pass_flag = true;
    /**
     * json2 and strResponse2 are shared by the taluka, police station and edit tasks. Whichever
     * request finished last wins, and each onPostExecute compares strResponse2 against a fixed
     * JSON text.
     */
    String strResponse, strResponse2;
    JSONObject json, json2;
    String stContentType;
    String strPID, strPName;
    Context context;
    EditText edtName, edtMobile, edtEmail, edtUsername, edtPassword;
    Button btnSubmit;
    ImageView btnshow;
    Spinner spnPITaluka, spnPIPolice;
    CircleImageView profile_image;
    private Uri picUri;
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    final int CAMERA_CAPTURE = 1;
    /**
     * Base64 text of the photo posted as Image. It starts empty, is filled with the stored picture
     * by GET_LoginTask, and is replaced when the user picks or takes a new photo.
     */
    String encoded = "";
    Dialog dialog;
    private static final int SELECT_PHOTO = 100;
    /**
     * Supplies the service base address URL and the image folder address Image_URL.
     */
    URL url = new URL();
    private Toolbar toolbar;
    String StrTalukaID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cidedit_profile_pi);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Profile (પ્રોફાઇલ)");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        // Views must be bound here, before checkConnection, the listeners below and the first task
        // use them.
        control_initialization();
        checkConnection();
        // Gives the username field the disabled look; this method does not change whether it can
        // be edited.
        edtUsername.setBackground(getResources().getDrawable(R.drawable.edittext_disabled));
        // Set before GET_Login, because its task builds the request address from URL.
        URL = url.URL;
        // Created before GET_Login because that task's onPreExecute shows DialogHandler.iosDialog.
        new DialogHandler(CIDEditProfilePIActivity.this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Starts the chain: login row, then taluka list, then police station list. Every value the
        // form shows comes from it.
        GET_Login(true);
        btnshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pass_flag true means masked, so a click reveals the text and clears the flag,
                // and the next click masks it again.
                if (pass_flag) {
                    edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pass_flag = false;
                } else {
                    edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pass_flag = true;
                }
                // Puts the cursor back at the end of the text after the transformation method is
                // swapped.
                edtPassword.setSelection(edtPassword.getText().length());
            }
        });

        spnPITaluka.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes ALTalukaID directly because both lists share the
                // placeholder at index 0; choosing the placeholder gives TalukaID "0".
                TalukaID = ALTalukaID.get(position);
                // Every taluka selection starts a new police station fetch, including the one
                // GET_TalukaTask makes when it pre-selects the saved taluka.
                GET_PoliceStation(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spnPIPolice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 yields "0", the placeholder key.
                PoliceID = ALPoliceID.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure with one error toast; the edit
                // request is sent only when all of them pass.
                if (edtName.getText().length() == 0) {
                    TastyToast.makeText(getApplicationContext(), "Enter Name", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                } else if (edtMobile.getText().length() == 0) {
                    TastyToast.makeText(getApplicationContext(), "Enter Mobile No", TastyToast.LENGTH_LONG, TastyToast.ERROR);

                } else if (edtMobile.getText().length() != 10) {
                    // Reached for any non-empty length other than 10, such as 9 or 11 characters.
                    TastyToast.makeText(getApplicationContext(), "Enter 10 digit Mobile No", TastyToast.LENGTH_LONG, TastyToast.ERROR);

                } else if (edtEmail.getText().length() == 0) {
                    TastyToast.makeText(getApplicationContext(), "Enter Email", TastyToast.LENGTH_LONG, TastyToast.ERROR);

                } else if (!isValidEmail(edtEmail.getText().toString())) {
                    // isValidEmail rejects text with no @ or with no final label of at least two
                    // letters.
                    TastyToast.makeText(getApplicationContext(), "Enter proper email", TastyToast.LENGTH_LONG, TastyToast.ERROR);

                } else if (edtUsername.getText().length() == 0) {
                    TastyToast.makeText(getApplicationContext(), "Enter Username", TastyToast.LENGTH_LONG, TastyToast.ERROR);

                } else if (edtPassword.getText().length() == 0) {
                    TastyToast.makeText(getApplicationContext(), "Enter Password", TastyToast.LENGTH_LONG, TastyToast.ERROR);

                } else {
                    // Sends whatever TalukaID and PoliceID the spinners hold, including "0" if a
                    // placeholder is selected.
                    PI_Edit_profile(true);
                }
            }
        });

        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 opens the gallery picker under SELECT_PHOTO and index 1 the camera under
                // CAMERA_CAPTURE; onActivityResult tells the two apart by these codes.
                final CharSequence[] items = {"Select from gallery", "Capture new photo"};
                AlertDialog.Builder builder = new AlertDialog.Builder(CIDEditProfilePIActivity.this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        switch (i) {
                            case 0:
                                Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                                galleryIntent.setType("image/*");
                                startActivityForResult(galleryIntent, SELECT_PHOTO);
                                break;

                            case 1:
                                try {
                                    // we will handle the returned data in onActivityResult
                                    Intent captureIntent = new Intent(
                                            android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                    startActivityForResult(captureIntent, CAMERA_CAPTURE);
                                } catch (ActivityNotFoundException anfe) {
                                    // Shown when no app on the device handles the image capture
                                    // intent.
                                    Toast toast = Toast
                                            .makeText(CIDEditProfilePIActivity.this, "Whoops - your device doesn't support capturing images!.", Toast.LENGTH_SHORT);
                                    toast.show();

                                }
                                break;
                        }
                    }
                });
                builder.create().show();
            }
        });

    }

    /**
     * GET_Login and its three sibling helpers share one shape: start the task only when an active
     * network is both available and connected, otherwise show a toast and do nothing. The boolean
     * argument is not read.
     */
    void GET_Login(boolean b) {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            GET_LoginTask loginTask = new GET_LoginTask();
            loginTask.execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the profile update; it is reached only after every form check passes.
     */
    void PI_Edit_profile(boolean b) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            PI_Edit_profile_Task editProfileTask = new PI_Edit_profile_Task();
            editProfileTask.execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from GET_LoginTask.doInBackground after the login row is parsed, so strTalukaID is
     * already set when the taluka list comes back.
     */
    void GET_Taluka(boolean b) {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            GET_TalukaTask talukaTask = new GET_TalukaTask();
            talukaTask.execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from the taluka spinner listener. The request it starts is built from strcityID, not
     * from the chosen TalukaID.
     */
    void GET_PoliceStation(boolean b) {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            GET_PoliceStationTask policeStationTask = new GET_PoliceStationTask();
            policeStationTask.execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds every view this screen reads. It must run before any listener or task touches these
     * fields.
     */
    public void control_initialization() {
        edtName = (EditText) findViewById(R.id.edtName);
        edtMobile = (EditText) findViewById(R.id.edtMobile);
        spnPITaluka = (Spinner) findViewById(R.id.spnPITaluka);
        spnPIPolice = (Spinner) findViewById(R.id.spnPIPolice);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtUsername = (EditText) findViewById(R.id.edtUsername);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        btnshow = (ImageView) findViewById(R.id.btnshow);
        profile_image = (CircleImageView) findViewById(R.id.profile_image);
    }

    /**
     * Turns the returned photo into Base64 in encoded, which the edit task posts later. Any result
     * other than RESULT_OK, such as a cancel, leaves encoded and the image view unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_CAPTURE) {
                picUri = data.getData();
                try {
                    Bundle extras = data.getExtras();
                    // The camera returns a bitmap in the "data" extra, which is stored as lossless
                    // PNG at its returned size.
                    Bitmap photo = ((Bitmap) extras.get("data"));
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    byte[] b = outputStream.toByteArray();
                    encoded = Base64.encodeToString(b, Base64.DEFAULT);
                    stContentType = "Image";
                    StrFileType = "Gallery";
                    StrFilePath = "Gallery";
                    profile_image.setImageBitmap(photo);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == SELECT_PHOTO) {
                try {
                    Uri selectedImage = data.getData();
                    InputStream imageStream = getContentResolver().openInputStream(selectedImage);
                    // The gallery image is decoded in full, scaled to 150 by 150 and stored as
                    // JPEG at quality 100. A 3000 by 2000 picture is therefore posted as 150 by
                    // 150, while the view shows the full-size bitmap.
                    Bitmap yourSelectedImage1 = BitmapFactory.decodeStream(imageStream);
                    Bitmap yourSelectedImage = Bitmap.createScaledBitmap(yourSelectedImage1, 150, 150, true);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byte_arr = stream.toByteArray();
                    encoded = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                    profile_image.setImageBitmap(yourSelectedImage1);

                } catch (Exception e) {
                    // A failed open or decode is only logged, and encoded keeps its previous
                    // value.
                    Log.v("error789", e.getMessage() + "");
                }
            }
        }

    }

    /**
     * Called through the listener registered in onResume; NetworkClose shows the new state.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        new NetworkClose(this);
        NetworkClose.showSnack(isConnected);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again on every resume so this activity receives changes while it is in front.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    /**
     * One-off check at start-up, shown the same way as later changes.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        new NetworkClose(this);
        NetworkClose.showSnack(isConnected);
    }

    /**
     * Matches the whole string. The local part uses letters, digits, _, - and +, with optional
     * dot-separated parts, followed by an @. The host is dot-joined labels and must end in a label
     * of at least two letters, so a host with no dot, or one ending in a one-letter label, fails.
     */
    private boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Fetches the city's police stations and rebuilds the station spinner, pre-selecting the
     * station saved on the profile.
     */
    class GET_PoliceStationTask extends AsyncTask<String, String, JSONObject> {
        // filled here off the main thread; the spinner's lists are swapped for them in onPostExecute
        ArrayList<String> policeIDs = new ArrayList<String>();
        ArrayList<String> policeNames = new ArrayList<String>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            try {
                HashMap<String, String> params = new HashMap<String, String>();

                // strcityID comes from the login row; the other keys are sent blank.
                params.put("CityID", strcityID);
                params.put("PoliceStationID", "");
                params.put("PoliceStationName", "");
                params.put("UserName", "");

                Log.d("request", "starting");

                // The raw reply is kept in the shared strResponse2 so onPostExecute can check it.
                json2 = JSONParser.makeHttpRequest(URL + METHOD_NAME_CityWise_PoliceStationMaster, "POST", params);

                if (json2 != null) {
                    Log.d("JSON result", json2.toString());
                    strResponse2 = json2.toString();
                    try {
                        // Each row of Table adds one ID and one name in the same order, which
                        // keeps the two lists aligned.
                        JSONArray j = json2.getJSONArray("Table");
                        for (int i = 0; i < j.length(); i++) {
                            JSONObject c = j.getJSONObject(i);

                            PIPoliceID = c.getString("PoliceStationID");
                            PIPoliceName = c.getString("PoliceStationName");
                            policeIDs.add(PIPoliceID);
                            policeNames.add(PIPoliceName);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Results travel through fields, so this always returns null.
            return null;
        }

        protected void onPostExecute(JSONObject args) {
            try {
                // Leaves the spinner as it was only when the reply is exactly the No Data Found
                // message; any other text rebuilds it.
                if (!strResponse2.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {
                    // Swaps in the freshly filled lists so the spinner listener reads IDs that
                    // match the new adapter.
                    ALPoliceID = policeIDs;
                    ALPoliceName = policeNames;
                    // The placeholder at index 0 of both lists keeps spinner position i equal to
                    // index i of ALPoliceID.
                    ALPoliceName.add(0, "--Select PoliceStation--");
                    ALPoliceID.add(0, "0");
                    ArrayAdapter<String> stationArrayAdapter = new ArrayAdapter<String>(CIDEditProfilePIActivity.this.getApplicationContext(), R.layout.spinner_textcity, ALPoliceName);
                    spnPIPolice.setAdapter(stationArrayAdapter);
                    // Selects the saved station. For IDs ["0","7","9"] and strPID "9", positions 0
                    // and 1 miss and set 0, then position 2 matches, is selected and the method
                    // returns. With no match, the spinner ends on the placeholder.
                    for (int i = 0; i < ALPoliceID.size(); i++) {
                        if (strPID.equals(ALPoliceID.get(i).toString())) {
                            spnPIPolice.setSelection(i);
                            return;
                        } else {
                            spnPIPolice.setSelection(0);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Fetches every taluka and rebuilds the taluka spinner, pre-selecting the taluka from the
     * login row.
     */
    class GET_TalukaTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            try {
                // Clears the shared lists in place and fills them directly, unlike the police
                // task, which builds new ones.
                ALTalukaID.clear();
                ALTalukaName.clear();
                HashMap<String, String> params = new HashMap<String, String>();

                // All filter keys are sent blank.
                params.put("TalukaID", "");
                params.put("CityID", "");
                params.put("CityName", "");

                Log.d("request", "starting");

                json2 = JSONParser.makeHttpRequest(URL + METHOD_NAME_CityWise_Taluka, "POST", params);

                if (json2 != null) {
                    Log.d("JSON result", json2.toString());
                    strResponse2 = json2.toString();
                    try {
                        // One row per taluka, added to both lists in step.
                        JSONArray j = json2.getJSONArray("Table");
                        for (int i = 0; i < j.length(); i++) {
                            JSONObject c = j.getJSONObject(i);

                            PITalukaID = c.getString("TalukaID");
                            PITaluka = c.getString("TalukaName");
                            ALTalukaID.add(PITalukaID);
                            ALTalukaName.add(PITaluka);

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

        protected void onPostExecute(JSONObject args) {
            try {
                // Same No Data Found check as the police station task.
                if (!strResponse2.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {
                    // Inserted after parsing, so every server row moves up one index and the
                    // placeholder keeps key "0".
                    ALTalukaName.add(0, "--Select Taluka--");
                    ALTalukaID.add(0, "0");
                    ArrayAdapter<String> talukaArrayAdapter = new ArrayAdapter<String>(CIDEditProfilePIActivity.this.getApplicationContext(), R.layout.spinner_textcity, ALTalukaName);
                    spnPITaluka.setAdapter(talukaArrayAdapter);
                    // Same matching as for stations, keyed on strTalukaID. Selecting the match
                    // also fires the taluka listener, which starts the police station fetch.
                    for (int i = 0; i < ALTalukaID.size(); i++) {
                        if (strTalukaID.equals(ALTalukaID.get(i).toString())) {
                            spnPITaluka.setSelection(i);
                            return;
                        } else {
                            spnPITaluka.setSelection(0);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Posts the edited form and, from the exact reply text and whether the password changed,
     * either keeps the session or clears it.
     */
    class PI_Edit_profile_Task extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            try {
                // Shows the progress dialog while the request runs; onPostExecute hides it.
                DialogHandler.iosDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        protected JSONObject doInBackground(String... args) {

            try {

                HashMap<String, String> params = new HashMap<String, String>();

                // strUserID is the PIID from the login row, so the update targets the account that
                // was loaded.
                params.put("PIID", strUserID);
                params.put("TalukaID", TalukaID);
                params.put("PIName", edtName.getText().toString());
                params.put("MobileNo", edtMobile.getText().toString());
                params.put("EmailID", edtEmail.getText().toString());
                params.put("UserName", edtUsername.getText().toString());
                params.put("Password", edtPassword.getText().toString());
                // encoded holds the stored picture fetched at login, a newly chosen photo, or
                // empty text if neither was obtained.
                params.put("Image", encoded.toString());
                params.put("PoliceStationID",PoliceID);

                JSONObject result = JSONParser.makeHttpRequest(URL + METHOD_NAME_PI_Profile, "POST", params);

                if (result != null) {
                    // Only a non-null result replaces strResponse2.
                    strResponse2 = result.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject args) {

            try {
                DialogHandler.iosDialog.hide();
                // Branches on whether the password field still equals the saved "pass". If it is
                // unchanged the user stays signed in; if it changed, the saved session is cleared.
                if (edtPassword.getText().toString().equals(CIDEditProfilePIActivity.this.getSharedPreferences("UserData", MODE_PRIVATE).getString("pass", "").toString())) {
                    // Success is recognised only by this exact JSON text.
                    if (strResponse2.toString().equals("{\"ResponseMessage\":\"Successfully Updated\"}")) {
                        TastyToast.makeText(getApplicationContext(), "Updated your profile", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                        // Saves the new username and name so other screens reading UserData see
                        // them. "pass" is left alone because it did not change.
                        getSharedPreferences("UserData", MODE_PRIVATE).edit().putString("user", edtUsername.getText().toString()).putString("Name", edtName.getText().toString()).commit();

                        // CLEAR_TOP returns to an existing navigation screen in the task and drops
                        // the screens above it.
                        Intent i = new Intent(getApplicationContext(), CIDNavigationActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    } else {
                        TastyToast.makeText(getApplicationContext(), "Not updated your profile", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    }
                } else if ("{\"ResponseMessage\":\"Successfully Updated\"}".equals(strResponse2)) {
                    Intent intent = new Intent(getApplicationContext(), CIDLoginActivity.class);
                    startActivity(intent);
                    SharedPreferences.Editor editor = CIDEditProfilePIActivity.this.getSharedPreferences("UserData", MODE_PRIVATE).edit();
                    // With isLogin false and every credential key emptied, nothing is left for
                    // GET_LoginTask to post on a later visit.
                    editor.putBoolean("isLogin", false);
                    editor.putString("UserID", "");
                    editor.putString("UserName", "");
                    editor.putString("Password", "");
                    editor.putString("UserType", "");
                    editor.putString("user", "");
                    editor.putString("pass", "");
                    editor.putString("PIName", "");
                    editor.putString("MobileNo", "");
                    editor.putString("EmailID", "");
                    editor.putString("Image", "");
                    editor.putString("TalukaID", "");
                    editor.commit();

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    finish();
                } else {
                    // Any other reply text lands here with an error toast.
                    TastyToast.makeText(getApplicationContext(), "Not updated your profile", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Reloads the current account from the saved credentials, fills the str* fields and encoded,
     * then starts the taluka fetch.
     */
    class GET_LoginTask extends AsyncTask<String, String, JSONObject> {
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

                HashMap<String, String> params = new HashMap<String, String>();

                // Credentials come from the UserData preferences under the keys user, pass and
                // UserType.
                params.put("UserName", CIDEditProfilePIActivity.this.getSharedPreferences("UserData", MODE_PRIVATE).getString("user", "").toString());
                params.put("Password", CIDEditProfilePIActivity.this.getSharedPreferences("UserData", MODE_PRIVATE).getString("pass", "").toString());
                params.put("Type", CIDEditProfilePIActivity.this.getSharedPreferences("UserData", MODE_PRIVATE).getString("UserType", "").toString());
                params.put("AndroidDeviceID", "");

                Log.d("request", "starting");

                json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Get_User_Login, "POST", params);

                if (json != null) {
                    strResponse = json.toString();
                    try {
                        JSONArray j = json.getJSONArray("Table");
                        // Reads only row 0 of Table; any further rows are ignored.
                        for (int i = 0; i < 1; i++) {
                            JSONObject c = j.getJSONObject(i);

                            // These values feed the form, the spinner pre-selection (strTalukaID,
                            // strPID), the police request (strcityID) and the update key
                            // (strUserID).
                            strUserID = c.getString("PIID");
                            strTalukaID = c.getString("TalukaID");
                            strTalukaName = c.getString("TalukaName");
                            strName = c.getString("PIName");
                            strMobile = c.getString("MobileNo");
                            strEmail = c.getString("EmailID");
                            strUserType = c.getString("UserType");
                            strUsername = c.getString("UserName");
                            strPassword = c.getString("Password");
                            strImage = c.getString("Image");
                            strLoginStatus = c.getString("LoginStatus");
                            strcityID = c.getString("CityID");
                            strCityName = c.getString("CityName");
                            strPID = c.getString("PoliceStationID");
                            strPName = c.getString("PoliceStationName");

                        }
                        // Fetches the stored picture here so that an update without a new photo
                        // still posts the current image. If the fetch fails, encoded becomes empty
                        // text.
                        encoded = Url_to_Base64(url.Image_URL + "/" + strImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Started after the parsing above, so the taluka task sees whatever login values
                // were set.
                GET_Taluka(true);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject args) {

            try {
                DialogHandler.iosDialog.hide();

                // A value equal to the text "null" is shown as an empty field; the same rule
                // applies to mobile and email.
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
                // Username and password come from the saved preferences, not from the reply, so
                // the edit task's password comparison starts out equal.
                edtUsername.setText(CIDEditProfilePIActivity.this.getSharedPreferences("UserData", MODE_PRIVATE).getString("user", "").toString());
                edtPassword.setText(CIDEditProfilePIActivity.this.getSharedPreferences("UserData", MODE_PRIVATE).getString("pass", "").toString());

                // Loads from Image_URL plus the file name. The memory cache is skipped so a newly
                // saved picture is not shown from memory, while disk caching stays on.
                if (!strImage.equals("null")) {
                    Glide.with(CIDEditProfilePIActivity.this)
                            .load(url.Image_URL + "/" + strImage)
                            .placeholder(R.drawable.user_picture)
                            .skipMemoryCache(true)
                            .fitCenter()
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(profile_image);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is handled as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always leads to CIDNavigationActivity, using CLEAR_TOP and a slide animation, and
        // then closes this screen.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), CIDNavigationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }

    /**
     * Downloads the bytes at url and returns them as Base64, or empty text on any exception.
     */
    public String Url_to_Base64(String url) {
        try {
            // Allows network reads on the calling thread under StrictMode; here the caller is the
            // background step of GET_LoginTask.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            try {
                java.net.URL imageUrl = new java.net.URL(url);
                java.net.URLConnection ucon = imageUrl.openConnection();
                InputStream is = ucon.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];

                // Read bytes to the Buffer until there is nothing more to read(-1).
                int read;
                // read returns -1 at the end of the stream, and each pass copies only the count
                // actually read. A 2500-byte file is copied as 1024, 1024 and 452.
                while ((read = is.read(buffer, 0, buffer.length)) != -1) {
                    baos.write(buffer, 0, read);
                }
                is.close();

                baos.flush();

                System.out.println("imageDataString : " + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT) + "\n" + "\n" + "\n");
                // Here is Base64 String of above image.

                return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            } catch (Exception e) {
                // A failed connection or read is logged and yields empty text, so the edit task
                // then posts an empty Image unless a new photo is chosen.
                Log.d("Error", e.toString());
                return "";
            }
        } catch (Exception e) {
            System.out.println("Image not found" + e);
            return "";
        }
    }
}
