/*
 * Lets the signed-in user compose one post (typed text, or one image, video or voice recording)
 * and send it either to everyone or to recipients picked in CreateConversationActivity. Attaching
 * media hides the text box and stores the file path in mediaPath, and the send buttons are enabled
 * while text or a path exists. Text is posted straight to the create-conversation endpoint. Media
 * is uploaded first, and the upload's onSuccess callback then posts the conversation with the
 * returned reference id. The recipient lists decide which payload that callback builds: null means
 * everyone, otherwise the chosen members, pods and devices. A successful create opens
 * ConversationActivity and closes this screen, while an error re-enables sending.
 */
package com.project.pod.Conversation;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.pod.DataModels.AttachmentDTO;
import com.project.pod.DataModels.AttachmentDataDTO;
import com.project.pod.DataModels.ConversationDTO;
import com.project.pod.DataModels.UserDTO;
import com.project.pod.Permissions.PodPermission;
import com.project.pod.R;
import com.project.pod.Utilities.AudioUtil;
import com.project.pod.Utilities.FileUtil;
import com.project.pod.Utilities.GlideUrlUtil;
import com.project.pod.Utilities.GlideUtil;
import com.project.pod.Utilities.GsonUtil;
import com.project.pod.Utilities.IntentUtil;
import com.project.pod.Utilities.Interfaces.HttpResultListener;
import com.project.pod.Utilities.Network.HttpController;
import com.project.pod.Utilities.Network.HttpRequestCode;
import com.project.pod.Utilities.Network.ImageHttpController;
import com.project.pod.Utilities.Network.MediaHttpController;
import com.project.pod.Utilities.PODSharedPreferences;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity is the HttpResultListener for every controller it starts, so all upload and create
 * results come back through onSuccess and onError and are told apart by request code.
 */
public class CreatePostActivity extends AppCompatActivity implements HttpResultListener {

    /**
     * The two send buttons are enabled and disabled together by enableButtons and disableButtons.
     */
    private Button sendToEveryoneBtn, sendToSelectedBtn;
    private CircleImageView imageCIV;
    private ImageButton cameraIB, videoIB, audioRecordIB, backIB;
    private EditText messageET;
    /**
     * Preview containers for each kind of attachment. Their visibility records which kind is
     * attached, and the send methods read it to choose the upload.
     */
    private View imageMessageView, videoMessageView, audioMessageView, linkMessageView;
    private ImageView postImageIV, postVideoIV;
    private SmoothProgressBar smoothProgressBar;

    /**
     * podPermission both checks and requests runtime permissions, and its request codes are
     * matched in onRequestPermissionsResult.
     */
    private PodPermission podPermission;
    private AudioUtil audioUtil;
    private PODSharedPreferences preferences;

    // Listener RCs
    private static int GALLERY_REQUEST_CODE = 190;
    /**
     * Like GALLERY_REQUEST_CODE above, this code is matched in onActivityResult, so it must differ
     * from that code and from SELECT_CONVERSATION_MEMBER_RC for each result to reach its own
     * branch.
     */
    private static int VIDEO_REQUEST_CODE = 199;


    /**
     * Path of the current attachment; empty means nothing is attached.
     */
    private String mediaPath = "";

    /**
     * Request code for the recipient picker, whose result stores the chosen lists and starts the
     * send at once.
     */
    private static int SELECT_CONVERSATION_MEMBER_RC = 993;

    /*
    * About attach file with message...
    * */
    private void initMediaView() {
        // The three listeners below read mediaPath when clicked, not when registered, so they
        // follow whatever attachment is current at that moment.
        postImageIV = findViewById(R.id.msg_image_body_iv);
        postVideoIV = findViewById(R.id.msg_video_body_iv);
        CardView videoCV = findViewById(R.id.msg_video_cv);
        ImageView playBtn = findViewById(R.id.msg_audio_iv);

        postImageIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives the file path as the IMG_PATH extra, not the image
                // itself.
                Intent i = new Intent(v.getContext(), ImageDetailActivity.class);
                i.putExtra("IMG_PATH", mediaPath);
                /*
                * LollyPop upward
                * */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From Lollipop on, the tapped view becomes a shared element that the next
                    // screen matches by transition name. Older versions start the activity without
                    // that transition.
                    ActivityOptionsCompat options = ActivityOptionsCompat
                            .makeSceneTransitionAnimation(CreatePostActivity.this, v,
                                    ViewCompat.getTransitionName(v));
                    startActivity(i, options.toBundle());
                } else {
                    startActivity(i);
                }
            }
        });

        videoCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the image preview, with the path passed under VIDEO_PATH.
                Intent i = new Intent(v.getContext(), VideoDetailActivity.class);
                i.putExtra("VIDEO_PATH", mediaPath);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptionsCompat options = ActivityOptionsCompat
                            .makeSceneTransitionAnimation(CreatePostActivity.this, v,
                                    ViewCompat.getTransitionName(v));
                    startActivity(i, options.toBundle());
                } else {
                    startActivity(i);
                }
            }
        });

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no player yet, the first tap starts playing the attached recording. Once a
                // player exists, taps toggle between pause and resume on it.
                if (audioUtil.getMediaPlayer() != null) {
                    if (audioUtil.isPlaying()) {
                        audioUtil.pause(v);
                    } else {
                        audioUtil.resume(v);
                    }
                } else {
                    audioUtil.startPlaying(mediaPath, v);
                }
            }
        });
    }

    /**
     * Horizontal positions at the start and end of one press on the record button. Their distance
     * decides whether the recording is kept.
     */
    private float touchDownX, touchUpX;
    /**
     * Swipe threshold, in the pixel units that MotionEvent.getX returns.
     */
    private static int MIN_DISTANCE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);

        // The helpers are built before any listener is registered because the listeners call them.
        audioUtil = new AudioUtil();
        podPermission = new PodPermission(this);
        preferences = PODSharedPreferences.getInstance(this);
        // The stored user JSON supplies the avatar and first name, and member is dereferenced
        // below, so this screen relies on USER_DATA being saved before it opens.
        UserDTO member = new Gson().fromJson(preferences.getStringData("USER_DATA"), new
                TypeToken<UserDTO>() {
                }.getType());

        // Layout Initialization..
        backIB = findViewById(R.id.create_post_back_ib);
        sendToSelectedBtn = findViewById(R.id.create_post_2_btn);
        sendToEveryoneBtn = findViewById(R.id.create_post_1_btn);
        imageCIV = findViewById(R.id.create_post_civ);
        cameraIB = findViewById(R.id.create_post_camera_ib);
        videoIB = findViewById(R.id.create_post_video_ib);
        audioRecordIB = findViewById(R.id.create_post_mic_ib);
        messageET = findViewById(R.id.create_post_et);
        imageMessageView = findViewById(R.id.create_post_image);
        videoMessageView = findViewById(R.id.create_post_video);
        audioMessageView = findViewById(R.id.create_post_audio);
        linkMessageView = findViewById(R.id.create_post_link);
        smoothProgressBar = findViewById(R.id.create_post_spb);


        // User avatar
        setNewConversationCIV(imageCIV, member);
        // initMediaView looks up views, so it needs the layout set above.
        initMediaView();

        // The hint greets the user by first name from the stored profile.
        messageET.setHint("What's good, " + member.getFirstname() + "?");

        // Toggle send buttons with the message content
        messageET.addTextChangedListener(messageTW());

        backIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The picker opens only when there is text or an attachment. Its result is handled in
        // onActivityResult, which stores the recipients and sends.
        sendToSelectedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pick recipients only when there is something to send
                if (!mediaPath.isEmpty() || messageET.getText().length() > 0) {
                    Intent i = new Intent(v.getContext(), CreateConversationActivity.class);
                    startActivityForResult(i, SELECT_CONVERSATION_MEMBER_RC);
                }
            }
        });


        // Sending to everyone needs no picker, so it starts immediately.
        sendToEveryoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceedSendEveryone();
            }
        });

        cameraIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without permission only the request is made, and onRequestPermissionsResult
                // reopens the gallery once it is granted.
                if (podPermission.readGalleryIsGranted()) {
                    IntentUtil.openGalleryChooser(CreatePostActivity.this, GALLERY_REQUEST_CODE);
                } else {
                    podPermission.requestReadGalleryPermission();
                }
            }
        });

        videoIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the gallery button, for the camera permission and the video capture
                // request code.
                if (podPermission.readCameraIsGranted()) {
                    IntentUtil.openCamera(CreatePostActivity.this, VIDEO_REQUEST_CODE);
                } else {
                    podPermission.requestCameraPermission();
                }
            }
        });

        audioRecordIB.setOnTouchListener(new View.OnTouchListener() {
            // One toast is shared by all presses, so ACTION_UP cancels the same toast that
            // ACTION_DOWN showed.
            final Toast toast = Toast.makeText(CreatePostActivity.this, "Recording...", Toast.LENGTH_LONG);

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The start position is saved for the distance check on release. Recording
                    // begins at once under a fresh random UUID, so each recording gets its own
                    // name argument.
                    touchDownX = event.getX();
                    // Check the permission
                    if (podPermission.recordAudioIsGranted()) {
                        audioUtil.startRecording(UUID.randomUUID().toString());
                        toast.show();
                    } else {
                        podPermission.requestRecordAudioPermission();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    toast.cancel();

                    // Releasing near the starting point keeps the recording, and sliding away
                    // cancels it. Example: down at x=40 and up at x=150 gives 110, below 200, so
                    // it is kept. Up at x=300 gives 260, so recording stops and its file is
                    // deleted.
                    touchUpX = event.getX();
                    // Check the distance is less than 200 or not
                    if (Math.abs(touchUpX - touchDownX) < MIN_DISTANCE) {
                        audioUtil.stopRecording();
                        // isValid decides whether the recording is kept. A rejected one only shows
                        // a toast and leaves mediaPath and the views as they were.
                        if (audioUtil.isValid()) {
                            // A kept recording replaces any earlier attachment and hides the text
                            // box, so only the audio is sent.
                            mediaPath = audioUtil.getFile();
                            hideAllMediaView();
                            audioMessageView.setVisibility(View.VISIBLE);
                            messageET.setVisibility(View.GONE);
                            enableButtons();
                        } else
                            Toast.makeText(CreatePostActivity.this, "Message too short", Toast.LENGTH_SHORT)
                                    .show();
                    } else {
                        Toast.makeText(CreatePostActivity.this, "Record canceled...", Toast.LENGTH_SHORT).show();
                        audioUtil.stopRecording();
                        audioUtil.deleteFile();
                    }
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });
    }

    /*
    * Caligraphy
    * */
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped here, before any layout is inflated, so that Calligraphy can
        // apply its fonts to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the user answers a gallery or camera request, the action that asked for it resumes
        // if permission was granted. The record-audio request has no branch here, so recording
        // needs a new press after granting.
        if (requestCode == PodPermission.PERMISSIONS_REQUEST_READ_GALLERY) {
            if (podPermission.readGalleryIsGranted()) {
                IntentUtil.openGalleryChooser(this, GALLERY_REQUEST_CODE);
            }
        } else if (requestCode == PodPermission.PERMISSIONS_REQUEST_CAMERA) {
            if (podPermission.readCameraIsGranted()) {
                IntentUtil.openCamera(this, VIDEO_REQUEST_CODE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataBack) {
        super.onActivityResult(requestCode, resultCode, dataBack);
        if (requestCode == GALLERY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                List<String> fileTypeList = new ArrayList<>();
                List<String> pathList = new ArrayList<>();
                // A multi-select result arrives as ClipData with one item per file, and a single
                // pick arrives through getData. Each URI is resolved to a file path.
                if (dataBack.getClipData() != null) {
                    for (int i = 0; i < dataBack.getClipData().getItemCount(); i++) {
                        fileTypeList.add(ImageHttpController.CHAT_IMAGES);
                        pathList.add(FileUtil.getRealPathFromURI(dataBack.getClipData().getItemAt(i).getUri
                                (), this.getContentResolver()));
                    }
                } else if (dataBack.getData() != null) {
                    fileTypeList.add(ImageHttpController.CHAT_IMAGES);
                    pathList.add(FileUtil.getRealPathFromURI(dataBack.getData(), this.getContentResolver()));
                }
                hideAllMediaView();

                // Only the first resolved path becomes the attachment, replacing any earlier one.
                mediaPath = pathList.get(0);

                imageMessageView.setVisibility(View.VISIBLE);
                messageET.setVisibility(View.GONE);
                // The preview thumbnail is loaded from that file path.
                new GlideUtil(this).setPreviewThumbnail(postImageIV, mediaPath);
                enableButtons();
            }
        } else if (requestCode == VIDEO_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The video result carries its file path in the VIDEO_PATH extra rather than as a
                // URI.
                String videoPath = dataBack.getStringExtra("VIDEO_PATH");
                hideAllMediaView();
                videoMessageView.setVisibility(View.VISIBLE);
                mediaPath = videoPath;
                messageET.setVisibility(View.GONE);
                new GlideUtil(this).setPreviewThumbnail(postVideoIV, mediaPath);
                enableButtons();
            }
        } else if (requestCode == SELECT_CONVERSATION_MEMBER_RC) {
            if (resultCode == RESULT_OK) {
                // The three lists arrive as string extras from the picker. Storing them makes the
                // later upload callbacks send to these recipients instead of to everyone.
                selectedPods = dataBack.getStringArrayListExtra("POD_LIST");
                selectedMembers = dataBack.getStringArrayListExtra("USER_LIST");
                selectedDevices = dataBack.getStringArrayListExtra("DEVICE_LIST");
                proceedSendSelection();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stop recorder and audio player
        audioUtil.stopRecording();
        // Recorder and player are stopped here so that a recording or playback started on this
        // screen does not outlive it.
        audioUtil.stopPlaying();
    }

    /**
     * Recipient ids from the picker. They stay null until a picker result arrives, and
     * proceedSendEveryone resets them to null.
     */
    private ArrayList<String> selectedMembers, selectedPods, selectedDevices;

    @Override
    public void onSuccess(String result, int requestCode, String message) {
        // Each upload response becomes one attachment whose refId is the server id of the stored
        // file, tagged video, audio or image. That attachment is then posted as a conversation to
        // the destination the recipient lists encode.
        if (requestCode == HttpRequestCode.UPLOAD_CHAT_VIDEO_REQUEST_CODE) {
            // The video and audio responses parse as a single object, and its _id becomes the
            // attachment refId.
            AttachmentDataDTO content = new Gson().fromJson(result, new TypeToken<AttachmentDataDTO>() {
            }.getType());

            List<AttachmentDTO> attachmentDTOArrayList = new ArrayList<>();
            AttachmentDTO attachmentDTO = new AttachmentDTO();
            attachmentDTO.setRefId(content.get_id());
            attachmentDTO.setType("video");
            attachmentDTOArrayList.add(attachmentDTO);

            // The recipient lists are set only when a result comes back from
            // CreateConversationActivity, and cleared by a send to everyone. While both are null,
            // the uploaded attachment goes to the everyone endpoint payload; otherwise it goes to
            // the chosen recipients.
            if (selectedPods == null && selectedMembers == null) {
                sendToEveryoneHttp(attachmentDTOArrayList);
            } else {
                sendToSelectedHttp(attachmentDTOArrayList, selectedMembers, selectedPods, selectedDevices);
            }

        } else if (requestCode == HttpRequestCode.UPLOAD_CHAT_AUDIO_REQUEST_CODE) {
            AttachmentDataDTO content = new Gson().fromJson(result, new TypeToken<AttachmentDataDTO>() {
            }.getType());

            List<AttachmentDTO> attachmentDTOArrayList = new ArrayList<>();
            AttachmentDTO attachmentDTO = new AttachmentDTO();
            attachmentDTO.setRefId(content.get_id());
            attachmentDTO.setType("audio");
            attachmentDTOArrayList.add(attachmentDTO);

            if (selectedPods == null && selectedMembers == null) {
                sendToEveryoneHttp(attachmentDTOArrayList);
            } else {
                sendToSelectedHttp(attachmentDTOArrayList, selectedMembers, selectedPods, selectedDevices);
            }
        } else if (requestCode == HttpRequestCode.UPLOAD_CHAT_IMAGE_REQUEST_CODE) {

            // The image upload responds with a list, and only the first element's id is used.
            ArrayList<AttachmentDataDTO> dataset = new ArrayList<>();

            GsonUtil.toList(result, new TypeToken<ArrayList<AttachmentDataDTO>>() {
            }.getType(), dataset);

            // If that list is empty, get(0) throws, the catch prints the trace and no conversation
            // request is made.
            try {

                AttachmentDTO attachmentDTO = new AttachmentDTO();
                attachmentDTO.setType("image");
                attachmentDTO.setRefId(dataset.get(0).get_id());
                List<AttachmentDTO> attachmentDTOArrayList = new ArrayList<>();
                attachmentDTOArrayList.add(attachmentDTO);

                if (selectedPods == null && selectedMembers == null) {
                    sendToEveryoneHttp(attachmentDTOArrayList);
                } else {
                    sendToSelectedHttp(attachmentDTOArrayList, selectedMembers, selectedPods, selectedDevices);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == HttpRequestCode.CREATE_CONVERSATION_REQUEST_CODE) {
            // The conversation now exists, so the progress bar shown since the upload started is
            // hidden.
            smoothProgressBar.setVisibility(View.GONE);
            // getJson
            ConversationDTO conversationDTO = new Gson().fromJson(result, new TypeToken<ConversationDTO>() {
            }.getType());
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            // Open conversation activity
            Intent i = new Intent(this, ConversationActivity.class);
            // The parsed conversation goes to ConversationActivity as CHAT_DATA. finish removes
            // this composer from the back stack, so Back does not return to the sent draft.
            i.putExtra("CHAT_DATA", conversationDTO);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onError(String result, int requestCode, String message) {
        /*
         * Hide progress and re-enable sending
         * after a failed request
         * */
        smoothProgressBar.setVisibility(View.GONE);
        // Neither mediaPath nor the typed text is cleared, so the same post can be retried by
        // pressing a send button again.
        enableButtons();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    private void setNewConversationCIV(CircleImageView imageCIV, UserDTO member) {
        // The options centre-crop the image, skip animation, fall back to the default avatar when
        // loading fails, and use low priority so the avatar yields to other Glide loads.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .dontTransform()
                .dontAnimate()
                .error(R.drawable.avatar)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.LOW);

        GlideUrl glideUrl = GlideUrlUtil.getInstance(this, member.getProfileImage())
                .getGlideUrl();

        // thumbnail(0.1f) first shows a copy at a tenth of full size while the full image loads.
        Glide.with(this)
                .load(glideUrl)
                .apply(options)
                .thumbnail(0.1f)
                .into(imageCIV);
    }

    /*
    * Util
    * */
    private void hideAllMediaView() {
        // Callers run this before showing one preview, so a new attachment replaces the previous
        // one's view. The text box is hidden too because text and media are not sent together.
        messageET.setVisibility(View.GONE);
        videoMessageView.setVisibility(View.GONE);
        imageMessageView.setVisibility(View.GONE);
        audioMessageView.setVisibility(View.GONE);
        linkMessageView.setVisibility(View.GONE);
    }


    /*
    * HTTP Transporter
    * */
    private void sendToEveryoneHttp(List<AttachmentDTO> attachmentDTOList) {
        try {
            // On a fresh object, accumulate on a new key acts like put. Each key here is added
            // only once, so none of them turns into an array.
            JSONObject jsonObject = new JSONObject();

            JSONArray attArr = new JSONArray();

            // Empty recipient arrays are what set this payload apart from sendToSelectedHttp's.
            // Both methods post to the same endpoint under the same request code.
            jsonObject.accumulate("deviceMembers", new JSONArray());

            jsonObject.accumulate("members", new JSONArray());

            jsonObject.accumulate("pods", new JSONArray());

            // Each request carries a newly generated UUID as foreignChatId.
            jsonObject.accumulate("foreignChatId", UUID.randomUUID().toString());

            // Text is sent only while the box is visible. Once media is attached the box is hidden
            // and the message is empty, so earlier typed text never travels with an attachment.
            if (messageET.getVisibility() == View.VISIBLE && messageET.getText().length() > 0) {
                jsonObject.accumulate("message", messageET.getText().toString());
            } else {
                jsonObject.accumulate("message", "");
            }

            // A null list, as on the text-only path, gives an empty attachments array. Otherwise
            // each attachment becomes an object holding its type and refId.
            if (attachmentDTOList != null) {
                for (int i = 0; i < attachmentDTOList.size(); i++) {
                    JSONObject attJSONObject = new JSONObject();
                    attJSONObject.accumulate("type", attachmentDTOList.get(i).getType());
                    attJSONObject.accumulate("refId", attachmentDTOList.get(i).getRefId());
                    attArr.put(attJSONObject);
                }

                jsonObject.accumulate("attachments", attArr);
            } else {
                jsonObject.accumulate("attachments", new JSONArray());
            }

            Log.d("CEHCK", jsonObject.toString());

            // The response comes back to onSuccess or onError under
            // CREATE_CONVERSATION_REQUEST_CODE.
            new HttpController(getApplication(), this, getString(R.string
                    .POST_CREATE_MESSAGE_CONVERSATION_HTTP),
                    HttpRequestCode.CREATE_CONVERSATION_REQUEST_CODE, jsonObject.toString(), true)
                    .execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendToSelectedHttp(List<AttachmentDTO> attachmentDTOList, ArrayList<String>
                                            selectedMembers, ArrayList<String> selectedPods, ArrayList<String>
                                            selectedDevice) {

        try {
            JSONObject jsonObject = new JSONObject();

            JSONArray attArr = new JSONArray();

            // The picker's lists fill the members, pods and deviceMembers arrays. The rest of the
            // payload is built exactly as in sendToEveryoneHttp.
            jsonObject.accumulate("members", new JSONArray(selectedMembers));
            jsonObject.accumulate("pods", new JSONArray(selectedPods));
            jsonObject.accumulate("deviceMembers", new JSONArray(selectedDevice));
            jsonObject.accumulate("foreignChatId", UUID.randomUUID().toString());

            if (messageET.getVisibility() == View.VISIBLE && messageET.getText().length() > 0) {
                jsonObject.accumulate("message", messageET.getText().toString());
            } else {
                jsonObject.accumulate("message", "");
            }

            if (attachmentDTOList != null) {
                for (int i = 0; i < attachmentDTOList.size(); i++) {
                    JSONObject attJSONObject = new JSONObject();
                    attJSONObject.accumulate("type", attachmentDTOList.get(i).getType());
                    attJSONObject.accumulate("refId", attachmentDTOList.get(i).getRefId());
                    attArr.put(attJSONObject);
                }

                jsonObject.accumulate("attachments", attArr);
            } else {
                jsonObject.accumulate("attachments", new JSONArray());
            }

            Log.d("CEHCK", jsonObject.toString());

            new HttpController(getApplication(), this, getString(R.string
                    .POST_CREATE_MESSAGE_CONVERSATION_HTTP),
                    HttpRequestCode.CREATE_CONVERSATION_REQUEST_CODE, jsonObject.toString(), true)
                    .execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendImageHttp(String path) {
        // The progress bar is shown and both send buttons are disabled so the post cannot be sent
        // twice during the upload. onError restores the buttons.
        smoothProgressBar.setVisibility(View.VISIBLE);
        disableButtons();
        new ImageHttpController(getApplication(), this, getString(R.string
                .POST_CHAT_IMG_HTTP),
                HttpRequestCode.UPLOAD_CHAT_IMAGE_REQUEST_CODE, ImageHttpController.CHAT_IMAGES, path, true, true)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void sendMediaHttp(String path) {
        smoothProgressBar.setVisibility(View.VISIBLE);
        disableButtons();
        // The visible preview picks the endpoint and request code, with audio checked before
        // video. If neither preview is visible, no upload starts.
        if (audioMessageView.getVisibility() == View.VISIBLE) {
            new MediaHttpController(getApplication(), this, getString(R.string
                    .POST_UPLOAD_AUDIO_HTTP),
                    HttpRequestCode.UPLOAD_CHAT_AUDIO_REQUEST_CODE, MediaHttpController.CHAT_AUDIO, path)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (videoMessageView.getVisibility() == View.VISIBLE) {
            new MediaHttpController(getApplication(), this, getString(R.string
                    .POST_UPLOAD_VIDEO_HTTP),
                    HttpRequestCode.UPLOAD_CHAT_VIDEO_REQUEST_CODE, MediaHttpController.CHAT_VIDEO, path)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void disableButtons() {
        sendToEveryoneBtn.setEnabled(false);
        sendToSelectedBtn.setEnabled(false);
        // The enabled flag and the background change together, so the button's look matches
        // whether it accepts taps.
        sendToEveryoneBtn.setBackground(getDrawable(R.drawable.deactive_grey_btn));
        sendToSelectedBtn.setBackground(getDrawable(R.drawable.deactive_grey_btn));
    }

    private void enableButtons() {
        sendToEveryoneBtn.setEnabled(true);
        sendToSelectedBtn.setEnabled(true);
        sendToEveryoneBtn.setBackground(getDrawable(R.drawable.post_button));
        sendToSelectedBtn.setBackground(getDrawable(R.drawable.post_button));
    }

    // Send text directly; otherwise upload the attached media first
    private void proceedSendEveryone() {
        // The order sets priority: visible, non-empty text is sent directly with no attachments.
        // Otherwise an image preview is uploaded, and otherwise audio or video is uploaded if a
        // path exists. Recipients chosen for an earlier, failed send are dropped.
        selectedMembers = selectedPods = selectedDevices = null;
        if (messageET.getVisibility() == View.VISIBLE
                && messageET.getText().length() > 0) {
            sendToEveryoneHttp(null);
        } else if (imageMessageView.getVisibility() == View.VISIBLE) {
            sendImageHttp(mediaPath);
        } else {
            // With no visible text, no image preview and an empty path, the tap sends nothing.
            if (!mediaPath.isEmpty())
                sendMediaHttp(mediaPath);

        }
    }

    // Same as above, for the recipients chosen in CreateConversationActivity
    private void proceedSendSelection() {
        // This runs only after the picker returns with the three lists already stored, so the
        // upload callbacks route to sendToSelectedHttp. Unlike proceedSendEveryone, it keeps the
        // lists.
        if (messageET.getVisibility() == View.VISIBLE
                && messageET.getText().length() > 0) {

            sendToSelectedHttp(null, selectedMembers, selectedPods, selectedDevices);

        } else if (imageMessageView.getVisibility() == View.VISIBLE) {

            sendImageHttp(mediaPath);
        } else {
            if (!mediaPath.isEmpty())
                sendMediaHttp(mediaPath);
        }
    }

    /*
   * [信息框EditText变化对应按钮可用性]
   * 1. 有内容 enable按钮function
   * 2. 无内容 disable按钮function
   * */
    private TextWatcher messageTW() {
        // Runs after each edit and enables the buttons while there is text or an attachment path.
        // Example: deleting the last character with nothing attached disables them, while with a
        // recording attached they stay enabled.
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (messageET.getText().length() > 0 || !mediaPath.isEmpty()) {
                    enableButtons();
                } else {
                    disableButtons();
                }
            }
        };
    }
}
