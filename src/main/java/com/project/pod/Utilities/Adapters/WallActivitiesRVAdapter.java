/*
 * For each position, RecyclerView first asks getItemViewType, which picks a row kind from the
 * activity's type and poster. onCreateViewHolder then inflates the layout and holder for that
 * kind. onBindViewHolder casts the holder back and binds the activity's message or invite to it.
 * The list comes from setWallActivities, and userId is fixed at construction. The received-message
 * and invitation holders get the action listener; sent rows do not.
 */
package com.project.pod.Utilities.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.project.pod.DataModels.WallActivityDTO;
import com.project.pod.R;
import com.project.pod.Utilities.Adapters.ViewHolders.WallInvitationViewHolder;
import com.project.pod.Utilities.Adapters.ViewHolders.WallReceivedMessageHolder;
import com.project.pod.Utilities.Adapters.ViewHolders.WallSentMessageHolder;
import com.project.pod.Utilities.Interfaces.OnMessageActionListener;

import java.util.List;

/**
 * Wall rows by activity type. A "message" posted by userId uses the sent row and any other message
 * the received row; every other activity uses the invitation row.
 */
public class WallActivitiesRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These three values must stay distinct and match across getItemViewType, onCreateViewHolder
     * and onBindViewHolder.
     */
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;
    private static final int VIEW_TYPE_INVITATION = 3;
    private Context context;
    private String userId;
    private OnMessageActionListener listener;
    private List<WallActivityDTO> wallActivities;

    public WallActivitiesRVAdapter(Context context, String userId, OnMessageActionListener listener) {
        this.context = context;
        this.userId = userId;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_wall_sent,
                    parent, false);
            return new WallSentMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_wall_received,
                    parent, false);
            return new WallReceivedMessageHolder(view);
        }
        // Any view type other than sent or received gets an invitation row.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_wall_invitation,
                parent, false);
        return new WallInvitationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Runs only for positions below getItemCount, which stays 0 until setWallActivities
        // supplies a list.
        WallActivityDTO wallActivityDTO = wallActivities.get(position);
        // Switches on the holder's view type, so each cast matches the class built for it.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MESSAGE_SENT:
                ((WallSentMessageHolder) holder).bindView(context, wallActivityDTO.getMessage());
                break;
            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((WallReceivedMessageHolder) holder).bindView(context, wallActivityDTO.getMessage(),
                        userId, listener);
                break;
            case VIEW_TYPE_INVITATION:
                ((WallInvitationViewHolder) holder).bindView(context, wallActivityDTO.getInvite(),
                        listener);
                break;
        }
    }

    @Override
    public int getItemCount() {
        if (wallActivities != null) {
            return wallActivities.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        WallActivityDTO wallActivityDTO = wallActivities.get(position);
        // equals is called on the type, so a type of null would throw. A type such as "invite"
        // gives VIEW_TYPE_INVITATION.
        if (wallActivityDTO.getType().equals("message")) {
            // With userId "u1", a message posted by "u1" gives VIEW_TYPE_MESSAGE_SENT and one
            // posted by "u2" gives VIEW_TYPE_MESSAGE_RECEIVED.
            if (userId.equals(wallActivityDTO.getMessage().getPostedBy())) {
                return VIEW_TYPE_MESSAGE_SENT;
            } else {
                return VIEW_TYPE_MESSAGE_RECEIVED;
            }
        }
        return VIEW_TYPE_INVITATION;
    }

    /**
     * Keeps the list in the order given and redraws all rows.
     */
    public void setWallActivities(List<WallActivityDTO> wallActivities) {
        // Kept by reference, so a later change to the caller's list needs another notify before
        // the rows match it.
        this.wallActivities = wallActivities;
        notifyDataSetChanged();
    }
}
