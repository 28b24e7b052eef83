package com.project.pod.Utilities;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.pod.DataModels.ChatMessageData;
import com.project.pod.DataModels.MessagePodDTO;
import com.project.pod.DataModels.RecipientDTO;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Reads JSON arrays into the lists callers hand in; the lists are appended to, not replaced.
 */
public class GsonUtil {

    public static <T> void toList(String json, Type type, List<T> list) {
        List<T> items = new Gson().fromJson(json, type);
        // an empty answer carries no list
        if (items != null) {
            list.addAll(items);
        }
    }

    /**
     * Adds the recipients of message messageId, found in historyJson (an array of messages), each
     * stamped with that message id.
     */
    public static void toRecipientList(String messageId, String historyJson, List<RecipientDTO> list) {
        for (ChatMessageData message : toMessages(historyJson)) {
            if (message.get_id().equals(messageId)) {
                for (RecipientDTO recipient : message.getRecipients()) {
                    recipient.setMessageId(messageId);
                    list.add(recipient);
                }
            }
        }
    }

    /**
     * Adds the pods of message messageId, found in historyJson (an array of messages), each stamped
     * with that message id.
     */
    public static void toPodsList(String messageId, String historyJson, List<MessagePodDTO> list) {
        for (ChatMessageData message : toMessages(historyJson)) {
            if (message.get_id().equals(messageId)) {
                for (MessagePodDTO pod : message.getPod()) {
                    pod.setMessageId(messageId);
                    list.add(pod);
                }
            }
        }
    }

    private static List<ChatMessageData> toMessages(String historyJson) {
        return new Gson().fromJson(historyJson, new TypeToken<List<ChatMessageData>>() {}.getType());
    }
}
