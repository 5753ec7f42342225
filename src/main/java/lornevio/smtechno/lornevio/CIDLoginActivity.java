/*
 * Shows a login screen where the user picks one of four roles, enters a username and password, and
 * sends them to a remote login method. The role icons set the shared UserType string. The Done key
 * and the login button run the same checks and call GET_Login, which starts GET_LoginTask only
 * when a network is active. The task posts the form, copies the first row of the reply's "Table"
 * array into the "UserData" preferences, and sets a flag. onPostExecute reads that flag to pick an
 * error toast or to open CIDNavigationActivity and close this screen. onCreate also requests
 * runtime permissions and reports connectivity through NetworkClose.
 */
package lornevio.smtechno.lornevio;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lornevio.smtechno.lornevio.WifiCode.ConnectivityReceiver;
import lornevio.smtechno.lornevio.WifiCode.MyApplication;

import com.github.zagum.switchicon.SwitchIconView;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.CAPTURE_AUDIO_OUTPUT;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_CONTACTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class CIDLoginActivity extends AbsRuntimePermission implements ConnectivityReceiver.ConnectivityReceiverListener {

    URL url=new URL();
    /**
     * Filled from url.URL in onCreate; the login request appends METHOD_NAME_Get_User_Login to it,
     * so it must be set before any task starts.
     */
    public  static String URL="";


    private static final String METHOD_NAME_Get_User_Login = "Get_User_Login_2";

    Button btnLogin;
    EditText edtMobile,edtPassword;
    TextView tvForgot;
    ImageView btnshow;

    /**
     * json and strResponse are written by GET_LoginTask on its background thread and read back in
     * onPostExecute, because doInBackground always returns null.
     */
    String strResponse;
    JSONObject json;
    /**
     * True while the password is masked; the btnshow listener flips it together with the
     * transformation method.
     */
    Boolean pass_flag=true;
    String strUserType;
    String UserID = "",Address="";
    /**
     * UserType starts empty, which both login checks treat as no role chosen. DeviceID stays null
     * when no "regId" is stored.
     */
    String Password="",Name="",UserType="",strUType="",DeviceID="";

    private SwitchIconView switchIconViewFFWC,switchIconViewWoman,switchIconViewCWPO,switchIconViewPI;
    private View btnFFWC,btnWoman,btnCWPO,btnPI;

    private View view;
    /**
     * Passed to both permission requests and matched in onRequestPermissionsResult, so only this
     * activity's own request is handled there.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_login);
        // anchor for the permission snackbars
        view = findViewById(android.R.id.content);

        URL=url.URL;
        // Only fine location and camera decide whether the whole permission set is requested.
        if (!checkPermission()) {
            requestPermission();
        }
        switchIconViewFFWC=(SwitchIconView) findViewById(R.id.switchIconViewFFWC);
        switchIconViewWoman=(SwitchIconView) findViewById(R.id.switchIconViewWoman);
        switchIconViewCWPO=(SwitchIconView) findViewById(R.id.switchIconViewCWPO);
        switchIconViewPI=(SwitchIconView) findViewById(R.id.switchIconViewPI);

        btnFFWC=(View) findViewById(R.id.btnFFWC);
        btnWoman=(View) findViewById(R.id.btnWoman);
        btnCWPO=(View) findViewById(R.id.btnCWPO);
        btnPI=(View) findViewById(R.id.btnPI);

        // Shows the connection state once at start. Later changes arrive through
        // onNetworkConnectionChanged after onResume registers the listener.
        checkConnection();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        try {
            // Built here, before any login task can reach DialogHandler.iosDialog. An exception is
            // only printed, so the screen still opens.
            new DialogHandler(CIDLoginActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must run before the listeners below are attached to btnshow, edtPassword, btnLogin and
        // tvForgot, which are still null until this call.
        control_initialization();
        // Each of the four role listeners toggles its own icon, then forces it enabled and the
        // other three disabled, so one role shows as chosen. It also stores the role string
        // ("Agent", "Woman", "CWPO" or "PI") that doInBackground sends as the "Type" parameter.
        switchIconViewFFWC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchIconViewFFWC.switchState();
                switchIconViewWoman.setIconEnabled(false);
                switchIconViewCWPO.setIconEnabled(false);
                switchIconViewFFWC.setIconEnabled(true);
                switchIconViewPI.setIconEnabled(false);
                UserType="Agent";
            }
        });
        switchIconViewWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchIconViewWoman.switchState();
                switchIconViewFFWC.setIconEnabled(false);
                switchIconViewCWPO.setIconEnabled(false);
                switchIconViewWoman.setIconEnabled(true);
                switchIconViewPI.setIconEnabled(false);
                UserType="Woman";
            }
        });
        switchIconViewCWPO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchIconViewCWPO.switchState();
                switchIconViewFFWC.setIconEnabled(false);
                switchIconViewWoman.setIconEnabled(false);
                switchIconViewCWPO.setIconEnabled(true);
                switchIconViewPI.setIconEnabled(false);
                UserType="CWPO";
            }
        });
        switchIconViewPI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchIconViewPI.switchState();
                switchIconViewFFWC.setIconEnabled(false);
                switchIconViewWoman.setIconEnabled(false);
                switchIconViewCWPO.setIconEnabled(false);
                switchIconViewPI.setIconEnabled(true);
                UserType="PI";
            }
        });

        // With pass_flag true the password is shown as plain text and the flag cleared. The next
        // tap masks it again and sets the flag.
        btnshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pass_flag) {
                    edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pass_flag = false;
                } else {
                    edtPassword.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    pass_flag = true;
                }
                // Puts the cursor back at the end of the text after the transformation method is
                // swapped.
                edtPassword.setSelection(edtPassword.getText().length());
            }
        });

        edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the Done action is handled. Returning true consumes it, and other actions
                // return false so the default handling runs. Checks go in order: role, then
                // username, then password. The first missing one gets an error toast, and no
                // request is made.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtPassword.getWindowToken(), 0);
                    if (UserType.toString().equals("")){
                        TastyToast.makeText(getApplicationContext(), "Select UserType", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    }else if (edtMobile.getText().length() == 0) {
                        TastyToast.makeText(getApplicationContext(), "Enter Username", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    }  else if (edtPassword.getText().length() == 0) {
                        TastyToast.makeText(getApplicationContext(), "Enter Password", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    }else {
                        GET_Login(true);
                    }
                    return true;
                }
                return false;
            }
        });

        // Runs the same three checks in the same order as the Done key, so both paths reach
        // GET_Login only with a role, a username and a password.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserType.toString().equals("")){
                    TastyToast.makeText(getApplicationContext(), "Select UserType", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }else if (edtMobile.getText().length() == 0) {
                    TastyToast.makeText(getApplicationContext(), "Enter Username", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }  else if (edtPassword.getText().length() == 0) {
                    TastyToast.makeText(getApplicationContext(), "Enter Password", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }else {
                    GET_Login(true);
                }

            }
        });
        tvForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog ignores touches outside it, so it closes only through its own
                // buttons.
                final Dialog dialog = new Dialog(CIDLoginActivity.this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_popup_forgot_password);
                final EditText edtUsername = dialog.findViewById(R.id.edtUsername);
                Button btnForgot = dialog.findViewById(R.id.btnForgot);
                btnForgot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            TastyToast.makeText(getApplicationContext(), "send your password Successfully!", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                            dialog.dismiss();
                    }
                });
                final ImageView imgclose = (ImageView) dialog.findViewById(R.id.imgclose);
                imgclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        try{
            // Reads the stored "regId" from "ah_firebase"; the null default when it is absent is
            // later sent as an empty "AndroidDeviceID". Any exception is printed and DeviceID
            // keeps its earlier value.
            SharedPreferences prfs = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
            DeviceID=prfs.getString("regId",null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    void control_initialization() {
        edtMobile = (EditText) findViewById(R.id.edtMobile);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        tvForgot = (TextView) findViewById(R.id.tvForgot);
        btnshow = (ImageView) findViewById(R.id.btnshow);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Called through the listener registered in onResume; a fresh NetworkClose shows the snack
        // for each change.
        NetworkClose networkClose = new NetworkClose(CIDLoginActivity.this);
        networkClose.showSnack(isConnected);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
    }

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        NetworkClose networkClose = new NetworkClose(CIDLoginActivity.this);
        networkClose.showSnack(isConnected);
    }

    void GET_Login(boolean isConnected) {
        // A request starts only if an active network exists and reports both available and
        // connected. Otherwise a short toast is shown and nothing is sent. The isConnected
        // argument plays no part in this check.
        ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            new GET_LoginTask().execute();
        } else {
            Toast.makeText(getApplicationContext(),"Network unavailable.Please try again later.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the login form off the main thread, saves the returned profile, and chooses the
     * outcome on the main thread. Results pass through the activity fields json and strResponse
     * and the loginSucceeded flag, not through the return value.
     */
    class GET_LoginTask extends AsyncTask<String, String, JSONObject> {

        /**
         * Set only after a branch's commit has finished. Any exception before that leaves it
         * false, and onPostExecute then shows a failure toast.
         */
        private boolean loginSucceeded = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Shows the progress dialog before the request. If that fails, the exception is
                // only printed and the request still runs.
                DialogHandler.iosDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("UserName", edtMobile.getText().toString());
                params.put("Password",edtPassword.getText().toString());
                params.put("Type",UserType);
                // Both a null and an empty DeviceID are sent as an empty "AndroidDeviceID", so the
                // parameter is always present.
                if (DeviceID == null || DeviceID.equals("")){
                    params.put("AndroidDeviceID","");
                }else {
                    params.put("AndroidDeviceID", DeviceID);
                }
                Log.d("request", "starting");
                // When this returns null, nothing is saved and loginSucceeded stays false, which
                // leads to the generic failure toast.
                json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Get_User_Login, "POST", params);
                if (json != null) {
                    strResponse = json.toString();
                    try {
                        // The reply must hold a "Table" array with at least one object. A missing
                        // or empty array throws here and is caught below. For example,
                        // {"ResponseMessage":"Invalid UserName and Password"} has no "Table", so
                        // loginSucceeded stays false.
                        JSONArray jarr = json.getJSONArray("Table");
                        JSONObject jobj = jarr.getJSONObject(0);
                        // The branch is chosen by which ID key the returned row holds, not by the
                        // role the user picked. AgentID is tried first, then WomanID, then PIID,
                        // and any other row is treated as CWPO and must contain "CWPOID". The
                        // branches store the same data under different keys (the city as
                        // "AgentCity", "WomanCityID" or "CityID"), so readers of "UserData" must
                        // use the key that belongs to the stored role.
                        if (jobj.has("AgentID")){
                            SharedPreferences settings = getSharedPreferences("UserData", MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("isLogin", true);
                            // Each getString throws if its key is missing from the row. Since
                            // commit comes last in every branch, a partial row saves nothing.
                            editor.putString("UserID",jobj.getString("AgentID"));
                            editor.putString("AgentCity",jobj.getString("CityID"));
                            editor.putString("CityName",jobj.getString("CityName"));
                            editor.putString("Name",jobj.getString("AgentName"));
                            editor.putString("AgentMobileNo",jobj.getString("MobileNo"));
                            editor.putString("AgentEmailID",jobj.getString("EmailID"));
                            editor.putString("AgentFOPCode",jobj.getString("FOPCode"));
                            editor.putString("UserType", jobj.getString("UserType"));
                            editor.putString("UserName", jobj.getString("UserName"));
                            editor.putString("Password", jobj.getString("Password"));
                            editor.putString("Image",jobj.getString("Image"));
                            editor.putString("AgentAddress",jobj.getString("Address"));
                            editor.putString("PoliceStationName",jobj.getString("PoliceStationName"));
                            editor.putString("PoliceStationID",jobj.getString("PoliceStationID"));
                            editor.putString("LoginStatus",jobj.getString("LoginStatus"));
                            // commit writes synchronously on this background thread, so the
                            // profile is stored before onPostExecute opens the next screen.
                            editor.commit();
                        }else if (jobj.has("WomanID")){
                            SharedPreferences settings = getSharedPreferences("UserData", MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("isLogin", true);
                            editor.putString("UserID",jobj.getString("WomanID"));
                            editor.putString("WomanCityID",jobj.getString("CityID"));
                            editor.putString("CityName",jobj.getString("CityName"));
                            editor.putString("Name",jobj.getString("WomanName"));
                            editor.putString("WomanMobileNo",jobj.getString("MobileNo"));
                            editor.putString("WomanBuckleNo",jobj.getString("BuckleNo"));
                            editor.putString("UserType", jobj.getString("UserType"));
                            editor.putString("UserName", jobj.getString("UserName"));
                            editor.putString("Password", jobj.getString("Password"));
                            editor.putString("Image",jobj.getString("Image"));
                            editor.putString("TalukaName",jobj.getString("TalukaName"));
                            editor.putString("TalukaID",jobj.getString("TalukaID"));
                            editor.putString("LoginStatus",jobj.getString("LoginStatus"));
                            editor.putString("PoliceStationName",jobj.getString("PoliceStationName"));
                            editor.putString("PoliceStationID",jobj.getString("PoliceStationID"));
                            editor.commit();
                        }else if (jobj.has("PIID")){
                            SharedPreferences settings = getSharedPreferences("UserData", MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("isLogin", true);
                            editor.putString("UserID",jobj.getString("PIID"));
                            editor.putString("TalukaID",jobj.getString("TalukaID"));
                            editor.putString("TalukaName",jobj.getString("TalukaName"));
                            editor.putString("Name",jobj.getString("PIName"));
                            editor.putString("PIMobileNo",jobj.getString("MobileNo"));
                            editor.putString("PIEmailID",jobj.getString("EmailID"));
                            editor.putString("UserType", jobj.getString("UserType"));
                            editor.putString("UserName", jobj.getString("UserName"));
                            editor.putString("Password", jobj.getString("Password"));
                            editor.putString("Image",jobj.getString("Image"));
                            editor.putString("LoginStatus",jobj.getString("LoginStatus"));
                            editor.putString("CityID",jobj.getString("CityID"));
                            editor.putString("CityName",jobj.getString("CityName"));
                            editor.putString("PoliceStationName",jobj.getString("PoliceStationName"));
                            editor.putString("PoliceStationID",jobj.getString("PoliceStationID"));
                            editor.commit();
                        }else {
                            SharedPreferences settings = getSharedPreferences("UserData", MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("isLogin", true);
                            editor.putString("UserID",jobj.getString("CWPOID"));
                            editor.putString("CityID",jobj.getString("CityID"));
                            editor.putString("CityName",jobj.getString("CityName"));
                            editor.putString("Name",jobj.getString("CWPOName"));
                            editor.putString("CWPOMobileNo",jobj.getString("MobileNo"));
                            editor.putString("CWPOEmailID",jobj.getString("EmailID"));
                            editor.putString("CWPOCode",jobj.getString("CWPOCode"));
                            editor.putString("UserType", jobj.getString("UserType"));
                            editor.putString("UserName", jobj.getString("UserName"));
                            editor.putString("Password", jobj.getString("Password"));
                            editor.putString("Image",jobj.getString("Image"));
                            editor.putString("CWPOAddress",jobj.getString("Address"));
                            editor.putString("PoliceStationName",jobj.getString("PoliceStationName"));
                            editor.putString("PoliceStationID",jobj.getString("PoliceStationID"));
                            editor.putString("LoginStatus",jobj.getString("LoginStatus"));
                            editor.commit();
                        }
                        loginSucceeded = true;


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always null; onPostExecute relies on json, strResponse and loginSucceeded instead.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // The dialog is hidden first, so it closes whichever message follows.
                DialogHandler.iosDialog.hide();
                // The exact credential-error reply is tested first because that reply also leaves
                // loginSucceeded false and would otherwise get the generic toast. The match
                // compares the whole serialized object, so any extra field or different text in
                // the reply falls through to the generic message. The json check keeps strResponse
                // from being read when no reply arrived.
                if (json != null && strResponse.equals("{\"ResponseMessage\":\"Invalid UserName and Password\"}")){
                    TastyToast.makeText(CIDLoginActivity.this, "Wrong username and password", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
                else if (!loginSucceeded) {
                    // Covers a null reply, a reply without a usable "Table" row, and a row missing
                    // any field that the chosen branch reads.
                    TastyToast.makeText(CIDLoginActivity.this, "Unable to login. Please try again later.", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
                else {
                    TastyToast.makeText(getApplicationContext(), "Successfully login", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                    // On success, the navigation screen is started, the typed username and
                    // password are saved under "user" and "pass" in "UserData", a slide animation
                    // is applied, and this activity finishes so Back does not return to the login
                    // form.
                    Intent intent = new Intent(CIDLoginActivity.this, CIDNavigationActivity.class);
                    startActivity(intent);
                    SharedPreferences settings = getSharedPreferences("UserData", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("user", edtMobile.getText().toString());
                    editor.putString("pass", edtPassword.getText().toString());
                    editor.commit();
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private boolean checkPermission() {
        // Both results stay at their starting value if the checks throw.
        int locationResult = 0, cameraResult = 0;
        try {
            locationResult = ContextCompat.checkSelfPermission(getApplicationContext(), ACCESS_FINE_LOCATION);
            cameraResult = ContextCompat.checkSelfPermission(getApplicationContext(), CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only these two permissions decide the result; the other permissions in the request are
        // not checked here.
        return locationResult == PackageManager.PERMISSION_GRANTED &&
                cameraResult == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        try {
            // Requests the full permission set under PERMISSION_REQUEST_CODE. The user's answer
            // arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{INTERNET, ACCESS_WIFI_STATE,
                    WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, ACCESS_NETWORK_STATE,
                    ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION,READ_PHONE_STATE,
                    CALL_PHONE, READ_CONTACTS,WRITE_CONTACTS,RECORD_AUDIO,CAPTURE_AUDIO_OUTPUT,
                    CAMERA}, PERMISSION_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        try {
            switch (requestCode) {
                case PERMISSION_REQUEST_CODE:
                    // An empty grantResults array is ignored, so no snackbar or dialog follows.
                    if (grantResults.length > 0) {
                        // Each result is found by the position of its permission name in the
                        // returned array rather than by a fixed index, because the two arrays are
                        // aligned by index.
                        boolean locationPermission = grantResults[java.util.Arrays.asList(permissions).indexOf(ACCESS_FINE_LOCATION)] == PackageManager.PERMISSION_GRANTED;
                        boolean cameraPermission = grantResults[java.util.Arrays.asList(permissions).indexOf(CAMERA)] == PackageManager.PERMISSION_GRANTED;
                        if (locationPermission && cameraPermission) {
                            Snackbar.make(view, "Permission Granted, Now you can access location data and camera.", Snackbar.LENGTH_LONG).show();
                        } else {
                            Snackbar.make(view, "Permission Denied, You cannot access location data and camera.", Snackbar.LENGTH_LONG).show();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // The rationale test looks only at fine location. When it is true,
                                // the dialog's OK button requests the same permission set again.
                                // When it is false, only the denial snackbar is shown.
                                if (shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION)) {
                                    showMessageOKCancel("You need to allow access to both the permissions",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                        requestPermissions(new String[]{INTERNET, ACCESS_WIFI_STATE,
                                                                        WRITE_EXTERNAL_STORAGE,
                                                                        READ_EXTERNAL_STORAGE, ACCESS_NETWORK_STATE, ACCESS_FINE_LOCATION,
                                                                        ACCESS_COARSE_LOCATION,READ_PHONE_STATE, CALL_PHONE,READ_CONTACTS,
                                                                        RECORD_AUDIO,CAPTURE_AUDIO_OUTPUT,WRITE_CONTACTS,
                                                                        CAMERA}
                                                                , PERMISSION_REQUEST_CODE);
                                                    }
                                                }
                                            });
                                    // Leaving here rather than at break ends the method the same
                                    // way, after the dialog has been shown.
                                    return;
                                }
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows message with OK and Cancel; OK runs okListener, and Cancel has no listener so it only
     * dismisses the dialog. Any exception while building or showing the dialog is printed.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        try {
            new AlertDialog.Builder(CIDLoginActivity.this).setMessage(message)
                    .setPositiveButton("OK", okListener)
                    .setNegativeButton("Cancel", null).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Left empty, so this activity takes no action when this callback fires.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {

    }
}
