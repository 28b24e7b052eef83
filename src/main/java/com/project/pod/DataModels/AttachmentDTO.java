package com.project.pod.DataModels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One attachment of a message: its kind ("image", "audio" or "video") and the server id of the
 * uploaded file. Lists of these are stored as JSON text by AttachmentConverter.
 */
public class AttachmentDTO implements Parcelable {

    private String type;
    private String refId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public AttachmentDTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.refId);
    }

    protected AttachmentDTO(Parcel in) {
        this.type = in.readString();
        this.refId = in.readString();
    }

    public static final Creator<AttachmentDTO> CREATOR = new Creator<AttachmentDTO>() {
        @Override
        public AttachmentDTO createFromParcel(Parcel source) {
            return new AttachmentDTO(source);
        }

        @Override
        public AttachmentDTO[] newArray(int size) {
            return new AttachmentDTO[size];
        }
    };
}
