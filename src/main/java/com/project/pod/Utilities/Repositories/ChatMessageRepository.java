/*
 * Gives access to the stored messages of one conversation. The constructor ties a LiveData query
 * to the conversationId, and insert writes a message together with its pods and recipients off the
 * main thread.
 */
package com.project.pod.Utilities.Repositories;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;

import com.project.pod.DataModels.ChatMessageWithRelationDTO;
import com.project.pod.Utilities.Abstracts.PodRoomDatabase;
import com.project.pod.Utilities.Interfaces.MessageDAO;

import java.util.List;

public class ChatMessageRepository {
    private MessageDAO messageDAO;
    private LiveData<List<ChatMessageWithRelationDTO>> mAllChatMessages;
    /**
     * conversationId is fixed at construction, so a different conversation needs a new repository.
     */
    public ChatMessageRepository(Application application, String conversationId) {
        PodRoomDatabase db = PodRoomDatabase.getDatabase(application);
        messageDAO = db.messageDAO();
        mAllChatMessages = messageDAO.getChatMessageWithRelation(conversationId);
    }
    public LiveData<List<ChatMessageWithRelationDTO>> getAllChatMessages() {
        return mAllChatMessages;
    }

    public void insert(ChatMessageWithRelationDTO message) {
        // SERIAL_EXECUTOR makes inserts run one at a time, in the order they were called.
        new insertAsyncTask(messageDAO).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, message);
    }
    private static class insertAsyncTask extends AsyncTask<ChatMessageWithRelationDTO, Void, Void> {
        private MessageDAO mAsyncTaskDao;
        insertAsyncTask(MessageDAO dao) {
            mAsyncTaskDao = dao;
        }
        @Override
        protected Void doInBackground(final ChatMessageWithRelationDTO... params) {
            // Pods and recipients are written before the message itself, each through its own
            // separate DAO call.
            mAsyncTaskDao.insertPods(params[0].getPods());
            mAsyncTaskDao.insertRecipients(params[0].getRecipients());
            mAsyncTaskDao.insert(params[0].getChatMessageData());
            return null;
        }
    }
}
