/*
 * Shows a list of users as rows, each with a round profile picture, full name and a short label. A
 * caller hands in the list through setMemberList, which redraws every row. getItemCount then
 * reports the list's size, or zero while no list has been set, and each row's holder fills its
 * views from the entry at its position. Pictures are fetched through Glide with a URL built by
 * GlideUrlUtil. Entries with no type get a "Device" label instead of a coloured ring.
 */
package com.project.pod.Utilities.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.pod.DataModels.UserDTO;
import com.project.pod.R;
import com.project.pod.Utilities.GlideUrlUtil;
import com.project.pod.Utilities.Interfaces.OnItemActionListener;
import com.project.pod.Utilities.PODSharedPreferences;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ConversationMemberRVAdapter extends RecyclerView.Adapter<ConversationMemberRVAdapter.MemberViewHolder> {

    private OnItemActionListener itemActionListener;
    private List<UserDTO> memberList;
    private Context context;
    private UserDTO userDTO;

    public ConversationMemberRVAdapter(Context context, OnItemActionListener itemActionListener) {
        this.context = context;
        this.itemActionListener = itemActionListener;

        PODSharedPreferences preference = PODSharedPreferences.getInstance(context);
        // Reads the signed-in user, stored as JSON under the USER_DATA key, and parses it into a
        // UserDTO with Gson; the anonymous TypeToken supplies the target type.
        userDTO = new Gson().fromJson(preference.getStringData("USER_DATA"),
                new TypeToken<UserDTO>() {
                }.getType());
    }

    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_contact_member,
                parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        // A null list, the state before setMemberList is first called, counts as empty, so the
        // RecyclerView draws no rows.
        if (memberList != null) {
            return memberList.size();
        } else {
            return 0;
        }
    }

    private void setUserProfileImage(CircleImageView circleImageView, String imageLink) {
        // If the load fails, the avatar drawable is shown; LOW priority lets other Glide requests
        // go first.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .dontTransform()
                .dontAnimate()
                .error(R.drawable.avatar)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.LOW);

        GlideUrl url = GlideUrlUtil.getInstance(context, imageLink).getGlideUrl();

        // thumbnail(0.1f) first shows the same image at a tenth of its size, then swaps in the
        // full load once it arrives.
        Glide.with(context)
                .load(url)
                .apply(options)
                .thumbnail(0.1f)
                .into(circleImageView);
    }

    public void setMemberList(List<UserDTO> memberList) {
        this.memberList = memberList;
        // Every row is rebound, since the adapter does not compare the old list with the new one;
        // passing null empties the view.
        notifyDataSetChanged();
    }

    public List<UserDTO> getMemberList() {
        return memberList;
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {
        CircleImageView circleImageView;
        TextView memberTV, memberTypeTV;
        AppCompatRadioButton selectedRB;

        private MemberViewHolder(View itemView) {
            super(itemView);

            circleImageView = itemView.findViewById(R.id.list_item_member_civ);
            memberTV = itemView.findViewById(R.id.list_item_member_tv);
            selectedRB = itemView.findViewById(R.id.list_item_member_rb);
            memberTypeTV = itemView.findViewById(R.id.list_item_member_count_tv);
        }

        /**
         * The position is the one RecyclerView passes to onBindViewHolder. First and last names
         * are joined by one space, and a null part shows as the text null through string
         * concatenation.
         */
        private void bindView(int position) {
            setUserProfileImage(circleImageView, memberList.get(position).getProfileImage());
            String fullName = memberList.get(position).getFirstname() + " " + memberList.get
                    (position).getLastname();
            memberTV.setText(fullName);
            memberTypeTV.setTextSize(14.0f);
            // A null type marks the entry as a device: it gets the label "Device" and no ring. Any
            // other type gets a ring of width 4 in the primary colour and an empty label. Each
            // branch sets both views, so a recycled row keeps nothing from its previous entry.
            if (memberList.get(position).getType() == null) {
                memberTypeTV.setText("Device");
                circleImageView.setBorderWidth(0);
            } else {
                circleImageView.setBorderColor(context.getResources().getColor(R.color
                        .colorPrimary));
                circleImageView.setBorderWidth(4);
                memberTypeTV.setText("");
            }
        }
    }
}
