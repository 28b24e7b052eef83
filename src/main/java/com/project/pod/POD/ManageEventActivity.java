/*
 * Lets the user edit or delete an existing POD event that arrives in the intent under "POD_DATA".
 * The form is filled from that POD, then changed through a date-range calendar, a time picker, a
 * place picker, a member-posting switch and cover and banner images picked with radio buttons and
 * cropped. Submit validates the input, uploads any cropped image first, and then sends the update
 * as JSON. Results come back through onSuccess or onError, keyed by request code. The updated POD,
 * or a delete flag, is returned to the caller with setResult. Most state lives in fields shared by
 * the listeners, such as selectedCalendar, the location values and the image ids and sources.
 */
package com.project.pod.POD;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.archit.calendardaterangepicker.customviews.DateRangeCalendarView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.pod.DataModels.ImageDTO;
import com.project.pod.DataModels.PODDTO;
import com.project.pod.DataModels.UserDTO;
import com.project.pod.DataModels.Values.ImageSrcValue;
import com.project.pod.DataModels.Values.SecurityOptionValue;
import com.project.pod.R;
import com.project.pod.Utilities.Adapters.MemberRVAdapter;
import com.project.pod.Utilities.Converters.ISOConverter;
import com.project.pod.Utilities.GlideUrlUtil;
import com.project.pod.Utilities.GsonUtil;
import com.project.pod.Utilities.Interfaces.HttpResultListener;
import com.project.pod.Utilities.Network.HttpController;
import com.project.pod.Utilities.Network.HttpRequestCode;
import com.project.pod.Utilities.Network.ImageHttpController;
import com.project.pod.Utilities.PODSharedPreferences;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as the HttpResultListener for its own image, update and delete requests, and as the
 * OnTimeSetListener of the time picker it builds in initPODData.
 */
public class ManageEventActivity extends AppCompatActivity implements HttpResultListener, TimePickerDialog.OnTimeSetListener {

    /****************** Variables ******************/

    private TimePickerDialog timePickerDialog;
    /**
     * Holds the POD name; an empty value blocks submission in checkUserInput.
     */
    private EditText podNameET;
    /**
     * One calendar holds both the event date and time: the calendar listener sets the date,
     * onTimeSet sets the hour and minute, and ISOConverter.convertCalendar turns it into the
     * eventDate sent to the server.
     */
    private Calendar selectedCalendar;
    /**
     * The POD being edited; its _id is sent with both the update and the delete request.
     */
    private PODDTO poddto;
    /**
     * Parsed from the JSON stored under "USER_DATA"; its type decides which expiration choices the
     * spinner offers.
     */
    private UserDTO userDTO;
    private MemberRVAdapter memberRVAdapter;
    private PODSharedPreferences preferences;
    /**
     * Made non-cancelable in onCreate, so only onSuccess or onError can close it once it is shown.
     */
    private ProgressDialog progressDialog;

    /**
     * Passed to GsonUtil.toList with the upload response and then scanned by image type to pick up
     * new image ids.
     */
    private ArrayList<ImageDTO> imageDTOArrayList = new ArrayList<ImageDTO>();
    /**
     * Sent as the "members" array; updatePODHttp removes its first entry before sending whenever
     * it is not empty.
     */
    private ArrayList<UserDTO> memberList = new ArrayList<>();
    /**
     * Sent as the "moderators" array of the update request.
     */
    private ArrayList<String> moderatorList = new ArrayList<>();
    /**
     * Sent as the "invitees" array of the update request.
     */
    private ArrayList<String> inviteesList = new ArrayList<>();
    /**
     * Starts as the POD's stored security options; the switch listener adds the member-posting
     * option at index 0 and removes index 0 when the switch is turned off.
     */
    private ArrayList<String> securityList = new ArrayList<>();

    /**
     * "pro" users get all four options; everyone else gets defaultExpirationDayArray.
     */
    private String[] proExpirationDayArray = {"7 Days", "30 Days", "60 Days", "90 Days"};
    private String[] defaultExpirationDayArray = {"30 Days", "60 Days"};

    /**
     * coverImgPath belongs to the cover image and bannerImgPath to the banner image, matching
     * selectedImgOpt values 1 and 2.
     */
    private String coverImgPath = "";
    private String bannerImgPath = "";
    /**
     * Sent as coverImgSrc; taken from the POD, then set by radio button 2 to the unsplash value or
     * by button 4 to the local value while the cover is the target.
     */
    private String coverImgSrc = "";
    /**
     * Banner counterpart of coverImgSrc, set the same way while the banner is the target.
     */
    private String bannerImgSrc = "";

    /**
     * Filled with the formatted event time ("hh:mm aa"); checkUserInput rejects submission while
     * it is empty.
     */
    private String timeString = "";
    /**
     * Event date as "yyyy-MM-dd", set from the POD and by a single-date pick; checkUserInput
     * requires it to be non-empty.
     */
    private String startDateString = "";
    private String endDateString = "";
    /**
     * Filled from the POD in initPODData and replaced by a place-picker result.
     */
    private String locationAddress = "";
    private String locationName = "";
    /**
     * Longitude and latitude come from the POD at first and from the picked Place's LatLng
     * afterwards; both are sent with the update.
     */
    private double locationLng = 0;
    private double locationLat = 0;
    /**
     * Stored image ids sent as coverImg and bannerImg; onSuccess replaces them with the ids
     * returned by an image upload.
     */
    private String coverImgId = "";
    private String bannerImgId = "";

    private TextView locationTV;
    private TextView dateTV;
    private TextView timeTV;
    private ImageView coverIV;
    private ImageView bannerIV;

    private AppCompatRadioButton imageRB1;
    private AppCompatRadioButton imageRB2;
    private AppCompatRadioButton imageRB3;
    private AppCompatRadioButton imageRB4;

    /**
     * selectedImgOpt is 1 for the cover and 2 for the banner, and decides which image the radio
     * buttons and a crop result apply to; coverImgOpt and bannerImgOpt record the last radio
     * option (1 to 4) chosen for each.
     */
    private int selectedImgOpt = 1, coverImgOpt = 0, bannerImgOpt = 0;
    /**
     * Set by convertImage after a crop; while either flag is true, the submit button uploads the
     * changed images first and the update follows in onSuccess.
     */
    private boolean coverImgEdited = false, bannerImgEdited = false;

    /****************** Life Cycle Methods ******************/

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the activity's text views get the library's
        // custom fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_event);

        // Starts at the current time but is overwritten with the POD's event date in initPODData.
        selectedCalendar = Calendar.getInstance();
        preferences = PODSharedPreferences.getInstance(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        ImageButton backIB = findViewById(R.id.manage_pod_back_ib);
        Button submitBtn = findViewById(R.id.manage_pod_btn);
        locationTV = findViewById(R.id.manage_pod_location_tv);
        podNameET = findViewById(R.id.manage_pod_name_et);
        SwitchCompat securitySC = findViewById(R.id.manage_pod_security_sc);
        RelativeLayout coverImgRL = findViewById(R.id.manage_pod_cover_rl);
        RelativeLayout bannerImgRL = findViewById(R.id.manage_pod_banner_rl);
        coverIV = findViewById(R.id.manage_pod_cover_iv);
        bannerIV = findViewById(R.id.manage_pod_banner_iv);
        RecyclerView memberRV = findViewById(R.id.manage_pod_member_rv);
        dateTV = findViewById(R.id.manage_pod_date_tv);
        timeTV = findViewById(R.id.manage_pod_time_tv);
        TextView deleteTV = findViewById(R.id.manage_pod_delete_tv);

        // initPODData reads this POD right away, so the activity needs the extra to be present.
        poddto = getIntent().getParcelableExtra("POD_DATA");
        userDTO = new Gson().fromJson(preferences.getStringData("USER_DATA"),
                new TypeToken<UserDTO>(){}.getType());

        // Must run after userDTO is read, because the spinner options depend on the user's type.
        initExpirationDaySpinner();
        // Fills every field from the POD and creates timePickerDialog, which the calendar listener
        // below shows; the security list is also filled here, before the switch reads it.
        initPODData(poddto);
        // The switch shows the stored member-posting option. It is set before its listener is, so
        // the option is not added a second time.
        securitySC.setChecked(securityList.contains(SecurityOptionValue.memberPosting));
        initExpandableLayout();
        initImageRB();
        // The adapter is built with a null list, so the member list starts with no data of its
        // own.
        initMemberList(memberRV);

        DateRangeCalendarView calendar = findViewById(R.id.manage_pod_drcv);
        calendar.setCalendarListener(new DateRangeCalendarView.CalendarListener() {

            @Override
            public void onFirstDateSelected(final Calendar startDate) {
                // Only year, month and day are changed, so the hour and minute already in
                // selectedCalendar are kept until the time picker sets new ones.
                selectedCalendar.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));
                Date date = new Date(startDate.getTimeInMillis());
                startDateString = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
                dateTV.setText(new SimpleDateFormat("EEEE dd", Locale.ENGLISH).format(date));
                // Asks for a time right after a single date is picked; the choice arrives in
                // onTimeSet.
                timePickerDialog.show();
            }

            @Override
            public void onDateRangeSelected(final Calendar startDate, final Calendar endDate) {
                Date start = new Date(startDate.getTimeInMillis());
                Date end = new Date(endDate.getTimeInMillis());

                selectedCalendar.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));

                // For a range from 5 to 9 March the label reads "05 Mar - 09 Mar".
                String dateRange = new SimpleDateFormat("dd MMM", Locale.ENGLISH).format(start) + " - " + new SimpleDateFormat("dd MMM", Locale.ENGLISH).format(end);
                dateTV.setText(dateRange);
            }
        });

        backIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without calling setResult, so the caller gets Android's default
                // cancelled result.
                finish();
            }
        });

        coverImgRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes the cover the target for the radio buttons and the next crop, and puts the
                // selection border on it.
                selectedImgOpt = 1;
                selectImgOption(coverImgRL, bannerImgRL);
            }
        });

        bannerImgRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes the banner the target, so later radio and crop results go to the banner
                // fields.
                selectedImgOpt = 2;
                selectImgOption(coverImgRL, bannerImgRL);
            }
        });

        locationTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the place picker; its result is handled in onActivityResult under
                // PLACE_AUTOCOMPLETE_REQUEST_CODE.
                initPlaceAutoCompleteActivity();
            }
        });

        securitySC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Inserted at the front, so the removal below can take index 0.
                    securityList.add(0, SecurityOptionValue.memberPosting);
                } else {
                    securityList.remove(0);
                }
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkUserInput()) {
                    // The update is sent here only when neither image changed; otherwise the
                    // changed images are uploaded first. The progress dialog shown here is
                    // dismissed in onSuccess or onError.
                    progressDialog.show();
                    if (coverImgEdited == false && bannerImgEdited == false) {
                        // Sends the update with the stored image ids, because no new image has to
                        // be uploaded first.
                        updatePODHttp(poddto.get_id(), podNameET, ISOConverter.convertCalendar(selectedCalendar), locationName, locationAddress, locationLng, locationLat, coverImgId, bannerImgId, coverImgSrc, bannerImgSrc);
                    } else {
                        // types and paths are parallel lists, cover first and then banner, so each
                        // upload type lines up with its file path.
                        ArrayList<String> types = new ArrayList<>(), paths = new ArrayList<>();
                        if (coverImgEdited) {
                            types.add(ImageHttpController.COVER_IMAGE);
                            paths.add(coverImgPath);
                        }
                        if (bannerImgEdited) {
                            types.add(ImageHttpController.BANNER_IMAGE);
                            paths.add(bannerImgPath);
                        }
                        // The upload response comes back to onSuccess under UPLOAD_IMAGE_HTTP,
                        // which then sends the update with the new image ids.
                        new ImageHttpController(getApplication(), ManageEventActivity.this, getString(R.string.POST_UPLOAD_POD_IMAGE_HTTP),
                                HttpRequestCode.UPLOAD_IMAGE_HTTP, types, paths, true).execute();
                    }
                }
            }
        });

        deleteTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; the delete request is sent only from the dialog's
                // positive button.
                initDeletePODDialog();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles two kinds of result: a cropped image from the cropper and a place from the place
        // picker.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    // Loads the cropped file as a bitmap for the preview; on an IOException only
                    // the stack trace is printed, and neither edited flag is set.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                    // Passes the cropped file's path as well, because the upload sends that file
                    // rather than the compressed preview bytes.
                    convertImage(bitmap, resultUri.getPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                // A crop error is shown as a toast, and nothing in the form changes.
                Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == HttpRequestCode.PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                // Shown as the name and the address on two lines, like the text set in
                // initPODData.
                String location = place.getName() + "\n" + place.getAddress();
                locationTV.setText(location);
                locationName = place.getName().toString();
                locationAddress = place.getAddress().toString();
                // The name, address and coordinates all come from the same Place, so the update
                // request carries a matching set.
                locationLat = place.getLatLng().latitude;
                locationLng = place.getLatLng().longitude;
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, data);
                Toast.makeText(this, status.getStatusMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only the hour and minute change; the date part already in selectedCalendar is kept.
        selectedCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        selectedCalendar.set(Calendar.MINUTE, minute);
        Date date = new Date(selectedCalendar.getTimeInMillis());
        // For example, hour 14 and minute 5 become "02:05 PM".
        String time = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH).format(date);
        timeTV.setText(time);
        timeString = time;
    }

    @Override
    public void onSuccess(String response, int requestCode, String message) {
        // After an image upload, each returned image is matched to cover or banner by its type,
        // its id replaces the stored one, and then the update request is sent.
        if (requestCode == HttpRequestCode.UPLOAD_IMAGE_HTTP) {
            try {
                // Parses the upload response into ImageDTO objects and puts them into
                // imageDTOArrayList, which the loop below scans.
                GsonUtil.toList(response, new TypeToken<ArrayList<ImageDTO>>() {}.getType(), imageDTOArrayList);
                for (ImageDTO imageDTO : imageDTOArrayList) {
                    if (imageDTO.getImageType().equals(ImageHttpController.COVER_IMAGE)) {
                        coverImgId = imageDTO.getData().get_id();
                    } else if (imageDTO.getImageType().equals(ImageHttpController.BANNER_IMAGE)) {
                        bannerImgId = imageDTO.getData().get_id();
                    }
                }
                // Uses the new ids with every other field unchanged; an image that was not
                // re-uploaded keeps its stored id.
                updatePODHttp(poddto.get_id(), podNameET, ISOConverter.convertCalendar(selectedCalendar), locationName, locationAddress, locationLng, locationLat, coverImgId, bannerImgId, coverImgSrc, bannerImgSrc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == HttpRequestCode.UPDATE_POD_REQUEST_CODE) {
            // The update finished: the server's version of the POD is parsed and returned to the
            // caller under "POD_DATA".
            progressDialog.dismiss();
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

            PODDTO podDTO = new Gson().fromJson(response, new TypeToken<PODDTO>(){}.getType());

            Intent intent = new Intent();
            intent.putExtra("POD_DATA", podDTO);
            setResult(RESULT_OK, intent);
            finish();
        } else if (requestCode == HttpRequestCode.DELETE_POD_REQUEST_CODE) {
            // The delete finished: the caller gets RESULT_OK with the "DELETE_POD" flag set to
            // true.
            progressDialog.dismiss();
            Intent intent = new Intent();
            intent.putExtra("DELETE_POD", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onError(String response, int requestCode, String message) {
        // Shared by every request code, so any failed upload, update or delete closes the progress
        // dialog and shows the server's message.
        progressDialog.dismiss();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /****************** Utility Methods ******************/

    private void convertImage(Bitmap bitmap, String imgPath) {

        // Compresses the cropped bitmap to JPEG at quality 50 in memory; these bytes are only used
        // for the on-screen preview.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();

        // The image goes to whichever target was selected when the crop finished; setting its path
        // and edited flag makes submit upload it.
        if (selectedImgOpt == 1) {
            coverImgPath = imgPath;
            coverImgEdited = true;
            // Glide's memory and disk caches are skipped, so the preview shows this crop and not
            // an earlier cached image.
            Glide.with(this)
                    .load(byteArray)
                    .apply(new RequestOptions()
                            .dontTransform()
                            .dontAnimate()
                            .centerCrop()
                            .error(R.color.colorPrimaryDark)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .priority(Priority.LOW))
                    .into(coverIV);

        } else if (selectedImgOpt == 2) {
            // Banner counterpart of the cover branch; unlike the cover, the banner preview is not
            // center-cropped.
            bannerImgPath = imgPath;
            bannerImgEdited = true;
            Glide.with(this)
                    .load(byteArray)
                    .apply(new RequestOptions()
                            .dontTransform()
                            .dontAnimate()
                            .error(R.color.colorPrimaryDark)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .priority(Priority.LOW))
                    .into(bannerIV);

        }
    }

    /**
     * Rotates a section's arrow to 90 degrees when the section is open and back to 0 when it is
     * closed.
     */
    private void animateArrow(boolean isExpanded, ImageView arrowBtn) {
        if (isExpanded) {
            arrowBtn.animate().rotation(90).start();
        } else {
            arrowBtn.animate().rotation(0).start();
        }
    }

    private void initMemberList(RecyclerView view) {
        view.hasFixedSize();
        // Lists members vertically, in normal order.
        view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        memberRVAdapter = new MemberRVAdapter(this, null);
        view.setAdapter(memberRVAdapter);
    }

    private void initPODData(final PODDTO poddto) {
        // Copies the POD into the form and the fields that updatePODHttp sends, so a submit with
        // no changes sends back the stored values.
        podNameET.setText(poddto.getName());
        // Name and address are shown on two lines and kept for the update request.
        String location = poddto.getLocationName() + "\n" + poddto.getAddress();
        locationName = poddto.getLocationName();
        locationAddress = poddto.getAddress();
        locationLat = poddto.getLatitude();
        locationLng = poddto.getLongitude();
        locationTV.setText(location);
        coverImgId = poddto.getCoverImg();
        bannerImgId = poddto.getBannerImg();
        coverImgSrc = poddto.getCoverImgSrc();
        bannerImgSrc = poddto.getBannerImgSrc();

        // Converts the ISO event date to milliseconds, so the date and time shown below are both
        // derived from it.
        selectedCalendar.setTimeInMillis(ISOConverter.ISOtoLong(poddto.getEventDate()));
        // Fills the security list before onCreate sets the switch, so the switch shows whether
        // member posting is stored.
        securityList.addAll(poddto.getSecurity());

        // Passes the stored cover and banner values to setupImage, which builds the Glide URL from
        // them.
        setupImage(poddto.getCoverImg(), coverIV);
        setupImage(poddto.getBannerImg(), bannerIV);

        // The picker opens at the event's hour and minute; false gives it the 12-hour layout that
        // matches the "hh:mm aa" text.
        timePickerDialog = new TimePickerDialog(this, this, selectedCalendar.get(Calendar.HOUR_OF_DAY), selectedCalendar.get(Calendar.MINUTE), false);

        Date date = new Date(selectedCalendar.getTimeInMillis());
        String time = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH).format(date);
        timeTV.setText(time);
        timeString = time;

        // Filling the date and time strings here lets checkUserInput pass without a new pick.
        startDateString = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
        dateTV.setText(new SimpleDateFormat("EEEE dd", Locale.ENGLISH).format(date));
    }

    /**
     * Connects four header rows (time, members, security, location) to their expandable sections;
     * each click toggles its section and turns its arrow.
     */
    private void initExpandableLayout() {
        RelativeLayout timeRL = findViewById(R.id.manage_pod_time_rl);
        RelativeLayout memberRL = findViewById(R.id.manage_pod_member_rl);
        RelativeLayout securityRL = findViewById(R.id.manage_pod_security_rl);
        RelativeLayout locationRL = findViewById(R.id.manage_pod_location_rl);
        final ImageView timeBtn = findViewById(R.id.manage_pod_time_arrow_iv);
        final ImageView memberBtn = findViewById(R.id.manage_pod_member_arrow_iv);
        final ImageView securityBtn = findViewById(R.id.manage_pod_security_arrow_iv);
        final ImageView locationBtn = findViewById(R.id.manage_pod_location_arrow_iv);

        final ExpandableLayout timeEL = findViewById(R.id.manage_pod_time_el);
        final ExpandableLayout memberEL = findViewById(R.id.manage_pod_member_el);
        final ExpandableLayout securityEL = findViewById(R.id.manage_pod_security_el);
        final ExpandableLayout locationEL = findViewById(R.id.manage_pod_location_el);

        timeRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeEL.isExpanded()) {
                    timeEL.collapse();
                } else {
                    timeEL.expand();
                }

                // Reads the state after the toggle, so the arrow matches the section's new state.
                animateArrow(timeEL.isExpanded(), timeBtn);
            }
        });

        memberRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberEL.isExpanded()) {
                    memberEL.collapse();
                } else {
                    memberEL.expand();
                }

                animateArrow(memberEL.isExpanded(), memberBtn);
            }
        });

        securityRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (securityEL.isExpanded()) {
                    securityEL.collapse();
                } else {
                    securityEL.expand();
                }

                animateArrow(securityEL.isExpanded(), securityBtn);
            }
        });

        locationRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationEL.isExpanded()) {
                    locationEL.collapse();
                } else {
                    locationEL.expand();
                }

                animateArrow(locationEL.isExpanded(), locationBtn);
            }
        });
    }

    /**
     * Opens the full-screen place picker; if Play services is missing or needs repair, only the
     * stack trace is printed and no picker opens.
     */
    private void initPlaceAutoCompleteActivity() {
        try {
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                    .build(this);
            startActivityForResult(intent, HttpRequestCode.PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the cropper with guidelines on; its result comes back to onActivityResult under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void initCropActivity() {
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    private void initExpirationDaySpinner() {

        Spinner securitySpinner = findViewById(R.id.manage_pod_security_spinner);

        // A type of "pro", in any letter case, gets the four-option array; any other type gets the
        // two-option one.
        if (userDTO.getType().equalsIgnoreCase("pro")) {
            securitySpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, proExpirationDayArray));
        } else {
            securitySpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, defaultExpirationDayArray));
        }
    }

    /**
     * Each of the four radio buttons applies one image option to the current target (cover or
     * banner) and then unchecks all four through clearRBSelection.
     */
    private void initImageRB() {
        imageRB1 = findViewById(R.id.manage_pod_rb_1);
        imageRB2 = findViewById(R.id.manage_pod_rb_2);
        imageRB3 = findViewById(R.id.manage_pod_rb_3);
        imageRB4 = findViewById(R.id.manage_pod_rb_4);

        imageRB1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonView.setChecked(isChecked);
                if (selectedImgOpt == 1) {
                    coverImgOpt = 1;
                } else if (selectedImgOpt == 2) {
                    bannerImgOpt = 1;
                }
                clearRBSelection();
            }
        });

        imageRB2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonView.setChecked(isChecked);
                if (selectedImgOpt == 1) {
                    coverImgOpt = 2;
                    // Option 2 marks the target's image source as the unsplash value.
                    coverImgSrc = ImageSrcValue.unsplashImageSrc;
                } else if (selectedImgOpt == 2) {
                    bannerImgOpt = 2;
                    bannerImgSrc = ImageSrcValue.unsplashImageSrc;
                }
                clearRBSelection();
            }
        });

        imageRB3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonView.setChecked(isChecked);
                if (selectedImgOpt == 1) {
                    coverImgOpt = 3;
                } else if (selectedImgOpt == 2) {
                    bannerImgOpt = 3;
                }
                clearRBSelection();
            }
        });

        imageRB4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonView.setChecked(isChecked);
                // Option 4 opens the cropper; the cropped image is later applied to whichever
                // target is selected when the result arrives.
                initCropActivity();
                if (selectedImgOpt == 1) {
                    coverImgOpt = 4;
                    // Marks the target's source as local, matching the file that convertImage will
                    // flag for upload.
                    coverImgSrc = ImageSrcValue.localImageSrc;
                } else if (selectedImgOpt == 2) {
                    bannerImgOpt = 4;
                    bannerImgSrc = ImageSrcValue.localImageSrc;
                }
                clearRBSelection();
            }
        });
    }

    /**
     * Unchecks all four buttons, so none stays selected after an option is applied.
     */
    private void clearRBSelection() {
        imageRB1.setChecked(false);
        imageRB2.setChecked(false);
        imageRB3.setChecked(false);
        imageRB4.setChecked(false);
    }

    /**
     * Puts the selection border on the current target and removes it from the other; values other
     * than 1 or 2 leave both unchanged.
     */
    private void selectImgOption(RelativeLayout coverRL, RelativeLayout bannerRL) {
        if (selectedImgOpt == 1) {
            coverRL.setBackground(getDrawable(R.drawable.image_selection_boarder));
            bannerRL.setBackground(null);

        } else if (selectedImgOpt == 2) {
            bannerRL.setBackground(getDrawable(R.drawable.image_selection_boarder));
            coverRL.setBackground(null);
        }
    }

    /**
     * Checks the name, date, time and location in that order and shows a toast only for the first
     * one missing; for example, an empty name gives "Please enter POD name." and the method
     * returns false.
     */
    private boolean checkUserInput() {
        if (podNameET.getText().toString().isEmpty()) {
            Toast.makeText(this, "Please enter POD name.", Toast.LENGTH_SHORT).show();
        } else if (startDateString.isEmpty()) {
            Toast.makeText(this, "Please select the event date.", Toast.LENGTH_SHORT).show();
        } else if (timeString.isEmpty()) {
            Toast.makeText(this, "Please select the event time.", Toast.LENGTH_SHORT).show();
        } else if (locationAddress.isEmpty()) {
            Toast.makeText(this, "Please select the event location.", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    private void initDeletePODDialog() {
        // Built and shown on each click; the negative button only cancels the dialog.
        AlertDialog dialog =new AlertDialog.Builder(this)
                .setMessage(getString(R.string.delete_pod_text))
                .setPositiveButton(getString(R.string.positive_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // deletePODHttp shows the progress dialog itself, since this path does not
                        // go through the submit button.
                        deletePODHttp(poddto.get_id());
                    }
                })
                .setNegativeButton(getString(R.string.negative_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Loads a stored image through Glide with a URL from GlideUrlUtil, with no memory or disk
     * caching, and shows a thumbnail at one tenth of the size while the full image loads.
     */
    private void setupImage(String url, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .dontTransform()
                .dontAnimate()
                .error(R.color.colorPrimaryDark)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .priority(Priority.LOW);

        GlideUrl glideUrl = GlideUrlUtil.getInstance(this, url).getGlideUrl();
        Glide.with(this)
                .load(glideUrl)
                .apply(options)
                .thumbnail(0.1f)
                .into(imageView);
    }

    /****************** Http Calls ******************/

    private void updatePODHttp(String id, EditText podNameET, String eventDate, String locationName, String address, double longitude,
                               double latitude, String coverImg, String bannerImg, String coverImgSrc, String bannerImgSrc) {

        // Drops the first member before the list goes into the request, whenever the list is not
        // empty.
        if (!memberList.isEmpty()) {
            memberList.remove(0);
        }

        try {
            // Each key is added once to a new object, so accumulate stores a plain value here, not
            // an array.
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("_id", id);
            jsonObject.accumulate("name", podNameET.getText().toString());
            jsonObject.accumulate("eventDate", eventDate);
            jsonObject.accumulate("locationName", locationName);
            jsonObject.accumulate("address", address);
            jsonObject.accumulate("longitude", longitude);
            jsonObject.accumulate("latitude", latitude);
            jsonObject.accumulate("coverImg", coverImg);
            jsonObject.accumulate("coverImgSrc", coverImgSrc);
            jsonObject.accumulate("bannerImg", bannerImg);
            jsonObject.accumulate("bannerImgSrc", bannerImgSrc);
            // Each list is sent as a JSON array of its entries; an empty list gives [].
            jsonObject.accumulate("members", new JSONArray(memberList));
            jsonObject.accumulate("moderators", new JSONArray(moderatorList));
            jsonObject.accumulate("invitees", new JSONArray(inviteesList));
            jsonObject.accumulate("security", new JSONArray(securityList));

            // Sends the update to PUT_UPDATE_POD_HTTP; the response arrives in onSuccess under
            // UPDATE_POD_REQUEST_CODE or in onError.
            new HttpController(getApplication(), this,
                    getString(R.string.PUT_UPDATE_POD_HTTP),
                    HttpRequestCode.UPDATE_POD_REQUEST_CODE,
                    jsonObject.toString(),
                    1, true
            ).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the POD's _id to DELETE_POD_HTTP; the result arrives in onSuccess under
     * DELETE_POD_REQUEST_CODE or in onError, and either one closes the progress dialog shown here.
     */
    private void deletePODHttp(String id) {
        progressDialog.show();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("_id", id);

            new HttpController(getApplication(), this,
                    getString(R.string.DELETE_POD_HTTP),
                    HttpRequestCode.DELETE_POD_REQUEST_CODE,
                    jsonObject.toString(),
                    3, true
            ).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
