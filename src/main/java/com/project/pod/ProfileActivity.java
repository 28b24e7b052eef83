/*
 * Shows the signed-in user's profile, lets them edit their names, mobile number, email and
 * picture, and offers auto-logout choice, personal-data download, plan upgrade and account
 * erasure. The user is cached as JSON under "USER_DATA" in preferences; initUserInfo parses it
 * into userDTO and fills the fields. Text watchers compare each field with userDTO and set a
 * per-field flag, and the save button sends only the flagged changes. Every request goes through
 * HttpController or ImageHttpController with this activity as listener, and onSuccess branches on
 * the request code to finish each flow, usually by storing the reply as the new user JSON. A
 * cropped picture is kept as a file path for upload and as JPEG bytes that UpdateImage shows as
 * the preview.
 */
package com.project.pod;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.pod.DataModels.ActivityCountDTO;
import com.project.pod.DataModels.UserDTO;
import com.project.pod.Dialogs.DownloadDataDialog;
import com.project.pod.Dialogs.EraseAccountDialog;
import com.project.pod.Dialogs.UpgradePlanDialog;
import com.project.pod.Utilities.Abstracts.PodRoomDatabase;
import com.project.pod.Utilities.GlideUrlUtil;
import com.project.pod.Utilities.Interfaces.HttpResultListener;
import com.project.pod.Utilities.Network.HttpController;
import com.project.pod.Utilities.Network.HttpRequestCode;
import com.project.pod.Utilities.Network.ImageHttpController;
import com.project.pod.Utilities.PODSharedPreferences;
import com.project.pod.Utilities.Services.AndroidBillingClient;
import com.rilixtech.CountryCodePicker;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements HttpResultListener so every request started here reports back to onSuccess or
 * onError; the View.OnClickListener side is handed to UpgradePlanDialog at the upgrade button.
 */
public class ProfileActivity extends AppCompatActivity implements HttpResultListener, View.OnClickListener {

    /**
     * Supplies the dialing code, with its plus sign, that is sent together with a new mobile
     * number.
     */
    private CountryCodePicker countryCodePicker;
    private PODSharedPreferences preferences;
    /**
     * Not static: the view holds the activity. UpdateImage is handed it and holds it only while it
     * runs.
     */
    private CircleImageView profileCIV;
    /**
     * Request code for MobileVerificationActivity; onActivityResult matches it to clear the mobile
     * flag and reload the user after a successful verification.
     */
    private static int MOBILE_UPDATE_REQUEST_CODE = 210;

    private EditText firstNameET;
    private EditText lastNameET;
    private EditText mobileET;
    private EditText emailET;
    private ProgressDialog progressDialog;

    /**
     * Replaced by initUserInfo with the parsed stored JSON; the text watchers compare field text
     * against it to decide whether a field has changed.
     */
    private UserDTO userDTO = new UserDTO();
    private String profileImageId = "";
    /**
     * Local path of a cropped picture waiting for upload. Non-empty means an upload is pending: it
     * shows the progress dialog and triggers the upload on save, and makes onResume skip the
     * server refresh. It is cleared after a successful upload.
     */
    private String imgPath = "";
    /**
     * Static so the static UpdateImage task can read it; convertImage fills it with the compressed
     * preview and UpdateImage.onPostExecute consumes it once and nulls it.
     */
    private static byte[] byteArray;
    private String selectedLogoutTime = "1 Month";//default
    /**
     * The spinner is built from this array, so a spinner position is also an index here, both when
     * picking and when restoring; the stored preference value is the string itself.
     */
    private String[] autoLogoutTime = {"1 Month", "30 Mins", "1 Hour", "2 Hours"};

    /**
     * Each flag is true only while its field differs from userDTO and passes its watcher's check;
     * the save click reads the first three, and the email one gates the verification-link request.
     */
    private boolean isFirstNameUpdate = false;//(false) not updated - (true) updated
    private boolean isLastNameUpdate = false;
    private boolean isMobileUpdate = false;
    private boolean isEmailUpdate = false;

    private TextView saveTV;
    private LinearLayout emailVerificationLL;
    private Button upgradeBtn;

    /**
     * Kept as fields so onSuccess can dismiss the dialog when its download or erase request
     * returns.
     */
    private DownloadDataDialog downloadDialog;
    private EraseAccountDialog eraseAccountDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        preferences = PODSharedPreferences.getInstance(this);
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user can't close it while a request runs; each flow closes it in
        // onSuccess, or onError closes it on any failure.
        progressDialog.setCancelable(false);

        //UI Elements
        ImageButton backIB = findViewById(R.id.profile_back_ib);
        TextView deleteDataTV = findViewById(R.id.profile_security_delete_tv);
        TextView downloadDataTV = findViewById(R.id.profile_security_download_tv);
        upgradeBtn = findViewById(R.id.profile_upgrade_btn);
        final Spinner spinner = findViewById(R.id.profile_security_spinner);
        profileCIV = findViewById(R.id.profile_civ);
        firstNameET = findViewById(R.id.profile_firstname_et);
        lastNameET = findViewById(R.id.profile_lastname_et);
        mobileET = findViewById(R.id.profile_mobile_et);
        emailET = findViewById(R.id.profile_email_et);
        saveTV = findViewById(R.id.profile_save_tv);
        emailVerificationLL = findViewById(R.id.profile_email_verification_ll);
        TextView requestEmailTV = findViewById(R.id.profile_email_request_tv);
        countryCodePicker = findViewById(R.id.profile_ccp);

        // Watchers are attached before initUserInfo, so its setText calls fire them; because
        // userDTO is assigned before the fields are set, every field equals its stored value, the
        // flags settle to false and the save button ends hidden.
        initExpandableLayout();
        // A Spinner reports its selection once it is laid out, so the listener set below also
        // stores the restored or default value when the screen opens.
        initSpinner(spinner);
        addTextChangedListener();
        initUserInfo();

        // Raised above overlapping views so the back and save controls stay clickable.
        backIB.bringToFront();
        saveTV.bringToFront();

        profileCIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initCropActivity();
            }
        });

        // Deleting starts with a count request; the erase dialog is only built in onSuccess once
        // the counts arrive, and it receives the erase request unexecuted.
        deleteDataTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //delete Data
                getUserCountsHttp();//get data count to ensure user's understanding of operation.
            }
        });

        downloadDataTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //download Data
                downloadDialog = new DownloadDataDialog(v.getContext(), downloadMyDataHttp());
                downloadDialog.show();
            }
        });

        backIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes autoLogoutTime, e.g. position 2 stores "1 Hour".
                selectedLogoutTime = autoLogoutTime[position];
                preferences.saveStringData("AUTO_LOGOUT_TIME", selectedLogoutTime);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        /*
        * Save update profile info
        * */
        saveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // One shared dialog covers all the requests fired below. An email change alone
                // shows nothing here, since email goes through the separate request-link control.
                if(!imgPath.isEmpty() || isFirstNameUpdate || isLastNameUpdate || isMobileUpdate)
                    progressDialog.show();
                if(!imgPath.isEmpty())
                    uploadImageHttp(imgPath);//upload image only if image is updated.

                // Both names are sent in one request even when only one changed, because
                // updateProfileHttp reads both fields.
                if(isFirstNameUpdate || isLastNameUpdate) {
                    updateProfileHttp();//update first && last name
                }

                // A new number is not saved directly: this asks for a verification code, and its
                // success reply opens MobileVerificationActivity.
                if(isMobileUpdate) {
                    sendMobileVerificationCodeHttp();
                }
            }
        });

        upgradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this activity as the click listener, whose onClick sets up the billing
                // client.
                new UpgradePlanDialog(v.getContext(), ProfileActivity.this).show();
            }
        });

        requestEmailTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Email changes are sent only from this control, and only when the watcher
                // accepted the new address.
                if(isEmailUpdate) {//only if edit is valid
                    progressDialog.show();
                    sendEmailVerificationLinkHttp();
                }
            }
        });

    }

    /**
     * Request data when this Activity loads
     */
    @Override
    protected void onResume() {
        super.onResume();

        // After a crop, onActivityResult sets imgPath before onResume runs again, so the refresh
        // is skipped and the server picture does not replace the local preview before it is
        // uploaded.
        if(imgPath.isEmpty()) {
            //avoids resetting image if an image is uploaded
            retrieveUserProfileHttp();
        }

    }

    ////////////////////////////////
    ////////Activity Lifecycle//////
    ////////////////////////////////

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result of the crop screen started by initCropActivity.
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // The upload later reads the picture from this file path, not from the preview
                // bytes.
                imgPath = result.getUri().getPath();

                // A pending picture alone is enough to offer saving.
                setSaveBtnVisibility(true);
                //compress original
                try {
                    // Decodes the full cropped image from its URI; convertImage then compresses it
                    // and shows the preview.
                    final Bitmap bitmap = MediaStore.Images.Media
                            .getBitmap(ProfileActivity.this.getContentResolver(), resultUri);
                    convertImage(bitmap);

                } catch (IOException e) {
                    e.printStackTrace();
                }


            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(this, error.getMessage() , Toast.LENGTH_SHORT).show();
            }

        } else if(requestCode == MOBILE_UPDATE_REQUEST_CODE) {
                // Only a confirmed verification clears the flag and reloads the fields from the
                // stored user.
                if(resultCode == RESULT_OK){
                    isMobileUpdate = false;
                    initUserInfo();
                }
        }
    }

    ////////////////////////////////
    ////////Http Communication//////
    ////////////////////////////////

    @Override
    public void onSuccess(String result, int requestCode, String message) {
        // result is the reply body, handled per request code; a code matching no branch does
        // nothing.
        if(requestCode == HttpRequestCode.UPDATE_USER_PROFILE_REQUEST_CODE) {

            // The reply replaces the cached user JSON; the name fields already show the new
            // values.
            preferences.saveStringData("USER_DATA", result);//update again
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();

        } else if(requestCode == HttpRequestCode.UPLOAD_PROFILE_IMAGE_HTTP) {
            progressDialog.dismiss();
            try {
                // Stores and reloads the user so userDTO and the picture match the server, then
                // clears imgPath so the next onResume refreshes from the server again.
                preferences.saveStringData("USER_DATA", result);
                initUserInfo();
                imgPath = "";

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(requestCode == HttpRequestCode.DOWNLOAD_MY_DATA_REQUEST_CODE) {

            downloadDialog.dismiss();
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

        } else if(requestCode == HttpRequestCode.ERASE_USER_PROFILE_REQUEST_CODE) {
            // Erase succeeded: the sync account, database and preferences are all removed before
            // leaving, so nothing of this user is left on the device.
            eraseAccountDialog.dismiss();
            removeCurrentAccount();

            //clear db data & shared preference
            PodRoomDatabase.clearDatabase();
            preferences.clearData();

            Intent intent = new Intent(this, SplashActivity.class);
            // NEW_TASK together with CLEAR_TASK drops the whole back stack, this activity
            // included, and starts fresh at the splash screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        } else if(requestCode == HttpRequestCode.MOBILE_UPDATE_SEND_VERIFICATION_CODE_REQUEST_CODE) {
            progressDialog.dismiss();
            Intent intent = new Intent(this, MobileVerificationActivity.class);
            // The number typed here is passed on for the verification screen.
            intent.putExtra("NEW_MOBILE", mobileET.getText().toString());
            startActivityForResult(intent, MOBILE_UPDATE_REQUEST_CODE);

        } else if(requestCode == HttpRequestCode.EMAIL_UPDATE_SEND_VERIFICATION_LINK_REQUEST_CODE) {
            progressDialog.dismiss();
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

        } else if(requestCode == HttpRequestCode.USER_ACTIVITY_COUNT_REQUEST_CODE) {

            progressDialog.dismiss();
            Gson gson = new Gson();
            // The counts are parsed and shown in the erase dialog as a warning, along with the
            // erase request it will run.
            ActivityCountDTO countDTO = gson.fromJson(result, new TypeToken<ActivityCountDTO>(){}.getType());
            //warning
            eraseAccountDialog = new EraseAccountDialog(this, countDTO, eraseAccountHttp());
            eraseAccountDialog.show();

        } else if(requestCode == HttpRequestCode.GET_USER_PROFILE_REQUEST_CODE) {
            //save
            preferences.saveStringData("USER_DATA", result);
            // The refreshed user from onResume is stored and shown; this flow never showed the
            // progress dialog, so it doesn't dismiss it.
            initUserInfo();//update
        }
    }

    @Override
    public void onError(String result, int requestCode, String message) {
        // Every failing request ends here: the shared dialog is closed and the server's message is
        // shown.
        progressDialog.dismiss();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // A new billing client is created and connected on each click.
        AndroidBillingClient client = new AndroidBillingClient(this);
        client.init();//this connects to google play
    }

    ////////////////////////////////
    /////////// Helpers ///////////
    ///////////////////////////////
    /***
     * Initialize  spinner.
     * @param spinner
     */
    private void initSpinner(Spinner spinner) {

        //set adapter to spinner
        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, autoLogoutTime);
        // Backed by autoLogoutTime, so adapter positions and array indexes match.
        spinner.setAdapter(adapter);

        // Restores the stored choice by finding its index; with no key or no matching string the
        // spinner stays on position 0, "1 Month".
        if(preferences.hasKey("AUTO_LOGOUT_TIME")) {
            for (int i = 0; i < autoLogoutTime.length ; i++) {
                if(autoLogoutTime[i].equals(preferences.getStringData("AUTO_LOGOUT_TIME"))) {
                    spinner.setSelection(i);
                }
            }
        }
    }

    /***
     * Initialize expandable layout as UI element
     */
    private void initExpandableLayout() {
        RelativeLayout layout = findViewById(R.id.profile_storage_rl);
        final ImageView storageBtn = findViewById(R.id.profile_storage_arrow_iv);
        final ExpandableLayout storageEL = findViewById(R.id.profile_storage_el);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (storageEL.isExpanded())
                    storageEL.collapse();
                else
                    storageEL.expand();

                // Reads the state after the toggle, so the arrow follows the new state.
                animateArrow(storageEL.isExpanded(), storageBtn);
            }
        });
    }

    /**
     * Add text change listener to all edittexts
     */
    private void addTextChangedListener() {
        mobileET.addTextChangedListener(mobileTextWatcher());
        emailET.addTextChangedListener(emailTextWatcher());
        firstNameET.addTextChangedListener(firstNameTextWatcher());
        lastNameET.addTextChangedListener(lastNameTextWatcher());
    }

    /**
     * Initialize and update user data
     */
    private void initUserInfo() {

        String user_data = preferences.getStringData("USER_DATA");
        Gson gson = new Gson();
        // Parses the stored user JSON into a fresh object that replaces the previous userDTO.
        userDTO = gson.fromJson(user_data, new TypeToken<UserDTO>(){}.getType());

        //user data
        firstNameET.setText(userDTO.getFirstname());
        lastNameET.setText(userDTO.getLastname());
        profileImageId = userDTO.getProfileImage();
        mobileET.setText(userDTO.getMobileNo());
        emailET.setText(userDTO.getEmail());

        setupProfileImage();
        // Runs after userDTO is replaced, so the button follows the latest stored plan.
        checkPaidUser(upgradeBtn);//show and hide upgrade button based on type
    }

    /**
     * check current user type and set visibility of upgrade button
     * @param button
     */
    private void checkPaidUser(Button button) {

        // A type of "Pro" in any letter case hides the upgrade button; any other type shows it.
        if(userDTO.getType().equalsIgnoreCase("Pro"))
            button.setVisibility(View.GONE);
        else
            button.setVisibility(View.VISIBLE);
    }

    /***
     * Animate and rotate expand arrow
     * @param isExpanded
     * @param targetView
     */
    private  void animateArrow(boolean isExpanded, ImageView targetView) {
        // Rotation is absolute, 90 degrees when open and 0 when closed, so repeated toggles don't
        // add up.
        if (isExpanded)
            targetView.animate().rotation(90).start();
        else
            targetView.animate().rotation(0).start();
    }

    /**
     * used to retrieve, user profile data from backend.
     */
    private void retrieveUserProfileHttp() {
        // Fetches the current user; onSuccess stores the reply and refreshes the fields.
        new HttpController(getApplication(), this, getString(R.string.GET_USER_DATA_HTTP),
                HttpRequestCode.GET_USER_PROFILE_REQUEST_CODE, 2, true).execute();
    }

    /**
     * Httpcontroller call to send image post request
     * @param path
     */
    private void uploadImageHttp(String path){
        // Uploads the file at path; the reply is the updated user JSON handled under
        // UPLOAD_PROFILE_IMAGE_HTTP.
        new ImageHttpController(getApplication(), this, getString(R.string.POST_UPLOAD_PROFILE_IMG_HTTP),
                HttpRequestCode.UPLOAD_PROFILE_IMAGE_HTTP, ImageHttpController.PROFILE_IMAGE, path, true, true)
                .execute();
    }

    /**
     * Httpcontroller call to update user profile data
     */
    private void updateProfileHttp() {
        try {
            JSONObject params = new JSONObject();
            // On a fresh object accumulate acts like put, giving a body such as
            // {"firstname":"Ann","lastname":"Lee"}.
            params.accumulate("firstname", firstNameET.getText().toString());
            params.accumulate("lastname", lastNameET.getText().toString());

            new HttpController(getApplication(), this, getString(R.string.PUT_PROFILE_UPDATE_HTTP),
                    HttpRequestCode.UPDATE_USER_PROFILE_REQUEST_CODE,
                    params.toString(), 1, true).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendMobileVerificationCodeHttp() {
        try {
            JSONObject params = new JSONObject();
            // Body carries the dialing code with its plus sign and the number as typed, e.g.
            // {"mobileCountry":"+44","mobileNo":"7700900123"}.
            params.accumulate("mobileCountry", countryCodePicker.getSelectedCountryCodeWithPlus());
            params.accumulate("mobileNo", mobileET.getText().toString());

            // Runs on the thread pool rather than AsyncTask's default serial executor, so it
            // doesn't wait behind the upload or name update started by the same save click.
            new HttpController(getApplication(), this, getString(R.string.PUT_MOBILE_UPDATE_HTTP),
                    HttpRequestCode.MOBILE_UPDATE_SEND_VERIFICATION_CODE_REQUEST_CODE,
                    params.toString(), 1, true)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendEmailVerificationLinkHttp() {
        try {
            JSONObject params = new JSONObject();
            // The address sent is the one the email watcher already matched against
            // Patterns.EMAIL_ADDRESS.
            params.accumulate("email", emailET.getText().toString());

            new HttpController(getApplication(), this, getString(R.string.PUT_EMAIL_UPDATE_HTTP),
                    HttpRequestCode.EMAIL_UPDATE_SEND_VERIFICATION_LINK_REQUEST_CODE,
                    params.toString(), 1, true)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returned unexecuted for DownloadDataDialog; the success reply is handled under
     * DOWNLOAD_MY_DATA_REQUEST_CODE.
     */
    private HttpController downloadMyDataHttp() {

        return new HttpController(getApplication(), this,
                getString(R.string.GET_DOWNLOAD_MY_DATA_HTTP),
                HttpRequestCode.DOWNLOAD_MY_DATA_REQUEST_CODE, 2, true);
    }

    /**
     * Returned unexecuted for EraseAccountDialog; its success reply triggers the local wipe in
     * onSuccess.
     */
    private HttpController eraseAccountHttp() {
        return new HttpController(getApplication(), this,
                getString(R.string.DELETE_ERASE_ACCOUNT_HTTP),
                HttpRequestCode.ERASE_USER_PROFILE_REQUEST_CODE, -1, true);
    }

    private void getUserCountsHttp(){
        // onSuccess dismisses this dialog when the counts arrive, or onError does on failure.
        progressDialog.show();
        new HttpController(getApplication(), this,
                getString(R.string.GET_USER_ACTIVITY_COUNT_HTTP),
                HttpRequestCode.USER_ACTIVITY_COUNT_REQUEST_CODE, 2, true)
                .execute();
    }

    /***
     * used to initiate crop activity and obj
     */
    private void initCropActivity(){
        // The crop screen reports back to onActivityResult under
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    /**
     * converts bitmap image to byte array and Executes Asynctask to clear cache && update UI
     * @param bitmap
     */
    private void convertImage(Bitmap bitmap){

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 50, used only for the on-screen preview; the upload uses the file at
        // imgPath.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byteArray = baos.toByteArray();
        // UpdateImage clears Glide's caches before showing these bytes, so an older cached picture
        // can't appear instead.
        new UpdateImage(getApplication(), profileCIV).execute();
    }

    /**
     * Setup profile image with Default transformation
     */
    private void setupProfileImage(){

        // The normal load caches to disk automatically, runs at low priority and falls back to the
        // avatar drawable on error.
        RequestOptions options = new RequestOptions()
                                        .centerCrop()
                                        .dontTransform()
                                        .dontAnimate()
                                        .error(R.drawable.avatar)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .priority(Priority.LOW);

        // GlideUrlUtil builds the request for the stored image id.
        GlideUrl glideUrl = GlideUrlUtil.getInstance(this, userDTO.getProfileImage()).getGlideUrl();

        // thumbnail(0.1f) first shows a version at a tenth of the size while the full image loads.
        Glide.with(this)
            .load(glideUrl)
                .apply(options)
            .thumbnail(0.1f)
            .into(profileCIV);
    }

    private TextWatcher firstNameTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                // A changed name counts only if it is non-empty; clearing the field is treated as
                // no change.
                if(!firstNameET.getText().toString().equals(userDTO.getFirstname()) &&
                        firstNameET.getText().toString().length() != 0) {
                    setSaveBtnVisibility(true);
                    isFirstNameUpdate = true;
                } else {
                    // When this field reverts, save visibility is recomputed from the other flags,
                    // so one field going back doesn't hide save while another change is pending.
                    setSaveBtnVisibility(isLastNameUpdate || isMobileUpdate || isEmailUpdate);
                    isFirstNameUpdate = false;
                }
            }
        };
    }

    private TextWatcher lastNameTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Same rule as the first name: differs from the stored value and is non-empty.
                if(!lastNameET.getText().toString().equals(userDTO.getLastname()) &&
                        lastNameET.getText().toString().length() != 0) {
                    setSaveBtnVisibility(true);
                    isLastNameUpdate = true;
                } else {
                    setSaveBtnVisibility(isFirstNameUpdate || isMobileUpdate || isEmailUpdate);
                    isLastNameUpdate = false;
                }
            }
        };
    }

    private TextWatcher mobileTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // More than 8 characters is required: an 8-digit number leaves the flag false, a
                // 9-digit one sets it.
                if(!mobileET.getText().toString().equals(userDTO.getMobileNo()) &&
                        mobileET.getText().toString().length() > 8) {
                    setSaveBtnVisibility(true);
                    isMobileUpdate = true;
                } else {
                    setSaveBtnVisibility(isFirstNameUpdate || isLastNameUpdate || isEmailUpdate);
                    isMobileUpdate = false;
                }
            }
        };
    }

    private TextWatcher emailTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The address must differ from the stored one and match Patterns.EMAIL_ADDRESS;
                // anything else clears the flag, the error text and the request row.
                if(!emailET.getText().toString().equals(userDTO.getEmail()) &&
                        android.util.Patterns.EMAIL_ADDRESS.matcher(
                                emailET.getText().toString()).matches()) {
                    setSaveBtnVisibility(true);
                    // The error text stays on the field while the new address is pending, next to
                    // the row that sends the verification link.
                    emailET.setError(getString(R.string.email_error_2));
                    setRequestEmailVisibility(true);
                    isEmailUpdate = true;
                } else {
                    setSaveBtnVisibility(isFirstNameUpdate || isLastNameUpdate || isMobileUpdate);
                    emailET.setError(null);
                    setRequestEmailVisibility(false);
                    isEmailUpdate = false;
                }

            }
        };
    }

    /**
     * GONE rather than INVISIBLE, so the hidden control also gives up its space.
     */
    private void setSaveBtnVisibility(boolean visibilityState) {

        if(visibilityState) {
            saveTV.setVisibility(View.VISIBLE);
        } else {
            saveTV.setVisibility(View.GONE);
        }
    }

    private void setRequestEmailVisibility(boolean visibilityState) {

        if(visibilityState) {
            emailVerificationLL.setVisibility(View.VISIBLE);
        } else {
            emailVerificationLL.setVisibility(View.GONE);
        }
    }

    /**
     * Removes each device account whose type equals the app's sync account type; null callback and
     * handler, so it does not wait for the result.
     */
    private void removeCurrentAccount() {
        AccountManager manager = AccountManager.get(this);
        Account[] accounts = manager.getAccounts();
        for (Account account : accounts) {
            if (account.type.intern().equals(getString(R.string.sync_account_type))) {
                manager.removeAccount(account, null, null);
            }
        }
    }

    ////////////////////////////////////
    ///////// Nested AsyncTask /////////
    ////////////////////////////////////
    private static class UpdateImage extends AsyncTask<Void, Void, Void> {

        /**
         * The application context lets Glide be used without holding the activity.
         */
        private Application application;
        private CircleImageView profileCIV;

        UpdateImage(Application application, CircleImageView profileCIV){
            this.application = application;
            this.profileCIV = profileCIV;
        }

        /**
         * Glide's clearMemory has to run on the main thread, which is why it sits in onPreExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // This method is main thread
            // clear Glide's memory cache
            Glide.get(application.getApplicationContext()).clearMemory();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs after doInBackground has cleared the disk cache, so the load below can't hit a
            // stale disk entry.
            super.onPostExecute(aVoid);

            // UI Thread
            if(byteArray != null) {
                // No disk cache and skipped memory cache, so these preview bytes are neither read
                // from nor written to Glide's caches.
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .dontTransform()
                        .dontAnimate()
                        .error(R.drawable.avatar)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .priority(Priority.HIGH);

                Glide.with(application)
                        .load(byteArray)
                        .apply(options)
                        .into(profileCIV);

                // Consumes the shared bytes so a later task run without new bytes loads nothing.
                byteArray = null;
            }
        }

        /**
         * Glide's clearDiskCache has to run off the main thread, hence the background step.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            //clear Glide's disk cache
            Glide.get(application).clearDiskCache();

            return null;
        }

    }

}
