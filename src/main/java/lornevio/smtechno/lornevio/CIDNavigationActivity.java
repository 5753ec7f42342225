/*
 * A home screen with a navigation drawer whose entries and content depend on the user type stored
 * in the "UserData" shared preferences. onCreate binds the views through control_initialization,
 * shows or hides entries for the Agent, Woman, PI or fallback branch, and then starts the one
 * fetch that matches that branch. Each fetch checks the active network and then runs an AsyncTask
 * that posts the stored UserID to URL plus a method name. The Agent, Woman and CWPO tasks collect
 * distinct task dates, sort them newest first and hand them to a grid adapter, while the PI task
 * tallies today's and overall task counts into dashboard cards. Most entries open another activity
 * and finish this one, and logout clears the stored session only after the server confirms it.
 */
package lornevio.smtechno.lornevio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import lornevio.smtechno.lornevio.Adapter.TaskGridviewAdapter;
import lornevio.smtechno.lornevio.Adapter.WomanTaskGridviewAdapter;
import lornevio.smtechno.lornevio.WifiCode.ConnectivityReceiver;
import lornevio.smtechno.lornevio.WifiCode.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the drawer item callback and the ConnectivityReceiver callback; the latter is
 * registered with MyApplication in onResume, so connection changes reach
 * onNetworkConnectionChanged while this screen is resumed.
 */
public class CIDNavigationActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Instance of the project's URL class; its URL field is copied into the static URL in
     * onCreate.
     */
    URL url = new URL();
    /**
     * Base address shared by all four fetch tasks, which append a METHOD_NAME constant to it; it
     * is empty until onCreate copies url.URL, which happens before any fetch starts.
     */
    public static String URL = "";
    /**
     * json holds the last parsed response of the Agent, PI or CWPO task, and womanJson that of the
     * Woman task.
     */
    JSONObject json, womanJson;

    /**
     * Text form of the last non-null response; agentResponse is shared by the Agent, PI and CWPO
     * tasks, and each onPostExecute compares it with the server's no-data message.
     */
    String agentResponse, womanResponse;

    TextView txtUser, txtUserType;

    GridView TaskGridView;

    /**
     * Clickable drawer and dashboard rows. onCreate sets visibility for most of them per user
     * type, but Circular, MissPerson, FAQ, VCPInfo, AboutDeveloper and Logout are not touched
     * there and keep the visibility from the layout.
     */
    LinearLayout
            TaskDate,
            Attendence,
            AcceptTaskView,
            DashboardPI,
            AddTaskPI,
            ViewUserPI,
            ViewAttendancePI,
            ViewTaskPI,
            PersonalChatPI,
            GroupChatPI,
            ViewRejectTask,
            ViewCompleteTask,
            EditProfilePI,
            EditProfileCWPO,
            Circular,
            EditProfile,
            AboutDeveloper,
            Logout,
            EnterTask,
            MissPerson,
            GroupChat,
            PersonalChat,
            FAQ,
            LiveFeedback,
            VCPInfo;

    /**
     * Today's date as yyyy-MM-dd, set in onCreate before the fetch starts; the PI counters compare
     * each task's date part against it.
     */
    String formattedDate;

    /**
     * Dashboard cards inside scrollView, which is shown only for PI users; of these, only
     * cardAssignTask has a click action that leaves the screen.
     */
    CardView cardAssignTask, cardCompleteTask, cardPendingTask, cardSelfAssignTask, cardOverAllAssignTask,
             cardOverAllCompleteTask, cardOverAllPendingTask, cardOverAllSelfAssignTask;

    /**
     * Count labels written by the PI task: the plain ones count today's tasks and the OverAll ones
     * count all returned tasks.
     */
    TextView tvAssignCount, tvCompleteCount, tvPendingCount, tvSelfAssignCount, tvOverAllAssignCount,
             tvOverAllCompleteCount, tvOverAllPendingCount, tvOverAllSelfAssignCount;

    /**
     * Distinct task dates, newest first, filled by the Agent or CWPO task and used as the grid
     * adapter's data.
     */
    ArrayList<String> ALAgentTaskDate = new ArrayList<>();

    /**
     * Parallel lists filled from the PI response: index i in ALTaskDetailID, ALStatus, ALEntryBy
     * and ALDate describes the same task record.
     */
    ArrayList<String> ALTaskDetailID = new ArrayList<>();
    ArrayList<String> ALStatus = new ArrayList<>();
    ArrayList<String> ALEntryBy = new ArrayList<>();
    ArrayList<String> ALDate = new ArrayList<>();
    ArrayList<String> ALTaskDate = new ArrayList<>();
    ArrayList<String> ALSelf = new ArrayList<>();
    /**
     * Counter lists: the PI task appends an empty string for each matching record, so only their
     * sizes carry meaning.
     */
    ArrayList<String> ALTodaysSelf = new ArrayList<>();
    ArrayList<String> ALPending = new ArrayList<>();
    ArrayList<String> ALTodaysPending = new ArrayList<>();

    ArrayList<String> ALTodaysAssignTask = new ArrayList<>();
    ArrayList<String> ALTodaysComplete = new ArrayList<>();
    ArrayList<String> ALComplete = new ArrayList<>();
    ArrayList<String> ALWomanTaskDate = new ArrayList<>();

    /**
     * Keyed by the date part of TaskDate with the same text as value, so several tasks on one day
     * collapse into one entry and one grid cell.
     */
    HashMap<String, String> HasWomanTaskDate = new HashMap<>();
    HashMap<String, String> HasAgentTaskDate = new HashMap<>();

    ScrollView scrollView;

    String strdate;
    /**
     * Web method names appended to URL; each fetch task uses exactly one of them.
     */
    private static final String METHOD_NAME_Get_Agent_Task = "Get_Agent_Task";
    private static final String METHOD_NAME_Get_Woman_Task = "Get_Woman_Task_2";
    private static final String METHOD_NAME_Get_PI_Allmember_Task = "Get_PI_Allmember_Task";
    private static final String METHOD_NAME_Get_CWPO_Task = "Get_CWPO_Task";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before control_initialization, or every findViewById there
        // returns null.
        setContentView(R.layout.activity_cidnavigation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Copies the base address before any fetch task can build a request URL from it.
        URL = url.URL;

        // Reports the current connection state once at startup; later changes arrive through
        // onNetworkConnectionChanged.
        checkConnection();//Internet connection check

        try {
            // DialogHandler is constructed before any fetch starts, and every fetch task shows and
            // hides DialogHandler.iosDialog; failures here are only printed.
            new DialogHandler(CIDNavigationActivity.this);

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        //Getting date time and converting into formated date
        Date currentTime = Calendar.getInstance().getTime();
        System.out.println("Current time => " + currentTime);
        // Same yyyy-MM-dd form that the PI task compares against, so a match needs the server's
        // date part in that exact form.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        formattedDate = df.format(currentTime);

        // Must run before the visibility code and listener setup below, which use the fields it
        // assigns.
        control_initialization();

        // An absent "user" entry gives an empty name, and the label then reads just "Welcome,"
        // followed by a line break.
        String UserName = getSharedPreferences("UserData", MODE_PRIVATE).getString("user", "").toString();
        String UserType = getSharedPreferences("UserData", MODE_PRIVATE).getString("UserType", "").toString();

        txtUser.setText("Welcome,\n"+UserName);

        // Maps the stored type to a display label; a type matching none of the four leaves the
        // label's layout text unchanged.
        if (UserType.equals("PI")) {
            txtUserType.setText("PI");
        } else if (UserType.equals("Woman")) {
            txtUserType.setText("MPV");
        } else if (UserType.equals("CWPO")) {
            txtUserType.setText("CWPO");
        } else if (UserType.equals("Agent")) {
            txtUserType.setText("FFWC");
        }

        //For Hide And show user view according to user type like CWPO, Woman, Police

        if (getSharedPreferences("UserData", MODE_PRIVATE).getString("UserType", "").toString().equals("Agent")) {
            TaskDate.setVisibility(View.VISIBLE);
            EnterTask.setVisibility(View.GONE);
            AcceptTaskView.setVisibility(View.VISIBLE);
            Attendence.setVisibility(View.GONE);
            ViewRejectTask.setVisibility(View.VISIBLE);
            TaskGridView.setVisibility(View.VISIBLE);

            DashboardPI.setVisibility(View.GONE);
            AddTaskPI.setVisibility(View.GONE);
            ViewAttendancePI.setVisibility(View.GONE);
            ViewTaskPI.setVisibility(View.GONE);

            ViewCompleteTask.setVisibility(View.VISIBLE);
            EditProfile.setVisibility(View.VISIBLE);
            EditProfilePI.setVisibility(View.GONE);
            EditProfileCWPO.setVisibility(View.GONE);

            GroupChat.setVisibility(View.VISIBLE);
            PersonalChat.setVisibility(View.VISIBLE);
            GroupChatPI.setVisibility(View.GONE);
            PersonalChatPI.setVisibility(View.GONE);

            LiveFeedback.setVisibility(View.VISIBLE);
            ViewUserPI.setVisibility(View.GONE);

            scrollView.setVisibility(View.GONE);

        } else if (getSharedPreferences("UserData", MODE_PRIVATE).getString("UserType", "").toString().equals("Woman")) {
            // Woman users get task entry and attendance instead of the task-date, accept and
            // reject entries, and the group chat row is the PI variant.
            TaskDate.setVisibility(View.GONE);
            EnterTask.setVisibility(View.VISIBLE);
            AcceptTaskView.setVisibility(View.GONE);
            ViewRejectTask.setVisibility(View.GONE);
            Attendence.setVisibility(View.VISIBLE);
            TaskGridView.setVisibility(View.VISIBLE);

            DashboardPI.setVisibility(View.GONE);
            AddTaskPI.setVisibility(View.GONE);
            ViewAttendancePI.setVisibility(View.GONE);
            ViewTaskPI.setVisibility(View.GONE);

            ViewCompleteTask.setVisibility(View.VISIBLE);
            EditProfile.setVisibility(View.VISIBLE);
            EditProfilePI.setVisibility(View.GONE);
            EditProfileCWPO.setVisibility(View.GONE);

            GroupChat.setVisibility(View.GONE);
            PersonalChat.setVisibility(View.VISIBLE);
            GroupChatPI.setVisibility(View.VISIBLE);
            PersonalChatPI.setVisibility(View.GONE);

            LiveFeedback.setVisibility(View.VISIBLE);
            ViewUserPI.setVisibility(View.GONE);

            scrollView.setVisibility(View.GONE);

        } else if (getSharedPreferences("UserData", MODE_PRIVATE).getString("UserType", "").toString().equals("PI")) {
            // PI users get no date grid; scrollView with the count cards replaces it, together
            // with the PI-only add, view, user and profile entries.
            TaskDate.setVisibility(View.GONE);
            EnterTask.setVisibility(View.GONE);
            AcceptTaskView.setVisibility(View.GONE);
            ViewRejectTask.setVisibility(View.GONE);
            Attendence.setVisibility(View.GONE);
            TaskGridView.setVisibility(View.GONE);
            DashboardPI.setVisibility(View.VISIBLE);

            AddTaskPI.setVisibility(View.VISIBLE);
            ViewAttendancePI.setVisibility(View.VISIBLE);
            ViewTaskPI.setVisibility(View.VISIBLE);

            ViewCompleteTask.setVisibility(View.GONE);
            EditProfile.setVisibility(View.GONE);
            EditProfileCWPO.setVisibility(View.GONE);
            EditProfilePI.setVisibility(View.VISIBLE);

            GroupChat.setVisibility(View.GONE);
            PersonalChat.setVisibility(View.GONE);
            GroupChatPI.setVisibility(View.VISIBLE);
            PersonalChatPI.setVisibility(View.VISIBLE);

            LiveFeedback.setVisibility(View.GONE);
            ViewUserPI.setVisibility(View.VISIBLE);

            scrollView.setVisibility(View.VISIBLE);

        } else {
            TaskDate.setVisibility(View.VISIBLE);
            EnterTask.setVisibility(View.GONE);
            AcceptTaskView.setVisibility(View.VISIBLE);
            Attendence.setVisibility(View.GONE);
            ViewRejectTask.setVisibility(View.VISIBLE);
            TaskGridView.setVisibility(View.VISIBLE);

            DashboardPI.setVisibility(View.GONE);
            AddTaskPI.setVisibility(View.GONE);
            ViewAttendancePI.setVisibility(View.GONE);
            ViewTaskPI.setVisibility(View.GONE);

            ViewCompleteTask.setVisibility(View.VISIBLE);
            EditProfile.setVisibility(View.GONE);
            EditProfilePI.setVisibility(View.GONE);
            EditProfileCWPO.setVisibility(View.VISIBLE);

            GroupChat.setVisibility(View.VISIBLE);
            PersonalChat.setVisibility(View.VISIBLE);
            GroupChatPI.setVisibility(View.GONE);
            PersonalChatPI.setVisibility(View.GONE);

            LiveFeedback.setVisibility(View.VISIBLE);
            ViewUserPI.setVisibility(View.GONE);

            // Every branch except PI hides the dashboard cards, so the count labels are only
            // visible to PI users.
            scrollView.setVisibility(View.GONE);
        }

        //Call of GET task web service according to user type
        if (getSharedPreferences("UserData", MODE_PRIVATE).getString("UserType", "").toString().equals("Agent")) {
            GET_Agent(true);
        } else if (getSharedPreferences("UserData", MODE_PRIVATE).getString("UserType", "").toString().equals("Woman")) {
            GET_Woman(true);
        } else if (getSharedPreferences("UserData", MODE_PRIVATE).getString("UserType", "").toString().equals("PI")) {
            GET_All_Task(true);
        } else {
            Get_CWPO(true);
        }

        // Each navigation click follows the same pattern: start the target with
        // FLAG_ACTIVITY_CLEAR_TOP, play the slide animation, then finish so this screen leaves the
        // back stack.
        cardAssignTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), CIDViewAssignTaskPIActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });

        cardCompleteTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        cardPendingTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        cardSelfAssignTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Shown for Agent and fallback users only.
        TaskDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CIDAddTaskAgentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });

        // Shown for Agent and fallback users only.
        ViewRejectTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CIDAgentRejectTaskViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });

        // Shown for PI users only.
        EditProfilePI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CIDEditProfilePIActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });

        // Shown only in the fallback branch, which includes CWPO.
        EditProfileCWPO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CIDEditProfileCWPOActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });

        // Shown for Woman users only.
        Attendence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CIDWomanAttendenceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });

        // Shown for Woman users only.
        EnterTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CIDAgentAddTaskActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });

        // Shown for PI users only.
        AddTaskPI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CIDAddTaskPIActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });

        // Shown for PI users only.
        ViewUserPI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CIDViewUserPIActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });

        // Shown for Agent and fallback users only.
        AcceptTaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CIDAcceptTaskViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });

        // Hidden only for PI users.
        ViewCompleteTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CIDCompleteTaskViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });

        // Shown for Agent and Woman users only.
        EditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CIDEditProfileActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });

        // Its visibility is never changed in code, so every user type sees it as the layout
        // defines it.
        Circular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CIDCircularActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });

        MissPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CIDMissPersonActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });

        // Shown for Agent and fallback users only; Woman and PI users get GroupChatPI instead.
        GroupChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CIDGroupChatActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });

        // Shown for PI users only.
        ViewAttendancePI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CIDViewAttendancePIActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });

        // Shown for PI users only.
        PersonalChatPI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CIDPersonalChatPIActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });

        // Shown for Woman and PI users.
        GroupChatPI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CIDGroupChatPIActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });

        ViewTaskPI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CIDViewTaskPIActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });

        // Hidden only for PI users, who get PersonalChatPI instead.
        PersonalChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CIDPersonalChatActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });

        FAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CIDFAQActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });

        // Hidden only for PI users.
        LiveFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CIDLiveFeedbackActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });

        VCPInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CIDVCPInfoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });

        AboutDeveloper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CIDAboutDeveloperActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });

        // Logout asks for confirmation first and does not finish this screen itself; SET_Logout
        // does that after the server confirms.
        Logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CIDNavigationActivity.this);
                builder.setTitle("Logout");
                builder.setIcon(R.drawable.logout_popup);
                builder.setMessage("Are you sure you want to logout?");
                // "No" is placed on the positive button with an empty handler, so choosing it only
                // dismisses the dialog.
                builder.setPositiveButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                // "Yes" sits on the negative button; the dialog closes at once, but navigation
                // waits for the server reply in SET_Logout.
                builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        SET_Logout();

                    }
                });

                builder.show();
            }
        });

        // The toggle links the toolbar's drawer icon to the drawer; registering it as a listener
        // lets the icon follow the drawer as it opens and closes.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Aligns the icon with the drawer's current open or closed state after setup.
        toggle.syncState();
    }

    //Network connectivity code
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Called on each connection change while registered; shows the state through NetworkClose
        // the same way checkConnection does at startup.
        NetworkClose nc = new NetworkClose(CIDNavigationActivity.this);
        nc.showSnack(isConnected);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume sets this screen as the listener again each time it returns to
        // the foreground.
        MyApplication.getInstance().setConnectivityListener(this);

    }

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        NetworkClose nc = new NetworkClose(CIDNavigationActivity.this);
        nc.showSnack(isConnected);
    }

    /**
     * Sends the stored UserID together with the type. The user is logged out only if the server
     * returns the exact expected message.
     */
    private void SET_Logout() {
        // Both values come from the session that logout clears below; if either entry is absent,
        // an empty string is sent.
        final String UserID = getSharedPreferences("UserData", MODE_PRIVATE).getString("UserID", "").toString();
        final String UserType = getSharedPreferences("UserData", MODE_PRIVATE).getString("UserType", "").toString();
        Api.Webservice_Link().UserLogout(UserID, UserType, new retrofit.Callback<Object>() {
            @Override
            public void success(Object object, Response response) {
                try {
                    // The parsed body is compared through its toString form rather than by reading
                    // a field.
                    String Response = object.toString();

                    // Only this exact text counts as success; any other body, even with an extra
                    // key or different spacing, leaves the session and the screen unchanged.
                    if (Response.equals("{ResponseMessage=User Logout}")) {

                        Intent in = new Intent(getApplicationContext(), CIDLoginActivity.class);
                        SharedPreferences.Editor sp;
                        // Resets the login flag and empties the stored identity, so the next start
                        // no longer finds a session.
                        sp = getApplicationContext().getSharedPreferences("UserData", MODE_PRIVATE).edit();
                        sp.putBoolean("isLogin", false);
                        sp.putString("UserID", "");
                        sp.putString("UserName", "");
                        sp.putString("Password", "");
                        sp.putString("UserType", "");
                        sp.putString("LoginStatus", "");
                        // commit writes synchronously, so the cleared values are stored before the
                        // login screen starts.
                        sp.commit();

                        // CLEAR_TOP plus finish removes this screen, so Back from the login screen
                        // does not return to the dashboard.
                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(in);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                        finish();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request is only printed; the user stays logged in on this screen.
                error.printStackTrace();

            }
        });
    }

    //Calling task list belongs to Agent
    void GET_Agent(boolean isShowLoader) {

        // The task runs only when an active network exists and reports itself both available and
        // connected; a null NetworkInfo means no network.
        final ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if((activeNetworkInfo != null)&&(activeNetworkInfo.isAvailable())&&(activeNetworkInfo.isConnected())){
            new GET_Agent_Task().execute();
        }else
        {
            // No task is started in this case, so the loader never appears and the grid stays
            // empty until the screen is created again.
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    //Calling task list belongs to Woman
    void GET_Woman(boolean isShowLoader) {
        final ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Same network check as GET_Agent; success starts the Woman fetch.
        if((activeNetworkInfo != null)&&(activeNetworkInfo.isAvailable())&&(activeNetworkInfo.isConnected())){
            new GET_Woman_Task().execute();
        }else
        {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    //For PI all task list
    void GET_All_Task(boolean isShowLoader) {
        final ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Same network check; success starts the PI count fetch.
        if((activeNetworkInfo != null)&&(activeNetworkInfo.isAvailable())&&(activeNetworkInfo.isConnected())){
            new GET_All_Task_Task().execute();
        }else
        {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    //For CWPO all task list
    void Get_CWPO(boolean isShowLoader) {
        final ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Same network check; success starts the CWPO fetch, which fills the agent date fields.
        if((activeNetworkInfo != null)&&(activeNetworkInfo.isAvailable())&&(activeNetworkInfo.isConnected())){
            new Get_CWPO_Task().execute();
        }else
        {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds every view field used in onCreate; a field left unbound here fails with an exception
     * when onCreate first uses it.
     */
    void control_initialization() {   //Initiating View

        TaskDate = (LinearLayout) findViewById(R.id.TaskDate);
        Attendence = (LinearLayout) findViewById(R.id.Attendence);
        AcceptTaskView = (LinearLayout) findViewById(R.id.AcceptTaskView);
        ViewCompleteTask = (LinearLayout) findViewById(R.id.ViewCompleteTask);

        //for PI
        ViewAttendancePI = (LinearLayout) findViewById(R.id.ViewAttendancePI);
        ViewTaskPI = (LinearLayout) findViewById(R.id.ViewTaskPI);
        PersonalChatPI = (LinearLayout) findViewById(R.id.PersonalChatPI);
        GroupChatPI = (LinearLayout) findViewById(R.id.GroupChatPI);

        ViewRejectTask = (LinearLayout) findViewById(R.id.ViewRejectTask);

        EditProfile = (LinearLayout) findViewById(R.id.EditProfile);
        EditProfilePI = (LinearLayout) findViewById(R.id.EditProfilePI);
        EditProfileCWPO = (LinearLayout) findViewById(R.id.EditProfileCWPO);

        AboutDeveloper = (LinearLayout) findViewById(R.id.AboutDeveloper);
        Logout = (LinearLayout) findViewById(R.id.Logout);
        EnterTask = (LinearLayout) findViewById(R.id.EnterTask);

        TaskGridView = (GridView) findViewById(R.id.TaskGridView);

        Circular = (LinearLayout) findViewById(R.id.Circular);
        MissPerson = (LinearLayout) findViewById(R.id.MissPerson);
        GroupChat = (LinearLayout) findViewById(R.id.GroupChat);
        PersonalChat = (LinearLayout) findViewById(R.id.PersonalChat);
        FAQ = (LinearLayout) findViewById(R.id.FAQ);
        LiveFeedback = (LinearLayout) findViewById(R.id.LiveFeedback);
        VCPInfo = (LinearLayout) findViewById(R.id.VCPInfo);

        AddTaskPI = (LinearLayout) findViewById(R.id.AddTaskPI);
        ViewUserPI = (LinearLayout) findViewById(R.id.ViewUserPI);

        txtUser = (TextView) findViewById(R.id.txtUser);
        txtUserType = (TextView) findViewById(R.id.txtUserType);

        //For PI
        DashboardPI = (LinearLayout) findViewById(R.id.DashboardPI);

        //CardView
        cardAssignTask = (CardView) findViewById(R.id.cardAssignTask);
        cardCompleteTask = (CardView) findViewById(R.id.cardCompleteTask);
        cardPendingTask = (CardView) findViewById(R.id.cardPendingTask);
        cardSelfAssignTask = (CardView) findViewById(R.id.cardSelfAssignTask);

        //OverAll CardView
        cardOverAllAssignTask = (CardView) findViewById(R.id.cardOverAllAssignTask);
        cardOverAllCompleteTask = (CardView) findViewById(R.id.cardOverAllCompleteTask);
        cardOverAllPendingTask = (CardView) findViewById(R.id.cardOverAllPendingTask);
        cardOverAllSelfAssignTask = (CardView) findViewById(R.id.cardOverAllSelfAssignTask);

        //CardView count TextViews

        //Assign task
        tvAssignCount = (TextView) findViewById(R.id.tvAssignCount);
        tvCompleteCount = (TextView) findViewById(R.id.tvCompleteCount);
        tvPendingCount = (TextView) findViewById(R.id.tvPendingCount);
        tvSelfAssignCount = (TextView) findViewById(R.id.tvSelfAssignCount);

        //OverAll
        tvOverAllAssignCount = (TextView) findViewById(R.id.tvOverAllAssignCount);
        tvOverAllCompleteCount = (TextView) findViewById(R.id.tvOverAllCompleteCount);
        tvOverAllPendingCount = (TextView) findViewById(R.id.tvOverAllPendingCount);
        tvOverAllSelfAssignCount = (TextView) findViewById(R.id.tvOverAllSelfAssignCount);

        scrollView = (ScrollView)findViewById(R.id.scrollView);

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        item.getItemId();
        // Every item, whatever its id, just closes the drawer.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the chosen item as handled.
        return true;
    }

    /**
     * Fetches pending tasks for the logged-in Woman user, reduces them to distinct dates sorted
     * newest first and shows them in the grid; the background step fills fields that onPostExecute
     * reads on the UI thread.
     */
    class GET_Woman_Task extends AsyncTask<String, String, JSONObject> {

        protected void onPreExecute() {
            try {

                // Runs on the UI thread before the request, so the loader is visible for the whole
                // network call.
                DialogHandler.iosDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                // The list is rebuilt from the date map on every run.
                ALWomanTaskDate.clear();

                HashMap<String, String> map = new HashMap<String, String>();
                // Posts the stored UserID as WomanID with Type "Pending" and empty start and end
                // dates.
                map.put("WomanID", getSharedPreferences("UserData", MODE_PRIVATE).getString("UserID", "").toString());
                map.put("StartTaskDate", "");
                map.put("EndTaskDate", "");
                map.put("Type", "Pending");

                // A null result skips all parsing, so the list stays empty and womanResponse keeps
                // its earlier value.
                womanJson = JSONParser.makeHttpRequest(URL + METHOD_NAME_Get_Woman_Task, "POST", map);
                if (womanJson != null) {
                    Log.d("JSON result", womanJson.toString());

                    womanResponse = womanJson.toString();

                    try {
                        // A response without a "Table" array throws here; the catch leaves the
                        // list empty.
                        JSONArray ja = womanJson.getJSONArray("Table");

                        for (int i = 0; i < ja.length(); i++) {
                            String DateFrom = "";
                            JSONObject jo = ja.getJSONObject(i);

                            // For a JSON null value getString returns the text "null", which is
                            // stored as a key and later turned into an empty cell.
                            DateFrom = jo.getString("TaskDate").toString();
                            // Splitting on "T" keeps the part before the first T, so a date
                            // followed by a time of day becomes just the date; a value without a T
                            // is kept whole.
                            String DateFrmArray[] = DateFrom.split("T");
                            HasWomanTaskDate.put(DateFrmArray[0], DateFrmArray[0]);
                        }

                        //Sort dates newest first
                        TreeMap<String, String> treeMap = new TreeMap<String, String>(HasWomanTaskDate);
                        NavigableMap<String, String> nmap = treeMap.descendingMap();
                        Set set = nmap.entrySet();
                        Iterator iterator = set.iterator();
                        while (iterator.hasNext()) {
                            Map.Entry me = (Map.Entry) iterator.next();

                            // A "null" date becomes an empty string so the adapter never receives
                            // that text.
                            if (me.getValue().toString().equals("null")) {
                                ALWomanTaskDate.add("");
                            } else {
                                ALWomanTaskDate.add(me.getValue().toString());
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Results travel through fields rather than the return value, so onPostExecute ignores
            // its parameter.
            return null;
        }

        protected void onPostExecute(JSONObject json) {
            try {
                // Hiding comes first so the loader closes even when the check below throws, for
                // example when no response text has been stored yet.
                DialogHandler.iosDialog.hide();
                // On the server's exact no-data reply the grid is left as it was; any other reply,
                // including an empty "Table", sets a new adapter.
                if (!womanResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {
                    Animation anim = AnimationUtils.loadAnimation(CIDNavigationActivity.this,R.anim.grid_item_anim);
                    // Each grid cell starts its animation a fifth of the animation's duration
                    // after the previous column, and again per row.
                    GridLayoutAnimationController lac = new GridLayoutAnimationController(anim, .2f,.2f);
                    TaskGridView.setLayoutAnimation(lac);

                    // The adapter gets one item per distinct date in ALWomanTaskDate.
                    TaskGridView.setAdapter(new WomanTaskGridviewAdapter(CIDNavigationActivity.this, ALWomanTaskDate));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Fetches the Agent's tasks, reduces them to distinct dates sorted newest first and shows them
     * with TaskGridviewAdapter; it shares json, agentResponse and the agent date fields with the
     * CWPO task.
     */
    class GET_Agent_Task extends AsyncTask<String, String, JSONObject> {

        protected void onPreExecute() {
            try {

                DialogHandler.iosDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                // Cleared because the list is rebuilt from HasAgentTaskDate on each run.
                ALAgentTaskDate.clear();

                HashMap<String, String> map = new HashMap<String, String>();
                // Posts the stored UserID as AgentID with empty start and end dates and no Type
                // filter.
                map.put("AgentID", getSharedPreferences("UserData", MODE_PRIVATE).getString("UserID", "").toString());
                map.put("StartTaskDate", "");
                map.put("EndTaskDate", "");

                // A null result skips parsing and leaves agentResponse with its earlier value.
                json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Get_Agent_Task, "POST", map);
                if (json != null) {
                    Log.d("JSON result", json.toString());

                    agentResponse = json.toString();

                    try {
                        JSONArray ja = json.getJSONArray("Table");

                        for (int i = 0; i < ja.length(); i++) {
                            String DateFrom = "";
                            JSONObject jo = ja.getJSONObject(i);

                            DateFrom = jo.getString("TaskDate").toString();
                            String DateFrmArray[] = DateFrom.split("T");
                            // Equal dates overwrite one map entry, so three tasks on the same day
                            // give a single grid cell.
                            HasAgentTaskDate.put(DateFrmArray[0], DateFrmArray[0]);
                        }

                        //Sort dates newest first
                        TreeMap<String, String> treeMap = new TreeMap<String, String>(HasAgentTaskDate);
                        NavigableMap<String, String> nmap = treeMap.descendingMap();
                        Set set = nmap.entrySet();
                        Iterator iterator = set.iterator();
                        while (iterator.hasNext()) {
                            Map.Entry me = (Map.Entry) iterator.next();

                            // A JSON null TaskDate arrives as the text "null" and is stored as an
                            // empty cell.
                            if (me.getValue().toString().equals("null")) {
                                ALAgentTaskDate.add("");
                            } else {
                                ALAgentTaskDate.add(me.getValue().toString());
                            }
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

        protected void onPostExecute(JSONObject json) {
            try {
                // The loader is hidden before the no-data check, so it closes even if that check
                // fails.
                DialogHandler.iosDialog.hide();
                // Only the server's exact no-data text skips the adapter; the comparison is on the
                // whole response text.
                if (!agentResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {

                    Animation anim = AnimationUtils.loadAnimation(CIDNavigationActivity.this,R.anim.grid_item_anim);
                    GridLayoutAnimationController lac = new GridLayoutAnimationController(anim, .2f,.2f);
                    TaskGridView.setLayoutAnimation(lac);

                    // Same animation and adapter as the CWPO task, fed from ALAgentTaskDate.
                    TaskGridView.setAdapter(new TaskGridviewAdapter(CIDNavigationActivity.this, ALAgentTaskDate));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Fetches every task visible to the PI user and turns the records into today's and overall
     * counts on the dashboard cards instead of a date grid.
     */
    class GET_All_Task_Task extends AsyncTask<String, String, JSONObject> {

        protected void onPreExecute() {
            try {

                DialogHandler.iosDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                // Three of the record lists are emptied before a new request is parsed.
                ALTaskDetailID.clear();
                ALStatus.clear();
                ALTaskDate.clear();

                HashMap<String, String> map = new HashMap<String, String>();
                // Posts the stored UserID as PIID with empty Type, EntryBy and date filters.
                map.put("PIID", getSharedPreferences("UserData", MODE_PRIVATE).getString("UserID", "").toString());
                map.put("Type", "");
                map.put("EntryBy", "");
                map.put("StartTaskDate", "");
                map.put("EndTaskDate", "");

                // Stores its response in the same json and agentResponse fields as the Agent and
                // CWPO tasks; onCreate runs only one of these per user type.
                json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Get_PI_Allmember_Task, "POST", map);
                if (json != null) {
                    Log.d("JSON result", json.toString());

                    agentResponse = json.toString();

                    try {
                        // The catch sits outside the loop, so the first record missing any key
                        // stops parsing and keeps the records read before it.
                        JSONArray ja = json.getJSONArray("Table");

                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.getJSONObject(i);

                            // One entry per record is appended to each list in this order, which
                            // keeps index i pointing at the same task in every list.
                            ALTaskDetailID.add(jo.getString("WomanTaskID"));
                            ALStatus.add(jo.getString("Status"));
                            ALEntryBy.add(jo.getString("EntryBy"));

                            String DateFrom = "";
                            DateFrom = jo.getString("TaskDate").toString();
                            String DateFrmArray[] = DateFrom.split("T");
                            // Only the date part is kept so it can be compared directly with
                            // formattedDate.
                            ALDate.add(DateFrmArray[0]);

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

        protected void onPostExecute(JSONObject json) {
            try {
                DialogHandler.iosDialog.hide();
                // Counting happens on the UI thread, because the labels are written inside the
                // loop.
                if (!agentResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {
                    //count tasks by status, entry and date
                    for (int i = 0; i < ALTaskDetailID.size(); i++) {

                        //for pending and date wise
                        if (ALStatus.get(i).equals("Pending") && ALDate.get(i).equals(formattedDate)) {
                            ALTodaysPending.add("");
                            // A label is written only when a record matches, so a category with no
                            // matches keeps the text from the layout instead of showing 0.
                            tvPendingCount.setText("" + ALTodaysPending.size());

                        }

                        //for complete and date wise
                        if (ALStatus.get(i).equals("Complete") && ALDate.get(i).equals(formattedDate)) {
                            ALTodaysComplete.add("");
                            tvCompleteCount.setText("" + ALTodaysComplete.size());

                        }

                        //for Self and date wise
                        if (ALEntryBy.get(i).equals("Self") && ALDate.get(i).equals(formattedDate)) {
                            ALTodaysSelf.add("");
                            tvSelfAssignCount.setText("" + ALTodaysSelf.size());

                        }

                        //for only date wise all assign task
                        if (ALDate.get(i).equals(formattedDate)) {
                            ALTodaysAssignTask.add("");
                            tvAssignCount.setText("" + ALTodaysAssignTask.size());

                        }

                        //for pending  wise
                        if (ALStatus.get(i).equals("Pending")) {
                            ALPending.add("");
                            tvOverAllPendingCount.setText("" + ALPending.size());

                        }

                        //for complete wise
                        if (ALStatus.get(i).equals("Complete")) {
                            ALComplete.add("");
                            tvOverAllCompleteCount.setText("" + ALComplete.size());

                        }

                        //for Self wise
                        if (ALEntryBy.get(i).equals("Self")) {
                            ALSelf.add("");
                            tvOverAllSelfAssignCount.setText("" + ALSelf.size());

                        }

                    }

                    //for assigntask
                    tvOverAllAssignCount.setText("" + ALTaskDetailID.size());

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Fetches the CWPO user's tasks and shows distinct dates newest first; it works like the Agent
     * task and fills the same ALAgentTaskDate, HasAgentTaskDate, json and agentResponse fields.
     */
    class Get_CWPO_Task extends AsyncTask<String, String, JSONObject> {

        protected void onPreExecute() {
            try {

                DialogHandler.iosDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                // Cleared because the list is rebuilt from HasAgentTaskDate below.
                ALAgentTaskDate.clear();

                HashMap<String, String> map = new HashMap<String, String>();
                // Posts the stored UserID as CWPOID with empty start and end dates.
                map.put("CWPOID", getSharedPreferences("UserData", MODE_PRIVATE).getString("UserID", "").toString());
                map.put("StartTaskDate", "");
                map.put("EndTaskDate", "");

                // A null result skips parsing, leaving the list empty and agentResponse unchanged.
                json = JSONParser.makeHttpRequest(URL + METHOD_NAME_Get_CWPO_Task, "POST", map);
                if (json != null) {
                    Log.d("JSON result", json.toString());

                    agentResponse = json.toString();

                    try {
                        JSONArray ja = json.getJSONArray("Table");

                        for (int i = 0; i < ja.length(); i++) {
                            String DateFrom = "";
                            JSONObject jo = ja.getJSONObject(i);

                            DateFrom = jo.getString("TaskDate").toString();
                            String DateFrmArray[] = DateFrom.split("T");
                            // Keying by the date part collapses several tasks on one day into one
                            // entry.
                            HasAgentTaskDate.put(DateFrmArray[0], DateFrmArray[0]);
                        }

                        //Sort dates newest first
                        TreeMap<String, String> treeMap = new TreeMap<String, String>(HasAgentTaskDate);
                        NavigableMap<String, String> nmap = treeMap.descendingMap();
                        Set set = nmap.entrySet();
                        Iterator iterator = set.iterator();
                        while (iterator.hasNext()) {
                            Map.Entry me = (Map.Entry) iterator.next();

                            // A JSON null date becomes an empty grid entry.
                            if (me.getValue().toString().equals("null")) {
                                ALAgentTaskDate.add("");
                            } else {
                                ALAgentTaskDate.add(me.getValue().toString());
                            }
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

        protected void onPostExecute(JSONObject json) {
            try {
                DialogHandler.iosDialog.hide();
                // The exact no-data text leaves the grid unset; other replies replace its adapter.
                if (!agentResponse.toString().equals("{\"ResponseMessage\":\"No Data Found\"}")) {
                    Animation anim = AnimationUtils.loadAnimation(CIDNavigationActivity.this,R.anim.grid_item_anim);
                    GridLayoutAnimationController lac = new GridLayoutAnimationController(anim, .2f,.2f);
                    TaskGridView.setLayoutAnimation(lac);

                    // Uses the same adapter class as the Agent task, since both fill
                    // ALAgentTaskDate.
                    TaskGridView.setAdapter(new TaskGridviewAdapter(CIDNavigationActivity.this, ALAgentTaskDate));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
