package com.project.pod;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.pod.Conversation.ContactActivity;
import com.project.pod.DataModels.ChatMessageWithRelationDTO;
import com.project.pod.DataModels.MessagePodDTO;
import com.project.pod.DataModels.PODDTO;
import com.project.pod.DataModels.RecipientDTO;
import com.project.pod.DataModels.WallActivityDTO;
import com.project.pod.Utilities.Adapters.MessageRVAdapter;
import com.project.pod.Utilities.Adapters.PODRVAdapter;
import com.project.pod.Utilities.Adapters.ViewHolders.ReceivedMessageHolder;
import com.project.pod.Utilities.Adapters.ViewHolders.SentMessageHolder;
import com.project.pod.Utilities.Adapters.ViewHolders.WallInvitationViewHolder;
import com.project.pod.Utilities.Adapters.ViewHolders.WallReceivedMessageHolder;
import com.project.pod.Utilities.Adapters.ViewHolders.WallSentMessageHolder;
import com.project.pod.Utilities.Adapters.WallActivitiesRVAdapter;
import com.project.pod.Utilities.AudioUtil;
import com.project.pod.Utilities.FileUtil;
import com.project.pod.Utilities.GsonUtil;
import com.project.pod.Utilities.Interfaces.OnItemActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the classes written for the build: file paths, JSON picking, audio states, adapters' row types. */
@RunWith(RobolectricTestRunner.class)
public class BuildAllTest {
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void fileUtilPathsAndUris() throws Exception {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(root + "/POD/audio/a1.aac", FileUtil.getAudioPath("a1"));
        assertEquals(root + "/POD/video/v1.mp4", FileUtil.getVideoPath("v1"));
        assertFalse(FileUtil.isVideoExists("v1"));
        File video = new File(FileUtil.getVideoPath("v1"));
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
        String history = "[{\"_id\":\"m1\",\"recipients\":[{\"user\":\"u1\"}],\"pod\":[{\"name\":\"A\"}]},"
                + "{\"_id\":\"m2\",\"recipients\":[{\"user\":\"u2\"},{\"user\":\"u3\"}],\"pod\":[{\"name\":\"B\"}]}]";
        List<RecipientDTO> recipients = new ArrayList<>();
        GsonUtil.toRecipientList("m2", history, recipients);
        assertEquals(2, recipients.size());
        assertEquals("u2", recipients.get(0).getUser());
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
        audio.startRecording("short");
        audio.stopRecording();
        assertFalse(audio.isValid());
        audio.startRecording("long");
        SystemClock.sleep(1500);
        audio.stopRecording();
        assertTrue(audio.isValid());
        assertEquals(FileUtil.getAudioPath("long"), audio.getFile());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getFile()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ImageView button = new ImageView(context);
        audio.startPlaying(audio.getFile(), button);
        assertEquals(R.drawable.pause_icon, shadowOf(button.getDrawable()).getCreatedFromResId());
        audio.pause(button);
        assertEquals(R.drawable.play_video_icon, shadowOf(button.getDrawable()).getCreatedFromResId());
        audio.resume(button);
        assertEquals(R.drawable.pause_icon, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void messageRowsAreSentForTheUserAndReceivedForOthers() {
        MessageRVAdapter adapter = new MessageRVAdapter(context, "me", null);
        adapter.chatMessageDataArrayList = new ArrayList<>(Arrays.asList(message("me", "mine"), message("bob", "his")));
        RecyclerView parent = parent();
        RecyclerView.ViewHolder sent = bind(adapter, parent, 0);
        RecyclerView.ViewHolder received = bind(adapter, parent, 1);
        assertTrue(sent instanceof SentMessageHolder);
        assertTrue(received instanceof ReceivedMessageHolder);
        assertEquals("his", ((TextView) received.itemView.findViewById(R.id.msg_received_body_tv)).getText().toString());
    }

    @Test
    public void wallRowsByActivityType() {
        WallActivitiesRVAdapter adapter = new WallActivitiesRVAdapter(context, "me", null);
        String time = "\"dateCreation\":\"2026-01-01T10:00:00.000Z\"";
        List<WallActivityDTO> wall = new Gson().fromJson("["
                + "{\"type\":\"message\",\"message\":{\"postedBy\":\"me\",\"message\":\"mine\",\"status\":\"S\"," + time + "}},"
                + "{\"type\":\"message\",\"message\":{\"postedBy\":\"bob\",\"postedByName\":\"Bob\",\"message\":\"his\",\"name\":\"\","
                + "\"sysName\":\"Bob, Me\",\"status\":\"S\"," + time + "}},"
                + "{\"type\":\"invite\",\"invite\":{\"userCreationName\":\"Bob\",\"type\":\"contact\",\"status\":\"P\"," + time + "}}]",
                new TypeToken<List<WallActivityDTO>>() {}.getType());
        adapter.setWallActivities(wall);
        RecyclerView parent = parent();
        assertTrue(bind(adapter, parent, 0) instanceof WallSentMessageHolder);
        RecyclerView.ViewHolder received = bind(adapter, parent, 1);
        assertTrue(received instanceof WallReceivedMessageHolder);
        assertEquals("Bob, Me", ((TextView) received.itemView.findViewById(R.id.wall_msg_received_group_tv)).getText().toString());
        RecyclerView.ViewHolder invite = bind(adapter, parent, 2);
        assertTrue(invite instanceof WallInvitationViewHolder);
        assertTrue(((TextView) invite.itemView.findViewById(R.id.msg_contact_invitation_body_tv)).getText().toString().startsWith("Bob "));
    }

    @Test
    public void podSelectionIsKeptOnThePods() {
        final List<Integer> taps = new ArrayList<>();
        PODRVAdapter adapter = new PODRVAdapter(context, new OnItemActionListener() {
            public void itemClickListener(int type, int position) { taps.add(type); taps.add(position); }
            public void itemLongClickListener(int type, int position) { }
        });
        List<PODDTO> pods = new Gson().fromJson("[{\"_id\":\"p1\",\"name\":\"Family\",\"members\":[\"a\",\"b\"]},"
                + "{\"_id\":\"p2\",\"name\":\"Work\"}]", new TypeToken<List<PODDTO>>() {}.getType());
        adapter.setPoddtoList(pods);
        adapter.setSelectedPodList(new ArrayList<>(Arrays.asList("p2")));
        assertFalse(pods.get(0).isSelected());
        assertTrue(adapter.getPoddtoList().get(1).isSelected());

        RecyclerView parent = parent();
        RecyclerView.ViewHolder row = bind(adapter, parent, 0);
        RadioButton radio = row.itemView.findViewById(R.id.list_item_member_rb);
        assertEquals("2", ((TextView) row.itemView.findViewById(R.id.list_item_member_count_tv)).getText().toString());
        assertFalse(radio.isChecked());
        radio.performClick();
        assertTrue(pods.get(0).isSelected());
        assertTrue(((RadioButton) bind(adapter, parent, 1).itemView.findViewById(R.id.list_item_member_rb)).isChecked());
        row.itemView.performClick();
        assertEquals(Arrays.asList(ContactActivity.POD_TYPE, 0), taps);
    }

    private RecyclerView parent() {
        RecyclerView parent = new RecyclerView(context);
        parent.setLayoutManager(new LinearLayoutManager(context));
        return parent;
    }

    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder bind(RecyclerView.Adapter adapter, RecyclerView parent, int position) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static ChatMessageWithRelationDTO message(String postedBy, String text) {
        return new Gson().fromJson("{\"chatMessageData\":{\"foreignChatId\":\"" + text + "\",\"postedBy\":\"" + postedBy
                + "\",\"message\":\"" + text + "\",\"status\":\"S\",\"dateCreation\":\"2026-01-01T10:00:00.000Z\"},"
                + "\"pods\":[],\"recipients\":[]}", ChatMessageWithRelationDTO.class);
    }
}
