/*
 * Lists conversation pods in the same row layout used for contact members, each row showing the
 * pod's image, name and member count. setPoddtoList swaps in the data and redraws all rows, and
 * the holder reads the pod at its position when bound. podDetailIntent hands the pod at the row's
 * current layout position to EditPodActivity and waits for a result under ContactActivity's
 * manage-pod request code.
 */
package com.project.pod.Utilities.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.pod.Conversation.ContactActivity;
import com.project.pod.DataModels.ConversationPodDTO;
import com.project.pod.POD.EditPodActivity;
import com.project.pod.R;
import com.project.pod.Utilities.GlideUtil;
import com.project.pod.Utilities.Interfaces.OnItemActionListener;
import com.project.pod.Utilities.PODSharedPreferences;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ConversationPodRVAdapter extends RecyclerView.Adapter<ConversationPodRVAdapter
        .MemberViewHolder> {

    private Activity activity;
    private OnItemActionListener itemActionListener;
    private List<ConversationPodDTO> poddtoList;
    private PODSharedPreferences preferences;

    public ConversationPodRVAdapter(Activity activity, OnItemActionListener itemActionListener) {
        this.activity = activity;
        this.itemActionListener = itemActionListener;
        preferences = PODSharedPreferences.getInstance(activity);
    }

    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.list_item_contact_member,
                parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        // Before setPoddtoList is first called the list is null, and zero rows are shown.
        if (poddtoList != null) {
            return poddtoList.size();
        } else {
            return 0;
        }
    }

    public void setPoddtoList(List<ConversationPodDTO> poddtoList) {
        this.poddtoList = poddtoList;
        // Rebinds every row; the list is kept by reference, so getPoddtoList returns the same list
        // object that was passed in.
        notifyDataSetChanged();
    }

    public List<ConversationPodDTO> getPoddtoList() {
        return poddtoList;
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {
        CircleImageView circleImageView;
        TextView podNameTV, memberCountTV;
        AppCompatRadioButton selectedRB;

        private MemberViewHolder(View itemView) {
            super(itemView);

            // In this adapter the layout's count text view holds the number of pod members, not a
            // member type.
            circleImageView = itemView.findViewById(R.id.list_item_member_civ);
            podNameTV = itemView.findViewById(R.id.list_item_member_tv);
            memberCountTV = itemView.findViewById(R.id.list_item_member_count_tv);
        }

        private void bindView(int position) {
            // A new GlideUtil is created on each bind to load the pod image into the round view.
            new GlideUtil(activity).setImageToCIV(poddtoList.get(position).getImage(),
                    circleImageView);
            // The count is the size of the pod's members list turned into text, so a pod with
            // three members shows 3.
            memberCountTV.setText(String.valueOf(poddtoList.get(position).getMembers().size()));
            podNameTV.setText(poddtoList.get(position).getName());
        }

        private void podDetailIntent() {
            Intent intent = new Intent(activity, EditPodActivity.class);
            // getLayoutPosition is read when the method runs, so the pod sent is the one currently
            // under the row. The result comes back to the activity's onActivityResult with
            // MANAGE_POD_REQUEST_CODE.
            intent.putExtra("POD_DETAILS", poddtoList.get(getLayoutPosition()));
            activity.startActivityForResult(intent, ContactActivity.MANAGE_POD_REQUEST_CODE);
        }
    }
}
