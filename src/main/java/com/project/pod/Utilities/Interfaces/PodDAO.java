/*
 * Reads, replaces, updates and deletes pods in the poddto table. getAllPods is observed as
 * LiveData, while get returns one pod directly to its caller.
 */
package com.project.pod.Utilities.Interfaces;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.project.pod.DataModels.PODDTO;

import java.util.List;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

@Dao
public interface PodDAO {
    @Query("SELECT * FROM poddto")
    LiveData<List<PODDTO>> getAllPods();

    @Query("DELETE FROM poddto")
    void deleteAll();

    @Insert(onConflict = REPLACE)
    void insert (PODDTO pod);

    /**
     * Looks up a pod by pod_id. Room returns null when no row matches.
     */
    @Query("SELECT * FROM poddto WHERE pod_id = :pod_id")
    PODDTO get(String pod_id);

    /**
     * update and delete find the row by the entity's primary key, so a pod that is not yet stored
     * changes nothing.
     */
    @Update
    void update (PODDTO podDTO);

    @Delete
    void delete (PODDTO podDTO);
}
