/*
 * Gives the UI the stored messages of one chat as LiveData and writes messages into
 * ChatMessageRepository. Each message is written together with its pods and recipients as one
 * ChatMessageWithRelationDTO. For history, the pods and recipients are taken from the raw JSON.
 * For a single new message, they come from the message itself.
 */
package com.project.pod.Utilities.ViewModels;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import com.project.pod.DataModels.ChatMessageData;
import com.project.pod.DataModels.ChatMessageWithRelationDTO;
import com.project.pod.DataModels.MessagePodDTO;
import com.project.pod.DataModels.RecipientDTO;
import com.project.pod.Utilities.GsonUtil;
import com.project.pod.Utilities.Repositories.ChatMessageRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Scoped to one chat, since the repository and its message LiveData are built for conversationId.
 */
public class ChatMessageViewModel extends AndroidViewModel {
    private LiveData<List<ChatMessageWithRelationDTO>> mAllChatMessages;
    private ChatMessageRepository chatMessageRepository;

    /**
     * Not a no-argument or Application-only constructor, so it is built with conversationId rather
     * than by a default factory.
     */
    public ChatMessageViewModel(Application application, String conversationId) {
        super(application);
        chatMessageRepository = new ChatMessageRepository(application, conversationId);
        mAllChatMessages = chatMessageRepository.getAllChatMessages();
    }

    public LiveData<List<ChatMessageWithRelationDTO>> getAllChatMessages() {
        return mAllChatMessages;
    }

    /**
     * History messages have their pods and recipients rebuilt by GsonUtil from each message id and
     * historyJson. Each message is inserted on its own.
     */
    public void insertHistoryMessages(String historyJson, List<ChatMessageData> chatMessageDATAArrayList) {
        for (int i = 0; i < chatMessageDATAArrayList.size(); i++) {
            // Fresh lists for every message, so the pods and recipients of one message never end
            // up in another's entry.
            ArrayList<RecipientDTO> recipientDTOS = new ArrayList<>();
            ArrayList<MessagePodDTO> messagePodDTOS = new ArrayList<>();
            GsonUtil.toRecipientList(chatMessageDATAArrayList.get(i).get_id(), historyJson, recipientDTOS);
            GsonUtil.toPodsList(chatMessageDATAArrayList.get(i).get_id(), historyJson, messagePodDTOS);
            ChatMessageWithRelationDTO chatMessageWithRelationDTO = new ChatMessageWithRelationDTO();
            chatMessageWithRelationDTO.setPods(messagePodDTOS);
            chatMessageWithRelationDTO.setRecipients(recipientDTOS);
            chatMessageWithRelationDTO.setChatMessageData(chatMessageDATAArrayList.get(i));
            chatMessageRepository.insert(chatMessageWithRelationDTO);
        }
    }

    /**
     * Takes pods and recipients from the message itself. Before inserting, it sets the message's
     * id on each of them, linking the related rows to that message.
     */
    public void insertNewMessage(ChatMessageData chatMessageData) {
        // getPod() and getRecipients() must not be null, or the for-each loops throw a
        // NullPointerException.
        for (MessagePodDTO dto : chatMessageData.getPod()) {
            dto.setMessageId(chatMessageData.get_id());
        }
        for (RecipientDTO dto : chatMessageData.getRecipients()) {
            dto.setMessageId(chatMessageData.get_id());
        }
        ChatMessageWithRelationDTO chatMessageWithRelationDTO = new ChatMessageWithRelationDTO();
        chatMessageWithRelationDTO.setChatMessageData(chatMessageData);
        chatMessageWithRelationDTO.setPods(chatMessageData.getPod());
        chatMessageWithRelationDTO.setRecipients(chatMessageData.getRecipients());
        chatMessageRepository.insert(chatMessageWithRelationDTO);
    }
}
