/*
 * Stores chat messages, their recipients and their pods in three SQLite tables through Room, and
 * reads the messages of one conversation back as live lists that carry their related recipients
 * and pods. The constructor builds one insertion adapter per table, each pairing an INSERT OR
 * REPLACE statement with a bind method that maps getters to positional parameters, and the three
 * insert methods run those adapters inside a transaction. The query method returns LiveData whose
 * compute step reads the messages for a conversation id and groups them by message_id into shared
 * lists. It then fills those lists with batched IN queries against RecipientDTO and MessagePodDTO
 * keyed by messageId. A change to any of the three tables makes the LiveData compute again.
 */
package com.project.pod.Utilities.Interfaces;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.project.pod.DataModels.ChatMessageData;
import com.project.pod.DataModels.ChatMessageWithRelationDTO;
import com.project.pod.DataModels.MessagePodDTO;
import com.project.pod.DataModels.RecipientDTO;
import com.project.pod.Utilities.Converters.AttachmentConverter;
import com.project.pod.Utilities.Converters.StringConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The adapter fields below are declared without type arguments, so passing typed entities and
 * lists to their insert methods is unchecked; the annotation silences those warnings for the whole
 * class.
 */
@SuppressWarnings("unchecked")
public class MessageDAO_Impl implements MessageDAO {
    /**
     * Database handle shared by every adapter, transaction, query and invalidation observer in
     * this class.
     */
    private final RoomDatabase __db;

    /**
     * Built once in the constructor and reused by every call to insert; its bind method reads
     * ChatMessageData getters, so only that type should be passed to it.
     */
    private final EntityInsertionAdapter __insertionAdapterOfChatMessageData;

    /**
     * Reused by insertRecipients for every list; binds RecipientDTO getters.
     */
    private final EntityInsertionAdapter __insertionAdapterOfRecipientDTO;

    /**
     * Reused by insertPods for every list; binds MessagePodDTO getters.
     */
    private final EntityInsertionAdapter __insertionAdapterOfMessagePodDTO;
    /**
     * Only wires the three adapters to the given database; no SQL runs here, and statements are
     * used only when an insert method is called.
     */
    public MessageDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfChatMessageData = new EntityInsertionAdapter<ChatMessageData>(__db) {
            @Override
            public String createQuery() {
                // Twelve placeholders map by position to the bind calls below: _id is 1,
                // message_id is 2 and attachments is 12, so adding or reordering a column means
                // changing this list and the bind indexes together. OR REPLACE makes a row that
                // conflicts on a table key overwrite the stored row instead of failing the insert.
                return "INSERT OR REPLACE INTO `ChatMessageData`(`_id`,`message_id`,`dateCreation`,`dateUpdate`,`conversation_id`,`message`,`from`,`postedBy`,`postedByName`,`postedByProfile`,`status`,`attachments`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ChatMessageData value) {
                // Each nullable String field is sent as SQL NULL instead of reaching bindString;
                // the same pattern repeats for every text column of all three tables.
                if (value.get_id() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.get_id());
                }
                // getForeignChatId fills the message_id column, which is the key the read path
                // later uses to attach recipients and pods to a message.
                if (value.getForeignChatId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getForeignChatId());
                }
                if (value.getDateCreation() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDateCreation());
                }
                if (value.getDateUpdate() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDateUpdate());
                }
                if (value.getConversation() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getConversation());
                }
                if (value.getMessage() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getMessage());
                }
                if (value.getFrom() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getFrom());
                }
                if (value.getPostedBy() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getPostedBy());
                }
                if (value.getPostedByName() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getPostedByName());
                }
                if (value.getPostedByProfile() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getPostedByProfile());
                }
                if (value.getStatus() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getStatus());
                }
                final String _tmp;
                // Attachments are stored as one text value made by AttachmentConverter; the read
                // path turns it back with stringToAttachmentList, so the two conversions must stay
                // in step.
                _tmp = AttachmentConverter.attachmentListToString(value.getAttachments());
                if (_tmp == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, _tmp);
                }
            }
        };
        this.__insertionAdapterOfRecipientDTO = new EntityInsertionAdapter<RecipientDTO>(__db) {
            @Override
            public String createQuery() {
                // Seven columns in the order bound below; messageId here is what the relation
                // query matches against a message's message_id.
                return "INSERT OR REPLACE INTO `RecipientDTO`(`recipient_id`,`status`,`user`,`messageId`,`count`,`current`,`pod`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecipientDTO value) {
                if (value.get_id() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.get_id());
                }
                // status, count and current come from primitive getters, so they are always bound
                // as integers and never as NULL.
                stmt.bindLong(2, value.getStatus());
                if (value.getUser() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUser());
                }
                if (value.getMessageId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMessageId());
                }
                stmt.bindLong(5, value.getCount());
                stmt.bindLong(6, value.getCurrent());
                if (value.getPod() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPod());
                }
            }
        };
        // Same upsert scheme for pods, with four list fields turned to text before binding.
        this.__insertionAdapterOfMessagePodDTO = new EntityInsertionAdapter<MessagePodDTO>(__db) {
            @Override
            public String createQuery() {
                // Twenty-six columns; messageId at position 1 ties a pod row to a message, and the
                // bind indexes must follow this order exactly.
                return "INSERT OR REPLACE INTO `MessagePodDTO`(`messageId`,`_id`,`members`,`moderators`,`invitees`,`security`,`theme`,`status`,`name`,`coverImg`,`coverImgSrc`,`bannerImg`,`bannerImgSrc`,`owner`,`eventDate`,`locationName`,`address`,`longitude`,`latitude`,`userCreation`,`userRelease`,`userUpdate`,`dateCreation`,`dateUpdate`,`dateRelease`,`isSelected`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MessagePodDTO value) {
                if (value.getMessageId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getMessageId());
                }
                if (value.get_id() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.get_id());
                }
                final String _tmp;
                // members, moderators, invitees and security are lists flattened to text by
                // StringConverter.fromArrayList and rebuilt by StringConverter.fromString when
                // read.
                _tmp = StringConverter.fromArrayList(value.getMembers());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = StringConverter.fromArrayList(value.getModerators());
                if (_tmp_1 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = StringConverter.fromArrayList(value.getInvitees());
                if (_tmp_2 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp_2);
                }
                final String _tmp_3;
                _tmp_3 = StringConverter.fromArrayList(value.getSecurity());
                if (_tmp_3 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp_3);
                }
                if (value.getTheme() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getTheme());
                }
                if (value.getStatus() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getStatus());
                }
                if (value.getName() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getName());
                }
                if (value.getCoverImg() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getCoverImg());
                }
                if (value.getCoverImgSrc() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getCoverImgSrc());
                }
                if (value.getBannerImg() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getBannerImg());
                }
                if (value.getBannerImgSrc() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getBannerImgSrc());
                }
                if (value.getOwner() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getOwner());
                }
                if (value.getEventDate() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getEventDate());
                }
                if (value.getLocationName() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getLocationName());
                }
                if (value.getAddress() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getAddress());
                }
                // Coordinates are primitive doubles, so positions 18 and 19 are always bound and
                // never NULL.
                stmt.bindDouble(18, value.getLongitude());
                stmt.bindDouble(19, value.getLatitude());
                if (value.getUserCreation() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getUserCreation());
                }
                if (value.getUserRelease() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getUserRelease());
                }
                if (value.getUserUpdate() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getUserUpdate());
                }
                if (value.getDateCreation() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getDateCreation());
                }
                if (value.getDateUpdate() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.getDateUpdate());
                }
                if (value.getDateRelease() == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindString(25, value.getDateRelease());
                }
                final int _tmp_4;
                // The boolean is stored as the integer 1 or 0; the read path treats any non-zero
                // value as true.
                _tmp_4 = value.isSelected() ? 1 : 0;
                stmt.bindLong(26, _tmp_4);
            }
        };
    }

    /**
     * Wraps the single upsert in its own transaction; if the adapter throws,
     * setTransactionSuccessful is skipped and endTransaction rolls the write back.
     */
    @Override
    public void insert(final ChatMessageData data) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfChatMessageData.insert(data);
            // Marks the transaction for commit; it has to come after the insert and before
            // endTransaction in the finally block, or the write is discarded.
            __db.setTransactionSuccessful();
        } finally {
            // Runs on success and on failure, so the transaction is always closed and the database
            // is not left inside an open transaction.
            __db.endTransaction();
        }
    }

    /**
     * Every recipient in the list is written in one transaction, so a failure partway through
     * leaves none of that list stored; an empty list opens and commits a transaction that writes
     * nothing.
     */
    @Override
    public void insertRecipients(final List<RecipientDTO> recipients) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfRecipientDTO.insert(recipients);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Same all-or-nothing batch write for pods; rows whose keys already exist are replaced.
     */
    @Override
    public void insertPods(final List<MessagePodDTO> messagePodDTOS) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfMessagePodDTO.insert(messagePodDTOS);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Nothing is read here; the rows are loaded in compute when the LiveData becomes active and
     * again after each invalidation, and observers receive the whole rebuilt list each time.
     */
    @Override
    public LiveData<List<ChatMessageWithRelationDTO>> getChatMessageWithRelation(final String id) {
        final String _sql = "SELECT * FROM chatmessagedata WHERE conversation_id = ?";
        // The statement is acquired and bound once here and reused by every recompute, and it is
        // released only in finalize. A null id is bound as NULL, and because conversation_id =
        // NULL is never true in SQL, the result is then an empty list.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        // The anonymous ComputableLiveData holds the observer and the bound statement, so both
        // live exactly as long as the LiveData it hands out.
        return new ComputableLiveData<List<ChatMessageWithRelationDTO>>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<ChatMessageWithRelationDTO> compute() {
                // The observer is created and registered on the first compute only; the field
                // keeps the strong reference that the weak registration needs, so it stays
                // registered while this object is alive.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("RecipientDTO","MessagePodDTO","chatmessagedata") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // A change to any of the three tables, including the two that are read
                            // only through the relation queries, marks the data stale and triggers
                            // a fresh compute.
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                // The message query and both relation queries run in one transaction, so the lists
                // are built from a single consistent view of the tables.
                __db.beginTransaction();
                try {
                    final Cursor _cursor = __db.query(_statement);
                    try {
                        // Maps from a message_id to the list that will hold its recipients or
                        // pods; they start empty and are filled only after the message loop ends.
                        final ArrayMap<String, ArrayList<RecipientDTO>> _collectionRecipients = new ArrayMap<String, ArrayList<RecipientDTO>>();
                        final ArrayMap<String, ArrayList<MessagePodDTO>> _collectionPods = new ArrayMap<String, ArrayList<MessagePodDTO>>();
                        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
                        final int _cursorIndexOfForeignChatId = _cursor.getColumnIndexOrThrow("message_id");
                        final int _cursorIndexOfDateCreation = _cursor.getColumnIndexOrThrow("dateCreation");
                        final int _cursorIndexOfDateUpdate = _cursor.getColumnIndexOrThrow("dateUpdate");
                        final int _cursorIndexOfConversation = _cursor.getColumnIndexOrThrow("conversation_id");
                        final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
                        final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
                        final int _cursorIndexOfPostedBy = _cursor.getColumnIndexOrThrow("postedBy");
                        final int _cursorIndexOfPostedByName = _cursor.getColumnIndexOrThrow("postedByName");
                        final int _cursorIndexOfPostedByProfile = _cursor.getColumnIndexOrThrow("postedByProfile");
                        final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
                        final int _cursorIndexOfAttachments = _cursor.getColumnIndexOrThrow("attachments");
                        // Presized to the row count; one wrapper is added for every row, even when
                        // its message part ends up null.
                        final List<ChatMessageWithRelationDTO> _result = new ArrayList<ChatMessageWithRelationDTO>(_cursor.getCount());
                        while(_cursor.moveToNext()) {
                            final ChatMessageData _item;
                            // A message object is built unless all twelve columns are NULL; only
                            // then does chatMessageData stay null. A row with just _id set still
                            // yields a message whose other fields are null.
                            if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfForeignChatId) && _cursor.isNull(_cursorIndexOfDateCreation) && _cursor.isNull(_cursorIndexOfDateUpdate) && _cursor.isNull(_cursorIndexOfConversation) && _cursor.isNull(_cursorIndexOfMessage) && _cursor.isNull(_cursorIndexOfFrom) && _cursor.isNull(_cursorIndexOfPostedBy) && _cursor.isNull(_cursorIndexOfPostedByName) && _cursor.isNull(_cursorIndexOfPostedByProfile) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfAttachments))) {
                                _item = new ChatMessageData();
                                final String _tmp;
                                _tmp = _cursor.getString(_cursorIndexOfId);
                                _item.set_id(_tmp);
                                final String _tmp_1;
                                _tmp_1 = _cursor.getString(_cursorIndexOfForeignChatId);
                                _item.setForeignChatId(_tmp_1);
                                final String _tmp_2;
                                _tmp_2 = _cursor.getString(_cursorIndexOfDateCreation);
                                _item.setDateCreation(_tmp_2);
                                final String _tmp_3;
                                _tmp_3 = _cursor.getString(_cursorIndexOfDateUpdate);
                                _item.setDateUpdate(_tmp_3);
                                final String _tmp_4;
                                _tmp_4 = _cursor.getString(_cursorIndexOfConversation);
                                _item.setConversation(_tmp_4);
                                final String _tmp_5;
                                _tmp_5 = _cursor.getString(_cursorIndexOfMessage);
                                _item.setMessage(_tmp_5);
                                final String _tmp_6;
                                _tmp_6 = _cursor.getString(_cursorIndexOfFrom);
                                _item.setFrom(_tmp_6);
                                final String _tmp_7;
                                _tmp_7 = _cursor.getString(_cursorIndexOfPostedBy);
                                _item.setPostedBy(_tmp_7);
                                final String _tmp_8;
                                _tmp_8 = _cursor.getString(_cursorIndexOfPostedByName);
                                _item.setPostedByName(_tmp_8);
                                final String _tmp_9;
                                _tmp_9 = _cursor.getString(_cursorIndexOfPostedByProfile);
                                _item.setPostedByProfile(_tmp_9);
                                final String _tmp_10;
                                _tmp_10 = _cursor.getString(_cursorIndexOfStatus);
                                _item.setStatus(_tmp_10);
                                final String _tmp_12;
                                _tmp_12 = _cursor.getString(_cursorIndexOfAttachments);
                                _item.setAttachments(AttachmentConverter.stringToAttachmentList(_tmp_12));
                            }  else  {
                                _item = null;
                            }
                            final ChatMessageWithRelationDTO _item_1;
                            _item_1 = new ChatMessageWithRelationDTO();
                            ArrayList<RecipientDTO> _tmpRecipientsCollection;
                            // The link key is the message_id column. Messages that share a
                            // message_id get the very same list object, so recipients fetched for
                            // that id appear in each of them; when message_id is NULL the
                            // recipients field is left unassigned.
                            if (! _cursor.isNull(_cursorIndexOfForeignChatId)) {
                                final String _tmpKey = _cursor.getString(_cursorIndexOfForeignChatId);
                                _tmpRecipientsCollection = _collectionRecipients.get(_tmpKey);
                                if (_tmpRecipientsCollection == null) {
                                    _tmpRecipientsCollection = new ArrayList<RecipientDTO>();
                                    _collectionRecipients.put(_tmpKey, _tmpRecipientsCollection);
                                }
                                // The list is still empty here and is filled in place by the fetch
                                // call after the loop, which is why the wrapper holds the map's
                                // own list object and not a copy.
                                _item_1.recipients = _tmpRecipientsCollection;
                            }
                            ArrayList<MessagePodDTO> _tmpPodsCollection;
                            // Same grouping for pods, keyed by the same message_id value, so a
                            // message's recipients and pods are looked up with one key.
                            if (! _cursor.isNull(_cursorIndexOfForeignChatId)) {
                                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfForeignChatId);
                                _tmpPodsCollection = _collectionPods.get(_tmpKey_1);
                                if (_tmpPodsCollection == null) {
                                    _tmpPodsCollection = new ArrayList<MessagePodDTO>();
                                    _collectionPods.put(_tmpKey_1, _tmpPodsCollection);
                                }
                                _item_1.pods = _tmpPodsCollection;
                            }
                            // Attached last; this may be null when every column of the row was
                            // NULL, while the recipient and pod lists are still set from
                            // message_id.
                            _item_1.chatMessageData = _item;
                            _result.add(_item_1);
                        }
                        // Must run after the loop, once every key is in the maps, and before the
                        // result is returned; without these two calls every recipients and pods
                        // list stays empty.
                        __fetchRelationshipRecipientDTOAscomProjectPodDataModelsRecipientDTO(_collectionRecipients);
                        __fetchRelationshipMessagePodDTOAscomProjectPodDataModelsMessagePodDTO(_collectionPods);
                        // Commits the read transaction; if any query or conversion above throws,
                        // endTransaction in the outer finally ends it without this mark and the
                        // exception reaches the caller.
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        // The message cursor is closed even when a relation fetch throws.
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }

            // Returns the shared query statement to Room's pool when this object is garbage
            // collected, because compute may reuse it until then.
            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    /**
     * Fills each list in the map with the RecipientDTO rows whose messageId equals that list's
     * key, appending to the lists in place. The keys are the message_id values of the current
     * messages, and rows for any other id are ignored.
     */
    private void __fetchRelationshipRecipientDTOAscomProjectPodDataModelsRecipientDTO(final ArrayMap<String, ArrayList<RecipientDTO>> _map) {
        final Set<String> __mapKeySet = _map.keySet();
        // No message with a non-null message_id means no keys, so no query is run at all.
        if (__mapKeySet.isEmpty()) {
            return;
        }
        // Split large key sets into batches so the IN clause stays within SQLite's bind parameter limit
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // Keys are copied into chunks of the limit size and each chunk goes through this same
            // method, which then takes the single-query path. With 2,003 keys and a limit of 999
            // the calls get 999, 999 and 5 keys. The lists are the same objects as in the caller's
            // map, so filling them in a chunk fills them for the caller too.
            ArrayMap<String, ArrayList<RecipientDTO>> _tmpInnerMap = new ArrayMap<String, ArrayList<RecipientDTO>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                // A full chunk is sent at once, and a fresh map is started so the next keys do not
                // join the keys already queried.
                if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    __fetchRelationshipRecipientDTOAscomProjectPodDataModelsRecipientDTO(_tmpInnerMap);
                    _tmpInnerMap = new ArrayMap<String, ArrayList<RecipientDTO>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
                    _tmpIndex = 0;
                }
            }
            // Sends the last partial chunk; when the key count is an exact multiple of the limit,
            // _tmpIndex is 0 here and nothing remains.
            if (_tmpIndex > 0) {
                __fetchRelationshipRecipientDTOAscomProjectPodDataModelsRecipientDTO(_tmpInnerMap);
            }
            // Every key has already been handled by a recursive call, so the single-query path
            // below must not run again on the full map.
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT `recipient_id`,`status`,`user`,`messageId`,`count`,`current`,`pod` FROM `RecipientDTO` WHERE `messageId` IN (");
        final int _inputSize = __mapKeySet.size();
        // One placeholder per key, so three keys give IN (?,?,?).
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The argument count equals the key count, since the query has no other parameters.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Placeholders are bound in key-set order; that order does not matter, because result rows
        // are matched back by their messageId value, not by position.
        for (String _item : __mapKeySet) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex ++;
        }
        // Runs inside the caller's transaction, so it sees the same data as the message query.
        final Cursor _cursor = __db.query(_stmt);
        try {
            // getColumnIndex gives -1 when the column is absent from the result, and the method
            // then returns with the lists unchanged; the finally block still closes the cursor.
            final int _itemKeyIndex = _cursor.getColumnIndex("messageId");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("recipient_id");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfUser = _cursor.getColumnIndexOrThrow("user");
            final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
            final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
            final int _cursorIndexOfCurrent = _cursor.getColumnIndexOrThrow("current");
            final int _cursorIndexOfPod = _cursor.getColumnIndexOrThrow("pod");
            while(_cursor.moveToNext()) {
                // Rows with a NULL messageId can match no key and are skipped.
                if (!_cursor.isNull(_itemKeyIndex)) {
                    final String _tmpKey;
                    _tmpKey = _cursor.getString(_itemKeyIndex);
                    // A key that is not in the map gives null and the row is dropped; in the
                    // batched path the map holds only that chunk's keys, which are exactly the
                    // ones the query asked for.
                    ArrayList<RecipientDTO> _tmpRelation = _map.get(_tmpKey);
                    if (_tmpRelation != null) {
                        final RecipientDTO _item_1;
                        _item_1 = new RecipientDTO();
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfId);
                        _item_1.set_id(_tmp);
                        final int _tmp_1;
                        // status, count and current are read as ints, matching the integer binding
                        // used on insert.
                        _tmp_1 = _cursor.getInt(_cursorIndexOfStatus);
                        _item_1.setStatus(_tmp_1);
                        final String _tmp_2;
                        _tmp_2 = _cursor.getString(_cursorIndexOfUser);
                        _item_1.setUser(_tmp_2);
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfMessageId);
                        _item_1.setMessageId(_tmp_3);
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfCount);
                        _item_1.setCount(_tmp_4);
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfCurrent);
                        _item_1.setCurrent(_tmp_5);
                        final String _tmp_6;
                        _tmp_6 = _cursor.getString(_cursorIndexOfPod);
                        _item_1.setPod(_tmp_6);
                        // Rows are appended in cursor order, and no ORDER BY is applied, so the
                        // order within a list is whatever SQLite returns.
                        _tmpRelation.add(_item_1);
                    }
                }
            }
        } finally {
            // Closed on every path, including the early return when the key column is missing.
            _cursor.close();
        }
    }

    /**
     * Pod counterpart of the recipient fetch: the same empty-map check, the same chunking and the
     * same in-place filling, matching MessagePodDTO rows on messageId.
     */
    private void __fetchRelationshipMessagePodDTOAscomProjectPodDataModelsMessagePodDTO(final ArrayMap<String, ArrayList<MessagePodDTO>> _map) {
        final Set<String> __mapKeySet = _map.keySet();
        // An empty key set means no message had a message_id, so no pod query is run.
        if (__mapKeySet.isEmpty()) {
            return;
        }
        // Split large key sets into batches so the IN clause stays within SQLite's bind parameter limit
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // Chunking works as in the recipient fetch; each chunk recurses and reaches the single
            // IN query below, and all chunks write into the caller's list objects.
            ArrayMap<String, ArrayList<MessagePodDTO>> _tmpInnerMap = new ArrayMap<String, ArrayList<MessagePodDTO>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    __fetchRelationshipMessagePodDTOAscomProjectPodDataModelsMessagePodDTO(_tmpInnerMap);
                    _tmpInnerMap = new ArrayMap<String, ArrayList<MessagePodDTO>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
                    _tmpIndex = 0;
                }
            }
            // Handles the leftover keys after the last full chunk, then the early return below
            // stops the full map from being queried again.
            if (_tmpIndex > 0) {
                __fetchRelationshipMessagePodDTOAscomProjectPodDataModelsMessagePodDTO(_tmpInnerMap);
            }
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Selects the same twenty-six columns the insert adapter writes, so every pod field
        // written on insert is read back here.
        _stringBuilder.append("SELECT `messageId`,`_id`,`members`,`moderators`,`invitees`,`security`,`theme`,`status`,`name`,`coverImg`,`coverImgSrc`,`bannerImg`,`bannerImgSrc`,`owner`,`eventDate`,`locationName`,`address`,`longitude`,`latitude`,`userCreation`,`userRelease`,`userUpdate`,`dateCreation`,`dateUpdate`,`dateRelease`,`isSelected` FROM `MessagePodDTO` WHERE `messageId` IN (");
        final int _inputSize = __mapKeySet.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Keys are bound in key-set order; pods are matched back to their lists by messageId, not
        // by position.
        for (String _item : __mapKeySet) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex ++;
        }
        final Cursor _cursor = __db.query(_stmt);
        try {
            // When the key column is absent the method returns early, leaving the pod lists empty;
            // the cursor is still closed in finally.
            final int _itemKeyIndex = _cursor.getColumnIndex("messageId");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfMembers = _cursor.getColumnIndexOrThrow("members");
            final int _cursorIndexOfModerators = _cursor.getColumnIndexOrThrow("moderators");
            final int _cursorIndexOfInvitees = _cursor.getColumnIndexOrThrow("invitees");
            final int _cursorIndexOfSecurity = _cursor.getColumnIndexOrThrow("security");
            final int _cursorIndexOfTheme = _cursor.getColumnIndexOrThrow("theme");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfCoverImg = _cursor.getColumnIndexOrThrow("coverImg");
            final int _cursorIndexOfCoverImgSrc = _cursor.getColumnIndexOrThrow("coverImgSrc");
            final int _cursorIndexOfBannerImg = _cursor.getColumnIndexOrThrow("bannerImg");
            final int _cursorIndexOfBannerImgSrc = _cursor.getColumnIndexOrThrow("bannerImgSrc");
            final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("owner");
            final int _cursorIndexOfEventDate = _cursor.getColumnIndexOrThrow("eventDate");
            final int _cursorIndexOfLocationName = _cursor.getColumnIndexOrThrow("locationName");
            final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            final int _cursorIndexOfUserCreation = _cursor.getColumnIndexOrThrow("userCreation");
            final int _cursorIndexOfUserRelease = _cursor.getColumnIndexOrThrow("userRelease");
            final int _cursorIndexOfUserUpdate = _cursor.getColumnIndexOrThrow("userUpdate");
            final int _cursorIndexOfDateCreation = _cursor.getColumnIndexOrThrow("dateCreation");
            final int _cursorIndexOfDateUpdate = _cursor.getColumnIndexOrThrow("dateUpdate");
            final int _cursorIndexOfDateRelease = _cursor.getColumnIndexOrThrow("dateRelease");
            final int _cursorIndexOfSelected = _cursor.getColumnIndexOrThrow("isSelected");
            while(_cursor.moveToNext()) {
                // Pods with a NULL messageId belong to no message and are skipped.
                if (!_cursor.isNull(_itemKeyIndex)) {
                    final String _tmpKey;
                    _tmpKey = _cursor.getString(_itemKeyIndex);
                    // Only keys present in this call's map pick up pods; any other row is dropped.
                    ArrayList<MessagePodDTO> _tmpRelation = _map.get(_tmpKey);
                    if (_tmpRelation != null) {
                        final MessagePodDTO _item_1;
                        _item_1 = new MessagePodDTO();
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfMessageId);
                        _item_1.setMessageId(_tmp);
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfId);
                        _item_1.set_id(_tmp_1);
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfMembers);
                        // List columns are rebuilt from their stored text with
                        // StringConverter.fromString, the inverse of the fromArrayList call used
                        // when binding.
                        _item_1.setMembers(StringConverter.fromString(_tmp_3));
                        final String _tmp_5;
                        _tmp_5 = _cursor.getString(_cursorIndexOfModerators);
                        _item_1.setModerators(StringConverter.fromString(_tmp_5));
                        final String _tmp_7;
                        _tmp_7 = _cursor.getString(_cursorIndexOfInvitees);
                        _item_1.setInvitees(StringConverter.fromString(_tmp_7));
                        final String _tmp_9;
                        _tmp_9 = _cursor.getString(_cursorIndexOfSecurity);
                        _item_1.setSecurity(StringConverter.fromString(_tmp_9));
                        final String _tmp_10;
                        _tmp_10 = _cursor.getString(_cursorIndexOfTheme);
                        _item_1.setTheme(_tmp_10);
                        final String _tmp_11;
                        _tmp_11 = _cursor.getString(_cursorIndexOfStatus);
                        _item_1.setStatus(_tmp_11);
                        final String _tmp_12;
                        _tmp_12 = _cursor.getString(_cursorIndexOfName);
                        _item_1.setName(_tmp_12);
                        final String _tmp_13;
                        _tmp_13 = _cursor.getString(_cursorIndexOfCoverImg);
                        _item_1.setCoverImg(_tmp_13);
                        final String _tmp_14;
                        _tmp_14 = _cursor.getString(_cursorIndexOfCoverImgSrc);
                        _item_1.setCoverImgSrc(_tmp_14);
                        final String _tmp_15;
                        _tmp_15 = _cursor.getString(_cursorIndexOfBannerImg);
                        _item_1.setBannerImg(_tmp_15);
                        final String _tmp_16;
                        _tmp_16 = _cursor.getString(_cursorIndexOfBannerImgSrc);
                        _item_1.setBannerImgSrc(_tmp_16);
                        final String _tmp_17;
                        _tmp_17 = _cursor.getString(_cursorIndexOfOwner);
                        _item_1.setOwner(_tmp_17);
                        final String _tmp_18;
                        _tmp_18 = _cursor.getString(_cursorIndexOfEventDate);
                        _item_1.setEventDate(_tmp_18);
                        final String _tmp_19;
                        _tmp_19 = _cursor.getString(_cursorIndexOfLocationName);
                        _item_1.setLocationName(_tmp_19);
                        final String _tmp_20;
                        _tmp_20 = _cursor.getString(_cursorIndexOfAddress);
                        _item_1.setAddress(_tmp_20);
                        final double _tmp_21;
                        // Longitude and latitude come back as doubles, matching bindDouble on
                        // insert.
                        _tmp_21 = _cursor.getDouble(_cursorIndexOfLongitude);
                        _item_1.setLongitude(_tmp_21);
                        final double _tmp_22;
                        _tmp_22 = _cursor.getDouble(_cursorIndexOfLatitude);
                        _item_1.setLatitude(_tmp_22);
                        final String _tmp_23;
                        _tmp_23 = _cursor.getString(_cursorIndexOfUserCreation);
                        _item_1.setUserCreation(_tmp_23);
                        final String _tmp_24;
                        _tmp_24 = _cursor.getString(_cursorIndexOfUserRelease);
                        _item_1.setUserRelease(_tmp_24);
                        final String _tmp_25;
                        _tmp_25 = _cursor.getString(_cursorIndexOfUserUpdate);
                        _item_1.setUserUpdate(_tmp_25);
                        final String _tmp_26;
                        _tmp_26 = _cursor.getString(_cursorIndexOfDateCreation);
                        _item_1.setDateCreation(_tmp_26);
                        final String _tmp_27;
                        _tmp_27 = _cursor.getString(_cursorIndexOfDateUpdate);
                        _item_1.setDateUpdate(_tmp_27);
                        final String _tmp_28;
                        _tmp_28 = _cursor.getString(_cursorIndexOfDateRelease);
                        _item_1.setDateRelease(_tmp_28);
                        final boolean _tmp_29;
                        final int _tmp_30;
                        _tmp_30 = _cursor.getInt(_cursorIndexOfSelected);
                        // Any non-zero stored value becomes true; 1 and 0 are the only values the
                        // insert path writes.
                        _tmp_29 = _tmp_30 != 0;
                        _item_1.setSelected(_tmp_29);
                        // Pods are appended in cursor order with no ORDER BY applied.
                        _tmpRelation.add(_item_1);
                    }
                }
            }
        } finally {
            _cursor.close();
        }
    }
}
