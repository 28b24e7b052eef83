/*
 * Robolectric tests that drive the sign-in screens end to end. Before each test the stub server is
 * started and the app's store is reset. Each test builds activities directly, types into fields
 * and taps buttons. It follows the app from screen to screen through started(), which waits for
 * the next activity the app launches. Replies arrive asynchronously, so checks on toasts and views
 * go through waitUntil. Results are also checked against the server with direct calls, and through
 * AccountManager for the system account.
 */
package com.project.pod;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.project.pod.Utilities.PODSharedPreferences;
import com.project.pod.Utilities.Services.AuthenticatorService;
import com.rilixtech.CountryCodePicker;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.project.pod.Screens.image;
import static com.project.pod.Screens.tap;
import static com.project.pod.Screens.text;
import static com.project.pod.Screens.type;
import static com.project.pod.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-up, sign-in, password reset, the start screen and the system account, run through the
 * app's screens against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageDecoder.class)
public class AuthTest {
    /**
     * The application under test, the same one the activities and PODSharedPreferences use.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Runs before every test, so each test starts with a running server and an empty app
        // store.
        StubServer.start();
        Screens.freshStore();
    }

    @Test
    public void startShowsSplashPledgeAndGoesToWallWithStoredUser() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals("Log in", text(splash, R.id.splash_1_btn));
        assertEquals("Sign up", text(splash, R.id.splash_2_btn));
        TextView pledge = splash.findViewById(R.id.splash_pledge_tv);
        ClickableSpan[] links = ((Spanned) pledge.getText()).getSpans(0, pledge.length(), ClickableSpan.class);
        links[0].onClick(pledge);
        assertEquals(PledgeActivity.class.getName(), started().getComponent().getClassName());
        // With no stored user, only the link may start a screen: the splash must not move on by
        // itself.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Once a sign-in has stored a user, a new splash goes straight to the wall.
        Users.signIn(Users.create("Sam"));
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Intent wall = started();
        assertEquals(WallActivity.class.getName(), wall.getComponent().getClassName());
        // CLEAR_TASK drops the splash from the back stack, so Back from the wall leaves the app.
        assertTrue((wall.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void signUpWithPhotoVerifiesRegistersUploadsAndLandsOnWall() throws Exception {
        Activity profile = Robolectric.buildActivity(OnboardingProfileActivity.class).setup().get();
        String email = Users.newEmail("Ann");
        String mobile = newMobile();
        type(profile, R.id.onboarding_profile_firstname_et, "Ann");
        type(profile, R.id.onboarding_profile_lastname_et, "Lee");
        type(profile, R.id.onboarding_profile_email_et, email);
        type(profile, R.id.onboarding_profile_mobile_et, mobile);
        // The picker's default country code with a plus sign, for example "+1". The server keys
        // the SMS code by this code joined to the number, as in code(country + mobile) below.
        String country = ((CountryCodePicker) profile.findViewById(R.id.onboarding_profile_ccp)).getSelectedCountryCodeWithPlus();

        // The photo: the cropper asks the gallery, which answers with an image file; then Crop.
        tap(profile, R.id.onboarding_profile_civ);
        // The cropper starts first. It then launches the gallery pick, which the next started()
        // call returns.
        Intent toCrop = started();
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().get();
        shadowOf(crop).receiveResult(started(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image())));
        crop.findViewById(android.R.id.button1).performClick();
        assertTrue(crop.isFinishing());
        // Passes the cropper's result code and intent back to the profile screen, as the system
        // would.
        shadowOf(profile).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        tap(profile, R.id.onboarding_profile_btn);
        Activity auth = Robolectric.buildActivity(OnboardingAuthenticationActivity.class, started()).setup().get();
        String code = StubServer.code(email);
        // The same verification code must have been sent to both the e-mail and the phone.
        assertEquals(code, StubServer.code(country + mobile));
        type(auth, R.id.onboarding_auth_create_pwd_et, "secret123");
        type(auth, R.id.onboarding_auth_confirm_pwd_et, "secret123");
        // Picks a code that surely differs from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        type(auth, R.id.onboarding_auth_code_et, code.equals("000000") ? "111111" : "000000");
        tap(auth, R.id.onboarding_auth_btn);
        waitUntil("the wrong code", () -> "The verification code is incorrect.".equals(ShadowToast.getTextOfLatestToast()));

        type(auth, R.id.onboarding_auth_code_et, code);
        tap(auth, R.id.onboarding_auth_btn);
        Intent wall = started();
        assertEquals(WallActivity.class.getName(), wall.getComponent().getClassName());
        // Signing in on the server with the new password returns the user record. A non-empty
        // profileImage there shows that the photo upload went through.
        JSONObject user = login(new JSONObject().put("email", email).put("password", "secret123"));
        assertEquals("Lee", user.getString("lastname"));
        assertFalse(user.getString("profileImage").isEmpty());
        // The user the app stored in USER_DATA must be the one the server registered.
        assertEquals(user.getString("_id"), new JSONObject(prefs().getStringData("USER_DATA")).getString("_id"));
        assertAccountHoldsToken(email);
    }

    /** A gateway's error page instead of the server's reply ends the verify step as a connection error. */
    @Test
    public void verifyAnsweredByAGatewayPageIsAConnectionError() throws Exception {
        Activity profile = Robolectric.buildActivity(OnboardingProfileActivity.class).setup().get();
        type(profile, R.id.onboarding_profile_firstname_et, "Ann");
        type(profile, R.id.onboarding_profile_lastname_et, "Lee");
        type(profile, R.id.onboarding_profile_email_et, Users.newEmail("Ann"));
        type(profile, R.id.onboarding_profile_mobile_et, newMobile());
        tap(profile, R.id.onboarding_profile_btn);
        Activity auth = Robolectric.buildActivity(OnboardingAuthenticationActivity.class, started()).setup().get();
        View progress = auth.findViewById(R.id.onboarding_auth_spb);
        // Waits for the send-code request to finish, so that the verify request is the one
        // answered through the gateway.
        waitUntil("the code sent", () -> progress.getVisibility() == View.GONE);
        type(auth, R.id.onboarding_auth_create_pwd_et, "secret123");
        type(auth, R.id.onboarding_auth_confirm_pwd_et, "secret123");
        type(auth, R.id.onboarding_auth_code_et, "123456");
        // Only the verify request runs behind the gateway. Its non-JSON page fails the parse in
        // deliverReply, which shows the connection-error toast and lets the screen hide its
        // progress bar.
        StubServer.behindDownGateway(() -> {
            tap(auth, R.id.onboarding_auth_btn);
            waitUntil("the error", () -> progress.getVisibility() == View.GONE
                    && "Connection error.".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    @Test
    public void signInWithMobileNumberLandsOnWallAndAccountHoldsToken() throws Exception {
        Users.User u = Users.create("Bea");
        String mobile = newMobile();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String country = ((CountryCodePicker) login.findViewById(R.id.login_ccp)).getSelectedCountryCodeWithPlus();
        JSONObject number = new JSONObject().put("mobileCountry", country).put("mobileNo", mobile);
        // Gives the user a verified mobile number through the API first, so that the number can be
        // used to sign in.
        Users.call(u, "PUT", Users.string(R.string.PUT_MOBILE_UPDATE_HTTP), number);
        Users.call(u, "PUT", Users.string(R.string.PUT_MOBILE_UPDATE_VERIFY_HTTP),
                number.put("token", StubServer.code(country + mobile)));

        type(login, R.id.login_email_et, mobile);
        type(login, R.id.login_pwd_et, "wrongpass1");
        tap(login, R.id.login_btn);
        // A wrong password must bring the server's message as a toast and keep the user on the
        // login screen.
        waitUntil("the wrong password", () -> "The e-mail, mobile number or password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.login_pwd_et, u.password);
        tap(login, R.id.login_btn);
        assertEquals(WallActivity.class.getName(), started().getComponent().getClassName());
        // USER_DATA must hold the user who just signed in.
        assertEquals(u.id, new JSONObject(prefs().getStringData("USER_DATA")).getString("_id"));
        assertAccountHoldsToken(u.email);
    }

    @Test
    public void forgotPasswordSetsNewPassword() throws Exception {
        Users.User u = Users.create("Cal");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.login_fp_tv);
        Activity auth = Robolectric.buildActivity(ResetPasswordAuthActivity.class, started()).setup().get();
        type(auth, R.id.reset_pwd_auth_email, u.email);
        // A fresh number is enough here, because the code is looked up by e-mail below.
        type(auth, R.id.reset_pwd_auth_hp_et, newMobile());
        tap(auth, R.id.reset_auth_btn);
        // The code field appears only after the first tap's request succeeds. The second tap then
        // verifies the code.
        waitUntil("the code field", () -> auth.findViewById(R.id.reset_pwd_auth_sms_rl).getVisibility() == View.VISIBLE);
        type(auth, R.id.reset_pwd_auth_code_et, StubServer.code(u.email));
        tap(auth, R.id.reset_auth_btn);

        Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class, started()).setup().get();
        type(reset, R.id.reset_pwd_new_et, "newsecret1");
        type(reset, R.id.reset_pwd_cfm_et, "newsecret1");
        tap(reset, R.id.reset_btn);
        // After the reset, the app goes back to the login screen.
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(u.id, login(new JSONObject().put("email", u.email).put("password", "newsecret1")).getString("_id"));
        // The old password must fail now. The login helper raises an AssertionError whose message
        // the test expects to contain the 401 status.
        try {
            login(new JSONObject().put("email", u.email).put("password", u.password));
            fail("the old password still signs in");
        } catch (AssertionError expected) {
            assertTrue(expected.getMessage().contains("401"));
        }
    }

    @Test
    public void signUpActivityRegistersWhenStarted() throws Exception {
        String email = Users.newEmail("Dee");
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.sign_up_email_et, email);
        type(signUp, R.id.sign_up_mobile_et, newMobile());
        type(signUp, R.id.sign_up_pwd_et, "secret123");
        type(signUp, R.id.sign_up_cfm_pwd_et, "secret123");
        tap(signUp, R.id.sign_up_btn);
        // The profile step must already be open at this point, and the server already accepts the
        // new account's password, which shows it registered the account.
        assertEquals(OnboardingProfileActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(email, login(new JSONObject().put("email", email).put("password", "secret123")).getString("email"));
    }

    @Test
    public void authenticatorHandsOutSignedInTokenElseLoginScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER); // the system's
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AuthenticatorService.class).create().get()
                        .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        Users.User u = Users.create("Eve");
        // An account of the app's type named by the user's e-mail, as the system would pass it.
        Account account = new Account(u.email, app.getString(R.string.sync_account_type));
        // Before anyone signs in, the authenticator answers with an intent to LoginActivity rather
        // than a token.
        Intent toLogin = authToken(authenticator, account).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_email_et, u.email);
        type(login, R.id.login_pwd_et, u.password);
        tap(login, R.id.login_btn);
        // Waits until the login finishes and the app starts its next screen, so the token is
        // stored before the second request.
        started();
        Bundle token = authToken(authenticator, account);
        assertEquals(u.email, token.getString(AccountManager.KEY_ACCOUNT_NAME));
        String signedIn = token.getString(AccountManager.KEY_AUTHTOKEN);
        // The token handed out must equal the app's stored POD_TOKEN, and it must not be empty.
        assertEquals(prefs().getStringData("POD_TOKEN"), signedIn);
        assertFalse(signedIn.isEmpty());
    }

    @Test
    public void loginFieldSwitchesBetweenEmailAndMobileAndChecksFields() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View picker = login.findViewById(R.id.login_ccp);
        View progress = login.findViewById(R.id.login_spb);
        // Input without "@" is read as a mobile number and shows the country picker. Adding "@"
        // switches the field to e-mail and hides the picker.
        type(login, R.id.login_email_et, "john");
        assertEquals(View.VISIBLE, picker.getVisibility());
        type(login, R.id.login_email_et, "john@");
        assertEquals(View.GONE, picker.getVisibility());

        type(login, R.id.login_pwd_et, "secret123");
        tap(login, R.id.login_btn);
        // "john@" is refused as an e-mail, and "1234567" below is refused as a mobile number, each
        // with its own toast.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.email_error_1)));
        type(login, R.id.login_email_et, "1234567");
        tap(login, R.id.login_btn);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.mobile_num_error_1)));
        type(login, R.id.login_email_et, "ann@example.com");
        type(login, R.id.login_pwd_et, "");
        tap(login, R.id.login_btn);
        assertEquals(app.getString(R.string.pwd_error_1), ShadowToast.getTextOfLatestToast());
        // Failed checks send no request: the progress bar stays hidden and no screen starts.
        assertEquals(View.GONE, progress.getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signUpAndResetFormsShowTheirErrors() throws Exception {
        Activity profile = Robolectric.buildActivity(OnboardingProfileActivity.class).setup().get();
        // A first name of only a space and an empty last name both get the name error.
        type(profile, R.id.onboarding_profile_firstname_et, " ");
        type(profile, R.id.onboarding_profile_email_et, "ann@");
        type(profile, R.id.onboarding_profile_mobile_et, "1234567");
        tap(profile, R.id.onboarding_profile_btn);
        assertError(profile, R.id.onboarding_profile_firstname_et, R.string.onboarding_profile_name_error);
        assertError(profile, R.id.onboarding_profile_lastname_et, R.string.onboarding_profile_name_error);
        assertError(profile, R.id.onboarding_profile_email_et, R.string.email_error_1);
        assertError(profile, R.id.onboarding_profile_mobile_et, R.string.mobile_num_error_1);
        assertNull(shadowOf(profile).getNextStartedActivity());

        // Opens the authentication step directly, with the extras the profile step would pass,
        // including an empty phone number.
        Intent extras = new Intent(app, OnboardingAuthenticationActivity.class).putExtra("FIRST_NAME", "Ann")
                .putExtra("LAST_NAME", "Lee").putExtra("EMAIL", Users.newEmail("Ann"))
                .putExtra("COUNTRY_CODE", "+1").putExtra("PHONE_NUMBER", "");
        Activity auth = Robolectric.buildActivity(OnboardingAuthenticationActivity.class, extras).setup().get();
        waitUntil("the code sent", () -> auth.findViewById(R.id.onboarding_auth_spb).getVisibility() == View.GONE);
        type(auth, R.id.onboarding_auth_code_et, "12345");
        type(auth, R.id.onboarding_auth_create_pwd_et, "secret1");
        type(auth, R.id.onboarding_auth_confirm_pwd_et, "secret123");
        tap(auth, R.id.onboarding_auth_btn);
        // The 5-digit code, the 7-character password and the mismatched confirmation each show
        // their own error.
        assertError(auth, R.id.onboarding_auth_code_et, R.string.code_error_1);
        assertError(auth, R.id.onboarding_auth_create_pwd_et, R.string.pwd_error_1);
        assertError(auth, R.id.onboarding_auth_confirm_pwd_et, R.string.pwd_error_2);
        type(auth, R.id.onboarding_auth_confirm_pwd_et, "secret");
        tap(auth, R.id.onboarding_auth_btn);
        // For the confirmation "secret" the field shows pwd_error_1, not the mismatch error, so
        // that check is made first.
        assertError(auth, R.id.onboarding_auth_confirm_pwd_et, R.string.pwd_error_1);
        assertEquals(View.GONE, auth.findViewById(R.id.onboarding_auth_spb).getVisibility());

        Activity resetAuth = Robolectric.buildActivity(ResetPasswordAuthActivity.class).setup().get();
        type(resetAuth, R.id.reset_pwd_auth_email, "ann@example");
        type(resetAuth, R.id.reset_pwd_auth_hp_et, "1234567");
        tap(resetAuth, R.id.reset_auth_btn);
        assertError(resetAuth, R.id.reset_pwd_auth_email, R.string.email_error_1);
        assertError(resetAuth, R.id.reset_pwd_auth_hp_et, R.string.mobile_num_error_1);

        Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.reset_pwd_new_et, "abcdefgh");
        type(reset, R.id.reset_pwd_cfm_et, "abcdefgi");
        tap(reset, R.id.reset_btn);
        assertError(reset, R.id.reset_pwd_cfm_et, R.string.pwd_error_2);
        assertNull(shadowOf(reset).getNextStartedActivity());
    }

    private static String newMobile() {
        // "7" followed by nine digits of the microsecond clock. For example, nanoTime
        // 123456789012345 gives 123456789012, which mod 10^9 is 456789012, so the result is
        // "7456789012". %09d pads shorter values with zeros. Calls at least a microsecond apart
        // give different numbers.
        return "7" + String.format("%09d", (System.nanoTime() / 1000) % 1000000000L);
    }

    private PODSharedPreferences prefs() {
        // getInstance returns the instance bound to this application, which is the same store the
        // app's screens read.
        return PODSharedPreferences.getInstance(app);
    }

    private static JSONObject login(JSONObject body) throws Exception {
        // A direct login call made with no signed-in user. It returns the reply's data field,
        // which is the user record.
        return Users.call(null, "POST", Users.string(R.string.POST_LOGIN_HTTP), body).getJSONObject("data");
    }

    private void assertAccountHoldsToken(String email) {
        AccountManager accounts = AccountManager.get(app);
        Account[] mine = accounts.getAccountsByType(app.getString(R.string.sync_account_type));
        // Exactly one account of the app's type must exist, and it must be named by the e-mail.
        assertEquals(1, mine.length);
        assertEquals(email, mine[0].name);
        String token = accounts.peekAuthToken(mine[0], app.getString(R.string.sync_account_authTokenType));
        assertFalse(token.isEmpty());
        assertEquals(prefs().getStringData("POD_TOKEN"), token);
    }

    /** Asks the authenticator for a token as the system does for another app. */
    private Bundle authToken(IAccountAuthenticator authenticator, Account account) throws Exception {
        // A one-element array, so the anonymous response object can hand its result out of the
        // callback.
        final Bundle[] result = new Bundle[1];
        authenticator.getAuthToken(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                result[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Any error from the authenticator fails the test at once.
                fail(errorMessage);
            }
        }, account, app.getString(R.string.sync_account_authTokenType), new Bundle());
        // Read straight after the call, so it holds a value only if onResult ran before
        // getAuthToken returned. That is the case when asInterface hands back the local object of
        // an in-process service.
        return result[0];
    }

    private void assertError(Activity a, int id, int error) {
        CharSequence shown = ((TextView) a.findViewById(id)).getError();
        // A field with no error compares as null, which fails against the expected text.
        assertEquals(app.getString(error), shown == null ? null : shown.toString());
    }

    /** The next activity the app starts, once its requests are answered. */
    private static Intent started() throws Exception {
        waitUntil("a started screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // getNextStartedActivity also removes the intent it returns, so successive calls walk
        // through the launched screens in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
