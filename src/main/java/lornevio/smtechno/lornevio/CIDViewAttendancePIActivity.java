/*
 * Attendance list for a PI, reusing the user list screen. Its constructor swaps in the attendance
 * layout, title and service method. Its overrides bind a RecyclerView and read six fields from
 * each returned row into parallel lists, which the attendance adapter shows.
 */
package lornevio.smtechno.lornevio;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import lornevio.smtechno.lornevio.Adapter.View_Attendance_Adapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PI screen showing the attendance that his women have marked. It is the users screen with its
 * own layout, method, rows and adapter.
 */
public class CIDViewAttendancePIActivity extends CIDViewUserPIActivity {

    private static final String METHOD_NAME_Get_Woman_Attendance = "Get_Woman_Attendance";

    RecyclerView recyclerAttendance;

    ArrayList<String> ALWomanID = new ArrayList<>();
    ArrayList<String> ALImg = new ArrayList<>();
    ArrayList<String> ALAddress = new ArrayList<>();
    ArrayList<String> ALLatitude = new ArrayList<>();
    ArrayList<String> ALLongitude = new ArrayList<>();

    public CIDViewAttendancePIActivity() {
        // These assignments run after the superclass field initializers, so onCreate later sees
        // the attendance values instead of the user list ones.
        layout = R.layout.activity_cidview_attendance_pi;
        title = "View attendance";
        strMethod = METHOD_NAME_Get_Woman_Attendance;
    }

    @Override
    void control_initialization() {
        recyclerAttendance = (RecyclerView) findViewById(R.id.recyclerAttendance);
        // Without a layout manager the RecyclerView would lay out no rows once showList gives it
        // the adapter.
        recyclerAttendance.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    }

    @Override
    void readRow(JSONObject row) throws JSONException {
        // Index i of every list describes the same row. A missing key throws here, and the
        // superclass task then stops reading further rows.
        ALWomanID.add(row.getString("WomanID"));
        ALWomanName.add(row.getString("WomanName"));
        ALImg.add(row.getString("Image"));
        ALAddress.add(row.getString("Address"));
        ALLatitude.add(row.getString("Latitude"));
        ALLongitude.add(row.getString("Longitude"));
    }

    @Override
    void showList() {
        recyclerAttendance.setAdapter(new View_Attendance_Adapter(CIDViewAttendancePIActivity.this,
                ALWomanID, ALWomanName, ALImg, ALAddress, ALLatitude, ALLongitude));
    }
}
