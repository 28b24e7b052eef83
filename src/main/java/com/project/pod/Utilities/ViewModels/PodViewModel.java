/*
 * Wraps PodRepository for the UI. It exposes all stored pods as LiveData and sends inserts,
 * updates and deletes to the repository, so the LiveData shows the changes.
 */
package com.project.pod.Utilities.ViewModels;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.project.pod.DataModels.PODDTO;
import com.project.pod.Utilities.Repositories.PodRepository;

import java.util.List;

public class PodViewModel extends AndroidViewModel {
    private PodRepository podRepository;
    private LiveData<List<PODDTO>> podList;

    public PodViewModel(@NonNull Application application) {
        super(application);
        podRepository = new PodRepository(application);
        podList = podRepository.getmAllPods();
    }

    public LiveData<List<PODDTO>> getAllPodList() {
        return podList;
    }

    public void insertNewPod(PODDTO poddto) {
        podRepository.insert(poddto);
    }

    public void deleteAll() {
        podRepository.deleteAll();
    }

    /**
     * Inserts one by one; an empty list inserts nothing, and a null list throws.
     */
    public void insertAllPods(List<PODDTO> poddtoList) {
        for (int i = 0; i < poddtoList.size(); i++) {
            podRepository.insert(poddtoList.get(i));
        }
    }

    public void updatePod(PODDTO poddto) {
        podRepository.update(poddto);
    }

    public void deletePod(PODDTO poddto) {
        podRepository.delete(poddto);
    }
}
