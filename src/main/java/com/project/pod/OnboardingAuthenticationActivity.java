/*
 * The last sign-up step. It receives the profile data through intent extras, requests a
 * verification code as soon as it opens, and then collects that code and a password entered twice.
 * Each step starts the next one from onSuccess, keyed on the request code: code verified, then the
 * user is registered, then the picked image is uploaded if there is one, then loginUserIntent
 * stores the reply in preferences and an Android account and opens the wall. Any error stops the
 * chain and hides the shared progress bar, so the user can press verify or resend again.
 */
package com.project.pod;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.pod.DataModels.UserDTO;
import com.project.pod.Utilities.Interfaces.HttpResultListener;
import com.project.pod.Utilities.Network.HttpController;
import com.project.pod.Utilities.Network.HttpRequestCode;
import com.project.pod.Utilities.Network.ImageHttpController;
import com.project.pod.Utilities.Network.RegisterHttpController;
import com.project.pod.Utilities.OneSignalUtil;
import com.project.pod.Utilities.PODSharedPreferences;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class OnboardingAuthenticationActivity extends AppCompatActivity implements HttpResultListener {

    private PODSharedPreferences preferences;
    /**
     * Filled in getIntentData; a missing extra leaves null here rather than the empty default.
     */
    private String firstName = "", lastName = "", email = "", phoneNum = "", phoneCountryCode = "", imageId = "";
    private boolean isVerified = false;
    private SmoothProgressBar smoothProgressBar;
    private AccountManager accountManager;
    private EditText pwdET,cfmET,codeET;
    /**
     * Optional picked image; when it is null, a successful registration goes straight to
     * loginUserIntent with no upload step.
     */
    private Uri imgUri;
    private CircleImageView profileCIV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_authentication);

        preferences = PODSharedPreferences.getInstance(this);
        accountManager = AccountManager.get(this);

        // Must run before the code below, which reads firstName, email, phoneNum and imgUri.
        getIntentData();

        ImageButton backBtn = findViewById(R.id.onboarding_auth_back_ib);
        codeET = findViewById(R.id.onboarding_auth_code_et);
        pwdET = findViewById(R.id.onboarding_auth_create_pwd_et);
        cfmET = findViewById(R.id.onboarding_auth_confirm_pwd_et);
        profileCIV = findViewById(R.id.onboarding_auth_civ);
        Button verifyBtn = findViewById(R.id.onboarding_auth_btn);
        TextView resendTv = findViewById(R.id.onboarding_auth_resend_tv);
        TextView helloTV = findViewById(R.id.onboarding_auth_tv);
        smoothProgressBar = findViewById(R.id.onboarding_auth_spb);

        helloTV.setText(getString(R.string.hi_text) + " " + firstName);

        // The first code request goes out without showing the progress bar; resend shows it, and a
        // SEND_VERIFICATION_CODE success hides it.
        sendVerificationCodeHttp();
        loadImage();

        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkUserInput()){
                    verifyCodeHttp();
                }
            }
        });

        resendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smoothProgressBar.setVisibility(View.VISIBLE);
                sendVerificationCodeHttp();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onSuccess(String response, int requestCode, String message) {
        // Ends the chain: the upload reply, not the registration reply, is what gets saved as user
        // data.
        if(requestCode == HttpRequestCode.UPLOAD_PROFILE_IMAGE_HTTP){
            loginUserIntent(response);
        }else if (requestCode == HttpRequestCode.SEND_VERIFICATION_CODE_REQUEST_CODE) {
            smoothProgressBar.setVisibility(View.GONE);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();

        }else if (requestCode == HttpRequestCode.VERIFY_CODE_REQUEST_CODE) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            // Verification succeeded, so registration starts right away with the password already
            // checked by checkUserInput.
            isVerified = true;
            registerUserHttp();
        }else if (requestCode == HttpRequestCode.REGISTER_USER_HTTP) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            // The upload is given imgUri.getPath(), not the compressed preview bytes from
            // convertImage.
            if(imgUri != null){
                uploadImageHttp(imgUri.getPath());
            }else {
                loginUserIntent(response);
            }


        }else if (requestCode == HttpRequestCode.MOBILE_UPDATE_SEND_VERIFICATION_CODE_REQUEST_CODE) {

        }
    }

    @Override
    public void onError(String response, int requestCode, String message) {
        smoothProgressBar.setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void getIntentData(){
        firstName = getIntent().getStringExtra("FIRST_NAME");
        lastName = getIntent().getStringExtra("LAST_NAME");
        phoneCountryCode = getIntent().getStringExtra("COUNTRY_CODE");
        phoneNum = getIntent().getStringExtra("PHONE_NUMBER");
        email = getIntent().getStringExtra("EMAIL");
        imgUri = getIntent().getParcelableExtra("IMAGE_URI");
    }

    /**
     * The body carries email, phone or both, depending on which extras are non-empty.
     */
    private void sendVerificationCodeHttp(){
        try{
            JSONObject verificationCodeObject = new JSONObject();
            if(!email.isEmpty()){
                verificationCodeObject.accumulate("email",email);
            }
            if(!phoneNum.isEmpty()){
                verificationCodeObject.accumulate("mobileCountry",phoneCountryCode);
                verificationCodeObject.accumulate("mobileNo",phoneNum);
            }
            new HttpController(getApplication(), this, getString(R.string.POST_SEND_VERIFICATION_CODE_HTTP),
                    HttpRequestCode.SEND_VERIFICATION_CODE_REQUEST_CODE, verificationCodeObject.toString(),false).execute();
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    private void verifyCodeHttp(){
        smoothProgressBar.setVisibility(View.VISIBLE);
        try{
            JSONObject verifyCode = new JSONObject();
            if(!email.isEmpty()){
                verifyCode.accumulate("email",email);
            }
            if(!phoneNum.isEmpty()){
                verifyCode.accumulate("mobileCountry",phoneCountryCode);
                verifyCode.accumulate("mobileNo",phoneNum);
            }
            // The token is the typed code, already checked in checkUserInput to be at least 6
            // characters long.
            verifyCode.accumulate("token",codeET.getText().toString());

            new RegisterHttpController(getApplication(), this, getString(R.string.POST_VERIFY_CODE_HTTP),
                    HttpRequestCode.VERIFY_CODE_REQUEST_CODE, verifyCode.toString()).execute();
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * Runs only after VERIFY_CODE succeeds; the body holds the names, the player id and the typed
     * password, but no email or phone.
     */
    private void registerUserHttp(){
        try{
           JSONObject registerData = new JSONObject();
           registerData.accumulate("firstname",firstName);
           registerData.accumulate("lastname",lastName);
           registerData.accumulate("playerId",OneSignalUtil.getOSPlayerId());
           registerData.accumulate("password",pwdET.getText().toString());

            new RegisterHttpController(getApplication(), this, getString(R.string.POST_REGISTER_HTTP),
                    HttpRequestCode.REGISTER_USER_HTTP, registerData.toString()).execute();
        }catch (Exception exception){
            exception.printStackTrace();
        }

    }

    private void uploadImageHttp(String imagePath){
        new ImageHttpController(getApplication(), this, getString(R.string.POST_UPLOAD_PROFILE_IMG_HTTP),
                HttpRequestCode.UPLOAD_PROFILE_IMAGE_HTTP,
                ImageHttpController.PROFILE_IMAGE, imagePath,true,true).execute();
    }

    private void loadImage(){
        if(imgUri!= null){
            try{
                // Reads the full image through the content resolver; an IOException is only
                // logged, which leaves the avatar empty while imgUri still drives the upload.
                Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imgUri);
                convertImage(imageBitmap);
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    private void convertImage(Bitmap bitmap){
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Quality 50 JPEG bytes serve the on-screen preview only; Glide decodes them into the
        // circle view.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
        byte[] byteArray = outputStream.toByteArray();
        Glide.with(this).load(byteArray).into(profileCIV);
    }

    /**
     * Every check runs, so all the field errors show at once. Only the code check can set the
     * result to true; the later password checks can only clear it, so the code check must stay
     * first.
     */
    private boolean checkUserInput(){
        boolean isFormGood = false;

        if(codeET.getText().length() < 6){
            codeET.setError(getString(R.string.code_error_1));
        }else {
            isFormGood = true;
            codeET.setError(null);
        }

        if(pwdET.getText().toString().length() < 8){
            pwdET.setError(getString(R.string.pwd_error_1));
            isFormGood = false;
        }else{
            pwdET.setError(null);
        }

       if(cfmET.getText().toString().length() < 8){
           cfmET.setError(getString(R.string.pwd_error_1));
           isFormGood = false;
        }else{
           cfmET.setError(null);
           // The match test only runs when the confirmation field has at least 8 characters; for
           // example, "password1" against "password2" sets the pwd_error_2 error.
           if(!cfmET.getText().toString().equals(pwdET.getText().toString())){
               cfmET.setError(getString(R.string.pwd_error_2));
               isFormGood = false;
           }else {
               cfmET.setError(null);
           }
       }
        return isFormGood;
    }

    private void loginUserIntent(String response){
        // Mirrors the sign-in success in LoginActivity: the reply becomes USER_DATA and an account
        // named by the parsed email stores the password, the reply and the current POD_TOKEN
        // value. The cleared task then opens the wall.
        preferences.saveStringData("USER_DATA", response);
        UserDTO user = new Gson().fromJson(response, new TypeToken<UserDTO>(){}.getType());
        Account mAccount = new Account(user.getEmail(), getString(R.string.sync_account_type));
        Bundle userData = new Bundle();
        userData.putString("USER_DATA", response);
        accountManager.addAccountExplicitly(mAccount, pwdET.getText().toString(), userData);
        accountManager.setAuthToken(mAccount,getString(R.string.sync_account_authTokenType),preferences.getStringData("POD_TOKEN"));
        smoothProgressBar.setVisibility(View.GONE);

        Intent intent = new Intent(OnboardingAuthenticationActivity.this, WallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
