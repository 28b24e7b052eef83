/*
 * A sign-in screen that accepts either an email or a mobile number in one field, checks it
 * together with the password, and posts the login request through HttpController. Typing an "@"
 * hides the country code picker, and the picker's visibility is the shared state that both
 * checkUserInput and loginUserHttp read to choose email or mobile rules. When a successful reply
 * arrives in onSuccess, it is saved to preferences and to an Android account before WallActivity
 * replaces the task. Earlier, onCreate calls loginUserWithToken to skip the form when a token and
 * user data are already stored.
 */
package com.project.pod;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.pod.DataModels.UserDTO;
import com.project.pod.Utilities.Interfaces.HttpResultListener;
import com.project.pod.Utilities.Network.HttpController;
import com.project.pod.Utilities.OneSignalUtil;
import com.project.pod.Utilities.PODSharedPreferences;
import com.project.pod.Utilities.PodLogoHtml;
import com.rilixtech.CountryCodePicker;
import com.schibsted.spain.parallaxlayerlayout.ParallaxLayerLayout;
import com.schibsted.spain.parallaxlayerlayout.SensorTranslationUpdater;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity implements HttpResultListener {

   /**
    * Request code handed to HttpController and compared in onSuccess, so only the login reply runs
    * the sign-in steps.
    */
   private static int LOGIN_USER_HTTP = 2;

    /**
     * Moves the parallax background from device sensors; onResume registers it and onPause
     * unregisters it, so sensors are only read while the screen is in front.
     */
    private SensorTranslationUpdater sensorTranslationUpdater;
    private SmoothProgressBar smoothProgressBar;
    private PODSharedPreferences preferences;
    private AccountManager accountManager;
    private ProgressDialog progressDialog;
    private CountryCodePicker countryCodePicker;
    /**
     * Kept as a field because onSuccess reads the typed password after the reply arrives, to store
     * it with the new account.
     */
    private EditText pwdET;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context so inflated views pick up its fonts; this has to
        // happen before onCreate inflates the layout.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        preferences = PODSharedPreferences.getInstance(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        accountManager = AccountManager.get(this);

        // Runs before any view is looked up, so a stored session jumps straight to the wall;
        // onCreate still goes on to build the form afterwards.
        loginUserWithToken();

        Button loginBtn = findViewById(R.id.login_btn);
        TextView signUpTV = findViewById(R.id.login_signup_tv);
        TextView forgotPasswordTV = findViewById(R.id.login_fp_tv);
        WebView podLogoWV = findViewById(R.id.login_wb);
        EditText emailMobileET = findViewById(R.id.login_email_et);
        TextInputLayout emailTIL = findViewById(R.id.login_email_til);
        pwdET = findViewById(R.id.login_pwd_et);
        countryCodePicker = findViewById(R.id.login_ccp);
        smoothProgressBar = findViewById(R.id.login_spb);

        // The watcher toggles the country code picker, and that visibility is the only thing later
        // code uses to tell an email login from a mobile login.
        emailMobileET.addTextChangedListener(emailMobileTW());

        podLogoWV.loadData(PodLogoHtml.podLogo, "text/html", "UTF-8");
        // A transparent WebView background lets the parallax layers show behind the HTML logo.
        podLogoWV.setBackgroundColor(Color.TRANSPARENT);
        ParallaxLayerLayout background = findViewById(R.id.login_pll);
        sensorTranslationUpdater = new SensorTranslationUpdater(this);
        background.setTranslationUpdater(sensorTranslationUpdater);

        signUpTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,OnboardingProfileActivity.class);
                startActivity(intent);
            }
        });

        forgotPasswordTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,ResetPasswordAuthActivity.class);
                startActivity(intent);
            }
        });

        pwdET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Done action submits; returning false leaves any default
                // handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if(checkUserInput(emailMobileET,pwdET)){
                        loginUserHttp(emailMobileET,pwdET);
                    }

                }
                return false;
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkUserInput(emailMobileET,pwdET)){
                    loginUserHttp(emailMobileET,pwdET);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorTranslationUpdater.registerSensorManager();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorTranslationUpdater.unregisterSensorManager();
    }

    private void loginUserHttp(EditText emailMobileET,EditText pwdET){
        try{
            JSONObject loginObject = new JSONObject();
            if(countryCodePicker.getVisibility() == View.VISIBLE){
                loginObject.accumulate("mobileCountry",countryCodePicker.getSelectedCountryCodeWithPlus());
                loginObject.accumulate("mobileNo",emailMobileET.getText().toString());
            }else {
                loginObject.accumulate("email",emailMobileET.getText().toString());
            }
            loginObject.accumulate("password",pwdET.getText().toString());
            loginObject.accumulate("playerId", OneSignalUtil.getOSPlayerId());
            new HttpController(getApplication(),this,
                    getString(R.string.POST_LOGIN_HTTP),LOGIN_USER_HTTP,
                    loginObject.toString(),false).execute();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Shown after execute is called, and also when building the body threw, since this line
        // sits outside the try.
        smoothProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(String response, int requestCode, String message) {
        // The raw reply is stored under USER_DATA; once POD_TOKEN is also in preferences, the next
        // launch skips this screen. The reply is parsed into UserDTO only to get the email that
        // names the Android account. That account stores the typed password, a copy of the reply,
        // and whatever POD_TOKEN holds in preferences at this point as its auth token.
        if (requestCode == LOGIN_USER_HTTP) {
            preferences.saveStringData("USER_DATA", response);
            UserDTO user = new Gson().fromJson(response, new TypeToken<UserDTO>(){}.getType());
            Account mAccount = new Account(user.getEmail(), getString(R.string.sync_account_type));
            Bundle userData = new Bundle();
            userData.putString("USER_DATA", response);
            accountManager.addAccountExplicitly(mAccount, pwdET.getText().toString(), userData);
            accountManager.setAuthToken(mAccount,getString(R.string.sync_account_authTokenType),preferences.getStringData("POD_TOKEN"));
            smoothProgressBar.setVisibility(View.GONE);
            Intent intent = new Intent(LoginActivity.this, WallActivity.class);
            // NEW_TASK with CLEAR_TASK empties the current task, this activity included, so Back
            // from the wall does not return to the login form.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onError(String response, int requestCode, String message) {
        // Handles a failure for any request code: the bar is hidden and the server message is
        // shown, while the fields keep their text for a retry.
        smoothProgressBar.setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void loginUserWithToken() {
        // Both keys are required; a token without user data, or the reverse, leaves the user on
        // the form.
        if (preferences.hasKey("POD_TOKEN") && preferences.hasKey("USER_DATA")) {
            Intent intent = new Intent(this, WallActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * The identifier check is the only place that sets the result to true; the password check
     * after it can only turn it to false, so this order matters.
     */
    private boolean checkUserInput(EditText emailMobileET,EditText pwdET){
        boolean isFormGood = false;
        if(countryCodePicker.getVisibility() == View.GONE){
            if(Patterns.EMAIL_ADDRESS.matcher(emailMobileET.getText().toString()).matches()){
                isFormGood = true;
            }else {
                Toast.makeText(this, getString(R.string.email_error_1), Toast.LENGTH_SHORT).show();
            }
        }else {
            // Length is counted on the raw text, so "1234567" (7 characters) fails and any 8
            // characters pass, spaces or dashes included.
            if(emailMobileET.getText().length() < 8){
                Toast.makeText(this, R.string.mobile_num_error_1, Toast.LENGTH_SHORT).show();
            }else {
                isFormGood = true;
            }
        }

        // With a bad email and a 7-character password, both toasts are queued and the result is
        // false.
        if(pwdET.getText().toString().length() < 8){
            Toast.makeText(this, getString(R.string.pwd_error_1), Toast.LENGTH_SHORT).show();
            isFormGood = false;
        }else{
            pwdET.setError(null);
        }
        return isFormGood;
    }

    private TextWatcher emailMobileTW(){
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An "@" anywhere switches to email mode, for example "john@"; deleting the "@"
                // shows the picker again on the next change.
                if(s.toString().contains("@")){
                    countryCodePicker.setVisibility(View.GONE);
                }else {
                    countryCodePicker.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }
}
