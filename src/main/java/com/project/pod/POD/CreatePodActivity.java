/*
 * Lets the user name a new pod, pick members from a contact list fetched from the server and
 * optionally crop an image, then creates the pod on the server. Contacts are fetched on every
 * onStart and again after the invitation screen returns OK. Each fetch refills userDTOArrayList,
 * and the isSelected flags of its entries decide both validation and the member ids sent. Creating
 * is a chain of requests. The create response carries the new pod, and if an image was cropped its
 * id is used for the image upload. Only then does the screen return the pod as POD_OBJECT with
 * RESULT_OK.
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
import com.project.pod.Utilities.GsonUtil;
import com.project.pod.Utilities.Interfaces.HttpResultListener;
import com.project.pod.Utilities.Network.HttpController;
import com.project.pod.Utilities.Network.HttpRequestCode;
import com.project.pod.Utilities.Network.ImageHttpController;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatePodActivity extends AppCompatActivity implements HttpResultListener {

    private CropImageActivityUtil cropImageActivityUtil;
    private EditText podNameET;
    /**
     * Request code that onActivityResult uses to tell the invitation screen's result apart from
     * the crop result.
     */
    private static int INVITE_NEW_MEMBERS_REQUEST_CODE = 1788;
    /**
     * Set only from the crop result. When true, a successful create is followed by the image
     * upload instead of finishing at once.
     */
    private boolean isImageChanged = false;
    private MemberRVAdapter memberRVAdapter;
    /**
     * Contacts from the latest fetch. The user's selection is read back from the isSelected flags
     * of these entries.
     */
    private ArrayList<UserDTO> userDTOArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pod);
        init();
    }

    private void init(){
        RecyclerView memberRV = findViewById(R.id.create_pod_rv);
        podNameET = findViewById(R.id.create_pod_name_et);
        CircleImageView podIV =findViewById(R.id.create_pod_civ);
        RelativeLayout inviteRL = findViewById(R.id.create_pod_invite_rl);
        Button createPodBtn = findViewById(R.id.create_pod_btn);
        ImageButton backBtn = findViewById(R.id.create_pod_back_ib);

        // Binds the cropper helper to the pod image view; the path of its image URI is the file
        // uploaded after creation.
        cropImageActivityUtil = new CropImageActivityUtil(this, podIV);
        memberRVAdapter = new MemberRVAdapter(this, null);
        memberRV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        memberRV.setAdapter(memberRVAdapter);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        createPodBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless the name and at least one ticked contact pass the check.
                if(checkCreatePodInput()) {
                    createPodHttp();
                }
            }
        });

        inviteRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), UserInvitationActivity.class);
                // An OK result from this screen triggers a fresh contact fetch in
                // onActivityResult.
                startActivityForResult(intent, INVITE_NEW_MEMBERS_REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK from the invitation screen refetches the contacts; any other result code leaves
        // the list as it is.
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

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from the cropper and the invitation screen, so
        // the list is fetched again each time the screen comes back.
        getAllContactHttp();
    }

    @Override
    public void onSuccess(String result, int requestCode, String message) {
        if (requestCode == HttpRequestCode.CREATE_POD_REQUEST_CODE) {
            // Create succeeded: the server's message is shown and the response is parsed into the
            // new pod.
            Toast.makeText(CreatePodActivity.this, message, Toast.LENGTH_SHORT).show();
            Gson gson = new Gson();
            PODDTO poddto = gson.fromJson(result, new TypeToken<PODDTO>() {
            }.getType());

            // Without a cropped image the new pod is returned at once. Otherwise the screen stays
            // open until the upload, keyed by the new pod's id, succeeds.
            if(!isImageChanged){
                Intent intent = new Intent();
                intent.putExtra("POD_OBJECT", poddto);
                setResult(RESULT_OK, intent);
                finish();
            }
            else{
                uploadPodImageHttp(poddto.get_id());
            }
        } else if (requestCode == HttpRequestCode.GET_ALL_POD_USERS_REQUEST_CODE) {
            // Cleared first so repeated fetches replace the list instead of appending to it. The
            // contacts picked in the old list are picked again in the new one, so a return from the
            // cropper or the invitation screen keeps the selection.
            ArrayList<String> selectedIDs = selectedContactIds();
            // selectedIDs has to be read above, before this clear, or it would always come back
            // empty. Example: with B ticked in [A, B, C], a refetch returning [A, B, C, D] ends
            // with only B ticked again.
            userDTOArrayList.clear();
            GsonUtil.toList(result, new TypeToken<ArrayList<UserDTO>>(){}.getType(), userDTOArrayList);
            memberRVAdapter.setMemberList(userDTOArrayList);
            memberRVAdapter.setSelectedMemberList(selectedIDs, new ArrayList<String>());
        }
        else if (requestCode == HttpRequestCode.UPLOAD_POD_IMAGE_REQUEST_CODE) {
            // The upload response is parsed as the pod and returned, so the caller gets the
            // server's copy after the image change.
            Gson gson = new Gson();
            PODDTO poddto = gson.fromJson(result, new TypeToken<PODDTO>() {
            }.getType());

            Intent intent = new Intent();
            intent.putExtra("POD_OBJECT", poddto);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onError(String result, int requestCode, String message) {
        // A failure of any request only shows the server message. The screen stays open and
        // nothing is retried.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void getAllUsersHttp(){
        new HttpController(getApplication(),
                this,
                getString(R.string.GET_ALL_USERS_HTTP),
                HttpRequestCode.GET_ALL_USERS_REQUEST_CODE,
                2,
                true)
                .execute();
    }

    private void getAllContactHttp(){
        // Fetches the contact list; its response is handled under GET_ALL_POD_USERS_REQUEST_CODE
        // in onSuccess.
        new HttpController(getApplication(),
                this,
                getString(R.string.GET_RETRIEVE_ACTIVE_CONTACTS_HTTP),
                HttpRequestCode.GET_ALL_POD_USERS_REQUEST_CODE,
                2,
                true)
                .execute();
    }

    private void createPodHttp(){
        try {
            ArrayList<String> mIDList = selectedContactIds();

            JSONObject jsonObject = new JSONObject();
            // Body sent: {"name": the typed name, "members": the ticked contact ids,
            // "deviceMembers": []}. accumulate acts as put here because each key is new.
            jsonObject.accumulate("name", podNameET.getText().toString());
            jsonObject.accumulate("members", new JSONArray(mIDList));
            jsonObject.accumulate("deviceMembers", new JSONArray());

            new HttpController(getApplication(),
                    this,
                    getString(R.string.POST_CREATE_POD_HTTP),
                    HttpRequestCode.CREATE_POD_REQUEST_CODE,
                    jsonObject.toString(),
                    true)
                    .execute();
        } catch (Exception e) {
            // A JSON failure is only logged. No request is sent and the user sees nothing.
            e.printStackTrace();
        }
    }

    private void uploadPodImageHttp(String id) {
        // The target URL is the upload base string with the new pod id appended. The call relies
        // on a cropped image URI existing, which isImageChanged ensured before this point. It runs
        // on AsyncTask's thread pool executor rather than the default serial one.
        new ImageHttpController(getApplication(),
                this,
                getString(R.string.POST_UPLOAD_POD_IMAGE_HTTP).concat(id),
                HttpRequestCode.UPLOAD_POD_IMAGE_REQUEST_CODE,
                ImageHttpController.POD_IMAGE,
                cropImageActivityUtil.getImgUri().getPath(),
                true,
                true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns true only when the name is non-empty and at least one contact is selected. Both
     * checks always run, so both messages can show at once.
     */
    private boolean checkCreatePodInput(){
        boolean isValid = true;
        if (TextUtils.isEmpty(podNameET.getText().toString())) {
            Toast.makeText(this, getString(R.string.create_pod_error_1), Toast.LENGTH_SHORT).show();
            isValid = false;
        }
        // An empty list, such as before the first contact fetch returns, counts zero and fails
        // this check.
        int counter=0;
        for(int i=0;i<userDTOArrayList.size();i++){
            if(userDTOArrayList.get(i).isSelected()){
                counter++;
            }
        }
        if(counter<1){
            Toast.makeText(this, getString(R.string.create_pod_error_2), Toast.LENGTH_SHORT).show();
            isValid = false;
        }
        return isValid;
    }

    /**
     * The ids of the contacts ticked in the list.
     */
    private ArrayList<String> selectedContactIds() {
        // Ids come out in list order. An unloaded list or a list with nothing ticked gives an
        // empty result.
        ArrayList<String> ids = new ArrayList<>();
        for (UserDTO userDTO : userDTOArrayList) {
            if (userDTO.isSelected()) {
                ids.add(userDTO.get_id());
            }
        }
        return ids;
    }
}
