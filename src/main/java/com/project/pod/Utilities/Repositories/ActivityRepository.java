/*
 * Wraps the Room ActivityDAO for wall activities. Reads come back as one LiveData created at
 * construction, and each insert or delete-all runs in its own AsyncTask so the database work stays
 * off the main thread.
 */
package com.project.pod.Utilities.Repositories;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;

import com.project.pod.DataModels.WallActivityDTO;
import com.project.pod.Utilities.Abstracts.PodRoomDatabase;
import com.project.pod.Utilities.Interfaces.ActivityDAO;

import java.util.List;

public class ActivityRepository {
    private ActivityDAO activityDAO;
    private LiveData<List<WallActivityDTO>> activityDTOList;
    public ActivityRepository(Application application) {
        PodRoomDatabase db = PodRoomDatabase.getDatabase(application);
        activityDAO = db.activityDAO();
        // The query is set up once here, and every getter call returns this same LiveData, so all
        // observers share it.
        activityDTOList = activityDAO.getWallActivities();
    }
    public LiveData<List<WallActivityDTO>> getActivityDTOList() {
        return activityDTOList;
    }
    public void insert(WallActivityDTO dto) {
        // execute uses AsyncTask's default serial executor, so inserts and deleteAll run one after
        // another in the order they were started, queued with other AsyncTasks on that executor.
        new insertNewActivitiesAsyncTask(activityDAO).execute(dto);
    }
    public void deleteAll(){
        new deleteActivitiesAsyncTask(activityDAO).execute();
    }

    private static class insertNewActivitiesAsyncTask extends AsyncTask<WallActivityDTO, Void, Void> {

        private ActivityDAO mAsyncTaskDAO;

        insertNewActivitiesAsyncTask(ActivityDAO mAsyncTaskDAO) {
            this.mAsyncTaskDAO = mAsyncTaskDAO;
        }
        @Override
        protected Void doInBackground(final WallActivityDTO... params) {
            // Only the first argument is written; insert always passes exactly one.
            mAsyncTaskDAO.insert(params[0]);
            return null;
        }
    }
    private static class deleteActivitiesAsyncTask extends AsyncTask<Void, Void, Void> {

        private ActivityDAO mAsyncTaskDAO;

        deleteActivitiesAsyncTask(ActivityDAO mAsyncTaskDAO) {
            this.mAsyncTaskDAO = mAsyncTaskDAO;
        }
        @Override
        protected Void doInBackground(final Void... params) {
            mAsyncTaskDAO.deleteAll();
            return null;
        }
    }
}
