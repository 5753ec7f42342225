/*
 * Tests the profile edit forms of the four roles. Each form loads the saved user's fields and pick
 * lists from the service and accepts edits and a new photo. Submitting saves the new name and
 * username and returns home, where the role's drawer item reopens the form with the stored values.
 * A changed password logs out to the login screen instead. Validation is checked one field at a
 * time, and two tests check threading: the stored photo is fetched off the main thread, and the
 * station list stays as it is while a taluka pick reloads it.
 */
package lornevio.smtechno.lornevio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    /** Spinners report a selection once, on layout, as on a phone (not at each setSelection call). */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinnerSelection() {
        // Clearing the property after each test gives later tests Robolectric's default spinner
        // behaviour back.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static String text(Activity screen, int id) {
        // The view is cast to EditText, so only ids of text fields may be passed here.
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static Spinner spinner(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /** Waits until the screen's spinner shows the item (the last list the form loads). */
    private void waitForPick(Activity screen, int spinnerId, String item) {
        // The selected item is compared with equals, so the wait ends only when the adapter holds
        // that exact string and it is selected.
        waitUntil(() -> item.equals(spinner(screen, spinnerId).getSelectedItem()));
    }

    /** Taps the photo and takes one with the camera (item 1) or picks one from the gallery (item 0). */
    private static void pickPhoto(Activity screen, int item) {
        screen.findViewById(R.id.profile_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // The intent started from the chooser is kept so the result can be delivered against it.
        Intent asked = shadowOf(screen).getNextStartedActivity();
        // An 8x8 ARGB bitmap is enough to give a photo that is not empty.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Intent result = new Intent();
        if (item == 1) {
            // The camera branch returns the bitmap as the "data" extra, the thumbnail form a
            // capture intent returns.
            result.putExtra("data", photo);
        } else {
            // The gallery branch returns a content Uri, and the shadow resolver is given PNG bytes
            // for it, so the screen can open and decode that Uri.
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 100, png);
            Uri uri = Uri.parse("content://media/external/images/media/7");
            shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
            result.setData(uri);
        }
        // receiveResult hands RESULT_OK and the intent to the screen's onActivityResult, as if the
        // started activity had returned.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, result);
    }

    /**
     * Submits, checks the home screen opens with the new name and user saved, and opens the
     * profile again from its drawer item; returns that screen.
     */
    private <T extends Activity> T submitAndReopen(Activity screen, Class<T> profile, int drawerItem, String name, String user) {
        screen.findViewById(R.id.btnSubmit).performClick();
        // The submit's answer arrives asynchronously, so wait for the next started activity before
        // reading the toast and the prefs.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("Updated your profile", toast());
        assertEquals(name, prefs().getString("Name", ""));
        assertEquals(user, prefs().getString("user", ""));
        CIDNavigationActivity home = next(screen, CIDNavigationActivity.class);
        // Reopening through the drawer item, rather than opening the class directly, also checks
        // that the drawer leads to this form.
        home.findViewById(drawerItem).performClick();
        return next(home, profile);
    }

    @Test
    public void agentEditsProfile() {
        saveLogin("Agent", "101", "Ravi Patel", "agent1", "11");
        CIDEditProfileActivity screen = open(CIDEditProfileActivity.class);
        // The hidden city spinner never reports its pick, so the hidden station list stays unloaded
        // (position -1): Submit's checks pass with the city preselected from City_Master.
        waitForPick(screen, R.id.spnCity, "Ahmedabad Rural");
        assertEquals("Ravi Patel", text(screen, R.id.edtName));
        assertEquals("9876500101", text(screen, R.id.edtMobile));
        assertEquals("FOP101", text(screen, R.id.edtFOP));
        assertEquals("ravi.patel@example.com", text(screen, R.id.edtEmail));
        assertEquals("agent1", text(screen, R.id.edtUsername));
        assertEquals("agent1", text(screen, R.id.edtPassword));
        assertEquals("12 Station Road, Sanand", text(screen, R.id.edtAddress));

        type(screen, R.id.edtName, "Ravi K Patel");
        type(screen, R.id.edtMobile, "9000000101");
        type(screen, R.id.edtFOP, "FOP777");
        type(screen, R.id.edtEmail, "ravi@example.org");
        type(screen, R.id.edtUsername, "ravi");
        type(screen, R.id.edtAddress, "1 New Road, Sanand");
        pickPhoto(screen, 1);
        // The photo is encoded before submit, and the reopened form must load the same encoding
        // back.
        String photo = screen.encoded;
        CIDEditProfileActivity again = submitAndReopen(screen, CIDEditProfileActivity.class, R.id.EditProfile, "Ravi K Patel", "ravi");
        // The city list loads last, so waiting on it keeps the reads of the reopened form from
        // running too early.
        waitForPick(again, R.id.spnCity, "Ahmedabad Rural");
        assertEquals("Ravi K Patel", text(again, R.id.edtName));
        assertEquals("9000000101", text(again, R.id.edtMobile));
        assertEquals("FOP777", text(again, R.id.edtFOP));
        assertEquals("ravi@example.org", text(again, R.id.edtEmail));
        assertEquals("ravi", text(again, R.id.edtUsername));
        assertEquals("1 New Road, Sanand", text(again, R.id.edtAddress));
        assertEquals(photo, again.encoded);
    }

    @Test
    public void womanEditsProfile() {
        saveLogin("Woman", "401", "Asha Parmar", "woman1", "11");
        CIDEditProfileActivity screen = open(CIDEditProfileActivity.class);
        // The woman's form uses its own city spinner id.
        waitForPick(screen, R.id.spnWomanCity, "Ahmedabad Rural");
        assertEquals("Asha Parmar", text(screen, R.id.edtName));
        assertEquals("9876500401", text(screen, R.id.edtMobile));
        assertEquals("B401", text(screen, R.id.edtBuckleNo));
        assertEquals("woman1", text(screen, R.id.edtUsername));
        assertEquals("woman1", text(screen, R.id.edtPassword));

        type(screen, R.id.edtName, "Asha R Parmar");
        type(screen, R.id.edtMobile, "9000000401");
        type(screen, R.id.edtBuckleNo, "B999");
        type(screen, R.id.edtUsername, "asha");
        pickPhoto(screen, 0);
        String photo = screen.encoded;
        CIDEditProfileActivity again = submitAndReopen(screen, CIDEditProfileActivity.class, R.id.EditProfile, "Asha R Parmar", "asha");
        waitForPick(again, R.id.spnWomanCity, "Ahmedabad Rural");
        assertEquals("Asha R Parmar", text(again, R.id.edtName));
        assertEquals("9000000401", text(again, R.id.edtMobile));
        assertEquals("B999", text(again, R.id.edtBuckleNo));
        assertEquals("asha", text(again, R.id.edtUsername));
        assertEquals(photo, again.encoded);
    }

    @Test
    public void cwpoEditsProfile() {
        saveLogin("CWPO", "202", "Kiran Joshi", "cwpo2", "21");
        CIDEditProfileCWPOActivity screen = open(CIDEditProfileCWPOActivity.class);
        // The station list loads last, so waiting on it means the city spinner is already set.
        waitForPick(screen, R.id.spnPoliceStation, "Kamrej");
        assertEquals("Surat Rural", spinner(screen, R.id.spnCity).getSelectedItem());
        assertEquals("Kiran Joshi", text(screen, R.id.edtName));
        assertEquals("9876500202", text(screen, R.id.edtMobile));
        assertEquals("CW202", text(screen, R.id.edtFOP));
        assertEquals("kiran.joshi@example.com", text(screen, R.id.edtEmail));
        assertEquals("cwpo2", text(screen, R.id.edtUsername));
        assertEquals("cwpo2", text(screen, R.id.edtPassword));
        assertEquals("9 Canal Road, Kamrej", text(screen, R.id.edtAddress));

        type(screen, R.id.edtName, "Kiran M Joshi");
        type(screen, R.id.edtFOP, "CW900");
        type(screen, R.id.edtUsername, "kiran");
        type(screen, R.id.edtAddress, "2 River Road, Kamrej");
        pickPhoto(screen, 1);
        String photo = screen.encoded;
        CIDEditProfileCWPOActivity again = submitAndReopen(screen, CIDEditProfileCWPOActivity.class, R.id.EditProfileCWPO, "Kiran M Joshi", "kiran");
        waitForPick(again, R.id.spnPoliceStation, "Kamrej");
        assertEquals("Kiran M Joshi", text(again, R.id.edtName));
        assertEquals("CW900", text(again, R.id.edtFOP));
        assertEquals("kiran", text(again, R.id.edtUsername));
        assertEquals("2 River Road, Kamrej", text(again, R.id.edtAddress));
        assertEquals(photo, again.encoded);
    }

    @Test
    public void piEditsProfileAndPicksTalukaAndStation() {
        saveLogin("PI", "301", "Arjun Mehta", "pi1", "11");
        CIDEditProfilePIActivity screen = open(CIDEditProfilePIActivity.class);
        waitForPick(screen, R.id.spnPIPolice, "Sanand");
        assertEquals("Sanand", spinner(screen, R.id.spnPITaluka).getSelectedItem());
        assertEquals("Arjun Mehta", text(screen, R.id.edtName));
        assertEquals("9876500301", text(screen, R.id.edtMobile));
        assertEquals("arjun.mehta@example.com", text(screen, R.id.edtEmail));
        assertEquals("pi1", text(screen, R.id.edtUsername));
        assertEquals("pi1", text(screen, R.id.edtPassword));

        // The current adapter is kept so the wait below can tell when the taluka pick has swapped
        // in a new station list.
        Object stations = spinner(screen, R.id.spnPIPolice).getAdapter();
        spinner(screen, R.id.spnPITaluka).setSelection(2);
        waitUntil(() -> spinner(screen, R.id.spnPIPolice).getAdapter() != stations);
        // The new list first shows "Sanand" selected, and position 2 then selects "Dholka".
        waitForPick(screen, R.id.spnPIPolice, "Sanand");
        spinner(screen, R.id.spnPIPolice).setSelection(2);
        waitForPick(screen, R.id.spnPIPolice, "Dholka");
        type(screen, R.id.edtName, "Arjun P Mehta");
        type(screen, R.id.edtUsername, "arjun");
        pickPhoto(screen, 0);
        String photo = screen.encoded;
        CIDEditProfilePIActivity again = submitAndReopen(screen, CIDEditProfilePIActivity.class, R.id.EditProfilePI, "Arjun P Mehta", "arjun");
        waitForPick(again, R.id.spnPIPolice, "Dholka");
        // The reopened form is expected to show the picked station and the matching taluka, both
        // read back from the saved profile.
        assertEquals("Dholka", spinner(again, R.id.spnPITaluka).getSelectedItem());
        assertEquals("Arjun P Mehta", text(again, R.id.edtName));
        assertEquals("arjun", text(again, R.id.edtUsername));
        assertEquals(photo, again.encoded);
    }

    @Test
    public void changedPasswordLogsOutAndTheNewOneLogsIn() {
        // Each row holds a role, an id and a username. The saved name is empty, so waiting on
        // edtName shows the form loaded the name from the service.
        String[][] users = {{"Agent", "101", "agent1"}, {"Woman", "401", "woman1"}, {"CWPO", "201", "cwpo1"}, {"PI", "301", "pi1"}};
        Class<?>[] screens = {CIDEditProfileActivity.class, CIDEditProfileActivity.class, CIDEditProfileCWPOActivity.class, CIDEditProfilePIActivity.class};
        for (int i = 0; i < users.length; i++) {
            // Each pass saves its own login, so the previous pass's logout does not carry over.
            saveLogin(users[i][0], users[i][1], "", users[i][2], "11");
            Activity screen = open(screens[i].asSubclass(Activity.class));
            waitUntil(() -> text(screen, R.id.edtName).length() > 0);
            // Each role gets its own password, from "secret0" to "secret3". Only the agent's (i ==
            // 0) is then tried at login.
            type(screen, R.id.edtPassword, "secret" + i);
            screen.findViewById(R.id.btnSubmit).performClick();
            waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
            // The default here is true, so the check fails whenever isLogin is missing as well as
            // when it is true.
            assertFalse(prefs().getBoolean("isLogin", true));
            CIDLoginActivity login = next(screen, CIDLoginActivity.class);
            if (i == 0) {
                // Logging in with the new password shows the change reached the service.
                login.findViewById(R.id.switchIconViewFFWC).performClick();
                type(login, R.id.edtMobile, "agent1");
                type(login, R.id.edtPassword, "secret0");
                login.findViewById(R.id.btnLogin).performClick();
                waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
                next(login, CIDNavigationActivity.class);
            }
        }
    }

    /** Clears or spoils one field at a time: each shows its message; nothing is posted. */
    private void checkRejects(Activity screen, Object... idValueMessage) {
        // The check waits for the loaded data so the value kept for each field is the loaded one.
        waitUntil(() -> text(screen, R.id.edtName).length() > 0);
        // The arguments come in triples of view id, value to type and expected message. For
        // example (edtMobile, "98765", "Enter 10 digit Mobile No") checks a 5-digit number.
        for (int i = 0; i < idValueMessage.length; i += 3) {
            int id = (Integer) idValueMessage[i];
            String kept = text(screen, id);
            type(screen, id, (String) idValueMessage[i + 1]);
            screen.findViewById(R.id.btnSubmit).performClick();
            assertEquals(idValueMessage[i + 2], toast());
            // Restoring the field leaves only one wrong field per submit, so an earlier field
            // never masks a later message.
            type(screen, id, kept);
        }
        settle();
        // peek does not consume the intent, and null means no submission reached another screen.
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void missingOrMalformedFieldsShowTheirMessageAndPostNothing() {
        // Triples follow the order of the form's checks. A message can appear only while the
        // fields checked before it are valid, which the restore step keeps true.
        Object[] common = {R.id.edtName, "", "Enter Name", R.id.edtMobile, "", "Enter Mobile No",
                R.id.edtMobile, "98765", "Enter 10 digit Mobile No"};
        Object[] login = {R.id.edtUsername, "", "Enter Username", R.id.edtPassword, "", "Enter Password"};
        Object[] email = {R.id.edtEmail, "", "Enter Email", R.id.edtEmail, "ravi@example", "Enter proper email"};
        Object[] codeAndEmail = concat(new Object[]{R.id.edtFOP, "", "Enter FOP Code"}, email);
        Object[] address = {R.id.edtAddress, "", "Enter Address"};

        saveLogin("Agent", "101", "Ravi Patel", "agent1", "11");
        checkRejects(open(CIDEditProfileActivity.class), concat(common, codeAndEmail, login, address));
        saveLogin("Woman", "401", "Asha Parmar", "woman1", "11");
        // The woman's form has no code, email or address checks, but it checks an ID card field.
        checkRejects(open(CIDEditProfileActivity.class), concat(common, new Object[]{R.id.edtBuckleNo, "", "Enter ID Card No"}, login));
        saveLogin("CWPO", "201", "Meena Desai", "cwpo1", "11");
        checkRejects(open(CIDEditProfileCWPOActivity.class), concat(common, codeAndEmail, login, address));
        saveLogin("PI", "301", "Arjun Mehta", "pi1", "11");
        // The PI's form checks the email, but not the code or the address.
        checkRejects(open(CIDEditProfilePIActivity.class), concat(common, email, login));
    }

    private static Object[] concat(Object[]... parts) {
        java.util.List<Object> all = new java.util.ArrayList<>();
        // The arrays are flattened in argument order into one Object[] for the varargs parameter
        // of checkRejects.
        for (Object[] part : parts) all.addAll(java.util.Arrays.asList(part));
        return all.toArray();
    }

    /** The form's copy of the stored photo downloads in the background, so the screen never freezes on it. */
    @Test
    public void profilePhotoIsFetchedOffTheMainThread() {
        List<Thread> fetchers = new CopyOnWriteArrayList<>();
        // ResponseCache.setDefault installs a JVM-wide cache that URLConnection consults on each
        // request. Its get records the calling thread for /Images/ paths and returns null, so the
        // real fetch still goes ahead.
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                if (uri.getPath().startsWith("/Images/")) fetchers.add(Thread.currentThread());
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) {
                // Returning null stores no response, so each screen fetches its photo afresh.
                return null;
            }
        });
        try {
            saveLogin("Agent", "101", "Ravi Patel", "agent1", "11");
            CIDEditProfileActivity agent = open(CIDEditProfileActivity.class);
            // A non-empty encoded field means that screen fetched and encoded its photo.
            waitUntil(() -> agent.encoded.length() > 0);
            saveLogin("CWPO", "201", "Meena Desai", "cwpo1", "11");
            CIDEditProfileCWPOActivity cwpo = open(CIDEditProfileCWPOActivity.class);
            waitUntil(() -> cwpo.encoded.length() > 0);
            saveLogin("PI", "301", "Arjun Mehta", "pi1", "11");
            CIDEditProfilePIActivity pi = open(CIDEditProfilePIActivity.class);
            waitUntil(() -> pi.encoded.length() > 0);
        } finally {
            // The reset sits in finally, so the recording cache is removed even when a wait fails.
            ResponseCache.setDefault(null);
        }
        assertFalse(fetchers.isEmpty());
        // At least one fetch must have been seen, and none of them may have run on the main
        // looper's thread.
        assertFalse(fetchers.contains(Looper.getMainLooper().getThread()));
    }

    /** Picking a taluka reloads the stations; the list on screen stays whole until the new one is set. */
    @Test
    public void shownStationsStayWhileATalukaPickReloadsThem() throws InterruptedException {
        saveLogin("PI", "301", "Arjun Mehta", "pi1", "11");
        CIDEditProfilePIActivity screen = open(CIDEditProfilePIActivity.class);
        waitForPick(screen, R.id.spnPIPolice, "Sanand");
        Spinner stations = spinner(screen, R.id.spnPIPolice);
        int count = stations.getAdapter().getCount();
        spinner(screen, R.id.spnPITaluka).setSelection(2);
        // step the main thread only until the pick starts the reload of the stations
        for (int i = 0; i < 1000 && !"42".equals(screen.TalukaID); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // until the reload's answer reaches the main thread, the shown list stays as it was
        long end = System.currentTimeMillis() + 30000;
        do {
            assertEquals(count, stations.getAdapter().getCount());
            assertEquals("Sanand", stations.getSelectedItem());
            Thread.sleep(20);
        } while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end);
        assertEquals(count, stations.getAdapter().getCount());
        // A busy looper shows the loop ended because the answer was posted, not because of the
        // timeout.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
