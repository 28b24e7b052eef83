/*
 * Builds and runs the conversation settings sheet, which DialogPlus shows from the top of the
 * screen. isOwner picks the layout: the owner layout can rename, change the image, edit members
 * and delete, while the member layout can only view and leave. The caller creates it with the
 * conversation details and then pushes pod and member lists in through the public setters. Those
 * setters fill the recycler adapters and the id lists that later form the update body. Every
 * network action reports to the one shared HttpResultListener and is told apart by its request
 * code. Save uploads the cropped image when setImageChanged(true) was called, and otherwise sends
 * the full update built from the fields collected here.
 */
package com.project.pod.Dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ViewHolder;
import com.project.pod.Conversation.ConversationActivity;
import com.project.pod.Conversation.EditConversationActivity;
import com.project.pod.DataModels.ConversationDetailDTO;
import com.project.pod.DataModels.ConversationPodDTO;
import com.project.pod.DataModels.UserDTO;
import com.project.pod.R;
import com.project.pod.Utilities.Adapters.ConversationMemberRVAdapter;
import com.project.pod.Utilities.Adapters.ConversationPodRVAdapter;
import com.project.pod.Utilities.CropImageActivityUtil;
import com.project.pod.Utilities.GlideUtil;
import com.project.pod.Utilities.Interfaces.HttpResultListener;
import com.project.pod.Utilities.Network.HttpController;
import com.project.pod.Utilities.Network.HttpRequestCode;
import com.project.pod.Utilities.Network.ImageHttpController;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationSettingDialog {

    private Activity activity;
    private DialogPlus dialogPlus;
    /**
     * Set once in the constructor; it decides which layout is inflated and which views get bound,
     * so owner-only views such as saveBtn are never assigned in the member layout.
     */
    private boolean isOwner;
    /**
     * Receives the results of every request started here (leave, delete, image upload, update);
     * the request code given to each controller tells them apart.
     */
    private HttpResultListener listener;
    private ConversationMemberRVAdapter memberRVAdapter;
    private ConversationPodRVAdapter podRVAdapter;
    private ExpandableLayout podEL;
    private ImageView podArrow;
    private ExpandableLayout memberEL;
    private ImageView memberArrow;
    private String conversationId;
    /**
     * Owned by the caller; this class only makes it visible when a request starts.
     */
    private SmoothProgressBar progressBar;
    private ConversationDetailDTO conversationDetailDTO;
    /**
     * Created anew on each tap of the image preview; the upload reads the cropped file path from
     * it, so a preview tap must come before any upload.
     */
    private CropImageActivityUtil cropImageActivityUtil;

    // save
    private ArrayList<String> memberIds = new ArrayList<>();
    /**
     * Sent as the pods array and handed to the edit screen; rebuilt by setPoddtoList.
     */
    private ArrayList<String> podIds = new ArrayList<>();
    /**
     * Rebuilt by setDeviceMemberIds, sent as deviceMembers and handed to the edit screen.
     */
    private ArrayList<String> deviceMemberIds = new ArrayList<>();
    /**
     * Rebuilt together with the displayed member list by setCombineIdsList.
     */
    private ArrayList<String> combineIdsList = new ArrayList<>();
    /**
     * Read from the name field only when save is tapped; updateConversationHttp uses it, so it
     * stays null until then.
     */
    private String conversationName;
    /**
     * Starts as the image from the details and is replaced through setConversationImageId; it is
     * sent as image in the update.
     */
    private String conversationImageId;
    /**
     * Set from outside through setImageChanged; it switches save between uploading the image and
     * sending the update, and keeps the save button visible in the name watcher.
     */
    private boolean isImageChanged = false;
    private Button saveBtn;

    public ConversationSettingDialog(Activity activity, ConversationDetailDTO conversationDetailDTO, String conversationId, boolean isOwner, HttpResultListener listener, SmoothProgressBar progressBar) {
        this.activity = activity;
        this.isOwner = isOwner;
        this.listener = listener;
        this.progressBar = progressBar;
        this.conversationId = conversationId;
        this.conversationDetailDTO = conversationDetailDTO;
        conversationImageId = conversationDetailDTO.getImage();
        // The dialog is built right away, so show() works as soon as the constructor returns.
        initDialog();
    }

    /**
     * Inflates the layout that matches isOwner, then binds views on the holder view, which exists
     * only after DialogPlus has created the dialog.
     */
    private void initDialog() {
        DialogPlusBuilder dialogPlusBuilder = DialogPlus.newDialog(activity);
        dialogPlusBuilder.setGravity(Gravity.TOP);
        dialogPlusBuilder.setPadding(40, 30, 40, 30);
        if (isOwner) {
            dialogPlusBuilder.setContentHolder(new ViewHolder(ownerView()));
        } else {
            dialogPlusBuilder.setContentHolder(new ViewHolder(memberView()));
        }
        dialogPlus = dialogPlusBuilder.create();
        if (isOwner) {
            initOwnerViews(dialogPlus.getHolderView());
        } else {
            initMemberViews(dialogPlus.getHolderView());
        }
    }

    public void show() {
        dialogPlus.show();
    }

    public void dismiss() {
        dialogPlus.dismiss();
    }

    private View ownerView() {
        return LayoutInflater.from(activity).inflate(R.layout.dialog_conversation_owner, null, false);
    }

    private View memberView() {
        return LayoutInflater.from(activity).inflate(R.layout.dialog_conversation_member, null, false);
    }

    private void initOwnerViews(View view) {
        ImageView closeBtn = view.findViewById(R.id.conversation_owner_close_iv);
        TextView editBtn = view.findViewById(R.id.conversation_owner_edit_tv);
        final TextView nameTv = view.findViewById(R.id.conversation_owner_name_tv);
        final EditText conversationNameET = view.findViewById(R.id.conversation_owner_name_et);
        CircleImageView avatarCiv = view.findViewById(R.id.conversation_owner_civ);
        final CircleImageView previewCiv = view.findViewById(R.id.conversation_owner_image_civ);
        TextView deleteBtn = view.findViewById(R.id.conversation_owner_delete_tv);
        saveBtn = view.findViewById(R.id.conversation_owner_save_btn);
        RelativeLayout podRl = view.findViewById(R.id.conversation_owner_pod_rl);
        RecyclerView podRv = view.findViewById(R.id.conversation_owner_pod_rv);
        podArrow = view.findViewById(R.id.conversation_owner_pod_arrow_iv);
        podEL = view.findViewById(R.id.conversation_owner_pod_el);
        RelativeLayout userRl = view.findViewById(R.id.conversation_owner_user_rl);
        RecyclerView userRv = view.findViewById(R.id.conversation_owner_user_rv);
        memberArrow = view.findViewById(R.id.conversation_owner_user_arrow_iv);
        memberEL = view.findViewById(R.id.conversation_owner_user_el);

        // init recycler view
        memberRVAdapter = new ConversationMemberRVAdapter(activity, null);
        userRv.setAdapter(memberRVAdapter);
        userRv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        podRVAdapter = new ConversationPodRVAdapter(activity, null);
        podRv.setAdapter(podRVAdapter);
        podRv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        // init expandable layout
        initExpandableLayout(podRl, userRl, podArrow, memberArrow, podEL, memberEL);

        // The watcher is attached before the name is filled in below, so that setText already runs
        // it; the text then equals the name or the system name, and with no image change the save
        // button starts hidden.
        conversationNameET.addTextChangedListener(conversationNameTextWatcher());

        // init views
        if (!conversationDetailDTO.getName().isEmpty()) {
            // An empty custom name falls back to the system name for both the title and the
            // editable field.
            nameTv.setText(conversationDetailDTO.getName());
            conversationNameET.setText(conversationDetailDTO.getName());
        } else {
            nameTv.setText(conversationDetailDTO.getSysName());
            conversationNameET.setText(conversationDetailDTO.getSysName());
        }
        new GlideUtil(activity).setImageToCIV(conversationDetailDTO.getImage(), avatarCiv);
        new GlideUtil(activity).setImageToCIV(conversationDetailDTO.getImage(), previewCiv);

        previewCiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap makes a new crop helper and hands it the tapped preview view;
                // getCropImageActivityUtil lets the hosting activity reach it.
                cropImageActivityUtil = new CropImageActivityUtil(activity, (CircleImageView) view);
                cropImageActivityUtil.initCropActivity();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed name is read at tap time. With an image change pending, this branch
                // starts only the upload and does not send the update request.
                conversationName = conversationNameET.getText().toString();
                if (isImageChanged) {
                    uploadConversationImageHttp();
                } else {
                    updateConversationHttp();
                }
            }
        });

        // delete button
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete request is built now but runs only if the user confirms in
                // DeleteConversationDialog, which shows its own progress dialog instead of
                // progressBar.
                DeleteConversationDialog deleteConversationDialog = new DeleteConversationDialog(view.getContext(), deleteConversationHttp());
                deleteConversationDialog.show();
            }
        });

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current name, the details and the three id lists to
                // EditConversationActivity; its result returns to the hosting activity under
                // UPDATE_MEMBER_LIST.
                Intent intent = new Intent(v.getContext(), EditConversationActivity.class);
                intent.putExtra("CONVERSATION_NAME", conversationNameET.getText().toString());
                intent.putExtra("CONVERSATION_ID", conversationId);
                intent.putExtra("CONVERSATION_DETAIL", conversationDetailDTO);
                intent.putExtra("POD_IDS", podIds);
                intent.putExtra("MEMBER_IDS", memberIds);
                intent.putExtra("DEVICE_IDS", deviceMemberIds);
                activity.startActivityForResult(intent, ConversationActivity.UPDATE_MEMBER_LIST);
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPlus.dismiss();
            }
        });
    }

    /**
     * Binds the member layout: read-only name and image, the same collapsible lists, and the leave
     * and close actions; it has no name field and no save button.
     */
    private void initMemberViews(View view) {
        ImageView closeBtn = view.findViewById(R.id.conversation_member_close_iv);
        TextView nameTv = view.findViewById(R.id.conversation_member_name_tv);
        CircleImageView avatarCiv = view.findViewById(R.id.conversation_member_civ);
        TextView quitBtn = view.findViewById(R.id.conversation_member_quit_tv);
        RelativeLayout podRl = view.findViewById(R.id.conversation_member_pod_rl);
        RecyclerView podRv = view.findViewById(R.id.conversation_member_pod_rv);
        podArrow = view.findViewById(R.id.conversation_member_pod_arrow_iv);
        podEL = view.findViewById(R.id.conversation_member_pod_el);
        RelativeLayout userRl = view.findViewById(R.id.conversation_member_user_rl);
        RecyclerView userRv = view.findViewById(R.id.conversation_member_user_rv);
        memberArrow = view.findViewById(R.id.conversation_member_user_arrow_iv);
        memberEL = view.findViewById(R.id.conversation_member_user_el);
        memberRVAdapter = new ConversationMemberRVAdapter(activity, null);
        userRv.setAdapter(memberRVAdapter);
        userRv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        podRVAdapter = new ConversationPodRVAdapter(activity, null);
        podRv.setAdapter(podRVAdapter);
        podRv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));


        // init expandable layout
        initExpandableLayout(podRl, userRl, podArrow, memberArrow, podEL, memberEL);

        // init views
        if (!conversationDetailDTO.getName().isEmpty()) {
            // Same fallback to the system name as in the owner view.
            nameTv.setText(conversationDetailDTO.getName());
        } else {
            nameTv.setText(conversationDetailDTO.getSysName());
        }
        new GlideUtil(activity).setImageToCIV(conversationDetailDTO.getImage(), avatarCiv);

        quitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving starts at once, with no confirmation step.
                leaveConversationHttp();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPlus.dismiss();
            }
        });
    }

    /**
     * Each header row toggles its own section and then turns its arrow to match the state read
     * after the toggle.
     */
    private void initExpandableLayout(RelativeLayout podRl, RelativeLayout userRl, final ImageView podBtn, final ImageView memberBtn, final ExpandableLayout podEL, final ExpandableLayout memberEL) {
        podRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (podEL.isExpanded()) {
                    podEL.collapse();
                } else {
                    podEL.expand();
                }
                animateArrow(podEL.isExpanded(), podBtn);
            }
        });
        userRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (memberEL.isExpanded()) {
                    memberEL.collapse();
                } else {
                    memberEL.expand();
                }
                animateArrow(memberEL.isExpanded(), memberBtn);
            }
        });
    }

    /**
     * Rotation is absolute, 90 degrees when expanded and 0 when collapsed, so calling it again
     * with the same state leaves the arrow where it is.
     */
    private void animateArrow(boolean isExpanded, ImageView img) {
        if (isExpanded) {
            img.animate().rotation(90).start();
        } else {
            img.animate().rotation(0).start();
        }
    }

    /**
     * Returns null until the image preview has been tapped.
     */
    public CropImageActivityUtil getCropImageActivityUtil() {
        return cropImageActivityUtil;
    }

    /**
     * Rebuilds podIds, shows the list and opens the pod section when the list has entries; an
     * empty list leaves the section as it was.
     */
    public void setPoddtoList(List<ConversationPodDTO> podDTOList) {
        podIds.clear();
        for (ConversationPodDTO conversationPodDTO : podDTOList) {
            podIds.add(conversationPodDTO.get_id());
        }
        podRVAdapter.setPoddtoList(podDTOList);
        podRVAdapter.notifyDataSetChanged();
        if (podDTOList.size() != 0) {
            setELexpand(podEL, true, podArrow);
        }
    }

    /**
     * Only records the member ids that are sent in the update and passed to the edit screen; the
     * displayed member list comes from setCombineIdsList.
     */
    public void setMemberdtoList(List<UserDTO> userDTOList) {
        memberIds.clear();
        for (UserDTO userDTO : userDTOList) {
            memberIds.add(userDTO.get_id());
        }
    }

    /**
     * Fills the displayed member list and combineIdsList from the same users, and opens the member
     * section when the list is not empty.
     */
    public void setCombineIdsList(List<UserDTO> userDTOList) {
        combineIdsList.clear();
        for (UserDTO userDTO : userDTOList) {
            combineIdsList.add(userDTO.get_id());
        }
        memberRVAdapter.setMemberList(userDTOList);
        memberRVAdapter.notifyDataSetChanged();
        if (userDTOList.size() != 0) {
            setELexpand(memberEL, true, memberArrow);
        }
    }

    /**
     * Records device member ids for the deviceMembers field and the edit screen; nothing is
     * displayed for them here.
     */
    public void setDeviceMemberIds(List<UserDTO> userDTOList) {
        this.deviceMemberIds.clear();
        for (UserDTO userDTO : userDTOList) {
            this.deviceMemberIds.add(userDTO.get_id());
        }
    }

    /**
     * Forces a section into the given state and turns the arrow first; unlike the header toggle,
     * it does not read the current state.
     */
    private void setELexpand(ExpandableLayout expandableLayout, boolean isExpand, ImageView arrow) {
        animateArrow(isExpand, arrow);
        if (isExpand) {
            expandableLayout.expand();
        } else {
            expandableLayout.collapse();
        }
    }

    /**
     * The URL is the base string, then the conversation id, then /leave. The thread pool executor
     * runs the task in parallel instead of on AsyncTask's serial queue.
     */
    private void leaveConversationHttp() {
        progressBar.setVisibility(View.VISIBLE);
        HttpController leaveConversationHttp = new HttpController(activity.getApplication(), listener,
                activity.getString(R.string.PUT_LEAVE_CONVERSATION_HTTP).concat(conversationId).concat("/leave"),
                HttpRequestCode.LEAVE_CONVERSATION_REQUEST_CODE, 1, true);
        leaveConversationHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns an unstarted controller so that the confirmation dialog decides whether it runs; as
     * an AsyncTask it can be executed only once.
     */
    private HttpController deleteConversationHttp() {
        return new HttpController(activity.getApplication(), listener,
                activity.getString(R.string.DELETE_CONVERSATION_HTTP).concat(conversationId),
                HttpRequestCode.DELETE_CONVERSATION_REQUEST_CODE, -1, true);
    }

    /**
     * Posts the cropped image file to the upload URL for this conversation; this needs
     * cropImageActivityUtil and its image URI, so a preview tap and crop must come first.
     */
    private void uploadConversationImageHttp() {
        progressBar.setVisibility(View.VISIBLE);
        ImageHttpController imageHttpController = new ImageHttpController(activity.getApplication(), listener,
                activity.getString(R.string.POST_UPLOAD_CONVERSATION_IMAGE_HTTP).concat(conversationId),
                HttpRequestCode.UPLOAD_CONVERSATION_IMAGE_REQUEST_CODE, ImageHttpController.CONVERSATION_IMAGE,
                cropImageActivityUtil.getImgUri().getPath(), true, true);
        imageHttpController.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the full conversation state as one JSON body; it expects conversationName to have been
     * set by the save tap.
     */
    public void updateConversationHttp() {
        progressBar.setVisibility(View.VISIBLE);
        JSONObject bodyParams = new JSONObject();
        String postName = "";
        // The name is sent only when it differs from the system name and is not empty; otherwise
        // an empty name goes out. For example, leaving the field at the system name sends name as
        // "".
        if (!conversationName.equals(conversationDetailDTO.getSysName()) && !conversationName.isEmpty()) {
            postName = conversationName;
        }
        try {
            // Each key is new to this object, so accumulate stores plain values here and not
            // arrays.
            bodyParams.accumulate("name", postName);
            bodyParams.accumulate("image", conversationImageId);
            // The id lists become JSON arrays as they stand at this moment; an empty list becomes
            // an empty array.
            bodyParams.accumulate("members", new JSONArray(memberIds));
            bodyParams.accumulate("deviceMembers", new JSONArray(deviceMemberIds));
            bodyParams.accumulate("pods", new JSONArray(podIds));
            Log.d("CHECK_UPDATE", bodyParams.toString());
            HttpController updateHttp = new HttpController(activity.getApplication(), listener,
                    activity.getString(R.string.PUT_UPDATE_CONVERSATION_HTTP).concat(conversationId),
                    HttpRequestCode.UPDATE_CONVERSATION_DETAIL_REQUEST_CODE, bodyParams.toString(), 1, true);
            updateHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GONE takes the button out of the layout instead of only hiding it; saveBtn is bound only in
     * the owner layout.
     */
    public void setSaveButtonVisibility(boolean isVisible) {
        if (isVisible) {
            saveBtn.setVisibility(View.VISIBLE);
        } else {
            saveBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Does not update the save button by itself; the new value takes effect on the next name
     * change or save tap.
     */
    public void setImageChanged(boolean imageChanged) {
        isImageChanged = imageChanged;
    }

    /**
     * Replaces the image id that the next updateConversationHttp call sends.
     */
    public void setConversationImageId(String conversationImageId) {
        this.conversationImageId = conversationImageId;
    }

    private TextWatcher conversationNameTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Save is hidden only while the text equals the system name or the custom name and
                // no image change is pending. For example, when the custom name is empty, clearing
                // the field matches it and hides save, while typing any other text shows it.
                if ((s.toString().equals(conversationDetailDTO.getSysName()) || s.toString().equals(conversationDetailDTO.getName())) && !isImageChanged) {
                    setSaveButtonVisibility(false);
                } else {
                    setSaveButtonVisibility(true);
                }
            }
        };
    }
}
