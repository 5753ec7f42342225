/*
 * Drives the Agent and CWPO task screens end to end against the test service. It covers adding a
 * task, accepting or declining pending ones, completing accepted ones with photos or a file,
 * accepting rejected ones, and the date grid of each status. Most tests run once for each user
 * type: they seed tasks straight into the service, then click through the screens as a user would.
 * Each screen load is awaited through the shared loader dialog. Results are checked by toast text,
 * by the next started screen and by the texts the lists show.
 */
package lornevio.smtechno.lornevio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandInService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AgentTaskTest extends AppTestBase {

    /**
     * The five values are passed in order to saveLogin. AGENT and CWPO differ in type, ID, name
     * and login but share the last value.
     */
    private static final String[] AGENT = {"Agent", "101", "Ravi Patel", "agent1", "11"};
    private static final String[] CWPO = {"CWPO", "201", "Meena Desai", "cwpo1", "11"};
    /**
     * The date grids show dates in this dd-MM-yyyy form, so the tests compare cells with these
     * strings.
     */
    private static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    private static final String YESTERDAY = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));

    private void login(String[] user) {
        saveLogin(user[0], user[1], user[2], user[3], user[4]);
    }

    /** A task of today (or some days ago) for the user, in the given status. */
    private Map<String, Object> task(String[] user, int daysAgo, String description, String status) {
        // The stamp places the task daysAgo days back, so 0 lands in TODAY's cell and 1 in
        // YESTERDAY's.
        Map<String, Object> task = service.addTask(user[0], user[1], "", description,
                StandInService.stamp(LocalDateTime.now().minusDays(daysAgo)), null);
        // The status is set in the returned map after adding, and the screens see it, so the
        // service keeps that same map. Tests put Reason and Description into tasks the same way.
        task.put("Status", status);
        return task;
    }

    /** Waits until the screen's request is answered (its loader hides). */
    private <T extends Activity> T loaded(T screen) {
        // Relies on the static loader, which belongs to the last screen that created a
        // DialogHandler and so tracks the screen just opened.
        waitUntil(() -> !DialogHandler.iosDialog.isShowing());
        settle();
        return screen;
    }

    /** The text of the view with this id in each row or cell the list shows. */
    private List<String> shown(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        // Only rows laid out as children are read, which covers the short lists used here.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void addTaskShowsTodayOnHome() {
        for (String[] user : Arrays.asList(AGENT, CWPO)) {
            login(user);
            CIDNavigationActivity home = loaded(open(CIDNavigationActivity.class));
            home.findViewById(R.id.TaskDate).performClick();
            CIDAddTaskAgentActivity add = next(home, CIDAddTaskAgentActivity.class);
            Spinner stations = add.findViewById(R.id.spnPSName);
            // Stations load asynchronously, so the test waits for the adapter before reading it.
            waitUntil(() -> stations.getAdapter() != null);
            assertEquals("Sanand", stations.getAdapter().getItem(1));
            // The first submit shows that position 0 is not a station, so the agent has two
            // stations to choose from and the CWPO one.
            assertEquals(user == AGENT ? 3 : 2, stations.getAdapter().getCount());

            add.findViewById(R.id.btnSubmit).performClick();
            assertEquals("Select Police Station", toast());
            // Picks the last station in each list.
            stations.setSelection(user == AGENT ? 2 : 1);
            add.findViewById(R.id.btnSubmit).performClick();
            assertEquals("Enter Description", toast());
            settle();
            // A refused submit must not leave the add screen.
            assertNull(shadowOf(add).peekNextStartedActivity());

            ((EditText) add.findViewById(R.id.edtDescription)).setText("Visit the school");
            add.findViewById(R.id.btnSubmit).performClick();
            // A successful add starts the home screen, and that start marks the request as
            // answered.
            waitUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
            assertEquals("Added task Successfully", toast());
            GridView grid = loaded(next(add, CIDNavigationActivity.class)).findViewById(R.id.TaskGridView);
            // The home grid then has exactly one date cell, today's, for the task just added.
            assertEquals(Arrays.asList(TODAY), shown(grid, R.id.date));
        }
    }

    @Test
    public void answerTasksOfADate() {
        for (String[] user : Arrays.asList(AGENT, CWPO)) {
            login(user);
            task(user, 0, "Visit the school", "Pending");
            task(user, 0, "Check the market", "Pending");
            CIDNavigationActivity home = loaded(open(CIDNavigationActivity.class));
            ((GridView) home.findViewById(R.id.TaskGridView)).getChildAt(0).performClick();
            CIDEntryTaskActivity entry = loaded(next(home, CIDEntryTaskActivity.class));
            RecyclerView list = entry.findViewById(R.id.main_recycler_view);
            // Each row reads "description(station)", in the order the tasks were added.
            assertEquals(Arrays.asList("Visit the school(Sanand)", "Check the market(Sanand)"), shown(list, R.id.item_name_tv));
            list.getChildAt(0).performClick();
            // Tapping a row opens a popup whose Accept button answers that task.
            ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept).performClick();
            waitUntil(() -> shadowOf(entry).peekNextStartedActivity() != null);
            assertEquals("Accept successfully", toast());

            home = loaded(next(entry, CIDNavigationActivity.class));
            ((GridView) home.findViewById(R.id.TaskGridView)).getChildAt(0).performClick();
            CIDEntryTaskActivity left = loaded(next(home, CIDEntryTaskActivity.class));
            list = left.findViewById(R.id.main_recycler_view);
            // On reopening, the accepted task has left the pending list, so only the second task
            // remains, at row 0.
            assertEquals(Arrays.asList("Check the market(Sanand)"), shown(list, R.id.item_name_tv));
            list.getChildAt(0).performClick();
            Dialog popup = ShadowDialog.getLatestDialog();
            popup.findViewById(R.id.btnReject).performClick();
            Spinner reasons = popup.findViewById(R.id.spnReason);
            // Declining reveals a reason spinner that fills in later, so the test waits for its
            // adapter.
            waitUntil(() -> reasons.getAdapter() != null);
            assertEquals("Details not sufficient", reasons.getAdapter().getItem(2));
            // Submitting before a reason is chosen is refused with a toast.
            popup.findViewById(R.id.btnsubmit).performClick();
            assertEquals("Please select reason", toast());
            reasons.setSelection(2);
            settle();
            popup.findViewById(R.id.btnsubmit).performClick();
            waitUntil(() -> shadowOf(left).peekNextStartedActivity() != null);
            assertEquals("Declined successfully", toast());
            GridView grid = loaded(next(left, CIDNavigationActivity.class)).findViewById(R.id.TaskGridView);
            // With both tasks answered, today has no pending tasks and the grid has no cells.
            assertEquals(0, grid.getChildCount());
        }
    }

    @Test
    public void acceptedTasksOpenTheirDocumentScreen() {
        for (String[] user : Arrays.asList(AGENT, CWPO)) {
            login(user);
            Map<String, Object> task = task(user, 0, "Visit the school", "Accept");
            task(user, 0, "Check the market", "Pending");
            // Yesterday's accepted task gives a second date cell, listed after today's, and the
            // pending task appears in neither.
            task(user, 1, "Guard the fair", "Accept");
            CIDAcceptTaskViewActivity dates = loaded(open(CIDAcceptTaskViewActivity.class));
            GridView grid = dates.findViewById(R.id.AcceptTaskGridView);
            assertEquals(Arrays.asList(TODAY, YESTERDAY), shown(grid, R.id.date));
            grid.getChildAt(0).performClick();
            CIDAcceptTaskActivity accepted = loaded(next(dates, CIDAcceptTaskActivity.class));
            RecyclerView list = accepted.findViewById(R.id.main_recycler_view);
            assertEquals(Arrays.asList("Visit the school(Sanand)"), shown(list, R.id.item_name_tv));
            list.getChildAt(0).performClick();
            CIDDocumentActivity document = next(accepted, CIDDocumentActivity.class);
            // CWPO tasks carry their IDs under CWPO-prefixed keys, and the screen must pass those
            // on.
            String prefix = user == AGENT ? "" : "CWPO";
            assertEquals(task.get(prefix + "TaskDetailID"), document.getIntent().getStringExtra("TaskDetailID"));
            assertEquals(task.get(prefix + "TaskID"), document.getIntent().getStringExtra("TaskID"));
        }
    }

    /** Opens the document screen for an accepted task, as the accepted list does. */
    private CIDDocumentActivity document(Map<String, Object> task, String prefix) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CIDDocumentActivity.class)
                .putExtra("TaskDetailID", (String) task.get(prefix + "TaskDetailID"))
                .putExtra("TaskID", (String) task.get(prefix + "TaskID"));
        CIDDocumentActivity document = Robolectric.buildActivity(CIDDocumentActivity.class, intent).setup().get();
        // The description is checked before the attachment: an empty form asks for the description
        // first, and once it is filled, the photo is asked for.
        document.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Enter Description", toast());
        ((EditText) document.findViewById(R.id.edtDesc)).setText("School visited");
        document.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Upload photo", toast());
        return document;
    }

    /** Submits the document screen and checks that the task moved from the accepted to the completed list. */
    private void submitMovesToCompleted(CIDDocumentActivity document) {
        // Clears earlier starts so the wait below sees only the screen the submit opens.
        shadowOf(document).clearNextStartedActivities();
        document.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> shadowOf(document).peekNextStartedActivity() != null);
        assertEquals("Document sent successfully", toast());
        next(document, CIDNavigationActivity.class);
        // An accepted grid with no cells shows the task has left the accepted status.
        GridView accepted = loaded(open(CIDAcceptTaskViewActivity.class)).findViewById(R.id.AcceptTaskGridView);
        assertEquals(0, accepted.getChildCount());
        RecyclerView completed = loaded(Robolectric.buildActivity(CIDCompleteTaskActivity.class,
                new Intent().putExtra("TaskDate", TODAY)).setup().get()).findViewById(R.id.main_recycler_view);
        assertEquals(Arrays.asList("Visit the school(Sanand)"), shown(completed, R.id.item_name_tv));
        // The completed list shows the description entered on the document screen.
        assertEquals(Arrays.asList("School visited"), shown(completed, R.id.task));
    }

    @Test
    public void completeWithCameraAndGalleryImages() {
        login(AGENT);
        CIDDocumentActivity document = document(task(AGENT, 0, "Visit the school", "Accept"), "");
        document.findViewById(R.id.btnImage).performClick();
        // In the image chooser, item 1 opens the camera and item 0 the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(document).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The camera result carries the Bitmap in the "data" extra, as a camera started without
        // EXTRA_OUTPUT returns it.
        shadowOf(document).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // A visible img1 means the camera photo filled the first slot.
        assertEquals(View.VISIBLE, document.findViewById(R.id.img1).getVisibility());

        document.findViewById(R.id.btnImage).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent gallery = shadowOf(document).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The picked content URI is backed by PNG bytes of the same photo, so the screen can read
        // the gallery image through the content resolver.
        shadowOf(document.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(document).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(View.VISIBLE, document.findViewById(R.id.img2).getVisibility());
        submitMovesToCompleted(document);
    }

    @Test
    public void completeWithFileSendsItsContent() throws Exception {
        login(CWPO);
        Map<String, Object> task = task(CWPO, 0, "Visit the school", "Accept");
        CIDDocumentActivity document = document(task, "CWPO");
        // The folder and file names contain extra dots, which the screen must keep when it turns
        // the picked document into a path.
        File pdf = new File(Environment.getExternalStorageDirectory(), "Download/reports.2024/report.v2.pdf");
        pdf.getParentFile().mkdirs();
        byte[] content = "%PDF-1.4 report".getBytes("UTF-8");
        Files.write(pdf.toPath(), content);
        document.findViewById(R.id.btnFile).performClick();
        Intent picker = shadowOf(document).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The document ID decodes to "primary:Download/reports.2024/report.v2.pdf", which is the
        // same file relative to external storage.
        Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Freports.2024%2Freport.v2.pdf");
        shadowOf(document).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(View.VISIBLE, document.findViewById(R.id.imgFile).getVisibility());
        submitMovesToCompleted(document);
        // The service records the attachment's type and stores the uploaded bytes under TaskFiles
        // by the attachment name.
        assertEquals("PDF", task.get("AttachmentType"));
        assertArrayEquals(content, service.files.get("TaskFiles/" + task.get("Attachment")));
    }

    @Test
    public void rejectedTasksCanBeAcceptedAfterAll() {
        for (String[] user : Arrays.asList(AGENT, CWPO)) {
            login(user);
            Map<String, Object> task = task(user, 0, "Visit the school", "Reject");
            // Rejected rows show the reason on a second line, so the task needs ReasonID and
            // Reason set.
            task.put("ReasonID", "2");
            task.put("Reason", "Details not sufficient");
            CIDAgentRejectTaskViewActivity dates = loaded(open(CIDAgentRejectTaskViewActivity.class));
            GridView grid = dates.findViewById(R.id.RejectTaskGridView);
            assertEquals(Arrays.asList(TODAY), shown(grid, R.id.date));
            grid.getChildAt(0).performClick();
            CIDAgentRejectTaskActivity rejected = loaded(next(dates, CIDAgentRejectTaskActivity.class));
            RecyclerView list = rejected.findViewById(R.id.main_recycler_view);
            assertEquals(Arrays.asList("Visit the school(Sanand)\nDetails not sufficient"), shown(list, R.id.item_name_tv));
            list.getChildAt(0).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept).performClick();
            waitUntil(() -> shadowOf(rejected).peekNextStartedActivity() != null);
            assertEquals("Accepted successfully", toast());
            next(rejected, CIDNavigationActivity.class);
            GridView accepted = loaded(open(CIDAcceptTaskViewActivity.class)).findViewById(R.id.AcceptTaskGridView);
            assertEquals(Arrays.asList(TODAY), shown(accepted, R.id.date));
            // Once accepted, the task is gone from the rejected grid.
            assertEquals(0, ((GridView) loaded(open(CIDAgentRejectTaskViewActivity.class)).findViewById(R.id.RejectTaskGridView)).getChildCount());
        }
    }

    @Test
    public void completedTasksShowTheirDescription() {
        for (String[] user : Arrays.asList(AGENT, CWPO)) {
            login(user);
            task(user, 0, "Visit the school", "Complete").put("Description", "School visited");
            task(user, 1, "Guard the fair", "Complete").put("Description", "Fair guarded");
            CIDCompleteTaskViewActivity dates = loaded(open(CIDCompleteTaskViewActivity.class));
            GridView grid = dates.findViewById(R.id.CompleteTaskGridView);
            // Dates are listed newest first, as in the accepted grid.
            assertEquals(Arrays.asList(TODAY, YESTERDAY), shown(grid, R.id.date));
            grid.getChildAt(0).performClick();
            RecyclerView list = loaded(next(dates, CIDCompleteTaskActivity.class)).findViewById(R.id.main_recycler_view);
            assertEquals(Arrays.asList("Visit the school(Sanand)"), shown(list, R.id.item_name_tv));
            assertEquals(Arrays.asList("School visited"), shown(list, R.id.task));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tasksWithNoDateShowABlankCellThatOpensTheTasksOfAllDays() {
        login(AGENT);
        // Each row gives a status, its date grid screen, the grid's id and the list screen a cell
        // opens.
        Object[][] grids = {
                {"Accept", CIDAcceptTaskViewActivity.class, R.id.AcceptTaskGridView, CIDAcceptTaskActivity.class},
                {"Reject", CIDAgentRejectTaskViewActivity.class, R.id.RejectTaskGridView, CIDAgentRejectTaskActivity.class},
                {"Complete", CIDCompleteTaskViewActivity.class, R.id.CompleteTaskGridView, CIDCompleteTaskActivity.class}};
        for (Object[] g : grids) {
            // An undated task (null stamp) gives the blank first cell. Tasks from earlier passes
            // have other statuses, so each grid sees only its own two.
            service.addTask("Agent", AGENT[1], "", "Undated", null, null).put("Status", g[0]);
            task(AGENT, 1, "Dated", (String) g[0]);
            Activity dates = loaded(open((Class<Activity>) g[1]));
            GridView grid = dates.findViewById((Integer) g[2]);
            assertEquals(Arrays.asList("", YESTERDAY), shown(grid, R.id.date));
            grid.getChildAt(0).performClick();
            RecyclerView list = loaded(next(dates, (Class<Activity>) g[3])).findViewById(R.id.main_recycler_view);
            // The blank cell lists tasks of every date, so both the undated task and yesterday's
            // task appear.
            assertEquals(2, list.getChildCount());
        }
    }

    @Test
    public void aFailedAcceptAfterADoneDeclineSaysNotAccepted() {
        login(AGENT);
        task(AGENT, 0, "Visit the school", "Pending");
        task(AGENT, 0, "Check the market", "Pending");
        CIDNavigationActivity home = loaded(open(CIDNavigationActivity.class));
        ((GridView) home.findViewById(R.id.TaskGridView)).getChildAt(0).performClick();
        CIDEntryTaskActivity entry = loaded(next(home, CIDEntryTaskActivity.class));
        RecyclerView list = entry.findViewById(R.id.main_recycler_view);
        list.getChildAt(0).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.btnReject).performClick();
        Spinner reasons = popup.findViewById(R.id.spnReason);
        waitUntil(() -> reasons.getAdapter() != null);
        reasons.setSelection(2);
        settle();
        popup.findViewById(R.id.btnsubmit).performClick();
        // getNextStartedActivity consumes the started screen, unlike peek, so the final check sees
        // only what the failed accept might start.
        waitUntil(() -> shadowOf(entry).getNextStartedActivity() != null);
        // Stopping the service makes the next request fail.
        service.stop();
        // Row 1 is still on screen because the entry screen was not reopened after the decline.
        list.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept).performClick();
        loaded(entry);
        assertEquals("Not Accept", toast());
        // Nothing started means the screen stayed on the entry list after the failure.
        assertNull(shadowOf(entry).getNextStartedActivity());
    }
}
