/*
 * Shows an existing pod, passed in as POD_DETAILS, for editing: its name, its image and a member
 * list ticked against the contacts fetched from the server. The signed-in user is read as JSON
 * from shared preferences under USER_DATA and compared with the pod owner. Anyone else gets a
 * locked name, a hidden invite row and no image picking. Saving is a chain of requests: a cropped
 * image is uploaded first, the upload response replaces poddto, and only then is the update sent.
 * The update response returns to the caller as UPDATED_POD_OBJECT with RESULT_OK. Contacts are
 * refetched on every onStart, and the first fetch ticks the pod's current members.
 */
package com.project.pod.POD;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.pod.Conversation.UserInvitationActivity;
import com.project.pod.DataModels.PODDTO;
import com.project.pod.DataModels.UserDTO;
import com.project.pod.R;
import com.project.pod.Utilities.Adapters.MemberRVAdapter;
import com.project.pod.Utilities.CropImageActivityUtil;
import com.project.pod.Utilities.GlideUtil;
import com.project.pod.Utilities.GsonUtil;
import com.project.pod.Utilities.Interfaces.HttpResultListener;
import com.project.pod.Utilities.Network.HttpController;
import com.project.pod.Utilities.Network.HttpRequestCode;
import com.project.pod.Utilities.Network.ImageHttpController;
import com.project.pod.Utilities.PODSharedPreferences;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditPodActivity extends AppCompatActivity implements HttpResultListener {
    private CropImageActivityUtil cropImageActivityUtil;
    private static int INVITE_NEW_MEMBERS_REQUEST_CODE = 1788;
    /**
     * Signed-in user, used by the image click so that only the pod owner can start the cropper.
     */
    private UserDTO userDTO;
    private ArrayList<UserDTO> userDTOArrayList = new ArrayList<>();
    /**
     * Pod being edited. It is replaced by the image upload's response so that the update that
     * follows sends the new image value.
     */
    private PODDTO poddto;
    private MemberRVAdapter memberRVAdapter;
    private EditText podNameET;
    private CircleImageView podCIV;
    /**
     * Set only from the crop result. On save it chooses between uploading the image first and
     * updating at once.
     */
    private boolean isImageChanged = false;
    /**
     * Kept as a field because podDetailSetup hides it for non-owners.
     */
    private RelativeLayout inviteRL;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pod);
        init();
    }

    private void init() {
        poddto = getIntent().getParcelableExtra("POD_DETAILS");
        PODSharedPreferences podSharedPreferences = PODSharedPreferences.getInstance(this);
        userDTO = new Gson().fromJson(podSharedPreferences.getStringData("USER_DATA"), new TypeToken<UserDTO>() {
        }.getType());

        RecyclerView memberRV = findViewById(R.id.edit_pod_rv);
        podNameET = findViewById(R.id.edit_pod_name_et);
        podCIV = findViewById(R.id.edit_pod_civ);
        Button savePodBtn = findViewById(R.id.edit_pod_btn);
        ImageButton backBtn = findViewById(R.id.edit_pod_back_ib);
        inviteRL = findViewById(R.id.edit_pod_invite_rl);

        cropImageActivityUtil = new CropImageActivityUtil(this, podCIV);
        memberRVAdapter = new MemberRVAdapter(this, null);
        memberRV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        memberRV.setAdapter(memberRVAdapter);

        // Must come after the views and the adapter above are assigned. It fills the name and
        // image, and for non-owners it switches the adapter and the invite row to read-only.
        podDetailSetup(poddto);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        podCIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks from anyone but the owner are ignored, so only the owner can change the
                // image.
                if(poddto.getOwner().equals(userDTO.get_id())) {
                    cropImageActivityUtil.initCropActivity();
                }
            }
        });

        savePodBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkEditPodInput()) {
                    // With a cropped image, save runs the upload, and onSuccess then sends the
                    // update using the id from the upload response. Without one, the update is
                    // sent straight away.
                    if(isImageChanged) {
                        uploadPodImageHttp();
                    }
                    else{
                        updatePodHttp(poddto.get_id());
                    }
                }
            }
        });

        inviteRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), UserInvitationActivity.class);
                startActivityForResult(intent, INVITE_NEW_MEMBERS_REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from the cropper and the invitation screen.
        // onSuccess tells the first fetch from later ones by whether the list was still empty.
        getAllContactHttp();
    }

    @Override
    public void onSuccess(String result, int requestCode, String message) {
        if (requestCode == HttpRequestCode.UPDATE_POD_REQUEST_CODE) {
            // The server's message is shown and the updated pod is handed back to the caller.
            Toast.makeText(EditPodActivity.this, message, Toast.LENGTH_SHORT).show();
            Gson gson = new Gson();
            PODDTO updatedPod = gson.fromJson(result, new TypeToken<PODDTO>() {
            }.getType());
            Intent intent = new Intent();
            intent.putExtra("UPDATED_POD_OBJECT", updatedPod);
            setResult(RESULT_OK, intent);
            finish();
        }
        else if (requestCode == HttpRequestCode.GET_ALL_POD_USERS_REQUEST_CODE) {
            // The first fetch fills an empty list; a later one (on a return from the cropper or the
            // invitation screen) keeps the selection made so far, which may not be saved yet.
            boolean isFirstFetch = userDTOArrayList.isEmpty();
            // Read before the clear below, or the selection would be lost. If the first response
            // is empty the list stays empty, so the next fetch also counts as first.
            ArrayList<String> selectedIDs = selectedContactIds();
            userDTOArrayList.clear();
            GsonUtil.toList(result, new TypeToken<ArrayList<UserDTO>>(){}.getType(), userDTOArrayList);
            memberRVAdapter.setMemberList(userDTOArrayList);
            // Must follow setMemberList, because the fresh list carries no selection. On the first
            // fetch the current pod members are marked here and the adapter is refreshed.
            if (isFirstFetch) {
                setSelectedMembers(userDTOArrayList);
            } else {
                memberRVAdapter.setSelectedMemberList(selectedIDs, new ArrayList<String>());
            }
        }
        else if (requestCode == HttpRequestCode.UPLOAD_POD_IMAGE_REQUEST_CODE) {
            Gson gson = new Gson();
            // The upload response becomes poddto, so updatePodHttp sends its id and its image
            // value. The update starts only after the upload succeeds.
            poddto = gson.fromJson(result, new TypeToken<PODDTO>() {
            }.getType());
            updatePodHttp(poddto.get_id());
        }
    }

    @Override
    public void onError(String result, int requestCode, String message) {
        // A failed upload shows the message and sends no update. isImageChanged stays set, so the
        // next save tries the upload again.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK from the invitation screen refetches the contacts; any other result code leaves
        // the list alone.
        if (requestCode == INVITE_NEW_MEMBERS_REQUEST_CODE && resultCode==RESULT_OK) {
            getAllContactHttp();
        }
        // result of the image crop activity
        else if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            cropImageActivityUtil.getCropActivityResult(resultCode, data);
            // A cancelled crop leaves no image to upload.
            isImageChanged = cropImageActivityUtil.getImgUri() != null;
        }
    }

    private void uploadPodImageHttp() {
        // Uploads the cropped file to the URL formed by appending the pod id. It relies on
        // getImgUri being non-null, which isImageChanged ensured. It runs on AsyncTask's thread
        // pool executor.
        new ImageHttpController(getApplication(),
                this,
                getString(R.string.POST_UPLOAD_POD_IMAGE_HTTP).concat(poddto.get_id()),
                HttpRequestCode.UPLOAD_POD_IMAGE_REQUEST_CODE,
                ImageHttpController.POD_IMAGE,
                cropImageActivityUtil.getImgUri().getPath(),
                true,
                true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void updatePodHttp(String podId) {
        try {
            ArrayList<String> mIDList = selectedContactIds();

            JSONObject jsonObject = new JSONObject();
            // Body sent: {"name", "image", "members", "deviceMembers": []}. "image" carries
            // poddto's current value, which is the uploaded one after an image change, and
            // "members" holds the ids ticked right now.
            jsonObject.accumulate("name", podNameET.getText().toString());
            jsonObject.accumulate("image", poddto.getImage());
            jsonObject.accumulate("members", new JSONArray(mIDList));
            jsonObject.accumulate("deviceMembers", new JSONArray());

            // The pod id is appended to the update URL string.
            new HttpController(getApplication(),
                    this,
                    getString(R.string.PUT_UPDATE_POD_HTTP) + podId,
                    HttpRequestCode.UPDATE_POD_REQUEST_CODE,
                    jsonObject.toString(),
                    1,
                    true)
                    .execute();
        } catch (Exception e) {
            // A JSON failure is only logged. Nothing is sent and no message is shown.
            e.printStackTrace();
        }
    }

    private boolean checkEditPodInput(){
        // Same rules as creating: both checks always run, so both messages can appear, and true
        // means a non-empty name with at least one ticked contact. A list not yet loaded fails the
        // second check.
        boolean isValid = true;
        if (TextUtils.isEmpty(podNameET.getText().toString())) {
            Toast.makeText(this, getString(R.string.create_pod_error_1), Toast.LENGTH_SHORT).show();
            isValid = false;
        }
        int counter=0;
        if(userDTOArrayList!=null) {
            for (int i = 0; i < userDTOArrayList.size(); i++) {
                if (userDTOArrayList.get(i).isSelected()) {
                    counter++;
                }
            }
        }
        if(counter<1){
            Toast.makeText(this, getString(R.string.create_pod_error_2), Toast.LENGTH_SHORT).show();
            isValid = false;
        }
        return isValid;
    }

    private void podDetailSetup(PODDTO poddto) {
        // The parameter is the poddto field passed from init, so the form shows the pod as
        // received.
        podNameET.setText(poddto.getName());
        new GlideUtil(this).setImageToCIV(poddto.getImage(), podCIV);

        PODSharedPreferences podSharedPreferences = PODSharedPreferences.getInstance(this);
        // Reads the signed-in user again into a local that hides the field of the same name.
        UserDTO userDTO = new Gson().fromJson(podSharedPreferences.getStringData("USER_DATA"), new TypeToken<UserDTO>() {
        }.getType());

        // For anyone but the owner, the invite row is hidden but keeps its space (INVISIBLE), the
        // name is locked and the adapter is told the user is not the owner.
        if (!poddto.getOwner().equals(userDTO.get_id())){
            inviteRL.setVisibility(View.INVISIBLE);
            podNameET.setEnabled(false);
            memberRVAdapter.setOwner(false);
        }
    }

    private void setSelectedMembers(List<UserDTO> userDTOList) {
        String id;
        // Ticks each contact whose id appears among the pod's member ids and never unticks one.
        // Example: members [u1, u3] with contacts [u1, u2, u3] tick u1 and u3 and leave u2. Member
        // ids with no matching contact are skipped. The work grows with contacts times members.
        for (int j = 0; j < userDTOList.size(); j++) {
            for (int i = 0; i < poddto.getMembers().size(); i++) {
                id = poddto.getMembers().get(i);
                if (userDTOList.get(j).get_id().equals(id)) {
                    userDTOList.get(j).setSelected(true);
                }
            }
        }
        // The adapter has to redraw because the flags were changed on the entries directly.
        memberRVAdapter.notifyDataSetChanged();
    }

    private void getAllContactHttp(){
        // Unlike the create screen, this fetch uses AsyncTask's thread pool executor instead of
        // execute(), so it does not queue behind tasks on the serial executor.
        new HttpController(getApplication(),
                this,
                getString(R.string.GET_RETRIEVE_ACTIVE_CONTACTS_HTTP),
                HttpRequestCode.GET_ALL_POD_USERS_REQUEST_CODE,
                2,
                true)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The ids of the contacts ticked in the list.
     */
    private ArrayList<String> selectedContactIds() {
        // Used both to keep the selection across refetches and as the member ids in the update
        // body. Ids come out in list order, and the result is empty when nothing is ticked.
        ArrayList<String> ids = new ArrayList<>();
        for (UserDTO userDTO : userDTOArrayList) {
            if (userDTO.isSelected()) {
                ids.add(userDTO.get_id());
            }
        }
        return ids;
    }
}
