/*
 * Wraps the Room PodDAO: the constructor sets up one LiveData of all pods, and insert, update,
 * delete and deleteAll each start a small AsyncTask that makes one DAO call off the main thread.
 * The tasks hold only the DAO and share no other state.
 */
package com.project.pod.Utilities.Repositories;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;

import com.project.pod.DataModels.PODDTO;
import com.project.pod.Utilities.Abstracts.PodRoomDatabase;
import com.project.pod.Utilities.Interfaces.PodDAO;

import java.util.List;

public class PodRepository {
    private PodDAO podDAO;
    private LiveData<List<PODDTO>> mAllPods;
    public PodRepository(Application application) {
        PodRoomDatabase db = PodRoomDatabase.getDatabase(application);
        podDAO = db.podDAO();
        mAllPods = podDAO.getAllPods();
    }
    /**
     * Returns the LiveData built in the constructor, the same instance on every call.
     */
    public LiveData<List<PODDTO>> getmAllPods() {
        return mAllPods;
    }

    /**
     * Every write method uses execute, which runs on AsyncTask's default serial executor, so
     * writes apply in call order. For example, deleteAll followed by insert(p) leaves only p
     * stored.
     */
    public void deleteAll(){
        new deleteAllPodAsyncTask(podDAO).execute();
    }

    public void insert(PODDTO poddto) {
        new insertAsyncTask(podDAO).execute(poddto);
    }

    public void update(PODDTO poddto) {
        new updatePodAsyncTask(podDAO).execute(poddto);
    }

    public void delete(PODDTO poddto) {
        new deletePodAsyncTask(podDAO).execute(poddto);
    }

    private static class insertAsyncTask extends AsyncTask<PODDTO, Void, Void> {
        private PodDAO mAsyncTaskDao;
        insertAsyncTask(PodDAO dao) {
            mAsyncTaskDao = dao;
        }
        @Override
        protected Void doInBackground(final PODDTO... params) {
            // Each single-item task reads only params[0], and the public methods always pass
            // exactly one item.
            mAsyncTaskDao.insert(params[0]);
            return null;
        }
    }

    private static class updatePodAsyncTask extends AsyncTask<PODDTO, Void, Void> {

        private PodDAO mAsyncTaskDAO;

        updatePodAsyncTask(PodDAO mAsyncTaskDAO) {
            this.mAsyncTaskDAO = mAsyncTaskDAO;
        }
        @Override
        protected Void doInBackground(final PODDTO... params) {
            mAsyncTaskDAO.update(params[0]);
            return null;
        }
    }
    private static class deletePodAsyncTask extends AsyncTask<PODDTO, Void, Void> {

        private PodDAO mAsyncTaskDAO;

        deletePodAsyncTask(PodDAO mAsyncTaskDAO) {
            this.mAsyncTaskDAO = mAsyncTaskDAO;
        }
        @Override
        protected Void doInBackground(final PODDTO... params) {
            mAsyncTaskDAO.delete(params[0]);
            return null;
        }
    }

    private static class deleteAllPodAsyncTask extends AsyncTask<Void, Void, Void> {

        private PodDAO mAsyncTaskDAO;

        deleteAllPodAsyncTask(PodDAO mAsyncTaskDAO) {
            this.mAsyncTaskDAO = mAsyncTaskDAO;
        }
        @Override
        protected Void doInBackground(final Void... params) {
            mAsyncTaskDAO.deleteAll();
            return null;
        }
    }
}
