/*
 * Registers a new account from the email, mobile number and password fields. The sign-up button
 * runs checkRegisterInput and, only when every field passes, calls registerUserHttp, which posts a
 * JSON body through HttpController tagged with REGISTER_USER_HTTP. The reply arrives in onSuccess
 * or onError. The progress dialog created in onCreate is shown when the request starts and
 * dismissed in both callbacks. Success opens OnboardingProfileActivity on top of this screen.
 */
package com.project.pod;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.project.pod.Utilities.Interfaces.HttpResultListener;
import com.project.pod.Utilities.Network.HttpController;
import com.project.pod.Utilities.OneSignalUtil;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SignUpActivity extends AppCompatActivity implements HttpResultListener {

    /**
     * Request code handed to HttpController and matched in onSuccess to recognise the registration
     * reply.
     */
    private static int REGISTER_USER_HTTP = 9;
    private ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCancelable(false);

        final EditText emailET = findViewById(R.id.sign_up_email_et);
        final EditText mobileET = findViewById(R.id.sign_up_mobile_et);
        final EditText pwdET = findViewById(R.id.sign_up_pwd_et);
        final EditText cfmPwdET = findViewById(R.id.sign_up_cfm_pwd_et);
        Button signUpBtn = findViewById(R.id.sign_up_btn);

        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkRegisterInput(emailET, mobileET, pwdET, cfmPwdET)) {
                    registerUserHttp(emailET, mobileET, pwdET);
                }
            }
        });
    }
    @Override
    public void onSuccess(String json, int requestCode, String message) {
        // Only the registration request code is acted on here.
        if(requestCode == REGISTER_USER_HTTP) {
            progressDialog.dismiss();
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(SignUpActivity.this, OnboardingProfileActivity.class));
        }
    }

    @Override
    public void onError(String json, int requestCode, String message) {
        // Dismisses the dialog for any request code, so a failed registration frees the screen for
        // another attempt.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        progressDialog.dismiss();
    }

    private void registerUserHttp(EditText emailET, EditText mobileET, EditText pwdET) {
        this.progressDialog.show();
        try {
            // Each key is added once to a new object, so accumulate behaves like put here.
            JSONObject rootObj = new JSONObject();
            rootObj.accumulate("emailMobile", emailET.getText().toString());
            rootObj.accumulate("deviceToken", "abc");
            rootObj.accumulate("playerId", OneSignalUtil.getOSPlayerId());
            rootObj.accumulate("password", pwdET.getText().toString());
            new HttpController(getApplication(), this, getString(R.string.POST_REGISTER_HTTP), REGISTER_USER_HTTP, rootObj.toString(), false).execute();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All four checks run on every call so every field's error is refreshed together. isValid
     * starts from the email check, and later checks can only set it false. For example, a valid
     * email, password 'password1', confirm 'password2' and mobile '91234567' pass every length
     * check, but the equality check marks the confirm field with pwd_error_2 and the method
     * returns false.
     */
    private boolean checkRegisterInput(EditText emailET, EditText mobileET, EditText pwdET, EditText cfmPwdET) {
        boolean isValid;

        if (!Patterns.EMAIL_ADDRESS.matcher(emailET.getText().toString()).matches()){
            emailET.setError(getString(R.string.email_error_1));
            isValid = false;
        } else {
            emailET.setError(null);
            isValid = true;
        }
        if (pwdET.getText().toString().length() < 8){
            pwdET.setError(getString(R.string.pwd_error_1));
            isValid = false;
        } else {
            pwdET.setError(null);
        }
        if (cfmPwdET.getText().toString().length() < 8){
            cfmPwdET.setError(getString(R.string.pwd_error_1));
            isValid = false;
        } else {
            cfmPwdET.setError(null);
            // Equality is tested only once the confirm field has 8 or more characters, so a short
            // confirm value shows the length error rather than the mismatch.
            if (cfmPwdET.getText().toString().equals(pwdET.getText().toString())){
                cfmPwdET.setError(null);
            } else {
                cfmPwdET.setError(getString(R.string.pwd_error_2));
                isValid = false;
            }
        }
        if (mobileET.getText().toString().length() < 8){
            mobileET.setError(getString(R.string.mobile_num_error_1));
            isValid = false;
        } else {
            mobileET.setError(null);
        }

        return isValid;
    }
}
