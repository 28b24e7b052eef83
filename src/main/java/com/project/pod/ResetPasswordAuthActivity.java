/*
 * Runs the first half of the forgot-password flow in two stages on one screen, switched by the
 * codeSent flag. At first the button validates the mobile number and email and calls sendCodeHttp.
 * A successful send-code reply in onSuccess sets codeSent, relabels the button to verify and
 * reveals the code row. From then on the button and the resend text call verifyCodeHttp, and a
 * successful verify reply launches ResetPasswordActivity with the current field values and the
 * entered code as its reset token. Both request bodies are built from the views as they stand at
 * the time of the tap.
 */
package com.project.pod;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.project.pod.Utilities.Interfaces.HttpResultListener;
import com.project.pod.Utilities.Network.HttpController;
import com.project.pod.Utilities.Network.HttpRequestCode;
import com.rilixtech.CountryCodePicker;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ResetPasswordAuthActivity extends AppCompatActivity implements HttpResultListener {

    private CountryCodePicker ccp;
    private EditText mobileET, emailET, codeET;
    private RelativeLayout codeRL;
    private Button sendCodeBtn;
    /**
     * Set only in onSuccess for the send-code request and never cleared, so an error reply leaves
     * the screen in its current stage.
     */
    private boolean codeSent = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_auth);
        this.ccp = findViewById(R.id.reset_pwd_auth_hp_ccp);
        this.emailET = findViewById(R.id.reset_pwd_auth_email);
        this.mobileET = findViewById(R.id.reset_pwd_auth_hp_et);
        this.codeET = findViewById(R.id.reset_pwd_auth_code_et);
        TextView resendText = findViewById(R.id.reset_pwd_auth_resend_tv);
        this.sendCodeBtn = findViewById(R.id.reset_auth_btn);
        this.codeRL = findViewById(R.id.reset_pwd_auth_sms_rl);
        ImageButton backIB = findViewById(R.id.reset_pwd_auth_back_ib);

        // The code row becomes visible again in onSuccess once the code has been sent.
        codeRL.setVisibility(View.GONE);
        resendText.setVisibility(View.GONE);
        sendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateInput is evaluated first on every tap, so field errors refresh even
                // after the code is sent. Once it is sent, the verify request goes out whatever the
                // validation result.
                if (validateInput(mobileET, emailET) && !codeSent) {
                        sendCodeHttp(ccp.getSelectedCountryCodeWithPlus(), mobileET.getText().toString(), emailET.getText().toString());
                } else if (codeSent) {
                    verifyCodeHttp(codeET.getText().toString(), ccp.getSelectedCountryCodeWithPlus(), mobileET.getText().toString(), emailET.getText().toString());
                }
            }
        });
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same verify request as the button does once the code is sent.
                verifyCodeHttp(codeET.getText().toString(), ccp.getSelectedCountryCodeWithPlus(), mobileET.getText().toString(), emailET.getText().toString());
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
        // Switches the screen to its second stage; from the next tap on, the button goes to
        // verifyCodeHttp.
        if(requestCode == HttpRequestCode.FORGET_PASSWORD_REQUEST_CODE) {
            sendCodeBtn.setText(getString(R.string.verify_text));
            codeSent = true;
            codeRL.setVisibility(View.VISIBLE);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else if (requestCode == HttpRequestCode.VERIFY_FORGET_PASSWORD_REQUEST_CODE) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            // Every extra comes from getText().toString(), so none is null, and the code the user
            // typed travels as RESET_TOKEN.
            Intent resetIntent = new Intent(ResetPasswordAuthActivity.this, ResetPasswordActivity.class);
            resetIntent.putExtra("MOBILE_CCP", ccp.getSelectedCountryCodeWithPlus());
            resetIntent.putExtra("MOBILE_NUMBER", mobileET.getText().toString());
            resetIntent.putExtra("RESET_TOKEN", codeET.getText().toString());
            resetIntent.putExtra("EMAIL", emailET.getText().toString());
            startActivity(resetIntent);
        }
    }

    @Override
    public void onError(String json, int requestCode, String message) {
        // Only shows the server message; codeSent and the view visibility stay unchanged, so the
        // user can retry the same stage.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Both checks run on every call so each field's error is refreshed. isValid comes from the
     * mobile length check, and the email check can only lower it. For example, mobile '12345678'
     * with email 'a@b' fails the EMAIL_ADDRESS pattern and returns false, while a 7-digit mobile
     * returns false whatever the email.
     */
    private boolean validateInput(EditText mobileET, EditText emailET) {
        boolean isValid;

        if (mobileET.getText().toString().length() < 8) {
            mobileET.setError(getString(R.string.mobile_num_error_1));
            isValid = false;
        } else {
            mobileET.setError(null);
            isValid = true;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(emailET.getText().toString()).matches()) {
            emailET.setError(getString(R.string.email_error_1));
            isValid = false;
        } else {
            emailET.setError(null);
        }
        return isValid;
    }
    /**
     * The parameters carry the values, but the presence checks read the fields directly, and both
     * come from the same views at tap time. After validateInput passes, both fields are non-empty,
     * so both identifiers are sent.
     */
    private void sendCodeHttp(String countryCode, String mobileInput, String emailInput) {
        try {
            JSONObject rootObj = new JSONObject();
            if(mobileET.getText().length() > 0) {
                rootObj.accumulate("mobileCountry", countryCode);
                rootObj.accumulate("mobileNo", mobileInput);
            }
            if(emailET.getText().length() > 0)
                rootObj.accumulate("email", emailInput);

            HttpController sendCodeHttp = new HttpController(getApplication(), this, getString(R.string.PUT_FORGET_PWD_HTTP), HttpRequestCode.FORGET_PASSWORD_REQUEST_CODE, rootObj.toString(), 1, false);
            sendCodeHttp.execute();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the same identifier body as sendCodeHttp and adds the code as token. Because the
     * fields are read again on each tap, editing the mobile number or email after the code was
     * sent changes what is sent for verification, and an emptied field is simply left out of the
     * body.
     */
    private void verifyCodeHttp(String code, String countryCode, String mobileInput, String emailInput) {
        try {
            JSONObject rootObj = new JSONObject();
            if(mobileET.getText().length() > 0) {
                rootObj.accumulate("mobileCountry", countryCode);
                rootObj.accumulate("mobileNo", mobileInput);
            }
            if(emailET.getText().length() > 0)
                rootObj.accumulate("email", emailInput);

            rootObj.accumulate("token", code);

            HttpController verifyCodeHttp = new HttpController(getApplication(), this, getString(R.string.PUT_VERIFY_FORGET_PWD_HTTP), HttpRequestCode.VERIFY_FORGET_PASSWORD_REQUEST_CODE, rootObj.toString(), 1, false);
            verifyCodeHttp.execute();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


}
