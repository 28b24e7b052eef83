package com.project.pod.Utilities;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.project.pod.R;

import java.io.File;

/**
 * Records voice messages (AAC, into the audio media folder) and plays one audio file at a time,
 * switching the given button between its play and pause icons.
 */
public class AudioUtil {
    /**
     * Shorter recordings are not valid messages.
     */
    private static long MIN_RECORD_MILLIS = 1000;
    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;
    private String filePath;
    private long recordStart, recordLength;

    public void startRecording(String name) {
        filePath = FileUtil.getAudioPath(name);
        new File(filePath).getParentFile().mkdirs();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(filePath);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            recordStart = SystemClock.uptimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    public void stopRecording() {
        // without a running recorder (none started, or it failed) there is no valid recording
        recordLength = 0;
        if (mediaRecorder != null) {
            long length = SystemClock.uptimeMillis() - recordStart;
            try {
                mediaRecorder.stop();
                recordLength = length;
            } catch (RuntimeException e) {
                // stop right after start fails: nothing was recorded
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    public boolean isValid() {
        return recordLength >= MIN_RECORD_MILLIS;
    }

    public String getFile() {
        return filePath;
    }

    public void deleteFile() {
        if (filePath != null) {
            new File(filePath).delete();
        }
    }

    public void startPlaying(String path, final View view) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            return;
        }
        mediaPlayer = player;
        ((ImageView) view).setImageResource(R.drawable.pause_icon);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying();
                ((ImageView) view).setImageResource(R.drawable.play_video_icon);
            }
        });
    }

    public void pause(View view) {
        mediaPlayer.pause();
        ((ImageView) view).setImageResource(R.drawable.play_video_icon);
    }

    public void resume(View view) {
        mediaPlayer.start();
        ((ImageView) view).setImageResource(R.drawable.pause_icon);
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The default notification sound for a message from someone else; own messages stay silent.
     */
    public void playMessageSound(Context context, boolean isOwnMessage) {
        if (!isOwnMessage) {
            Ringtone ringtone = RingtoneManager.getRingtone(context,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // null when no sound could be made for the default notification
            if (ringtone != null) {
                ringtone.play();
            }
        }
    }
}
