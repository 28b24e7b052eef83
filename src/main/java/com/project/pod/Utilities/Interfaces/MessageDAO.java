/*
 * Saves chat messages, their recipients and their pods, each through its own REPLACE insert. Reads
 * back one conversation's messages with their related data as LiveData. Recipients and pods are
 * written as separate lists, so callers must insert each part themselves.
 */
package com.project.pod.Utilities.Interfaces;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;

import com.project.pod.DataModels.ChatMessageData;
import com.project.pod.DataModels.ChatMessageWithRelationDTO;
import com.project.pod.DataModels.MessagePodDTO;
import com.project.pod.DataModels.RecipientDTO;

import java.util.List;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

@Dao
public interface MessageDAO {
    @Insert(onConflict = REPLACE)
    void insert(ChatMessageData chatMessageData);
    @Insert(onConflict = REPLACE)
    void insertRecipients(List<RecipientDTO> recipients);
    @Insert(onConflict = REPLACE)
    void insertPods(List<MessagePodDTO> pods);

    @Query("SELECT * FROM chatmessagedata WHERE conversation_id = :conversationId")
    @Transaction
    LiveData<List<ChatMessageWithRelationDTO>> getChatMessageWithRelation(String conversationId);
}
