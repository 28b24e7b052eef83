/*
 * Confirms a changed mobile number with a one-time code. The number arrives in the NEW_MOBILE
 * extra and is only displayed and echoed back to the server. When OtpView reports a complete code,
 * a PUT carrying mobileNo and token goes out through HttpController. On success the server reply
 * replaces the stored user data, RESULT_OK is set and the screen closes; on error the screen stays
 * open with a toast.
 */
package com.project.pod;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;
import com.project.pod.Utilities.Interfaces.HttpResultListener;
import com.project.pod.Utilities.Network.HttpController;
import com.project.pod.Utilities.Network.HttpRequestCode;
import com.project.pod.Utilities.PODSharedPreferences;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.json.JSONObject;

public class MobileVerificationActivity extends AppCompatActivity implements OnOtpCompletionListener, HttpResultListener {

    /**
     * The empty default is overwritten in onCreate by getStringExtra, which yields null if the
     * caller sent no NEW_MOBILE extra.
     */
    private String mobile = "";
    private PODSharedPreferences preferences;
    private SmoothProgressBar smoothProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification);

        preferences = PODSharedPreferences.getInstance(this);
        mobile = getIntent().getStringExtra("NEW_MOBILE");

        ImageButton backBtn = findViewById(R.id.mobile_verification_back_ib);
        TextView mobileTv = findViewById(R.id.mobile_verification_mobile_tv);
        smoothProgressBar = findViewById(R.id.mobile_verification_spb);

        OtpView otpView = findViewById(R.id.mobile_verification_ov);
        otpView.setOtpCompletionListener(this);

        mobileTv.setText(mobile);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onOtpCompleted(String otp) {
        verifyMobileHttp(otp);
    }

    @Override
    public void onSuccess(String response, int requestCode, String message) {
        smoothProgressBar.setVisibility(View.GONE);
        preferences.saveStringData("USER_DATA", response);
        setResult(RESULT_OK);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        this.finish();
    }

    @Override
    public void onError(String response, int requestCode, String message) {
        smoothProgressBar.setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

    }

    private void verifyMobileHttp(String token){
        smoothProgressBar.setVisibility(View.VISIBLE);
        try{
            JSONObject rootObject = new JSONObject();
            rootObject.accumulate("mobileNo",mobile);
            rootObject.accumulate("token",token);

            // The URL resource and VERIFY_MOBILE_UPDATE_REQUEST_CODE select the mobile-update
            // verification call; the trailing arguments are passed as given.
            new HttpController(getApplication(),this,
                    getString(R.string.PUT_MOBILE_UPDATE_VERIFY_HTTP),HttpRequestCode.VERIFY_MOBILE_UPDATE_REQUEST_CODE,
                    rootObject.toString(),1,true).execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
