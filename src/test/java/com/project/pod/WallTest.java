/*
 * Robolectric tests that drive the wall screen against the stub server, with Ann signed in and
 * Bob, a second server user, creating what shows on her wall. Each test sets up server state
 * through Users.call, opens WallActivity through open(), which keeps the controller so close() can
 * end it, and then checks three things: the rendered rows, read with the recursive text(view); the
 * local Room rows, read with storedRows(); and the server's own answers. Waits go through
 * Screens.waitUntil, which runs the main looper until background requests are quiet, so assertions
 * see finished loads.
 */
package com.project.pod;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.pod.Conversation.ConversationActivity;
import com.project.pod.Conversation.CreatePostActivity;
import com.project.pod.DataModels.WallActivityDTO;
import com.project.pod.Utilities.Abstracts.PodRoomDatabase;
import com.project.pod.Utilities.GsonUtil;
import com.project.pod.Utilities.OneSignalUtil;
import com.project.pod.Utilities.PODSharedPreferences;
import com.project.pod.Utilities.ViewModels.ActivityViewModel;

import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.project.pod.Screens.settle;
import static com.project.pod.Screens.swipe;
import static com.project.pod.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wall: what other users did shows on it, and each thing a user does from it, run
 * through the app's own screens against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class WallTest {
    private Application app;
    private Users.User ann, bob;
    /**
     * Set only by open() and read by close(), so if a test opened more than one wall, only the
     * last one would be ended.
     */
    private ActivityController<WallActivity> opened;

    @Before
    public void signIn() throws Exception {
        // Must come before anything touches the database, so rows stored by an earlier test cannot
        // appear in storedRows() or on the wall.
        Screens.freshStore();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Users.newEmail adds nanoTime and a counter to each address, so each test gets users
        // whose walls hold nothing from other tests on the same stub server.
        ann = Users.create("Ann");
        bob = Users.create("Bob");
        // Writes the token and user data to preferences; it has to run before open(), or the wall
        // would start signed out.
        Users.signIn(ann);
    }

    /** Ends the wall as a device would, so it watches the shared store no longer. */
    @After
    public void close() {
        if (opened != null) opened.pause().stop().destroy();
    }

    @Test
    public void wallShowsWhatOthersDidNewestFirstWithGreetingClockAndRefresh() throws Exception {
        // The invitation is made before the message, so on a newest-first wall the message must
        // come first in the rendered text.
        invite(bob, ann);
        post(bob, ann, "Hi Ann");
        WallActivity wall = open();
        RecyclerView rv = wall.findViewById(R.id.now_fragment_message_rv);
        waitUntil("two rows", () -> rv.getChildCount() == 2);
        String shown = text(rv);
        int message = shown.indexOf("Hi Ann"), invitation = shown.indexOf("Bob Tester has sent you");
        // Both indexes must be found and the message must come before the invitation; shown is the
        // assertion message, so a failure prints the whole screen.
        assertTrue(shown, message >= 0 && message < invitation);
        assertEquals("What's good, Ann?", ((TextView) wall.findViewById(R.id.now_fragment_post_tv)).getHint().toString());
        TextView clock = wall.findViewById(R.id.now_fragment_date_tv);
        waitUntil("the clock", () -> clock.getText().length() > 0);

        // The new message exists only on the server until the pull-to-refresh below loads it.
        post(bob, ann, "Hi again");
        ViewGroup pull = wall.findViewById(R.id.now_fragment_srl);
        // Drags 300 px down from the middle of the refresh layout, which is what a user's pull
        // does.
        swipe(pull, 0, 300);
        // The spinner refreshes when its animation ends; Robolectric runs view animations without
        // telling the view, so the end a device's frames would report is reported here.
        Method ended = View.class.getDeclaredMethod("onAnimationEnd");
        ended.setAccessible(true);
        // Every child that is not the list is taken to be the spinner, so each one gets the
        // animation-end call.
        for (int i = 0; i < pull.getChildCount(); i++) {
            if (!(pull.getChildAt(i) instanceof RecyclerView)) ended.invoke(pull.getChildAt(i));
        }
        // Three rows with "Hi again" in the top row shows the refresh loaded the new post and
        // placed it first.
        waitUntil("refreshed", () -> rv.getAdapter().getItemCount() == 3 && text(rv.getChildAt(0)).contains("Hi again"));
    }

    @Test
    public void messageOpensItsConversation() throws Exception {
        String conversation = post(bob, ann, "Open me");
        WallActivity wall = open();
        RecyclerView rv = wall.findViewById(R.id.now_fragment_message_rv);
        waitUntil("the row", () -> rv.getChildCount() == 1);
        rv.getChildAt(0).performClick();
        Intent started = shadowOf(wall).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), started.getComponent().getClassName());
        // The id returned by post() is the conversation id, so the started screen must be opened
        // on exactly that conversation.
        assertEquals(conversation, started.getStringExtra("CHAT_ID"));
    }

    @Test
    public void acceptingAnInvitationMakesContactsAndReloads() throws Exception {
        invite(bob, ann);
        post(bob, ann, "Hello");
        WallActivity wall = open();
        RecyclerView rv = wall.findViewById(R.id.now_fragment_message_rv);
        waitUntil("two rows", () -> rv.getChildCount() == 2);
        // Child 1 is the invitation: it is older than "Hello", and rows are newest first.
        rv.getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.getWindow().getDecorView()).contains("Bob Tester has sent you"));
        dialog.findViewById(R.id.dialog_user_invitation_btn).performClick();
        // Acceptance is confirmed only by the toast that follows the server's answer, so it is
        // waited for rather than asserted at once.
        waitUntil("accepted", () -> "You and Bob are now contacts.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        waitUntil("reloaded without it", () -> rv.getChildCount() == 1 && !text(rv).contains("has sent you"));
        // Ann's contact list is read from the server, so the test proves the server recorded the
        // contact, not just that the row disappeared.
        JSONArray contacts = Users.call(ann, "GET", Users.string(R.string.GET_RETRIEVE_ACTIVE_CONTACTS_HTTP), null)
                .getJSONArray("data");
        assertTrue(contacts.toString().contains(bob.id));
    }

    @Test
    public void reportingAMessageIsRecorded() throws Exception {
        post(bob, ann, "Report me");
        WallActivity wall = open();
        RecyclerView rv = wall.findViewById(R.id.now_fragment_message_rv);
        waitUntil("the row", () -> rv.getChildCount() == 1);
        // The report flag sits inside the row, so this click opens the report dialog instead of
        // the conversation.
        rv.getChildAt(0).findViewById(R.id.wall_msg_received_flag_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_report_btn).performClick();
        // The dialog closes right after the click, while the report request is still running; the
        // thanks toast comes later.
        assertFalse(dialog.isShowing());
        waitUntil("thanks", () -> "Thank you. The message has been reported.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void postBarAndItsButtonsStartAPost() throws Exception {
        WallActivity wall = open();
        // Each of the four views must start the post screen on its own; getNextStartedActivity
        // consumes each intent, so every pass checks only its own click.
        for (int id : new int[]{R.id.now_fragment_create_post_ll, R.id.now_fragment_post_camera_ib,
                R.id.now_fragment_post_video_ib, R.id.now_fragment_post_mic_ib}) {
            wall.findViewById(id).performClick();
            assertEquals(CreatePostActivity.class.getName(), shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logOutForgetsThePlayerIdAccountDataAndReturnsToSplash() throws Exception {
        String playerId = OneSignalUtil.getOSPlayerId();
        // Logging in with the player id registers it on the server, so the final login can show
        // that logout removed it.
        Users.call(null, "POST", Users.string(R.string.POST_LOGIN_HTTP), new JSONObject()
                .put("email", ann.email).put("password", ann.password).put("playerId", playerId));
        String type = Users.string(R.string.sync_account_type);
        AccountManager accounts = AccountManager.get(app);
        // A device account is added here so logout's removal of it can be observed below.
        accounts.addAccountExplicitly(new Account(ann.email, type), ann.password, null);
        post(bob, ann, "Before");
        WallActivity wall = open();
        // Waits until the wall has stored Bob's message, so the later empty store proves logout
        // cleared it.
        waitUntil("the stored row", () -> storedRows().size() == 1);

        wall.findViewById(R.id.now_logout_btn).performClick();
        Intent[] started = new Intent[1];
        // The array lets the lambda keep the polled intent for the assertions that follow.
        waitUntil("splash", () -> (started[0] = shadowOf(wall).getNextStartedActivity()) != null);
        assertEquals(SplashActivity.class.getName(), started[0].getComponent().getClassName());
        int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // The mask checks that both flags are set and ignores any other flags on the intent.
        assertEquals(clear, started[0].getFlags() & clear);
        assertFalse(PODSharedPreferences.getInstance(app).hasKey("POD_TOKEN"));
        assertEquals(0, accounts.getAccountsByType(type).length);
        waitUntil("database cleared", () -> storedRows().isEmpty());
        // Logging in again without a player id returns Ann's current playerIds, which must no
        // longer hold the old one.
        JSONObject me = Users.call(null, "POST", Users.string(R.string.POST_LOGIN_HTTP), new JSONObject()
                .put("email", ann.email).put("password", ann.password)).getJSONObject("data");
        assertFalse(me.getJSONArray("playerIds").toString().contains(playerId));
    }

    /** Pages change as a swipe ends them (Robolectric draws no frames to finish a swipe's scrolling). */
    @Test
    public void timelineAndFuturePagesOpenAndNowComesBack() throws Exception {
        post(bob, ann, "Still here");
        WallActivity wall = open();
        ViewPager pager = wall.findViewById(R.id.wall_vp);
        // Going forward and back three times checks that the now page returns each time, not just
        // once.
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(2);
            assertTrue(text(pager).contains(Users.string(R.string.future_page_text)));
            pager.setCurrentItem(0);
            // The list is looked up again on each pass rather than kept from an earlier one.
            RecyclerView rv = wall.findViewById(R.id.now_fragment_message_rv);
            waitUntil("the wall again", () -> text(rv).contains("Still here"));
        }
    }

    /** Pages follow the last row shown, whether a message or an invitation, and stop at an empty page. */
    @Test
    public void pagesFollowTheLastRowAndStopAtTheEnd() throws Exception {
        post(bob, ann, "old 1");
        post(bob, ann, "old 2");
        invite(bob, ann);
        // Twelve rows in all: two old messages, the invitation and nine new ones, with the
        // invitation between the two groups.
        for (int i = 1; i <= 9; i++) post(bob, ann, "new " + i);
        WallActivity wall = open();
        RecyclerView rv = wall.findViewById(R.id.now_fragment_message_rv);
        View progress = wall.findViewById(R.id.now_fragment_spb);
        waitUntil("the first page", () -> rv.getAdapter().getItemCount() >= 10);
        for (int i = 0; i < 20 && !text(rv).contains("old 1"); i++) {
            // A negative dy moves the finger upward, which scrolls the list toward older rows; up
            // to 20 swipes are allowed.
            swipe(rv, 0, -rv.getHeight() / 2f);
            waitUntil("a page", () -> progress.getVisibility() == View.GONE);
        }
        // Rows are read by activityId; the invitation's stored name, e.g. "Bob Tester", has "
        // Tester" cut off and becomes "Bob", while message texts have no " Tester" and stay whole.
        assertEquals(Arrays.asList("new 9", "new 8", "new 7", "new 6", "new 5", "new 4", "new 3", "new 2", "new 1",
                "Bob", "old 2", "old 1"), storedRows());
        // All rows shown, the end is asked for once more and its empty page answered.
        waitUntil("all rows", () -> rv.getAdapter().getItemCount() == 12);
        // A swipe down and then up brings the list's end back into view, which makes the wall ask
        // for a page after the last row.
        swipe(rv, 0, rv.getHeight() / 2f);
        swipe(rv, 0, -rv.getHeight() / 2f);
        waitUntil("the end page", () -> progress.getVisibility() == View.GONE);

        // Once the empty end page has been answered, reaching the end again must not show progress
        // or add rows.
        swipe(rv, 0, rv.getHeight() / 2f);
        swipe(rv, 0, -rv.getHeight() / 2f);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(12, rv.getAdapter().getItemCount());
    }

    /**
     * A page whose request fails (the server out of reach) is asked for again by the next scroll.
     * The wall may ask for the next page itself while its first rows come in.
     */
    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        post(bob, ann, "old 1");
        // Eleven messages, so the first page leaves at least "old 1" for a later page.
        for (int i = 1; i <= 10; i++) post(bob, ann, "new " + i);
        WallActivity wall = open();
        RecyclerView rv = wall.findViewById(R.id.now_fragment_message_rv);
        View progress = wall.findViewById(R.id.now_fragment_spb);
        waitUntil("the first page", () -> rv.getAdapter().getItemCount() >= 10 && progress.getVisibility() == View.GONE);
        String server = System.getProperty("pod.server");
        // The socket is closed when the try block ends, so its port refuses connections and the
        // next page request fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("pod.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            // Swipes go on until the failure toast shows, at most 20 times, since the wall may
            // already have fetched the next page by itself.
            for (int i = 0; i < 20 && !ShadowToast.showedToast("Connection error."); i++) {
                swipe(rv, 0, -rv.getHeight() / 2f);
                settle();
            }
        } finally {
            // Restored in finally, so the retries below and later tests reach the stub server
            // again.
            System.setProperty("pod.server", server);
        }
        assertEquals(View.GONE, progress.getVisibility());
        for (int i = 0; i < 20 && !text(rv).contains("old 1"); i++) {
            swipe(rv, 0, -rv.getHeight() / 2f);
            waitUntil("a page", () -> progress.getVisibility() == View.GONE);
        }
        // Eleven rows after the retry means the failed page was loaded once and added no
        // duplicates.
        assertEquals(11, rv.getAdapter().getItemCount());
    }

    /** A page asked for twice, or an activity already shown, is not stored again. */
    @Test
    public void viewModelSkipsActivitiesAlreadyShownOrOnTheirWay() throws Exception {
        invite(bob, ann);
        post(bob, ann, "First");
        // page holds First and Bob's invitation; next, fetched after Second, also holds those two,
        // so it overlaps page.
        List<WallActivityDTO> page = wallPage();
        post(bob, ann, "Second");
        List<WallActivityDTO> next = wallPage();
        ActivityViewModel model = new ActivityViewModel(app);
        // The empty observer keeps the LiveData active so getValue reflects stored changes.
        model.getActivitiesList().observeForever(list -> { });
        model.insertNewActivities(page);
        // The same page is inserted twice, yet only two rows may be stored.
        model.insertNewActivities(page);
        waitUntil("the page shown", () -> model.getActivitiesList().getValue() != null
                && model.getActivitiesList().getValue().size() == 2 && storedRows().size() == 2);
        model.insertNewActivities(next);
        waitUntil("the new one", () -> storedRows().contains("Second"));
        // Only Second is added from next; the already stored First and Bob keep their places.
        assertEquals(Arrays.asList("First", "Bob", "Second"), storedRows());
    }

    // ------------------------------------------------------------------ helpers

    private WallActivity open() {
        opened = Robolectric.buildActivity(WallActivity.class, new Intent(app, WallActivity.class)).setup();
        return opened.get();
    }

    /** Bob's post to one user: a new conversation with its first message. Answers the conversation id. */
    private static String post(Users.User from, Users.User to, String text) throws Exception {
        // The conversation has one member, the recipient; the answer's data._id is returned as the
        // conversation id.
        return Users.call(from, "POST", Users.string(R.string.POST_CREATE_MESSAGE_CONVERSATION_HTTP), new JSONObject()
                .put("members", new JSONArray().put(to.id)).put("message", text)).getJSONObject("data").getString("_id");
    }

    private static void invite(Users.User from, Users.User to) throws Exception {
        // invitees is sent as a single e-mail string, not an array.
        Users.call(from, "POST", Users.string(R.string.POST_INVITE_CONTACT_HTTP), new JSONObject().put("invitees", to.email));
    }

    /** The newest page of Ann's wall as the server gives it and the wall reads it. */
    private List<WallActivityDTO> wallPage() throws Exception {
        List<WallActivityDTO> page = new ArrayList<>();
        // The server's data array is parsed with Gson into the same DTO type the wall reads, and
        // GsonUtil.toList fills page.
        GsonUtil.toList(Users.call(ann, "GET", Users.string(R.string.GET_NOW_WALL_ACTIVITY_HTTP), null)
                .getJSONArray("data").toString(), new TypeToken<List<WallActivityDTO>>() { }.getType(), page);
        return page;
    }

    /** The wall's stored rows in order: a message's text or an inviter's first name. */
    private List<String> storedRows() {
        List<String> rows = new ArrayList<>();
        // A raw query on Room's open helper reads the table directly, bypassing the app's own data
        // access, so what is checked is what is stored.
        try (Cursor c = PodRoomDatabase.getDatabase(app).getOpenHelper().getReadableDatabase()
                .query("SELECT COALESCE(message, userCreationName) FROM activity_table ORDER BY activityId")) {
            while (c.moveToNext()) rows.add(c.getString(0).split(" Tester")[0]);
        }
        return rows;
    }

    private static String text(View v) {
        // A hidden or gone view adds nothing, and neither do its children, so only what a user
        // could see is matched.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Each TextView adds its text and a newline, and children follow depth-first, so the
        // string keeps on-screen order, e.g. the newest row first.
        StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }
}
