/*
 * Robolectric tests of the home screen that opens after login. Each test stores a login with
 * saveLogin, may seed tasks through the shared service, and opens the screen. It then checks the
 * drawer and header, the task-date grid, the PI dashboard counts, the navigation targets and
 * logout. The tests call helpers from AppTestBase (open, next, waitUntil, prefs, toast, settle),
 * so they share that class's preferences and service between steps; the date-grid helper clears
 * the preferences first.
 */
package lornevio.smtechno.lornevio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import lornevio.smtechno.lornevio.Adapter.TaskGridviewAdapter;
import lornevio.smtechno.lornevio.Adapter.WomanTaskGridviewAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /**
     * Every drawer id whose visibility depends on the user type, as one space-separated string.
     * Ids missing from a case's list in drawerAndHeaderFollowTheSavedUserType must be hidden, not
     * just left unchecked. Drawer entries outside this string, such as Circular or FAQ, are not
     * tested for visibility.
     */
    private static final String TOGGLED = "TaskDate EnterTask AcceptTaskView Attendence ViewRejectTask TaskGridView DashboardPI "
            + "AddTaskPI ViewAttendancePI ViewTaskPI ViewCompleteTask EditProfile EditProfilePI EditProfileCWPO GroupChat "
            + "PersonalChat GroupChatPI PersonalChatPI LiveFeedback ViewUserPI scrollView";

    /**
     * Looks up a view by its resource name through getIdentifier, so the tests can drive ids that
     * are written as plain strings.
     */
    private View view(CIDNavigationActivity home, String idName) {
        return home.findViewById(home.getResources().getIdentifier(idName, "id", home.getPackageName()));
    }

    @Test
    public void drawerAndHeaderFollowTheSavedUserType() {
        // Each row holds the stored user type, the user name, the expected type label in the
        // header, and the space-separated drawer ids that must be visible for that type.
        String[][] cases = {
                {"Agent", "agent1", "FFWC", "TaskDate AcceptTaskView ViewRejectTask TaskGridView ViewCompleteTask EditProfile GroupChat PersonalChat LiveFeedback"},
                {"Woman", "woman1", "MPV", "EnterTask Attendence TaskGridView ViewCompleteTask EditProfile PersonalChat GroupChatPI LiveFeedback"},
                {"PI", "pi1", "PI", "DashboardPI AddTaskPI ViewAttendancePI ViewTaskPI EditProfilePI GroupChatPI PersonalChatPI ViewUserPI scrollView"},
                {"CWPO", "cwpo1", "CWPO", "TaskDate AcceptTaskView ViewRejectTask TaskGridView ViewCompleteTask EditProfileCWPO GroupChat PersonalChat LiveFeedback"}};
        for (String[] c : cases) {
            saveLogin(c[0], "1", "Name", c[1], "11");
            CIDNavigationActivity home = open(CIDNavigationActivity.class);
            // The header shows the user name after "Welcome," and a line break, and below it a
            // type label that differs from the stored type for Agent and Woman.
            assertEquals("Welcome,\n" + c[1], ((TextView) home.findViewById(R.id.txtUser)).getText().toString());
            assertEquals(c[2], ((TextView) home.findViewById(R.id.txtUserType)).getText().toString());
            List<String> shown = Arrays.asList(c[3].split(" "));
            for (String id : TOGGLED.split(" ")) {
                // The message joins the type and the id, so a failure names the exact pair. For
                // example, "Woman TaskDate" expects false, because TaskDate is not in the Woman
                // list.
                assertEquals(c[0] + " " + id, shown.contains(id), view(home, id).getVisibility() == View.VISIBLE);
            }
        }
    }

    /** Puts tasks on three days for the user, one of them answered, and checks the date grid and a tap on it. */
    private void dateGridOpensEntryOfTheDay(String kind, String id, String user, String answered, Class<?> adapter) {
        // Clears the preferences and the toast record so that a second call in the same test
        // starts from a fresh login and toast state.
        prefs().edit().clear().commit();
        ShadowToast.reset();
        // Four tasks fall on three days. The last one gets a Status, which makes it answered. Two
        // tasks share the later of the two remaining days, so that day must still yield one cell.
        service.addTask(kind, id, "", "old", "2024-03-05T09:00:00", "PI");
        service.addTask(kind, id, "", "new", "2024-03-17T09:00:00", "PI");
        service.addTask(kind, id, "", "same day", "2024-03-17T15:30:00", "Self");
        service.addTask(kind, id, "", "answered", "2024-03-20T09:00:00", "PI").put("Status", answered);
        saveLogin(kind, id, "Name", user, "11");
        CIDNavigationActivity home = open(CIDNavigationActivity.class);
        GridView grid = home.findViewById(R.id.TaskGridView);
        // The adapter is set only after the task load finishes. Before that it stays null, which
        // is also what the no-task test relies on.
        waitUntil(() -> grid.getAdapter() != null);
        ListAdapter cells = grid.getAdapter();
        assertTrue(adapter.isInstance(cells));
        // Two cells result: the answered day drops out and the two tasks on the same day merge
        // into one.
        assertEquals(2, cells.getCount());
        // Cells are ordered newest day first and show the date in dd-MM-yyyy form. The seeded ISO
        // timestamps are reformatted for display.
        View newest = cells.getView(0, null, grid);
        assertEquals("17-03-2024", ((TextView) newest.findViewById(R.id.date)).getText().toString());
        assertEquals("05-03-2024", ((TextView) cells.getView(1, null, grid).findViewById(R.id.date)).getText().toString());

        // Tapping a cell's inner layout, not the cell itself, shows a "Read" toast, saves the date
        // under TaskDate and then starts the entry screen for that day.
        newest.findViewById(R.id.ll).performClick();
        waitUntil(() -> "Read".equals(toast()));
        assertEquals("17-03-2024", prefs().getString("TaskDate", ""));
        next(home, CIDEntryTaskActivity.class);
    }

    @Test
    public void agentAndCwpoGridShowPendingDatesAndOpenTheEntryOfATappedDate() {
        // Agent and CWPO share one adapter class. CWPO's answered status is "Reject" rather than
        // "Accept", so both answer values must hide a day.
        dateGridOpensEntryOfTheDay("Agent", "101", "agent1", "Accept", TaskGridviewAdapter.class);
        dateGridOpensEntryOfTheDay("CWPO", "201", "cwpo1", "Reject", TaskGridviewAdapter.class);
    }

    @Test
    public void womanGridShowsPendingDatesAndOpensTheEntryOfATappedDate() {
        // Women use their own adapter class, and for them "Complete" is the status that removes a
        // day.
        dateGridOpensEntryOfTheDay("Woman", "401", "woman1", "Complete", WomanTaskGridviewAdapter.class);
    }

    @Test
    public void piDashboardCountsTheTasksOfHisWomen() {
        // The task dates are built from today, because the dashboard splits counts into today's
        // figures and overall figures.
        String today = LocalDate.now() + "T10:00:00";
        service.addTask("Woman", "401", "", "a", today, "PI");
        service.addTask("Woman", "402", "", "b", today, "Self");
        service.addTask("Woman", "401", "", "c", today, "PI").put("Status", "Complete");
        service.addTask("Woman", "402", "", "d", LocalDate.now().minusDays(2) + "T10:00:00", "Self").put("Status", "Complete");
        // This task belongs to another woman. The expected totals hold only if it is left out of
        // this PI's counts.
        service.addTask("Woman", "403", "", "other PI", today, "PI");
        saveLogin("PI", "301", "Arjun Mehta", "pi1", "11");
        CIDNavigationActivity home = open(CIDNavigationActivity.class);
        TextView overall = home.findViewById(R.id.tvOverAllAssignCount);
        // Waiting on the overall count, 4, means the counts have loaded: a, b, c and d, but not
        // the "other PI" task.
        waitUntil(() -> overall.getText().toString().equals("4"));
        int[] ids = {R.id.tvAssignCount, R.id.tvPendingCount, R.id.tvCompleteCount, R.id.tvSelfAssignCount,
                R.id.tvOverAllPendingCount, R.id.tvOverAllCompleteCount, R.id.tvOverAllSelfAssignCount};
        // Today's tasks are a, b and c: 3 assigned, 2 pending (a, b), 1 complete (c) and 1
        // self-assigned (b). Adding d from two days ago gives overall 2 pending (a, b), 2 complete
        // (c, d) and 2 self-assigned (b, d).
        String[] counts = {"3", "2", "1", "1", "2", "2", "2"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(counts[i], ((TextView) home.findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    public void usersWithNoTasksSeeAnEmptyGridOrZeroCounts() {
        saveLogin("Agent", "102", "Suresh Shah", "agent2", "11");
        CIDNavigationActivity agent = open(CIDNavigationActivity.class);
        // With no tasks the grid keeps no adapter at all, rather than an empty one.
        assertNull(((GridView) agent.findViewById(R.id.TaskGridView)).getAdapter());
        saveLogin("PI", "302", "Vikram Solanki", "pi2", "21");
        CIDNavigationActivity pi = open(CIDNavigationActivity.class);
        // The PI screen shows the count "0" instead of leaving the fields blank.
        assertEquals("0", ((TextView) pi.findViewById(R.id.tvOverAllAssignCount)).getText().toString());
        assertEquals("0", ((TextView) pi.findViewById(R.id.tvAssignCount)).getText().toString());
        // Neither screen finishes when there is nothing to show.
        assertFalse(agent.isFinishing() || pi.isFinishing());
    }

    @Test
    public void assignedTaskCardOpensTheAssignedTaskList() {
        saveLogin("PI", "301", "Arjun Mehta", "pi1", "11");
        CIDNavigationActivity home = open(CIDNavigationActivity.class);
        // The dashboard card opens the assigned-task list and finishes home, like the drawer
        // entries do.
        home.findViewById(R.id.cardAssignTask).performClick();
        assertTrue(home.isFinishing());
        next(home, CIDViewAssignTaskPIActivity.class);
    }

    @Test
    public void everyDrawerEntryOpensItsScreenAndClosesHome() {
        // Pairs each drawer entry id with the screen it must start. The list includes entries that
        // are hidden for an Agent.
        Object[][] entries = {
                {"TaskDate", CIDAddTaskAgentActivity.class}, {"ViewRejectTask", CIDAgentRejectTaskViewActivity.class},
                {"EditProfilePI", CIDEditProfilePIActivity.class}, {"EditProfileCWPO", CIDEditProfileCWPOActivity.class},
                {"Attendence", CIDWomanAttendenceActivity.class}, {"EnterTask", CIDAgentAddTaskActivity.class},
                {"AddTaskPI", CIDAddTaskPIActivity.class}, {"ViewUserPI", CIDViewUserPIActivity.class},
                {"AcceptTaskView", CIDAcceptTaskViewActivity.class}, {"ViewCompleteTask", CIDCompleteTaskViewActivity.class},
                {"EditProfile", CIDEditProfileActivity.class}, {"Circular", CIDCircularActivity.class},
                {"MissPerson", CIDMissPersonActivity.class}, {"GroupChat", CIDGroupChatActivity.class},
                {"ViewAttendancePI", CIDViewAttendancePIActivity.class}, {"PersonalChatPI", CIDPersonalChatPIActivity.class},
                {"GroupChatPI", CIDGroupChatPIActivity.class}, {"ViewTaskPI", CIDViewTaskPIActivity.class},
                {"PersonalChat", CIDPersonalChatActivity.class}, {"FAQ", CIDFAQActivity.class},
                {"LiveFeedback", CIDLiveFeedbackActivity.class}, {"VCPInfo", CIDVCPInfoActivity.class},
                {"AboutDeveloper", CIDAboutDeveloperActivity.class}};
        saveLogin("Agent", "101", "Ravi Patel", "agent1", "11");
        for (Object[] entry : entries) {
            // A fresh home is built for each entry, because each tap finishes the previous one.
            CIDNavigationActivity home = Robolectric.buildActivity(CIDNavigationActivity.class).setup().get();
            // performClick fires the listener even on hidden views, so every entry is exercised
            // under the single Agent login.
            view(home, (String) entry[0]).performClick();
            assertTrue((String) entry[0], home.isFinishing());
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logoutAsksThenClearsTheLoginAndTheSplashOpensLogin() {
        saveLogin("CWPO", "201", "Meena Desai", "cwpo1", "11");
        CIDNavigationActivity home = open(CIDNavigationActivity.class);
        home.findViewById(R.id.Logout).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is labelled "No". Pressing it must start nothing and leave isLogin
        // true.
        assertEquals("No", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(prefs().getBoolean("isLogin", false));

        home.findViewById(R.id.Logout).performClick();
        // The negative button confirms the logout, and the login screen is started only after the
        // logout work finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        next(home, CIDLoginActivity.class);
        assertTrue(home.isFinishing());
        assertFalse(prefs().getBoolean("isLogin", true));
        // With "x" as the default, an empty result proves that both keys are still present and
        // were set to empty strings, not removed.
        assertEquals("", prefs().getString("UserID", "x") + prefs().getString("UserType", "x"));

        CIDSplashActivity splash = Robolectric.buildActivity(CIDSplashActivity.class).setup().get();
        // The splash waits before routing. Idling three seconds lets it run, and with isLogin
        // false it must open the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        next(splash, CIDLoginActivity.class);
    }

    @Test
    public void aTaskWithNoDateShowsABlankCellThatOpensTheTasksOfAllDays() {
        String[][] users = {{"Agent", "101", "agent1"}, {"Woman", "401", "woman1"}};
        for (String[] user : users) {
            // A task with a null date produces a cell with no date text, which sorts first ahead
            // of the dated cell.
            service.addTask(user[0], user[1], "", "undated", null, "PI");
            service.addTask(user[0], user[1], "", "dated", "2024-03-17T09:00:00", "PI");
            saveLogin(user[0], user[1], "Name", user[2], "11");
            CIDNavigationActivity home = open(CIDNavigationActivity.class);
            GridView grid = home.findViewById(R.id.TaskGridView);
            waitUntil(() -> grid.getAdapter() != null);
            View blank = grid.getAdapter().getView(0, null, grid);
            assertEquals("", ((TextView) blank.findViewById(R.id.date)).getText().toString());
            // Tapping the blank cell opens the entry list with no day filter, so both the undated
            // and the dated task appear as two rows.
            blank.findViewById(R.id.ll).performClick();
            RecyclerView list = next(home, CIDEntryTaskActivity.class).findViewById(R.id.main_recycler_view);
            waitUntil(() -> list.getAdapter() != null);
            assertEquals(2, list.getAdapter().getItemCount());
        }
    }
}
