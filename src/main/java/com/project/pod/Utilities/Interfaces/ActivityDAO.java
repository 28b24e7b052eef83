/*
 * Declares how wall activities are saved, cleared and watched in activity_table. Reads come back
 * as LiveData, which updates when the table changes.
 */
package com.project.pod.Utilities.Interfaces;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.project.pod.DataModels.WallActivityDTO;

import java.util.List;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

@Dao
public interface ActivityDAO {
    /**
     * REPLACE means that inserting an activity whose key already exists overwrites that row.
     */
    @Insert(onConflict = REPLACE)
    void insert(WallActivityDTO activity);

    @Query("DELETE FROM activity_table")
    void deleteAll();

    @Query("SELECT * FROM activity_table")
    LiveData<List<WallActivityDTO>> getWallActivities();
}
