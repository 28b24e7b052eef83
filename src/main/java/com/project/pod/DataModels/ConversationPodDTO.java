package com.project.pod.DataModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A pod that belongs to a conversation, as listed in the conversation details: its id, name,
 * image and the user ids of its members.
 */
public class ConversationPodDTO implements Parcelable {

    private String _id;
    private String name;
    private String image;
    /**
     * Starts empty, so the member count can be read without a null check.
     */
    private List<String> members = new ArrayList<>();

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public List<String> getMembers() {
        return members;
    }

    public ConversationPodDTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeStringList(this.members);
    }

    protected ConversationPodDTO(Parcel in) {
        this._id = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.members = in.createStringArrayList();
    }

    public static final Creator<ConversationPodDTO> CREATOR = new Creator<ConversationPodDTO>() {
        @Override
        public ConversationPodDTO createFromParcel(Parcel source) {
            return new ConversationPodDTO(source);
        }

        @Override
        public ConversationPodDTO[] newArray(int size) {
            return new ConversationPodDTO[size];
        }
    };
}
