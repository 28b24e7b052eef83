/*
 * Pairs an image type string with an AttachmentDataDTO describing the stored file, and parcels
 * both with the attachment nested inside.
 */
package com.project.pod.DataModels;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageDTO implements Parcelable {

    private String imageType;
    /**
     * Starts as an empty attachment, so getData on a new object is non-null; setData or a parcel
     * holding null can still make it null.
     */
    private AttachmentDataDTO data = new AttachmentDataDTO();

    public ImageDTO() {
    }

    protected ImageDTO(Parcel in) {
        this.imageType = in.readString();
        // readParcelable needs AttachmentDataDTO's class loader to find its CREATOR.
        // writeParcelable below records the class name with the data, and a null attachment
        // round-trips as null.
        this.data = in.readParcelable(AttachmentDataDTO.class.getClassLoader());
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public AttachmentDataDTO getData() {
        return data;
    }

    public void setData(AttachmentDataDTO data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imageType);
        dest.writeParcelable(this.data, flags);
    }

    public static final Creator<ImageDTO> CREATOR = new Creator<ImageDTO>() {
        @Override
        public ImageDTO createFromParcel(Parcel source) {
            return new ImageDTO(source);
        }

        @Override
        public ImageDTO[] newArray(int size) {
            return new ImageDTO[size];
        }
    };
}
