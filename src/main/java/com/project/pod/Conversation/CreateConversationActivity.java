/*
 * Lets the user pick pods and contacts for a new conversation and hands their ids back to the
 * calling activity. onCreate reads the stored user, sets up the two expandable sections and their
 * lists, then sends two HTTP requests whose replies arrive in onSuccess or onError, told apart by
 * request code. Pods pass through PodViewModel: server data replaces the stored list, and a
 * LiveData observer pushes every change into podsAdapter, while contacts go straight into
 * contactsAdapter. The create button runs getSelectedInput to sort selected rows into three id
 * lists and returns RESULT_OK only when at least one list is non-empty. Child screens for creating
 * or editing a pod report back through onActivityResult, which writes the pod into the view model.
 */
package com.project.pod.Conversation;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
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
import com.project.pod.DataModels.ConversationDTO;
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

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity acts as its own HTTP callback and as the listener for row clicks and removals, so
 * replies and list events all land in this one instance.
 */
public class CreateConversationActivity extends AppCompatActivity implements HttpResultListener, OnItemActionListener, OnDeleteActionListener {
    private MemberRVAdapter contactsAdapter;
    private PODRVAdapter podsAdapter;
    private ArrayList<UserDTO> userDTOArrayList = new ArrayList<>();
    /**
     * These three lists are cleared and refilled by getSelectedInput on every create tap, then
     * sent as the result extras.
     */
    private ArrayList<String> selectedUserArrayList = new ArrayList<>();
    private ArrayList<String> selectedPodArrayList = new ArrayList<>();
    /**
     * Holds selected contacts whose contact type is anything other than "Invited".
     */
    private ArrayList<String> selectedDeviceUserArrayList = new ArrayList<>();
    private SmoothProgressBar smoothProgressBar;
    private ImageView podBtn, contactsBtn;
    private PodViewModel podViewModel;
    private UserDTO userDTO;
    private ExpandableLayout podEL, contactsEL;
    /**
     * These codes tell apart the three child activities when their results come back in
     * onActivityResult.
     */
    private static int MANAGE_POD_REQUEST_CODE = 1988;
    private static int INVITE_NEW_MEMBERS_REQUEST_CODE = 1788;
    private static int CREATE_NEW_POD_REQUEST_CODE = 1888;
    /**
     * POD_TYPE is matched against the type passed to itemClickListener, and DELETE_POD against the
     * type passed to onRemove.
     */
    public static int POD_TYPE = 1;
    public static int USER_TYPE = 2;
    public static int DELETE_POD = 20;
    public static int DELETE_USER = 21;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_conversation);

        // The signed-in user is kept as JSON under "USER_DATA"; its id is later used to leave the
        // user out of their own selection.
        PODSharedPreferences sharedPreferences = PODSharedPreferences.getInstance(this);
        String uData = sharedPreferences.getStringData("USER_DATA");
        userDTO = (new Gson()).fromJson(uData, new TypeToken<UserDTO>(){}.getType());

        Button createBtn = findViewById(R.id.create_conversation_btn);
        ImageButton backBtn = findViewById(R.id.create_conversation_back_ib);
        smoothProgressBar = findViewById(R.id.create_conversation_spb);

        // Views and adapters are set up before any request is sent, because onSuccess writes into
        // contactsAdapter, contactsEL and smoothProgressBar.
        initExpandableLayout();
        initRecyclerView();
        getAllPodsHttp();
        getAllContactHttp();
        podViewModel = new PodViewModel(getApplication());

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateConversationActivity.this.finish();
            }
        });

        // Fires on every change to the stored pod list, whether from the server refresh, a new
        // pod, an edit or a delete: it replaces the adapter's data and opens the pod section.
        podViewModel.getAllPodList().observe(this, new Observer<List<PODDTO>>() {
            @Override
            public void onChanged(@Nullable List<PODDTO> poddtoList) {
                podsAdapter.setPoddtoList(poddtoList);
                setELexpand(podEL, true, podBtn);
            }
        });

        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSelectedInput();
                // With nothing selected the tap does nothing and the screen stays open.
                if (selectedUserArrayList.size() > 0 ||
                        selectedPodArrayList.size() > 0 || selectedDeviceUserArrayList.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("POD_LIST", selectedPodArrayList);
                    intent.putExtra("USER_LIST", selectedUserArrayList);
                    intent.putExtra("DEVICE_LIST", selectedDeviceUserArrayList);
                    setResult(RESULT_OK, intent);
                    CreateConversationActivity.this.finish();
                }
            }
        });

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A newly created pod is inserted into the view model; the observer then adds it to the
        // visible list.
        if (requestCode == CREATE_NEW_POD_REQUEST_CODE && resultCode == RESULT_OK) {
            PODDTO poddto = data.getParcelableExtra("POD_OBJECT");
            podViewModel.insertNewPod(poddto);
        } else if (requestCode == INVITE_NEW_MEMBERS_REQUEST_CODE && resultCode == RESULT_OK) {
            // Nothing to update after inviting members
        } else if (requestCode == MANAGE_POD_REQUEST_CODE && resultCode == RESULT_OK) {
            // The edited pod replaces its stored copy, and the observer refreshes the list.
            PODDTO poddto = data.getParcelableExtra("UPDATED_POD_OBJECT");
            podViewModel.updatePod(poddto);
        }
    }
    @Override
    public void onSuccess(String result, int requestCode, String message) {
        // The contact list is cleared before parsing so that a repeated reply does not append
        // duplicates.
        if (requestCode == HttpRequestCode.GET_ALL_POD_USERS_REQUEST_CODE) {
            userDTOArrayList.clear();
            GsonUtil.toList(result, new TypeToken<ArrayList<UserDTO>>(){}.getType(), userDTOArrayList);
            contactsAdapter.setMemberList(userDTOArrayList);
            contactsAdapter.notifyDataSetChanged();
            setELexpand(contactsEL, true, contactsBtn);
            smoothProgressBar.setVisibility(View.GONE);
        } else if (requestCode == HttpRequestCode.GET_ALL_PODS_REQUEST_CODE) {
            // Deleting everything before inserting makes the stored pod list mirror the server
            // reply, after which the observer redraws the pods.
            ArrayList<PODDTO> poddtoArrayList = new ArrayList<>();
            GsonUtil.toList(result, new TypeToken<List<PODDTO>>(){}.getType(), poddtoArrayList);
            podViewModel.deleteAll();
            podViewModel.insertAllPods(poddtoArrayList);
        } else if (requestCode == HttpRequestCode.DELETE_POD_REQUEST_CODE) {
            // The reply body is read as the deleted pod and removed from local storage, which
            // drops its row through the observer.
            PODDTO poddto = (new Gson()).fromJson(result, new TypeToken<PODDTO>(){}.getType());
            podViewModel.deletePod(poddto);
            smoothProgressBar.setVisibility(View.GONE);
        } else if (requestCode == HttpRequestCode.CREATE_CONVERSATION_REQUEST_CODE) {
            smoothProgressBar.setVisibility(View.GONE);
            // The reply is parsed as the new conversation, which is opened in ConversationActivity
            // before this screen closes.
            ConversationDTO conversationDTO = (new Gson()).fromJson(result,
                    new TypeToken<ConversationDTO>(){}.getType());
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(CreateConversationActivity.this, ConversationActivity.class);
            intent.putExtra("CHAT_DATA", conversationDTO);
            startActivity(intent);
            CreateConversationActivity.this.finish();
        }
    }
    @Override
    public void onError(String result, int requestCode, String message) {
        // Any failed request hides the progress bar and shows the message passed with the failure.
        smoothProgressBar.setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onRemove(int type, String podId) {
        if (type == DELETE_POD) {
           deletePodHttp(podId);
        }
    }
    @Override
    public void itemClickListener(int type, int position) {
        // The position indexes the LiveData's current list, the same list the observer handed to
        // the adapter; the null check covers taps before the first load.
        if (type == POD_TYPE && podViewModel.getAllPodList().getValue() != null) {
            PODDTO poddto = podViewModel.getAllPodList().getValue().get(position);
            Intent intent = new Intent(CreateConversationActivity.this, EditPodActivity.class);
            intent.putExtra("POD_DETAILS", poddto);
            startActivityForResult(intent, MANAGE_POD_REQUEST_CODE);
        }
    }
    /**
     * Long presses are ignored.
     */
    @Override
    public void itemLongClickListener(int type, int position) {

    }
    private void initRecyclerView() {
        RecyclerView podsRecyclerView = findViewById(R.id.create_conversation_pod_rv);
        RecyclerView contactRecyclerView = findViewById(R.id.create_conversation_user_rv);
        // Both lists scroll vertically, with items in normal top-to-bottom order.
        podsRecyclerView.setLayoutManager(new LinearLayoutManager(CreateConversationActivity.this, LinearLayoutManager.VERTICAL, false));
        contactRecyclerView.setLayoutManager(new LinearLayoutManager(CreateConversationActivity.this, LinearLayoutManager.VERTICAL, false));
        contactsAdapter = new MemberRVAdapter(this, this);
        contactRecyclerView.setAdapter(contactsAdapter);
        podsAdapter = new PODRVAdapter(this, this);
        podsRecyclerView.setAdapter(podsAdapter);
    }
    private void initExpandableLayout() {
        RelativeLayout podRL = findViewById(R.id.create_conversation_pod_rl);
        RelativeLayout usersRL = findViewById(R.id.create_conversation_user_rl);
        RelativeLayout podInviteRL = findViewById(R.id.create_conversation_pod_invite_rl);
        RelativeLayout invite = findViewById(R.id.create_conversation_user_invite_rl);
        podBtn = findViewById(R.id.create_conversation_pod_arrow_iv);
        contactsBtn = findViewById(R.id.create_conversation_user_arrow_iv);
        podEL = findViewById(R.id.create_conversation_pod_el);
        contactsEL = findViewById(R.id.create_conversation_user_el);

        podRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (podEL.isExpanded()) {
                    podEL.collapse();
                } else {
                    podEL.expand();
                }
                // The arrow is set from the state after the toggle, so it always matches what is
                // shown.
                animateArrow(podEL.isExpanded(), podBtn);
            }
        });

        usersRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contactsEL.isExpanded()) {
                    contactsEL.collapse();
                } else {
                    contactsEL.expand();
                }
                animateArrow(contactsEL.isExpanded(), contactsBtn);
            }
        });

        podInviteRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A created pod comes back through onActivityResult under
                // CREATE_NEW_POD_REQUEST_CODE.
                startActivityForResult(new Intent(view.getContext(), CreatePodActivity.class), CREATE_NEW_POD_REQUEST_CODE);
            }
        });

        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Under INVITE_NEW_MEMBERS_REQUEST_CODE, onActivityResult takes no action.
                startActivityForResult(new Intent(view.getContext(), UserInvitationActivity.class), INVITE_NEW_MEMBERS_REQUEST_CODE);
            }
        });
    }
    /**
     * The rotation is absolute, so the arrow is turned to 90 degrees when expanded and back to 0
     * when collapsed; calling it twice with the same state leaves the arrow where it is.
     */
    private void animateArrow(boolean isExpand, ImageView arrow) {
        if(isExpand) {
            arrow.animate().rotation(90).start();
        } else {
            arrow.animate().rotation(0).start();
        }
    }
    /**
     * Unlike the header click handlers, this sets a given state rather than toggling it, so
     * replies can open a section even if it is already open.
     */
    private void setELexpand(ExpandableLayout expandableLayout, boolean isExpand, ImageView arrow) {
        animateArrow(isExpand, arrow);
        if (isExpand) {
            expandableLayout.expand();
        } else {
            expandableLayout.collapse();
        }
    }
    private void deletePodHttp(String id) {
        smoothProgressBar.setVisibility(View.VISIBLE);
        // The pod id is appended to the delete URL from resources; the reply is handled in
        // onSuccess under DELETE_POD_REQUEST_CODE.
        HttpController httpController = new HttpController(getApplication(), this,
                getString(R.string.DELETE_POD_HTTP) + id, HttpRequestCode.DELETE_POD_REQUEST_CODE, -1, true);
        httpController.execute();
    }
    private void getAllPodsHttp() {
        // This request does not show the progress bar; its reply reaches the screen through the
        // view model and the observer.
        HttpController httpController = new HttpController(getApplication(), this,
                getString(R.string.GET_RETRIEVE_ALL_POD_HTTP), HttpRequestCode.GET_ALL_PODS_REQUEST_CODE, 2, true);
        httpController.execute();
    }
    private void getAllContactHttp() {
        // The bar shown here is hidden in the contacts branch of onSuccess or in onError.
        smoothProgressBar.setVisibility(View.VISIBLE);
        HttpController httpController = new HttpController(getApplication(), this,
                getString(R.string.GET_RETRIEVE_ALL_CONTACTS_HTTP), HttpRequestCode.GET_ALL_POD_USERS_REQUEST_CODE, 2, true);
        httpController.execute();
    }
    /**
     * Each selected contact other than the signed-in user goes into exactly one list by contact
     * type. For example, with the user's own row, an "Invited" contact A and another contact B all
     * selected, USER_LIST gets [A], DEVICE_LIST gets [B], and the own row is skipped.
     */
    private void getSelectedInput() {
        selectedPodArrayList.clear();
        selectedUserArrayList.clear();
        selectedDeviceUserArrayList.clear();
        for (int i = 0; i < contactsAdapter.getMemberList().size(); i++) {
            if (contactsAdapter.getMemberList().get(i).isSelected() &&
                    !contactsAdapter.getMemberList().get(i).get_id().equals(userDTO.get_id()) &&
                    contactsAdapter.getMemberList().get(i).getContactType().equals("Invited")) {
                selectedUserArrayList.add(contactsAdapter.getMemberList().get(i).get_id());
            } else if (contactsAdapter.getMemberList().get(i).isSelected() &&
                    !contactsAdapter.getMemberList().get(i).get_id().equals(userDTO.get_id())) {
                selectedDeviceUserArrayList.add(contactsAdapter.getMemberList().get(i).get_id());
            }
        }

        // Every selected pod is included; pods are not filtered against the signed-in user.
        for (int i = 0; i < podsAdapter.getPoddtoList().size(); i++) {
            if (podsAdapter.getPoddtoList().get(i).isSelected()) {
                selectedPodArrayList.add(podsAdapter.getPoddtoList().get(i).get_id());
            }
        }
    }
}
