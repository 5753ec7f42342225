package lornevio.smtechno.lornevio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the web service stand-in for each test, points the app at it, and drives screens until
 * their requests are answered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandInService service;

    @Before
    public void startService() {
        service = StandInService.start(0);
        // URL.Host is static, so this setting sends the app's requests to this instance for the
        // whole test; a test that points it elsewhere must set it back from service.root().
        URL.Host = service.root();
        // Granted up front, so the app's permission checks for location and camera pass without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.CAMERA);
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Saves a login in prefs "UserData" under the keys that CIDLoginActivity writes. */
    protected void saveLogin(String userType, String userId, String name, String user, String policeStationId) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("UserData", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isLogin", true);
        editor.putString("UserID", userId);
        editor.putString("Name", name);
        editor.putString("UserType", userType);
        editor.putString("UserName", user);
        // Password and pass are given the user name, so the password of a stored login equals its
        // user name.
        editor.putString("Password", user);
        editor.putString("PoliceStationID", policeStationId);
        editor.putString("user", user);
        editor.putString("pass", user);
        // commit writes synchronously, so a screen built right after this reads the login.
        editor.commit();
    }

    protected SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserData", Context.MODE_PRIVATE);
    }

    /** Runs the main looper, letting background requests finish, until the condition holds. */
    protected void waitUntil(Callable<Boolean> condition) {
        // Sets a 30 s wall-clock limit. fail throws AssertionError, which is not an Exception, so
        // a timeout passes through the catch unwrapped, while an exception from the condition or
        // the sleep comes out wrapped in one.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                // Runs what background requests have posted to the main thread before the
                // condition is checked.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) fail("timed out");
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the requests that a screen started have been answered. */
    protected void settle() {
        // Takes a fixed 600 ms of real time whatever the screen did, draining the looper about
        // every 20 ms (some 30 passes); a reply that comes later is not waited for.
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        settle();
        return activity;
    }

    /** Opens the screen that the given one started last, and checks which one it is. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call for the
        // same start finds nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) fail("no screen started");
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        settle();
        return activity;
    }

    /** The text of the snackbar that the screen shows last. */
    protected String snackbar(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<android.widget.TextView> texts = new java.util.ArrayList<>();
        // collect adds a parent before its children, so scanning from the end finds the snackbar
        // text that comes last in the tree; the result is null if the window has none.
        collect(screen.getWindow().getDecorView(), texts);
        for (int i = texts.size() - 1; i >= 0; i--) {
            if (texts.get(i).getId() == android.support.design.R.id.snackbar_text) return texts.get(i).getText().toString();
        }
        return null;
    }

    private void collect(android.view.View view, java.util.List<android.widget.TextView> texts) {
        // Any TextView subclass counts as well, for example a Button.
        if (view instanceof android.widget.TextView) texts.add((android.widget.TextView) view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    protected String toast() {
        // Returns the latest toast of the whole test, not just one from a given screen.
        return ShadowToast.getTextOfLatestToast();
    }
}
