/*
 * Lists the pods the user belongs to, one row per pod with its image, name and member count,
 * reusing the member-row layout. A tap opens EditPodActivity for result with that pod. A long
 * press reports POD_TYPE with the row position to the listener. setPoddtoList installs the list
 * and redraws every row; until then the adapter shows nothing. The signed-in user is parsed from
 * the USER_DATA preference when the adapter is built.
 */
package com.project.pod.Utilities.Adapters;

import android.app.Activity;
import android.content.Intent;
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
import com.project.pod.DataModels.PODDTO;
import com.project.pod.DataModels.UserDTO;
import com.project.pod.POD.EditPodActivity;
import com.project.pod.R;
import com.project.pod.Utilities.GlideUrlUtil;
import com.project.pod.Utilities.Interfaces.OnItemActionListener;
import com.project.pod.Utilities.PODSharedPreferences;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Adapter used to display list of POD where user is member
 * Handles clicks which navigate to pod details
 */

public class ContactPODRVAdapter extends RecyclerView.Adapter<ContactPODRVAdapter.MemberViewHolder> {
    /**
     * Null until setPoddtoList is called; getItemCount then returns zero.
     */
    private List<PODDTO> poddtoList;
    /**
     * An Activity rather than a plain Context because startActivityForResult needs one and
     * delivers the result back to it.
     */
    private Activity activity;
    private OnItemActionListener itemActionListener;
    private UserDTO userDTO;
    private PODSharedPreferences preferences;

    public ContactPODRVAdapter(Activity activity, OnItemActionListener itemActionListener) {
        this.activity = activity;
        this.itemActionListener = itemActionListener;
        preferences = PODSharedPreferences.getInstance(activity);
        // Parsed once from the stored JSON, so later USER_DATA changes are not seen by this
        // adapter.
        userDTO = new Gson().fromJson(preferences.getStringData("USER_DATA"), new TypeToken<UserDTO>() {
        }.getType());
    }

    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Uses the same row layout as the member list; here the count view holds the member total
        // and the name view holds the pod name.
        View view = inflater.inflate(R.layout.list_item_contact_member, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        if (poddtoList != null) {
            return poddtoList.size();
        }
        return 0;
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {
        CircleImageView circleImageView;
        ImageView imageButton;
        TextView memberCountTV;
        TextView podNameTV;

        private MemberViewHolder(View itemView) {
            super(itemView);

            circleImageView = itemView.findViewById(R.id.list_item_member_civ);
            podNameTV = itemView.findViewById(R.id.list_item_member_tv);
            imageButton = itemView.findViewById(R.id.list_item_member_ib);
            memberCountTV = itemView.findViewById(R.id.list_item_member_count_tv);
        }

        private void bindView(final int position) {

            setPODImage(circleImageView, poddtoList.get(position).getImage());

            // For example, a pod whose members list holds 3 users shows "3"; getMembers must
            // return a non-null list.
            String memberCount = String.valueOf(poddtoList.get(position).getMembers().size());
            memberCountTV.setText(memberCount);
            podNameTV.setText(poddtoList.get(position).getName());

            // Reports POD_TYPE with the current position. Returning true consumes the long press,
            // so releasing the touch does not also open the pod details.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    itemActionListener.itemLongClickListener(ContactActivity.POD_TYPE, getLayoutPosition());
                    return true;
                }
            });

            // A short tap opens the details of whichever pod currently sits at this row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    podDetailIntent();
                }
            });
        }

        /**
         * The pod is passed under "POD_DETAILS".
         */
        private void podDetailIntent() {
            Intent editPodIntent = new Intent(activity, EditPodActivity.class);
            // putExtra accepts this only because PODDTO is Serializable or Parcelable; the pod is
            // looked up with getLayoutPosition at tap time.
            editPodIntent.putExtra("POD_DETAILS", poddtoList.get(getLayoutPosition()));
            // MANAGE_POD_REQUEST_CODE lets the Activity's onActivityResult tell this result apart
            // from others.
            activity.startActivityForResult(editPodIntent, ContactActivity.MANAGE_POD_REQUEST_CODE);
        }
    }

    private void setPODImage(CircleImageView circleImageView, String podImage) {
        // Uses the same request setup as the member avatars: the avatar drawable on error, a 0.1
        // thumbnail first, low priority and automatic disk caching.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .dontTransform()
                .dontAnimate()
                .error(R.drawable.avatar)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.LOW);

        GlideUrl glideUrl = GlideUrlUtil.getInstance(activity, podImage).getGlideUrl();
        Glide.with(activity)
                .load(glideUrl)
                .apply(options)
                .thumbnail(0.1f)
                .into(circleImageView);
    }

    /**
     * Flips the pod's isSelected flag and rebinds only that row.
     */
    private void buttonStateChanged(int position) {
        if (poddtoList.get(position).isSelected()) {
            poddtoList.get(position).setSelected(false);
        } else {
            poddtoList.get(position).setSelected(true);
        }
        notifyItemChanged(position);
    }

    public void setPoddtoList(List<PODDTO> poddtoList) {
        // Kept by reference, not copied; every row is rebound afterwards.
        this.poddtoList = poddtoList;

        notifyDataSetChanged();
    }

    public List<PODDTO> getPoddtoList() {
        // Returns the adapter's own list object.
        return poddtoList;

    }
}
