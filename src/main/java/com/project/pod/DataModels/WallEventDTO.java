/*
 * Parcelable with no fields: writing stores nothing and reading consumes nothing, so a parceled
 * instance comes back as a new empty object. As an embedded part of WallActivityDTO it adds no
 * columns.
 */
package com.project.pod.DataModels;

import android.os.Parcel;
import android.os.Parcelable;

public class WallEventDTO implements Parcelable {


    public WallEventDTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected WallEventDTO(Parcel in) {
    }

    public static final Creator<WallEventDTO>
            CREATOR = new Creator<WallEventDTO>() {
        @Override
        public WallEventDTO createFromParcel(Parcel source) {
            return new WallEventDTO(source);
        }

        @Override
        public WallEventDTO[] newArray(int size) {
            return new WallEventDTO[size];
        }
    };
}
