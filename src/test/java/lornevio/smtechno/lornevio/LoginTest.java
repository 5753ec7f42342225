/*
 * Drives the splash and login screens under Robolectric through the helpers of AppTestBase. Each
 * test opens a screen, clicks or types into its views, advances the main looper, and then checks
 * the toast, the snackbar, the saved login preferences or the next activity started. Saved
 * preferences carry a login from one screen to the next, so tests clear them or save a login
 * before opening a screen. One test stops the shared service to reach the failure message, then
 * puts a newly started service back in the shared field.
 */
package lornevio.smtechno.lornevio;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void splashOpensLoginAfterThreeSecondsWithoutSavedLogin() {
        CIDSplashActivity splash = Robolectric.buildActivity(CIDSplashActivity.class).setup().get();
        // Idling 2900 ms, just under three seconds, must leave no activity started. A further 200
        // ms, 3100 ms in all, crosses the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        next(splash, CIDLoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensHomeWithSavedLogin() {
        // A saved login makes the splash open the navigation screen instead of the login screen.
        saveLogin("Agent", "101", "Ravi Patel", "agent1", "11");
        CIDSplashActivity splash = Robolectric.buildActivity(CIDSplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        next(splash, CIDNavigationActivity.class);
    }

    @Test
    public void eachUserTypeLogsIn() {
        // Each row holds the switch view's resource name, the username (typed as the password
        // too), and the expected saved UserType, UserID and Name.
        String[][] logins = {
                {"switchIconViewFFWC", "agent1", "Agent", "101", "Ravi Patel"},
                {"switchIconViewWoman", "woman1", "Woman", "401", "Asha Parmar"},
                {"switchIconViewCWPO", "cwpo1", "CWPO", "201", "Meena Desai"},
                {"switchIconViewPI", "pi1", "PI", "301", "Arjun Mehta"}};
        for (String[] login : logins) {
            // Clearing the prefs on each pass starts the loop logged out, so the checks below read
            // only this pass's saved values.
            prefs().edit().clear().commit();
            CIDLoginActivity screen = open(CIDLoginActivity.class);
            // The switch ids come as names in the row, so getIdentifier resolves them at run time.
            // It returns 0 for a name it does not know.
            int switchId = screen.getResources().getIdentifier(login[0], "id", screen.getPackageName());
            screen.findViewById(switchId).performClick();
            ((EditText) screen.findViewById(R.id.edtMobile)).setText(login[1]);
            ((EditText) screen.findViewById(R.id.edtPassword)).setText(login[1]);
            screen.findViewById(R.id.btnLogin).performClick();
            // The login answer arrives asynchronously, so poll until the screen has started its
            // next activity before reading the toast and the prefs.
            waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
            assertEquals("Successfully login", toast());
            assertEquals(login[2], prefs().getString("UserType", ""));
            assertEquals(login[3], prefs().getString("UserID", ""));
            assertEquals(login[4], prefs().getString("Name", ""));
            assertEquals(login[1], prefs().getString("user", ""));
            assertTrue(prefs().getBoolean("isLogin", false));
            next(screen, CIDNavigationActivity.class);
        }
    }

    @Test
    public void doneOnTheKeyboardLogsIn() {
        CIDLoginActivity screen = open(CIDLoginActivity.class);
        screen.findViewById(R.id.switchIconViewPI).performClick();
        ((EditText) screen.findViewById(R.id.edtMobile)).setText("pi1");
        EditText password = screen.findViewById(R.id.edtPassword);
        password.setText("pi1");
        // Sends IME_ACTION_DONE to the password field as the keyboard would, without the login
        // button being clicked.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        next(screen, CIDNavigationActivity.class);
    }

    @Test
    public void missingInputShowsItsMessageAndSendsNothing() {
        CIDLoginActivity screen = open(CIDLoginActivity.class);
        // The checks run in the order user type, username, password. Each click supplies only the
        // earliest missing input, so the next message in that order shows.
        screen.findViewById(R.id.btnLogin).performClick();
        assertEquals("Select UserType", toast());
        screen.findViewById(R.id.switchIconViewFFWC).performClick();
        screen.findViewById(R.id.btnLogin).performClick();
        assertEquals("Enter Username", toast());
        ((EditText) screen.findViewById(R.id.edtMobile)).setText("agent1");
        screen.findViewById(R.id.btnLogin).performClick();
        assertEquals("Enter Password", toast());
        settle();
        // isLogin still false after settle shows that no login was saved despite the three clicks.
        assertFalse(prefs().getBoolean("isLogin", false));
    }

    @Test
    public void wrongPasswordAndNoServiceShowTheirMessages() {
        CIDLoginActivity screen = open(CIDLoginActivity.class);
        screen.findViewById(R.id.switchIconViewFFWC).performClick();
        ((EditText) screen.findViewById(R.id.edtMobile)).setText("agent1");
        ((EditText) screen.findViewById(R.id.edtPassword)).setText("wrong");
        screen.findViewById(R.id.btnLogin).performClick();
        waitUntil(() -> "Wrong username and password".equals(toast()));

        // With the service stopped, the same request fails before any credential check, so the
        // retry message must replace the wrong-credentials one.
        service.stop();
        screen.findViewById(R.id.btnLogin).performClick();
        waitUntil(() -> "Unable to login. Please try again later.".equals(toast()));
        assertFalse(prefs().getBoolean("isLogin", false));
        // Puts a newly started service back in the shared field after the old one was stopped.
        service = standin.StandInService.start(0);
    }

    @Test
    public void eyeIconShowsAndHidesThePassword() {
        CIDLoginActivity screen = open(CIDLoginActivity.class);
        EditText password = screen.findViewById(R.id.edtPassword);
        password.setText("secret");
        // The first click switches the field to HideReturnsTransformationMethod (text visible),
        // and the second switches it back to PasswordTransformationMethod (masked).
        screen.findViewById(R.id.btnshow).performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        screen.findViewById(R.id.btnshow).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void forgotPasswordDialogSendsAndCloses() {
        CIDLoginActivity screen = open(CIDLoginActivity.class);
        screen.findViewById(R.id.tvForgot).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnForgot).performClick();
        assertEquals("send your password Successfully!", toast());
        assertFalse(dialog.isShowing());

        // The dialog is fetched again after this click, so the close button is tested on whatever
        // dialog the second click showed.
        screen.findViewById(R.id.tvForgot).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.imgclose).performClick();
        assertFalse(second.isShowing());
    }

    @Test
    public void permissionSnackbarFollowsLocationAndCameraResults() {
        // Denying both permissions up front makes opening the screen issue a runtime request that
        // the test can read back.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ACCESS_FINE_LOCATION, CAMERA);
        CIDLoginActivity screen = open(CIDLoginActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        List<String> asked = Arrays.asList(request.requestedPermissions);
        assertTrue(asked.contains(ACCESS_FINE_LOCATION) && asked.contains(CAMERA));

        // Results must line up with request.requestedPermissions, so each one is set at its
        // permission's index instead of assuming an order. Any other permission in the request
        // stays denied.
        int[] results = new int[asked.size()];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        results[asked.indexOf(ACCESS_FINE_LOCATION)] = PackageManager.PERMISSION_GRANTED;
        results[asked.indexOf(CAMERA)] = PackageManager.PERMISSION_GRANTED;
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertEquals("Permission Granted, Now you can access location data and camera.", snackbar(screen));

        // Denying only the camera, with location still granted, is enough to get the denied
        // message.
        results[asked.indexOf(CAMERA)] = PackageManager.PERMISSION_DENIED;
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertEquals("Permission Denied, You cannot access location data and camera.", snackbar(screen));
    }
}
