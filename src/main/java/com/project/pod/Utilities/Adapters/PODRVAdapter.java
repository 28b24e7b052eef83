package com.project.pod.Utilities.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.pod.Conversation.ContactActivity;
import com.project.pod.DataModels.PODDTO;
import com.project.pod.R;
import com.project.pod.Utilities.GlideUtil;
import com.project.pod.Utilities.Interfaces.OnItemActionListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pod list with a selection radio button per row, used to pick the pods of a conversation. A tap
 * on the row and a long press are reported with POD_TYPE and the row's position.
 */
public class PODRVAdapter extends RecyclerView.Adapter<PODRVAdapter.PODViewHolder> {
    /**
     * Stays null until setPoddtoList is called, and getItemCount reports 0 until then.
     */
    private List<PODDTO> poddtoList;
    private Context context;
    private OnItemActionListener itemActionListener;

    public PODRVAdapter(Context context, OnItemActionListener itemActionListener) {
        this.context = context;
        this.itemActionListener = itemActionListener;
    }

    @NonNull
    @Override
    public PODViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the member row layout: the name view holds the pod name and the count view the
        // member count.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_member, parent, false);
        return new PODViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PODViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        if (poddtoList != null) {
            return poddtoList.size();
        }
        return 0;
    }

    /**
     * Flips the selected flag on the pod itself, so getPoddtoList shows it, and redraws that row.
     */
    private void buttonStateChanged(int position) {
        if (poddtoList.get(position).isSelected()) {
            poddtoList.get(position).setSelected(false);
        } else {
            poddtoList.get(position).setSelected(true);
        }
        notifyItemChanged(position);
    }

    /**
     * Stores the list by reference and redraws all rows.
     */
    public void setPoddtoList(List<PODDTO> poddtoList) {
        this.poddtoList = poddtoList;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so the selection flags set here are visible to the caller.
     */
    public List<PODDTO> getPoddtoList() {
        return poddtoList;
    }

    /**
     * Marks every pod whose id is in the list as selected and never clears a selection. The pod
     * list must already be set.
     */
    public void setSelectedPodList(ArrayList<String> selectedPodID) {
        for (int selectedIndex = 0; selectedIndex < selectedPodID.size(); selectedIndex++) {
            for (int podIndex = 0; podIndex < poddtoList.size(); podIndex++) {
                if (poddtoList.get(podIndex).get_id().equals(selectedPodID.get(selectedIndex))) {
                    poddtoList.get(podIndex).setSelected(true);
                    notifyItemChanged(podIndex);
                }
            }
        }
    }

    class PODViewHolder extends RecyclerView.ViewHolder {
        CircleImageView circleImageView;
        TextView podNameTV, memberCountTV;
        AppCompatRadioButton selectedRB;

        private PODViewHolder(View itemView) {
            super(itemView);

            circleImageView = itemView.findViewById(R.id.list_item_member_civ);
            podNameTV = itemView.findViewById(R.id.list_item_member_tv);
            selectedRB = itemView.findViewById(R.id.list_item_member_rb);
            memberCountTV = itemView.findViewById(R.id.list_item_member_count_tv);
        }

        private void bindView(final int position) {
            new GlideUtil(context).setImageToCIV(poddtoList.get(position).getImage(), circleImageView);
            podNameTV.setText(poddtoList.get(position).getName());
            memberCountTV.setText(String.valueOf(poddtoList.get(position).getMembers().size()));
            // setChecked does not fire the OnClickListener below, so binding never toggles the
            // selection.
            selectedRB.setChecked(poddtoList.get(position).isSelected());
            selectedRB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buttonStateChanged(getLayoutPosition());
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemActionListener.itemClickListener(ContactActivity.POD_TYPE, getLayoutPosition());
                }
            });

            // Returning false leaves the long press unconsumed, so releasing the touch also reports a tap.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    itemActionListener.itemLongClickListener(ContactActivity.POD_TYPE, getLayoutPosition());
                    return false;
                }
            });
        }
    }
}
