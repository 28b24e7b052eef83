/*
 * Room type converter that stores a list of AttachmentDTO in one column as a Gson JSON string and
 * rebuilds the list when reading. A null column becomes an immutable empty list.
 */
package com.project.pod.Utilities.Converters;

import android.arch.persistence.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.pod.DataModels.AttachmentDTO;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class AttachmentConverter {
    @TypeConverter
    public static List<AttachmentDTO> stringToAttachmentList(String data) {
        if (data == null) {
            return Collections.emptyList();
        }

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // AttachmentDTO objects instead of generic maps.
        Type listType = new TypeToken<List<AttachmentDTO>>() {
        }.getType();

        return new Gson().fromJson(data, listType);
    }

    @TypeConverter
    public static String attachmentListToString(List<AttachmentDTO> attachments) {
        Gson gson = new Gson();
        return gson.toJson(attachments);
    }
}
