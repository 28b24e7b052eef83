/*
 * Room type converter that stores a list of ContactDTO in one column as a Gson JSON string and
 * parses it back. A null column reads as an immutable empty list.
 */
package com.project.pod.Utilities.Converters;

import android.arch.persistence.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.pod.DataModels.ContactDTO;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class ContactConverter {
    @TypeConverter
    public static List<ContactDTO> stringToContacttList(String data) {
        if (data == null) {
            return Collections.emptyList();
        }

        // The anonymous TypeToken subclass preserves List<ContactDTO> at runtime, so Gson builds
        // ContactDTO elements rather than maps.
        Type listType = new TypeToken<List<ContactDTO>>() {
        }.getType();

        return new Gson().fromJson(data, listType);
    }

    @TypeConverter
    public static String contactListToString(List<ContactDTO> contact) {
        Gson gson = new Gson();
        return gson.toJson(contact);
    }
}
