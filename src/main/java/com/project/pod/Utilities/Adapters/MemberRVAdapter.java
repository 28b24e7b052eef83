/*
 * Shows users as selectable rows, each with a round picture, full name, a contact-type label and a
 * radio button that marks selection. Selection is kept in each UserDTO's selected flag, not in the
 * adapter, so the list passed to setMemberList is changed in place by taps, by
 * setSelectedMemberList and by binding the signed-in user's own row. isOwner decides whether the
 * radio button can be toggled. Row taps and long presses go to the OnItemActionListener with
 * ContactActivity.USER_TYPE and the row's position. setMemberList must be called before
 * setSelectedMemberList, because that method walks the list.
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
import com.project.pod.Conversation.ContactActivity;
import com.project.pod.DataModels.UserDTO;
import com.project.pod.R;
import com.project.pod.Utilities.GlideUrlUtil;
import com.project.pod.Utilities.Interfaces.OnItemActionListener;
import com.project.pod.Utilities.PODSharedPreferences;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MemberRVAdapter extends RecyclerView.Adapter<MemberRVAdapter.MemberViewHolder> {
    private OnItemActionListener itemActionListener;
    private List<UserDTO> memberList;
    /**
     * Defaults to true, so rows can be toggled until setOwner(false) is called. The click listener
     * reads it at tap time, but a row's enabled look only changes when the row is rebound.
     */
    private boolean isOwner = true;
    private Context context;
    private UserDTO userDTO;

    public MemberRVAdapter(Context context, OnItemActionListener itemActionListener) {
        this.context = context;
        this.itemActionListener = itemActionListener;

        PODSharedPreferences preference = PODSharedPreferences.getInstance(context);
        // The signed-in user, parsed from the USER_DATA JSON, is used in bindView to keep that
        // user's own row selected.
        userDTO = new Gson().fromJson(preference.getStringData("USER_DATA"),
                new TypeToken<UserDTO>() {
                }.getType());
    }

    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_member, parent,
                false);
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
        } else {
            return 0;
        }
    }

    private void setUserProfileImage(CircleImageView circleImageView, String imageLink) {
        // Uses the same Glide setup as the conversation member list: the avatar on error, low
        // priority, and a tenth-size thumbnail first.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .dontTransform()
                .dontAnimate()
                .error(R.drawable.avatar)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.LOW);

        GlideUrl url = GlideUrlUtil.getInstance(context, imageLink).getGlideUrl();

        Glide.with(context)
                .load(url)
                .apply(options)
                .thumbnail(0.1f)
                .into(circleImageView);
    }

    private void buttonStateChanged(int position) {
        // Flips the entry's flag and rebinds only that row, so the radio button shows the new
        // state. For the signed-in user's row, that rebind sets the flag back to true.
        if (memberList.get(position).isSelected()) {
            memberList.get(position).setSelected(false);
        } else {
            memberList.get(position).setSelected(true);
        }
        notifyItemChanged(position);
    }

    public void setMemberList(List<UserDTO> memberList) {
        this.memberList = memberList;
        notifyDataSetChanged();
    }

    public void setSelectedMemberList(ArrayList<String> selectedInvitedID, ArrayList<String>
            selectedActiveID) {
        // Each ID is matched against every member by _id. IDs with no match are skipped, matched
        // members are set selected and rebound, and no flag is ever cleared. Example: invited [a]
        // and active [c] over members a, b, c select rows 0 and 2.
        for (int invitedIndex = 0; invitedIndex < selectedInvitedID.size(); invitedIndex++) {
            String invitedID = selectedInvitedID.get(invitedIndex);
            for (int memberIndex = 0; memberIndex < memberList.size(); memberIndex++) {
                if (memberList.get(memberIndex).get_id().equals(invitedID)) {
                    memberList.get(memberIndex).setSelected(true);
                    notifyItemChanged(memberIndex);
                }
            }
        }

        // Active IDs are handled the same way; an ID present in both lists simply selects its
        // member twice.
        for (int activeIndex = 0; activeIndex < selectedActiveID.size(); activeIndex++) {
            String activeID = selectedActiveID.get(activeIndex);
            for (int memberIndex = 0; memberIndex < memberList.size(); memberIndex++) {
                if (memberList.get(memberIndex).get_id().equals(activeID)) {
                    memberList.get(memberIndex).setSelected(true);
                    notifyItemChanged(memberIndex);
                }
            }
        }
    }

    public List<UserDTO> getMemberList() {
        return memberList;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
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

        private void bindView(final int position) {
            setUserProfileImage(circleImageView, memberList.get(position).getProfileImage());
            String fullName = memberList.get(position).getFirstname() + " " + memberList.get
                    (position).getLastname();
            memberTV.setText(fullName);
            memberTypeTV.setTextSize(14.0f);
            // An Invited contact with status AC gets a primary-colour ring of width 4 and no
            // label. Any other non-null contact type is shown as the label, with no ring. A null
            // type clears both. Because of the short-circuit &&, getContactStatus is read only for
            // Invited contacts.
            if (memberList.get(position).getContactType() != null) {
                if (memberList.get(position).getContactType().equals("Invited") && memberList
                        .get(position).getContactStatus().equals("AC")) {
                    circleImageView.setBorderColor(context.getResources().getColor(R.color
                            .colorPrimary));
                    circleImageView.setBorderWidth(4);
                    memberTypeTV.setText("");
                } else {
                    circleImageView.setBorderWidth(0);
                    memberTypeTV.setText(memberList.get(position).getContactType());
                }
            } else {
                circleImageView.setBorderWidth(0);
                memberTypeTV.setText("");
            }
            // The signed-in user's entry is marked selected on every bind, so it stays checked
            // whatever was done to it before.
            if (memberList.get(position).get_id().equals(userDTO.get_id())) {
                memberList.get(position).setSelected(true);
            }
            selectedRB.setChecked(memberList.get(position).isSelected());
            // Non-owners see a disabled radio button; the click handler below also checks isOwner
            // again at tap time.
            if (isOwner)
                selectedRB.setEnabled(true);
            else
                selectedRB.setEnabled(false);
            // position is the value captured at this bind. Each toggle rebinds the row through
            // notifyItemChanged, which refreshes the captured value.
            selectedRB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isOwner) {
                        buttonStateChanged(position);
                    }
                }
            });
            // Returning false leaves the long press unconsumed, so a regular click may also be
            // delivered when the press ends. getLayoutPosition is read at press time.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemActionListener != null) {
                        itemActionListener.itemLongClickListener(ContactActivity.USER_TYPE,
                                getLayoutPosition());
                    }
                    return false;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemActionListener != null) {
                        itemActionListener.itemClickListener(ContactActivity.USER_TYPE,
                                getLayoutPosition());
                    }
                }
            });
        }
    }
}
