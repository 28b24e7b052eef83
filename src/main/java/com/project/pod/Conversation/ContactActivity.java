/*
 * Shows the signed-in user's pods and contacts in two collapsible lists, and lets the user add a
 * pod, invite members, delete a pod or remove a contact. Each resume requests both lists over
 * HTTP, and every reply comes back through onSuccess or onError, which branch on the request code
 * given to HttpController. Pod replies are stored through PodViewModel, whose observed list
 * refills the pod adapter and opens the pod section. Contact replies are parsed into
 * userDTOArrayList and handed straight to the contacts adapter. Taps open a confirmation dialog,
 * and the dialog's onRemove call starts the matching delete request.
 */
package com.project.pod.Conversation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.pod.DataModels.ConversationDTO;
import com.project.pod.DataModels.PODDTO;
import com.project.pod.DataModels.UserDTO;
import com.project.pod.Dialogs.DeletePodDialog;
import com.project.pod.Dialogs.RemoveUserDialog;
import com.project.pod.POD.CreatePodActivity;
import com.project.pod.R;
import com.project.pod.Utilities.Adapters.ContactMemberRVAdapter;
import com.project.pod.Utilities.Adapters.ContactPODRVAdapter;
import com.project.pod.Utilities.GsonUtil;
import com.project.pod.Utilities.Interfaces.HttpResultListener;
import com.project.pod.Utilities.Interfaces.OnDeleteActionListener;
import com.project.pod.Utilities.Interfaces.OnItemActionListener;
import com.project.pod.Utilities.Network.HttpController;
import com.project.pod.Utilities.Network.HttpRequestCode;
import com.project.pod.Utilities.PODSharedPreferences;
import com.project.pod.Utilities.ViewModels.PodViewModel;
import com.project.pod.Utilities.ViewModels.UserViewModel;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ContactActivity  extends AppCompatActivity implements HttpResultListener,
        OnItemActionListener, OnDeleteActionListener {
    /**
     * onRemove only checks for DELETE_POD, so any other type value, DELETE_USER included, is
     * handled as a contact removal.
     */
    public static int MANAGE_POD_REQUEST_CODE = 1988;
    public static int DELETE_POD = 20;
    public static int DELETE_USER = 21;
    private static int INVITE_NEW_MEMBERS_REQUEST_CODE = 1788;
    private static int CREATE_NEW_POD_REQUEST_CODE = 1888;
    /**
     * The item callbacks only test for POD_TYPE: a click with any other type is handled as a
     * contact, and a long press with any other type does nothing.
     */
    public static int POD_TYPE = 1;
    public static int USER_TYPE = 2;
    private ProgressDialog progressDialog;
    private PODSharedPreferences preferences;
    private UserDTO userDTO;
    private SmoothProgressBar smoothProgressBar;
    private ExpandableLayout contactsEL, podEL;
    private ImageView contactsBtn, podBtn;
    private PodViewModel podViewModel;
    private UserViewModel userViewModel;
    /**
     * Holds the latest contacts reply, and the positions passed to itemClickListener index into
     * it. It must therefore keep the same order as the list given to contactsAdapter.
     */
    private ArrayList<UserDTO> userDTOArrayList = new ArrayList<>();
    /**
     * Kept as a field so that a successful REMOVE_CONTACT reply can dismiss the dialog that
     * started it.
     */
    private RemoveUserDialog removeUserDialog;

    private ContactMemberRVAdapter contactsAdapter;
    private ContactPODRVAdapter podsAdapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that its custom fonts apply to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        preferences = PODSharedPreferences.getInstance(ContactActivity.this);
        progressDialog = new ProgressDialog(ContactActivity.this);
        // The dialog cannot be cancelled, so it blocks the screen until onSuccess or onError
        // dismisses it.
        progressDialog.setCancelable(false);
        Gson gson = new Gson();
        // The stored user is used here only to compare ids in itemClickListener.
        userDTO = gson.fromJson(preferences.getStringData("USER_DATA"), new TypeToken<UserDTO>(){}.getType());
        final ImageButton backBtn = findViewById(R.id.contact_back_ib);
        smoothProgressBar = findViewById(R.id.contact_spb);
        // The observers below use podsAdapter, podEL, podBtn and contactsBtn, so these fields must
        // be set before the observers are registered.
        initExpandableLayout();
        initRecyclerView();
        podViewModel = new PodViewModel(getApplication());
        userViewModel = new UserViewModel(getApplication());
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each change to the stored pod list replaces the adapter's data and opens the pod section
        // with its arrow turned.
        podViewModel.getAllPodList().observe(this, new Observer<List<PODDTO>>() {
            @Override
            public void onChanged(@Nullable List<PODDTO> poddtoList) {
                podsAdapter.setPoddtoList(poddtoList);
                setELexpand(podEL, true, podBtn);
            }
        });
        // This observer only opens the contacts section; the contacts shown come from the HTTP
        // reply, not from this list.
        userViewModel.getmAllUsers().observe(this, new Observer<List<UserDTO>>() {
            @Override
            public void onChanged(@Nullable List<UserDTO> userDTOS) {
                setELexpand(contactsEL, true, contactsBtn);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lists are fetched on every resume, so they refresh when the user comes back from
        // any screen started here.
        getAllPodsHttp();
        getAllContactHttp();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs RESULT_OK, and only then does it read extras from data.
        if (requestCode == CREATE_NEW_POD_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            PODDTO poddto = data.getParcelableExtra("POD_OBJECT");
            podViewModel.insertNewPod(poddto);
        } else if (requestCode == INVITE_NEW_MEMBERS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // An invitation result carries nothing that is read here; the contacts are simply
            // fetched again.
            getAllContactHttp();
        } else if (requestCode == MANAGE_POD_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            PODDTO poddto = data.getParcelableExtra("UPDATED_POD_OBJECT");
            podViewModel.updatePod(poddto);
        }
    }

    @Override
    public void onSuccess(String responseData, int requestCode, String responseMessage) {
        if (requestCode == HttpRequestCode.GET_ALL_USERS_REQUEST_CODE) {
            userDTOArrayList.clear();
            // The list is cleared first, so repeated fetches (on resume, after an invite, after a
            // removal) replace the contacts rather than add duplicates.
            GsonUtil.toList(responseData, new TypeToken<ArrayList<UserDTO>>(){}.getType(), userDTOArrayList);
            contactsAdapter.setMemberList(userDTOArrayList);
            smoothProgressBar.setVisibility(View.GONE);
        } else if (requestCode == HttpRequestCode.CREATE_CONVERSATION_REQUEST_CODE) {
            Gson gson = new Gson();
            ConversationDTO conversationDTO = gson.fromJson(responseData, new TypeToken<ConversationDTO>() {
            }.getType());
            progressDialog.dismiss();
            Toast.makeText(ContactActivity.this, responseMessage, Toast.LENGTH_SHORT).show();
            Intent chatIntent = new Intent(ContactActivity.this, ConversationActivity.class);
            chatIntent.putExtra("CHAT_DATA", conversationDTO);
            startActivity(chatIntent);
            // The activity closes once the chat screen opens, so going back skips the contacts
            // screen.
            finish();
        } else if (requestCode == HttpRequestCode.GET_ALL_PODS_REQUEST_CODE) {
            ArrayList<PODDTO> podList = new ArrayList<>();
            GsonUtil.toList(responseData, new TypeToken<List<PODDTO>>(){}.getType(), podList);
            // The pods are both stored and pushed to the adapter; the store's observer will then
            // set the list on the adapter again.
            podViewModel.insertAllPods(podList);
            podsAdapter.setPoddtoList(podList);
        } else if (requestCode == HttpRequestCode.DELETE_POD_REQUEST_CODE) {
            Gson gson = new Gson();
            PODDTO poddto = gson.fromJson(responseData, new TypeToken<PODDTO>(){}.getType());
            // The pod returned by the server is removed from local storage, and the pod observer
            // then refreshes the list.
            podViewModel.deletePod(poddto);
            progressDialog.dismiss();
        } else if (requestCode == HttpRequestCode.REMOVE_CONTACT_REQUEST_CODE) {
            progressDialog.dismiss();
            removeUserDialog.dismiss();
            // Every stored pod is cleared, then contacts and pods are fetched again, so the pod
            // list is rebuilt from the server's reply.
            podViewModel.deleteAll();
            getAllContactHttp();
            getAllPodsHttp();
        }
    }

    @Override
    public void onError(String responseError, int requestCode, String responseMessage) {
        // Every failure dismisses the progress dialog whatever the request was. The smooth
        // progress bar shown for the contacts fetch is hidden when that fetch fails.
        if (requestCode == HttpRequestCode.GET_ALL_USERS_REQUEST_CODE) {
            smoothProgressBar.setVisibility(View.GONE);
        }
        progressDialog.dismiss();
        Toast.makeText(ContactActivity.this, responseMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRemove(int type, String id) {
        if (type == ContactActivity.DELETE_POD) {
            // The id is the one the dialog was built with: a pod id or a contact id.
            deletePodHttp(id);
        } else {
            removeContactHttp(id);
        }
    }

    @Override
    public void itemLongClickListener(int type, int position) {
        if (type == POD_TYPE) {
            // Position indexes the view model's current pod list, so a null value (nothing loaded
            // yet) makes the press do nothing.
            if (podViewModel.getAllPodList().getValue() != null) {
                DeletePodDialog deletePodDialog = new DeletePodDialog(ContactActivity.this,
                        podViewModel.getAllPodList().getValue().get(position).get_id(), this);
                deletePodDialog.show();
            }
        }

    }

    @Override
    public void itemClickListener(int type, int position) {
        if (type == POD_TYPE) {
            // A click on a pod opens the same delete dialog as a long press.
            if (podViewModel.getAllPodList().getValue() != null) {
                DeletePodDialog deletePodDialog = new DeletePodDialog(ContactActivity.this,
                        podViewModel.getAllPodList().getValue().get(position).get_id(), this);
                deletePodDialog.show();
            }
        } else {
            // The signed-in user cannot remove themselves from the contacts
            if (!userDTOArrayList.get(position).get_id().equals(userDTO.get_id())) {
                removeUserDialog = new RemoveUserDialog(ContactActivity.this, userDTOArrayList.get(position).get_id(), this);
                removeUserDialog.show();
            }
        }
    }

    private void initRecyclerView() {
        RecyclerView podRV = findViewById(R.id.contact_pod_rv);
        RecyclerView userRV = findViewById(R.id.contact_user_rv);
        // Both lists scroll vertically and are not reversed.
        podRV.setLayoutManager(new LinearLayoutManager(ContactActivity.this, RecyclerView.VERTICAL, false));
        userRV.setLayoutManager(new LinearLayoutManager(ContactActivity.this, RecyclerView.VERTICAL, false));
        contactsAdapter = new ContactMemberRVAdapter(ContactActivity.this, this, false);
        userRV.setAdapter(contactsAdapter);
        podsAdapter = new ContactPODRVAdapter(ContactActivity.this, this);
        podRV.setAdapter(podsAdapter);
    }

    private void initExpandableLayout() {
        RelativeLayout podRL = findViewById(R.id.contact_pod_rl);
        RelativeLayout userRL = findViewById(R.id.contact_user_rl);
        RelativeLayout podInvite = findViewById(R.id.contact_pod_invite_rl);
        RelativeLayout userInvite = findViewById(R.id.contact_user_invite_rl);

        podBtn = findViewById(R.id.contact_pod_arrow_iv);
        contactsBtn = findViewById(R.id.contact_user_arrow_iv);
        podEL = findViewById(R.id.contact_pod_el);
        contactsEL = findViewById(R.id.contact_user_el);

        podRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle runs before the arrow is animated, so isExpanded gives the new state:
                // 90 degrees when open, 0 when closed.
                if (podEL.isExpanded()) {
                    podEL.collapse();
                } else {
                    podEL.expand();
                }
                animateArrow(podEL.isExpanded(), podBtn);
            }

        });

        userRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactsEL.isExpanded()) {
                    contactsEL.collapse();
                } else {
                    contactsEL.expand();
                }
                animateArrow(contactsEL.isExpanded(), contactsBtn);
            }

        });

        podInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ContactActivity.this, CreatePodActivity.class);
                // A created pod comes back as POD_OBJECT under this code and is inserted in
                // onActivityResult.
                startActivityForResult(intent, CREATE_NEW_POD_REQUEST_CODE);
            }
        });

        userInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ContactActivity.this, UserInvitationActivity.class);
                // A RESULT_OK under this code triggers a fresh contacts fetch.
                startActivityForResult(intent, INVITE_NEW_MEMBERS_REQUEST_CODE);
            }
        });

    }

    /**
     * The rotation is absolute, not additive, so repeated calls with the same state leave the
     * arrow where it is.
     */
    private void animateArrow(boolean isExpand, ImageView img) {
        if (isExpand) {
            img.animate().rotation(90F).start();
        } else {
            img.animate().rotation(0F).start();
        }
    }

    /**
     * Turns the arrow first, then opens or closes the section, so both always show the requested
     * state.
     */
    private void setELexpand(ExpandableLayout expandableLayout, boolean value, ImageView imageView) {
        animateArrow(value, imageView);
        if (value) {
            expandableLayout.expand();
        } else {
            expandableLayout.collapse();
        }
    }

    private void deletePodHttp(String podId) {
        // The dialog is shown before the request and is dismissed in onSuccess or onError.
        progressDialog.show();
        HttpController controller = new HttpController(getApplication(), this,
                getString(R.string.DELETE_POD_HTTP) + podId,
                HttpRequestCode.DELETE_POD_REQUEST_CODE,
                -1,
                true);
        controller.execute();
    }

    private void removeContactHttp(String contactId) {
        // A successful reply also dismisses removeUserDialog, which itemClickListener set before
        // this call.
        progressDialog.show();
        HttpController controller = new HttpController(getApplication(), this,
                getString(R.string.DELETE_REMOVE_CONTACT_HTTP) + contactId,
                HttpRequestCode.REMOVE_CONTACT_REQUEST_CODE,
                -1,
                true);
        controller.execute();
    }

    private void getAllPodsHttp() {
        // No progress indicator is shown for this fetch; its reply stores the pods and refills the
        // pod adapter.
        HttpController controller = new HttpController(getApplication(), this,
                getString(R.string.GET_RETRIEVE_ALL_POD_HTTP),
                HttpRequestCode.GET_ALL_PODS_REQUEST_CODE,
                2,
                true);
        controller.execute();
    }

    private void getAllContactHttp() {
        // The bar stays visible until the GET_ALL_USERS response hides it.
        smoothProgressBar.setVisibility(View.VISIBLE);
        HttpController controller = new HttpController(getApplication(), this,
                getString(R.string.GET_RETRIEVE_ALL_CONTACTS_HTTP),
                HttpRequestCode.GET_ALL_USERS_REQUEST_CODE,
                2,
                true);
        controller.execute();
    }
}
