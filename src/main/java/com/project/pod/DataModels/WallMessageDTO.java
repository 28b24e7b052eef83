/*
 * Holds one wall message in two forms: Room columns embedded in another entity's row, and a
 * Parcelable that Android can pass between components. Room reads and writes the fields through
 * the no-argument constructor and the getters and setters. writeToParcel and the protected Parcel
 * constructor must handle the same twelve values in the same sequence. Android calls CREATOR to
 * rebuild an instance from a Parcel. The attachments field starts as an empty list, so a newly
 * built object returns an empty list rather than null until setAttachments replaces it.
 */
package com.project.pod.DataModels;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.TypeConverters;
import android.os.Parcel;
import android.os.Parcelable;

import com.project.pod.Utilities.Converters.AttachmentConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * A message shown on the wall, stored as embedded columns in WallActivityDTO's row: _id is the
 * conversation's id, messageId the message's, name and sysName the conversation's names.
 */
public class WallMessageDTO implements Parcelable {

    /**
     * The prefixed column names keep these fields apart from WallInviteDTO's same-named fields in
     * that table.
     */
    @ColumnInfo(name = "wall_message_id")
    private String _id;
    private String messageId;
    private String message;
    private String postedBy;
    private String postedByName;
    private String postedByProfile;
    @ColumnInfo(name = "wall_message_dateCreation")
    private String dateCreation;
    @ColumnInfo(name = "wall_message_dateUpdate")
    private String dateUpdate;
    @ColumnInfo(name = "wall_message_status")
    private String status;
    /**
     * Room cannot store a List directly, so AttachmentConverter turns the whole list into a single
     * column value and back.
     */
    @TypeConverters(AttachmentConverter.class)
    private List<AttachmentDTO> attachments = new ArrayList<>();
    private String sysName;
    private String name;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the stored list itself, so edits made through it change this object.
     */
    public List<AttachmentDTO> getAttachments() {
        return attachments;
    }

    /**
     * Stores the given list by reference; a null here makes getAttachments return null.
     */
    public void setAttachments(List<AttachmentDTO> attachments) {
        this.attachments = attachments;
    }

    public String getSysName() {
        return sysName;
    }

    public void setSysName(String sysName) {
        this.sysName = sysName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Room builds rows through this constructor followed by the setters.
     */
    public WallMessageDTO() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in this exact order.
        dest.writeString(this._id);
        dest.writeString(this.messageId);
        dest.writeString(this.message);
        dest.writeString(this.postedBy);
        dest.writeString(this.postedByName);
        dest.writeString(this.postedByProfile);
        dest.writeString(this.dateCreation);
        dest.writeString(this.dateUpdate);
        dest.writeString(this.status);
        // Each AttachmentDTO writes itself here. The constructor reads the list back with
        // AttachmentDTO.CREATOR at the same position, between status and sysName.
        dest.writeTypedList(this.attachments);
        dest.writeString(this.sysName);
        dest.writeString(this.name);
    }

    /**
     * A new field must be read here and written in writeToParcel at the same position. Otherwise
     * every later value is read into the wrong field, for example sysName would receive name.
     */
    protected WallMessageDTO(Parcel in) {
        this._id = in.readString();
        this.messageId = in.readString();
        this.message = in.readString();
        this.postedBy = in.readString();
        this.postedByName = in.readString();
        this.postedByProfile = in.readString();
        this.dateCreation = in.readString();
        this.dateUpdate = in.readString();
        this.status = in.readString();
        this.attachments = in.createTypedArrayList(AttachmentDTO.CREATOR);
        this.sysName = in.readString();
        this.name = in.readString();
    }

    /**
     * Android finds this public static field by name when unparceling; newArray supplies typed
     * arrays of the right size.
     */
    public static final Creator<WallMessageDTO> CREATOR = new Creator<WallMessageDTO>() {
        @Override
        public WallMessageDTO createFromParcel(Parcel source) {
            return new WallMessageDTO(source);
        }

        @Override
        public WallMessageDTO[] newArray(int size) {
            return new WallMessageDTO[size];
        }
    };
}
