/*
 * Lets a woman mark attendance with a camera photo and her location. The photo comes back through
 * onActivityResult and is kept as PNG bytes in Base64. The GPS fix arrives through
 * onLocationChanged, which also looks up the address; neither step sends anything, both only fill
 * fields. Submit requires a photo and a network, then Set_Attendance_Task posts the fields with
 * the saved UserID. Only the exact success reply counts as marked, and it leads back home.
 * onResume makes this screen the connectivity listener, whose callback shows an online or offline
 * snackbar.
 */
package lornevio.smtechno.lornevio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lornevio.smtechno.lornevio.WifiCode.ConnectivityReceiver;
import lornevio.smtechno.lornevio.WifiCode.MyApplication;

import com.sdsmdg.tastytoast.TastyToast;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Woman (MPV) marks her attendance: a camera photo and the place she is at (latitude, longitude
 * and its address) go to Set_Woman_Attendance, where her PI sees them.
 */
public class CIDWomanAttendenceActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener, LocationListener {
    URL url = new URL();
    /**
     * Static copy of the service base address, set in onCreate before any request can run.
     */
    public static String URL = "";
    private static final String METHOD_NAME_Set_Woman_Attendance = "Set_Woman_Attendance";
    /**
     * Request code that onActivityResult matches, so that only the camera's result is taken.
     */
    final int CAMERA_CAPTURE = 1;

    ImageView imgPhoto;
    Button btnCamera, btnSubmit;
    TextView txtAddress, txtLatLng;
    Geocoder geocoder;
    /**
     * All start empty. An empty encoded means no photo yet. The location fields stay empty until a
     * fix arrives and are sent as they are.
     */
    String encoded = "", strAddress = "", strLatitude = "", strLongitude = "";
    String strResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cidwoman_attendence);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Attendance");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        URL = url.URL;
        new DialogHandler(CIDWomanAttendenceActivity.this);
        // Shows the current online state once on opening; later changes arrive through the
        // listener registered in onResume.
        onNetworkConnectionChanged(ConnectivityReceiver.isConnected());

        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        btnCamera = (Button) findViewById(R.id.btnCamera);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        txtLatLng = (TextView) findViewById(R.id.txtLatLng);
        geocoder = new Geocoder(this, Locale.getDefault());

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without EXTRA_OUTPUT the camera returns a small Bitmap in the "data" extra.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_CAPTURE);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the photo is checked, so a missing location is submitted as empty strings.
                if (encoded.equals("")) {
                    TastyToast.makeText(getApplicationContext(), "Take photo", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                } else if (new Network_Utility(getApplicationContext()).Check_Internat_Connection()) {
                    new Set_Attendance_Task().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        try {
            // The last GPS fix if there is one, else the next one.
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // A last known fix may be old, but it is used at once instead of waiting for a new
            // one.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                onLocationChanged(location);
            } else {
                // A null looper delivers the single update on the calling thread's looper, here
                // the main thread.
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, null);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver keeps one static listener, so this screen, on resume, replaces whichever
        // listener registered before.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // For example, a fix at 12.5 and 45.25 is shown as "Lat/Long:  12.5,45.25".
        strLatitude = String.valueOf(location.getLatitude());
        strLongitude = String.valueOf(location.getLongitude());
        try {
            // An address that cannot be found stays empty.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                // Only the first address line is kept. If the lookup fails or finds nothing,
                // strAddress keeps its earlier value.
                strAddress = addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        txtAddress.setText(strAddress);
        txtLatLng.setText("Lat/Long:  " + strLatitude + "," + strLongitude);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_CAPTURE && resultCode == RESULT_OK) {
            try {
                // A null result or a missing extra throws here and is caught, leaving the earlier
                // photo and encoded value in place.
                Bitmap thePic = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 is ignored.
                thePic.compress(Bitmap.CompressFormat.PNG, 100, baos);
                // Base64.DEFAULT wraps lines with newlines, which JSONParser percent-encodes along
                // with the rest of the value.
                encoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                imgPhoto.setImageBitmap(thePic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // NetworkClose holds its activity statically, so it is pointed at this screen before the
        // snackbar is shown on it.
        new NetworkClose(this);
        NetworkClose.showSnack(isConnected);
    }

    class Set_Attendance_Task extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            DialogHandler.iosDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<String, String>();
            // WomanID is the UserID saved at login; an unsaved ID is sent as "".
            params.put("WomanID", getSharedPreferences("UserData", MODE_PRIVATE).getString("UserID", ""));
            params.put("Image", encoded);
            params.put("Address", strAddress);
            params.put("Latitude", strLatitude);
            params.put("Longitude", strLongitude);
            JSONObject json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Set_Woman_Attendance, "POST", params);
            if (json != null) {
                // A failed request leaves strResponse unchanged, and it is null before any reply.
                strResponse = json.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            DialogHandler.iosDialog.hide();
            // org.json writes compact text, so success means a reply holding exactly this one key
            // and value. Any other reply, or no reply, shows the error.
            if ("{\"ResponseMessage\":\"Successfully Inserted\"}".equals(strResponse)) {
                TastyToast.makeText(getApplicationContext(), "Attendance marked successfully", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                onBackPressed();
            } else {
                TastyToast.makeText(getApplicationContext(), "Attendance not marked", TastyToast.LENGTH_LONG, TastyToast.ERROR);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Returning true tells the toolbar that the up press was handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back (and a marked attendance) returns to the home screen.
        super.onBackPressed();
        // CLEAR_TOP closes the screens above an existing home screen instead of stacking another
        // one.
        startActivity(new Intent(getApplicationContext(), CIDNavigationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }
}
