package com.project.pod.DataModels;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

@Entity(tableName = "activity_table")
public class WallActivityDTO implements Parcelable {

    /**
     * With autoGenerate, an id of 0 on insert is treated as unset, and SQLite assigns the next row
     * id.
     */
    @PrimaryKey(autoGenerate = true)
    private int activityId;
    /**
     * Naming this column wall_type keeps it distinct from the type column that the embedded
     * WallInviteDTO adds to the same table.
     */
    @ColumnInfo(name = "wall_type")
    private String type;
    /**
     * Embedded objects add their own columns to this table, so their column names must not clash
     * with each other or with this entity's columns; WallInviteDTO prefixes several of its columns
     * with wall_invitation_ for that reason.
     */
    @Embedded
    private WallMessageDTO message;
    @Embedded
    private WallInviteDTO invite;
    @Embedded
    private WallEventDTO event;

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public WallMessageDTO getMessage() {
        return message;
    }

    public void setMessage(WallMessageDTO message) {
        this.message = message;
    }

    public WallInviteDTO getInvite() {
        return invite;
    }

    public void setInvite(WallInviteDTO invite) {
        this.invite = invite;
    }

    public WallEventDTO getEvent() {
        return event;
    }

    public void setEvent(WallEventDTO event) {
        this.event = event;
    }

    public WallActivityDTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.activityId);
        dest.writeString(this.type);
        // Each nested part goes through writeParcelable, which stores its class name first. A null
        // part is written as null and read back as null by the matching readParcelable.
        dest.writeParcelable(this.message, flags);
        dest.writeParcelable(this.invite, flags);
        dest.writeParcelable(this.event, flags);
    }

    protected WallActivityDTO(Parcel in) {
        this.activityId = in.readInt();
        this.type = in.readString();
        this.message = in.readParcelable(WallMessageDTO.class.getClassLoader());
        this.invite = in.readParcelable(WallInviteDTO.class.getClassLoader());
        this.event = in.readParcelable(WallEventDTO.class.getClassLoader());
    }

    public static final Creator<WallActivityDTO> CREATOR = new Creator<WallActivityDTO>() {
        @Override
        public WallActivityDTO createFromParcel(Parcel source) {
            return new WallActivityDTO(source);
        }

        @Override
        public WallActivityDTO[] newArray(int size) {
            return new WallActivityDTO[size];
        }
    };
}
