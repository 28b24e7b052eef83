/*
 * Stores, looks up, deletes and lists users in the userdto table, with the full list exposed as
 * LiveData.
 */
package com.project.pod.Utilities.Interfaces;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.project.pod.DataModels.UserDTO;

import java.util.List;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

@Dao
public interface UserDAO {
    @Insert(onConflict = REPLACE)
    void insert (UserDTO user);

    /**
     * Deletes by user_id. An id with no matching row deletes nothing.
     */
    @Query("DELETE FROM userdto WHERE user_id = :id")
    void delete(String id);

    /**
     * Returns null when no user has that id.
     */
    @Query("SELECT * FROM userdto WHERE user_id= :user_id")
    UserDTO get (String user_id);

    @Query("SELECT * FROM userdto")
    LiveData<List<UserDTO>> getAllUsers();
}
