/*
 * Lets the user choose a new password at the end of the forgot-password flow, using the email,
 * mobile country code, mobile number and reset token passed in the launching Intent. Tapping the
 * reset button runs checkPwdInput and, only when both fields pass, calls resetPwdHttp. That method
 * builds a JSON body and starts an HttpController request whose result comes back through
 * onSuccess or onError. The progress dialog is shown when the request starts and dismissed in both
 * callbacks. A successful update replaces the whole task with LoginActivity.
 */
package com.project.pod;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.project.pod.Utilities.Interfaces.HttpResultListener;
import com.project.pod.Utilities.Network.HttpController;
import com.project.pod.Utilities.Network.HttpRequestCode;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ResetPasswordActivity extends AppCompatActivity implements HttpResultListener {

    /**
     * Made non-cancelable in onCreate, so while it shows the user cannot tap again until a
     * callback dismisses it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCancelable(false);

        // ResetPasswordAuthActivity fills all four extras from getText().toString(), so they
        // arrive as strings that are never null, even when a field was empty; resetPwdHttp calls
        // isEmpty on email and mobileNum and relies on that.
        final String email = getIntent().getStringExtra("EMAIL");
        final String ccp = getIntent().getStringExtra("MOBILE_CCP");
        final String mobileNum = getIntent().getStringExtra("MOBILE_NUMBER");
        final String token = getIntent().getStringExtra("RESET_TOKEN");
        final EditText nPwdET = findViewById(R.id.reset_pwd_new_et);
        final EditText cPwdET = findViewById(R.id.reset_pwd_cfm_et);
        ImageButton backIB = findViewById(R.id.reset_pwd_back_ib);
        Button resetBtn = findViewById(R.id.reset_btn);

        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkPwdInput(nPwdET, cPwdET)) {
                    resetPwdHttp(email, ccp, mobileNum, cPwdET, token);
                }
            }
        });
        backIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onSuccess(String json, int requestCode, String message) {
        // Only the password-update request code is acted on here.
        if(requestCode == HttpRequestCode.UPDATE_FORGET_PASSWORD_REQUEST_CODE) {
            progressDialog.dismiss();
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            Intent loginIntent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
            // NEW_TASK combined with CLEAR_TASK drops this screen and the earlier reset screens
            // from the back stack, so Back from login cannot lead into the reset flow again.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
    }

    @Override
    public void onError(String json, int requestCode, String message) {
        // Unlike onSuccess, this dismisses the dialog for any request code, so a failed call
        // always frees the screen.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        progressDialog.dismiss();
    }

    /**
     * Both fields are checked on every call, so each one shows or clears its own error at once.
     * For example, new 'abcdefgh' and confirm 'abcdefgx' give true after the first check; the
     * confirm length check then passes, but the equality check sets pwd_error_2 and the method
     * returns false.
     */
    private boolean checkPwdInput(EditText nPwdET, EditText cPwdET) {
        boolean isValid;

        if (nPwdET.getText().toString().length() < 8){
            nPwdET.setError(getString(R.string.pwd_error_1));
            isValid = false;
        } else {
            nPwdET.setError(null);
            isValid = true;
        }
        if (cPwdET.getText().toString().length() < 8){
            cPwdET.setError(getString(R.string.pwd_error_1));
            isValid = false;
        } else {
            cPwdET.setError(null);
            if (cPwdET.getText().toString().equals(nPwdET.getText().toString())){
                cPwdET.setError(null);
            } else {
                cPwdET.setError(getString(R.string.pwd_error_2));
                isValid = false;
            }
        }
        return isValid;
    }
    /**
     * The new password is read from the confirm field, which equals the new-password field once
     * checkPwdInput has passed.
     */
    private void resetPwdHttp(String email, String ccp, String mobileNum, EditText cPwdET, String token){
        progressDialog.show();
        try {
            JSONObject rootObj = new JSONObject();
            // The mobile pair and the email are each added only when non-empty, so the body
            // carries whichever identifiers the auth screen held. The token and new password are
            // always sent, and each key is added once, so accumulate acts like put.
            if(!mobileNum.isEmpty()){
                rootObj.accumulate("mobileCountry", ccp);
                rootObj.accumulate("mobileNo", mobileNum);
            }
            if(!email.isEmpty())
                rootObj.accumulate("email", email);

            rootObj.accumulate("token", token);
            rootObj.accumulate("newPassword", cPwdET.getText().toString());
            HttpController resetHttp = new HttpController(getApplication(), this, getString(R.string.PUT_UPDATE_FORGET_PWD_HTTP), HttpRequestCode.UPDATE_FORGET_PASSWORD_REQUEST_CODE, rootObj.toString(), 1, false);
            resetHttp.execute();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
