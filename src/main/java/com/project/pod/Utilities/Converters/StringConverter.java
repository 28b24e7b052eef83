/*
 * Room type converter that stores a List<String> as a Gson JSON array string and parses it back; a
 * null column value is passed straight to Gson without a check.
 */
package com.project.pod.Utilities.Converters;

import android.arch.persistence.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class StringConverter {

    @TypeConverter
    public static List<String> fromString(String value) {
        // The TypeToken subclass carries the List<String> type so Gson knows the element type.
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String fromArrayList(List<String> list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }

}
