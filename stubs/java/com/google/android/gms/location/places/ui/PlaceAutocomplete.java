// Stand-in for Google Play services' place search (com.google.android.gms.location.places), which
// is not served here: starts PlaceAutocompleteActivity, where the user types the place, and reads
// its answer back.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    static final String EXTRA_NAME = "PLACE_NAME";
    static final String EXTRA_ADDRESS = "PLACE_ADDRESS";
    static final String EXTRA_LATITUDE = "PLACE_LATITUDE";
    static final String EXTRA_LONGITUDE = "PLACE_LONGITUDE";
    static final String EXTRA_STATUS_MESSAGE = "PLACE_STATUS_MESSAGE";

    /**
     * Reads the place from a RESULT_OK answer.
     */
    public static Place getPlace(Context context, Intent data) {
        return new Place(data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_ADDRESS),
                new LatLng(data.getDoubleExtra(EXTRA_LATITUDE, 0), data.getDoubleExtra(EXTRA_LONGITUDE, 0)));
    }

    /**
     * Reads why a RESULT_ERROR answer failed.
     */
    public static Status getStatus(Context context, Intent data) {
        return new Status(data.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    public static class IntentBuilder {

        /**
         * The stand-in's screen is always full screen, whatever the mode.
         */
        public IntentBuilder(int mode) {
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException,
                GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlaceAutocompleteActivity.class);
        }
    }
}
