/*
 * Robolectric tests that call FileUtil, GsonUtil and AudioUtil directly, with no screen in
 * between. The tests share only the themed context field: its content resolver serves the Uri
 * lookups and it builds the ImageView the audio calls draw their icons on. The audio test depends
 * on call order: record, stop, check, then register the clip with ShadowMediaPlayer before
 * startPlaying, then pause and resume.
 */
package com.project.pod;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;

import com.project.pod.DataModels.MessagePodDTO;
import com.project.pod.DataModels.RecipientDTO;
import com.project.pod.Utilities.AudioUtil;
import com.project.pod.Utilities.FileUtil;
import com.project.pod.Utilities.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the classes written for the build that no job's test reaches: file paths, JSON picking, audio states. */
@RunWith(RobolectricTestRunner.class)
public class BuildAllTest {
    /**
     * The app theme is wrapped around the Robolectric application so that views built here, such
     * as the ImageView, can resolve theme attributes.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void fileUtilPathsAndUris() throws Exception {
        // The video must be absent at first, and createNewFile returns true only for a new file,
        // so a leftover "v1" from an earlier run fails here.
        assertFalse(FileUtil.isVideoExists("v1"));
        File video = new File(FileUtil.getVideoPath("v1"));
        // The parent directory is created first because createNewFile does not create missing
        // directories.
        video.getParentFile().mkdirs();
        assertTrue(video.createNewFile());
        assertTrue(FileUtil.isVideoExists("v1"));

        // a file Uri has no provider: its own path; a gallery content Uri: the provider's file path
        assertEquals(video.getPath(), FileUtil.getRealPathFromURI(Uri.fromFile(video), context.getContentResolver()));
        ShadowContentResolver.registerProviderInternal("gallery", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                c.addRow(new Object[]{"/sdcard/DCIM/" + u.getLastPathSegment() + ".jpg"});
                return c;
            }
            // These answer nothing but must be present because ContentProvider declares them
            // abstract.
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        assertEquals("/sdcard/DCIM/7.jpg",
                FileUtil.getRealPathFromURI(Uri.parse("content://gallery/images/7"), context.getContentResolver()));
    }

    @Test
    public void gsonUtilTakesOnlyTheNamedMessagesRecipientsAndPods() {
        // There are two messages: m1 has recipient u1 and pod A, and m2 has recipients u2 and u3
        // and pod B. Only the named message's entries may be taken.
        String history = "[{\"_id\":\"m1\",\"recipients\":[{\"user\":\"u1\"}],\"pod\":[{\"name\":\"A\"}]},"
                + "{\"_id\":\"m2\",\"recipients\":[{\"user\":\"u2\"},{\"user\":\"u3\"}],\"pod\":[{\"name\":\"B\"}]}]";
        List<RecipientDTO> recipients = new ArrayList<>();
        GsonUtil.toRecipientList("m2", history, recipients);
        assertEquals(2, recipients.size());
        assertEquals("u2", recipients.get(0).getUser());
        // The recipient JSON has no message id, so "m2" here must come from the id passed to
        // toRecipientList.
        assertEquals("m2", recipients.get(1).getMessageId());
        List<MessagePodDTO> pods = new ArrayList<>();
        GsonUtil.toPodsList("m1", history, pods);
        assertEquals(1, pods.size());
        assertEquals("A", pods.get(0).getName());
        assertEquals("m1", pods.get(0).getMessageId());
    }

    @Test
    public void audioUtilValidRecordingsAndPlayPauseIcons() {
        AudioUtil audio = new AudioUtil();
        // A recording stopped straight away is too short to count as valid.
        audio.startRecording("short");
        audio.stopRecording();
        assertFalse(audio.isValid());
        audio.startRecording("long");
        // 1500 ms pass on SystemClock between start and stop, which is enough for isValid to hold.
        SystemClock.sleep(1500);
        audio.stopRecording();
        assertTrue(audio.isValid());
        assertEquals(FileUtil.getAudioPath("long"), audio.getFile());

        // The player is told the file has a 3000 ms duration and a 0 ms preparation delay, so
        // startPlaying finds media info for that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getFile()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ImageView button = new ImageView(context);
        audio.startPlaying(audio.getFile(), button);
        // The icon is identified by the resource id it was created from: pause while playing, and
        // the play icon after pause.
        assertEquals(R.drawable.pause_icon, shadowOf(button.getDrawable()).getCreatedFromResId());
        audio.pause(button);
        assertEquals(R.drawable.play_video_icon, shadowOf(button.getDrawable()).getCreatedFromResId());
        audio.resume(button);
        assertEquals(R.drawable.pause_icon, shadowOf(button.getDrawable()).getCreatedFromResId());
    }
}
