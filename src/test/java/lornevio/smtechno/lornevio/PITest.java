/*
 * Covers the PI role's screens: adding a task for one or several women, viewing and filtering
 * tasks, and viewing assigned tasks, users and attendance. Tests log in by saving prefs, open the
 * home screen, click its tiles and follow each started activity with next. They wait on the
 * asynchronous service answers with waitUntil. Rows are read by binding each adapter position into
 * a fresh view holder and joining its texts, so checks do not depend on which rows are laid out.
 * Some tests seed the shared service with tasks, files or attendance first, and those seeds are
 * what the lists are expected to show.
 */
package lornevio.smtechno.lornevio;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PITest extends AppTestBase {

    private final LocalDate today = LocalDate.now();
    /**
     * Formats today as dd-MM-yyyy with zero padding, for example 5 March 2024 gives "05-03-2024".
     * That is the form the date fields are expected to show.
     */
    private final String todayShown = String.format("%02d-%02d-%d", today.getDayOfMonth(), today.getMonthValue(), today.getYear());

    /** Taps the date field and sets the date in the picker it opens, as the user does. */
    private void pickDate(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Callers pass a 1-based month, but DatePickerDialog months are 0-based, so March (3) is
        // passed as 2.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the queued main-thread work lets any update posted by the date callback finish
        // before the caller reads the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CIDNavigationActivity home(String type, String id, String name, String user) {
        // The navigation screen reads the saved login, so the login is saved before the screen is
        // opened.
        saveLogin(type, id, name, user, "11");
        return open(CIDNavigationActivity.class);
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts of every row the list shows, each row's texts joined by "|". */
    private List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binding every position into a new holder also covers rows that are not laid out. A list
        // with no adapter gives an empty result.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(texts(holder.itemView));
        }
        return rows;
    }

    private String texts(View view) {
        // A TextView gives its own text. A ViewGroup gives its children's non-empty texts, depth
        // first in child order, joined by "|". A task row thus reads "Patrol the
        // market|2024-03-05|Pending". Any other view gives "".
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = texts(((ViewGroup) view).getChildAt(i));
                // Empty texts are skipped, so blank labels add no stray separators, and a group
                // with no text returns "".
                if (!t.isEmpty()) all.append(all.length() == 0 ? "" : "|").append(t);
            }
        }
        return all.toString();
    }

    /** The dates in a woman's pending grid on her home screen. */
    private List<String> pendingDates(String id, String name, String user) {
        // Each call saves a new login and opens a fresh home screen, so the grids of different
        // women can be read one after another.
        CIDNavigationActivity home = home("Woman", id, name, user);
        GridView grid = home.findViewById(R.id.TaskGridView);
        List<String> dates = new ArrayList<>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter build a new cell for each position.
            dates.add(texts(grid.getAdapter().getView(i, null, grid)));
        }
        return dates;
    }

    private CIDAddTaskPIActivity addTaskScreen() {
        CIDNavigationActivity home = home("PI", "301", "Arjun Mehta", "pi1");
        // The assign count starts at 0, which the submit helper relies on when it later expects 1.
        assertEquals("0", text(home, R.id.tvOverAllAssignCount));
        home.findViewById(R.id.AddTaskPI).performClick();
        return next(home, CIDAddTaskPIActivity.class);
    }

    /** Picks today and a description, submits, and checks the home screen and both women's grids. */
    private void submitTodayForGeetaOnly(CIDAddTaskPIActivity screen) {
        pickDate(screen.findViewById(R.id.edtDate), today.getYear(), today.getMonthValue(), today.getDayOfMonth());
        assertEquals(todayShown, text(screen, R.id.edtDate));
        ((EditText) screen.findViewById(R.id.edtDescription)).setText("Night patrol");
        screen.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> "Added task Successfully".equals(toast()));
        CIDNavigationActivity home = next(screen, CIDNavigationActivity.class);
        // The counts refresh asynchronously after the return home, so the test waits on the
        // overall assign count first. The other three counts are then expected to read 1 too.
        waitUntil(() -> "1".equals(text(home, R.id.tvOverAllAssignCount)));
        assertEquals("1", text(home, R.id.tvOverAllPendingCount));
        assertEquals("1", text(home, R.id.tvAssignCount));
        assertEquals("1", text(home, R.id.tvPendingCount));

        // Only woman 402 gets the task: her grid holds today's date and the grid of woman 401
        // stays empty.
        assertEquals(List.of(todayShown), pendingDates("402", "Geeta Rathod", "woman2"));
        assertEquals(List.of(), pendingDates("401", "Asha Parmar", "woman1"));
    }

    @Test
    public void piGivesATaskToOneWoman() {
        CIDAddTaskPIActivity screen = addTaskScreen();
        screen.findViewById(R.id.rbSingle).performClick();
        Spinner women = screen.findViewById(R.id.spnUser);
        // The spinner holds a "--Select User--" prompt at position 0 plus the two women. That
        // makes 3 items, and the second woman sits at position 2.
        waitUntil(() -> women.getAdapter() != null && women.getAdapter().getCount() == 3);
        assertEquals("Geeta Rathod", women.getAdapter().getItem(2));
        women.setSelection(2);
        submitTodayForGeetaOnly(screen);
    }

    // Select all, then untick the first woman
    @Test
    public void piGivesATaskToTickedWomen() {
        CIDAddTaskPIActivity screen = addTaskScreen();
        screen.findViewById(R.id.rbMultiple).performClick();
        GridLayout grid = screen.findViewById(R.id.chk);
        // There is one checkbox per woman, each the first child of a LinearLayout in the grid.
        waitUntil(() -> grid.getChildCount() == 2);
        CheckBox selectAll = screen.findViewById(R.id.chkSelectAll);
        selectAll.performClick();
        CheckBox first = (CheckBox) ((LinearLayout) grid.getChildAt(0)).getChildAt(0);
        CheckBox second = (CheckBox) ((LinearLayout) grid.getChildAt(1)).getChildAt(0);
        assertEquals("Asha Parmar", first.getText().toString());
        assertTrue(first.isChecked() && second.isChecked());
        // Unticking one woman must also untick Select all, while the other woman stays ticked.
        first.performClick();
        assertFalse(selectAll.isChecked());
        assertTrue(second.isChecked());
        submitTodayForGeetaOnly(screen);
    }

    @Test
    public void missingWomanDateOrDescriptionShowsItsMessage() {
        CIDAddTaskPIActivity screen = addTaskScreen();
        View submit = screen.findViewById(R.id.btnSubmit);
        EditText description = screen.findViewById(R.id.edtDescription);
        screen.findViewById(R.id.rbSingle).performClick();
        Spinner women = screen.findViewById(R.id.spnUser);
        waitUntil(() -> women.getAdapter() != null && women.getAdapter().getCount() == 3);
        // Each click fixes only the earliest failing check, so the messages come in the order
        // user, date, description.
        submit.performClick();
        assertEquals("Select User", toast());
        women.setSelection(1);
        submit.performClick();
        assertEquals("Select Date", toast());
        pickDate(screen.findViewById(R.id.edtDate), 2024, 3, 5);
        submit.performClick();
        assertEquals("Enter Description", toast());

        screen.findViewById(R.id.rbMultiple).performClick();
        GridLayout grid = screen.findViewById(R.id.chk);
        waitUntil(() -> grid.getChildCount() == 2);
        description.setText("Night patrol");
        // In Multiple mode no box is ticked, so with the date and description already set, the
        // tick check is the only one left to fail.
        submit.performClick();
        assertEquals("Checked User", toast());
        settle();
        // No started activity means none of the rejected submissions left the screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private void seedTasks() {
        // Three tasks are seeded, for women 401, 402 and 403. The PI 301 tests expect only the
        // first two rows, so the task for 403 must be left out.
        service.addTask("Woman", "401", "", "Patrol the market", "2024-03-05T00:00:00", "PI");
        Map<String, Object> done = service.addTask("Woman", "402", "", "Visit the school", "2024-03-20T00:00:00", "Self");
        // The test relies on the returned map being the one the service keeps, so setting Status
        // here shows the task as Complete.
        done.put("Status", "Complete");
        service.addTask("Woman", "403", "", "Other PI's task", "2024-03-06T00:00:00", "PI");
    }

    @Test
    public void piViewsAndFiltersHisWomensTasks() {
        seedTasks();
        CIDNavigationActivity home = home("PI", "301", "Arjun Mehta", "pi1");
        home.findViewById(R.id.ViewTaskPI).performClick();
        CIDViewTaskPIActivity screen = next(home, CIDViewTaskPIActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerTask);
        waitUntil(() -> rows(list).size() == 2);
        // Each row is expected to show the date part of the stored date-time, so
        // "2024-03-05T00:00:00" appears as "2024-03-05".
        assertEquals(List.of("Patrol the market|2024-03-05|Pending", "Visit the school|2024-03-20|Complete"), rows(list));
        assertEquals("2", text(screen, R.id.txtTotalCount));

        ((Spinner) screen.findViewById(R.id.spnSearch)).setSelection(2);
        // Position 2 of the search spinner is expected to keep only the completed task, so the
        // count drops to 1.
        waitUntil(() -> "1".equals(text(screen, R.id.txtTotalCount)));
        assertEquals(List.of("Visit the school|2024-03-20|Complete"), rows(list));

        screen.findViewById(R.id.imgClose).performClick();
        waitUntil(() -> "2".equals(text(screen, R.id.txtTotalCount)));

        // The range 1 to 10 March includes the task of 5 March and excludes the task of 20 March.
        pickDate(screen.findViewById(R.id.edtFromDate), 2024, 3, 1);
        pickDate(screen.findViewById(R.id.edtToDate), 2024, 3, 10);
        assertEquals("01-03-2024", text(screen, R.id.edtFromDate));
        screen.findViewById(R.id.imgSearch).performClick();
        waitUntil(() -> "1".equals(text(screen, R.id.txtTotalCount)));
        assertEquals(List.of("Patrol the market|2024-03-05|Pending"), rows(list));

        screen.findViewById(R.id.imgClose).performClick();
        waitUntil(() -> "2".equals(text(screen, R.id.txtTotalCount)));
        // Clearing also puts the from field back to the text "From Date".
        assertEquals("From Date", text(screen, R.id.edtFromDate));
    }

    @Test
    public void noTasksOrAWrongRangeShowTheirMessage() {
        CIDNavigationActivity home = home("PI", "302", "Vikram Solanki", "pi2");
        home.findViewById(R.id.ViewTaskPI).performClick();
        CIDViewTaskPIActivity screen = next(home, CIDViewTaskPIActivity.class);
        // PI 302 has no seeded tasks, so the screen toasts "No data found" and never sets an
        // adapter.
        waitUntil(() -> "No data found".equals(toast()));
        assertNull(((RecyclerView) screen.findViewById(R.id.recyclerTask)).getAdapter());

        screen.findViewById(R.id.imgSearch).performClick();
        // Searching with no from date picked is refused before any request.
        assertEquals("Please select from date", toast());
        pickDate(screen.findViewById(R.id.edtFromDate), 2024, 3, 10);
        // From 10 March to 1 March puts the from date after the to date, which is refused.
        pickDate(screen.findViewById(R.id.edtToDate), 2024, 3, 1);
        screen.findViewById(R.id.imgSearch).performClick();
        assertEquals("From date should not be greater than to date", toast());
    }

    @Test
    public void piViewsAssignedTasks() {
        seedTasks();
        saveLogin("PI", "301", "Arjun Mehta", "pi1", "11");
        CIDViewAssignTaskPIActivity screen = open(CIDViewAssignTaskPIActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerTask);
        waitUntil(() -> rows(list).size() == 2);
        assertEquals(List.of("Patrol the market|2024-03-05|Pending", "Visit the school|2024-03-20|Complete"), rows(list));
        assertEquals("2", text(screen, R.id.txtTotalCount));
    }

    @Test
    public void piViewsHisUsers() {
        CIDNavigationActivity home = home("PI", "301", "Arjun Mehta", "pi1");
        home.findViewById(R.id.ViewUserPI).performClick();
        CIDViewUserPIActivity screen = next(home, CIDViewUserPIActivity.class);
        ListView list = screen.findViewById(R.id.lvUser);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Asha Parmar", list.getAdapter().getItem(0));
        assertEquals("Geeta Rathod", list.getAdapter().getItem(1));
        screen.onBackPressed();
        next(screen, CIDNavigationActivity.class);
    }

    @Test
    public void piViewsHisWomensAttendance() {
        // The attendance image reuses the bytes stored for a user image, under the Attendance
        // path.
        service.files.put("Attendance/att_1.png", service.files.get("Images/user_401.png"));
        service.attendance.add(Map.<String, Object>of("AttendanceID", "1", "WomanID", "401", "Image", "att_1.png",
                "Address", "Bus stand, Sanand", "Latitude", "22.99", "Longitude", "72.38", "EntryDate", "2024-03-05T09:00:00"));
        // This record belongs to woman 403, which this PI's list is expected to leave out, so only
        // one row remains.
        service.attendance.add(Map.<String, Object>of("AttendanceID", "2", "WomanID", "403", "Image", "att_1.png",
                "Address", "Kamrej", "Latitude", "21.27", "Longitude", "72.96", "EntryDate", "2024-03-05T09:10:00"));
        CIDNavigationActivity home = home("PI", "301", "Arjun Mehta", "pi1");
        home.findViewById(R.id.ViewAttendancePI).performClick();
        CIDViewAttendancePIActivity screen = next(home, CIDViewAttendancePIActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerAttendance);
        waitUntil(() -> rows(list).size() == 1);
        assertEquals(List.of("Name:  Asha Parmar|Address:  Bus stand, Sanand|Lat/Long:  22.99,72.38"), rows(list));
        // rows() binds detached holders, so the test waits for a real laid-out child before
        // reading the image view that Glide loads into.
        waitUntil(() -> list.getChildCount() == 1);
        ImageView photo = list.getChildAt(0).findViewById(R.id.imgMissing);
        // The placeholder is a plain BitmapDrawable; Glide wraps the photo it loaded.
        waitUntil(() -> photo.getDrawable().getClass().getName().startsWith("com.bumptech.glide"));
    }

    @Test
    public void noAttendanceShowsAnEmptyList() {
        CIDNavigationActivity home = home("PI", "302", "Vikram Solanki", "pi2");
        home.findViewById(R.id.ViewAttendancePI).performClick();
        CIDViewAttendancePIActivity screen = next(home, CIDViewAttendancePIActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerAttendance);
        waitUntil(() -> list.getAdapter() != null);
        // With no attendance the list gets an adapter with zero items, rather than no adapter as
        // on the task screen.
        assertEquals(0, list.getAdapter().getItemCount());
    }
    // Single, then date and description filled before the women's list has come
    @Test
    public void singleSubmittedBeforeTheListLoadsAsksForAWoman() {
        CIDAddTaskPIActivity screen = addTaskScreen();
        screen.findViewById(R.id.rbSingle).performClick();
        screen.findViewById(R.id.edtDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Confirming the picker through onClick sets its current date without waiting for the
        // women's list to arrive.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        ((EditText) screen.findViewById(R.id.edtDescription)).setText("Night patrol");
        screen.findViewById(R.id.btnSubmit).performClick();
        // The women's list has not loaded yet, so the user check is the one that fails, even
        // though the date and description are set.
        assertEquals("Select User", toast());
    }

    // A woman picked in Single, then Multiple, then Single again
    @Test
    public void switchingTypeBackAndForthKeepsTheList() {
        CIDAddTaskPIActivity screen = addTaskScreen();
        screen.findViewById(R.id.rbSingle).performClick();
        Spinner women = screen.findViewById(R.id.spnUser);
        waitUntil(() -> women.getAdapter() != null && women.getAdapter().getCount() == 3);
        women.setSelection(2);
        screen.findViewById(R.id.rbMultiple).performClick();
        GridLayout grid = screen.findViewById(R.id.chk);
        waitUntil(() -> grid.getChildCount() == 2);
        screen.findViewById(R.id.rbSingle).performClick();
        waitUntil(() -> women.getAdapter() != null && women.getAdapter().getCount() == 3);
        // Coming back to Single reloads the list, so the earlier pick is dropped and the prompt is
        // selected again.
        assertEquals("--Select User--", women.getSelectedItem());
    }

    // A later from date that sorts lower as text
    @Test
    public void aLaterFromDateInAnotherMonthOrYearIsRefused() {
        saveLogin("PI", "301", "Arjun Mehta", "pi1", "11");
        // Both the view-task and view-assigned-task screens get the same range check.
        for (Activity screen : List.of(open(CIDViewTaskPIActivity.class), open(CIDViewAssignTaskPIActivity.class))) {
            pickDate(screen.findViewById(R.id.edtFromDate), 2025, 1, 5);
            // The from date 05-01-2025 is later than the to date 20-03-2024. As dd-MM-yyyy text,
            // though, "05" sorts before "20". The test expects both screens to refuse this range.
            pickDate(screen.findViewById(R.id.edtToDate), 2024, 3, 20);
            screen.findViewById(R.id.imgSearch).performClick();
            assertEquals("From date should not be greater than to date", toast());
        }
    }
}
