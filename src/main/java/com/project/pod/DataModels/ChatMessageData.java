/*
 * Room entity for one chat message. Its scalar fields become columns of the ChatMessageData table,
 * and AttachmentConverter folds the attachment list into a single column. The pod and recipient
 * lists travel on the object only, because Room skips @Ignore fields. All state is plain fields
 * behind getters and setters, so Room or a mapper fills an instance field by field after the
 * no-argument constructor.
 */
package com.project.pod.DataModels;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;
import android.support.annotation.NonNull;

import com.project.pod.Utilities.Converters.AttachmentConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Room entity: one chat message, keyed by the client-made foreignChatId (column message_id); _id is
 * the server's id. Also the shape of the messages the socket and the history route deliver.
 */
@Entity
public class ChatMessageData {

    /**
     * Server id, stored as an ordinary column with no unique constraint; two rows may share it,
     * but they may never share a foreignChatId.
     */
    private String _id;
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "message_id")
    private String foreignChatId;
    private String dateCreation;
    private String dateUpdate;
    /**
     * The column is named conversation_id, so queries must use that name rather than the field
     * name.
     */
    @ColumnInfo(name = "conversation_id")
    private String conversation;
    private String message;
    private String from;
    private String postedBy;
    private String postedByName;
    private String postedByProfile;
    private String status;
    /**
     * Declared on the field, the converter applies to this column only. The empty default keeps
     * getAttachments non-null until a setter or loader replaces it.
     */
    @TypeConverters(AttachmentConverter.class)
    private List<AttachmentDTO> attachments = new ArrayList<>();
    /**
     * Not columns: they arrive with a message and are stored in their own tables
     * (MessagePodDTO, RecipientDTO). Both start empty.
     */
    @Ignore
    private List<MessagePodDTO> pod = new ArrayList<>();
    @Ignore
    private List<RecipientDTO> recipients = new ArrayList<>();

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    @NonNull
    public String getForeignChatId() {
        return foreignChatId;
    }

    public void setForeignChatId(@NonNull String foreignChatId) {
        this.foreignChatId = foreignChatId;
    }

    public String getDateCreation() {
        return dateCreation;
    }

    public void setDateCreation(String dateCreation) {
        this.dateCreation = dateCreation;
    }

    public String getDateUpdate() {
        return dateUpdate;
    }

    public void setDateUpdate(String dateUpdate) {
        this.dateUpdate = dateUpdate;
    }

    public String getConversation() {
        return conversation;
    }

    public void setConversation(String conversation) {
        this.conversation = conversation;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getPostedBy() {
        return postedBy;
    }

    public void setPostedBy(String postedBy) {
        this.postedBy = postedBy;
    }

    public String getPostedByName() {
        return postedByName;
    }

    public void setPostedByName(String postedByName) {
        this.postedByName = postedByName;
    }

    public String getPostedByProfile() {
        return postedByProfile;
    }

    public void setPostedByProfile(String postedByProfile) {
        this.postedByProfile = postedByProfile;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<AttachmentDTO> getAttachments() {
        return attachments;
    }

    /**
     * Stores the caller's list itself, not a copy, so later edits to that list show up here;
     * passing null replaces the empty default.
     */
    public void setAttachments(List<AttachmentDTO> attachments) {
        this.attachments = attachments;
    }

    public List<MessagePodDTO> getPod() {
        return pod;
    }

    public void setPod(List<MessagePodDTO> pod) {
        this.pod = pod;
    }

    public List<RecipientDTO> getRecipients() {
        return recipients;
    }

    public void setRecipients(List<RecipientDTO> recipients) {
        this.recipients = recipients;
    }
}
