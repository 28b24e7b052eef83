/*
 * Parcelable holder for a conversation's server id and image, written and read as two strings.
 */
package com.project.pod.DataModels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A conversation as the server answers when one is created, opened or given a new image. Carried
 * to ConversationActivity as "CHAT_DATA".
 */
public class ConversationDTO implements Parcelable {

    /**
     * There are no setters, so outside the Parcel constructor these fields can only be filled by
     * code that writes fields directly.
     */
    private String _id;
    private String image;

    public String get_id() {
        return _id;
    }

    public String getImage() {
        return image;
    }

    public ConversationDTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.image);
    }

    /**
     * Reads _id then image, the order writeToParcel writes them; swapping either side swaps the
     * two values.
     */
    protected ConversationDTO(Parcel in) {
        this._id = in.readString();
        this.image = in.readString();
    }

    public static final Creator<ConversationDTO> CREATOR = new Creator<ConversationDTO>() {
        @Override
        public ConversationDTO createFromParcel(Parcel source) {
            return new ConversationDTO(source);
        }

        @Override
        public ConversationDTO[] newArray(int size) {
            return new ConversationDTO[size];
        }
    };
}
