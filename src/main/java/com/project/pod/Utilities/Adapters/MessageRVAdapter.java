/*
 * Shows a chat's messages in date order. Messages posted by userId use a sent layout and all
 * others a received layout, each bound by its own holder class with the shared
 * OnMessageActionListener. setMessage loads and sorts a whole list, then scrolls to its end.
 * addNewMessage then appends or replaces single messages as they arrive, and notifyMediaMessage
 * rebinds rows whose first attachment matches a file name. Both of these read the list set by
 * setMessage, so setMessage must run first.
 */
package com.project.pod.Utilities.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.project.pod.DataModels.ChatMessageWithRelationDTO;
import com.project.pod.R;
import com.project.pod.Utilities.Adapters.ViewHolders.ReceivedMessageHolder;
import com.project.pod.Utilities.Adapters.ViewHolders.SentMessageHolder;
import com.project.pod.Utilities.Converters.ISOConverter;
import com.project.pod.Utilities.Interfaces.OnMessageActionListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageRVAdapter extends RecyclerView.Adapter {
    /**
     * Returned by getItemViewType and checked in onCreateViewHolder and onBindViewHolder to choose
     * the layout and the holder class.
     */
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;
    private Context context;
    /**
     * Holds the same list object given to setMessage, which this adapter sorts and later adds to
     * in place.
     */
    public List<ChatMessageWithRelationDTO> chatMessageDataArrayList;
    private String userId;
    private RecyclerView recyclerView;
    private OnMessageActionListener itemActionListener;

    public MessageRVAdapter(Context context, String userId, OnMessageActionListener
            itemActionListener) {
        this.context = context;
        this.userId = userId;
        this.itemActionListener = itemActionListener;
        // Stable IDs are enabled; getItemId derives each ID from the message's foreignChatId, so an
        // ID follows the message, not the slot.
        setHasStableIds(true);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for scrolling. setMessage uses it, so the adapter must be attached before the
        // first list is set.
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType only produces these two constants; any other view type falls through to
        // null.
        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_message_sent,
                    parent, false);
            return new SentMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_message_received,
                    parent, false);
            return new ReceivedMessageHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatMessageWithRelationDTO chatMessageWithRelationDTO = chatMessageDataArrayList.get
                (position);
        // The holder's view type, fixed when the holder was created, decides the cast; received
        // holders also get userId.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MESSAGE_SENT:
                ((SentMessageHolder) holder).bindView(context, chatMessageWithRelationDTO,
                        itemActionListener);
                break;
            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((ReceivedMessageHolder) holder).bindView(context, chatMessageWithRelationDTO,
                        userId, itemActionListener);
        }
    }

    @Override
    public int getItemCount() {
        if (chatMessageDataArrayList != null) {
            return chatMessageDataArrayList.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // userId is the receiver of equals, so a null poster counts as received instead of
        // throwing.
        if (userId.equals(chatMessageDataArrayList.get(position).getChatMessageData()
                .getPostedBy())) {
            return VIEW_TYPE_MESSAGE_SENT;
        } else {
            return VIEW_TYPE_MESSAGE_RECEIVED;
        }
    }

    public void setMessage(List<ChatMessageWithRelationDTO> chatMessageDataArrayList) {
        this.chatMessageDataArrayList = chatMessageDataArrayList;
        // Sorts ascending by creation time parsed with ISOConverter, so the newest message is
        // last. For example, messages created at 10:05 and 10:01 end up as 10:01 then 10:05, and
        // the view scrolls to index 1.
        Collections.sort(this.chatMessageDataArrayList, new Comparator<ChatMessageWithRelationDTO>() {
            @Override
            public int compare(ChatMessageWithRelationDTO chatMessageWithRelationDTO, ChatMessageWithRelationDTO t1) {
                return ISOConverter.ISOtoLong(chatMessageWithRelationDTO.chatMessageData.getDateCreation())
                        .compareTo(ISOConverter.ISOtoLong(t1.chatMessageData.getDateCreation()));
            }
        });
        notifyDataSetChanged();
        // Scrolling comes after notifyDataSetChanged, so the adapter already reports the last
        // position.
        recyclerView.scrollToPosition(this.chatMessageDataArrayList.size() - 1);
    }

    /**
     * A message with status "P" is always appended. A message from someone else that is later
     * dated than the last one, or comes to an empty list, is also appended. Anything else is
     * treated as an update to a message already in the list.
     */
    public void addNewMessage(ChatMessageWithRelationDTO chatMessageWithRelationDTO) {
        if (chatMessageWithRelationDTO.getChatMessageData().getStatus().equals("P")) {
            this.chatMessageDataArrayList.add(chatMessageWithRelationDTO);
            // The new row's index is the old size; it is announced with notifyItemInserted before
            // the view scrolls to it.
            notifyItemInserted(chatMessageDataArrayList.size() - 1);
            recyclerView.scrollToPosition(this.chatMessageDataArrayList.size() - 1);
        } else if ((this.chatMessageDataArrayList.isEmpty()
                || ISOConverter.ISOtoLong(chatMessageWithRelationDTO.getChatMessageData()
                .getDateCreation()) > ISOConverter.ISOtoLong(this.chatMessageDataArrayList
                .get(this.chatMessageDataArrayList.size() - 1)
                .getChatMessageData()
                .getDateCreation()))
                && !chatMessageWithRelationDTO.getChatMessageData().getPostedBy().equals(userId)) {
            // Example: if the last message is dated 12:00, a 12:01 message from another user lands
            // here and becomes the last row. The same message dated 11:59, or one posted by
            // userId, falls to the update path instead.
            this.chatMessageDataArrayList.add(chatMessageWithRelationDTO);
            notifyItemInserted(chatMessageDataArrayList.size() - 1);
            recyclerView.scrollToPosition(this.chatMessageDataArrayList.size() - 1);
        } else {
            int position;
            // Scans from newest to oldest and replaces every entry with the same foreignChatId,
            // rebinding each one. If none match, the message is not shown at all.
            for (position = chatMessageDataArrayList.size() - 1; position >= 0; position--) {
                if (chatMessageWithRelationDTO.getChatMessageData().getForeignChatId().equals
                        (chatMessageDataArrayList.get(position).getChatMessageData()
                                .getForeignChatId())) {
                    chatMessageDataArrayList.set(position, chatMessageWithRelationDTO);
                    notifyItemChanged(position);
                }
            }
        }
    }

    public void notifyMediaMessage(String fileName) {
        // Only messages with at least one attachment are checked, and only the first attachment's
        // refId is compared. Every match is rebound so its holder can redraw the media.
        for (int position = this.chatMessageDataArrayList.size() - 1; position >= 0; position--) {
            if (this.chatMessageDataArrayList.get(position).getChatMessageData().getAttachments()
                    .size() != 0) {
                if (fileName.equals(this.chatMessageDataArrayList.get(position)
                        .getChatMessageData()
                        .getAttachments()
                        .get(0)
                        .getRefId())) {
                    notifyItemChanged(position);
                }
            }
        }
    }

    /**
     * The ID comes from the message's foreignChatId (its key), matching the stable-ID flag set in
     * the constructor.
     */
    @Override
    public long getItemId(int position) {
        return chatMessageDataArrayList.get(position).getChatMessageData().getForeignChatId().hashCode();
    }
}
