/*
 * Exercises the event screens under Robolectric as a signed-in user: creating an event through
 * CreateEventActivity, viewing and paging EventDetailActivity, and editing or deleting from the
 * edit screen the details open. The detail tests build their event directly through the server's
 * create route, parsed with Gson into the PODDTO the detail screen expects. saved reads back what
 * the server stored to confirm each screen's effect. Screens started from a tap (cropper, place
 * search, edit screen) are driven through Screens.answer with a callback that works on the started
 * activity.
 */
package com.project.pod;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.project.pod.DataModels.PODDTO;
import com.project.pod.POD.CreateEventActivity;
import com.project.pod.POD.EventDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

import static com.project.pod.Screens.answer;
import static com.project.pod.Screens.start;
import static com.project.pod.Screens.text;
import static com.project.pod.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Events: create one, see its details, edit it, delete it, through the app's screens and
 * the stand-ins (cropper, calendar, place search) against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    /**
     * Created and signed in anew before each test by signIn.
     */
    private Users.User ann;

    @Before
    public void signIn() throws Exception {
        Screens.freshStore();
        ann = Users.create("Ann");
        Users.signIn(ann);
    }

    /** Creating an event, with its checks: each missing part shows its message, and nothing is sent. */
    @Test
    public void createEvent() throws Exception {
        // The wall's "New event" button starts it with this intent.
        Activity a = start(CreateEventActivity.class, new Intent(RuntimeEnvironment.getApplication(), CreateEventActivity.class));
        // The first tap has nothing filled in. Each later check comes after one more field is
        // supplied, so each message is the next missing field in the screen's order.
        assertCheck(a, R.id.create_event_btn, "Please enter POD name.");
        ((EditText) a.findViewById(R.id.create_event_name_et)).setText("Harbour picnic");
        assertCheck(a, R.id.create_event_btn, "Please select your cover image.");
        a.findViewById(R.id.create_event_cover_rl).performClick();
        // After the cover tap, choosing create_event_rb_4 leads to the cropper, which the next
        // answer call completes.
        a.findViewById(R.id.create_event_rb_4).performClick();
        answer(a, Screens::crop);
        assertCheck(a, R.id.create_event_btn, "Please select your banner image.");
        a.findViewById(R.id.create_event_banner_rl).performClick();
        a.findViewById(R.id.create_event_rb_4).performClick();
        answer(a, Screens::crop);
        assertCheck(a, R.id.create_event_btn, "Please select the event date.");
        // Day 15 of next month, then the time picker's OK; members may not post.
        a.findViewById(android.R.id.icon2).performClick();
        // withText searches the date range view for its first view showing "15".
        withText(a.findViewById(R.id.create_event_drcv), "15").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((CompoundButton) a.findViewById(R.id.create_event_security_sc)).setChecked(false);
        assertCheck(a, R.id.create_event_btn, "Please select the event location.");
        a.findViewById(R.id.create_event_location_tv).performClick();
        // The place search screen is filled with name, address, latitude and longitude, then
        // confirmed with button1.
        answer(a, p -> {
            ((EditText) p.findViewById(android.R.id.title)).setText("Old Harbour");
            ((EditText) p.findViewById(android.R.id.summary)).setText("1 Quay Street");
            ((EditText) p.findViewById(android.R.id.text1)).setText("51.45");
            ((EditText) p.findViewById(android.R.id.text2)).setText("-2.597");
            p.findViewById(android.R.id.button1).performClick();
        });
        a.findViewById(R.id.create_event_btn).performClick();

        // The screens started so far (cropper, gallery, place search) are passed over.
        Intent detail = waitFor(() -> {
            // Any started activity other than the details screen is skipped, and null keeps
            // waitFor polling.
            Intent i = shadowOf(a).getNextStartedActivity();
            return i != null && new ComponentName(a, EventDetailActivity.class).equals(i.getComponent()) ? i : null;
        });
        // The create screen finishes once it has opened the details.
        assertTrue(a.isFinishing());
        // The created event's _id comes from the POD_DATA extra, and the stored record is then
        // fetched from the server.
        JSONObject saved = saved(((PODDTO) detail.getParcelableExtra("POD_DATA")).get_id());
        assertEquals("Harbour picnic", saved.getString("name"));
        assertEquals("Old Harbour", saved.getString("locationName"));
        assertEquals("1 Quay Street", saved.getString("address"));
        assertEquals(51.45, saved.getDouble("latitude"), 1e-9);
        assertNotEquals("", saved.getString("coverImg"));
        assertNotEquals("", saved.getString("bannerImg"));
        assertEquals(0, saved.getJSONArray("security").length());
        Calendar when = Calendar.getInstance();
        Calendar expected = Calendar.getInstance();
        // Calendar.add rolls the year over, so a December run still compares against January.
        expected.add(Calendar.MONTH, 1);
        when.setTimeInMillis(Instant.parse(saved.getString("eventDate")).toEpochMilli());
        assertEquals(expected.get(Calendar.MONTH), when.get(Calendar.MONTH));
        assertEquals(15, when.get(Calendar.DAY_OF_MONTH));
    }

    /** The details of an event, and the pager's pages switching title, icons and typing area. */
    @Test
    public void eventDetails() throws Exception {
        Users.User bob = Users.create("Bob");
        // Bob is the only listed member, yet the count reads 2, so the creator is counted as well.
        Activity d = details(event(bob.id));
        assertEquals("Harbour picnic", text(d, R.id.pod_detail_title_tv));
        assertEquals("Friday\n15 January 2027", text(d, R.id.pod_detail_date_tv));
        assertEquals("Old Harbour", text(d, R.id.pod_detail_location_tv));
        assertEquals("2 " + d.getString(R.string.in_pod_text), text(d, R.id.pod_detail_member_tv));

        View typing = d.findViewById(R.id.pod_detail_type_rl);
        ((ViewPager) d.findViewById(R.id.pod_detail_vp)).setCurrentItem(1);
        // waitFor keeps polling while the lambda answers null, so null here means not yet gone.
        waitFor(() -> typing.getVisibility() == View.GONE ? true : null);
        assertEquals(d.getString(R.string.gallery_view_text), text(d, R.id.pod_detail_view_tv));
        assertEquals(R.drawable.gallery_view_selected_icon, icon(d, R.id.pod_detail_gallery_view_iv));
        assertEquals(R.drawable.timeline_view_icon, icon(d, R.id.pod_detail_timeline_view_iv));
        ((ViewPager) d.findViewById(R.id.pod_detail_vp)).setCurrentItem(0);
        waitFor(() -> typing.getVisibility() == View.VISIBLE ? true : null);
        assertEquals(d.getString(R.string.timeline_view_text), text(d, R.id.pod_detail_view_tv));
        assertEquals(R.drawable.timeline_view_selected_icon, icon(d, R.id.pod_detail_timeline_view_iv));
    }

    /**
     * Editing an event: the edit screen opens filled (the place and the member-posting
     * switch too, so saving needs no new pick); an empty name is refused; a new name, a new cover
     * and members no longer posting reach the server and the details.
     */
    @Test
    public void editEvent() throws Exception {
        PODDTO pod = event();
        Activity d = details(pod);
        d.findViewById(R.id.pod_detail_edit_ib).performClick();
        // The edit screen is started from the details, and answer drives it.
        answer(d, m -> {
            EditText name = m.findViewById(R.id.manage_pod_name_et);
            assertEquals("Harbour picnic", name.getText().toString());
            CompoundButton posting = m.findViewById(R.id.manage_pod_security_sc);
            // The switch starts checked because event() creates the event with "memberPost" in
            // security.
            assertTrue(posting.isChecked());
            posting.setChecked(false);
            name.setText("");
            assertCheck(m, R.id.manage_pod_btn, "Please enter POD name.");
            name.setText("Harbour supper");
            m.findViewById(R.id.manage_pod_cover_rl).performClick();
            m.findViewById(R.id.manage_pod_rb_4).performClick();
            answer(m, Screens::crop);
            m.findViewById(R.id.manage_pod_btn).performClick();
        });
        // The details screen shows the new name once the edit screen returns.
        assertEquals("Harbour supper", text(d, R.id.pod_detail_title_tv));
        JSONObject saved = saved(pod.get_id());
        assertEquals("Harbour supper", saved.getString("name"));
        assertNotEquals("", saved.getString("coverImg"));
        assertEquals("Old Harbour", saved.getString("locationName"));
        assertEquals("1 Quay Street", saved.getString("address"));
        // The date was never touched, so it must come back from the server unchanged.
        assertEquals(pod.getEventDate(), saved.getString("eventDate"));
        assertEquals(0, saved.getJSONArray("security").length());
    }

    /** Deleting from the edit screen removes the event and closes the details. */
    @Test
    public void deleteEvent() throws Exception {
        PODDTO pod = event();
        Activity d = details(pod);
        d.findViewById(R.id.pod_detail_edit_ib).performClick();
        answer(d, m -> {
            m.findViewById(R.id.manage_pod_delete_tv).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        assertTrue(d.isFinishing());
        // saved answers null once the event is no longer among the server's events.
        assertNull(saved(pod.get_id()));
    }

    // ------------------------------------------------------------------------------ helpers

    /** An event of Ann's made through the server, as the create screen's reply gives it. */
    private PODDTO event(String... members) throws Exception {
        // Noon of 15 January 2027 in the machine's zone: that day wherever the tests run.
        String noon = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
                .format(LocalDateTime.of(2027, 1, 15, 12, 0).atZone(ZoneId.systemDefault()));
        // Created as Ann; members is empty unless ids are given.
        JSONObject data = Users.call(ann, "POST", Users.string(R.string.POST_CREATE_POD_HTTP), new JSONObject()
                .put("name", "Harbour picnic").put("eventDate", noon)
                .put("locationName", "Old Harbour").put("address", "1 Quay Street")
                .put("latitude", 51.45).put("longitude", -2.597).put("members", new JSONArray(members))
                .put("security", new JSONArray().put("memberPost")))
                .getJSONObject("data");
        // Gson parses the reply's data into the PODDTO the detail screen reads from POD_DATA.
        return new Gson().fromJson(data.toString(), PODDTO.class);
    }

    private static Activity details(PODDTO pod) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class);
        intent.putExtra("POD_DATA", pod);
        return start(EventDetailActivity.class, intent);
    }

    /** The event as the server holds it, or null. */
    private JSONObject saved(String id) throws Exception {
        // Scans every event the server lists for Ann and stops at the first whose _id matches.
        JSONArray pods = Users.call(ann, "GET", Users.string(R.string.GET_RETRIEVE_ALL_POD_HTTP), null).getJSONArray("data");
        for (int i = 0; i < pods.length(); i++) {
            if (pods.getJSONObject(i).getString("_id").equals(id)) return pods.getJSONObject(i);
        }
        return null;
    }

    /** Taps the button and expects this message and no request sent. */
    private static void assertCheck(Activity a, int button, String message) {
        a.findViewById(button).performClick();
        // Idling the main looper runs posted work, so any toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // Passes when no dialog has been shown, or when the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    private static View withText(View v, String text) {
        // Depth-first and in child order: the view itself is checked first, then each child in
        // turn, and null if none match.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static int icon(Activity a, int id) {
        // The resource id the image view's drawable was created from, to compare with R.drawable
        // constants.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
