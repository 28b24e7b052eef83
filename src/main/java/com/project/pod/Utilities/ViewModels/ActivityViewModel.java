package com.project.pod.Utilities.ViewModels;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.project.pod.DataModels.WallActivityDTO;
import com.project.pod.DataModels.WallInviteDTO;
import com.project.pod.DataModels.WallMessageDTO;
import com.project.pod.Utilities.Repositories.ActivityRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the wall activities LiveData from ActivityRepository. Inserts only activities whose invite
 * or message id it has not inserted since the last deleteAll.
 */
public class ActivityViewModel extends AndroidViewModel {
    private ActivityRepository activityRepository;
    private LiveData<List<WallActivityDTO>> activitiesList;
    /**
     * What was sent to the store: the LiveData shows inserts only some time later, so a page that
     * arrives meanwhile (one asked for twice) would otherwise be inserted again.
     */
    private List<WallActivityDTO> insertedList = new ArrayList<>();

    public ActivityViewModel(@NonNull Application application) {
        super(application);
        activityRepository = new ActivityRepository(application);
        activitiesList = activityRepository.getActivityDTOList();
    }

    public LiveData<List<WallActivityDTO>> getActivitiesList() {
        return activitiesList;
    }

    public void insertNewActivities(List<WallActivityDTO> wallActivityDTOList) {
        for (int i = 0; i < wallActivityDTOList.size(); i++) {
            if (!isActivityExist(wallActivityDTOList.get(i))) {
                activityRepository.insert(wallActivityDTOList.get(i));
                insertedList.add(wallActivityDTOList.get(i));
            }
        }
    }

    public void deleteAll() {
        activityRepository.deleteAll();
        insertedList.clear();
    }

    /**
     * It matches by invite id for type "invite" and by message id for "message".
     */
    private boolean isActivityExist(WallActivityDTO wallActivityDTO) {
        boolean isExist = false;

        if (insertedList != null) {
            for (int i = 0; i < insertedList.size(); i++) {
                switch (wallActivityDTO.getType()) {
                    case "invite":
                        for (int j = 0; j < insertedList.size(); j++) {
                            // For type "invite" the incoming invite and its id must be non-null,
                            // otherwise this throws.
                            WallInviteDTO dto = wallActivityDTO.getInvite();
                            // Existing entries without an invite are skipped rather than compared.
                            if (insertedList.get(j).getInvite() != null
                                    && dto.get_id().equals(insertedList.get(j).getInvite().get_id())) {
                                isExist = true;
                            }

                        }
                        break;
                    case "message":
                        for (int j = 0; j < insertedList.size(); j++) {
                            WallMessageDTO dto = wallActivityDTO.getMessage();
                            if (insertedList.get(j).getMessage() != null
                                    && dto.get_id().equals(insertedList.get(j).getMessage().get_id())) {
                                isExist = true;
                            }
                        }
                        break;
                    default:
                        // Unknown types never count as existing, so they are always inserted.
                        isExist = false;
                        break;
                }
            }
        }
        return isExist;
    }
}
