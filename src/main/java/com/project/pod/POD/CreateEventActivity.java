/*
 * Collects the details for a new event (name, cover and banner images, date, time, location and a
 * security option) and submits them in two network steps. onCreate wires the views. The first
 * onStart loads the stored user and builds the calendar, time picker, spinner and security list.
 * The date calendar, time picker, image cropper and place search each write into shared fields,
 * chiefly selectedCalendar and the image and location strings. The create button validates those
 * fields and uploads both images, and onSuccess takes the returned image ids into createEventHttp.
 * A second onSuccess then opens the event detail screen.
 */
package com.project.pod.POD;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.archit.calendardaterangepicker.customviews.DateRangeCalendarView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import com.project.pod.Utilities.GsonUtil;
import com.project.pod.Utilities.Interfaces.HttpResultListener;
import com.project.pod.Utilities.Network.HttpController;
import com.project.pod.Utilities.Network.ImageHttpController;
import com.project.pod.Utilities.PODSharedPreferences;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CreateEventActivity extends AppCompatActivity implements
        HttpResultListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Request codes route the results: 20 comes back through onActivityResult, while 21 and 22
     * come back through onSuccess and onError, so the three values must stay distinct.
     */
    private static int PLACE_AUTOCOMPLETE_REQUEST_CODE = 20;
    private static int CREATE_POD_HTTP = 21;
    private static int UPLOAD_IMAGE_HTTP = 22;

    private MemberRVAdapter memberRVAdapter;

    private AppCompatRadioButton imageRB1, imageRB2, imageRB3, imageRB4;

    /**
     * Filled from the image upload response and scanned in onSuccess for the cover and banner ids.
     */
    private ArrayList<ImageDTO> imageDTOArrayList = new ArrayList<>();
    private ArrayList<UserDTO> memberList = new ArrayList<>();
    private ArrayList<String> moderatorList = new ArrayList<>();
    private ArrayList<String> inviteesList = new ArrayList<>();
    /**
     * Sent as the "security" array; initSecurityOpt and the security switch add or remove
     * SecurityOptionValue.memberPosting at index 0.
     */
    private ArrayList<String> securityList = new ArrayList<>();

    private UserDTO userDTO;
    private PODSharedPreferences preferences;
    private ProgressDialog progressDialog;
    /**
     * Holds the chosen start day plus the chosen hour and minute; it is null until the first
     * onStart, which is also how onStart tells a first start from a later one.
     */
    private Calendar selectedCalendar;
    private TimePickerDialog timePickerDialog;

    /**
     * Pro users get all four expiration choices, every other user type gets only the two in
     * defaultExpirationDayArray.
     */
    private String[] proExpirationDayArray = {"7 Days", "30 Days", "60 Days", "90 Days"};
    private String[] defaultExpirationDayArray = {"30 Days", "60 Days"};
    /**
     * Local file paths of the cropped images; these, not the preview bytes, are what the create
     * button uploads.
     */
    private String coverImgPath = "", bannerImgPath = "";
    /**
     * ImageSrcValue constants recorded by radio buttons 2 and 4 and sent as coverImgSrc and
     * bannerImgSrc.
     */
    private String coverImgSrc = "", bannerImgSrc = "";
    /**
     * Server ids read from the upload response in onSuccess and sent as coverImg and bannerImg.
     */
    private String coverImgId = "", bannerImgId = "";

    /**
     * Set only in onTimeSet, so checkUserInput still asks for a time even though initCurrentTime
     * already shows the current time on the label.
     */
    private String timeString = "";
    private String startDateString = "";
    private String endDateString = "";

    private String locationName = "";
    private String locationAddress = "";
    private double locationLng = 0.0;
    private double locationLat = 0.0;

    private ImageView coverIV, bannerIV;
    private TextView timeTV, bannerHolderTV;
    private LinearLayout coverHolderLL;
    private EditText podNameET;
    private TextView locationTV;

    /**
     * selectedImgOpt is 1 while the cover slot is selected and 2 while the banner slot is
     * selected; coverImgOpt and bannerImgOpt hold the last radio button (1 to 4) picked for each
     * slot.
     */
    private int selectedImgOpt = 1, coverImgOpt = 0, bannerImgOpt = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);

        preferences = PODSharedPreferences.getInstance(this);
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while the upload and create requests run;
        // only onError and the create success branch dismiss it.
        progressDialog.setCancelable(false);

        ImageButton backIB = findViewById(R.id.create_event_back_ib);
        podNameET = findViewById(R.id.create_event_name_et);
        Button createBtn = findViewById(R.id.create_event_btn);
        SwitchCompat securitySwitch = findViewById(R.id.create_event_security_sc);

        locationTV = findViewById(R.id.create_event_location_tv);
        coverHolderLL = findViewById(R.id.create_event_cover_holder_ll);
        bannerHolderTV = findViewById(R.id.create_event_banner_holder_tv);
        RelativeLayout coverRL = findViewById(R.id.create_event_cover_rl);
        RelativeLayout bannerRL = findViewById(R.id.create_event_banner_rl);
        coverIV = findViewById(R.id.create_event_cover_iv);
        bannerIV = findViewById(R.id.create_event_banner_iv);


        TextView dateTV = findViewById(R.id.create_event_date_tv);
        timeTV = findViewById(R.id.create_event_time_tv);
        DateRangeCalendarView rangeCalendarView = findViewById(R.id.create_event_drcv);
        rangeCalendarView.setCalendarListener(new DateRangeCalendarView.CalendarListener() {
            @Override
            public void onFirstDateSelected(Calendar startDate) {
                // Only the year, month and day are copied, so any hour and minute already chosen
                // in onTimeSet are kept.
                selectedCalendar.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));
                Date startDateText = new Date(startDate.getTimeInMillis());
                // The yyyy-MM-dd string only marks that a date was picked, for checkUserInput; the
                // submitted date comes from selectedCalendar through ISOConverter.
                SimpleDateFormat startSDF = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                startDateString = startSDF.format(startDateText);

                // Shows the full weekday name followed by the two-digit day of the month.
                SimpleDateFormat displaySDF = new SimpleDateFormat("EEEE dd", Locale.ENGLISH);
                dateTV.setText(displaySDF.format(startDateText));

                // Opening the time picker right after the first date leads the user straight from
                // the day to the time.
                timePickerDialog.show();
            }

            @Override
            public void onDateRangeSelected(Calendar startDate, Calendar endDate) {
                Date startDateText = new Date(startDate.getTimeInMillis());
                Date endDateText = new Date(endDate.getTimeInMillis());
                // Only the start day reaches selectedCalendar; the end date appears in the label
                // alone.
                selectedCalendar.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));

                // Label reads as start and end in "dd MMM" form joined by " - ", such as two days
                // of the same month shown as day number plus short month name each.
                SimpleDateFormat startSDF = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
                SimpleDateFormat endSDF = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
                StringBuilder dateBuilder = new StringBuilder();
                dateBuilder.append(startSDF.format(startDateText));
                dateBuilder.append(" - ");
                dateBuilder.append(endSDF.format(endDateText));

                dateTV.setText(dateBuilder.toString());
            }
        });

        backIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateEventActivity.this.finish();
            }
        });

        // select cover or banner layout
        coverRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets which slot the radio buttons and the next cropped image apply to.
                selectedImgOpt = 1;
                selectImgOption(coverRL, bannerRL);
            }
        });

        bannerRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedImgOpt = 2;
                selectImgOption(coverRL, bannerRL);
            }
        });

        locationTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initPlaceAutoCompleteActivity();
            }
        });

        securitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked inserts memberPosting at the front of securityList and unchecked removes
                // the front entry, so the two branches undo each other.
                if (b) {
                    securityList.add(0, SecurityOptionValue.memberPosting);
                } else {
                    securityList.remove(0);
                }
            }
        });

        timeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timePickerDialog.show();
            }
        });

        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless checkUserInput passes; the progress dialog stays up until
                // a response comes back.
                if (checkUserInput()) {
                    progressDialog.show();
                    // The type list and the path list are parallel: cover type goes with
                    // coverImgPath and banner type goes with bannerImgPath, so their order must
                    // match.
                    new ImageHttpController(getApplication(), CreateEventActivity.this, getString(R.string.POST_UPLOAD_POD_IMAGE_HTTP), UPLOAD_IMAGE_HTTP,
                            new ArrayList<>(Arrays.asList(ImageHttpController.COVER_IMAGE, ImageHttpController.BANNER_IMAGE)),
                            new ArrayList<>(Arrays.asList(coverImgPath, bannerImgPath)), true).execute();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the first start sets the form up; coming back from the cropper or the place search
        // keeps the picked date, time and security options.
        if (selectedCalendar != null) return;
        // The signed-in user is stored as JSON under "USER_DATA"; its type decides the expiration
        // choices.
        String dataString = preferences.getStringData("USER_DATA");
        Gson gson = new Gson();
        Type type = new TypeToken<UserDTO>() {}.getType();
        userDTO = gson.fromJson(dataString, type);

        // Must exist before initCurrentTime reads it and before any calendar or time callback
        // writes to it.
        selectedCalendar = Calendar.getInstance();

        RecyclerView memberRV = findViewById(R.id.create_event_member_rv);
        // initExpirationDaySpinner comes after userDTO is parsed because it reads the user type.
        initExpandableLayout();
        initImageRB();
        initCurrentTime(timeTV);
        initMemberList(memberRV);
        initExpirationDaySpinner();
        initSecurityOpt();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Crop results land in whichever slot selectedImgOpt names at the time they arrive.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // get the image uri from the result
                Uri path = result.getUri();
                try {
                    // The bitmap is decoded from the cropped file's URI for the on-screen preview;
                    // if decoding fails the exception is printed and neither slot changes.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), path);

                    convertImage(bitmap, path.getPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                // A cropper error is shown as a toast and leaves the slot unchanged.
                Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                StringBuilder nameBuilder = new StringBuilder();
                nameBuilder.append(place.getName());
                nameBuilder.append("\n");
                nameBuilder.append(place.getAddress());
                // The label shows the place name on one line and its address on the next.
                locationTV.setText(nameBuilder.toString());

                locationName = place.getName().toString();
                // locationAddress being non-empty is what checkUserInput treats as a chosen
                // location.
                locationAddress = place.getAddress().toString();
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
        // Only the hour and minute are changed, so the start day picked on the calendar stays.
        selectedCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        selectedCalendar.set(Calendar.MINUTE, minute);

        Date alarmTime = new Date(selectedCalendar.getTimeInMillis());
        // hh:mm aa gives a 12-hour time with a marker, so hour 14 and minute 5 become "02:05 PM".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        String selectedTimeStr = simpleDateFormat.format(alarmTime);

        timeTV.setText(selectedTimeStr);
        timeString = selectedTimeStr;
    }

    @Override
    public void onSuccess(String body, int requestCode, String message) {
        // First step of creation: the image upload has returned, and the event itself is posted
        // next.
        if (requestCode == UPLOAD_IMAGE_HTTP) {
            try {
                Type arrayType = new TypeToken<ArrayList<ImageDTO>>() {}.getType();
                GsonUtil.toList(body, arrayType, imageDTOArrayList);

                for (ImageDTO imageDTO : imageDTOArrayList) {
                    // Each returned entry is matched to a slot by its image type, the same
                    // constants passed to ImageHttpController.
                    if (imageDTO.getImageType().equals(ImageHttpController.COVER_IMAGE)) {
                        coverImgId = imageDTO.getData().get_id();
                    } else if (imageDTO.getImageType().equals(ImageHttpController.BANNER_IMAGE)) {
                        bannerImgId = imageDTO.getData().get_id();
                    }
                }

                // The event date is selectedCalendar after both the calendar and the time picker
                // have written into it, converted by ISOConverter.
                createEventHttp(podNameET, ISOConverter.convertCalendar(selectedCalendar),
                        locationName, locationAddress, locationLng, locationLat,
                        coverImgId, bannerImgId, coverImgSrc, bannerImgSrc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == CREATE_POD_HTTP) {
            // Second step: the event exists, so the form closes and the detail screen opens.
            progressDialog.dismiss();
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            Gson gson = new Gson();
            Type type = new TypeToken<PODDTO>() {}.getType();
            PODDTO podDTO = gson.fromJson(body, type);

            Intent eventDetailIntent = new Intent(this, EventDetailActivity.class);
            eventDetailIntent.putExtra("POD_DATA",podDTO);
            // finish() after startActivity takes the form off the back stack, so Back from the
            // detail screen skips it.
            startActivity(eventDetailIntent);
            finish();
        }
    }

    @Override
    public void onError(String body, int requestCode, String message) {
        // Handles failures of both the upload and the create request the same way.
        progressDialog.dismiss();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    private void convertImage(Bitmap bitmap, String imgPath) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Compresses to JPEG at quality 50 only to get bytes for the Glide preview; the upload
        // uses imgPath instead.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();

        if (selectedImgOpt == 1) {
            // Hiding the placeholder is also how checkUserInput learns that the cover image has
            // been picked.
            coverHolderLL.setVisibility(View.GONE);
            coverImgPath = imgPath;

            Glide.with(this)
                    .load(byteArray)
                    .apply(new RequestOptions().dontTransform().dontAnimate().centerCrop().error(R.color.colorPrimaryDark)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).priority(Priority .LOW))
                    .into(coverIV);
        } else if (selectedImgOpt == 2) {
            // Hiding the placeholder is also how checkUserInput learns that the banner image has
            // been picked.
            bannerHolderTV.setVisibility(View.GONE);
            bannerImgPath = imgPath;

            Glide.with(this)
                    .load(byteArray)
                    .apply(new RequestOptions().dontTransform().dontAnimate().error(R.color.colorPrimaryDark)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).priority(Priority.LOW))
                    .into(bannerIV);
        }
    }

    private void initCurrentTime(TextView timeTV) {
        Date alarmTime = new Date(selectedCalendar.getTimeInMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        String selectedTimeStr = simpleDateFormat.format(alarmTime);
        // Shows the current time on the label but leaves timeString empty, so validation still
        // needs a pick in the time picker.
        timeTV.setText(selectedTimeStr);

        // The last argument, false, makes the dialog use 12-hour mode, matching the hh:mm aa
        // label.
        timePickerDialog = new TimePickerDialog(this, this,
                selectedCalendar.get(Calendar.HOUR_OF_DAY),
                selectedCalendar.get(Calendar.MINUTE), false);
    }

    private void initMemberList(RecyclerView memberRV) {
        memberRV.hasFixedSize();
        memberRV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));

        // The adapter is built with null for its second argument.
        memberRVAdapter = new MemberRVAdapter(this, null);
        memberRV.setAdapter(memberRVAdapter);
    }

    private void initExpandableLayout() {
        RelativeLayout timeRL = findViewById(R.id.create_event_time_rl);
        RelativeLayout membersRL = findViewById(R.id.create_event_member_rl);
        RelativeLayout securityRL = findViewById(R.id.create_event_security_rl);
        RelativeLayout locationRL = findViewById(R.id.create_event_location_rl);

        final ImageView timeIV = findViewById(R.id.create_event_time_arrow_iv);
        final ImageView membersIV = findViewById(R.id.create_event_member_arrow_iv);
        final ImageView securityIV = findViewById(R.id.create_event_security_arrow_iv);
        final ImageView locationIV = findViewById(R.id.create_event_location_arrow_iv);

        final ExpandableLayout timeEL = findViewById(R.id.create_event_time_el);
        final ExpandableLayout memberEL = findViewById(R.id.create_event_member_el);
        final ExpandableLayout securityEL = findViewById(R.id.create_event_security_el);
        final ExpandableLayout locationEL = findViewById(R.id.create_event_location_el);

        timeRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each header toggles its section, then isExpanded is read after the toggle so the
                // arrow matches the new state.
                if (timeEL.isExpanded()) {
                    timeEL.collapse();
                } else {
                    timeEL.expand();
                }
                animateArrow(timeEL.isExpanded(), timeIV);
            }
        });

        membersRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (memberEL.isExpanded()) {
                    memberEL.collapse();
                } else {
                    memberEL.expand();
                }
                animateArrow(memberEL.isExpanded(), membersIV);
            }
        });

        securityRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (securityEL.isExpanded()) {
                    securityEL.collapse();
                } else {
                    securityEL.expand();
                }
                animateArrow(securityEL.isExpanded(), securityIV);
            }
        });

        locationRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (locationEL.isExpanded()) {
                    locationEL.collapse();
                } else {
                    locationEL.expand();
                }
                animateArrow(locationEL.isExpanded(), locationIV);
            }
        });
    }

    private void initImageRB() {
        imageRB1 = findViewById(R.id.create_event_rb_1);
        imageRB2 = findViewById(R.id.create_event_rb_2);
        imageRB3 = findViewById(R.id.create_event_rb_3);
        imageRB4 = findViewById(R.id.create_event_rb_4);

        imageRB1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each radio button records its option number for the slot named by
                // selectedImgOpt, then clearRBSelection unchecks all four so a button can be
                // picked again, for example for the other slot.
                compoundButton.setChecked(b);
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
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                compoundButton.setChecked(b);
                if (selectedImgOpt == 1) {
                    coverImgOpt = 2;
                    // Option 2 also records the matching source constant for the slot; options 1
                    // and 3 record only the number.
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
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                compoundButton.setChecked(b);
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
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                compoundButton.setChecked(b);
                // Option 4 opens the cropper; its result comes back through onActivityResult and
                // convertImage fills the selected slot.
                initCropActivity();


                if (selectedImgOpt == 1) {
                    coverImgOpt = 4;
                    coverImgSrc = ImageSrcValue.localImageSrc;
                } else if (selectedImgOpt == 2) {
                    bannerImgOpt = 4;
                    bannerImgSrc = ImageSrcValue.localImageSrc;
                }
                clearRBSelection();
            }
        });
    }

    private void initExpirationDaySpinner() {
        Spinner expirationSP = findViewById(R.id.create_event_security_spinner);
        // The type is compared ignoring case, so "Pro" and "PRO" count as pro.
        if (userDTO.getType().equalsIgnoreCase("pro")) {
            ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, proExpirationDayArray);
            expirationSP.setAdapter(arrayAdapter);
        } else {
            ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, defaultExpirationDayArray);
            expirationSP.setAdapter(arrayAdapter);
        }
    }

    private void initSecurityOpt() {
        // Starts the list holding memberPosting, the same entry the security switch adds and
        // removes.
        securityList.add(0, SecurityOptionValue.memberPosting);
    }


    private void animateArrow(boolean isExpanded, ImageView arrowIV) {
        if (isExpanded) {
            // 90 degrees marks an expanded section and 0 a collapsed one.
            arrowIV.animate().rotation(90).start();
        } else {
            arrowIV.animate().rotation(0).start();
        }
    }

    private void clearRBSelection() {
        imageRB1.setChecked(false);
        imageRB2.setChecked(false);
        imageRB3.setChecked(false);
        imageRB4.setChecked(false);
    }

    private void selectImgOption(RelativeLayout coverRL, RelativeLayout bannerRL) {
        if (selectedImgOpt == 1) {
            // The border marks the active slot and the other slot's background is cleared, so only
            // one is highlighted at a time.
            coverRL.setBackground(getDrawable(R.drawable.image_selection_boarder));
            bannerRL.setBackground(null);
        } else if (selectedImgOpt == 2) {
            bannerRL.setBackground(getDrawable(R.drawable.image_selection_boarder));
            coverRL.setBackground(null);
        }
    }

    private void initCropActivity() {
        // Guidelines are shown over the crop area; the cropper returns under
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    private void initPlaceAutoCompleteActivity() {
        try {
            Intent intent =
                    new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .build(this);
            // The chosen place comes back in onActivityResult under
            // PLACE_AUTOCOMPLETE_REQUEST_CODE; if Play services errors are thrown here, they are
            // printed and no search opens.
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    private boolean checkUserInput() {
        boolean isOk = true;
        // Checks run in order and stop at the first gap, so only one toast shows: name, cover,
        // banner, date, time, then location.
        if (podNameET.getText().toString().isEmpty()) {
            isOk = false;
            Toast.makeText(this, "Please enter POD name.", Toast.LENGTH_SHORT).show();
        } else if (coverHolderLL.getVisibility() == View.VISIBLE) {
            isOk = false;
            Toast.makeText(this, "Please select your cover image.", Toast.LENGTH_SHORT).show();
        } else if (bannerHolderTV.getVisibility() == View.VISIBLE) {
            isOk = false;
            Toast.makeText(this, "Please select your banner image.", Toast.LENGTH_SHORT).show();
        } else if (startDateString.isEmpty()) {
            isOk = false;
            Toast.makeText(this, "Please select the event date.", Toast.LENGTH_SHORT).show();
        } else if (timeString.isEmpty()) {
            isOk = false;
            Toast.makeText(this, "Please select the event time.", Toast.LENGTH_SHORT).show();
        } else if (locationAddress.isEmpty()) {
            isOk = false;
            Toast.makeText(this, "Please select the event location.", Toast.LENGTH_SHORT).show();
        }
        return isOk;
    }

    private void createEventHttp(EditText podNameET, String eventDate, String locationName, String locationAddress,
                                 double lng, double lat, String coverImg, String bannerImg, String coverImgSrc, String bannerImgSrc) {
        try {
            JSONObject jsonObj = new JSONObject();
            // Each key is added once to a new object, so accumulate stores a single value, not an
            // array.
            jsonObj.accumulate("name", podNameET.getText().toString());
            jsonObj.accumulate("eventDate", eventDate);
            jsonObj.accumulate("locationName", locationName);
            jsonObj.accumulate("address", locationAddress);
            jsonObj.accumulate("longitude", lng);
            jsonObj.accumulate("latitude", lat);
            jsonObj.accumulate("coverImg", coverImg);
            jsonObj.accumulate("coverImgSrc", coverImgSrc);
            jsonObj.accumulate("bannerImg", bannerImg);
            jsonObj.accumulate("bannerImgSrc", bannerImgSrc);
            // memberList, moderatorList and inviteesList are sent as JSON arrays alongside the
            // security options.
            jsonObj.accumulate("members", new JSONArray(memberList));
            jsonObj.accumulate("moderators", new JSONArray(moderatorList));
            jsonObj.accumulate("invitees", new JSONArray(inviteesList));
            jsonObj.accumulate("security", new JSONArray(securityList));

            HttpController httpController = new HttpController(getApplication(), this,
                    getString(R.string.POST_CREATE_POD_HTTP), CREATE_POD_HTTP, jsonObj.toString(), true);
            httpController.execute();
        } catch (Exception e) {
            // If building the body or starting the request throws, the stack trace is printed and
            // no request goes out.
            e.printStackTrace();
        }
    }
}
