/*
 * Robolectric tests that drive the contacts, new-pod and pod screens against the stub server. Each
 * test first sets up server state through REST calls in Users.call, as Ann or another user. It
 * then clicks through the screens and checks the result both on screen and on the server, and
 * sometimes in Room. Lists fill asynchronously, so rows and waitFor keep polling until a supplier
 * returns non-null. A screen that a click opens is handled by passing it to answer with a block.
 * Dialogs and toasts are read through Robolectric shadows.
 */
package com.project.pod;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.project.pod.Conversation.ContactActivity;
import com.project.pod.POD.CreatePodActivity;
import com.project.pod.Utilities.Abstracts.PodRoomDatabase;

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
import java.util.List;
import java.util.concurrent.Executors;

import static com.project.pod.Screens.answer;
import static com.project.pod.Screens.settle;
import static com.project.pod.Screens.start;
import static com.project.pod.Screens.text;
import static com.project.pod.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Contacts and pods: see them, remove a contact, create, edit and delete a pod, invite
 * from a pod screen, through the app's screens against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageDecoder.class)
public class ContactsTest {
    /**
     * Ann is the signed-in user; she owns the contacts and most pods, and she is the caller for
     * most server checks.
     */
    private Users.User ann;

    /**
     * Before every test the store is reset and a new Ann is created and signed in, so counts such
     * as zero pods or two contact rows start from a known state.
     */
    @Before
    public void signIn() throws Exception {
        Screens.freshStore();
        ann = Users.create("Ann");
        Users.signIn(ann);
    }

    /** Contacts with their state (the user's own row locked), pods with their member count and in Room. */
    @Test
    public void seeContactsAndPods() throws Exception {
        // Bob accepts Ann's invitation through contact(), but Cy is only invited, so the list
        // shows one row of each kind.
        Users.User bob = contact("Bob");
        Users.User cy = Users.create("Cy");
        invite(cy);
        String pod = pod(ann, "Trip", bob.id);
        Activity c = contacts();
        // There are three rows because the list includes Ann's own row first, then Bob, then Cy.
        List<View> people = rows(c, R.id.contact_user_rv, 3);
        assertFalse(people.get(0).findViewById(R.id.list_item_member_ib).isEnabled());
        assertEquals("Bob Tester", text(people.get(1), R.id.list_item_member_tv));
        // An accepted contact shows no status text and cannot be removed; only the invited row has
        // an enabled button.
        assertEquals("", text(people.get(1), R.id.list_item_member_count_tv));
        assertFalse(people.get(1).findViewById(R.id.list_item_member_ib).isEnabled());
        assertEquals("Invited", text(people.get(2), R.id.list_item_member_count_tv));
        assertTrue(people.get(2).findViewById(R.id.list_item_member_ib).isEnabled());
        View trip = rows(c, R.id.contact_pod_rv, 1).get(0);
        assertEquals("Trip", text(trip, R.id.list_item_member_tv));
        // Trip has Bob as its only member, and the count reads "1", so Ann as the owner is not
        // counted.
        assertEquals("1", text(trip, R.id.list_item_member_count_tv));
        // stored returns null until Room holds the pod, so this waits for the pod to reach local
        // storage.
        waitFor(() -> stored(pod));
    }

    /** Confirming removes the invited contact on the server and from the list. */
    @Test
    public void removeContact() throws Exception {
        invite(Users.create("Cy"));
        Activity c = contacts();
        // Row 0 is Ann herself, so row 1 is the invited Cy.
        rows(c, R.id.contact_user_rv, 2).get(1).findViewById(R.id.list_item_member_ib).performClick();
        confirm();
        // This waits until only Ann's row is left.
        rows(c, R.id.contact_user_rv, 1);
        // On the server, the contact list keeps one entry after the removal.
        assertEquals(1, Users.call(ann, "GET", Users.string(R.string.GET_RETRIEVE_ALL_CONTACTS_HTTP), null)
                .getJSONArray("data").length());
    }

    /**
     * Creating a pod, with the input checks: no name and nobody ticked show both messages, nobody ticked
     * the second, and nothing is sent; a cancelled image pick uploads nothing.
     */
    @Test
    public void createPod() throws Exception {
        Users.User bob = contact("Bob");
        Activity c = contacts();
        c.findViewById(R.id.contact_pod_invite_rl).performClick();
        answer(c, p -> {
            // The only row is Bob, the sole contact.
            rows(p, R.id.create_pod_rv, 1);
            // The name is empty and nobody is ticked, so both errors are toasted and the one about
            // members is shown last.
            p.findViewById(R.id.create_pod_btn).performClick();
            assertTrue(ShadowToast.showedToast(p.getString(R.string.create_pod_error_1)));
            assertEquals(p.getString(R.string.create_pod_error_2), ShadowToast.getTextOfLatestToast());
            // The toast record is cleared so that the next click's toasts are counted alone.
            ShadowToast.reset();
            ((EditText) p.findViewById(R.id.create_pod_name_et)).setText("Hikers");
            p.findViewById(R.id.create_pod_btn).performClick();
            // With a name set, only the missing-member error remains.
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals(p.getString(R.string.create_pod_error_2), ShadowToast.getTextOfLatestToast());
            settle();
            // Neither failed save may have created a pod on the server.
            assertEquals(0, pods(ann).length());
            // The image tap opens the crop screen, which starts a picker for a result. Cancelling
            // that pick leaves the pod without an image.
            p.findViewById(R.id.create_pod_civ).performClick();
            answer(p, crop -> {
                ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
                shadowOf(crop).callOnActivityResult(pick.requestCode, Activity.RESULT_CANCELED, null);
            });
            settle();
            // Bob is ticked, and the save now goes through.
            rows(p, R.id.create_pod_rv, 1).get(0).findViewById(R.id.list_item_member_rb).performClick();
            p.findViewById(R.id.create_pod_btn).performClick();
        });
        View row = rows(c, R.id.contact_pod_rv, 1).get(0);
        assertEquals("Hikers", text(row, R.id.list_item_member_tv));
        JSONObject saved = pods(ann).getJSONObject(0);
        assertEquals(bob.id, saved.getJSONArray("members").getString(0));
        assertEquals(1, saved.getJSONArray("members").length());
        // The image is empty because the cancelled pick uploaded nothing.
        assertEquals("", saved.getString("image"));
    }

    /** Tapping a pod opens it; the owner renames it, adds a member, sets an image, saves. */
    @Test
    public void editPod() throws Exception {
        Users.User bob = contact("Bob");
        Users.User cy = contact("Cy");
        pod(ann, "Trip", bob.id);
        Activity c = contacts();
        rows(c, R.id.contact_pod_rv, 1).get(0).performClick();
        answer(c, e -> {
            List<View> members = rows(e, R.id.edit_pod_rv, 2);
            // Bob is already a member and so is ticked; Cy is not.
            assertTrue(((CompoundButton) members.get(0).findViewById(R.id.list_item_member_rb)).isChecked());
            assertFalse(((CompoundButton) members.get(1).findViewById(R.id.list_item_member_rb)).isChecked());
            e.findViewById(R.id.edit_pod_civ).performClick();
            // Screens::crop handles the crop screen that the image tap opened.
            answer(e, Screens::crop);
            settle();
            ((EditText) e.findViewById(R.id.edit_pod_name_et)).setText("Road trip");
            // Ticking Cy adds her, so both contacts should be saved.
            rows(e, R.id.edit_pod_rv, 2).get(1).findViewById(R.id.list_item_member_rb).performClick();
            e.findViewById(R.id.edit_pod_btn).performClick();
        });
        // The ternary returns null while the old name is still shown, which keeps waitFor polling.
        waitFor(() -> text(rows(c, R.id.contact_pod_rv, 1).get(0), R.id.list_item_member_tv).equals("Road trip") ? true : null);
        JSONObject saved = pods(ann).getJSONObject(0);
        assertEquals("Road trip", saved.getString("name"));
        // The members are saved in list order, Bob then Cy, for example "b1,c1" if those are their
        // ids.
        assertEquals(bob.id + "," + cy.id, join(saved.getJSONArray("members")));
        // A non-empty image shows that the crop result was uploaded with the save.
        assertNotEquals("", saved.getString("image"));
    }

    /**
     * Jobs 3 and 4: the members ticked on the new-pod and the pod screen stay ticked over a crop
     * and an invitation, and are the ones saved.
     */
    @Test
    public void podMembersKeptOverCropAndInvite() throws Exception {
        Users.User bob = contact("Bob");
        Users.User cy = contact("Cy");
        Activity c = contacts();
        c.findViewById(R.id.contact_pod_invite_rl).performClick();
        answer(c, p -> {
            ((EditText) p.findViewById(R.id.create_pod_name_et)).setText("Hikers");
            // Only Bob (row 0) is ticked before leaving for the crop and invitation screens.
            rows(p, R.id.create_pod_rv, 2).get(0).findViewById(R.id.list_item_member_rb).performClick();
            cropAndInvite(p, R.id.create_pod_civ, R.id.create_pod_invite_rl);
            p.findViewById(R.id.create_pod_btn).performClick();
            // If the tick were lost on the way, this save would toast the missing-member error.
            assertNotEquals(p.getString(R.string.create_pod_error_2), ShadowToast.getTextOfLatestToast());
        });
        assertEquals(bob.id, join(pods(ann).getJSONObject(0).getJSONArray("members")));
        rows(c, R.id.contact_pod_rv, 1).get(0).performClick();
        answer(c, e -> {
            List<View> members = rows(e, R.id.edit_pod_rv, 2);
            // Both clicks toggle: Bob goes from ticked to unticked, and Cy from unticked to
            // ticked. Only Cy should then be saved.
            members.get(0).findViewById(R.id.list_item_member_rb).performClick();
            members.get(1).findViewById(R.id.list_item_member_rb).performClick();
            cropAndInvite(e, R.id.edit_pod_civ, R.id.edit_pod_invite_rl);
            e.findViewById(R.id.edit_pod_btn).performClick();
        });
        assertEquals(cy.id, join(pods(ann).getJSONObject(0).getJSONArray("members")));
    }

    /** A pod of someone else: shown, with nothing to edit. */
    @Test
    public void seePodOfOthers() throws Exception {
        Users.User bob = contact("Bob");
        // Bob owns Band and Ann is a member, so Ann sees a pod she does not own.
        pod(bob, "Band", ann.id);
        Activity c = contacts();
        rows(c, R.id.contact_pod_rv, 1).get(0).performClick();
        answer(c, e -> {
            View member = rows(e, R.id.edit_pod_rv, 1).get(0);
            assertEquals("Band", ((EditText) e.findViewById(R.id.edit_pod_name_et)).getText().toString());
            assertFalse(e.findViewById(R.id.edit_pod_name_et).isEnabled());
            assertEquals(View.INVISIBLE, e.findViewById(R.id.edit_pod_invite_rl).getVisibility());
            assertFalse(member.findViewById(R.id.list_item_member_rb).isEnabled());
            e.findViewById(R.id.edit_pod_civ).performClick();
            // No screen is started for the image tap, because a non-owner cannot change the image.
            assertNull(shadowOf(e).getNextStartedActivityForResult());
            e.findViewById(R.id.edit_pod_back_ib).performClick();
        });
    }

    /** A long press (held, then released) offers only the delete; confirming deletes. */
    @Test
    public void deletePod() throws Exception {
        String id = pod(ann, "Trip", contact("Bob").id);
        Activity c = contacts();
        View row = rows(c, R.id.contact_pod_rv, 1).get(0);
        // The pod must be in Room before the delete, so that its later removal from Room means
        // something.
        waitFor(() -> stored(id));
        settle();
        long t = SystemClock.uptimeMillis();
        // The press goes down at (1,1). The main looper then idles for twice the long-press
        // timeout so the long press fires before the release.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
        row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The long press must not open the pod screen the way a tap does.
        assertNull(shadowOf(c).getNextStartedActivityForResult());
        confirm();
        rows(c, R.id.contact_pod_rv, 0);
        assertEquals(0, pods(ann).length());
        // The deletion also reaches Room; stored returning null ends the wait.
        waitFor(() -> stored(id) == null ? true : null);
    }

    /** Inviting from the new-pod screen sends the invitation. */
    @Test
    public void inviteFromPodScreen() throws Exception {
        Users.User dan = Users.create("Dan");
        // The new-pod screen is started directly here, not through the contacts screen.
        Activity p = start(CreatePodActivity.class, new Intent(RuntimeEnvironment.getApplication(), CreatePodActivity.class));
        p.findViewById(R.id.create_pod_invite_rl).performClick();
        answer(p, i -> {
            ((EditText) i.findViewById(R.id.user_invitation_et)).setText(dan.email);
            i.findViewById(R.id.user_invitation_btn).performClick();
        });
        assertEquals("1 invitation sent.", ShadowToast.getTextOfLatestToast());
        JSONObject invited = Users.call(ann, "GET", Users.string(R.string.GET_RETRIEVE_ALL_CONTACTS_HTTP), null)
                .getJSONArray("data").getJSONObject(1);
        assertEquals(dan.id, invited.getString("_id"));
        // "PE" is the status the server gives an invitation that has not been accepted.
        assertEquals("PE", invited.getString("contactStatus"));
    }

    // ------------------------------------------------------------------------------ helpers

    /** A new user who accepted Ann's invitation. */
    private Users.User contact(String name) throws Exception {
        // The invitation reaches the new user's wall first. The user takes its id from the first
        // wall item and accepts it by appending that id to the accept URL.
        Users.User u = Users.create(name);
        invite(u);
        JSONArray wall = Users.call(u, "GET", Users.string(R.string.GET_NOW_WALL_ACTIVITY_HTTP), null).getJSONArray("data");
        String invitation = wall.getJSONObject(0).getJSONObject("invite").getString("_id");
        Users.call(u, "PUT", Users.string(R.string.PUT_ACCEPT_CONTACT_HTTP) + invitation, null);
        return u;
    }

    /** A new image through the cropper, then an invitation sent, from a pod screen. */
    private static void cropAndInvite(Activity a, int image, int invite) throws Exception {
        // The image tap and Screens::crop give the pod screen a new image before the invitation.
        a.findViewById(image).performClick();
        answer(a, Screens::crop);
        a.findViewById(invite).performClick();
        answer(a, i -> {
            ((EditText) i.findViewById(R.id.user_invitation_et)).setText(Users.newEmail("Dan"));
            i.findViewById(R.id.user_invitation_btn).performClick();
        });
        settle();
    }

    private void invite(Users.User u) throws Exception {
        // An invitation is sent by email address in the "invitees" field.
        Users.call(ann, "POST", Users.string(R.string.POST_INVITE_CONTACT_HTTP), new JSONObject().put("invitees", u.email));
    }

    private static String pod(Users.User owner, String name, String member) throws Exception {
        // The pod is created on the server as its owner, with one member, and the new pod's id is
        // returned from data._id.
        return Users.call(owner, "POST", Users.string(R.string.POST_CREATE_POD_HTTP), new JSONObject()
                .put("name", name).put("members", new JSONArray().put(member))).getJSONObject("data").getString("_id");
    }

    private static JSONArray pods(Users.User u) throws Exception {
        // This returns every pod the server lists for that user.
        return Users.call(u, "GET", Users.string(R.string.GET_RETRIEVE_ALL_POD_HTTP), null).getJSONArray("data");
    }

    /** The pod as Room holds it (queried off the main thread, as Room requires), or null. */
    private static Object stored(String id) throws Exception {
        // A single-thread executor runs the DAO lookup, and get() blocks until the result arrives.
        return Executors.newSingleThreadExecutor().submit(() ->
                PodRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).podDAO().get(id)).get();
    }

    /**
     * The array's strings are joined with commas in their order: ["a","b"] gives "a,b", and an
     * empty array gives "".
     */
    private static String join(JSONArray a) throws Exception {
        List<String> s = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) s.add(a.getString(i));
        return String.join(",", s);
    }

    /** The wall's contacts button starts it with this intent. */
    private static Activity contacts() {
        return start(ContactActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class));
    }

    /** Waits until the list shows exactly n rows and answers their views. */
    private static List<View> rows(Activity a, int list, int n) throws Exception {
        // The list is looked up once, and each poll below reads it again.
        RecyclerView rv = a.findViewById(list);
        return waitFor(() -> {
            // Both the adapter count and the laid-out child count must equal n, so the views
            // returned are bound rows. Returning null keeps waitFor polling.
            if (rv.getAdapter().getItemCount() != n || rv.getChildCount() != n) return null;
            List<View> v = new ArrayList<>();
            for (int i = 0; i < n; i++) v.add(rv.getChildAt(i));
            return v;
        });
    }

    private static void confirm() {
        // The most recent dialog must exist and be showing before its positive button is clicked.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
