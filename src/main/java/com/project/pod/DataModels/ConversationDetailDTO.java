/*
 * Carries a conversation's details: three lists, members, pods and deviceMembers, plus eight
 * strings for id, name, sysName, image, owner, creator and the creation and update dates. It is
 * Parcelable. It writes the three lists first and the strings after them, and the Parcel
 * constructor reads everything back in that same sequence. The lists are rebuilt with
 * UserDTO.CREATOR and ConversationPodDTO.CREATOR, so those element types must be Parcelable too.
 */
package com.project.pod.DataModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ConversationDetailDTO implements Parcelable {


    /**
     * The lists start empty, so a default-constructed object returns empty lists rather than null,
     * though a setter can still replace one with null.
     */
    private ArrayList<UserDTO> members = new ArrayList<>();
    private ArrayList<ConversationPodDTO> pods = new ArrayList<>();
    private ArrayList<UserDTO> deviceMembers = new ArrayList<>();
    private String _id; //id
    private String name; //name
    private String sysName;
    private String image; //Image
    private String owner; //Owner
    private String userCreation; //userCreation
    private String dateCreation; //dateCreation
    private String dateUpdate; //dateUpdate

    public ConversationDetailDTO() {
    }

    /**
     * Reads the three typed lists and then the eight strings, mirroring writeToParcel. A list that
     * was null when written comes back as null from createTypedArrayList, not as an empty list.
     */
    protected ConversationDetailDTO(Parcel in) {
        this.members = in.createTypedArrayList(UserDTO.CREATOR);
        this.pods = in.createTypedArrayList(ConversationPodDTO.CREATOR);
        this.deviceMembers = in.createTypedArrayList(UserDTO.CREATOR);
        this._id = in.readString();
        this.name = in.readString();
        this.sysName = in.readString();
        this.image = in.readString();
        this.owner = in.readString();
        this.userCreation = in.readString();
        this.dateCreation = in.readString();
        this.dateUpdate = in.readString();
    }

    public String getSysName() {
        return sysName;
    }

    public void setSysName(String sysName) {
        this.sysName = sysName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUserCreation() {
        return userCreation;
    }

    public void setUserCreation(String userCreation) {
        this.userCreation = userCreation;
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

    public ArrayList<UserDTO> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<UserDTO> members) {
        this.members = members;
    }

    public ArrayList<ConversationPodDTO> getPods() {
        return pods;
    }

    public void setPods(ArrayList<ConversationPodDTO> pods) {
        this.pods = pods;
    }

    public ArrayList<UserDTO> getDeviceMembers() {
        return deviceMembers;
    }

    public void setDeviceMembers(ArrayList<UserDTO> deviceMembers) {
        this.deviceMembers = deviceMembers;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes each element through that element's own writeToParcel. members and
        // deviceMembers are both UserDTO lists, so their positions can be swapped by mistake
        // without any error at read time.
        dest.writeTypedList(this.members);
        dest.writeTypedList(this.pods);
        dest.writeTypedList(this.deviceMembers);
        // The strings follow the lists in declaration order, matching the reads in the Parcel
        // constructor.
        dest.writeString(this._id);
        dest.writeString(this.name);
        dest.writeString(this.sysName);
        dest.writeString(this.image);
        dest.writeString(this.owner);
        dest.writeString(this.userCreation);
        dest.writeString(this.dateCreation);
        dest.writeString(this.dateUpdate);
    }

    /**
     * Parcel and intent extras use this static CREATOR to rebuild a conversation detail, and to
     * size arrays of them.
     */
    public static final Creator<ConversationDetailDTO> CREATOR = new Creator<ConversationDetailDTO>() {
        @Override
        public ConversationDetailDTO createFromParcel(Parcel source) {
            return new ConversationDetailDTO(source);
        }

        @Override
        public ConversationDetailDTO[] newArray(int size) {
            return new ConversationDetailDTO[size];
        }
    };
}
