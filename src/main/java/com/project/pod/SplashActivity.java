/*
 * Shows the entry screen: a logo rendered from an HTML string in a WebView, a sensor-driven
 * parallax layout, a pledge line whose tail links to PledgeActivity, and buttons to LoginActivity
 * and OnboardingProfileActivity. Every onResume registers the sensor updater and checks the stored
 * preferences. When both the POD_TOKEN and USER_DATA keys exist, it jumps to WallActivity in a
 * fresh task. onPause unregisters the sensor updater, so sensor listening lasts only while the
 * screen is in front.
 */
package com.project.pod;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.project.pod.Utilities.PODSharedPreferences;
import com.project.pod.Utilities.PodLogoHtml;
import com.schibsted.spain.parallaxlayerlayout.ParallaxLayerLayout;
import com.schibsted.spain.parallaxlayerlayout.SensorTranslationUpdater;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashActivity extends AppCompatActivity {

    private PODSharedPreferences preferences;
    private SensorTranslationUpdater sensorTranslationUpdater;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Kept in a field because loginUserWithToken reads it on every resume.
        preferences = PODSharedPreferences.getInstance(SplashActivity.this);
        final Button loginBtn = findViewById(R.id.splash_1_btn);
        final Button signupBtn = findViewById(R.id.splash_2_btn);
        TextView pledgeTV = findViewById(R.id.splash_pledge_tv);

        WebView wv = findViewById(R.id.splash_wb);
        wv.loadData(PodLogoHtml.podLogo,"text/html","UTF-8");
        wv.setBackgroundColor(Color.TRANSPARENT);
        // Overview mode together with a wide viewport zooms the page out so the logo fits the
        // view's width.
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.setInitialScale(1);

        ParallaxLayerLayout pll = findViewById(R.id.splash_pll);
        // Kept in a field because onResume and onPause register and unregister it against the
        // sensor manager.
        sensorTranslationUpdater = new SensorTranslationUpdater(this);
        pll.setTranslationUpdater(sensorTranslationUpdater);

        SpannableString spannableString = new SpannableString(pledgeTV.getText().toString());
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(SplashActivity.this, PledgeActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        // Both spans cover the last 11 characters of the pledge text. The string resource
        // therefore needs at least 11 characters, or setSpan is given a negative start and throws,
        // and any change to its ending moves the link.
        spannableString.setSpan(clickableSpan, pledgeTV.getText().length() - 11, pledgeTV.getText().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.white)), pledgeTV.getText().length() - 11, pledgeTV.getText().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pledgeTV.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        pledgeTV.setMovementMethod(LinkMovementMethod.getInstance());

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Begin activity transition from Splash Activity to Login Activity
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            }
        });
        signupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-up button opens the onboarding profile screen directly.
                startActivity(new Intent(SplashActivity.this, OnboardingProfileActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorTranslationUpdater.registerSensorManager();
        // Validate if user profile and token exists
        // If valid, transition to WallActivity
        // If invalid, stays
        loginUserWithToken();
    }
    @Override
    protected void onPause() {
        super.onPause();
        sensorTranslationUpdater.unregisterSensorManager();
    }

    /**
     * Only the presence of both keys is checked, not their contents. Since this runs from
     * onResume, keys stored while another screen was in front are noticed as soon as this screen
     * resumes.
     */
    private void loginUserWithToken() {
        if(preferences.hasKey("POD_TOKEN") && preferences.hasKey("USER_DATA")) {

            Intent wallIntent = new Intent(SplashActivity.this, WallActivity.class);
            // Clearing the task removes the splash screen from the back stack, so Back from the
            // wall does not return here.
            wallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(wallIntent);
        }
    }
}
