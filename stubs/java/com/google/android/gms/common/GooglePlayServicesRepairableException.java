// Stand-in for Google Play services (com.google.android.gms), which is not served here: declared
// by PlaceAutocomplete.IntentBuilder.build, never thrown, as the stand-in service needs no repair.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
