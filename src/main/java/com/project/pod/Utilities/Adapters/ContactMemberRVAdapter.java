/*
 * Lists users as rows of avatar, full name and a contact-type label, and reports button taps to a
 * listener. The signed-in user is parsed once from the USER_DATA preference and compared by id on
 * each bind. That user's row and accepted invitees get a primary-coloured border, a blank label
 * and a disabled button. Other rows get an enabled button that reports USER_TYPE with the row
 * position. setMemberList installs the list and redraws every row; until then the adapter shows
 * nothing.
 */
package com.project.pod.Utilities.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.pod.Conversation.ContactActivity;
import com.project.pod.DataModels.UserDTO;
import com.project.pod.R;
import com.project.pod.Utilities.GlideUrlUtil;
import com.project.pod.Utilities.Interfaces.OnItemActionListener;
import com.project.pod.Utilities.PODSharedPreferences;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Adapter to display list of member added in new POD creation
 * Display list of member when editing POD detail
 */

public class ContactMemberRVAdapter extends RecyclerView.Adapter<ContactMemberRVAdapter.MemberViewHolder> {
    /**
     * Null until setMemberList is called, and getItemCount turns that into zero rows.
     */
    private List<UserDTO> memberList;
    private Context context;
    private OnItemActionListener itemActionListener;
    private boolean showRB;
    /**
     * The signed-in user as stored when the adapter was built; later changes to USER_DATA are not
     * picked up.
     */
    private UserDTO userDTO;

    public ContactMemberRVAdapter(Context mContext, OnItemActionListener itemActionListener, boolean showRB) {
        this.context = mContext;
        this.itemActionListener = itemActionListener;
        this.showRB = showRB;

        PODSharedPreferences preferences = PODSharedPreferences.getInstance(context);
        // The anonymous TypeToken gives Gson the UserDTO type to build from the stored JSON
        // string.
        userDTO = new Gson().fromJson(preferences.getStringData("USER_DATA"), new TypeToken<UserDTO>() {
        }.getType());
    }

    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_item_contact_member, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        if (memberList != null) {
            return memberList.size();
        }
        return 0;
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {
        CircleImageView circleImageView;
        TextView memberTypeTV;
        ImageView imageButton;
        TextView memberTV;

        private MemberViewHolder(View itemView) {
            super(itemView);

            circleImageView = itemView.findViewById(R.id.list_item_member_civ);
            memberTV = itemView.findViewById(R.id.list_item_member_tv);
            imageButton = itemView.findViewById(R.id.list_item_member_ib);
            memberTypeTV = itemView.findViewById(R.id.list_item_member_count_tv);
        }

        /**
         * Reads the row's user from memberList at bind time, so the list must still hold that
         * position.
         */
        private void bindView(final int position) {

            setUserProfileImage(circleImageView, memberList.get(position).getProfileImage());

            // For example, first name "Ann" and last name "Lee" give "Ann Lee".
            String userName = memberList.get(position).getFirstname() + " " + memberList.get(position).getLastname();
            memberTV.setText(userName);
            memberTypeTV.setTextSize(14);

            // The current user (who has no contact type) and accepted invitees cannot be acted on
            if (memberList.get(position).get_id().equals(userDTO.get_id()) || ("Invited".equals(memberList.get(position).getContactType()) && memberList.get(position).getContactStatus().equals("AC"))) {

                // Both branches set the button state and border width because recycled holders
                // keep the styling of the row they showed before.
                imageButton.setEnabled(false);
                circleImageView.setBorderColor(context.getResources().getColor(R.color.colorPrimary));
                circleImageView.setBorderWidth(4);
                memberTypeTV.setText("");
            } else {
                imageButton.setEnabled(true);
                circleImageView.setBorderWidth(0);
                // Other rows have no border and show their contact type, if any, as the label.
                memberTypeTV.setText(memberList.get(position).getContactType());
            }

            // getLayoutPosition is read at click time instead of the bound position, so the
            // reported index follows later inserts or removals; with no listener the tap does
            // nothing.
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemActionListener != null) {
                        itemActionListener.itemClickListener(ContactActivity.USER_TYPE, getLayoutPosition());
                    }
                }
            });
        }
    }

    private void setUserProfileImage(CircleImageView circleImageView, String userProfileImage) {
        // Missing or failed images show the avatar drawable. A 0.1 thumbnail request loads first,
        // and the main load runs at low priority with Glide's automatic disk caching.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .dontTransform()
                .dontAnimate()
                .error(R.drawable.avatar)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.LOW);

        // GlideUrlUtil builds the GlideUrl that Glide loads from the stored image string.
        GlideUrl glideUrl = GlideUrlUtil.getInstance(context, userProfileImage).getGlideUrl();
        Glide.with(context)
                .load(glideUrl)
                .apply(options)
                .thumbnail(0.1f)
                .into(circleImageView);
    }

    /**
     * Flips the row's isSelected flag and rebinds only that row.
     */
    private void buttonStateChanged(int position) {
        if (memberList.get(position).isSelected()) {
            memberList.get(position).setSelected(false);
        } else {
            memberList.get(position).setSelected(true);
        }
        notifyItemChanged(position);
    }

    public void setMemberList(List<UserDTO> memberList) {
        // The caller's list is kept by reference, not copied, so later edits to it appear after
        // the next notify.
        this.memberList = memberList;
        notifyDataSetChanged();
    }

    public List<UserDTO> getMemberList() {
        // Returns the same list object the adapter draws from.
        return memberList;
    }
}
