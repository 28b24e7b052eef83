/*
 * Room entity and Parcelable for a user, used for both the signed-in user and contacts. Room keeps
 * one row per user_id, and the Parcel pair carries the object between screens. writeToParcel and
 * the Parcel constructor must list every field in the same order, with the five id lists as string
 * lists and the two flags as single bytes. CREATOR rebuilds the object on the receiving side.
 */
package com.project.pod.DataModels;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Room entity and server shape of a user: the signed-in user (kept as USER_DATA) or a contact,
 * keyed by its _id (column user_id). The lists hold ids and are stored as JSON text.
 */
@Entity
public class UserDTO implements Parcelable {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "user_id")
    private String _id;
    /**
     * The lists start empty; a null column reads back as null.
     */
    private List<String> conversations = new ArrayList<>();
    private List<String> pods = new ArrayList<>();
    private List<String> contacts = new ArrayList<>();
    private List<String> deviceContacts = new ArrayList<>();
    private List<String> playerIds = new ArrayList<>();
    /**
     * type, status, role and the contact fields are kept as the server's strings; nothing here
     * checks them against a set of values.
     */
    private String type;
    private String status;
    private String dateCreation;
    private String role;
    /**
     * A stored column that defaults to false for an object built with the no-argument constructor.
     */
    private boolean isVerified;
    private String firstname;
    private String lastname;
    private String email;
    /**
     * The mobile number is split across three strings, and nothing here joins or checks them.
     */
    private String mobileCountryNo;
    private String mobileCountry;
    private String mobileNo;
    private String dateUpdate;
    private String profileImage;
    private String lastLogin;
    private String contactStatus;
    private String contactType;
    /**
     * Whether the contact is ticked in a picker list.
     */
    private boolean isSelected;

    /**
     * The annotation is a lint hint only; an object built by the no-argument constructor returns
     * null here until set_id is called.
     */
    @NonNull
    public String get_id() {
        return _id;
    }

    public void set_id(@NonNull String _id) {
        this._id = _id;
    }

    public List<String> getConversations() {
        return conversations;
    }

    /**
     * The setters keep the caller's list reference rather than a copy, so later changes to that
     * list show up in this object; null replaces the empty default.
     */
    public void setConversations(List<String> conversations) {
        this.conversations = conversations;
    }

    public List<String> getPods() {
        return pods;
    }

    public void setPods(List<String> pods) {
        this.pods = pods;
    }

    public List<String> getContacts() {
        return contacts;
    }

    public void setContacts(List<String> contacts) {
        this.contacts = contacts;
    }

    public List<String> getDeviceContacts() {
        return deviceContacts;
    }

    public void setDeviceContacts(List<String> deviceContacts) {
        this.deviceContacts = deviceContacts;
    }

    public List<String> getPlayerIds() {
        return playerIds;
    }

    public void setPlayerIds(List<String> playerIds) {
        this.playerIds = playerIds;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDateCreation() {
        return dateCreation;
    }

    public void setDateCreation(String dateCreation) {
        this.dateCreation = dateCreation;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setVerified(boolean isVerified) {
        this.isVerified = isVerified;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileCountryNo() {
        return mobileCountryNo;
    }

    public void setMobileCountryNo(String mobileCountryNo) {
        this.mobileCountryNo = mobileCountryNo;
    }

    public String getMobileCountry() {
        return mobileCountry;
    }

    public void setMobileCountry(String mobileCountry) {
        this.mobileCountry = mobileCountry;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getDateUpdate() {
        return dateUpdate;
    }

    public void setDateUpdate(String dateUpdate) {
        this.dateUpdate = dateUpdate;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getContactStatus() {
        return contactStatus;
    }

    public void setContactStatus(String contactStatus) {
        this.contactStatus = contactStatus;
    }

    public String getContactType() {
        return contactType;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Builds an empty user for Room or a mapper to fill: the lists start empty, the flags false
     * and the strings null.
     */
    public UserDTO() {
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Declaration order; the Parcel constructor reads in the same order.
        dest.writeString(this._id);
        // A null list goes out as a length of -1 and createStringArrayList reads it back as null,
        // so an empty list and a null list stay distinct.
        dest.writeStringList(this.conversations);
        dest.writeStringList(this.pods);
        dest.writeStringList(this.contacts);
        dest.writeStringList(this.deviceContacts);
        dest.writeStringList(this.playerIds);
        dest.writeString(this.type);
        dest.writeString(this.status);
        dest.writeString(this.dateCreation);
        dest.writeString(this.role);
        // isVerified sits between role and firstname on both sides. Moving it on one side only
        // would make readByte consume the start of a string.
        dest.writeByte(this.isVerified ? (byte) 1 : (byte) 0);
        dest.writeString(this.firstname);
        dest.writeString(this.lastname);
        dest.writeString(this.email);
        dest.writeString(this.mobileCountryNo);
        dest.writeString(this.mobileCountry);
        dest.writeString(this.mobileNo);
        dest.writeString(this.dateUpdate);
        dest.writeString(this.profileImage);
        dest.writeString(this.lastLogin);
        dest.writeString(this.contactStatus);
        dest.writeString(this.contactType);
        // The selection flag is parcelled too, so a contact ticked before passing arrives ticked.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads each field in writeToParcel's order, because the Parcel holds only values, not names.
     * For example, if the writer put lastname before firstname but this constructor did not, a
     * user with firstname "A" and lastname "B" would arrive with the two swapped.
     */
    protected UserDTO(Parcel in) {
        this._id = in.readString();
        this.conversations = in.createStringArrayList();
        this.pods = in.createStringArrayList();
        this.contacts = in.createStringArrayList();
        this.deviceContacts = in.createStringArrayList();
        this.playerIds = in.createStringArrayList();
        this.type = in.readString();
        this.status = in.readString();
        this.dateCreation = in.readString();
        this.role = in.readString();
        // Any nonzero byte reads as true, though the writer only sends 1 or 0.
        this.isVerified = in.readByte() != 0;
        this.firstname = in.readString();
        this.lastname = in.readString();
        this.email = in.readString();
        this.mobileCountryNo = in.readString();
        this.mobileCountry = in.readString();
        this.mobileNo = in.readString();
        this.dateUpdate = in.readString();
        this.profileImage = in.readString();
        this.lastLogin = in.readString();
        this.contactStatus = in.readString();
        this.contactType = in.readString();
        this.isSelected = in.readByte() != 0;
    }

    /**
     * The platform finds this field by name when rebuilding a UserDTO from a Parcel; newArray only
     * allocates an array of null slots.
     */
    public static final Creator<UserDTO> CREATOR = new Creator<UserDTO>() {
        @Override
        public UserDTO createFromParcel(Parcel source) {
            return new UserDTO(source);
        }

        @Override
        public UserDTO[] newArray(int size) {
            return new UserDTO[size];
        }
    };
}
