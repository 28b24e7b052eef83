// Stand-in for Google Play services' place search (com.google.android.gms.location.places), which
// is not served here: a plain screen, built in code, where the user types a place's name, address,
// latitude and longitude. "Select" answers RESULT_OK with the place, or RESULT_ERROR with a message
// when the name is empty or the coordinates can't be read; "Cancel" and back answer
// RESULT_CANCELED.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Unlike the library's screen, which searches for places and offers matches as the user types,
 * this stub looks nothing up and takes each field as typed.
 */
public class PlaceAutocompleteActivity extends Activity {
    private EditText nameET, addressET, latitudeET, longitudeET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int decimal = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        nameET = addField(root, android.R.id.title, "Place name", InputType.TYPE_CLASS_TEXT);
        addressET = addField(root, android.R.id.summary, "Address", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        latitudeET = addField(root, android.R.id.text1, "Latitude, -90 to 90", decimal);
        longitudeET = addField(root, android.R.id.text2, "Longitude, -180 to 180", decimal);

        LinearLayout buttons = new LinearLayout(this);
        Button cancelBtn = new Button(this);
        cancelBtn.setId(android.R.id.button2);
        cancelBtn.setText("Cancel");
        buttons.addView(cancelBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button selectBtn = new Button(this);
        selectBtn.setId(android.R.id.button1);
        selectBtn.setText("Select");
        buttons.addView(selectBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        setContentView(root);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select();
            }
        });
    }

    private EditText addField(LinearLayout root, int id, String hint, int inputType) {
        EditText editText = new EditText(this);
        editText.setId(id);
        editText.setHint(hint);
        editText.setInputType(inputType);
        root.addView(editText);
        return editText;
    }

    private void select() {
        Intent data = new Intent();
        String name = nameET.getText().toString().trim();
        double latitude, longitude;
        try {
            latitude = Double.parseDouble(latitudeET.getText().toString().trim());
            longitude = Double.parseDouble(longitudeET.getText().toString().trim());
        } catch (NumberFormatException e) {
            latitude = Double.NaN;
            longitude = Double.NaN;
        }
        // The library answers RESULT_ERROR when its search fails; this stub also gives it for a
        // blank name or for coordinates that are unreadable or out of range, input the library's
        // screen never asks for.
        if (name.isEmpty()) {
            data.putExtra(PlaceAutocomplete.EXTRA_STATUS_MESSAGE, "A place needs a name");
            setResult(PlaceAutocomplete.RESULT_ERROR, data);
        } else if (!(Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180)) {
            data.putExtra(PlaceAutocomplete.EXTRA_STATUS_MESSAGE, "Latitude must be a number from -90 to 90 and longitude from -180 to 180");
            setResult(PlaceAutocomplete.RESULT_ERROR, data);
        } else {
            data.putExtra(PlaceAutocomplete.EXTRA_NAME, name);
            data.putExtra(PlaceAutocomplete.EXTRA_ADDRESS, addressET.getText().toString().trim());
            data.putExtra(PlaceAutocomplete.EXTRA_LATITUDE, latitude);
            data.putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, longitude);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
