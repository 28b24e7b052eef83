/*
 * Drives the chat screen under Robolectric against a local server. Each test creates users and a
 * conversation over HTTP, opens ConversationActivity for one user, and makes the other side act
 * through its own socket.io client or the server's HTTP routes. Helpers read the screen back in
 * two ways: rows reads the adapter's message list, and row reads a bound view holder. history
 * reads the messages as the server stores them. Sockets and activity controllers made during a
 * test are collected in instance lists, so close can disconnect and tear them down after it.
 * Socket and network replies arrive off the test thread, so the tests poll their conditions with
 * waitUntil instead of asserting at once.
 */
package com.project.pod;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.project.pod.Conversation.ConversationActivity;
import com.project.pod.Conversation.ImageDetailActivity;
import com.project.pod.Conversation.VideoDetailActivity;
import com.project.pod.Conversation.VideoRecordingActivity;
import com.project.pod.DataModels.ChatMessageData;
import com.project.pod.Utilities.Adapters.MessageRVAdapter;
import com.project.pod.Utilities.Adapters.ViewHolders.SentMessageHolder;
import com.project.pod.Utilities.Converters.ISOConverter;
import com.project.pod.Utilities.FileUtil;
import com.project.pod.Utilities.Network.HttpController;
import com.sun.net.httpserver.HttpServer;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.project.pod.Screens.quiet;
import static com.project.pod.Screens.text;
import static com.project.pod.Screens.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Conversations: the chat screen opened as the app opens it, between two users made through
 * the stub server; the other side speaks through its own socket.io client or the server's routes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Launcher.Microphone.class)
public class ConversationTest {
    /**
     * Both users are created anew by users before each test.
     */
    private Users.User ann, bob;
    /**
     * Filled by join, so that close can disconnect every socket a test opened.
     */
    private final List<Socket> sockets = new ArrayList<>();
    /**
     * Filled by controller; close destroys whichever of these screens the test left alive.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void users() throws Exception {
        Screens.freshStore();
        ann = Users.create("Ann");
        bob = Users.create("Bob");
        // Storage, camera and microphone are granted before any screen opens, so the gallery,
        // video and voice flows reach their pickers and recorders without a runtime permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void close() {
        // Sockets are disconnected before the screens are torn down.
        for (Socket s : sockets) s.disconnect();
        // The isDestroyed check skips screens that a test already destroyed itself, such as the
        // voice and video tests that close Ann's screen before opening Bob's.
        for (ActivityController<?> c : screens) if (!c.get().isDestroyed()) c.pause().stop().destroy();
    }

    @Test
    public void openShowsDetailsAndHistoryOldestFirstOwnOnTheSentSide() throws Exception {
        // Bob starts the conversation, and each say waits for the server's echo. The three
        // messages are therefore stored in this order, which is the order the rows are checked in.
        String conv = conversation(bob, ann, "Hello Ann");
        say(join(ann, conv, null), ann, conv, "Hi Bob");
        say(join(bob, conv, null), bob, conv, "How are you?");
        ConversationActivity a = open(ann, conv);
        // Three rows: the opening message plus the two sent over the sockets.
        waitUntil("three rows", () -> rows(a).size() == 3);
        assertEquals("Bob, Ann", text(a, R.id.conversation_name_tv));
        String[] texts = {"Hello Ann", "Hi Bob", "How are you?"};
        for (int i = 0; i < 3; i++) {
            assertEquals(texts[i], rows(a).get(i).getMessage());
            // The screen belongs to Ann, so only index 1 ("Hi Bob", her own) may be bound with
            // SentMessageHolder; rows 0 and 2 are Bob's.
            assertEquals(i == 1, row(a, i) instanceof SentMessageHolder);
        }
    }

    @Test
    public void sentTextReachesTheOtherSideAndShowsReadWhenAcknowledged() throws Exception {
        String conv = conversation(bob, ann, "Hello Ann");
        BlockingQueue<JSONObject> bobGot = new LinkedBlockingQueue<>();
        // Bob's socket gets a queue; join drops Bob's own messages from it, so bobGot holds only
        // what Ann sends.
        Socket bobSocket = join(bob, conv, bobGot);
        ConversationActivity a = open(ann, conv);
        waitUntil("history", () -> rows(a).size() == 1);
        ((TextView) a.findViewById(R.id.conversation_msg_et)).setText("Hi Bob");
        // With text typed, the send button replaces the image button; after sending, the image
        // button is visible again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.conversation_send_ib).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.conversation_image_ib).getVisibility());
        a.findViewById(R.id.conversation_send_ib).performClick();
        waitUntil("own row", () -> rows(a).size() == 2);
        assertEquals("Hi Bob", rows(a).get(1).getMessage());
        assertEquals(View.VISIBLE, a.findViewById(R.id.conversation_image_ib).getVisibility());

        // Waits up to 20 seconds; a timeout yields null, which the next assertion reports.
        JSONObject m = bobGot.poll(20, TimeUnit.SECONDS);
        assertNotNull("Bob got nothing", m);
        assertEquals("Hi Bob", m.getString("message"));
        assertEquals(ann.id, m.getString("postedBy"));
        // The receipts carry the server's _id taken from Bob's copy of the message. Acknowledge
        // comes before read, and Ann's row should then reach status "R" with its progress bar
        // gone.
        bobSocket.emit("acknowledge", receipt(conv, m, bob));
        bobSocket.emit("read", receipt(conv, m, bob));
        waitUntil("read", () -> "R".equals(rows(a).get(1).getStatus()));
        waitUntil("no spinner", () -> row(a, 1).itemView.findViewById(R.id.msg_sent_pb).getVisibility() == View.GONE);
    }

    @Test
    public void receivedMessageShowsLiveAndIsReadBack() throws Exception {
        String conv = conversation(bob, ann, "Hello Ann");
        ConversationActivity a = open(ann, conv);
        waitUntil("history", () -> rows(a).size() == 1);
        // Bob speaks only after Ann's screen has loaded its history, so this row has to arrive
        // live.
        say(join(bob, conv, null), bob, conv, "Are you there?");
        waitUntil("live row", () -> rows(a).size() == 2);
        assertEquals("Are you there?", rows(a).get(1).getMessage());
        assertTrue(!(row(a, 1) instanceof SentMessageHolder));
        // Ann's open screen marks the incoming message read, and the server's history for Bob
        // shows "R" at index 1.
        waitUntil("read back", () -> "R".equals(history(bob, conv).optJSONObject(1).optString("status")));
    }

    @Test
    public void messageAfterTheScreenCameBackIsAcknowledgedOnce() throws Exception {
        String conv = conversation(bob, ann, "Hello Ann");
        // The controller is kept, not just the activity, so the screen can be paused and resumed.
        ActivityController<ConversationActivity> annScreen = controller(ann, conv);
        ConversationActivity a = annScreen.get();
        waitUntil("history", () -> rows(a).size() == 1);
        // The screen goes through a pause and resume before Bob speaks. The check at the end still
        // expects exactly one acknowledgement of the next message.
        annScreen.pause().resume();
        Socket bobSocket = join(bob, conv, null);
        List<String> acks = new CopyOnWriteArrayList<>();
        // Records the message text of every ackMessage event Bob's socket receives.
        bobSocket.on("ackMessage", args -> acks.add(((JSONObject) args[0]).optString("message")));
        say(bobSocket, bob, conv, "Still there?");
        waitUntil("live row", () -> rows(a).size() == 2);
        // the receipts Ann's screen sent come back before the answer to a later message
        say(bobSocket, bob, conv, "Bye");
        // Zero acknowledgements fails, and so does two.
        assertEquals(1, Collections.frequency(acks, "Still there?"));
    }

    @Test
    public void galleryImagesGoOneMessageEachAndOpenInDetail() throws Exception {
        String conv = conversation(bob, ann, "Send pictures");
        ConversationActivity a = open(ann, conv);
        waitUntil("history", () -> rows(a).size() == 1);
        // The two files hold different contents, so the byte comparison below can tell which
        // upload is which.
        File one = file("one.png", "first picture"), two = file("two.png", "second picture");
        a.findViewById(R.id.conversation_image_ib).performClick();
        // The image button starts a chooser for a result; the test answers it itself instead of
        // running a picker.
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent picked = new Intent();
        // A ClipData holding two URIs models a multi-select pick of both files.
        picked.setClipData(ClipData.newRawUri(null, Uri.fromFile(one)));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(two)));
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, picked);

        // Each picked image becomes its own message, so the history grows from 1 to 3 entries.
        waitUntil("two image messages", () -> history(bob, conv).length() == 3);
        JSONArray h = history(bob, conv);
        for (int i = 1; i < 3; i++) {
            JSONObject att = h.getJSONObject(i).getJSONArray("attachments").getJSONObject(0);
            assertEquals("image", att.getString("type"));
            // Each attachment is downloaded by its refId, and its bytes are compared with the file
            // picked at the same position: index 1 with one, index 2 with two.
            assertArrayEquals(Files.readAllBytes((i == 1 ? one : two).toPath()),
                    download(Users.string(R.string.GET_IMAGE_HTTP) + att.getString("refId")));
        }
        // row returns null until the holder at that position is bound, so both conditions are
        // awaited.
        waitUntil("image rows", () -> rows(a).size() == 3 && row(a, 2) != null);
        row(a, 2).itemView.findViewById(R.id.msg_image_body_iv).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the attachment's refId in the IMG_ID extra.
        assertEquals(rows(a).get(2).getAttachments().get(0).getRefId(), detail.getStringExtra("IMG_ID"));
    }

    @Test
    public void voiceMessageIsRecordedSentAndPlayedByTheOtherUserAfterDownload() throws Exception {
        String conv = conversation(bob, ann, "Talk to me");
        ActivityController<ConversationActivity> annScreen = controller(ann, conv);
        ConversationActivity a = annScreen.get();
        waitUntil("history", () -> rows(a).size() == 1);
        // Holding the audio button records and sends a voice message, which becomes the history's
        // second entry with an audio attachment.
        Screens.hold(a.findViewById(R.id.conversation_audio_ib));
        waitUntil("voice message", () -> history(bob, conv).length() == 2);
        JSONObject att = history(bob, conv).getJSONObject(1).getJSONArray("attachments").getJSONObject(0);
        assertEquals("audio", att.getString("type"));
        String refId = att.getString("refId");
        // The local path where FileUtil keeps the audio for this refId; Bob's screen later
        // downloads to this same path.
        File local = new File(FileUtil.getAudioPath(refId));
        // Ann's screen is destroyed so that only Bob's screen is live when it opens.
        annScreen.pause().stop().destroy();

        // Bob's phone plays the file it downloaded, and only that file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ConversationActivity b = open(bob, conv);
        waitUntil("voice row", () -> rows(b).size() == 2 && row(b, 1) != null);
        // The download counts as done once the file holds 4096 bytes and Screens.quiet reports
        // true.
        waitUntil("fetched", () -> local.length() == 4096 && quiet());
        // The file is removed before play is tapped, so the final 4096-byte check passes only if
        // tapping fetches it again to the same path.
        assertTrue(local.delete());
        row(b, 1).itemView.findViewById(R.id.msg_audio_cv).performClick();
        ImageView icon = row(b, 1).itemView.findViewById(R.id.msg_audio_iv);
        // Playback is detected by the row's icon switching to the pause_icon drawable.
        waitUntil("playing", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.pause_icon);
        assertEquals(4096, local.length());
    }

    @Test
    public void recordedVideoIsSentAndTheOtherUserPlaysIt() throws Exception {
        String conv = conversation(bob, ann, "Film it");
        ActivityController<ConversationActivity> annScreen = controller(ann, conv);
        ConversationActivity a = annScreen.get();
        waitUntil("history", () -> rows(a).size() == 1);
        // recordVideo answers the recording's path; its bytes are read now so they can be compared
        // with the file Bob's screen plays.
        byte[] recorded = Files.readAllBytes(new File(recordVideo(a)).toPath());

        waitUntil("video message", () -> history(bob, conv).length() == 2);
        JSONObject att = history(bob, conv).getJSONObject(1).getJSONArray("attachments").getJSONObject(0);
        assertEquals("video", att.getString("type"));
        waitUntil("sent", () -> quiet());
        annScreen.pause().stop().destroy();

        ConversationActivity b = open(bob, conv);
        // Bob's screen fetches the video to local storage; FileUtil.isVideoExists checks for it by
        // refId.
        waitUntil("fetched", () -> rows(b).size() == 2 && row(b, 1) != null
                && FileUtil.isVideoExists(att.optString("refId")) && quiet());
        row(b, 1).itemView.findViewById(R.id.msg_video_cv).performClick();
        Intent play = shadowOf(b).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), play.getComponent().getClassName());
        // The VIDEO_PATH extra has to point at a file holding exactly the recorded bytes.
        assertArrayEquals(recorded, Files.readAllBytes(new File(play.getStringExtra("VIDEO_PATH")).toPath()));
        ActivityController<VideoDetailActivity> video = Robolectric.buildActivity(VideoDetailActivity.class, play).setup();
        JzvdStd player = video.get().findViewById(R.id.video_detail_jzvd);
        player.startButton.performClick();
        // Tapping start moves the player from its normal state into preparing.
        assertEquals(Jzvd.CURRENT_STATE_PREPARING, player.currentState);
        // leaving the screen releases its player
        video.pause().stop().destroy();
        assertEquals(Jzvd.CURRENT_STATE_NORMAL, player.currentState);
    }

    /** A video the app can't upload (no server, or a gateway's page for an answer) is reported. */
    @Test
    public void failedVideoUploadIsReported() throws Exception {
        ConversationActivity a = open(ann, conversation(bob, ann, "Film it"));
        waitUntil("history", () -> rows(a).size() == 1);
        // Binding port 0 takes a free local port. Closing it straight away leaves nothing
        // listening there, so the upload's connection is refused.
        ServerSocket closed = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
        closed.close();
        // StubServer.at runs the block with the app's server address set to that closed port.
        StubServer.at("http://127.0.0.1:" + closed.getLocalPort(), () -> {
            recordVideo(a);
            waitUntil("no connection", () -> "Connection error.".equals(ShadowToast.getTextOfLatestToast()));
        });
        // Resetting the toasts keeps the second wait from passing on the first case's toast.
        ShadowToast.reset();
        StubServer.behindDownGateway(() -> {
            recordVideo(a);
            waitUntil("the gateway's page", () -> "Connection error.".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    /**
     * A video of one's own tapped before it is on the phone spins until it is fetched; its row is
     * then free of the spinner, and so is the next video's.
     */
    @Test
    public void videoSpinnerShowsOnlyWhileItsVideoIsFetched() throws Exception {
        String conv = conversation(bob, ann, "Film it");
        Socket annSocket = join(ann, conv, null);
        // The video is uploaded directly and then attached to a message, so it is on the server
        // before Ann's screen opens.
        String refId = uploadVideo(ann, "a film");
        say(annSocket, ann, conv, "", refId);
        ConversationActivity a = open(ann, conv);
        // Opening the screen fetches the video, and the wait lasts until that fetch has settled.
        waitUntil("fetched", () -> rows(a).size() == 2 && row(a, 1) != null && FileUtil.isVideoExists(refId) && quiet());
        // With the local copy deleted, the tap below has to fetch it again.
        assertTrue(new File(FileUtil.getVideoPath(refId)).delete());
        row(a, 1).itemView.findViewById(R.id.msg_video_cv).performClick();
        // The spinner is visible immediately after the tap, while the fetch is still running.
        assertEquals(View.VISIBLE, row(a, 1).itemView.findViewById(R.id.play_video_pb).getVisibility());
        waitUntil("fetched again", () -> FileUtil.isVideoExists(refId) && quiet());
        // A second message reuses the same refId; after its row appears, neither row may show the
        // spinner.
        say(annSocket, ann, conv, "", refId);
        waitUntil("next video", () -> rows(a).size() == 3 && row(a, 2) != null);
        for (int i = 1; i <= 2; i++) {
            assertEquals(View.GONE, row(a, i).itemView.findViewById(R.id.play_video_pb).getVisibility());
        }
    }

    /** Message times count whole minutes; under a minute is "now". */
    @Test
    public void messageTimeCountsMinutes() {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ENGLISH);
        // 600500 ms is 10 minutes and 500 ms, so whole minutes give "10 mins ago". The pattern
        // writes milliseconds and a zone offset, as an ISO timestamp has.
        assertEquals("10 mins ago", ISOConverter.getMessageTime(iso.format(new Date(System.currentTimeMillis() - 600500))));
        // The current time is under a minute old, so it reads "now".
        assertEquals("now", ISOConverter.getMessageTime(ISOConverter.getCurrentISO()));
    }

    @Test
    public void onlyAWholeHttpLinkGetsAPreviewWhichOpensTheLink() throws Exception {
        // Port 0 picks a free port. Every path gets the same page, whose og:title ("Our trip")
        // differs from its <title> ("Plain"), so the check below shows the og tags are used.
        HttpServer pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] page = ("<html><head><title>Plain</title><meta property=\"og:title\" content=\"Our trip\">"
                + "<meta property=\"og:description\" content=\"Notes from the lake\">"
                + "<meta property=\"og:image\" content=\"/pic.png\"></head></html>").getBytes(StandardCharsets.UTF_8);
        pages.createContext("/", ex -> {
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        pages.start();
        try {
            String link = "http://127.0.0.1:" + pages.getAddress().getPort() + "/trip";
            // In the first message the link is only part of the text ("see " plus the link).
            String conv = conversation(bob, ann, "see " + link);
            Socket bobSocket = join(bob, conv, null);
            say(bobSocket, bob, conv, link.replace("http", "HTTP"));
            say(bobSocket, bob, conv, link.substring(7));
            say(bobSocket, bob, conv, link);
            ConversationActivity a = open(ann, conv);
            // The preview loads asynchronously, so the wait lasts until row 3's title is filled.
            waitUntil("preview", () -> rows(a).size() == 4 && row(a, 3) != null
                    && "Our trip".equals(text(row(a, 3).itemView, R.id.preview_link_title_tv)));
            View last = row(a, 3).itemView;
            assertEquals("Notes from the lake", text(last, R.id.preview_link_description_tv));
            // In the previewed row the plain body text is hidden.
            assertEquals(View.GONE, last.findViewById(R.id.msg_received_body_tv).getVisibility());
            for (int i = 0; i < 3; i++) {
                assertEquals(View.GONE, row(a, i).itemView.findViewById(R.id.preview_link_rl).getVisibility());
                assertEquals(View.VISIBLE, row(a, i).itemView.findViewById(R.id.msg_received_body_tv).getVisibility());
            }
            last.findViewById(R.id.preview_link_rl).performClick();
            Intent view = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // Tapping the preview starts ACTION_VIEW with the link as its data.
            assertEquals(link, view.getDataString());
        } finally {
            // Stopped in finally, so the page server is shut down even when an assertion fails.
            pages.stop(0);
        }
    }

    @Test
    public void reportedMessageIsRecorded() throws Exception {
        String conv = conversation(bob, ann, "Rude words");
        ConversationActivity a = open(ann, conv);
        waitUntil("row", () -> rows(a).size() == 1 && row(a, 0) != null);
        // The flag icon on a received row opens the report dialog, and its button sends the
        // report.
        row(a, 0).itemView.findViewById(R.id.msg_received_flag_iv).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dialog_report_btn).performClick();
        waitUntil("thanks", () -> "Thank you. The message has been reported.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tickGoesSentDeliveredReadAsEveryRecipientAcknowledgesAndReads() throws Exception {
        Users.User cat = Users.create("Cat");
        // A group conversation: Bob writes to both Ann and Cat. As in conversation, members lists
        // only the recipients.
        String conv = Users.call(bob, "POST", Users.string(R.string.POST_CREATE_MESSAGE_CONVERSATION_HTTP), new JSONObject()
                .put("members", new JSONArray().put(ann.id).put(cat.id)).put("message", "Hi both")).getJSONObject("data").getString("_id");
        ConversationActivity a = open(ann, conv);
        // Ann's open screen reads the message, yet the server's status stays "S" because Cat has
        // done nothing; Ann's row shows the single ic_done tick.
        waitUntil("read by Ann only", () -> rows(a).size() == 1 && row(a, 0) != null
                && history(bob, conv).optJSONObject(0).optString("status").equals("S") && tick(a) == R.drawable.ic_done_black_18dp);
        JSONObject m = history(bob, conv).getJSONObject(0);
        Socket catSocket = join(cat, conv, null);
        catSocket.emit("acknowledge", receipt(conv, m, cat));
        // Once Cat acknowledges, the tick becomes the double tick; only after Cat also reads does
        // it become the read tick.
        waitUntil("delivered", () -> tick(a) == R.drawable.double_tick);
        catSocket.emit("read", receipt(conv, m, cat));
        waitUntil("read", () -> tick(a) == R.drawable.read_tick);
    }

    // ---------------------------------------------------------------------------------------------

    private static String conversation(Users.User from, Users.User to, String text) throws Exception {
        // The sender is taken from the caller's token, so members lists only the recipient; the
        // answer is the new conversation's _id.
        return Users.call(from, "POST", Users.string(R.string.POST_CREATE_MESSAGE_CONVERSATION_HTTP), new JSONObject()
                .put("members", new JSONArray().put(to.id)).put("message", text)).getJSONObject("data").getString("_id");
    }

    /**
     * Checked exceptions are wrapped in IllegalStateException, so history can be called inside the
     * wait conditions.
     */
    private static JSONArray history(Users.User u, String conv) {
        try {
            return Users.call(u, "GET", Users.string(R.string.GET_CONVERSATION_HISTORY_HTTP) + conv, null).getJSONArray("data");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] download(String path) throws Exception {
        // A plain GET with no auth header; path is appended to the server URL the app uses.
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(HttpController.getServerUrl() + path).build()).execute()) {
            return r.body().bytes();
        }
    }

    /** A user's own socket.io client in the conversation; what it receives goes to got. */
    private Socket join(Users.User u, String conv, BlockingQueue<JSONObject> got) throws Exception {
        Socket s = IO.socket(HttpController.getServerUrl());
        if (got != null) s.on("receivedMessage", args -> {
            // Messages posted by u itself are dropped, so got receives only other users' messages.
            if (!((JSONObject) args[0]).optString("postedBy").equals(u.id)) got.add((JSONObject) args[0]);
        });
        s.connect();
        // The conversation id is emitted right after connect to join that conversation's messages.
        s.emit("conversation", conv);
        sockets.add(s);
        return s;
    }

    /** Sends a text over the user's socket and waits until the server has stored it. */
    private static void say(Socket s, Users.User u, String conv, String text) throws Exception {
        say(s, u, conv, text, null);
    }

    /** The same, with the uploaded video videoId attached when it is not null. */
    private static void say(Socket s, Users.User u, String conv, String text, String videoId) throws Exception {
        // The once listener is registered before the emit, so the server's echo cannot arrive
        // unheard.
        BlockingQueue<Object> echo = new LinkedBlockingQueue<>();
        s.once("receivedMessage", echo::add);
        JSONArray attachments = new JSONArray();
        if (videoId != null) attachments.put(new JSONObject().put("type", "video").put("refId", videoId));
        // nanoTime makes each call's foreignChatId distinct.
        s.emit("sendMessage", new JSONObject().put("conversation", conv).put("foreignChatId", "t" + System.nanoTime())
                .put("message", text).put("from", u.id).put("attachments", attachments));
        // Fails the test if the echo does not arrive within 20 seconds.
        assertNotNull("not stored: " + text, echo.poll(20, TimeUnit.SECONDS));
    }

    /** Uploads a video file as the user through the app's upload route; answers its id. */
    private static String uploadVideo(Users.User u, String content) throws Exception {
        // A multipart form with a "video" part named pod.mp4 whose body is the given text; no
        // media type is set.
        okhttp3.RequestBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("video", "pod.mp4", okhttp3.RequestBody.create(null, content.getBytes(StandardCharsets.UTF_8))).build();
        // The user's token goes in the x-auth-token header; the answer is the data._id from the
        // JSON reply.
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().header("x-auth-token", u.token)
                .url(HttpController.getServerUrl() + Users.string(R.string.POST_UPLOAD_VIDEO_HTTP)).post(body).build()).execute()) {
            return new JSONObject(r.body().string()).getJSONObject("data").getString("_id");
        }
    }

    /** Records a video with the camera screen the chat opens and sends it; answers the recording's path. */
    private static String recordVideo(ConversationActivity a) {
        // The video button starts the recorder for a result; the recorder is then built from that
        // very intent.
        a.findViewById(R.id.conversation_video_ib).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        VideoRecordingActivity rec = Robolectric.buildActivity(VideoRecordingActivity.class, camera.intent).setup().get();
        // The first tap starts recording and the second stops it; send then sets the recorder's
        // result.
        rec.findViewById(R.id.video_record_iv).performClick();
        rec.findViewById(R.id.video_record_iv).performClick();
        rec.findViewById(R.id.video_record_send_tv).performClick();
        Intent result = shadowOf(rec).getResultIntent();
        // The recorder's result code and intent are handed back to the chat screen as its activity
        // result.
        shadowOf(a).receiveResult(camera.intent, shadowOf(rec).getResultCode(), result);
        return result.getStringExtra("VIDEO_PATH");
    }

    private static JSONObject receipt(String conv, JSONObject m, Users.User from) throws Exception {
        // The payload used for both the acknowledge and the read events.
        return new JSONObject().put("conversation", conv).put("messageId", m.getString("_id")).put("from", from.id);
    }

    private ActivityController<ConversationActivity> controller(Users.User me, String conv) {
        // Signing in before building makes the screen run as that user.
        Users.signIn(me);
        ActivityController<ConversationActivity> c = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class).putExtra("CHAT_ID", conv)).setup();
        screens.add(c);
        return c;
    }

    private ConversationActivity open(Users.User me, String conv) {
        return controller(me, conv).get();
    }

    private static List<ChatMessageData> rows(ConversationActivity a) {
        MessageRVAdapter adapter = (MessageRVAdapter) ((RecyclerView) a.findViewById(R.id.conversation_chat_rv)).getAdapter();
        List<ChatMessageData> out = new ArrayList<>();
        // A null list yields no rows; the wrapped ChatMessageData of each item is collected in
        // adapter order.
        if (adapter.chatMessageDataArrayList != null) {
            for (int i = 0; i < adapter.chatMessageDataArrayList.size(); i++) out.add(adapter.chatMessageDataArrayList.get(i).getChatMessageData());
        }
        return out;
    }

    /** The row's views, scrolled into sight (null while the list has no such row). */
    private static RecyclerView.ViewHolder row(ConversationActivity a, int i) {
        RecyclerView rv = a.findViewById(R.id.conversation_chat_rv);
        // Scrolling and then idling the main looper lets the list lay out and bind position i.
        // findViewHolderForAdapterPosition answers null if it is still not bound.
        rv.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(i);
    }

    private static int tick(ConversationActivity a) {
        ImageView tick = row(a, 0).itemView.findViewById(R.id.msg_received_tick_iv);
        // 0 when the tick has no drawable; otherwise the resource id the drawable was created
        // from.
        return tick.getDrawable() == null ? 0 : shadowOf(tick.getDrawable()).getCreatedFromResId();
    }

    private static File file(String name, String content) throws Exception {
        // The file lives in the app's cache directory; its URI is what the image test passes as
        // the gallery pick.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }
}
