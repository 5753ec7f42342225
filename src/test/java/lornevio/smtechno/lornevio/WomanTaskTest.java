/*
 * Drives the woman user's screens through Robolectric against the in-memory web service held in
 * `service`, checking both what the screens show and what the service stores. The @Before step
 * saves the login of seeded woman 401 (woman1, under PI 301 at station 11). Most tests seed task
 * rows straight into the service with the helpers below, open a screen, wait for its adapter, and
 * read back the texts the adapters bind. Navigation is followed through the intent each screen
 * starts. The last test switches the saved login to PI 301 partway through to read what the woman
 * sent.
 */
package lornevio.smtechno.lornevio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StandInService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WomanTaskTest extends AppTestBase {

    @Before
    public void logInAsWoman() {
        // These are the values of seeded woman1 (ID 401, station 11); they must match the
        // service's seed, since the service filters tasks and attendance by her WomanID and her
        // PIID 301.
        saveLogin("Woman", "401", "Asha Parmar", "woman1", "11");
    }

    /** A task of woman1 dated the given number of days from today (negative: before today). */
    private Map<String, Object> task(String description, int days, String entryBy) {
        // Passing an empty station makes addTask fill in the woman's own station 11 (Sanand),
        // which the completed list later shows in brackets. The map returned is the row stored in
        // womanTasks itself, so a test can change its Status or Description in place.
        return service.addTask("Woman", "401", "", description, StandInService.stamp(LocalDateTime.now().plusDays(days)), entryBy);
    }

    /** The day shown in the grids, dd-MM-yyyy. */
    private static String day(int days) {
        // Uses the same dd-MM-yyyy pattern as the grids' date text so the strings compare equal,
        // and Locale.US keeps the digits ASCII whatever the default locale. For example, day(0) is
        // today and day(-3) is three days before it.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(calendar.getTime());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The grid's adapter can be null after the screen opens, and the completing test asserts
     * exactly that, so this waits until one is set before a test reads it.
     */
    private GridView grid(Activity screen, int id) {
        GridView grid = screen.findViewById(id);
        waitUntil(() -> grid.getAdapter() != null);
        return grid;
    }

    private static List<String> dates(GridView grid) {
        List<String> dates = new ArrayList<>();
        // getView with a null convertView inflates a fresh item view for each position, so every
        // item's R.id.date can be read without a layout pass or scrolling.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) dates.add(text(grid.getAdapter().getView(i, null, grid), R.id.date));
        return dates;
    }

    private RecyclerView list(Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * The adapter comes back with a wildcard type and is cast to ViewHolder's type, hence the
     * unchecked warning.
     */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creating and binding a holder by hand gives the bound item view for any position,
        // including ones a real layout would not have on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) texts.add(text(row(list, i), id));
        return texts;
    }

    /**
     * A camera RESULT_OK intent carries a thumbnail Bitmap under the "data" extra. An 8x8 bitmap
     * is enough for the screen to have a photo to send.
     */
    private static Intent photo() {
        return new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void enterTaskAddsItToTodayInHerGrid() {
        CIDNavigationActivity home = open(CIDNavigationActivity.class);
        home.findViewById(R.id.EnterTask).performClick();
        CIDAgentAddTaskActivity screen = next(home, CIDAgentAddTaskActivity.class);

        // Submitting with an empty description must only toast. settle() lets pending work finish,
        // so the empty check shows that no task was sent later either.
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Enter Description", toast());
        settle();
        assertTrue(service.womanTasks.isEmpty());

        ((EditText) screen.findViewById(R.id.edtEnterTaskDesc)).setText("Visit the school");
        screen.findViewById(R.id.btnSubmit).performClick();
        // The next screen starts only once submitting has gone through, so the test waits for it
        // before checking the toast.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("Added task Successfully", toast());
        CIDNavigationActivity after = next(screen, CIDNavigationActivity.class);
        assertEquals(Collections.singletonList(day(0)), dates(grid(after, R.id.TaskGridView)));
    }

    @Test
    public void aDateListsHerPendingTasksOwnAndFromHerPi() {
        // Two tasks are dated today (one Self, one PI), one is dated three days back, and one
        // belongs to woman 402, who must not show up for 401.
        task("Visit the school", 0, "Self");
        Map<String, Object> fromPi = task("Meet the sarpanch", 0, "PI");
        task("Earlier task", -3, "PI");
        service.addTask("Woman", "402", "", "Another woman's task", StandInService.stamp(LocalDateTime.now()), "PI");

        CIDNavigationActivity home = open(CIDNavigationActivity.class);
        GridView grid = grid(home, R.id.TaskGridView);
        // Dates are expected newest first and each only once, even though two tasks share today.
        // Woman 402's task is also dated today, so its exclusion is checked by the row list below
        // rather than by the grid.
        assertEquals(Arrays.asList(day(0), day(-3)), dates(grid));
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ll).performClick();
        CIDEntryTaskActivity screen = next(home, CIDEntryTaskActivity.class);

        RecyclerView tasks = list(screen, R.id.main_recycler_view);
        // Only 401's two tasks of the clicked date appear, in the order they were added, whether
        // entered by herself or by her PI.
        assertEquals(Arrays.asList("Visit the school", "Meet the sarpanch"), rows(tasks, R.id.item_name_tv));
        // Row 1 is the task from the PI. Its detail and task IDs must reach the document screen as
        // string extras.
        row(tasks, 1).findViewById(R.id.ll).performClick();
        CIDDocumentActivity document = next(screen, CIDDocumentActivity.class);
        assertEquals(fromPi.get("WomanTaskDetailID"), document.getIntent().getStringExtra("WomanTaskDetailID"));
        assertEquals(fromPi.get("WomanTaskID"), document.getIntent().getStringExtra("WomanTaskID"));
    }

    @Test
    public void completingATaskMovesItFromPendingToCompleted() {
        Map<String, Object> task = task("Meet the sarpanch", 0, "PI");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CIDDocumentActivity.class)
                .putExtra("WomanTaskDetailID", (String) task.get("WomanTaskDetailID"))
                .putExtra("WomanTaskID", (String) task.get("WomanTaskID"));
        // The screen is built directly with the extras the task list would pass, skipping the
        // navigation already covered by the test above.
        CIDDocumentActivity screen = Robolectric.buildActivity(CIDDocumentActivity.class, intent).setup().get();

        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Enter Description", toast());

        screen.findViewById(R.id.btnImage).performClick();
        // Item 1 of the chooser dialog is the camera choice, as the action check below confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent capture = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The photo result is fed back before the description is typed, so the second submit has
        // both parts.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, photo());
        ((EditText) screen.findViewById(R.id.edtDesc)).setText("Met her, all well");
        screen.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("Document sent successfully", toast());
        CIDNavigationActivity home = next(screen, CIDNavigationActivity.class);
        // The null check below is made only after DialogHandler.iosDialog is no longer showing.
        // With the only task completed, no pending date is left for the grid.
        waitUntil(() -> !DialogHandler.iosDialog.isShowing());
        assertNull(((GridView) home.findViewById(R.id.TaskGridView)).getAdapter());

        // The completed screen takes the day as a "TaskDate" extra in the grids' dd-MM-yyyy form.
        Intent completed = new Intent(RuntimeEnvironment.getApplication(), CIDCompleteTaskActivity.class).putExtra("TaskDate", day(0));
        CIDCompleteTaskActivity done = Robolectric.buildActivity(CIDCompleteTaskActivity.class, completed).setup().get();
        RecyclerView tasks = list(done, R.id.main_recycler_view);
        // R.id.task shows the description typed on completion, not the task's own text.
        assertEquals(Collections.singletonList("Met her, all well"), rows(tasks, R.id.task));
    }

    @Test
    public void completedDatesOpenTheirTasksWithTheirDescriptions() {
        Map<String, Object> today = task("Visit the school", 0, "Self");
        Map<String, Object> earlier = task("Meet the sarpanch", -2, "PI");
        task("Still pending", -5, "PI");
        // Marks two rows Complete in place. The task five days back stays Pending, so it must not
        // get a completed date.
        for (Map<String, Object> done : Arrays.asList(today, earlier)) {
            done.put("Status", "Complete");
            done.put("Description", "Done: " + done.get("TaskDescription"));
        }

        CIDCompleteTaskViewActivity view = open(CIDCompleteTaskViewActivity.class);
        GridView grid = grid(view, R.id.CompleteTaskGridView);
        assertEquals(Arrays.asList(day(0), day(-2)), dates(grid));
        // Position 1 is the date two days back, because completed dates are listed newest first.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.ll).performClick();
        CIDCompleteTaskActivity screen = next(view, CIDCompleteTaskActivity.class);

        RecyclerView tasks = list(screen, R.id.main_recycler_view);
        // The name cell joins the task text with its police station name in brackets. The station
        // is Sanand because task() left it empty for addTask to fill from the woman's seed row.
        assertEquals(Collections.singletonList("Meet the sarpanch(Sanand)"), rows(tasks, R.id.item_name_tv));
        assertEquals(Collections.singletonList("Done: Meet the sarpanch"), rows(tasks, R.id.task));
    }

    @Test
    public void attendanceSendsPhotoAndPlaceAndHerPiSeesIt() {
        // Location is enabled on the shadow manager before the screen opens, so the location
        // simulated below can be delivered.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        CIDNavigationActivity home = open(CIDNavigationActivity.class);
        home.findViewById(R.id.Attendence).performClick();
        CIDWomanAttendenceActivity screen = next(home, CIDWomanAttendenceActivity.class);

        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "Station Road, Sanand");
        // The screen's own geocoder field gets the canned address, so the simulated position
        // resolves to "Station Road, Sanand".
        shadowOf(screen.geocoder).setFromLocation(Collections.singletonList(address));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.99);
        here.setLongitude(72.38);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        // Waits until the simulated update has been turned into the shown address before the
        // submit checks begin.
        waitUntil(() -> "Station Road, Sanand".equals(text(screen.getWindow().getDecorView(), R.id.txtAddress)));

        // Without a photo, submitting must only toast and store no attendance row.
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Take photo", toast());
        settle();
        assertTrue(service.attendance.isEmpty());

        screen.findViewById(R.id.btnCamera).performClick();
        Intent capture = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, photo());
        screen.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("Attendance marked successfully", toast());
        next(screen, CIDNavigationActivity.class);
        // The stored row's Image is the file name saved under Attendance/, so finding that key
        // shows the photo bytes were decoded and kept.
        assertTrue(service.files.containsKey("Attendance/" + service.attendance.get(0).get("Image")));

        // PI 301 is woman1's PI. The service lists attendance only for women whose PIID equals the
        // PI's ID, so this PI sees the record.
        saveLogin("PI", "301", "Arjun Mehta", "pi1", "11");
        RecyclerView records = list(open(CIDViewAttendancePIActivity.class), R.id.recyclerAttendance);
        // Row 0 is the single record sent. With more records, rows would come newest first by
        // EntryDate.
        View record = row(records, 0);
        assertEquals("Name:  Asha Parmar", text(record, R.id.txtName));
        assertEquals("Address:  Station Road, Sanand", text(record, R.id.txtAddress));
        // The coordinates come back as the same text that was sent, joined by a comma.
        assertEquals("Lat/Long:  22.99,72.38", text(record, R.id.txtLatLng));
    }
}
