/*
 * Describes an invitation as ten strings: _id, type, userInvited, userCreation, userCreationName,
 * userCreationProfile, userUpdate, status, dateCreation and dateUpdate. It is embedded in
 * WallActivityDTO's Room row. Four of its columns are renamed with a wall_invitation_ prefix, and
 * the others keep their field names. It is also Parcelable, with one fixed order shared by
 * writeToParcel and the Parcel constructor.
 */
package com.project.pod.DataModels;

import android.arch.persistence.room.ColumnInfo;
import android.os.Parcel;
import android.os.Parcelable;

public class WallInviteDTO implements Parcelable {

    /**
     * Room names a column after its field unless ColumnInfo overrides it, so this id is stored as
     * wall_invitation_id in activity_table.
     */
    @ColumnInfo(name = "wall_invitation_id")
    private String _id;
    /**
     * Without ColumnInfo this becomes a column named type; WallActivityDTO stores its own type as
     * wall_type, so the two do not collide.
     */
    private String type;
    private String userInvited;
    private String userCreation;
    private String userCreationName;
    private String userCreationProfile;
    private String userUpdate;
    /**
     * status, dateCreation and dateUpdate are renamed the same way, so the embedding row holds
     * them under prefixed names.
     */
    @ColumnInfo(name = "wall_invitation_status")
    private String status;
    @ColumnInfo(name = "wall_invitation_dateCreation")
    private String dateCreation;
    @ColumnInfo(name = "wall_invitation_dateUpdate")
    private String dateUpdate;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserInvited() {
        return userInvited;
    }

    public void setUserInvited(String userInvited) {
        this.userInvited = userInvited;
    }

    public String getUserCreation() {
        return userCreation;
    }

    public void setUserCreation(String userCreation) {
        this.userCreation = userCreation;
    }

    public String getUserCreationName() {
        return userCreationName;
    }

    public void setUserCreationName(String userCreationName) {
        this.userCreationName = userCreationName;
    }

    public String getUserCreationProfile() {
        return userCreationProfile;
    }

    public void setUserCreationProfile(String userCreationProfile) {
        this.userCreationProfile = userCreationProfile;
    }

    public String getUserUpdate() {
        return userUpdate;
    }

    public void setUserUpdate(String userUpdate) {
        this.userUpdate = userUpdate;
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

    public WallInviteDTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as status, _id, type, userInvited, userCreation, userCreationName,
        // userCreationProfile, userUpdate, dateCreation, dateUpdate. The constructor below reads
        // in this order, and both must change together.
        dest.writeString(this.status);
        dest.writeString(this._id);
        dest.writeString(this.type);
        dest.writeString(this.userInvited);
        dest.writeString(this.userCreation);
        dest.writeString(this.userCreationName);
        dest.writeString(this.userCreationProfile);
        dest.writeString(this.userUpdate);
        dest.writeString(this.dateCreation);
        dest.writeString(this.dateUpdate);
    }

    /**
     * Ten reads in a row; a missing or extra one shifts every later field, so each value lands in
     * the wrong field and the stream is misread for whatever follows.
     */
    protected WallInviteDTO(Parcel in) {
        this.status = in.readString();
        this._id = in.readString();
        this.type = in.readString();
        this.userInvited = in.readString();
        this.userCreation = in.readString();
        this.userCreationName = in.readString();
        this.userCreationProfile = in.readString();
        this.userUpdate = in.readString();
        this.dateCreation = in.readString();
        this.dateUpdate = in.readString();
    }

    /**
     * Used when WallActivityDTO calls readParcelable with this class's loader, and for sizing
     * arrays of invites.
     */
    public static final Creator<WallInviteDTO> CREATOR = new Creator<WallInviteDTO>() {
        @Override
        public WallInviteDTO createFromParcel(Parcel source) {
            return new WallInviteDTO(source);
        }

        @Override
        public WallInviteDTO[] newArray(int size) {
            return new WallInviteDTO[size];
        }
    };
}
