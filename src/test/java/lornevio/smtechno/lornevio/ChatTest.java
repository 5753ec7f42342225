package lornevio.smtechno.lornevio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTestBase {

    /**
     * Written to a temp file as the picked audio, then compared byte for byte with what the
     * service serves back, which shows that the upload carries the file's content.
     */
    private static final byte[] CLIP = "\0\0\0\u0018ftyp3gp4 a short voice clip".getBytes();

    @Test
    public void personalChatOfAnAgent() throws Exception {
        saveLogin("Agent", "101", "Ravi Patel", "agent1", "11");
        // The stored row's UserID and UserType match the login, so the thread already holds one
        // message from the office when the screen opens.
        service.personalChat.add(row("UserID", "101", "UserType", "Agent", "Sender", "CID Office", "Type", "Text",
                "Message", "Welcome", "EntryDate", "2024-01-05T10:20:30"));
        // The agent sends its image from the camera; the PI and woman tests below pick theirs from
        // the gallery.
        chatWithOffice(fromDrawer(R.id.PersonalChat, CIDPersonalChatActivity.class), "Ravi Patel", true, service.personalChat);
    }

    @Test
    public void personalChatOfAPI() throws Exception {
        saveLogin("PI", "301", "Arjun Mehta", "pi1", "11");
        service.personalChat.add(row("UserID", "301", "UserType", "PI", "Sender", "CID Office", "Type", "Text",
                "Message", "Welcome", "EntryDate", "2024-01-05T10:20:30"));
        chatWithOffice(fromDrawer(R.id.PersonalChatPI, CIDPersonalChatPIActivity.class), "Arjun Mehta", false, service.personalChat);
    }

    @Test
    public void liveFeedbackOfAWoman() throws Exception {
        saveLogin("Woman", "401", "Asha Parmar", "woman1", "11");
        service.liveFeedback.add(row("UserID", "401", "UserType", "Woman", "Sender", "CID Office", "Type", "Text",
                "Message", "Welcome", "EntryDate", "2024-01-05T10:20:30"));
        chatWithOffice(fromDrawer(R.id.LiveFeedback, CIDLiveFeedbackActivity.class), "Asha Parmar", false, service.liveFeedback);
    }

    @Test
    public void groupChatOfTheAgents() throws Exception {
        saveLogin("Agent", "101", "Ravi Patel", "agent1", "11");
        CIDGroupChatActivity first = fromDrawer(R.id.GroupChat, CIDGroupChatActivity.class);
        // The count is 1 because no group row is stored beforehand, so the list starts empty.
        sendText(first, "Meet at five", 1, "Ravi Patel");
        sendImage(first, 2, true);
        first.onBackPressed();

        // A second agent of the same station logs in and must see the first agent's messages on
        // the receiving side.
        saveLogin("Agent", "102", "Suresh Shah", "agent2", "11");
        CIDGroupChatActivity second = fromDrawer(R.id.GroupChat, CIDGroupChatActivity.class);
        // Row 0 is the first agent's text and row 1 is its image.
        View text = row(second, 2, 0);
        assertTrue(shown(text, R.id.Receiver_Bubble_Layout));
        assertEquals("Meet at five", text(text, R.id.Receiver_Text));
        assertEquals("Ravi Patel", text(text, R.id.Receiver_User_Name));
        assertTrue(shown(row(second, 2, 1), R.id.Receiver_Bubble_Image_Layout));
        // The second agent's audio makes the third row, and its upload is looked up in the group
        // chat store.
        sendAudio(second, 3, service.groupChat);
        second.onBackPressed();
    }

    @Test
    public void groupChatOfAPIAndTheWomenOfHisStation() throws Exception {
        // A message from station 21 is stored first; the woman of station 11 still sees a one-row
        // list after her send, so messages from other stations are not listed.
        service.piMpvChat.add(row("PoliceStationID", "21", "UserID", "403", "UserType", "Woman", "Name", "Nisha Chauhan",
                "Type", "Text", "Message", "Another station", "EntryDate", "2024-01-05T10:20:30"));
        saveLogin("Woman", "401", "Asha Parmar", "woman1", "11");
        CIDGroupChatPIActivity woman = fromDrawer(R.id.GroupChatPI, CIDGroupChatPIActivity.class);
        sendText(woman, "Need a van", 1, "Asha Parmar");
        woman.onBackPressed();

        saveLogin("PI", "301", "Arjun Mehta", "pi1", "11");
        CIDGroupChatPIActivity pi = fromDrawer(R.id.GroupChatPI, CIDGroupChatPIActivity.class);
        View asked = row(pi, 1, 0);
        assertTrue(shown(asked, R.id.Receiver_Bubble_Layout));
        assertEquals("Need a van", text(asked, R.id.Receiver_Text));
        assertEquals("Asha Parmar", text(asked, R.id.Receiver_User_Name));
        // The PI's own messages carry the name PI rather than his login name.
        sendText(pi, "Van sent", 2, "PI");
        sendImage(pi, 3, false);
        pi.onBackPressed();

        saveLogin("Woman", "401", "Asha Parmar", "woman1", "11");
        woman = fromDrawer(R.id.GroupChatPI, CIDGroupChatPIActivity.class);
        // Row 0 is her own question, so the PI's answer is row 1 and his image is row 2.
        View answer = row(woman, 3, 1);
        assertTrue(shown(answer, R.id.Receiver_Bubble_Layout));
        assertEquals("Van sent", text(answer, R.id.Receiver_Text));
        assertEquals("PI", text(answer, R.id.Receiver_User_Name));
        assertTrue(shown(row(woman, 3, 2), R.id.Receiver_Bubble_Image_Layout));
        woman.onBackPressed();
    }

    @Test
    public void threadsOfTheOtherUserTypesShowOnTheirSides() {
        // A non-empty fifth field selects live feedback, so this covers a woman and a CWPO in
        // personal chat and an agent and a CWPO in live feedback.
        String[][] users = {{"Woman", "401", "Asha Parmar", "woman1", ""}, {"CWPO", "201", "Meena Desai", "cwpo1", ""},
                {"Agent", "101", "Ravi Patel", "agent1", "feedback"}, {"CWPO", "201", "Meena Desai", "cwpo1", "feedback"}};
        for (String[] user : users) {
            saveLogin(user[0], user[1], user[2], user[3], "11");
            boolean feedback = !user[4].isEmpty();
            (feedback ? service.liveFeedback : service.personalChat).add(row("UserID", user[1], "UserType", user[0],
                    "Sender", "CID Office", "Type", "Text", "Message", "Welcome", "EntryDate", "2024-01-05T10:20:30"));
            Activity screen = feedback ? fromDrawer(R.id.LiveFeedback, CIDLiveFeedbackActivity.class)
                    : fromDrawer(R.id.PersonalChat, CIDPersonalChatActivity.class);
            // The office's welcome must sit on the receiving side for every one of these user
            // types.
            assertTrue(shown(row(screen, 1, 0), R.id.Receiver_Bubble_Layout));
            sendText(screen, "Hello office", 2, user[2]);
            screen.onBackPressed();
        }
    }

    /** The office's message shows on the other side; an empty box sends nothing; text, an image and audio are sent. */
    private void chatWithOffice(Activity screen, String name, boolean camera, List<Map<String, Object>> store) throws Exception {
        View office = row(screen, 1, 0);
        assertTrue(shown(office, R.id.Receiver_Bubble_Layout));
        assertEquals("Welcome", text(office, R.id.Receiver_Text));
        assertEquals("CID Office", text(office, R.id.Receiver_User_Name));
        // Only the time part of EntryDate is shown as the message time.
        assertEquals("10:20:30", text(office, R.id.Receiver_UserMsgTime));
        // Send is tapped with an empty box; the next step still expects two rows, which shows that
        // nothing was added.
        screen.findViewById(R.id.btnSendMSG).performClick();
        // The count is 2 after the welcome; the image and audio below make 3 and 4.
        sendText(screen, "Hello office", 2, name);
        sendImage(screen, 3, camera);
        sendAudio(screen, 4, store);
        screen.onBackPressed();
    }

    /**
     * Opens the navigation screen, taps the drawer item and follows the screen it starts; next
     * fails if that is a different screen.
     */
    private <T extends Activity> T fromDrawer(int item, Class<T> screen) {
        CIDNavigationActivity home = open(CIDNavigationActivity.class);
        home.findViewById(item).performClick();
        return next(home, screen);
    }

    /**
     * Builds a row from key, value pairs; an odd number of arguments throws on the last key.
     */
    private static Map<String, Object> row(String... keysAndValues) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) row.put(keysAndValues[i], keysAndValues[i + 1]);
        return row;
    }

    /** Waits until the list shows this many messages and returns the row at the position (oldest first). */
    private View row(Activity screen, int count, int position) {
        ListView list = screen.findViewById(R.id.LV_Chat_List);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        // getView with no recycled view builds a new row for the position from the adapter's data,
        // whether or not the list has drawn it.
        return list.getAdapter().getView(position, null, list);
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void sendText(Activity screen, String message, int count, String name) {
        TextView box = screen.findViewById(R.id.ChatMSG);
        box.setText(message);
        screen.findViewById(R.id.btnSendMSG).performClick();
        // The newest message is at the last position, count - 1.
        View row = row(screen, count, count - 1);
        assertTrue(shown(row, R.id.Sender_Bubble_Layout));
        assertEquals(message, text(row, R.id.Sender_Text));
        assertEquals(name, text(row, R.id.Sender_User_Name));
        // A send that went through clears the box.
        assertEquals("", box.getText().toString());
    }

    /** Takes a photo or picks one from the gallery, sends it from the preview and opens it enlarged. */
    private void sendImage(Activity screen, int count, boolean camera) throws Exception {
        screen.findViewById(R.id.btnSendImages).performClick();
        // Item 1 opens the camera and item 0 the gallery, as the actions asserted below confirm.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 1 : 0);
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
            // The camera returns a 40 x 30 bitmap in the data extra.
            result.putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        } else {
            assertEquals(Intent.ACTION_PICK, request.getAction());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", png);
            result.setData(Uri.parse("content://gallery.picker/images/5"));
            // Opening the picked address yields a registered stream holding a 60 x 40 PNG.
            shadowOf(screen.getContentResolver()).registerInputStream(result.getData(), new ByteArrayInputStream(png.toByteArray()));
        }
        // Delivers the result to the screen as if the camera or gallery had returned it.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        ImageView picture = preview.findViewById(R.id.viewImage);
        // The camera bitmap keeps its 40 px width, while the 60 px gallery image is expected at
        // 150 px in the preview.
        assertEquals(camera ? 40 : 150, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        preview.findViewById(R.id.btnSend).performClick();

        View row = row(screen, count, count - 1);
        assertTrue(shown(row, R.id.Sender_Bubble_Image_Layout));
        // Waits for Glide to load the sent image from the service before tapping it.
        loaded(row.findViewById(R.id.Sender_Image));
        row.findViewById(R.id.Sender_Image).performClick();
        Dialog enlarged = ShadowDialog.getLatestDialog();
        // Tapping the sent image opens a second dialog, not the preview again.
        assertNotSame(preview, enlarged);
        assertTrue(enlarged.isShowing());
        loaded(enlarged.findViewById(R.id.viewImage));
    }

    /** Waits until Glide shows the image served at the row's address (a failed load keeps the placeholder). */
    private void loaded(ImageView view) {
        waitUntil(() -> view.getDrawable() instanceof GlideBitmapDrawable);
    }

    /** Picks an audio file, which is sent at once, and plays it from its address on tap. */
    private void sendAudio(Activity screen, int count, List<Map<String, Object>> store) throws Exception {
        File clip = File.createTempFile("clip", ".3gp");
        Files.write(clip.toPath(), CLIP);
        Uri uri = Uri.parse("content://audio.picker/audio/7"); // found on disk through its DATA column
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Audio.Media.DATA));
        // One row whose DATA value is the temp file's path, so the screen can read the clip from
        // disk.
        cursor.setResults(new Object[][] {{clip.getPath()}});
        shadowOf(screen.getContentResolver()).setCursor(uri, cursor);
        screen.findViewById(R.id.btnAudio).performClick();
        // Item 0 of the audio dialog starts the picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));

        View row = row(screen, count, count - 1);
        assertTrue(shown(row, R.id.Sender_Bubble_Audio_Layout));
        // The service keeps the uploaded file's name in the Message of the newest stored row;
        // prefixed with UserImage_URL, it gives the address the clip is served from.
        String address = new URL().UserImage_URL + store.get(store.size() - 1).get("Message");
        try (InputStream in = new java.net.URL(address).openStream()) {
            assertArrayEquals(CLIP, in.readAllBytes());
        }
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each player's shadow as it is created, so the first player made by the tap is
        // players.get(0).
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Registers the address with a 1000 ms duration and no preparation delay, so the shadow
        // player can prepare it at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address), new ShadowMediaPlayer.MediaInfo(1000, 0));
        row.findViewById(R.id.Sender_UserAudio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tapped clip is playing from the service's address.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void tappingAnotherAudioStopsTheOneBefore() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The four chats from audioInEachChat, each giving the button of the user's own clip
        // first.
        for (View[] audios : audioInEachChat(0, players)) {
            players.clear();
            audios[0].performClick();
            // Tapping the second clip must end the first player and start a new one.
            audios[1].performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        }
    }

    @Test
    public void audioOnASlowNetworkLeavesTheScreenFree() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Here every clip takes 3000 ms to prepare.
        for (View[] audios : audioInEachChat(3000, players)) {
            players.clear();
            long tapped = SystemClock.uptimeMillis();
            audios[1].performClick();
            // The simulated clock has not moved, so the tap returned without waiting out the load.
            assertEquals(tapped, SystemClock.uptimeMillis());
            // The player has started once 3000 ms of simulated time have passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        }
    }

    /**
     * Opens the personal chat and group chat of an agent and the station chat of a woman and of her PI, each
     * with an audio message of the user's own and one from another; returns their play buttons in that order.
     * Each clip takes the given time to load, and each new player goes into the list given.
     */
    private List<View[]> audioInEachChat(int loading, List<ShadowMediaPlayer> players) {
        String[] clips = {"Chat/own.3gp", "Chat/other.3gp"};
        for (String clip : clips) {
            // Both clip addresses get the given preparation delay, and they are the same in every
            // chat.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new URL().UserImage_URL + clip), new ShadowMediaPlayer.MediaInfo(1000, loading));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // In each chat one clip is stored at 10:20:30 and the other at 10:21:30, so the older one
        // is row 0.
        service.personalChat.add(row("UserID", "101", "UserType", "Agent", "Sender", "Ravi Patel", "Type", "Audio",
                "Message", clips[0], "EntryDate", "2024-01-05T10:20:30"));
        service.personalChat.add(row("UserID", "101", "UserType", "Agent", "Sender", "CID Office", "Type", "Audio",
                "Message", clips[1], "EntryDate", "2024-01-05T10:21:30"));
        service.groupChat.add(row("UserID", "101", "UserType", "Agent", "Name", "Ravi Patel", "Type", "Audio",
                "Message", clips[0], "EntryDate", "2024-01-05T10:20:30"));
        service.groupChat.add(row("UserID", "102", "UserType", "Agent", "Name", "Suresh Shah", "Type", "Audio",
                "Message", clips[1], "EntryDate", "2024-01-05T10:21:30"));
        // Both rows belong to station 11, the station that saveLogin below gives each user.
        service.piMpvChat.add(row("PoliceStationID", "11", "UserID", "401", "UserType", "Woman", "Name", "Asha Parmar",
                "Type", "Audio", "Message", clips[0], "EntryDate", "2024-01-05T10:20:30"));
        service.piMpvChat.add(row("PoliceStationID", "11", "UserID", "301", "UserType", "PI", "Name", "PI",
                "Type", "Audio", "Message", clips[1], "EntryDate", "2024-01-05T10:21:30"));
        List<View[]> audios = new ArrayList<>();
        saveLogin("Agent", "101", "Ravi Patel", "agent1", "11");
        audios.add(audios(fromDrawer(R.id.PersonalChat, CIDPersonalChatActivity.class), 0));
        audios.add(audios(fromDrawer(R.id.GroupChat, CIDGroupChatActivity.class), 0));
        saveLogin("Woman", "401", "Asha Parmar", "woman1", "11");
        // The woman posted the older clip, so her own clip is row 0.
        audios.add(audios(fromDrawer(R.id.GroupChatPI, CIDGroupChatPIActivity.class), 0));
        saveLogin("PI", "301", "Arjun Mehta", "pi1", "11");
        // The PI posted the later clip, so his own clip is row 1.
        audios.add(audios(fromDrawer(R.id.GroupChatPI, CIDGroupChatPIActivity.class), 1));
        return audios;
    }

    /** The play buttons of the user's own audio, at the given row, and of the other one. */
    private View[] audios(Activity screen, int own) {
        // The user's own clip shows on the sender side and the other on the receiver side; with
        // rows 0 and 1, 1 - own is the other row.
        return new View[] {row(screen, 2, own).findViewById(R.id.Sender_UserAudio),
                row(screen, 2, 1 - own).findViewById(R.id.Receiver_UserAudio)};
    }

    /**
     * Runs in parallel with SCREENS and ITEMS: index i gives the login, the chat screen and its
     * drawer item. thread and poll map index 2 to live feedback and the rest to personal chat.
     */
    private static final String[][] USERS = {{"Agent", "101", "Ravi Patel", "agent1"}, {"PI", "301", "Arjun Mehta", "pi1"},
            {"Woman", "401", "Asha Parmar", "woman1"}};
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(CIDPersonalChatActivity.class,
            CIDPersonalChatPIActivity.class, CIDLiveFeedbackActivity.class);
    private static final int[] ITEMS = {R.id.PersonalChat, R.id.PersonalChatPI, R.id.LiveFeedback};

    @Test
    public void sendingWhilePollingKeepsOnePollingChain() throws Exception {
        // In each of the three personal screens, two sends in a row must not start a second
        // polling chain.
        for (int i = 0; i < 3; i++) {
            Activity screen = chatOf(i);
            sendText(screen, "One", 2, USERS[i][2]);
            sendText(screen, "Two", 3, USERS[i][2]);
            assertEquals(1, chains(poll(i)));
            screen.onBackPressed();
        }
        saveLogin("Agent", "101", "Ravi Patel", "agent1", "11");
        CIDGroupChatActivity group = fromDrawer(R.id.GroupChat, CIDGroupChatActivity.class);
        // The group chat has no stored welcome, so its counts start at 1.
        sendText(group, "One", 1, "Ravi Patel");
        sendText(group, "Two", 2, "Ravi Patel");
        assertEquals(1, chains("Get_Group_Chat"));
        group.onBackPressed();
    }

    @Test
    public void aSendThatCannotGoKeepsItsButtonAndAFailedFetchKeepsPolling() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        for (int i = 0; i < 3; i++) {
            Activity screen = chatOf(i);
            TextView box = screen.findViewById(R.id.ChatMSG);
            View send = screen.findViewById(R.id.btnSendMSG);
            box.setText("Hello office");
            // With no active network the send does nothing and the button stays enabled.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            send.performClick();
            assertTrue(send.isEnabled());
            shadowOf(connectivity).setActiveNetworkInfo(online);
            URL.Host = "http://127.0.0.1:1/"; // nothing answers there: the send and the next fetch fail
            send.performClick();
            // The button comes back once the failed request ends.
            waitUntil(send::isEnabled);
            assertEquals("Message not sent", toast());
            // The unsent text stays in the box for another try.
            assertEquals("Hello office", box.getText().toString());
            // Lets the fetch against the unreachable host fail as well.
            settle();
            URL.Host = service.root();
            fromOffice(i, "Are you there?", "2024-01-05T10:25:00");
            // Three seconds of simulated time let a later poll reach the restored service; the
            // office message showing up proves that polling went on after the failure.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals("Are you there?", text(row(screen, 2, 1), R.id.Receiver_Text));
            screen.onBackPressed();
        }
    }

    @Test
    public void anAudioClipWithoutAFilePathIsNotSent() {
        for (int i = 0; i < 3; i++) {
            Activity screen = chatOf(i);
            // The thread's size before the two attempts, which must not change.
            int stored = thread(i).size();
            Uri gone = Uri.parse("content://audio.picker/audio/8"); // the picker's provider gives no cursor
            Uri recorded = Uri.parse("content://audio.recorder/audio/9");
            RoboCursor noPath = new RoboCursor();
            noPath.setColumnNames(Arrays.asList(MediaStore.Audio.Media.DATA));
            // The recorder's cursor has a DATA column whose value is null.
            noPath.setResults(new Object[][] {{null}});
            shadowOf(screen.getContentResolver()).setCursor(recorded, noPath);
            // Item 0 returns the address that has no cursor and item 1 the one whose path is null;
            // neither may send anything.
            for (int item = 0; item < 2; item++) {
                screen.findViewById(R.id.btnAudio).performClick();
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
                Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
                shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(item == 0 ? gone : recorded));
            }
            settle();
            // The list is read under the service's lock, the same lock that fromOffice and calls
            // take.
            synchronized (service) {
                assertEquals(stored, thread(i).size());
            }
            screen.onBackPressed();
        }
    }

    @Test
    public void aChatScreenLeftPollsNoMoreUntilItShowsAgain() throws Exception {
        for (int i = 0; i < 3; i++) {
            login(i);
            // Built through a controller so the test can pause, stop and restart the same screen.
            ActivityController<? extends Activity> chat = Robolectric.buildActivity(SCREENS.get(i)).setup();
            row(chat.get(), 1, 0);
            chat.pause().stop();
            // While paused and stopped, the screen must make no poll calls.
            assertEquals(0, chains(poll(i)));
            fromOffice(i, "Are you there?", "2024-01-05T10:25:00");
            // Back in front, the screen fetches again and shows the message added while it was
            // hidden.
            chat.restart().resume();
            assertEquals("Are you there?", text(row(chat.get(), 2, 1), R.id.Receiver_Text));
            chat.pause().stop().destroy();
        }
    }

    /** Logs in user i with the office's welcome in the thread. */
    private void login(int i) {
        saveLogin(USERS[i][0], USERS[i][1], USERS[i][2], USERS[i][3], "11");
        fromOffice(i, "Welcome", "2024-01-05T10:20:30");
    }

    /** Opens user i's chat from the drawer, once the welcome shows. */
    private Activity chatOf(int i) {
        login(i);
        Activity screen = fromDrawer(ITEMS[i], SCREENS.get(i));
        // Waits for the welcome, so the screen's first fetch is done before the test acts.
        row(screen, 1, 0);
        return screen;
    }

    private void fromOffice(int i, String message, String time) {
        // Added under the service's lock, the same lock that calls takes while counting.
        synchronized (service) {
            thread(i).add(row("UserID", USERS[i][1], "UserType", USERS[i][0], "Sender", "CID Office", "Type", "Text",
                    "Message", message, "EntryDate", time));
        }
    }

    private List<Map<String, Object>> thread(int i) {
        return i == 2 ? service.liveFeedback : service.personalChat;
    }

    private static String poll(int i) {
        return i == 2 ? "Get_LiveFeedback" : "Get_Personal_Chat";
    }

    /** How many polling chains run: once every reply is in, each chain reads its own and asks once more. */
    private int chains(String method) throws InterruptedException {
        // Idling and a 500 ms sleep let every pending reply arrive. The second idle lets each
        // chain handle its reply and send one more request, so the difference equals the number of
        // chains: for example 1 for one chain and 0 for a stopped screen.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        int before = calls(method);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        return calls(method) - before;
    }

    private int calls(String method) {
        synchronized (service) {
            // Returns zero for a method that was never called.
            return service.calls.getOrDefault(method, 0);
        }
    }
}
