/*
 * Robolectric tests of the information screens reached from the drawer: circulars and their PDF
 * view, FAQ, contact lists, missing-person reports, about and the dashboard. The fromDrawer helper
 * opens home and follows a drawer entry. The rows helper waits until a list has both loaded its
 * data and laid out its children. The pick helper fills date fields through the real date picker.
 * The circular and missing-person tests check both what the screens show and what is sent to or
 * read from the shared service.
 */
package lornevio.smtechno.lornevio;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Map;

import standin.StandInService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoTest extends AppTestBase {

    /** Opens home for the saved login, taps the drawer entry and opens the screen it starts. */
    private <T extends Activity> T fromDrawer(int entry, Class<T> screen) {
        CIDNavigationActivity home = open(CIDNavigationActivity.class);
        home.findViewById(entry).performClick();
        return next(home, screen);
    }

    /** Waits until the list shows the given number of rows. */
    private RecyclerView rows(Activity screen, int id, int count) {
        RecyclerView list = screen.findViewById(id);
        // The child count must match too, so that getChildAt on the returned list finds laid-out
        // rows and not null.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shows(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window for views whose text matches, which lets tests check for a
        // word without knowing its view id.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** Taps a date field, sets the day in its picker and presses OK. */
    private static void pick(Activity screen, int field, LocalDate day) {
        screen.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at zero, so the month is lowered by one.
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the date-set callback that writes the field before it is
        // read back.
        shadowOf(Looper.getMainLooper()).idle();
        // The field must hold the date in dd-MM-yyyy form. For example, the fifth of March of some
        // year reads "05-03-" followed by the year.
        assertEquals(day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), ((EditText) screen.findViewById(field)).getText().toString());
    }

    @Test
    public void circularsShowForEveryUserTypeAndATapMarksReadAndOpensThePdf() {
        String[][] logins = {{"Agent", "101", "agent1"}, {"Woman", "401", "woman1"}, {"CWPO", "201", "cwpo1"}, {"PI", "301", "pi1"}};
        CIDCircularActivity screen = null;
        // Every user type sees the same three circulars, with the first row's expiry shown as
        // today's date in ISO form.
        for (String[] login : logins) {
            saveLogin(login[0], login[1], login[2], login[2], "11");
            screen = fromDrawer(R.id.Circular, CIDCircularActivity.class);
            View first = rows(screen, R.id.recycler, 3).getChildAt(0);
            assertEquals("Night patrol schedule", text(first, R.id.txtTitle));
            assertEquals(LocalDate.now().toString(), text(first, R.id.txtExpiryDate));
        }
        ((RecyclerView) screen.findViewById(R.id.recycler)).getChildAt(1).performClick();
        Intent pdf = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewPDFActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("2", pdf.getStringExtra("ID"));
        assertEquals("circular_2.pdf", pdf.getStringExtra("PDF"));
        waitUntil(() -> "Read".equals(toast()));
    }

    @Test
    public void dateRangeFiltersClearResetsAndAnEmptyRangeShowsNoData() {
        saveLogin("Agent", "101", "Ravi Patel", "agent1", "11");
        CIDCircularActivity screen = open(CIDCircularActivity.class);
        rows(screen, R.id.recycler, 3);
        LocalDate today = LocalDate.now();
        // A range from fifteen days back to today keeps two of the three circulars.
        pick(screen, R.id.edtFromDate, today.minusDays(15));
        pick(screen, R.id.edtToDate, today);
        screen.findViewById(R.id.imgSearch).performClick();
        rows(screen, R.id.recycler, 2);

        // Clearing puts the hint text back in the fields and reloads the full list of three.
        screen.findViewById(R.id.imgClose).performClick();
        assertEquals("From Date", ((EditText) screen.findViewById(R.id.edtFromDate)).getText().toString());
        rows(screen, R.id.recycler, 3);

        pick(screen, R.id.edtFromDate, today.minusDays(100));
        pick(screen, R.id.edtToDate, today.minusDays(50));
        screen.findViewById(R.id.imgSearch).performClick();
        // A range with no matches shows a toast, removes the adapter and resets the To field to
        // its hint.
        waitUntil(() -> "No data found".equals(toast()));
        assertNull(((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter());
        assertEquals("To Date", ((EditText) screen.findViewById(R.id.edtToDate)).getText().toString());
    }

    @Test
    public void pdfScreenLoadsTheCircularFileFromTheServiceAndGoesBack() throws Exception {
        saveLogin("Woman", "401", "Asha Parmar", "woman1", "11");
        CIDCircularActivity screen = open(CIDCircularActivity.class);
        rows(screen, R.id.recycler, 3).getChildAt(0).performClick();
        ViewPDFActivity pdf = next(screen, ViewPDFActivity.class);
        String address = shadowOf((WebView) pdf.findViewById(R.id.webView)).getLastLoadedUrl();
        // The PDF screen loads the file from the service's Circulars folder by the name it was
        // given.
        assertEquals(service.root() + "Circulars/circular_1.pdf", address);
        try (InputStream in = new java.net.URL(address).openStream()) {
            // Reading the first four bytes from the service and getting the PDF file signature
            // shows that the URL points at a real PDF. ISO-8859-1 maps each byte to one character.
            assertEquals("%PDF", new String(in.readNBytes(4), StandardCharsets.ISO_8859_1));
        }
        // The action-bar home button leads back to the circular list.
        shadowOf(pdf).clickMenuItem(android.R.id.home);
        next(pdf, CIDCircularActivity.class);
    }

    @Test
    public void faqShowsQuestionsAndAnswers() {
        saveLogin("CWPO", "201", "Meena Desai", "cwpo1", "11");
        CIDFAQActivity screen = fromDrawer(R.id.FAQ, CIDFAQActivity.class);
        View first = rows(screen, R.id.recyclerFAQ, 3).getChildAt(0);
        // The FAQ rows add "Question: " and "Answer: " prefixes to the stored text.
        assertEquals("Question: How do I accept a task?", text(first, R.id.txtQue));
        assertEquals("Answer: Open Entry Task, pick the day and tap Accept on the task.", text(first, R.id.txtAns));
    }

    @Test
    public void contactsOfEachKindAndTheFirstTapOnOneOpensTheDialer() {
        saveLogin("PI", "301", "Arjun Mehta", "pi1", "11");
        CIDVCPInfoActivity screen = fromDrawer(R.id.VCPInfo, CIDVCPInfoActivity.class);
        Spinner kinds = screen.findViewById(R.id.spnType);
        ListView list = screen.findViewById(R.id.lsInfos);
        String[][] firsts = {{"Sanand Police Station", "2717222100"}, {"Red Cross Blood Bank", "7926580100"},
                {"Community Health Centre Sanand", "2717222300"}, {"Sanand Fire Station", "2717222101"}};
        for (int i = 0; i < firsts.length; i++) {
            // Each spinner position selects one kind of contact. The wait also checks the first
            // name, so a list still showing the previous kind does not pass.
            kinds.setSelection(i);
            String[] contact = firsts[i];
            waitUntil(() -> list.getChildCount() == 2 && contact[0].equals(text(list.getChildAt(0), R.id.tvPoliceNameWithNumber)));
            assertEquals(contact[1], text(list.getChildAt(0), R.id.tvPoliceNameNumber));
        }
        // After the loop the fourth kind is selected, so the tap dials its first number. The shown
        // number gets a +91 prefix and is sent as a tel: view intent.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:+912717222101", dial.getDataString());
    }

    @Test
    public void missingPersonsShowAndAReportIsSentAndKept() {
        saveLogin("Agent", "101", "Ravi Patel", "agent1", "11");
        CIDMissPersonActivity screen = fromDrawer(R.id.MissPerson, CIDMissPersonActivity.class);
        View second = rows(screen, R.id.recycler_view, 3).getChildAt(1);
        assertEquals("Name: Pooja Thakor", text(second, R.id.txtName));
        assertEquals("Address: Gandhi Chowk, Dholka", text(second, R.id.txtAddress));
        assertEquals("Age: 16", text(second, R.id.txtAge));
        // The photo is loaded through Glide, and the wait holds until the drawable Glide produces
        // has been set.
        ImageView photo = second.findViewById(R.id.imgMissing);
        waitUntil(() -> photo.getDrawable() instanceof GlideDrawable);

        second.performClick();
        CIDShowPersonActivity report = next(screen, CIDShowPersonActivity.class);
        // Submitting with the field empty is refused at once with a toast, before anything is
        // sent.
        report.findViewById(R.id.btnSub).performClick();
        assertEquals("Enter Address", toast());
        ((EditText) report.findViewById(R.id.edtTown)).setText("Seen near Dholka market");
        report.findViewById(R.id.btnSub).performClick();
        waitUntil(() -> "Report added Successfully".equals(toast()));
        next(report, CIDMissPersonActivity.class);
        // The service keeps the report under the tapped person's ID, "2" for the second row, with
        // the typed text stored as HomeTown.
        assertEquals(1, service.missingPersonReports.size());
        Map<String, Object> kept = service.missingPersonReports.get(0);
        assertEquals("2", kept.get("MissingPersonID"));
        assertEquals("Seen near Dholka market", kept.get("HomeTown"));
    }

    @Test
    public void aboutFromTheDrawerNamesTheAppAndGoesBackHome() {
        saveLogin("Woman", "401", "Asha Parmar", "woman1", "11");
        CIDAboutDeveloperActivity about = fromDrawer(R.id.AboutDeveloper, CIDAboutDeveloperActivity.class);
        // The about screen must show the app's name somewhere in its window.
        assertTrue(shows(about, "Lornevio"));
        shadowOf(about).clickMenuItem(android.R.id.home);
        next(about, CIDNavigationActivity.class);
    }

    @Test
    public void dashboardIsInTheManifestAndOpens() throws Exception {
        CIDDashboardActivity screen = open(CIDDashboardActivity.class);
        // getActivityInfo throws when the activity is not declared in the manifest, which is the
        // manifest check this test relies on.
        screen.getPackageManager().getActivityInfo(new ComponentName(screen, CIDDashboardActivity.class), 0);
        assertTrue(shows(screen, "Dashboard"));
    }

    @Test
    public void aFromDateInALaterMonthWithALowerDayIsRefused() {
        saveLogin("Agent", "101", "Ravi Patel", "agent1", "11");
        CIDCircularActivity screen = open(CIDCircularActivity.class);
        rows(screen, R.id.recycler, 3);
        // The from date is in a later month but on a lower day than the to date, so the refusal
        // shows that the comparison looks at the month and not only the day.
        pick(screen, R.id.edtFromDate, LocalDate.of(2024, 3, 5));
        pick(screen, R.id.edtToDate, LocalDate.of(2024, 2, 20));
        screen.findViewById(R.id.imgSearch).performClick();
        assertEquals("From date should not be greater than to date", toast());
    }

    @Test
    public void aReportWithNoServiceSaysNotAdded() {
        saveLogin("Agent", "101", "Ravi Patel", "agent1", "11");
        // The report screen is built directly with the PersonID extra that the list would
        // otherwise pass.
        CIDShowPersonActivity report = Robolectric.buildActivity(CIDShowPersonActivity.class,
                new Intent().putExtra("PersonID", "2")).setup().get();
        ((EditText) report.findViewById(R.id.edtTown)).setText("Seen near Dholka market");
        // Stopping the service before submitting makes the request fail, which must produce the
        // "Not added" toast.
        service.stop();
        report.findViewById(R.id.btnSub).performClick();
        waitUntil(() -> "Not added".equals(toast()));
        // A new service is started and stored in the shared field, so later use of the field
        // reaches a running service.
        service = StandInService.start(0);
    }
}
