/*
 * Wraps UserRepository for the UI. It exposes all stored users as LiveData and passes inserts and
 * deletes to the repository.
 */
package com.project.pod.Utilities.ViewModels;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.project.pod.DataModels.UserDTO;
import com.project.pod.Utilities.Repositories.UserRepository;

import java.util.List;

public class UserViewModel extends AndroidViewModel {
    private UserRepository userRepository;
    private LiveData<List<UserDTO>> mAllUsers;


    public UserViewModel(@NonNull Application application) {
        super(application);
        userRepository = new UserRepository(application);
        mAllUsers = userRepository.getmAllUsers();
    }

    public LiveData<List<UserDTO>> getmAllUsers() {
        return mAllUsers;
    }

    public void insertNewUser(UserDTO userDTO) {
        userRepository.insert(userDTO);

    }

    /**
     * Calls insert once per user in list order; an empty list does nothing.
     */
    public void insertAllUsers(List<UserDTO> userList) {
        for (int i = 0; i < userList.size(); i++) {
            userRepository.insert(userList.get(i));

        }
    }

    /**
     * Deletes by user id, so no UserDTO is needed, unlike the insert methods.
     */
    public void deleteUser(String userId) {
        userRepository.delete(userId);
    }

}
