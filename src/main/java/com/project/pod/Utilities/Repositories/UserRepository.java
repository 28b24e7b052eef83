/*
 * Wraps the Room UserDAO: the constructor sets up one LiveData of all users, and insert and delete
 * each run their DAO call in an AsyncTask off the main thread, applied in call order on
 * AsyncTask's default serial executor.
 */
package com.project.pod.Utilities.Repositories;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;

import com.project.pod.DataModels.UserDTO;
import com.project.pod.Utilities.Abstracts.PodRoomDatabase;
import com.project.pod.Utilities.Interfaces.UserDAO;

import java.util.List;

public class UserRepository {
    private UserDAO userDAO;
    private LiveData<List<UserDTO>> mAllUsers;
    public UserRepository(Application application) {
        PodRoomDatabase db = PodRoomDatabase.getDatabase(application);
        userDAO = db.userDAO();
        mAllUsers = userDAO.getAllUsers();
    }
    /**
     * Returns the LiveData built in the constructor, the same instance on every call.
     */
    public LiveData<List<UserDTO>> getmAllUsers() {
        return mAllUsers;
    }
    public void insert(UserDTO userDTO) {
        new insertNewUserAsyncTask(userDAO).execute(userDTO);
    }
    /**
     * Deletion goes by user id string, not by the UserDTO that insert takes.
     */
    public void delete(String id) {
        new deleteUserAsyncTask(userDAO).execute(id);
    }


    private static class insertNewUserAsyncTask extends AsyncTask<UserDTO, Void, Void> {

        private UserDAO mAsyncTaskDAO;

        insertNewUserAsyncTask(UserDAO mAsyncTaskDAO) {
            this.mAsyncTaskDAO = mAsyncTaskDAO;
        }
        @Override
        protected Void doInBackground(final UserDTO... userDTO) {
            // Only the first argument is written; insert always passes exactly one.
            mAsyncTaskDAO.insert(userDTO[0]);
            return null;
        }
    }

    private static class deleteUserAsyncTask extends AsyncTask<String, Void, Void> {

        private UserDAO mAsyncTaskDAO;

        deleteUserAsyncTask(UserDAO mAsyncTaskDAO) {
            this.mAsyncTaskDAO = mAsyncTaskDAO;
        }
        @Override
        protected Void doInBackground(final String... userID) {
            // Only the first id is used; delete always passes exactly one.
            mAsyncTaskDAO.delete(userID[0]);
            return null;
        }
    }
}
