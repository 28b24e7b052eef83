/*
 * Runs a single chat conversation screen. A Room-style ChatMessageViewModel supplies LiveData rows
 * to a RecyclerView adapter, a Socket.IO socket sends and receives messages, and HTTP controllers
 * upload and download media. onCreate and onNewIntent work out the user and conversation id, build
 * the view model, ask for conversation details, and create the adapter, socket listeners and
 * observer, in that order. onResume then attaches the observer and listeners and connects the
 * socket. The first LiveData delivery starts the history fetch. Every HTTP and download result
 * comes back into onSuccess, onError, onDownloadSuccess or onDownloadError and is routed by its
 * request code. Outgoing messages are stored locally with status "P" and a random id before they
 * are emitted.
 */
package com.project.pod.Conversation;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.pod.DataModels.AttachmentDTO;
import com.project.pod.DataModels.AttachmentDataDTO;
import com.project.pod.DataModels.ChatMessageData;
import com.project.pod.DataModels.ChatMessageWithRelationDTO;
import com.project.pod.DataModels.ConversationDTO;
import com.project.pod.DataModels.ConversationDetailDTO;
import com.project.pod.DataModels.UserDTO;
import com.project.pod.Dialogs.ConversationSettingDialog;
import com.project.pod.Dialogs.ReportContentDialog;
import com.project.pod.Permissions.PodPermission;
import com.project.pod.R;
import com.project.pod.Utilities.Adapters.MessageRVAdapter;
import com.project.pod.Utilities.AudioUtil;
import com.project.pod.Utilities.Converters.ISOConverter;
import com.project.pod.Utilities.FileUtil;
import com.project.pod.Utilities.GlideUtil;
import com.project.pod.Utilities.GsonUtil;
import com.project.pod.Utilities.IntentUtil;
import com.project.pod.Utilities.Interfaces.DownloadResultListener;
import com.project.pod.Utilities.Interfaces.HttpResultListener;
import com.project.pod.Utilities.Interfaces.OnMessageActionListener;
import com.project.pod.Utilities.Network.DownloadHttpController;
import com.project.pod.Utilities.Network.HttpController;
import com.project.pod.Utilities.Network.HttpRequestCode;
import com.project.pod.Utilities.Network.ImageHttpController;
import com.project.pod.Utilities.Network.MediaHttpController;
import com.project.pod.Utilities.PODSharedPreferences;
import com.project.pod.Utilities.ViewModels.ChatMessageViewModel;
import com.project.pod.WallActivity;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Serves as its own callback target: each HTTP controller built here with "this" reports to
 * onSuccess/onError, download controllers report to onDownloadSuccess/onDownloadError, and the
 * message adapter reports taps to onClickListener, so every new request code must get a branch in
 * those methods.
 */
public class ConversationActivity extends AppCompatActivity implements HttpResultListener ,OnMessageActionListener ,DownloadResultListener{

    /**
     * Its public chatMessageDataArrayList is null until the first setMessage call, and the
     * observer reads that null as its first delivery.
     */
    private MessageRVAdapter messageRVAdapter;
    /**
     * Tied to one conversation id, so onNewIntent builds a fresh one when the conversation
     * changes.
     */
    private ChatMessageViewModel chatMessageViewModel;
    /**
     * The logged-in user, parsed from the "USER_DATA" preference string. Its id marks which
     * messages are the user's own and fills the sender fields of outgoing JSON.
     */
    private UserDTO userDTO;
    private PODSharedPreferences preferences;
    /**
     * Shown when an upload starts and hidden again in the matching onSuccess or onError branch.
     */
    private SmoothProgressBar conversationSPB;
    /**
     * Built in initMessageObserver, attached in onResume and removed in onPause; the same instance
     * must be passed to both so the removal matches.
     */
    private Observer<List<ChatMessageWithRelationDTO>> messageObserver;
    /**
     * Created in the instance initializer below, so it exists before onCreate runs; it stays null
     * if IO.socket throws.
     */
    private Socket mSocket;

    //Conversation Group
    private TextView conversationNameTV,startChatTV;
    /**
     * Comes from the "CHAT_DATA" parcel or the "CHAT_ID" string extra; it is appended to every
     * conversation URL and put in every socket payload.
     */
    private String conversationId;
    /**
     * Null until the conversation-details response arrives, so the click handler checks it;
     * several result branches below call it directly.
     */
    private ConversationSettingDialog dialog;
    private CircleImageView conversationCIV;
    private PodPermission podPermission;
    private EditText messageET;

    //static request code
    private static int GALLERY_REQUEST_CODE = 190;
    /**
     * Request codes for the gallery chooser and the camera, compared in onActivityResult.
     */
    private static int VIDEO_REQUEST_CODE = 199;
    /**
     * Public codes that the message adapter sends back through onClickListener to say which action
     * a tap on a message asks for.
     */
    public static int REPORT_CONTENT = 1498;
    public static int IMAGE_DETAIL = 283;

    /**
     * Horizontal slide in pixels on the audio button that cancels a recording: a press at x=50
     * released at x=300 gives 250, which is not below 200, so the file is deleted instead of sent.
     */
    private static int MIN_DISTANCE = 200;
    /**
     * Touch-down and touch-up x positions of the audio button gesture.
     */
    private float x1,x2;
    public static int UPDATE_MEMBER_LIST = 128;
    public static int VIDEO_PLAYBACK = 284;
    public static int AUDIO_PLAYBACK = 273;

    /**
     * Handles both recording of outgoing voice messages and playback of downloaded ones.
     */
    private AudioUtil audioUtil;

    /**
     * The tapped audio view, kept while its file downloads so playback can start on that view in
     * onDownloadSuccess.
     */
    private View audioPlayingIV;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so the Calligraphy font library can apply its fonts to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    //init Socket
    {
        try {
            // Builds the client for the server URL but does not connect; connect() is called in
            // onResume.
            mSocket = IO.socket(URI.create(HttpController.getServerUrl()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Socket Listeners for new, acknowledged and read messages
    private Emitter.Listener onNewMessage;
    /**
     * Kept in fields so that off() can later be given the exact instances that on() registered.
     */
    private Emitter.Listener onAckMessage;
    private Emitter.Listener onReadMessage;


    @Override
    protected void onNewIntent(Intent intent) {
        // Reuses the running activity for another conversation: it re-reads the user, picks up the
        // new id, and rebuilds the view model, adapter, listeners and observer for that id.
        super.onNewIntent(intent);

        // Get preferences user data
        Type userType = new TypeToken<UserDTO>() {}.getType();
        // Re-reads the user in case the stored preference changed while the activity was in the
        // background.
        userDTO = new Gson().fromJson(preferences.getStringData("USER_DATA"),userType);


        if(intent.hasExtra("CHAT_DATA")){
            ConversationDTO conversation = intent.getParcelableExtra("CHAT_DATA");
            conversationId = conversation.get_id();

            getConversationDetailHttp();
        }else if(intent.hasExtra("CHAT_ID")){
            conversationId = intent.getStringExtra("CHAT_ID");
        }

        // A new view model for the new id; onResume then observes this one's LiveData.
        chatMessageViewModel = new ChatMessageViewModel(getApplication(),conversationId);

        // Holds the shared-element enter transition until the observer's first delivery calls
        // startPostponedEnterTransition.
        postponeEnterTransition();

        getConversationDetailHttp();
        initChatRecyclerView();
        // Takes the old listener instances off before initSocket replaces the fields, because
        // afterwards they could no longer be removed.
        mSocket.off("receivedMessage",onNewMessage);
        mSocket.off("ackMessage",onAckMessage);
        mSocket.off("readMessage",onReadMessage);
        initSocket();
        initMessageObserver();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up preferences, permissions and audio first, because the listeners registered below
        // use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        preferences = PODSharedPreferences.getInstance(this);
        podPermission = new PodPermission(this);
        audioUtil = new AudioUtil();

        // Get preferences user data
        Type userType = new TypeToken<UserDTO>() {}.getType();
        // Gson builds the UserDTO from the JSON string kept under "USER_DATA".
        userDTO = new Gson().fromJson(preferences.getStringData("USER_DATA"),userType);


        // When neither extra is present, conversationId stays null.
        if(getIntent().hasExtra("CHAT_DATA")){
            ConversationDTO conversation = getIntent().getParcelableExtra("CHAT_DATA");
            conversationId = conversation.get_id();
        }else if(getIntent().hasExtra("CHAT_ID")){
            conversationId = getIntent().getStringExtra("CHAT_ID");
        }

        // The view model needs conversationId, so it is created only after the intent has been
        // read.
        chatMessageViewModel = new ChatMessageViewModel(getApplication(),conversationId);

        postponeEnterTransition();

        // The adapter is created before the observer because the observer uses messageRVAdapter on
        // its first delivery. Listeners are created here but only registered in onResume.
        getConversationDetailHttp();
        initChatRecyclerView();
        initSocket();
        initMessageObserver();

        ImageButton backIB = findViewById(R.id.conversation_back_ib);
        ImageButton galleryIB = findViewById(R.id.conversation_image_ib);
        ImageButton audioIB = findViewById(R.id.conversation_audio_ib);
        ImageButton urgentIB = findViewById(R.id.conversation_clock_ib);
        ImageButton videoIB = findViewById(R.id.conversation_video_ib);
        ImageButton sendIB = findViewById(R.id.conversation_send_ib);


        conversationSPB = findViewById(R.id.conversation_spb);
        conversationNameTV = findViewById(R.id.conversation_name_tv);
        conversationCIV = findViewById(R.id.conversation_civ);
        messageET = findViewById(R.id.conversation_msg_et);
        startChatTV = findViewById(R.id.conversation_new_text_tv);
        // While the field holds text, the send button replaces the attachment buttons.
        messageET.addTextChangedListener(messageTW(galleryIB,audioIB,urgentIB,videoIB,sendIB));


        //Animation
        RelativeLayout typeRL = findViewById(R.id.conversation_type_rl);
        RelativeLayout toolbarRL = findViewById(R.id.conversation_toolbar_rl);

        // The toolbar slides in and the input row fades in when the screen opens.
        toolbarRL.startAnimation(AnimationUtils.loadAnimation(this,R.anim.conversation_slide_down));
        typeRL.startAnimation(AnimationUtils.loadAnimation(this,R.anim.conversation_fade_in));

        backIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // if this activity is the root of its task, open the wall activity before finishing
                if(isTaskRoot()){
                    Intent intent = new Intent(v.getContext(),WallActivity.class);
                    startActivity(intent);
                    supportFinishAfterTransition();
                }else{
                    supportFinishAfterTransition();
                }
            }
        });

        sendIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSend();
            }
        });

        galleryIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chooser only if gallery read is granted; otherwise it asks, and
                // onRequestPermissionsResult opens the chooser after a grant.
                if(podPermission.readGalleryIsGranted()){
                    IntentUtil.openGalleryChooser(ConversationActivity.this,GALLERY_REQUEST_CODE);
                }else{
                    podPermission.requestReadGalleryPermission();
                }
            }
        });

        videoIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for the camera; the camera activity returns a video path under
                // VIDEO_REQUEST_CODE.
                if(podPermission.readCameraIsGranted())
                    IntentUtil.openCamera(ConversationActivity.this,VIDEO_REQUEST_CODE);
                else
                    podPermission.requestCameraPermission();
            }
        });


        audioIB.setOnTouchListener(new View.OnTouchListener() {
            // Created once per listener so that ACTION_UP can cancel the same toast that
            // ACTION_DOWN showed.
            final Toast toast = Toast.makeText(ConversationActivity.this, "Recording...", Toast.LENGTH_LONG);

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Pressing starts a recording right away; releasing decides whether to send it or
                // throw it away.
                if( event.getAction() == MotionEvent.ACTION_DOWN){
                    x1 = event.getX();
                    if(podPermission.recordAudioIsGranted()){
                        // A random UUID serves as the recording's file name, so recordings never
                        // overwrite one another.
                        audioUtil.startRecording(UUID.randomUUID().toString());
                        toast.show();
                    }else{
                        // Without the permission no recording starts, and the user has to press
                        // again after granting it.
                        podPermission.requestRecordAudioPermission();
                    }
                }

                else if(event.getAction() == MotionEvent.ACTION_UP){
                    toast.cancel();
                    x2 = event.getX();
                    // sliding away from the button cancels the recording
                    Float distance = Math.abs(x2 - x1);
                    if (distance < MIN_DISTANCE){
                        audioUtil.stopRecording();
                        // A recording that AudioUtil reports as not valid is shown as too short
                        // and is not uploaded.
                        if(audioUtil.isValid()){
                            sendAudioHttp(audioUtil.getFile());
                        }else{
                            Toast.makeText(ConversationActivity.this,"Message too short",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(ConversationActivity.this,"Record canceled...",Toast.LENGTH_SHORT).show();
                        audioUtil.stopRecording();
                        // Deletes the file after stopping, so a cancelled clip leaves nothing
                        // behind.
                        audioUtil.deleteFile();
                    }
                }
                // Returns false so the button's own touch handling still runs after this listener.
                return false;
            }
        });


        conversationCIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar opens the settings dialog only once the details response has
                // built it.
                if(dialog != null)
                    dialog.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Observed with this activity as lifecycle owner; any rows stored while paused are
        // delivered when observing resumes.
        chatMessageViewModel.getAllChatMessages().observe(this,messageObserver);

        // the listeners stay on while paused, so each is taken off before it is put on again
        mSocket.off("receivedMessage",onNewMessage);
        mSocket.off("ackMessage",onAckMessage);
        mSocket.off("readMessage",onReadMessage);
        mSocket.on("receivedMessage",onNewMessage);
        mSocket.on("ackMessage",onAckMessage);
        mSocket.on("readMessage",onReadMessage);
        // Tells the server which conversation this client follows; it is sent on every resume, not
        // just the first one.
        mSocket.emit("conversation",conversationId);

        mSocket.connect();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops list updates while paused; the socket listeners stay registered and keep writing
        // new messages to the view model.
        chatMessageViewModel.getAllChatMessages().removeObserver(messageObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any recording and playback before disconnecting, then removes the listeners so
        // they do not outlive the activity.
        audioUtil.stopRecording();
        audioUtil.stopPlaying();
        mSocket.disconnect();
        mSocket.off("receivedMessage",onNewMessage);
        mSocket.off("ackMessage",onAckMessage);
        mSocket.off("readMessage",onReadMessage);
    }

    @Override
    public void onBackPressed() {

        // if this activity is the root of its task, open the wall activity before finishing
        if(isTaskRoot()){
            Intent intent = new Intent(this,WallActivity.class);
            startActivity(intent);
            supportFinishAfterTransition();
        }else{
            supportFinishAfterTransition();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A multi-selection comes in ClipData and a single pick in getData. Example: three images
        // picked give three CHAT_IMAGES entries and three file paths, all sent in one upload call.
        if(requestCode == GALLERY_REQUEST_CODE){
            if(resultCode == RESULT_OK){
                ArrayList<String> photoType = new ArrayList<>();
                ArrayList<String> photoFiles = new ArrayList<>();
                if(data.getClipData() != null){
                    for (int i =0;i<data.getClipData().getItemCount();i++){
                        photoType.add(ImageHttpController.CHAT_IMAGES);
                        photoFiles.add(FileUtil.getRealPathFromURI(data.getClipData().getItemAt(i).getUri(),getContentResolver()));
                    }
                    sendImageHttp(photoType,photoFiles);
                }else if (data.getData() != null){
                    photoType.add(ImageHttpController.CHAT_IMAGES);
                    photoFiles.add(FileUtil.getRealPathFromURI(data.getData(),getContentResolver()));
                    sendImageHttp(photoType,photoFiles);
                }
            }
        }else if(requestCode == VIDEO_REQUEST_CODE){
            if(resultCode == RESULT_OK){
                // The camera helper returns the recorded file's path in the "VIDEO_PATH" extra.
                String videoPath = data.getStringExtra("VIDEO_PATH");
                sendVideoHttp(videoPath);
            }
        }else if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            // A crop started from the settings dialog; the result is handed back to the dialog's
            // crop helper.
            dialog.getCropImageActivityUtil().getCropActivityResult(resultCode,data);
            // The image counts as changed only when the crop produced a URI, for example not after
            // the user cancels.
            dialog.setImageChanged(dialog.getCropImageActivityUtil().getImgUri() != null);
            dialog.setSaveButtonVisibility(true);
        }else if(requestCode == UPDATE_MEMBER_LIST){
            if(resultCode == RESULT_OK){
                dialog.dismiss();
                getConversationDetailHttp();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // After a grant, picks up the action that asked for it. Recording permission has no branch
        // here, so the user presses the audio button again.
        if(requestCode == PodPermission.PERMISSIONS_REQUEST_READ_GALLERY){
            if(podPermission.readGalleryIsGranted()){
                IntentUtil.openGalleryChooser(this,GALLERY_REQUEST_CODE);
            }
        }else if (requestCode == PodPermission.PERMISSIONS_REQUEST_CAMERA){
            if (podPermission.readCameraIsGranted()){
                IntentUtil.openCamera(this,VIDEO_REQUEST_CODE);
            }
        }
    }


    @Override
    public void onSuccess(String result, int requestCode, String displayMessage) {
        // History results are parsed into a list; an empty list changes nothing.
        if(requestCode == HttpRequestCode.RETRIEVE_MESSAGE_HISTORY_REQUEST_CODE){
            List<ChatMessageData> oldMessageList = new ArrayList<>();
            GsonUtil.toList(result,new TypeToken<List<ChatMessageData>>(){}.getType(),oldMessageList);
            if(oldMessageList.size() != 0){
                // Sends read receipts for the history messages that others posted.
                ackReadMessage(oldMessageList);
                // Passes both the raw JSON and the parsed list to the view model for storage.
                chatMessageViewModel.insertHistoryMessages(result,oldMessageList);
                checkConversationText();
                // Prefetches the audio or video of each history message, using the first
                // attachment of each.
                for(int i =0;i<oldMessageList.size();i++){
                    downloadAttachment(oldMessageList.get(i).getAttachments());
                }
            }
        }else if(requestCode == HttpRequestCode.UPLOAD_CHAT_IMAGE_REQUEST_CODE){
            conversationSPB.setVisibility(View.GONE);
            ArrayList<AttachmentDataDTO> attachments = new ArrayList<>();
            GsonUtil.toList(result,new TypeToken<ArrayList<AttachmentDataDTO>>(){}.getType(),attachments);

            // each uploaded image is sent as its own message
            ArrayList<AttachmentDTO> newAttachments = new ArrayList<>();
            for(AttachmentDataDTO attachmentDataDTO : attachments){
                AttachmentDTO attachmentDTO = new AttachmentDTO();
                attachmentDTO.setType("image");
                attachmentDTO.setRefId(attachmentDataDTO.get_id());
                newAttachments.add(attachmentDTO);
                attemptSendAttachment(newAttachments);
                newAttachments.clear();
            }
        }else if(requestCode == HttpRequestCode.UPLOAD_CHAT_AUDIO_REQUEST_CODE){
            conversationSPB.setVisibility(View.GONE);
            // The audio upload returns one attachment record, and its id becomes the refId of a
            // single "audio" attachment message.
            AttachmentDataDTO attachmentDataDTO = new Gson().fromJson(result,new TypeToken<AttachmentDataDTO>(){}.getType());
            ArrayList<AttachmentDTO> newAttachments = new ArrayList<>();

            AttachmentDTO attachmentDTO = new AttachmentDTO();
            attachmentDTO.setRefId(attachmentDataDTO.get_id());
            attachmentDTO.setType("audio");
            newAttachments.add(attachmentDTO);
            attemptSendAttachment(newAttachments);
        }else if(requestCode == HttpRequestCode.REPORT_CONTENT_REQUEST_CODE){
            Toast.makeText(this,displayMessage,Toast.LENGTH_SHORT).show();
        }else if(requestCode == HttpRequestCode.UPLOAD_CHAT_VIDEO_REQUEST_CODE){
            conversationSPB.setVisibility(View.GONE);
            AttachmentDataDTO attachmentDataDTO = new Gson().fromJson(result,new TypeToken<AttachmentDataDTO>(){}.getType());
            ArrayList<AttachmentDTO> newAttachments = new ArrayList<>();

            AttachmentDTO attachmentDTO = new AttachmentDTO();
            attachmentDTO.setRefId(attachmentDataDTO.get_id());
            attachmentDTO.setType("video");
            newAttachments.add(attachmentDTO);
            attemptSendAttachment(newAttachments);
        }else if(requestCode == HttpRequestCode.GET_CONVERSATION_DETAILS_REQUEST_CODE){
            // Members and device members are merged into one list for the dialog, which also gets
            // each list on its own.
            List<UserDTO> members = new ArrayList<>();
            ConversationDetailDTO conversationDetailDTO = new Gson().fromJson(result,new TypeToken<ConversationDetailDTO>(){}.getType());

            members.addAll(conversationDetailDTO.getMembers());
            members.addAll(conversationDetailDTO.getDeviceMembers());
            // Falls back to the system name when the conversation has no name of its own.
            if(!conversationDetailDTO.getName().isEmpty()){
                conversationNameTV.setText(conversationDetailDTO.getName());
            }else{
                conversationNameTV.setText(conversationDetailDTO.getSysName());
            }

            new GlideUtil(this).setImageToCIV(conversationDetailDTO.getImage(),conversationCIV);

            // A new dialog is built on every details response. The owner flag is true when the
            // conversation's owner id equals the logged-in user's id.
            dialog = new ConversationSettingDialog(this,conversationDetailDTO,conversationId,
                    conversationDetailDTO.getOwner().equals(userDTO.get_id()),this,conversationSPB);
            dialog.setCombineIdsList(members);

            //Load Dialog units
            dialog.setDeviceMemberIds(conversationDetailDTO.getDeviceMembers());
            dialog.setMemberdtoList(conversationDetailDTO.getMembers());
            dialog.setPoddtoList(conversationDetailDTO.getPods());
        }else if(requestCode == HttpRequestCode.LEAVE_CONVERSATION_REQUEST_CODE){
            Toast.makeText(this,displayMessage,Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            supportFinishAfterTransition();
        }else if(requestCode == HttpRequestCode.UPDATE_CONVERSATION_DETAIL_REQUEST_CODE){
            conversationSPB.setVisibility(View.GONE);
            dialog.dismiss();
            getConversationDetailHttp();
            Toast.makeText(this,displayMessage,Toast.LENGTH_SHORT).show();
        }else if(requestCode == HttpRequestCode.UPLOAD_CONVERSATION_IMAGE_REQUEST_CODE){
            ConversationDTO conversationDTO = new Gson().fromJson(result,new TypeToken<ConversationDTO>(){}.getType());
            dialog.setConversationImageId(conversationDTO.getImage());
            dialog.updateConversationHttp();
        }else if(requestCode == HttpRequestCode.DELETE_CONVERSATION_REQUEST_CODE){
            dialog.dismiss();
            supportFinishAfterTransition();
            Toast.makeText(this,displayMessage,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(String result, int requestCode, String displayMessage) {
        if(requestCode == HttpRequestCode.UPLOAD_CHAT_IMAGE_REQUEST_CODE){
            conversationSPB.setVisibility(View.GONE);
            Toast.makeText(this,displayMessage,Toast.LENGTH_SHORT).show();
        }else if(requestCode == HttpRequestCode.UPLOAD_CHAT_VIDEO_REQUEST_CODE || requestCode == HttpRequestCode.UPLOAD_CHAT_AUDIO_REQUEST_CODE){
            conversationSPB.setVisibility(View.GONE);
            Toast.makeText(this,displayMessage,Toast.LENGTH_SHORT).show();
        }else if(requestCode == HttpRequestCode.LEAVE_CONVERSATION_REQUEST_CODE){
            conversationSPB.setVisibility(View.GONE);
            dialog.dismiss();
            Toast.makeText(this,displayMessage,Toast.LENGTH_SHORT).show();
            supportFinishAfterTransition();
        }else if(requestCode == HttpRequestCode.UPDATE_CONVERSATION_DETAIL_REQUEST_CODE){
            conversationSPB.setVisibility(View.GONE);
        }else if(requestCode == HttpRequestCode.REPORT_CONTENT_REQUEST_CODE){
            Toast.makeText(this,displayMessage,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDownloadSuccess(String refId, int requestCode, String filePath) {
        if(requestCode == HttpRequestCode.DOWNLOAD_VIDEO_REQUEST_CODE){
            messageRVAdapter.notifyMediaMessage(refId);
        }else if(requestCode == HttpRequestCode.DOWNLOAD_AUDIO_REQUEST_CODE){
            messageRVAdapter.notifyMediaMessage(refId);
            audioUtil.startPlaying(filePath,audioPlayingIV);
        }
    }

    @Override
    public void onDownloadError(String displayMessage, int requestCode) {
        // Shows the same fixed message for every failed download, whatever its request code.
        Toast.makeText(this,"File does not exist.",Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onClickListener(View view, int requestCode, String entityId,String payload) {

        if(requestCode == REPORT_CONTENT){
            // The dialog receives a controller that has not been executed yet; the dialog decides
            // when to send the report.
            ReportContentDialog dialog = new ReportContentDialog(this,reportContentHttp(entityId));
            dialog.show();
        }else if(requestCode == IMAGE_DETAIL){
            Intent intent = new Intent(this,ImageDetailActivity.class);
            intent.putExtra("IMG_ID",entityId);

            // Shared-element transitions exist only from Lollipop on, so older versions start the
            // activity without options.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,view, ViewCompat.getTransitionName(view));
                startActivity(intent,options.toBundle());
            }else{
                startActivity(intent);
            }

        }else if(requestCode == AUDIO_PLAYBACK){
            // Makes sure the audio folder exists before a download writes into it.
            String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/POD/audio/";
            // A null player means nothing is loaded yet. Otherwise the tap pauses or resumes the
            // current player, whatever audio entity was tapped.
            if(audioUtil.getMediaPlayer() == null){
                new File(sdCardDir).mkdirs();
                // A missing file is downloaded with isPlay true, and playback then starts in
                // onDownloadSuccess; a cached file plays at once.
                if(!new File(FileUtil.getAudioPath(entityId)).exists()){
                    audioPlayingIV = view;
                    downloadAudioHttp(entityId,FileUtil.getAudioPath(entityId),true);
                }else{
                    audioUtil.startPlaying(FileUtil.getAudioPath(entityId),view);
                }
            }else{
                if(audioUtil.isPlaying()){
                    audioUtil.pause(view);
                }else{
                    audioUtil.resume(view);
                }
            }
        }else if(requestCode == VIDEO_PLAYBACK){
            // Makes sure the video folder exists before any download.
            String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/POD/video/";
            new File(sdCardDir).mkdirs();
            // A missing video is only downloaded and its row refreshed; a later tap opens the
            // player once the file is present.
            if(!new File(FileUtil.getVideoPath(entityId)).exists()){
                downloadVideoHttp(entityId,FileUtil.getVideoPath(entityId));
            }else{
                Intent intent = new Intent(this,VideoDetailActivity.class);
                intent.putExtra("VIDEO_PATH",FileUtil.getVideoPath(entityId));
                intent.putExtra("VIDEO_ID",entityId);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,view, ViewCompat.getTransitionName(view));
                    startActivity(intent,options.toBundle());
                }else{
                    startActivity(intent);
                }
            }
        }
    }


    /**
     * The adapter needs the user id so it can lay out the user's own messages apart from others.
     */
    private void initChatRecyclerView(){
        RecyclerView recyclerView = findViewById(R.id.conversation_chat_rv);
        messageRVAdapter = new MessageRVAdapter(this,userDTO.get_id(),this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        recyclerView.setAdapter(messageRVAdapter);
    }


    /**
     * Creates the observer only; onResume is what attaches it.
     */
    private void initMessageObserver(){
        messageObserver = new Observer<List<ChatMessageWithRelationDTO>>() {
            @Override
            public void onChanged(@Nullable List<ChatMessageWithRelationDTO> chatMessageWithRelationDTOS) {
                if(chatMessageWithRelationDTOS != null){
                    // first load: show cached messages and fetch history from the server
                    if(messageRVAdapter.chatMessageDataArrayList == null){
                        messageRVAdapter.setMessage(chatMessageWithRelationDTOS);
                        getHistoryMessage();
                        // Releases the transition that was postponed in onCreate or onNewIntent,
                        // now that rows are on screen.
                        startPostponedEnterTransition();
                    }

                    // the whole list: one change can bring several new or changed rows (the history, receipts)
                    messageRVAdapter.setMessage(chatMessageWithRelationDTOS);
                    checkConversationText();
                }
            }
        };
    }

    /**
     * Socket callbacks arrive off the main thread, so each listener posts its work to the UI
     * thread before touching the view model or views.
     */
    private void initSocket(){
        onNewMessage = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Type messageType = new TypeToken<ChatMessageData>() {}.getType();
                        // args[0] is the server's message object; its JSON text is parsed into
                        // ChatMessageData.
                        ChatMessageData data = new Gson().fromJson(args[0].toString(),messageType);
                        chatMessageViewModel.insertNewMessage(data);
                        // Passes whether the message is the user's own so AudioUtil can pick the
                        // sound to play.
                        audioUtil.playMessageSound(ConversationActivity.this,data.getPostedBy().equals(userDTO.get_id()));
                        checkConversationText();
                        // Every received message is both acknowledged and marked read, since it
                        // arrives while the conversation is open.
                        mSocket.emit("acknowledge",acknowledgeObject(data.get_id()));
                        mSocket.emit("read",acknowledgeObject(data.get_id()));
                        downloadAttachment(data.getAttachments());
                    }
                });
            }
        };

        // Delivery receipts carry the updated message, which is written over the stored one
        // through the same insert call.
        onAckMessage = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(args[0] != null){
                            Type messageType = new TypeToken<ChatMessageData>() {}.getType();
                            ChatMessageData data = new Gson().fromJson(args[0].toString(),messageType);
                            chatMessageViewModel.insertNewMessage(data);
                        }
                    }
                });
            }
        };

        // Read receipts are handled like delivery receipts, with a null argument ignored.
        onReadMessage = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(args[0] != null){
                            Type messageType = new TypeToken<ChatMessageData>() {}.getType();
                            ChatMessageData data = new Gson().fromJson(args[0].toString(),messageType);
                            chatMessageViewModel.insertNewMessage(data);
                        }
                    }
                });
            }
        };
    }

    /**
     * Sends trimmed text; blank input sends nothing and leaves the field as it is.
     */
    private void attemptSend(){
        String message = messageET.getText().toString().trim();

        if(TextUtils.isEmpty(message)){
            return;
        }

        // The same random id goes to the local pending row and to the emitted "foreignChatId", so
        // the server's copy can be tied to the local row.
        String uniqueId = UUID.randomUUID().toString();

        savePendingMessage(message,Collections.<AttachmentDTO>emptyList(),uniqueId);

        mSocket.emit("sendMessage",messageObject(message,Collections.<AttachmentDTO>emptyList(),uniqueId));
        messageET.setText("");
    }

    /**
     * An empty attachment list sends nothing.
     */
    private void attemptSendAttachment(ArrayList<AttachmentDTO> newAttachments){
        if(newAttachments.size() == 0){
            return;
        }

        String uniqueId = UUID.randomUUID().toString();
        savePendingMessage("",newAttachments,uniqueId);
        mSocket.emit("sendMessage",messageObject("",newAttachments,uniqueId));
    }

    /**
     * Builds the "sendMessage" payload. Each attachment becomes an object of type and refId in the
     * "attachments" array. Because accumulate is called on a fresh object, it acts as a plain put.
     */
    private JSONObject messageObject(String mMessage,List<AttachmentDTO> attachmentDTOS,String uniqueId){
        JSONObject messageJson = new JSONObject();
        JSONArray attachmentsJson = new JSONArray();

        try {
            messageJson.accumulate("conversation",conversationId);
            messageJson.accumulate("foreignChatId", uniqueId);
            messageJson.accumulate("message",mMessage);
            messageJson.accumulate("from",userDTO.get_id());
            messageJson.accumulate("firstname",userDTO.getFirstname());
            messageJson.accumulate("profileImage",userDTO.getProfileImage());

            for(int i=0;i<attachmentDTOS.size();i++){
                JSONObject json = new JSONObject();
                json.accumulate("type",attachmentDTOS.get(i).getType());
                json.accumulate("refId",attachmentDTOS.get(i).getRefId());
                attachmentsJson.put(json);
            }

            messageJson.accumulate("attachments",attachmentsJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return messageJson;
    }

    /**
     * Payload for "acknowledge" and "read": the conversation, the message id and the user who
     * acknowledges it.
     */
    private JSONObject acknowledgeObject(String mMessageID){
        JSONObject acknowledgeJson = new JSONObject();

        try {
            acknowledgeJson.accumulate("conversation",conversationId);
            acknowledgeJson.accumulate("messageId",mMessageID);
            acknowledgeJson.accumulate("from",userDTO.get_id());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return acknowledgeJson;
    }

    /**
     * Stores the outgoing message at once with status "P" and the current ISO time, so it shows up
     * before the server replies.
     */
    private void savePendingMessage(String message,List<AttachmentDTO> attachmentDTOS,String uniqueId){
        ChatMessageData localMessage = new ChatMessageData();
        localMessage.setForeignChatId(uniqueId);
        localMessage.setMessage(message);
        localMessage.setConversation(conversationId);
        localMessage.setFrom(userDTO.get_id());
        localMessage.setPostedBy(userDTO.get_id());
        localMessage.setPostedByProfile(userDTO.getProfileImage());
        localMessage.setPostedByName(userDTO.getFirstname());
        localMessage.setStatus("P");
        localMessage.setAttachments(attachmentDTOS);
        localMessage.setDateCreation(ISOConverter.getCurrentISO());

        chatMessageViewModel.insertNewMessage(localMessage);
    }


    /**
     * Shows the "start chatting" text only while the adapter has no rows.
     */
    private void checkConversationText(){
        if(messageRVAdapter.getItemCount() == 0){
            startChatTV.setVisibility(View.VISIBLE);
        }else{
            startChatTV.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the report request for the given message id without executing it; the report dialog
     * runs it.
     */
    private HttpController reportContentHttp(String messageId){
        return new HttpController(getApplication(),this,getString(R.string.POST_REPORT_CONTENT_HTTP).concat(messageId),
                HttpRequestCode.REPORT_CONTENT_REQUEST_CODE,0,true);
    }

    /**
     * An empty timestamp fetches the full history; otherwise the time goes in as a query, for
     * example base + id + "?timestamp=" + the stored dateCreation string.
     */
    private void getMessageHistoryHttp(String timeStamp){
        String url;

        if(timeStamp.isEmpty()){
            url = getString(R.string.GET_CONVERSATION_HISTORY_HTTP) + conversationId;
        }else{
            url = getString(R.string.GET_CONVERSATION_HISTORY_HTTP) + conversationId + "?timestamp=" + timeStamp;
        }

        new HttpController(getApplication(),this,url,HttpRequestCode.RETRIEVE_MESSAGE_HISTORY_REQUEST_CODE,2,true).execute();
    }

    /**
     * Uploads run on the thread-pool executor so they can overlap, while calls to plain execute()
     * in this class go through AsyncTask's serial executor.
     */
    private void sendImageHttp(ArrayList<String> imgType,ArrayList<String> photoFile){
        conversationSPB.setVisibility(View.VISIBLE);
        new ImageHttpController(getApplication(),this,getString(R.string.POST_CHAT_IMG_HTTP),
                HttpRequestCode.UPLOAD_CHAT_IMAGE_REQUEST_CODE,imgType,photoFile,true)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void sendAudioHttp(String audioFile){
        conversationSPB.setVisibility(View.VISIBLE);
        new MediaHttpController(getApplication(),this,getString(R.string.POST_UPLOAD_AUDIO_HTTP),
                HttpRequestCode.UPLOAD_CHAT_AUDIO_REQUEST_CODE,MediaHttpController.CHAT_AUDIO,audioFile)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void sendVideoHttp(String videoPath){
        conversationSPB.setVisibility(View.VISIBLE);
        new MediaHttpController(getApplication(),this,getString(R.string.POST_UPLOAD_VIDEO_HTTP),
                HttpRequestCode.UPLOAD_CHAT_VIDEO_REQUEST_CODE,MediaHttpController.CHAT_VIDEO,videoPath)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Refuses refIds that are not a single file name, because the refId is also used to build the
     * local file path.
     */
    private void downloadAudioHttp(String refId,String filePath,boolean isPlay){
        if(!isSingleFileName(refId)){
            return;
        }

        // only the playing request code starts playback once the download finishes
        if(isPlay){
            new DownloadHttpController(getApplication(),this,getString(R.string.GET_AUDIO_DOWNLOAD_HTTP).concat(refId),
                    refId,HttpRequestCode.DOWNLOAD_AUDIO_REQUEST_CODE,DownloadHttpController.CHAT_AUDIO,filePath)
                    .execute();
        }else{
            new DownloadHttpController(getApplication(),this,getString(R.string.GET_AUDIO_DOWNLOAD_HTTP).concat(refId),
                    refId,HttpRequestCode.PREFETCH_AUDIO_REQUEST_CODE,DownloadHttpController.CHAT_AUDIO,filePath)
                    .execute();

        }

    }

    /**
     * The details URL is the members base string followed by the id and "/details".
     */
    private void getConversationDetailHttp(){
        new HttpController(getApplication(),this,getString(R.string.GET_CONVERSATION_MEMBERS_HTTP).concat(conversationId).concat("/details"),
                HttpRequestCode.GET_CONVERSATION_DETAILS_REQUEST_CODE,2,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only a plain file name is accepted as refId, as for audio downloads.
     */
    private void downloadVideoHttp(String refId,String filePath){
        if(!isSingleFileName(refId)){
            return;
        }
        new DownloadHttpController(getApplication(),this,getString(R.string.GET_VIDEO_DOWNLOAD_HTTP).concat(refId),
                refId,HttpRequestCode.DOWNLOAD_VIDEO_REQUEST_CODE,DownloadHttpController.CHAT_VIDEO,filePath).execute();
    }

    // a reference id names a single file inside the media folder
    private static boolean isSingleFileName(String name){
        // Example: "abc" passes. "a/b" fails because File.getName gives "b", "a\b" fails on the
        // backslash check, and null, "", "." and ".." fail the explicit checks.
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('\\') < 0 && new File(name).getName().equals(name);
    }

    /**
     * Called from an HTTP callback, so the emits are posted to the UI thread like the socket
     * listeners. Only messages posted by someone else get a read receipt.
     */
    private void ackReadMessage(final List<ChatMessageData> oldMessageList){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for(int i=0;i<oldMessageList.size();i++){
                    if(!oldMessageList.get(i).getPostedBy().equals(userDTO.get_id())){
                        mSocket.emit("read",acknowledgeObject(oldMessageList.get(i).get_id()));
                    }
                }
            }
        });
    }

    /**
     * The watcher receives the buttons as parameters because they are local variables in onCreate.
     */
    private TextWatcher messageTW(final ImageButton galleryIB,final ImageButton audioIB,final ImageButton urgentIB,
                                  final ImageButton videoIB,final ImageButton sendIB){
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads messageET directly, which holds the same text as s; any character, even a
                // space, switches to the send button.
                if(messageET.getText().length() > 0){
                    galleryIB.setVisibility(View.GONE);
                    audioIB.setVisibility(View.GONE);
                    urgentIB.setVisibility(View.GONE);
                    videoIB.setVisibility(View.GONE);
                    sendIB.setVisibility(View.VISIBLE);
                }else{
                    galleryIB.setVisibility(View.VISIBLE);
                    audioIB.setVisibility(View.VISIBLE);
                    urgentIB.setVisibility(View.VISIBLE);
                    videoIB.setVisibility(View.VISIBLE);
                    sendIB.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Asks for history newer than the latest message from another user that is already read; with
     * no cached rows it asks for everything.
     */
    private void getHistoryMessage(){
        if(messageRVAdapter.chatMessageDataArrayList != null){
            if(messageRVAdapter.chatMessageDataArrayList.size() != 0){
                // If no such read message exists, messagePosition returns 0, so the oldest cached
                // message's time is used.
                getMessageHistoryHttp(messageRVAdapter.chatMessageDataArrayList.get(messagePosition(messageRVAdapter.chatMessageDataArrayList)).getChatMessageData().getDateCreation());
            }else{
                getMessageHistoryHttp("");
            }
        }
    }

    // position of the latest read message from another user, or 0 if none
    private int messagePosition(List<ChatMessageWithRelationDTO> chatMessageList){
        // Scans from the end so the highest matching index wins. Example: five rows with index 3
        // read and posted by another user return 3; with no match it returns 0.
        int position = 0;
        for(int i = chatMessageList.size()-1;i >=0;i--){
            if(chatMessageList.get(i).getChatMessageData().getStatus().equals("R") && !chatMessageList.get(i).getChatMessageData().getPostedBy().equals(userDTO.get_id())){
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Looks only at the first attachment. Audio is prefetched without playing, video is
     * downloaded, and any other type, such as images, is left alone.
     */
    private void downloadAttachment(List<AttachmentDTO> newAttachment){

        if(newAttachment.size() > 0){
            AttachmentDTO attachmentDTO = newAttachment.get(0);
            if(attachmentDTO.getType().equals("audio")){
                downloadAudioHttp(attachmentDTO.getRefId(),FileUtil.getAudioPath(attachmentDTO.getRefId()),false);
            }else if(attachmentDTO.getType().equals("video")){
                downloadVideoHttp(attachmentDTO.getRefId(),FileUtil.getVideoPath(attachmentDTO.getRefId()));
            }
        }
    }
}
