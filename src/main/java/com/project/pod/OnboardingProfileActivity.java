package com.project.pod;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.project.pod.Utilities.CropImageActivityUtil;
import com.rilixtech.CountryCodePicker;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * First signup step. Collects the name, the email, an optional mobile number and an optional
 * cropped photo, then hands them to OnboardingAuthenticationActivity, which sends the code.
 */
public class OnboardingProfileActivity extends AppCompatActivity {

    private CropImageActivityUtil cropImageActivityUtil;
    private CountryCodePicker countryCodePicker;
    private EditText firstNameET, lastNameET, emailET, mobileET;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_profile);

        CircleImageView profileCIV = findViewById(R.id.onboarding_profile_civ);
        firstNameET = findViewById(R.id.onboarding_profile_firstname_et);
        lastNameET = findViewById(R.id.onboarding_profile_lastname_et);
        emailET = findViewById(R.id.onboarding_profile_email_et);
        mobileET = findViewById(R.id.onboarding_profile_mobile_et);
        countryCodePicker = findViewById(R.id.onboarding_profile_ccp);
        Button nextBtn = findViewById(R.id.onboarding_profile_btn);

        // A tap on profileCIV opens the cropper; the crop is shown there, and its file Uri is what
        // the next step uploads.
        cropImageActivityUtil = new CropImageActivityUtil(this, profileCIV);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkUserInput()) {
                    authenticationIntent();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the image crop activity
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            cropImageActivityUtil.getCropActivityResult(resultCode, data);
        }
    }

    /**
     * Every extra is put, the unused ones empty, because the next step calls isEmpty on EMAIL and
     * PHONE_NUMBER. IMAGE_URI goes as a Uri, since it is read back with getParcelableExtra, and
     * stays null when no photo was cropped.
     */
    private void authenticationIntent() {
        Intent intent = new Intent(OnboardingProfileActivity.this, OnboardingAuthenticationActivity.class);
        intent.putExtra("FIRST_NAME", firstNameET.getText().toString());
        intent.putExtra("LAST_NAME", lastNameET.getText().toString());
        intent.putExtra("EMAIL", emailET.getText().toString());
        // Formatted as on the login screen, e.g. "+44", so a later mobile sign-in matches.
        intent.putExtra("COUNTRY_CODE", countryCodePicker.getSelectedCountryCodeWithPlus());
        intent.putExtra("PHONE_NUMBER", mobileET.getText().toString());
        intent.putExtra("IMAGE_URI", cropImageActivityUtil.getImgUri());
        startActivity(intent);
    }

    /**
     * Both names are required. The email is required too, because the account added after sign-up
     * is named by the user's email. The mobile number may stay empty; a typed one needs at least 8
     * characters, as on the login screen. Every field is checked so all errors show at once.
     */
    private boolean checkUserInput() {
        boolean isFormGood = true;

        if (firstNameET.getText().toString().trim().isEmpty()) {
            firstNameET.setError(getString(R.string.onboarding_profile_name_error));
            isFormGood = false;
        } else {
            firstNameET.setError(null);
        }

        if (lastNameET.getText().toString().trim().isEmpty()) {
            lastNameET.setError(getString(R.string.onboarding_profile_name_error));
            isFormGood = false;
        } else {
            lastNameET.setError(null);
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(emailET.getText().toString()).matches()) {
            emailET.setError(getString(R.string.email_error_1));
            isFormGood = false;
        } else {
            emailET.setError(null);
        }

        if (mobileET.getText().length() != 0 && mobileET.getText().length() < 8) {
            mobileET.setError(getString(R.string.mobile_num_error_1));
            isFormGood = false;
        } else {
            mobileET.setError(null);
        }
        return isFormGood;
    }
}
