// Stand-in for the CountryCodePicker library (com.rilixtech), which is not served here: shows the
// chosen country and its calling code, e.g. "GB +44"; a tap opens a list of countries to choose
// from. It starts on the device's country when the list has it, else on the first entry.
package com.rilixtech;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public class CountryCodePicker extends TextView {
    // ISO country code, English name, calling code.
    private static final String[][] COUNTRIES = {
            {"US", "United States", "1"},
            {"CA", "Canada", "1"},
            {"GB", "United Kingdom", "44"},
            {"IE", "Ireland", "353"},
            {"FR", "France", "33"},
            {"DE", "Germany", "49"},
            {"ES", "Spain", "34"},
            {"IT", "Italy", "39"},
            {"NL", "Netherlands", "31"},
            {"PT", "Portugal", "351"},
            {"CH", "Switzerland", "41"},
            {"SE", "Sweden", "46"},
            {"PL", "Poland", "48"},
            {"AU", "Australia", "61"},
            {"NZ", "New Zealand", "64"},
            {"IN", "India", "91"},
            {"PK", "Pakistan", "92"},
            {"CN", "China", "86"},
            {"JP", "Japan", "81"},
            {"KR", "South Korea", "82"},
            {"PH", "Philippines", "63"},
            {"SG", "Singapore", "65"},
            {"MY", "Malaysia", "60"},
            {"AE", "United Arab Emirates", "971"},
            {"ZA", "South Africa", "27"},
            {"NG", "Nigeria", "234"},
            {"BR", "Brazil", "55"},
            {"MX", "Mexico", "52"},
    };

    private int selected;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String country = Locale.getDefault().getCountry();
        for (int i = 0; i < COUNTRIES.length; i++) {
            if (COUNTRIES[i][0].equals(country)) {
                selected = i;
            }
        }
        showSelected();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryList();
            }
        });
    }

    /**
     * The chosen country's calling code, e.g. "+44".
     */
    public String getSelectedCountryCodeWithPlus() {
        return "+" + COUNTRIES[selected][2];
    }

    private void showSelected() {
        setText(COUNTRIES[selected][0] + " " + getSelectedCountryCodeWithPlus());
    }

    private void showCountryList() {
        String[] rows = new String[COUNTRIES.length];
        for (int i = 0; i < COUNTRIES.length; i++) {
            rows[i] = COUNTRIES[i][1] + " +" + COUNTRIES[i][2];
        }
        new AlertDialog.Builder(getContext())
                .setTitle("Choose a country")
                .setItems(rows, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selected = which;
                        showSelected();
                    }
                })
                .show();
    }
}
