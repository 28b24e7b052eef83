/*
 * Runs the "now" wall page, a feed of wall activities loaded from the server one page at a time.
 * Loaded pages are stored through ActivityViewModel, and its observed list is pushed back into the
 * RecyclerView adapter. All network replies arrive in onSuccess and onError, which branch on the
 * request code: latest activity, logout, accept contact or report content. Paging shares isLoading
 * and endOfActivity between getLatestActivityHttp, the scroll listener and those callbacks, and
 * the first page is asked for with an empty date. Row actions come back from the adapter through
 * onClickListener, and a background thread refreshes the date label every second.
 */
package com.project.pod.WallFragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.pod.Conversation.ConversationActivity;
import com.project.pod.Conversation.CreatePostActivity;
import com.project.pod.DataModels.UserDTO;
import com.project.pod.DataModels.WallActivityDTO;
import com.project.pod.Dialogs.ReportContentDialog;
import com.project.pod.Dialogs.UserInvitationDialog;
import com.project.pod.Permissions.PodPermission;
import com.project.pod.R;
import com.project.pod.SplashActivity;
import com.project.pod.Utilities.Abstracts.PodRoomDatabase;
import com.project.pod.Utilities.Adapters.WallActivitiesRVAdapter;
import com.project.pod.Utilities.Converters.ISOConverter;
import com.project.pod.Utilities.GsonUtil;
import com.project.pod.Utilities.Interfaces.HttpResultListener;
import com.project.pod.Utilities.Interfaces.OnMessageActionListener;
import com.project.pod.Utilities.Network.HttpController;
import com.project.pod.Utilities.Network.HttpRequestCode;
import com.project.pod.Utilities.OneSignalUtil;
import com.project.pod.Utilities.PODSharedPreferences;
import com.project.pod.Utilities.PodAnimationUtil;
import com.project.pod.Utilities.ViewModels.ActivityViewModel;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NowFragment extends Fragment implements HttpResultListener,OnMessageActionListener {

    /**
     * Built in onCreateView only when the fragment is attached to an activity. The observer,
     * refresh, scrolling and the reply callbacks all read or change the list it holds, and that
     * list feeds the adapter.
     */
    private ActivityViewModel activityViewModel;
    private TextView dateTV;
    private Thread dateThread;
    private View nowFragment;
    private RelativeLayout rootView;
    private LinearLayout createPostLL;
    private Animation postSlideUp;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private WallActivitiesRVAdapter adapter;
    private UserInvitationDialog invitationDialog;
    /**
     * Set when a page request starts and cleared when a non-empty page arrives or the request
     * fails, so scrolling cannot fire a second request meanwhile.
     */
    private boolean isLoading = false;
    /**
     * Set when a page comes back empty, which stops the scroll listener from asking for more.
     * Cleared again when a non-empty page arrives.
     */
    private boolean endOfActivity = false;
    private PODSharedPreferences preferences;
    private ProgressDialog progressDialog;
    private SmoothProgressBar smoothProgressBar;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null){
            // Empties the stored activities so the feed starts with no rows before the first page
            // is loaded.
            activityViewModel = new ActivityViewModel(getActivity().getApplication());
            activityViewModel.deleteAll();
        }


        // Must be inflated before init, because init finds every child view through nowFragment.
        nowFragment = inflater.inflate(R.layout.fragment_now,container,false);
        // Assigned before getLatestActivityHttp runs, since that method shows this bar.
        smoothProgressBar = nowFragment.findViewById(R.id.now_fragment_spb);
        progressDialog = new ProgressDialog(getContext());
        postSlideUp = AnimationUtils.loadAnimation(getContext(),R.anim.post_slide_up);
        // init also creates the adapter that the observer below writes into, so it has to run
        // first.
        init();

        // Tied to this view's lifecycle, so a view made again (the pager brings the page back) is
        // not also fed by the earlier view's list. Every change to the stored list replaces the
        // adapter's data.
        activityViewModel.getActivitiesList().observe(getViewLifecycleOwner(), new Observer<List<WallActivityDTO>>() {
            @Override
            public void onChanged(@Nullable List<WallActivityDTO> wallActivityDTOS) {
                if (wallActivityDTOS != null){
                    adapter.setWallActivities(wallActivityDTOS);
                }
            }
        });
        activityViewModel.deleteAll();
        // An empty date asks for the newest page rather than an older one.
        getLatestActivityHttp("");

        return nowFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both views are made visible again on every start, whatever state they were left in.
        rootView.setVisibility(View.VISIBLE);
        createPostLL.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupting ends the timer loop: either the loop check sees the flag, or the sleep
        // throws and the catch ends the thread.
        if (dateThread != null){
            dateThread.interrupt();
        }
    }

    @Override
    public void onSuccess(String response, int requestCode, String message) {
        if (requestCode == HttpRequestCode.RETRIEVE_LATEST_ACTIVITY_REQUEST_CODE){
            smoothProgressBar.setVisibility(View.GONE);


            List<WallActivityDTO> wallActivityDTOList = new ArrayList<>();

            // The parsed items end up in wallActivityDTOList, which is checked right after.
            GsonUtil.toList(response,new TypeToken<List<WallActivityDTO>>(){}.getType(),wallActivityDTOList);

            // A non-empty page is added to the store, and the observer then hands the whole stored
            // list to the adapter. An empty page only marks the end of the feed.
            if (wallActivityDTOList.size() != 0){
                activityViewModel.insertNewActivities(wallActivityDTOList);

                //unlock loading of older activities
                isLoading = false;
                endOfActivity = false;
            }else {
                endOfActivity = true;
            }

        }else if (requestCode == HttpRequestCode.LOGOUT_USER_PLAYER_ID_REQUEST_CODE){
            // The logout steps run in this order: unsubscribe from push, remove the sync accounts,
            // clear the Room database and the preferences, then open SplashActivity.
            progressDialog.dismiss();
            OneSignalUtil.unsubscribe();
            removeCurrentAccount();
            PodRoomDatabase.clearDatabase();
            preferences.clearData();
            Intent userLogoutIntent = new Intent(getContext(), SplashActivity.class);
            // NEW_TASK together with CLEAR_TASK finishes every activity of the old task, so
            // nothing from the ended session stays on the back stack.
            userLogoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(userLogoutIntent);
        }else if (requestCode == HttpRequestCode.ACCEPT_CONTACT_REQUEST_CODE){
            Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
            invitationDialog.dismiss();
            // After an invite is accepted, the feed is cleared and reloaded from the newest page.
            activityViewModel.deleteAll();
            getLatestActivityHttp("");

        }else if (requestCode == HttpRequestCode.REPORT_CONTENT_REQUEST_CODE){
            Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(String response, int requestCode, String message) {
        // Each code gets its own cleanup first, and the server's message is shown as a toast in
        // every case.
        if (requestCode == HttpRequestCode.ACCEPT_CONTACT_REQUEST_CODE){
            invitationDialog.dismiss();
        }else if (requestCode == HttpRequestCode.RETRIEVE_LATEST_ACTIVITY_REQUEST_CODE){
            // The page can be asked for again.
            smoothProgressBar.setVisibility(View.GONE);
            isLoading = false;
        }

        Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onClickListener(View view, int requestCode, String uniqueId, String payload) {

        // Codes come from the adapter: 1 opens a conversation, 2 an invitation, 9 a report. For 1,
        // payload carries the row's adapter position as a decimal integer string, and anything else
        // makes parseInt throw.
        if (requestCode == 1){
            Intent conversationActivity = new Intent(view.getContext(), ConversationActivity.class);
            conversationActivity.putExtra("CHAT_ID", uniqueId);
            // For example, a payload of "3" gives position 3. The animation helper gets that
            // position with recyclerView so it can find the tapped row.
            int position = Integer.parseInt(payload);
            PodAnimationUtil.startWallToConversationAnimaiton(getActivity(),createPostLL,position,recyclerView,rootView,conversationActivity);
        }else if (requestCode == 2){
            // The dialog is given an HttpController for this contact id that has been built but
            // not executed.
            invitationDialog = new UserInvitationDialog(getContext(),payload,acceptContactHttp(uniqueId));
            invitationDialog.show();
        }else if (requestCode == 9){
            // As with invitations, the dialog gets a report request for this content id that has
            // not been executed.
            new ReportContentDialog(view.getContext(),reportContentHttp(uniqueId)).show();
        }
    }

    private void init(){

        // Asks for gallery read permission only when it is not already granted.
        PodPermission permission = new PodPermission(getActivity());

        if (!permission.readGalleryIsGranted()){
            permission.requestReadGalleryPermission();
        }

        preferences = PODSharedPreferences.getInstance(getContext());
        // Expects USER_DATA to hold the stored user as JSON. Its first name fills the post hint,
        // and its id goes to the adapter.
        UserDTO user = new Gson().fromJson(preferences.getStringData("USER_DATA"),new TypeToken<UserDTO>(){}.getType());

        rootView = nowFragment.findViewById(R.id.now_fragment_rootview_rl);
        createPostLL = nowFragment.findViewById(R.id.now_fragment_create_post_ll);
        ImageButton cameraButton = nowFragment.findViewById(R.id.now_fragment_post_camera_ib);
        ImageButton videoButton = nowFragment.findViewById(R.id.now_fragment_post_video_ib);
        ImageButton micButton = nowFragment.findViewById(R.id.now_fragment_post_mic_ib);
        TextView textView = nowFragment.findViewById(R.id.now_fragment_post_tv);
        textView.setHint("What's good, "+user.getFirstname()+"?");
        dateTV = nowFragment.findViewById(R.id.now_fragment_date_tv);
        swipeRefreshLayout = nowFragment.findViewById(R.id.now_fragment_srl);
        recyclerView = nowFragment.findViewById(R.id.now_fragment_message_rv);
        // Passing this fragment as the listener routes row taps back to onClickListener.
        adapter = new WallActivitiesRVAdapter(getContext(),user.get_id(),this);
        // Declared final so the scroll listener can read its child and item counts.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);


        // Started here and interrupted in onDestroy, or here when the view is made again.
        if (dateThread != null){
            dateThread.interrupt();
        }
        dateThread = timerThread(dateTV);
        dateThread.start();
        // The slide-up runs each time the view is built.
        createPostLL.startAnimation(postSlideUp);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh clears the list and reloads the newest page. The spinner stops
                // at once, because smoothProgressBar shows the load instead.
                activityViewModel.deleteAll();
                getLatestActivityHttp("");
                swipeRefreshLayout.setRefreshing(false);
            }
        });


        // The create-post bar and the camera, video and mic buttons all open CreatePostActivity
        // with no extras.
        createPostLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent createPostIntent = new Intent(getContext(),CreatePostActivity.class);
                startActivity(createPostIntent);
            }
        });

        nowFragment.findViewById(R.id.now_logout_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutHttp();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                // This fires once the last row is on screen. For example, 5 visible rows with the
                // first at position 15 and 20 in total gives 5 + 15 >= 20, so the next page is
                // loaded.
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount){
                    if (!isLoading && !endOfActivity){

                        // load older activities starting from the creation date of the last one shown
                        if (activityViewModel.getActivitiesList().getValue() != null){
                            int lastIndex = activityViewModel.getActivitiesList().getValue().size() - 1;
                            if (activityViewModel.getActivitiesList().getValue().get(lastIndex).getType().equals("message")){
                                getLatestActivityHttp(activityViewModel.getActivitiesList().getValue().get(lastIndex).getMessage().getDateCreation());
                            }else if (activityViewModel.getActivitiesList().getValue().get(lastIndex).getType().equals("invite")){
                                getLatestActivityHttp(activityViewModel.getActivitiesList().getValue().get(lastIndex).getInvite().getDateCreation());
                            }else if (activityViewModel.getActivitiesList().getValue().get(lastIndex).getType().equals("event")){
                                getLatestActivityHttp(activityViewModel.getActivitiesList().getValue().get(lastIndex).getInvite().getDateCreation());

                            }
                        }
                    }
                }
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent createPostIntent = new Intent(getContext(),CreatePostActivity.class);
                startActivity(createPostIntent);
            }
        });


        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent createPostIntent = new Intent(getContext(),CreatePostActivity.class);
                startActivity(createPostIntent);
            }
        });


        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent createPostIntent = new Intent(getContext(),CreatePostActivity.class);
                startActivity(createPostIntent);
            }
        });


    }

    private void getLatestActivityHttp(String date){

        // Set before the request goes out so the scroll listener cannot start another one. The
        // reply callbacks clear it.
        isLoading = true;
        String url = "";
        // An empty date gives the bare URL. Any other date is appended unencoded as "?timestamp="
        // followed by the value.
        if (date.isEmpty()){
            url = getString(R.string.GET_NOW_WALL_ACTIVITY_HTTP);
        }else {
            url = getString(R.string.GET_NOW_WALL_ACTIVITY_HTTP)+"?timestamp="+date;
        }

       smoothProgressBar.setVisibility(View.VISIBLE);
        // The reply comes back to onSuccess or onError under
        // RETRIEVE_LATEST_ACTIVITY_REQUEST_CODE.
        new HttpController(getActivity().getApplication(),this,url, HttpRequestCode.RETRIEVE_LATEST_ACTIVITY_REQUEST_CODE, 2,true).execute();
    }

    private void removeCurrentAccount(){
        AccountManager accountManager = AccountManager.get(getContext());
        // Removes every account on the device whose type equals sync_account_type. The callbacks
        // are null, so the removals are not waited for.
        Account accounts[] = accountManager.getAccounts();

        for (Account a : accounts){
            if (a.type.intern().equals(getString(R.string.sync_account_type))){
                accountManager.removeAccount(a,null,null);
            }
        }

    }

    private void logoutHttp(){
        // The dialog stays up until onSuccess handles the logout reply.
        progressDialog.show();
        try {
            String url = getString(R.string.DELETE_LOGOUT_PLAYER_ID_HTTP);
            JSONObject logoutObj = new JSONObject();
            // The request body is a JSON object with the single key playerId, holding the push
            // player id.
            logoutObj.accumulate("playerId", OneSignalUtil.getOSPlayerId());
            HttpController httpController = new HttpController(getActivity().getApplication(),this,url, HttpRequestCode.LOGOUT_USER_PLAYER_ID_REQUEST_CODE,logoutObj.toString(),-1,true);
            httpController.execute();

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The contact id is appended straight onto PUT_ACCEPT_CONTACT_HTTP. The reply comes back under
     * ACCEPT_CONTACT_REQUEST_CODE.
     */
    private HttpController acceptContactHttp(String cid){
        return new HttpController(getActivity().getApplication(),this,getString(R.string.PUT_ACCEPT_CONTACT_HTTP)+cid, HttpRequestCode.ACCEPT_CONTACT_REQUEST_CODE, 1,true);
    }

    /**
     * Every second the thread posts the current date and time to dateTV on the UI thread. If the
     * fragment is detached, getActivity() returns null, and the catch ends the loop just as it
     * does on interrupt.
     */
    private Thread timerThread(TextView dateTV){
        return new Thread(){
            @Override
            public void run() {
                super.run();

                try {
                    while (!isInterrupted()){
                        Thread.sleep(1000);

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dateTV.setText(ISOConverter.getCurrentDateTime());
                            }
                        });
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * The content id is appended onto POST_REPORT_CONTENT_HTTP. The reply shows its message as a
     * toast in onSuccess or onError.
     */
    private HttpController reportContentHttp(String cid){
        return new HttpController(getActivity().getApplication(),this,getString(R.string.POST_REPORT_CONTENT_HTTP).concat(cid), HttpRequestCode.REPORT_CONTENT_REQUEST_CODE, 0,true);
    }
}
