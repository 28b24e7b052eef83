/*
 * Drives the post composer, the recipient picker and the conversation settings screens under
 * Robolectric, then reads the server back through Users.call as one of the users to check what
 * they did. Each test begins with Ann, Bob and Cid, with Bob and Cid having accepted Ann's contact
 * invitations and Ann signed in. A test starts a screen, taps its views, handles the screens it
 * opens through Screens.answer, and polls with waitFor until the asynchronous result shows. The
 * private helpers at the end create server data and turn the JSON arrays of replies into lists of
 * ids or names for the assertions.
 */
package com.project.pod;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.google.gson.Gson;
import com.project.pod.Conversation.ConversationActivity;
import com.project.pod.Conversation.CreatePostActivity;
import com.project.pod.Conversation.UserInvitationActivity;
import com.project.pod.DataModels.ConversationDTO;
import com.project.pod.DataModels.UserDTO;
import com.project.pod.Utilities.Adapters.ConversationMemberRVAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.project.pod.Screens.answer;
import static com.project.pod.Screens.image;
import static com.project.pod.Screens.settle;
import static com.project.pod.Screens.start;
import static com.project.pod.Screens.text;
import static com.project.pod.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Posts and conversation settings: post to everyone or to chosen people, the settings of
 * a conversation (rename, image, members and pods), delete, leave, and invitations by address,
 * through the app's screens against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FileImageDecoder.class, Launcher.Microphone.class})
public class PostsTest {
    // Ann is the signed-in user in most tests; Bob and Cid are her contacts only, not each
    // other's, since contacts is called with Ann as the inviter.
    private Users.User ann, bob, cid;

    // Runs before every test, so each test gets three newly created users, which keeps ids and
    // contact lists from leaking between tests.
    @Before
    public void users() throws Exception {
        Screens.freshStore();
        ann = Users.create("Ann");
        bob = Users.create("Bob");
        cid = Users.create("Cid");
        // Must come after all three users exist, because each invitation is accepted by the
        // invitee's own account.
        contacts(ann, bob, cid);
        // Signs Ann in last, so the screens started by the tests act as Ann.
        Users.signIn(ann);
    }

    /** An image from the gallery, with its preview, posted to everyone. */
    @Test
    public void postImageToEveryone() throws Exception {
        // Granted before the composer starts, so the gallery button opens a pick instead of asking
        // for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity post = start(CreatePostActivity.class);
        // Decoding the picked file for the preview goes through FileImageDecoder, which reads the
        // file descriptor as a stream.
        pickImage(post);
        assertEquals(View.VISIBLE, post.findViewById(R.id.create_post_image).getVisibility());
        // The first send button posts to everyone, so no picker opens and the conversation is
        // created directly.
        post.findViewById(R.id.create_post_1_btn).performClick();

        String id = opened(post);
        // Ann's contacts are Bob and Cid, so posting to everyone gives three members, with the
        // poster first in the server's order.
        assertEquals(Arrays.asList(ann.id, bob.id, cid.id), ids(details(ann, id).getJSONArray("members")));
        // Read as Bob, a recipient, to show that the post reached him and not only Ann.
        JSONArray history = Users.call(bob, "GET", Users.string(R.string.GET_CONVERSATION_HISTORY_HTTP) + id, null)
                .getJSONArray("data");
        assertEquals(1, history.length());
        assertEquals("image", history.getJSONObject(0).getJSONArray("attachments").getJSONObject(0).getString("type"));
    }

    /** A voice message recorded after a picked image is posted as audio; the next post starts with nothing attached. */
    @Test
    public void voiceAfterAnImageIsPostedAsAudioAndTheNextPostStartsEmpty() throws Exception {
        // Both permissions are granted up front so neither the gallery pick nor the recording
        // stops at a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        Activity post = start(CreatePostActivity.class);
        pickImage(post);
        // The hold presses the microphone and releases it; Launcher.Microphone writes 4096 zero
        // bytes at the output path on stop, so the recording leaves a real file to upload.
        Screens.hold(post.findViewById(R.id.create_post_mic_ib));
        post.findViewById(R.id.create_post_1_btn).performClick();

        String id = opened(post);
        JSONArray history = Users.call(bob, "GET", Users.string(R.string.GET_CONVERSATION_HISTORY_HTTP) + id, null)
                .getJSONArray("data");
        // The recording replaced the picked image, so the only attachment is audio.
        assertEquals("audio", history.getJSONObject(0).getJSONArray("attachments").getJSONObject(0).getString("type"));
        // A second composer, started after the first one closed, must not inherit the first post's
        // attachment.
        Activity next = start(CreatePostActivity.class);
        ((TextView) next.findViewById(R.id.create_post_et)).setText("x");
        ((TextView) next.findViewById(R.id.create_post_et)).setText("");
        // After typing and clearing the text, the button can only be enabled by an attachment;
        // disabled means nothing was carried over from the last post.
        assertFalse(next.findViewById(R.id.create_post_1_btn).isEnabled());
    }

    /** Recipients chosen for a send that failed (their pod was deleted meanwhile) don't take a later post to everyone. */
    @Test
    public void postToEveryoneAfterAFailedSendToChosenRecipients() throws Exception {
        // The pod holds Cid only, so once it is deleted the chosen recipients are empty.
        String pod = pod("Climbers", cid);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity post = start(CreatePostActivity.class);
        ((TextView) post.findViewById(R.id.create_post_et)).setText("Climb on Sunday?");
        // The second send button opens the recipient picker instead of posting.
        post.findViewById(R.id.create_post_2_btn).performClick();
        answer(post, picker -> {
            // The pod is ticked while it still exists, then deleted on the server before the
            // picker is confirmed, so the send fails on the server side.
            waitFor(() -> row(picker, R.id.create_conversation_pod_rv, "Climbers")).findViewById(R.id.list_item_member_rb).performClick();
            Users.call(ann, "DELETE", Users.string(R.string.DELETE_POD_HTTP) + pod, null);
            picker.findViewById(R.id.create_conversation_btn).performClick();
        });
        // The lambda returns null to keep waiting and true once the toast about an empty recipient
        // set has appeared.
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("There is nobody") ? true : null);
        // Picked after the failed send so this post differs from the failed one.
        pickImage(post);
        post.findViewById(R.id.create_post_1_btn).performClick();

        // Without the stale pod selection, the post to everyone reaches all three users.
        assertEquals(Arrays.asList(ann.id, bob.id, cid.id), ids(details(ann, opened(post)).getJSONArray("members")));
    }

    /**
     * A pod made and renamed from the picker shows there; the pod and one contact ticked
     * get the post, and nobody else.
     */
    @Test
    public void postToChosenRecipients() throws Exception {
        Activity post = start(CreatePostActivity.class);
        ((TextView) post.findViewById(R.id.create_post_et)).setText("Climb on Sunday?");
        post.findViewById(R.id.create_post_2_btn).performClick();
        answer(post, picker -> {
            // Waits for the contact list to load before opening the pod screen, so the later row
            // lookups find rows.
            waitFor(() -> row(picker, R.id.create_conversation_user_rv, "Cid Tester"));
            picker.findViewById(R.id.create_conversation_pod_invite_rl).performClick();
            // Nested answer: the pod creation screen is started from the picker, not from the
            // composer.
            answer(picker, pod -> {
                ((TextView) pod.findViewById(R.id.create_pod_name_et)).setText("Climbers");
                waitFor(() -> row(pod, R.id.create_pod_rv, "Cid Tester")).findViewById(R.id.list_item_member_rb).performClick();
                pod.findViewById(R.id.create_pod_btn).performClick();
            });
            // Tapping the pod row itself, not its radio button, opens the pod's edit screen.
            waitFor(() -> row(picker, R.id.create_conversation_pod_rv, "Climbers")).performClick();
            answer(picker, pod -> {
                ((TextView) pod.findViewById(R.id.edit_pod_name_et)).setText("Sunday climbers");
                pod.findViewById(R.id.edit_pod_btn).performClick();
            });
            // The renamed pod must show under its new name before it can be ticked, which shows
            // that the picker reloads its pods.
            waitFor(() -> row(picker, R.id.create_conversation_pod_rv, "Sunday climbers"))
                    .findViewById(R.id.list_item_member_rb).performClick();
            // Bob is ticked as a single contact; Cid is reached only through the pod.
            row(picker, R.id.create_conversation_user_rv, "Bob Tester").findViewById(R.id.list_item_member_rb).performClick();
            picker.findViewById(R.id.create_conversation_btn).performClick();
        });

        JSONObject conversation = details(ann, opened(post));
        // Cid, who is in the pod, is not listed as a direct member; members hold only Ann and the
        // ticked Bob.
        assertEquals(Arrays.asList(ann.id, bob.id), ids(conversation.getJSONArray("members")));
        assertEquals(Collections.singletonList("Sunday climbers"), names(conversation.getJSONArray("pods")));
        // No address was ticked, so there are no device members.
        assertEquals(0, conversation.getJSONArray("deviceMembers").length());
    }

    /** The owner's settings list members and pods, save a new name (a cancelled pick keeps the image), then an image. */
    @Test
    public void ownerRenamesAndChangesImage() throws Exception {
        // The pod belongs to Ann and holds Cid, giving the settings one pod and, with Bob, two
        // member rows.
        String pod = pod("Climbers", cid);
        Activity chat = settings(conversation(ann, new JSONObject().put("members", new JSONArray().put(bob.id))
                .put("pods", new JSONArray().put(pod)).put("message", "Hi")));
        // Two rows: Ann as owner and Bob as the one member named in the request body.
        assertEquals(2, ((RecyclerView) chat.findViewById(R.id.conversation_owner_user_rv)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) chat.findViewById(R.id.conversation_owner_pod_rv)).getAdapter().getItemCount());

        // A cancelled pick leaves the image as it is; the new name is saved.
        chat.findViewById(R.id.conversation_owner_image_civ).performClick();
        // The crop screen starts a gallery pick at once; answering it with RESULT_CANCELED must
        // leave the image unchanged.
        answer(chat, crop -> {
            ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
            shadowOf(crop).callOnActivityResult(pick.requestCode, Activity.RESULT_CANCELED, null);
        });
        ((TextView) chat.findViewById(R.id.conversation_owner_name_et)).setText("Weekend plans");
        chat.findViewById(R.id.conversation_owner_save_btn).performClick();
        // The lambda returns null until the chat title shows the saved name.
        waitFor(() -> "Weekend plans".equals(text(chat, R.id.conversation_name_tv)) ? true : null);
        JSONObject saved = details(ann, id(chat));
        assertEquals("Weekend plans", saved.getString("name"));
        // The cancelled pick sent no image, so the stored image stays the empty string.
        assertTrue(saved.getString("image").isEmpty());

        // The settings close after a save; tapping the avatar again until the image view exists
        // reopens them, and waitFor returns that view.
        View image = waitFor(() -> {
            chat.findViewById(R.id.conversation_civ).performClick();
            return chat.findViewById(R.id.conversation_owner_image_civ);
        });
        image.performClick();
        answer(chat, Screens::crop);
        chat.findViewById(R.id.conversation_owner_save_btn).performClick();
        // Keeps polling the server as Ann until the image field is no longer empty.
        waitFor(() -> details(ann, id(chat)).getString("image").isEmpty() ? null : true);
    }

    /** The edit screen comes with the current members and pods ticked and saves changes. */
    @Test
    public void editMembersAndPods() throws Exception {
        String pod = pod("Climbers", cid);
        // The same setup as in the rename test: Bob as member and Cid only through the pod.
        Activity chat = settings(conversation(ann, new JSONObject().put("members", new JSONArray().put(bob.id))
                .put("pods", new JSONArray().put(pod)).put("message", "Hi")));
        chat.findViewById(R.id.conversation_owner_edit_tv).performClick();
        answer(chat, edit -> {
            View bobRow = waitFor(() -> row(edit, R.id.create_conversation_user_rv, "Bob Tester"));
            View podRow = waitFor(() -> row(edit, R.id.create_conversation_pod_rv, "Climbers"));
            View cidRow = row(edit, R.id.create_conversation_user_rv, "Cid Tester");
            // The edit screen opens with the current state: Bob and the pod ticked, Cid not.
            assertTrue(ticked(bobRow) && ticked(podRow) && !ticked(cidRow));
            // Each radio tap toggles its row, so Bob is unticked and Cid ticked, giving members
            // Ann and Cid.
            bobRow.findViewById(R.id.list_item_member_rb).performClick();
            cidRow.findViewById(R.id.list_item_member_rb).performClick();
            edit.findViewById(R.id.create_conversation_btn).performClick();
        });

        JSONObject saved = details(ann, id(chat));
        assertEquals(Arrays.asList(ann.id, cid.id), ids(saved.getJSONArray("members")));
        // The pod was left ticked and is kept.
        assertEquals(Collections.singletonList(pod), ids(saved.getJSONArray("pods")));
        // The settings are loaded again and show the new members.
        waitFor(() -> {
            chat.findViewById(R.id.conversation_civ).performClick();
            RecyclerView members = chat.findViewById(R.id.conversation_owner_user_rv);
            // The settings view is rebuilt on reopening, so the lookup can return null until then;
            // a null keeps the wait going.
            List<UserDTO> shown = members == null ? null : ((ConversationMemberRVAdapter) members.getAdapter()).getMemberList();
            // Index 1 is checked because the owner comes first in the member list.
            return shown != null && shown.size() == 2 && shown.get(1).get_id().equals(cid.id) ? true : null;
        });
    }

    /** The owner deletes the conversation: gone for everyone, and the chat screen closes. */
    @Test
    public void ownerDeletesConversation() throws Exception {
        Activity chat = settings(conversation(ann, new JSONObject().put("members", new JSONArray().put(bob.id)).put("message", "Hi")));
        chat.findViewById(R.id.conversation_owner_delete_tv).performClick();
        // The delete tap shows a confirmation dialog; the latest dialog is the one just opened.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_delete_conversation_btn).performClick();

        waitFor(() -> chat.isFinishing() ? true : null);
        // details returns null when the call fails, so both users losing access shows the
        // conversation is gone for everyone.
        assertNull(details(ann, id(chat)));
        assertNull(details(bob, id(chat)));
    }

    /** A member leaves; the others stay. */
    @Test
    public void memberLeavesConversation() throws Exception {
        JSONObject c = conversation(ann, new JSONObject().put("members", new JSONArray().put(bob.id).put(cid.id)).put("message", "Hi"));
        // Bob is signed in after Ann created the conversation, so the settings open in the member
        // layout that has the quit option.
        Users.signIn(bob);
        Activity chat = settings(c);
        chat.findViewById(R.id.conversation_member_quit_tv).performClick();

        waitFor(() -> chat.isFinishing() ? true : null);
        assertNull(details(bob, c.getString("_id")));
        // Ann and Cid keep the conversation, in their original order.
        assertEquals(Arrays.asList(ann.id, cid.id), ids(details(ann, c.getString("_id")).getJSONArray("members")));
    }

    /** Addresses typed with spaces or commas are invited; the invited address signs up and sees it. */
    @Test
    public void inviteByAddress() throws Exception {
        // An address with no account yet, so the invitation reaches someone who signs up later.
        String eve = Users.newEmail("Eve");
        Activity invite = start(UserInvitationActivity.class);
        ((TextView) invite.findViewById(R.id.user_invitation_et)).setText(eve + " +447700900123,+447700900124");
        // Lets two seconds of main-looper time pass before the tap, so work the typed text
        // scheduled has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        invite.findViewById(R.id.user_invitation_btn).performClick();

        waitFor(() -> invite.isFinishing() ? true : null);
        // The screen finishes with RESULT_OK once all addresses are sent.
        assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
        List<String> invited = names(Users.call(ann, "GET", Users.string(R.string.GET_RETRIEVE_ALL_CONTACTS_HTTP), null).getJSONArray("data"));
        // The space and the comma both split the input, so both phone numbers arrive as separate
        // contacts.
        assertTrue(invited.contains("+447700900123") && invited.contains("+447700900124"));
        // Eve signs up with the invited address; her wall's first entry must be Ann's invitation.
        JSONArray wall = Users.call(Users.create("Eve", eve), "GET", Users.string(R.string.GET_NOW_WALL_ACTIVITY_HTTP), null)
                .getJSONArray("data");
        assertEquals(ann.id, wall.getJSONObject(0).getJSONObject("invite").getString("userCreation"));
    }

    /**
     * The picker's recipients as CreatePostActivity sends them: accepted and invited people go to
     * members, an invited address to deviceMembers, the user's own row (ticked even when tapped, with
     * no contact type shown) nowhere;
     * with nobody else ticked the picker stays open and sends nothing.
     */
    @Test
    public void recipientRules() throws Exception {
        // Pat has an account and Dan only an address, so one invitation produces both a user
        // member and a device member.
        Users.User pat = Users.create("Pat");
        Users.call(ann, "POST", Users.string(R.string.POST_INVITE_CONTACT_HTTP),
                new JSONObject().put("invitees", pat.email + ",dan@example.com"));
        Activity post = start(CreatePostActivity.class);
        ((TextView) post.findViewById(R.id.create_post_et)).setText("Hello");
        post.findViewById(R.id.create_post_2_btn).performClick();
        // A one-element array lets the lambda store the picker, since a lambda can only capture
        // effectively final locals.
        Activity[] chosen = new Activity[1];
        answer(post, picker -> {
            chosen[0] = picker;
            // The row text is matched exactly, so the trailing space is part of what the address
            // row shows.
            View dan = waitFor(() -> row(picker, R.id.create_conversation_user_rv, "dan@example.com "));
            assertTrue(ticked(row(picker, R.id.create_conversation_user_rv, "Ann Tester")));
            // With only Ann ticked, confirming must do nothing: after the looper runs the picker
            // is still open.
            picker.findViewById(R.id.create_conversation_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(picker.isFinishing());
            // Dan's row is ticked and Ann's row is then tapped, to show that a tap leaves the
            // user's own row ticked.
            dan.findViewById(R.id.list_item_member_rb).performClick();
            settle();
            row(picker, R.id.create_conversation_user_rv, "Ann Tester").findViewById(R.id.list_item_member_rb).performClick();
            settle();
            View own = row(picker, R.id.create_conversation_user_rv, "Ann Tester");
            assertTrue(ticked(own));
            // The user's own row shows no contact type, so its count text is empty.
            assertEquals("", text(own, R.id.list_item_member_count_tv));
            for (View v : Arrays.asList(row(picker, R.id.create_conversation_user_rv, "Bob Tester"),
                    row(picker, R.id.create_conversation_user_rv, "Pat Tester"))) {
                v.findViewById(R.id.list_item_member_rb).performClick();
            }
            picker.findViewById(R.id.create_conversation_btn).performClick();
        });

        Intent result = shadowOf(chosen[0]).getResultIntent();
        // Ann and Dan are missing: Ann is the poster and Dan is an address, not a user.
        assertEquals(Arrays.asList(bob.id, pat.id), result.getStringArrayListExtra("USER_LIST"));
        assertEquals(1, result.getStringArrayListExtra("DEVICE_LIST").size());
        assertEquals(0, result.getStringArrayListExtra("POD_LIST").size());
        JSONObject conversation = details(ann, opened(post));
        // The server adds the poster in front of the recipients the picker returned.
        assertEquals(Arrays.asList(ann.id, bob.id, pat.id), ids(conversation.getJSONArray("members")));
        // The device member has no account, so names reads its "name" field.
        assertEquals(Collections.singletonList("dan@example.com"), names(conversation.getJSONArray("deviceMembers")));
        assertEquals(0, conversation.getJSONArray("pods").length());
    }

    /**
     * The settings branches: a member gets the read-only layout; the owner's save button shows only
     * while the name differs from both the name and the system name.
     */
    @Test
    public void settingsOwnerAndMemberBranches() throws Exception {
        // sysName is the name the server generated for the conversation; the member sees it as the
        // title.
        JSONObject c = conversation(ann, new JSONObject().put("members", new JSONArray().put(bob.id)).put("message", "Hi"));
        Users.signIn(bob);
        Activity member = settings(c);
        assertEquals(c.getString("sysName"), text(member, R.id.conversation_member_name_tv));
        assertNull(member.findViewById(R.id.conversation_owner_name_et));
        assertNull(member.findViewById(R.id.conversation_owner_delete_tv));

        Users.signIn(ann);
        Activity owner = settings(c);
        assertNull(owner.findViewById(R.id.conversation_member_quit_tv));
        TextView name = owner.findViewById(R.id.conversation_owner_name_et);
        View save = owner.findViewById(R.id.conversation_owner_save_btn);
        // The save button stays hidden while the field holds the saved name.
        assertEquals(View.GONE, save.getVisibility());
        name.setText("Ann and Bob");
        assertEquals(View.VISIBLE, save.getVisibility());
        name.setText(c.getString("sysName"));
        // Typing the system name back counts as no change and hides the button again.
        assertEquals(View.GONE, save.getVisibility());
    }

    // ------------------------------------------------------------------------------------------

    private static void contacts(Users.User a, Users.User... others) throws Exception {
        // For each contact, a invites them, the invitee reads the invitation off the first entry
        // of their wall and accepts it, so both accounts must exist beforehand.
        for (Users.User b : others) {
            Users.call(a, "POST", Users.string(R.string.POST_INVITE_CONTACT_HTTP), new JSONObject().put("invitees", b.email));
            JSONArray wall = Users.call(b, "GET", Users.string(R.string.GET_NOW_WALL_ACTIVITY_HTTP), null).getJSONArray("data");
            String invitation = wall.getJSONObject(0).getJSONObject("invite").getString("_id");
            Users.call(b, "PUT", Users.string(R.string.PUT_ACCEPT_CONTACT_HTTP) + invitation, null);
        }
    }

    // The pod is always created by Ann, whoever the member is, and its server id is returned for
    // later requests.
    private String pod(String name, Users.User member) throws Exception {
        return Users.call(ann, "POST", Users.string(R.string.POST_CREATE_POD_HTTP), new JSONObject().put("name", name)
                .put("members", new JSONArray().put(member.id))).getJSONObject("data").getString("_id");
    }

    // Creates the conversation on the server directly, as the owner, skipping the screens, and
    // returns the "data" object of the reply, which includes "_id" and "sysName".
    private static JSONObject conversation(Users.User owner, JSONObject body) throws Exception {
        return Users.call(owner, "POST", Users.string(R.string.POST_CREATE_MESSAGE_CONVERSATION_HTTP), body).getJSONObject("data");
    }

    /** The conversation's details as the user sees them, or null when the user can't see it. */
    /** An image picked from the gallery through the composer's photo button. */
    private static void pickImage(Activity post) throws Exception {
        // The gallery is never opened: the requested activity is read from the shadow and its
        // result is delivered by hand with the request code it was started with.
        post.findViewById(R.id.create_post_camera_ib).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(post).getNextStartedActivityForResult();
        shadowOf(post).callOnActivityResult(gallery.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image())));
    }

    // Fetches the conversation as user u. Users.call reports a failed request with an
    // AssertionError, which is caught and turned into null, so callers can assert a conversation
    // is gone or hidden from that user.
    private static JSONObject details(Users.User u, String id) throws Exception {
        try {
            return Users.call(u, "GET", Users.string(R.string.GET_CONVERSATION_MEMBERS_HTTP) + id + "/details", null)
                    .getJSONObject("data");
        } catch (AssertionError notFound) {
            return null;
        }
    }

    /** The chat screen of the conversation with its settings shown (the avatar opens them). */
    private static Activity settings(JSONObject conversation) throws Exception {
        // The conversation JSON is mapped to ConversationDTO by Gson and passed as the CHAT_DATA
        // extra, which the screen reads to know which conversation to show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class);
        intent.putExtra("CHAT_DATA", new Gson().fromJson(conversation.toString(), ConversationDTO.class));
        Activity chat = start(ConversationActivity.class, intent);
        // Taps the avatar until the DialogPlus container exists; tapping before the screen is
        // ready does nothing, so the tap is repeated on each poll.
        return waitFor(() -> {
            chat.findViewById(R.id.conversation_civ).performClick();
            return chat.findViewById(R.id.dialogplus_view_container) != null ? chat : null;
        });
    }

    private static String id(Activity chat) {
        // Reads the id back from the screen's own intent, so it holds even where the test did not
        // keep the JSON.
        return ((ConversationDTO) chat.getIntent().getParcelableExtra("CHAT_DATA")).get_id();
    }

    /** The id of the conversation the composer opened once the post was sent; the composer closes. */
    private static String opened(Activity post) throws Exception {
        // getNextStartedActivity takes intents off the queue one by one, so any other started
        // activity is passed over until the chat screen's intent comes up.
        Intent chat = waitFor(() -> {
            Intent i = shadowOf(post).getNextStartedActivity();
            return i != null && new ComponentName(post, ConversationActivity.class).equals(i.getComponent()) ? i : null;
        });
        // The composer finishes once it opens the chat.
        assertTrue(post.isFinishing());
        return ((ConversationDTO) chat.getParcelableExtra("CHAT_DATA")).get_id();
    }

    /** The row of a list (member or pod) that shows this name, or null. */
    private static View row(Activity a, int list, String name) {
        // Only the rows the RecyclerView has attached are checked, so a row scrolled out of view
        // is not found; a null list or no match gives null, which makes waitFor keep waiting.
        RecyclerView rv = a.findViewById(list);
        for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
            if (name.equals(((TextView) rv.getChildAt(i).findViewById(R.id.list_item_member_tv)).getText().toString())) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean ticked(View row) {
        // Throws a ClassCastException or NullPointerException if the row has no checkable radio
        // view.
        return ((Checkable) row.findViewById(R.id.list_item_member_rb)).isChecked();
    }

    // Collects each element's "_id" in array order; an element without one makes getString throw.
    private static List<String> ids(JSONArray list) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) ids.add(list.getJSONObject(i).getString("_id"));
        return ids;
    }

    // Pods and device members carry a "name" field and users a "firstname", so whichever is
    // present is taken.
    private static List<String> names(JSONArray list) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            names.add(o.has("name") ? o.getString("name") : o.getString("firstname"));
        }
        return names;
    }
}
