/*
 * Room query result that joins one chat message, whose columns are embedded directly, with the
 * lists of its pods and recipients that Room loads alongside it.
 */
package com.project.pod.DataModels;

import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Relation;

import java.util.List;

public class ChatMessageWithRelationDTO {

    @Embedded
    public ChatMessageData chatMessageData;

    /**
     * Room fills this list with every MessagePodDTO row whose messageId equals this message's
     * message_id column; recipients below are matched the same way.
     */
    @Relation(
            entity = MessagePodDTO.class,
            parentColumn = "message_id",
            entityColumn = "messageId"
    )
    public List<MessagePodDTO> pods;

    public List<MessagePodDTO> getPods() {
        return pods;
    }

    public void setPods(List<MessagePodDTO> pods) {
        this.pods = pods;
    }

    public ChatMessageData getChatMessageData() {
        return chatMessageData;
    }

    public void setChatMessageData(ChatMessageData chatMessageData) {
        this.chatMessageData = chatMessageData;
    }


    @Relation(
            entity = RecipientDTO.class,
            parentColumn = "message_id",
            entityColumn = "messageId"
    )
    public List<RecipientDTO> recipients;

    public List<RecipientDTO> getRecipients() {
        return recipients;
    }

    public void setRecipients(List<RecipientDTO> recipients) {
        this.recipients = recipients;
    }
}
