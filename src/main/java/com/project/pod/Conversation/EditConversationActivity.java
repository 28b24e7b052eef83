/*
 * Edits an existing conversation's membership. It seeds the chosen pod, member and device-member
 * ids from the launching intent, loads all contacts and pods from the server, and lets the user
 * change which of them are selected before sending the update. Every network call goes through
 * HttpController with this activity as listener, and onSuccess routes each reply by its request
 * code. Pods flow from the server into the PodViewModel store, then through a LiveData observer to
 * the pod adapter, so pod edits, creations and deletions only touch the store and the list redraws
 * itself. Pressing the update button first rebuilds the three id lists from the adapters and then
 * sends them; on success the activity finishes with RESULT_OK.
 */
package com.project.pod.Conversation;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.pod.DataModels.ConversationDetailDTO;
import com.project.pod.DataModels.PODDTO;
import com.project.pod.DataModels.UserDTO;
import com.project.pod.POD.CreatePodActivity;
import com.project.pod.POD.EditPodActivity;
import com.project.pod.R;
import com.project.pod.Utilities.Adapters.MemberRVAdapter;
import com.project.pod.Utilities.Adapters.PODRVAdapter;
import com.project.pod.Utilities.GsonUtil;
import com.project.pod.Utilities.Interfaces.HttpResultListener;
import com.project.pod.Utilities.Interfaces.OnDeleteActionListener;
import com.project.pod.Utilities.Interfaces.OnItemActionListener;
import com.project.pod.Utilities.Network.HttpController;
import com.project.pod.Utilities.Network.HttpRequestCode;
import com.project.pod.Utilities.PODSharedPreferences;
import com.project.pod.Utilities.ViewModels.PodViewModel;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EditConversationActivity extends AppCompatActivity implements HttpResultListener, OnItemActionListener, OnDeleteActionListener{
    /**
     * Click-state codes compared with the values the adapters pass to itemClickListener and
     * onRemove: POD_TYPE opens the pod editor and DELETE_POD starts a server delete.
     */
    public static int POD_TYPE = 1, DELETE_POD = 20;
    private UserDTO userDTO;
    private String conversationId;
    private String conversationName;
    private ArrayList<UserDTO> userDTOArrayList = new ArrayList<>();
    /**
     * Ids of selected members whose contact type is "Invited". The list is filled from the intent
     * at start and rebuilt by getSelectedInput before each update.
     */
    private ArrayList<String> selectedUserArrayList = new ArrayList<>();
    private ArrayList<String> selectedPodArrayList = new ArrayList<>();
    /**
     * Ids of the other selected members, sent as "deviceMembers". It is filled and rebuilt the
     * same way as selectedUserArrayList.
     */
    private ArrayList<String> selectedDeviceMemberArrayList = new ArrayList<>();
    /**
     * Supplies the system name and the image that updateConversationHttp compares and resends.
     */
    private ConversationDetailDTO conversationDetailDTO;


    /**
     * Distinct codes so onActivityResult can tell which child screen returned.
     */
    private static int CREATE_NEW_POD_REQUEST_CODE = 1888,
            INVITE_NEW_MEMBERS_REQUEST_CODE = 1788, MANAGE_POD_REQUEST_CODE = 1988;

    private MemberRVAdapter contactsAdapter;
    private PODRVAdapter podsAdapter;

    private ExpandableLayout contactsEL, podEL;
    private ImageView contactsBtn, podBtn;

    private SmoothProgressBar smoothProgressBar;

    private PodViewModel podViewModel;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The create-conversation layout is reused here. onCreate and initExpandableLayout turn it
        // into an edit screen by relabelling the button and hiding the invite rows.
        setContentView(R.layout.activity_create_conversation);

        PODSharedPreferences sharedPreferences = PODSharedPreferences.getInstance(this);
        // The signed-in user, read back from the JSON stored under "USER_DATA". Its id is left out
        // of the selection sent to the server.
        userDTO = new Gson().fromJson(sharedPreferences.getStringData("USER_DATA"),
                new TypeToken<UserDTO>(){}.getType());

        Button createConversationBtn = findViewById(R.id.create_conversation_btn);
        ImageButton backBtn = findViewById(R.id.create_conversation_back_ib);
        smoothProgressBar = findViewById(R.id.create_conversation_spb);

        conversationName = getIntent().getStringExtra("CONVERSATION_NAME");
        conversationId = getIntent().getStringExtra("CONVERSATION_ID");
        conversationDetailDTO = getIntent().getParcelableExtra("CONVERSATION_DETAIL");
        // These id lists are filled before any HTTP reply is handled, because onSuccess hands them
        // to the adapters to pre-mark the conversation's existing members and pods.
        selectedPodArrayList.addAll(getIntent().getStringArrayListExtra("POD_IDS"));
        selectedUserArrayList.addAll(getIntent().getStringArrayListExtra("MEMBER_IDS"));
        selectedDeviceMemberArrayList.addAll(getIntent().getStringArrayListExtra("DEVICE_IDS"));

        // Both init calls run before the HTTP requests start, because onSuccess writes into the
        // adapters and expandable layouts they create.
        initExpandableLayout();
        initRecyclerView();

        createConversationBtn.setText(getString(R.string.update_text));

        getAllPodsHttp();
        getAllContactHttp();

        podViewModel = new PodViewModel(getApplication());

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each change to the stored pod list replaces the adapter's list and opens the pod
        // section. Server loads, inserts, updates and deletes all redraw the list this way.
        podViewModel.getAllPodList().observe(this, new Observer<List<PODDTO>>() {
            @Override
            public void onChanged(@Nullable List<PODDTO> poddtoList) {
                podsAdapter.setPoddtoList(poddtoList);
                setELexpand(podEL, true, podBtn);
            }
        });

        createConversationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getSelectedInput();

                // The update is sent only when at least one pod, member or device member is
                // selected; with nothing selected the tap does nothing.
                if(selectedUserArrayList.size() > 0 || selectedPodArrayList.size() > 0 || selectedDeviceMemberArrayList.size() > 0){
                    updateConversationHttp();
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A pod created in the child screen is added to the local store, and a pod edited there
        // replaces its stored copy; the observer then redraws the list. Results for
        // INVITE_NEW_MEMBERS_REQUEST_CODE match no branch and are ignored.
        if(requestCode == CREATE_NEW_POD_REQUEST_CODE && resultCode == RESULT_OK){
            PODDTO poddto = data.getParcelableExtra("POD_OBJECT");
            podViewModel.insertNewPod(poddto);
        }else if(requestCode == MANAGE_POD_REQUEST_CODE && resultCode == RESULT_OK){
            PODDTO poddto = data.getParcelableExtra("UPDATED_POD_OBJECT");
            podViewModel.updatePod(poddto);
        }

    }

    @Override
    public void onSuccess(String result, int requestCode, String msg) {
        // Contacts reply: the list is refilled in place. The ids taken from the intent are then
        // passed in so the adapter can mark the conversation's current members and device members.
        if(requestCode == HttpRequestCode.GET_ALL_POD_USERS_REQUEST_CODE){
            userDTOArrayList.clear();
            GsonUtil.toList(result, new TypeToken<ArrayList<UserDTO>>(){}.getType(),
                    userDTOArrayList);
            contactsAdapter.setMemberList(userDTOArrayList);
            contactsAdapter.notifyDataSetChanged();
            setELexpand(contactsEL, true, contactsBtn);
            contactsAdapter.setSelectedMemberList(selectedUserArrayList, selectedDeviceMemberArrayList);
            smoothProgressBar.setVisibility(View.GONE);
        }else if(requestCode == HttpRequestCode.GET_ALL_PODS_REQUEST_CODE){
            ArrayList<PODDTO> list = new ArrayList<>();
            GsonUtil.toList(result, new TypeToken<List<PODDTO>>(){}.getType(),
                    list);
            // The server list replaces the whole local pod store: first delete everything, then
            // insert the new list. The LiveData observer registered in onCreate then refreshes the
            // adapter from the store, so the pods are marked selected before they are stored.
            podsAdapter.setPoddtoList(list);
            podsAdapter.setSelectedPodList(selectedPodArrayList);
            podViewModel.deleteAll();
            podViewModel.insertAllPods(list);
        }else if(requestCode == HttpRequestCode.DELETE_POD_REQUEST_CODE){
            // The delete reply carries the removed pod. Removing it from the local store makes the
            // observer drop it from the list.
            PODDTO poddto = new Gson().fromJson(result, new TypeToken<PODDTO>(){}.getType());
            podViewModel.deletePod(poddto);
            smoothProgressBar.setVisibility(View.GONE);
        }else if(requestCode == HttpRequestCode.UPDATE_CONVERSATION_DETAIL_REQUEST_CODE){
            smoothProgressBar.setVisibility(View.GONE);
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    public void onError(String error, int requestCode, String msg) {
        // An error from any request hides the progress bar and shows the server message; no
        // request is retried.
        smoothProgressBar.setVisibility(View.GONE);
        Toast.makeText(this,  msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRemove(int clickedState, String podId) {
        if(clickedState == DELETE_POD){
            deletePodHttp(podId);
        }
    }

    @Override
    public void itemLongClickListener(int clickedState, int position) {
    }

    @Override
    public void itemClickListener(int clickedState, int position) {
        if(clickedState == POD_TYPE){
            // The clicked position indexes the stored pod list, which is the same list the
            // observer gave the adapter, so the positions line up. Before the first LiveData value
            // arrives, the click is ignored.
            if(podViewModel.getAllPodList().getValue() != null){
                Intent intent = new Intent(this, EditPodActivity.class);
                intent.putExtra("POD_DETAILS", podViewModel.getAllPodList().getValue().get(position));
                startActivityForResult(intent, MANAGE_POD_REQUEST_CODE);
            }
        }
    }

    private void initRecyclerView(){

        RecyclerView podRV, contactsRV;

        podRV =  findViewById(R.id.create_conversation_pod_rv);
        contactsRV = findViewById(R.id.create_conversation_user_rv);

        podRV.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));

        contactsRV.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));

        contactsAdapter = new MemberRVAdapter(this,this);
        contactsRV.setAdapter(contactsAdapter);

        podsAdapter = new PODRVAdapter(this,this);
        podRV.setAdapter(podsAdapter);

    }

    /**
     * Wires the pod and contact headers to toggle their sections, and hides both invite rows on
     * this screen.
     */
    private void initExpandableLayout(){

        RelativeLayout podRL, contactsRL, podInviteRL, contactsInviteRL;

        podRL = findViewById(R.id.create_conversation_pod_rl);
        contactsRL = findViewById(R.id.create_conversation_user_rl);
        podInviteRL = findViewById(R.id.create_conversation_pod_invite_rl);
        contactsInviteRL = findViewById(R.id.create_conversation_user_invite_rl);

        // With these rows hidden, the create-pod and invite-member listeners set below stay
        // attached but cannot be tapped.
        podInviteRL.setVisibility(View.GONE);
        contactsInviteRL.setVisibility(View.GONE);

        podBtn = findViewById(R.id.create_conversation_pod_arrow_iv);
        contactsBtn = findViewById(R.id.create_conversation_user_arrow_iv);

        podEL = findViewById(R.id.create_conversation_pod_el);
        contactsEL = findViewById(R.id.create_conversation_user_el);

        podRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(podEL.isExpanded()){
                    podEL.collapse();
                }else{
                    podEL.expand();
                }
                // The arrow follows the state read after toggling, so it matches how the section
                // now is.
                animateArrow(podEL.isExpanded(), podBtn);
            }
        });

        contactsRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(contactsEL.isExpanded()){
                    contactsEL.collapse();
                }else{
                    contactsEL.expand();
                }
                animateArrow(contactsEL.isExpanded(), contactsBtn);
            }
        });

        podInviteRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), CreatePodActivity.class);
                startActivityForResult(i, CREATE_NEW_POD_REQUEST_CODE);
            }
        });

        contactsInviteRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), UserInvitationActivity.class);
                startActivityForResult(i, INVITE_NEW_MEMBERS_REQUEST_CODE);
            }
        });

    }

    /**
     * Rotation is absolute, so repeated calls with the same state leave the arrow where it is: 90
     * degrees when open, 0 when closed.
     */
    private void animateArrow(boolean isOpen, ImageView btnArrow){
        if(isOpen){
            btnArrow.animate().rotation(90).start();
        }else{
            btnArrow.animate().rotation(0).start();
        }
    }

    /**
     * Moves the arrow and the layout together so they never disagree. Pass isExpand as true to expand.
     */
    private void setELexpand(ExpandableLayout el, boolean isExpand, ImageView btnArrow){
        animateArrow(isExpand, btnArrow);
        if(isExpand){
            el.expand();
        }else{
            el.collapse();
        }
    }

    /**
     * The pod id is appended to the delete URL. The reply is handled in the
     * DELETE_POD_REQUEST_CODE branch of onSuccess, which also hides the progress bar shown here.
     */
    private void deletePodHttp(String podId) {
        smoothProgressBar.setVisibility(View.VISIBLE);
        new HttpController(getApplication(), this, getString(R.string.DELETE_POD_HTTP)+ podId,
                HttpRequestCode.DELETE_POD_REQUEST_CODE, -1, true).execute();
    }

    /**
     * Unlike the contacts load, this request shows no progress bar. The bar shown by
     * getAllContactHttp is hidden when the contacts arrive.
     */
    private void getAllPodsHttp() {
        new HttpController(getApplication(), this, getString(R.string.GET_RETRIEVE_ALL_POD_HTTP),
                HttpRequestCode.GET_ALL_PODS_REQUEST_CODE, 2, true).execute();
    }

    private void getAllContactHttp() {
        smoothProgressBar.setVisibility(View.VISIBLE);
        new HttpController(getApplication(), this, getString(R.string.GET_RETRIEVE_ALL_CONTACTS_HTTP),
                HttpRequestCode.GET_ALL_POD_USERS_REQUEST_CODE, 2, true).execute();
    }

    /**
     * Rebuilds the three id lists from the adapters' current selection state, discarding the ids
     * copied from the intent. Example: a selected member of type "Invited" goes to
     * selectedUserArrayList, and a selected member of any other type goes to
     * selectedDeviceMemberArrayList. The signed-in user is left out of both, even if selected.
     */
    private void getSelectedInput() {

        selectedPodArrayList.clear();
        selectedUserArrayList.clear();
        selectedDeviceMemberArrayList.clear();

        for (int i = 0; i < contactsAdapter.getMemberList().size(); i++) {

            if (contactsAdapter.getMemberList().get(i).isSelected() && !contactsAdapter.getMemberList().get(i).get_id().equals(userDTO.get_id()) && contactsAdapter.getMemberList().get(i).getContactType().equals("Invited")) {

                selectedUserArrayList.add(contactsAdapter.getMemberList().get(i).get_id());

            } else if(contactsAdapter.getMemberList().get(i).isSelected() && !contactsAdapter.getMemberList().get(i).get_id().equals(userDTO.get_id())) {

                selectedDeviceMemberArrayList.add(contactsAdapter.getMemberList().get(i).get_id());

            }

        }

        // Pods have no type split; the id of every selected pod is collected.
        for (int i = 0; i < podsAdapter.getPoddtoList().size(); i++) {

            if (podsAdapter.getPoddtoList().get(i).isSelected()) {
                selectedPodArrayList.add(podsAdapter.getPoddtoList().get(i).get_id());
            }

        }
    }

    private void updateConversationHttp() {

        smoothProgressBar.setVisibility(View.VISIBLE);

        JSONObject jsonObject = new JSONObject();

        // The name is sent empty when it is blank or equals the system-generated name; otherwise
        // it is sent as given. Example: a conversation whose name matches getSysName() sends
        // "name": "".
        String convName = (conversationName.equals(conversationDetailDTO.getSysName()))
                || (conversationName.isEmpty()) ? "" : conversationName;

        try {

            // Each key is new to this object, so accumulate stores the value directly, the same as
            // put.
            jsonObject.accumulate("name", convName);
            jsonObject.accumulate("image", conversationDetailDTO.getImage());
            jsonObject.accumulate("members", new JSONArray(selectedUserArrayList));
            jsonObject.accumulate("deviceMembers", new JSONArray(selectedDeviceMemberArrayList));
            jsonObject.accumulate("pods", new JSONArray(selectedPodArrayList));

            // The conversation id is appended to the update URL. The task runs on the thread-pool
            // executor rather than the default serial one, so it is not queued behind other
            // AsyncTasks.
            new HttpController(getApplication(), this, getString(R.string.PUT_UPDATE_CONVERSATION_HTTP).concat(conversationId),
                    HttpRequestCode.UPDATE_CONVERSATION_DETAIL_REQUEST_CODE,
                    jsonObject.toString(), 1,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            // If building the JSON fails, the error is only logged and no request is sent.
            e.printStackTrace();
        }

    }

}
