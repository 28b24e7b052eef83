/*
 * Records a 480x480 video from the back camera into a file named after a random id, then hands
 * that file's path and id back to the caller as the activity result. The recorder and its
 * GLSurfaceView are built in onResume and torn down in onPause, so they exist only while the
 * screen is in the foreground. One record button toggles between start and stop. A countdown timer
 * also ends the recording by itself. The send button is hidden while recording and shown again
 * when the recorder reports completion or the timer finishes.
 */
package com.project.pod.Conversation;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daasuu.camerarecorder.CameraRecordListener;
import com.daasuu.camerarecorder.CameraRecorder;
import com.daasuu.camerarecorder.CameraRecorderBuilder;
import com.daasuu.camerarecorder.LensFacing;
import com.project.pod.R;

import java.io.File;
import java.util.UUID;

public class VideoRecordingActivity extends AppCompatActivity implements CameraRecordListener {


    /**
     * Generated once per activity instance, so every recording made during one visit goes to the
     * same file path and the result reports this same id.
     */
    private String id = UUID.randomUUID().toString();
    private CameraRecorder cameraRecorder;
    private GLSurfaceView glSurfaceView;
    private ImageView recordIV;
    private TextView sendTV,countDownTV;
    private RelativeLayout relativeLayout;
    /**
     * Keeps the timer started with the current recording so the record button can cancel it when
     * the user stops early.
     */
    private CountDownTimer runningTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_recording);

        ImageButton backButton = findViewById(R.id.video_record_back_ib);
        recordIV = findViewById(R.id.video_record_iv);
        sendTV = findViewById(R.id.video_record_send_tv);
        countDownTV = findViewById(R.id.video_record_time_tv);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The path is rebuilt from id, so it names the same file the recorder wrote;
                // "VIDEO_PATH" and "VIDEO_ID" are the keys the caller reads.
                intent.putExtra("VIDEO_PATH",getFilePath());
                intent.putExtra("VIDEO_ID",id);
                setResult(RESULT_OK,intent);
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new surface is made on each resume because onPause removes and drops the previous one;
        // adding it at index 0 puts it first in the layout, beneath the other children.
        glSurfaceView = new GLSurfaceView(getApplicationContext());

        relativeLayout = findViewById(R.id.video_record_fl);
        relativeLayout.addView(glSurfaceView, 0);

        cameraRecorder = new CameraRecorderBuilder(this, glSurfaceView)
                .videoSize(480, 480)
                .lensFacing(LensFacing.BACK)
                .cameraRecordListener(this)
                .build();

        recordIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isStarted picks the branch. Stopping restores the start icon and cancels the
                // countdown before stopping the recorder. Starting shows the stop icon, writes to
                // getFilePath, starts a new countdown and hides send until the recording ends.
                if(cameraRecorder.isStarted()){
                    recordIV.setImageDrawable(getDrawable(R.drawable.record_start_icon));
                    if (runningTimer != null) {
                        runningTimer.cancel();
                    }
                    cameraRecorder.stop();
                }else{
                    recordIV.setImageDrawable(getDrawable(R.drawable.record_stop));
                    cameraRecorder.start(getFilePath());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runningTimer = countDownTimer();
                            runningTimer.start();

                        }
                    });
                    sendTV.setVisibility(View.GONE);
                }

            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Order matters here: the surface is paused and the recorder is stopped and released
        // before its reference is cleared, and the layout is emptied so the next onResume adds a
        // single fresh surface rather than stacking them.
        glSurfaceView.onPause();
        cameraRecorder.stop();
        cameraRecorder.release();
        cameraRecorder = null;

        relativeLayout.removeAllViews();
        glSurfaceView = null;
    }

    @Override
    public void onGetFlashSupport(boolean flashSupport) {

    }

    @Override
    public void onRecordComplete() {
        // Runs when the recorder reports the file is finished: the icon returns to start and send
        // becomes available.
        recordIV.setImageDrawable(getDrawable(R.drawable.record_start_icon));
        sendTV.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(Exception exception) {

    }

    @Override
    public void onCameraThreadFinish() {

    }

    private String getFilePath() {
        // Files go under the external storage root in POD/video, with directories created if
        // absent and the mkdirs result ignored; an id of "abc" gives ".../POD/video/abc.mp4".
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/POD/video/";
        File file = new File(filePath);
        file.mkdirs();
        return filePath + id + ".mp4";
    }

    // Limits a recording to about ten seconds, showing the remaining time.
    private CountDownTimer countDownTimer(){
        // 11000 ms in 1000 ms steps; integer division truncates, so a tick with 10999 ms left
        // shows "10 secs", and later ticks count down from there.
        return new CountDownTimer(11000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDownTV.setText( millisUntilFinished/1000+
                                    " secs");
            }

            @Override
            public void onFinish() {
                // cameraRecorder is set to null in onPause while this timer keeps running, so the
                // check skips the stop when the timer finishes after the screen was paused.
                if (cameraRecorder != null){
                    cameraRecorder.stop();
                }
                recordIV.setImageDrawable(getDrawable(R.drawable.record_start_icon));
                sendTV.setVisibility(View.VISIBLE);

            }
        };
    }
}
