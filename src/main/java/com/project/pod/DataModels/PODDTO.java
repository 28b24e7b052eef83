/*
 * Room entity and Parcelable for a pod or event: Room keeps one row per pod_id, and the Parcel
 * methods let the same object pass between screens. writeToParcel and the Parcel constructor are a
 * pair that must write and read every field in one fixed order, including the list, double and
 * boolean fields. CREATOR is what the platform calls to rebuild the object. Unlike MessagePodDTO,
 * it has an image field, and its messageId is a plain value rather than the key.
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
 * Room entity and server shape of a pod (a named group of contacts) or an event (a pod with a
 * date, place and images), keyed by its _id (column pod_id).
 */
@Entity
public class PODDTO implements Parcelable {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "pod_id")
    private String _id;
    /**
     * The lists start empty; a null column reads back as null.
     */
    private List<String> members = new ArrayList<>();
    private List<String> moderators = new ArrayList<>();
    private List<String> invitees = new ArrayList<>();
    private List<String> security = new ArrayList<>();
    private String theme;
    private String status;
    private String name;
    private String image;
    private String coverImg;
    private String coverImgSrc;
    private String bannerImg;
    private String bannerImgSrc;
    private String owner;
    private String eventDate;
    private String locationName;
    private String address;
    /**
     * Defaults to 0.0, like latitude, so a pod without a place reads as 0,0 both from Room and
     * from a Parcel.
     */
    private double longitude;
    private double latitude;
    private String userCreation;
    private String userRelease;
    private String userUpdate;
    private String dateCreation;
    private String dateUpdate;
    private String dateRelease;
    /**
     * Picker flag that is stored as a column and carried through the Parcel, so a selection made
     * on one screen arrives ticked on the next.
     */
    private boolean isSelected;
    /**
     * Unlike in MessagePodDTO, the message id here is an ordinary nullable column, not the key.
     */
    private String messageId;

    @NonNull
    public String get_id() {
        return _id;
    }

    public void set_id(@NonNull String _id) {
        this._id = _id;
    }

    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    public List<String> getModerators() {
        return moderators;
    }

    public void setModerators(List<String> moderators) {
        this.moderators = moderators;
    }

    public List<String> getInvitees() {
        return invitees;
    }

    public void setInvitees(List<String> invitees) {
        this.invitees = invitees;
    }

    public List<String> getSecurity() {
        return security;
    }

    public void setSecurity(List<String> security) {
        this.security = security;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getCoverImgSrc() {
        return coverImgSrc;
    }

    public void setCoverImgSrc(String coverImgSrc) {
        this.coverImgSrc = coverImgSrc;
    }

    public String getBannerImg() {
        return bannerImg;
    }

    public void setBannerImg(String bannerImg) {
        this.bannerImg = bannerImg;
    }

    public String getBannerImgSrc() {
        return bannerImgSrc;
    }

    public void setBannerImgSrc(String bannerImgSrc) {
        this.bannerImgSrc = bannerImgSrc;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getUserCreation() {
        return userCreation;
    }

    public void setUserCreation(String userCreation) {
        this.userCreation = userCreation;
    }

    public String getUserRelease() {
        return userRelease;
    }

    public void setUserRelease(String userRelease) {
        this.userRelease = userRelease;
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

    public String getDateRelease() {
        return dateRelease;
    }

    public void setDateRelease(String dateRelease) {
        this.dateRelease = dateRelease;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * No-argument constructor used when Room or a mapper builds the object. The lists get their
     * empty defaults, the doubles 0.0 and the flag false.
     */
    public PODDTO() {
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
        // writeStringList writes a null list as a length of -1, and createStringArrayList turns
        // that back into null, so a null list stays null after the trip.
        dest.writeStringList(this.members);
        dest.writeStringList(this.moderators);
        dest.writeStringList(this.invitees);
        dest.writeStringList(this.security);
        dest.writeString(this.theme);
        dest.writeString(this.status);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeString(this.coverImg);
        dest.writeString(this.coverImgSrc);
        dest.writeString(this.bannerImg);
        dest.writeString(this.bannerImgSrc);
        dest.writeString(this.owner);
        dest.writeString(this.eventDate);
        dest.writeString(this.locationName);
        dest.writeString(this.address);
        // Doubles must be read back with readDouble at the same spot; reading one as a string
        // would misalign every later field.
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeString(this.userCreation);
        dest.writeString(this.userRelease);
        dest.writeString(this.userUpdate);
        dest.writeString(this.dateCreation);
        dest.writeString(this.dateUpdate);
        dest.writeString(this.dateRelease);
        // The flag is written as one byte, 1 for true and 0 for false; the constructor maps any
        // nonzero byte back to true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        // messageId is last on both sides. A new field may go anywhere, but only if writer and
        // reader place it at the same spot.
        dest.writeString(this.messageId);
    }

    /**
     * Reads in exactly writeToParcel's order, because a Parcel carries no field names. For
     * example, if one extra writeString sat between theme and status with no matching read, status
     * would receive that extra value, name would receive status, and every later field would shift
     * by one.
     */
    protected PODDTO(Parcel in) {
        this._id = in.readString();
        this.members = in.createStringArrayList();
        this.moderators = in.createStringArrayList();
        this.invitees = in.createStringArrayList();
        this.security = in.createStringArrayList();
        this.theme = in.readString();
        this.status = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.coverImg = in.readString();
        this.coverImgSrc = in.readString();
        this.bannerImg = in.readString();
        this.bannerImgSrc = in.readString();
        this.owner = in.readString();
        this.eventDate = in.readString();
        this.locationName = in.readString();
        this.address = in.readString();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.userCreation = in.readString();
        this.userRelease = in.readString();
        this.userUpdate = in.readString();
        this.dateCreation = in.readString();
        this.dateUpdate = in.readString();
        this.dateRelease = in.readString();
        // Any nonzero byte counts as true; writeToParcel only writes 1 or 0.
        this.isSelected = in.readByte() != 0;
        this.messageId = in.readString();
    }

    /**
     * The platform finds this static field by the name CREATOR when it rebuilds a PODDTO from a
     * Parcel, such as an Intent extra.
     */
    public static final Creator<PODDTO> CREATOR = new Creator<PODDTO>() {
        @Override
        public PODDTO createFromParcel(Parcel source) {
            return new PODDTO(source);
        }

        @Override
        public PODDTO[] newArray(int size) {
            // Only allocates the array; its slots start null and are filled by the caller.
            return new PODDTO[size];
        }
    };
}
