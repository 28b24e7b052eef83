/*
 * Room database over six entity tables with a string type converter, exposing four DAOs through
 * one lazily built, process-wide instance. clearDatabase wipes every table on a background thread,
 * but only once getDatabase has created the instance. The schema is version 2, and a version
 * change without a matching migration drops and recreates the tables instead of failing.
 */
package com.project.pod.Utilities.Abstracts;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.content.Context;
import android.os.AsyncTask;

import com.project.pod.DataModels.ChatMessageData;
import com.project.pod.DataModels.MessagePodDTO;
import com.project.pod.DataModels.PODDTO;
import com.project.pod.DataModels.RecipientDTO;
import com.project.pod.DataModels.UserDTO;
import com.project.pod.DataModels.WallActivityDTO;
import com.project.pod.R;
import com.project.pod.Utilities.Converters.StringConverter;
import com.project.pod.Utilities.Interfaces.ActivityDAO;
import com.project.pod.Utilities.Interfaces.MessageDAO;
import com.project.pod.Utilities.Interfaces.PodDAO;
import com.project.pod.Utilities.Interfaces.UserDAO;

/**
 * Abstract room database to be extended by pod database
 */

@Database(entities = {ChatMessageData.class, RecipientDTO.class, MessagePodDTO.class, WallActivityDTO.class, PODDTO.class, UserDTO.class}, version = 2, exportSchema = false)
@TypeConverters({StringConverter.class})
public abstract class PodRoomDatabase extends RoomDatabase {
    // volatile makes the fully built instance visible to other threads once it is assigned, which
    // the double-checked lock below relies on.
    private static volatile PodRoomDatabase INSTANCE;

    public static PodRoomDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (PodRoomDatabase.class) {
                // Checked again under the lock so that two threads which both saw null build only
                // one database.
                if (INSTANCE == null) {
                    // The application context keeps the singleton from holding an Activity; the
                    // database file name comes from a string resource.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            PodRoomDatabase.class, context.getString(R.string.local_message_db_name)).fallbackToDestructiveMigration().build();
                }
            }
        }
        return INSTANCE;
    }
    public abstract MessageDAO messageDAO();
    public abstract PodDAO podDAO();
    public abstract UserDAO userDAO();
    public abstract ActivityDAO activityDAO();

    public static void clearDatabase() {

        // Does nothing before getDatabase has created the instance, and returns before the wipe
        // finishes.
        if (INSTANCE != null) {
            new clearDatabaseAsyncTask(INSTANCE).execute();
        }
    }

    private static class clearDatabaseAsyncTask extends AsyncTask<Void, Void, Void> {
        private PodRoomDatabase mDatabase;

        clearDatabaseAsyncTask(PodRoomDatabase podRoomDatabase) {
            mDatabase = podRoomDatabase;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Room rejects clearAllTables on the main thread, so the call runs inside the
            // AsyncTask.
            mDatabase.clearAllTables();
            return null;
        }
    }
}
