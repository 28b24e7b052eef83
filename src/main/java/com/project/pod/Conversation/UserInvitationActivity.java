/*
 * Collects addresses typed into one field and posts them as an invitation. A TextWatcher debounces
 * typing: each edit saves the text and schedules inputFinishChecker one second later, and any new
 * change cancels the pending run. When the check runs on text that contains a comma, it rewrites
 * the field as space-separated, highlighted tokens. The invite button then joins the
 * space-separated tokens into one comma-separated string, and a successful reply closes the screen
 * with RESULT_OK.
 */
package com.project.pod.Conversation;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.project.pod.R;
import com.project.pod.Utilities.Interfaces.HttpResultListener;
import com.project.pod.Utilities.Network.HttpController;
import com.project.pod.Utilities.Network.HttpRequestCode;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class UserInvitationActivity extends AppCompatActivity implements HttpResultListener {

    private ProgressDialog progressDialog;
    private EditText inviteET;
    private long delay = 1000; // 1 second after user stops typing
    private long lastEditTime = 0;
    private Handler handler = new Handler();
    /**
     * Latest field text, saved by afterTextChanged for inputFinishChecker to reformat.
     */
    private String text = "";

    private Runnable inputFinishChecker = new Runnable() {
        public void run() {
            if(System.currentTimeMillis() > (lastEditTime - 500)) {

                String str = text.trim();

                if(str.contains(",")){

                    // addresses end at a space or a comma
                    String[] splitted = str.split("[ ,]+");
                    SpannableStringBuilder[] ssb_array = new SpannableStringBuilder[splitted.length];

                    for(int i = 0; i < splitted.length; i++) {

                        splitted[i] = splitted[i].replace(",", "");
                        ssb_array[i] = spanText(splitted[i]);

                    }

                    SpannableStringBuilder highlighted = new SpannableStringBuilder();

                    for(SpannableStringBuilder item: ssb_array) {
                        highlighted.append(item).append(" ");
                    }

                    // setText fires the TextWatcher again and schedules another check. The
                    // rewritten text has no comma, so that run changes nothing.
                    inviteET.setText(highlighted);
                    // Puts the cursor back at the end, since replacing the text moves it.
                    inviteET.setSelection(inviteET.getText().length());

                }

            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_invitation);

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the dialog stays until onSuccess or onError dismisses it.
        progressDialog.setCancelable(false);

        ImageButton backBtn = findViewById(R.id.user_invitation_back_ib);
        Button inviteBtn = findViewById(R.id.user_invitation_btn);

        inviteET = findViewById(R.id.user_invitation_et);

        inviteET.addTextChangedListener(inviteTW());

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the pending check stops it from rewriting the field after the screen
                // closes; onBackPressed does the same for the system back key.
                handler.removeCallbacks(inputFinishChecker);
                finish();
            }
        });

        inviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(inviteET.getText().length() > 0){
                    inviteContactHttp();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        handler.removeCallbacks(inputFinishChecker);
        super.onBackPressed();
    }

    @Override
    public void onSuccess(String result, int requestCode, String msg) {
        if(requestCode == HttpRequestCode.INVITE_CONTACT_REQUEST_CODE){
            setResult(RESULT_OK);
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            finish();
        }
    }

    @Override
    public void onError(String error, int requestCode, String msg) {
        progressDialog.dismiss();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private TextWatcher inviteTW(){
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cancels the run scheduled by the previous edit, so the check only fires after a
                // full second without changes.
                handler.removeCallbacks(inputFinishChecker);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Clearing the field schedules nothing.
                if(s.length() > 0){
                    text = s.toString();
                    lastEditTime = System.currentTimeMillis();
                    handler.postDelayed(inputFinishChecker, delay);
                }

            }
        };
    }

    /**
     * Highlights a whole token with background and foreground colour spans. The exclusive bounds
     * keep text typed at either edge unstyled.
     */
    private SpannableStringBuilder spanText(String s){

        SpannableStringBuilder span = new SpannableStringBuilder(s);
        span.setSpan(new BackgroundColorSpan(0x100db8b8), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimaryDark)),
                0, s.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;

    }

    private void inviteContactHttp(){

        progressDialog.show();

        try{

            String[] splitted = inviteET.getText().toString().split(" ");
            String emailLists = "";

            for(int i = 0; i < splitted.length; i++) {
                if(i != splitted.length - 1){
                    emailLists = emailLists.concat(splitted[i]).concat(",");
                }else{
                    emailLists = emailLists.concat(splitted[i]);
                }
            }

            JSONObject jsonObject = new JSONObject();

            // All addresses go as one comma-separated string under "invitees", not as a JSON
            // array.
            jsonObject.accumulate("invitees", emailLists);

            new HttpController(getApplication(), this, getString(R.string.POST_INVITE_CONTACT_HTTP),
                    HttpRequestCode.INVITE_CONTACT_REQUEST_CODE, jsonObject.toString(), true).execute();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
