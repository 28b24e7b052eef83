/*
 * Room entity that stores a snapshot of the pod attached to a chat message, one row per message
 * id. It mirrors most of PODDTO's fields, but it has no image field and is not Parcelable, so it
 * is only read and written through Room. All state is private fields reached through getters and
 * setters, which Room uses to fill rows and to rebuild objects from the implicit no-argument
 * constructor.
 */
package com.project.pod.DataModels;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Room entity: a pod that came with a chat message, keyed by messageId (the message's id), so the
 * table holds one pod row per message. The id lists are stored as JSON text by StringConverter.
 */
@Entity
public class MessagePodDTO {

    /**
     * The key is the message id, not the pod id. Inserting a second pod for the same message
     * targets the same row, and one pod attached to two messages is stored twice.
     */
    @PrimaryKey
    @NonNull
    private String messageId;
    /**
     * The pod's own server id; as a plain column it is not unique in this table.
     */
    private String _id;
    /**
     * The lists start empty; a null column reads back as null.
     */
    private List<String> members = new ArrayList<>();
    private List<String> moderators = new ArrayList<>();
    private List<String> invitees = new ArrayList<>();
    private List<String> security = new ArrayList<>();
    /**
     * theme, status and the date fields are kept as the server's strings; nothing here parses or
     * checks them.
     */
    private String theme;
    private String status;
    private String name;
    private String coverImg;
    private String coverImgSrc;
    private String bannerImg;
    private String bannerImgSrc;
    private String owner;
    private String eventDate;
    private String locationName;
    private String address;
    /**
     * Primitive doubles default to 0.0, so a pod with no location reads back as 0,0 rather than
     * null. Callers cannot tell a missing location from one at that point.
     */
    private double longitude;
    private double latitude;
    private String userCreation;
    private String userRelease;
    private String userUpdate;
    private String dateCreation;
    private String dateUpdate;
    private String dateRelease;
    private boolean isSelected;

    @NonNull
    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(@NonNull String messageId) {
        this.messageId = messageId;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public List<String> getMembers() {
        return members;
    }

    /**
     * Keeps the caller's list reference rather than copying it; a null argument replaces the empty
     * default.
     */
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

    /**
     * Defaults to false on a new object, since no constructor or initializer sets it.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
