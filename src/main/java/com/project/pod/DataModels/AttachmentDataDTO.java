/*
 * Describes one uploaded attachment with eight string fields: id, MIME type, status, location,
 * uploader, upload and expiry dates, and name. It is Parcelable, so it can pass between Android
 * components or sit nested inside ImageDTO. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, because a parcel stores values by position, not by name.
 */
package com.project.pod.DataModels;

import android.os.Parcel;
import android.os.Parcelable;

public class AttachmentDataDTO  implements Parcelable {


    /**
     * Every field is a plain string; dates are kept exactly as set, with no parsing or validation
     * in this class.
     */
    private String _id;
    private String mimeType;
    private String status;
    private String location;
    private String userUploaded;
    private String dateUploaded;
    private String dateExpire;
    private String name;

    public String getDateExpire() {
        return dateExpire;
    }

    public void setDateExpire(String dateExpire) {
        this.dateExpire = dateExpire;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getUserUploaded() {
        return userUploaded;
    }

    public void setUserUploaded(String userUploaded) {
        this.userUploaded = userUploaded;
    }

    public String getDateUploaded() {
        return dateUploaded;
    }

    public void setDateUploaded(String dateUploaded) {
        this.dateUploaded = dateUploaded;
    }

    public AttachmentDataDTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is status, _id, name, mimeType, location, userUploaded, dateUploaded,
        // dateExpire, which is not the declaration order. A new field needs a write here and a
        // read at the same position below.
        dest.writeString(this.status);
        dest.writeString(this._id);
        dest.writeString(this.name);
        dest.writeString(this.mimeType);
        dest.writeString(this.location);
        dest.writeString(this.userUploaded);
        dest.writeString(this.dateUploaded);
        dest.writeString(this.dateExpire);
    }

    /**
     * Reads back in exactly the order writeToParcel wrote; swapping two reads would quietly put
     * one string field's value into another.
     */
    protected AttachmentDataDTO(Parcel in) {
        this.status = in.readString();
        this._id = in.readString();
        this.name = in.readString();
        this.mimeType = in.readString();
        this.location = in.readString();
        this.userUploaded = in.readString();
        this.dateUploaded = in.readString();
        this.dateExpire = in.readString();
    }

    /**
     * Parcel looks up this static CREATOR to rebuild instances, for example when ImageDTO calls
     * readParcelable with this class's loader.
     */
    public static final Creator<AttachmentDataDTO> CREATOR = new Creator<AttachmentDataDTO>() {
        @Override
        public AttachmentDataDTO createFromParcel(Parcel source) {
            return new AttachmentDataDTO(source);
        }

        @Override
        public AttachmentDataDTO[] newArray(int size) {
            return new AttachmentDataDTO[size];
        }
    };
}
