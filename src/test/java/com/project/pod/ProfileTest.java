/*
 * Drives ProfileActivity under Robolectric against the stub server, checking both what the screen
 * shows and where each edit lands. Each test creates a user through Users, signs in, and starts
 * the activity through start(). It then edits views with the Screens helpers and compares the
 * server's copy from me() with the stored copy from stored(). The controller field is shared so
 * tests can pause and resume the activity around results from other screens. Sign-in must happen
 * before the activity is built, since the screen reads the stored user when it is created.
 */
package com.project.pod;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.billingclient.api.SkuDetails;
import com.project.pod.Users.User;
import com.project.pod.Utilities.PODSharedPreferences;
import com.rilixtech.CountryCodePicker;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.project.pod.Screens.settle;
import static com.project.pod.Screens.tap;
import static com.project.pod.Screens.text;
import static com.project.pod.Screens.type;
import static com.project.pod.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile and account: ProfileActivity as the wall starts it, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Set by start() or by the first test. Tests use it to pause, resume or destroy the activity
     * they are checking.
     */
    private ActivityController<ProfileActivity> controller;

    @Before
    public void freshStore() throws Exception {
        // Runs before every test, so each test starts from the store state Screens.freshStore sets
        // up.
        Screens.freshStore();
    }

    /** Stored user first, then the server's fresh data replaces it. */
    @Test
    public void showsStoredThenFreshUserData() throws Exception {
        User u = Users.create("Ann");
        // Adds 10000000 to a remainder below 10000000, which for a non-negative nanoTime gives an
        // 8-digit value. For example 1234567 becomes 11234567, giving "55511234567". The clock
        // changes it from run to run, and at 11 characters it is past the 8-character limit that
        // Save requires.
        String mobile = "555" + (System.nanoTime() % 10000000 + 10000000);
        // Sets the number on the server and then confirms it with the code the stub server issued
        // for the country code joined to the number.
        Users.call(u, "PUT", Users.string(R.string.PUT_MOBILE_UPDATE_HTTP),
                new JSONObject().put("mobileCountry", "+1").put("mobileNo", mobile));
        Users.call(u, "PUT", Users.string(R.string.PUT_MOBILE_UPDATE_VERIFY_HTTP),
                new JSONObject().put("mobileNo", mobile).put("token", StubServer.code("+1" + mobile)));
        Users.signIn(u);
        // Stored: the sign-up data with a plan typed "PRO"; the server holds new names and type Free.
        prefs().saveStringData("USER_DATA", u.data.put("type", "PRO").toString());
        // Changes the names on the server only, so the screen shows "Annie" only once it has
        // fetched fresh data.
        Users.call(u, "PUT", Users.string(R.string.PUT_PROFILE_UPDATE_HTTP),
                new JSONObject().put("firstname", "Annie").put("lastname", "Smith"));

        // Only create() runs here, so the first asserts see what was loaded from the stored user
        // before any fetch.
        controller = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)).create();
        ProfileActivity a = controller.get();
        assertEquals("Ann", text(a, R.id.profile_firstname_et));
        assertEquals(View.GONE, a.findViewById(R.id.profile_upgrade_btn).getVisibility());

        // Starting and resuming triggers the fetch. The asserts below need the server's names,
        // number, country code and plan, and the stored copy must be rewritten with them.
        controller.start().resume().visible();
        waitUntil("fresh data", () -> text(a, R.id.profile_firstname_et).equals("Annie"));
        assertEquals("Smith", text(a, R.id.profile_lastname_et));
        assertEquals(u.email, text(a, R.id.profile_email_et));
        assertEquals(mobile, text(a, R.id.profile_mobile_et));
        assertEquals("+1", ((CountryCodePicker) a.findViewById(R.id.profile_ccp)).getSelectedCountryCodeWithPlus());
        assertEquals(View.VISIBLE, a.findViewById(R.id.profile_upgrade_btn).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.profile_save_tv).getVisibility());
        assertEquals("Annie", stored().getString("firstname"));
    }

    @Test
    public void savesNewNames() throws Exception {
        User u = Users.create("Bea");
        ProfileActivity a = start(u);
        type(a, R.id.profile_firstname_et, "Beatrice");
        type(a, R.id.profile_lastname_et, "Cole");
        tap(a, R.id.profile_save_tv);
        // Waits for the success toast because the update goes through the server off the test
        // thread.
        waitUntil("the saved names", () -> "Your profile has been updated.".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject server = me(u);
        assertEquals("Beatrice", server.getString("firstname"));
        assertEquals("Cole", server.getString("lastname"));
        // Checks the stored copy as well as the server's, since both should hold the new last
        // name.
        assertEquals("Cole", stored().getString("lastname"));
    }

    /** The cropper's result, then Save uploads it and the stored user points at it. */
    @Test
    public void changesPhoto() throws Exception {
        User u = Users.create("Cal");
        ProfileActivity a = start(u);
        // Tapping the avatar starts the cropper for a result. Its intent is replayed into a real
        // CropImageActivity so the returned result is genuine.
        tap(a, R.id.profile_civ);
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        Screens.crop(c);
        assertTrue(c.isFinishing());
        // As on a device, the result arrives before onResume.
        controller.pause();
        shadowOf(a).receiveResult(crop.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        controller.resume();
        // A pending cropped image counts as a change, so Save shows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.profile_save_tv).getVisibility());

        tap(a, R.id.profile_save_tv);
        // stored() returns a JSONObject without checked exceptions, which lets it be called inside
        // this lambda. The wait ends once the upload has written an image address into the stored
        // user.
        waitUntil("the stored image", () -> !stored().optString("profileImage").isEmpty());
        assertEquals(me(u).getString("profileImage"), stored().getString("profileImage"));
        assertEquals(View.GONE, a.findViewById(R.id.profile_save_tv).getVisibility());
    }

    /** The code from the server's console confirms the new number; a wrong one does not. */
    @Test
    public void verifiesNewMobileNumber() throws Exception {
        User u = Users.create("Dan");
        ProfileActivity a = start(u);
        String mobile = "555" + (System.nanoTime() % 10000000 + 10000000);
        type(a, R.id.profile_mobile_et, mobile);
        tap(a, R.id.profile_save_tv);
        // Save contacts the server before opening the verification screen, so the test polls for
        // the started activity.
        waitUntil("the verification screen", () -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(mobile, next.intent.getStringExtra("NEW_MOBILE"));
        // The stub server keys codes by the picker's "+code" followed by the number, the same key
        // used in the first test.
        String code = StubServer.code(
                ((CountryCodePicker) a.findViewById(R.id.profile_ccp)).getSelectedCountryCodeWithPlus() + mobile);

        MobileVerificationActivity m = Robolectric.buildActivity(MobileVerificationActivity.class, next.intent)
                .setup().get();
        // Picks any code other than the real one, so the attempt always fails: if the real code is
        // "000000", "111111" is typed instead.
        type(m, R.id.mobile_verification_ov, code.equals("000000") ? "111111" : "000000");
        waitUntil("the wrong code", () -> "The verification code is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(m.isFinishing());
        type(m, R.id.mobile_verification_ov, code);
        waitUntil("the code taken", m::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        assertEquals(mobile, me(u).getString("mobileNo"));

        // Hands RESULT_OK back the same way as the cropper result. The screen then shows the new
        // number and has nothing left to save.
        controller.pause();
        shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, null);
        controller.resume();
        settle();
        assertEquals(mobile, text(a, R.id.profile_mobile_et));
        assertEquals(View.GONE, a.findViewById(R.id.profile_save_tv).getVisibility());
    }

    /** A malformed address keeps the row hidden; Save sends no address, the row's link does. */
    @Test
    public void requestsEmailChange() throws Exception {
        User u = Users.create("Eve");
        ProfileActivity a = start(u);
        View row = a.findViewById(R.id.profile_email_verification_ll);
        // "eve@example" has no dot after the "@", so the address counts as malformed and the
        // verification row stays hidden.
        type(a, R.id.profile_email_et, "eve@example");
        assertEquals(View.GONE, row.getVisibility());
        String email = Users.newEmail("Eve2");
        type(a, R.id.profile_email_et, email);
        assertEquals(View.VISIBLE, row.getVisibility());
        tap(a, R.id.profile_save_tv);
        // Save opens no dialog for the address. The change is only requested through the row's
        // link tapped next.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        tap(a, R.id.profile_email_request_tv);
        waitUntil("the link", () -> ("A verification link has been sent to " + email + ".").equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Which edits show Save: a changed, non-empty name; a changed number longer than 8 characters.
     * Another field typed back to its stored value leaves Save for the change still pending.
     */
    @Test
    public void saveShowsOnlyForRealChanges() throws Exception {
        User u = Users.create("Fay");
        ProfileActivity a = start(u);
        View save = a.findViewById(R.id.profile_save_tv);
        type(a, R.id.profile_firstname_et, "Faye");
        assertEquals(View.VISIBLE, save.getVisibility());
        type(a, R.id.profile_lastname_et, "Tester");
        assertEquals(View.VISIBLE, save.getVisibility());
        // An empty first name hides Save even though the last name still differs from the stored
        // one.
        type(a, R.id.profile_firstname_et, "");
        assertEquals(View.GONE, save.getVisibility());
        type(a, R.id.profile_email_et, "fay@");
        assertEquals(View.GONE, save.getVisibility());
        // Eight characters is not enough to show Save, but nine is. At that point Save shows even
        // though the first name is still empty.
        type(a, R.id.profile_mobile_et, "12345678");
        assertEquals(View.GONE, save.getVisibility());
        type(a, R.id.profile_mobile_et, "123456789");
        assertEquals(View.VISIBLE, save.getVisibility());
        // Typing the stored address back does not hide Save, because the number change is still
        // pending.
        type(a, R.id.profile_email_et, u.email);
        assertEquals(View.VISIBLE, save.getVisibility());
    }

    /** Jobs 6 and 7: the auto-logout choice is stored and restored; the storage section toggles. */
    @Test
    public void storesLogoutTimeAndTogglesStorage() throws Exception {
        User u = Users.create("Gus");
        ProfileActivity a = start(u);
        ((Spinner) a.findViewById(R.id.profile_security_spinner)).setSelection(3);
        settle();
        assertEquals("2 Hours", prefs().getStringData("AUTO_LOGOUT_TIME"));
        // The activity is destroyed and rebuilt, so the spinner position can only come from the
        // stored choice.
        controller.pause().stop().destroy();
        ProfileActivity again = start(u);
        assertEquals(3, ((Spinner) again.findViewById(R.id.profile_security_spinner)).getSelectedItemPosition());

        View storage = again.findViewById(R.id.profile_storage_el);
        assertEquals(View.GONE, storage.getVisibility());
        // Each tap on the row flips the section between hidden and shown.
        tap(again, R.id.profile_storage_rl);
        assertEquals(View.VISIBLE, storage.getVisibility());
        tap(again, R.id.profile_storage_rl);
        assertEquals(View.GONE, storage.getVisibility());
    }

    @Test
    public void downloadsMyData() throws Exception {
        User u = Users.create("Hal");
        ProfileActivity a = start(u);
        tap(a, R.id.profile_security_download_tv);
        Dialog d = ShadowDialog.getLatestDialog();
        // The result arrives as a toast once the server has prepared the data, and the dialog
        // closes on the way.
        d.findViewById(R.id.dialog_download_btn).performClick();
        waitUntil("the ready data", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Your data is ready: "));
        assertFalse(d.isShowing());
    }

    /** Counts first, then the erase; the app starts over and the account is gone. */
    @Test
    public void erasesAccount() throws Exception {
        User u = Users.create("Ida");
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // Adds a sync account of the app's type so the erase has a device account to remove.
        accounts.addAccountExplicitly(new Account(u.email, Users.string(R.string.sync_account_type)), u.password, null);
        ProfileActivity a = start(u);
        tap(a, R.id.profile_security_delete_tv);
        // Waits for a dialog that actually holds the erase button, because the tap first loads
        // counts before that dialog appears.
        waitUntil("the erase dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_erase_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_erase_btn).performClick();
        waitUntil("the splash screen", () -> shadowOf(a).peekNextStartedActivity() != null);

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // Compares flags exactly, so any extra flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        // The erase finishes after the splash intent is sent, so settle() lets it complete before
        // the account and store checks.
        settle();
        assertEquals(0, accounts.getAccountsByType(Users.string(R.string.sync_account_type)).length);
        assertFalse(prefs().hasKey("USER_DATA"));
        try {
            // Users.call reports a failed status as an AssertionError carrying the code. The
            // fail() below is also an AssertionError, but without " 401 ", so a login that
            // succeeds still fails the test.
            Users.call(null, "POST", Users.string(R.string.POST_LOGIN_HTTP),
                    new JSONObject().put("email", u.email).put("password", u.password));
            fail("signed in to an erased account");
        } catch (AssertionError expected) {
            assertTrue(expected.getMessage().contains(" 401 "));
        }
    }

    /** The picker lists the three plans; the stand-in's flow ends unpaid and Upgrade stays. */
    @Test
    public void upgradeFlowEndsWithoutPurchase() throws Exception {
        User u = Users.create("Jo");
        ProfileActivity a = start(u);
        tap(a, R.id.profile_upgrade_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_upgrade_btn).performClick();
        settle();
        // The plan list is attached to the activity's window rather than to the dialog, so it is
        // found through the decor view.
        ListView list = a.getWindow().getDecorView().findViewById(R.id.dialogplus_list);
        int headers = list.getHeaderViewsCount();
        // Header rows come before the items, so the plans start at offset headers.
        assertEquals(3, list.getCount() - headers);
        int[] plans = {R.string.test_product, R.string.pod_product_1, R.string.pod_product_2};
        for (int i = 0; i < 3; i++) {
            assertEquals(a.getString(plans[i]), ((SkuDetails) list.getItemAtPosition(headers + i)).getSku());
        }
        // Position headers + 1 is the second plan, pod_product_1.
        list.performItemClick(null, headers + 1, 0);
        settle();
        assertFalse(list.isShown());
        // With no purchase made, the plan is unchanged and Upgrade remains visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.profile_upgrade_btn).getVisibility());
    }

    // ---- helpers ----

    private ProfileActivity start(User u) throws Exception {
        // Signs in before building so that onCreate finds the stored user. setup() runs create,
        // start, resume and visible in order.
        Users.signIn(u);
        controller = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)).setup();
        // Lets the fetch started on resume finish before the test edits fields, so fresh data
        // cannot overwrite them later.
        settle();
        return controller.get();
    }

    private static PODSharedPreferences prefs() {
        return PODSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Parses the stored user JSON and turns a missing or malformed value into an AssertionError.
     */
    private static JSONObject stored() {
        try {
            return new JSONObject(prefs().getStringData("USER_DATA"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject me(User u) throws Exception {
        // Returns the "data" object of the server's user response, which is the server-side
        // counterpart of stored().
        return Users.call(u, "GET", Users.string(R.string.GET_USER_DATA_HTTP), null).getJSONObject("data");
    }
}
