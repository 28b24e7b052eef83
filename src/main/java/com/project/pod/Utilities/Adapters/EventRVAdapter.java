/*
 * Shows a list of chat IDs, one per row in a layout chosen by the caller, with the ID as the title
 * and a button that opens ConversationActivity for that chat. The list is fixed at construction
 * and must not be null, because getItemCount reads its size directly.
 */
package com.project.pod.Utilities.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.pod.Conversation.ConversationActivity;
import com.project.pod.R;

import java.util.ArrayList;

public class EventRVAdapter extends RecyclerView.Adapter<EventRVAdapter.PODViewHolder> {

    private int resource;
    private Context context;
    private ArrayList<String> eventArrayList;

    public EventRVAdapter(ArrayList<String> eventArrayList, Context context, int resource) {
        this.eventArrayList = eventArrayList;
        this.context = context;
        this.resource = resource;
    }

    @NonNull
    @Override
    public PODViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // resource is the layout ID given to the constructor, so the same adapter works with any
        // layout that has the three pod views.
        View view = LayoutInflater.from(context).inflate(resource, parent, false);
        return new PODViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PODViewHolder holder, int position) {
        String chatId = eventArrayList.get(position);

        holder.bindItem(chatId);
    }

    @Override
    public int getItemCount() {
        return eventArrayList.size();
    }

    class PODViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView coverIV;
        private TextView podNameTV;
        private Button podBtn;

        private PODViewHolder(View itemView) {
            super(itemView);

            coverIV = itemView.findViewById(R.id.list_item_pod_iv);
            podNameTV = itemView.findViewById(R.id.list_item_pod_title_tv);
            podBtn = itemView.findViewById(R.id.list_item_pod_btn);
        }

        private void bindItem(String chatId) {
            podNameTV.setText(chatId);
            // Each bind sets the holder itself as the listener, so a click reads the row's
            // position at the moment of the tap instead of the bound value.
            podBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, ConversationActivity.class);
            // getAdapterPosition gives the row's current position when tapped, and the chat ID at
            // that position is passed under CHAT_ID.
            intent.putExtra("CHAT_ID",eventArrayList.get(getAdapterPosition()));
            context.startActivity(intent);
        }
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so it belongs to the slot, not to the chat ID shown in it.
        return position;
    }
}
