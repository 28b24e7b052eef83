/*
 * Holds a contact as three strings, _id, refId and type, and is Parcelable so it can be passed in
 * intents or bundles.
 */
package com.project.pod.DataModels;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactDTO  implements Parcelable {

    private String _id;
    private String refId;
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public ContactDTO() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as type, _id, refId; the Parcel constructor reads in that same order, and both
        // must change together if a field is added or moved.
        dest.writeString(this.type);
        dest.writeString(this._id);
        dest.writeString(this.refId);
    }

    protected ContactDTO(Parcel in) {
        this.type = in.readString();
        this._id = in.readString();
        this.refId = in.readString();
    }

    /**
     * Rebuilds contacts from a parcel and allocates arrays of the requested size for typed array
     * reads.
     */
    public static final Creator<ContactDTO> CREATOR = new Creator<ContactDTO>() {
        @Override
        public ContactDTO createFromParcel(Parcel source) {
            return new ContactDTO(source);
        }

        @Override
        public ContactDTO[] newArray(int size) {
            return new ContactDTO[size];
        }
    };
}
