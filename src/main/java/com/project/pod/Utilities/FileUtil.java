package com.project.pod.Utilities;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Local files: the path behind a content Uri, and the chat media folders (POD/audio and POD/video
 * on external storage) where a file is named after its attachment id.
 */
public class FileUtil {

    public static String getRealPathFromURI(Uri contentUri, ContentResolver contentResolver) {
        String path;
        Cursor cursor = contentResolver.query(contentUri, new String[]{MediaStore.Images.Media.DATA},
                null, null, null);
        // a Uri no provider answers for is a plain file Uri
        if (cursor == null) {
            path = contentUri.getPath();
        } else {
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            cursor.close();
        }
        return path;
    }

    public static String getAudioPath(String id) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/POD/audio/" + id + ".aac";
    }

    public static String getVideoPath(String id) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/POD/video/" + id + ".mp4";
    }

    public static boolean isVideoExists(String id) {
        return new File(getVideoPath(id)).exists();
    }
}
