/*
 * Stores and reads wall activities in activity_table by flattening each one into a single row: its
 * own id and type, then twelve message columns and ten invitation columns. insert binds an
 * activity onto a reused INSERT OR REPLACE statement inside a transaction, and deleteAll runs a
 * shared DELETE statement the same way. getWallActivities returns LiveData whose compute step
 * queries the whole table and rebuilds the nested message and invite objects from each row. All
 * three operations work through the one RoomDatabase given to the constructor, and the LiveData
 * recomputes whenever that database reports activity_table as changed.
 */
package com.project.pod.Utilities.Interfaces;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.project.pod.DataModels.WallActivityDTO;
import com.project.pod.DataModels.WallInviteDTO;
import com.project.pod.DataModels.WallMessageDTO;
import com.project.pod.Utilities.Converters.AttachmentConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ActivityDAO_Impl implements ActivityDAO {
  /**
   * Database that every statement, transaction and cursor here runs against, shared by all three
   * operations.
   */
  private final RoomDatabase __db;

  /**
   * Holds the insert statement and binds one WallActivityDTO per call. Its column list and its
   * bind indices must stay in step.
   */
  private final EntityInsertionAdapter __insertionAdapterOfWallActivityDTO;

  /**
   * Single DELETE statement that deleteAll borrows with acquire and must hand back with release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * The insertion adapter and the shared statement both capture the given database, so they and
   * this DAO always use the same instance.
   */
  public ActivityDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWallActivityDTO = new EntityInsertionAdapter<WallActivityDTO>(__db) {
      @Override
      public String createQuery() {
        // The twenty-four columns match placeholders 1 to 24 in bind. nullif(?, 0) stores NULL
        // when activityId is 0 and keeps any other value, so an id of 7 stays 7. OR REPLACE
        // deletes a row that clashes on a unique key and writes the new one in its place.
        return "INSERT OR REPLACE INTO `activity_table`(`activityId`,`wall_type`,`wall_message_id`,`messageId`,`message`,`postedBy`,`postedByName`,`postedByProfile`,`wall_message_dateCreation`,`wall_message_dateUpdate`,`wall_message_status`,`attachments`,`sysName`,`name`,`wall_invitation_status`,`wall_invitation_id`,`type`,`userInvited`,`userCreation`,`userCreationName`,`userCreationProfile`,`userUpdate`,`wall_invitation_dateCreation`,`wall_invitation_dateUpdate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WallActivityDTO value) {
        // Placeholder 1 takes the activity id as a long. Placeholder 2 is wall_type, the
        // activity's own type, which is a different column from the invite's type at placeholder
        // 17.
        stmt.bindLong(1, value.getActivityId());
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
      // Placeholders 3 to 14 hold the message's fields. Each null string field is bound as SQL
      // NULL rather than skipped, so every placeholder gets a value.
      WallMessageDTO _wallMessage=value.getMessage();
        if (_wallMessage!=null) {
          if (_wallMessage.get_id() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, _wallMessage.get_id());
          }
          if (_wallMessage.getMessageId() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _wallMessage.getMessageId());
          }
          if (_wallMessage.getMessage() == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _wallMessage.getMessage());
          }
          if (_wallMessage.getPostedBy() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _wallMessage.getPostedBy());
          }
          if (_wallMessage.getPostedByName() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _wallMessage.getPostedByName());
          }
          if (_wallMessage.getPostedByProfile() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _wallMessage.getPostedByProfile());
          }
          if (_wallMessage.getDateCreation() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _wallMessage.getDateCreation());
          }
          if (_wallMessage.getDateUpdate() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _wallMessage.getDateUpdate());
          }
          if (_wallMessage.getStatus() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _wallMessage.getStatus());
          }
          final String _tmp;
          // The attachment list is stored as one string in column 12 through AttachmentConverter,
          // and the reader reverses this with stringToAttachmentList.
          _tmp = AttachmentConverter.attachmentListToString(_wallMessage.getAttachments());
          if (_tmp == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmp);
          }
          if (_wallMessage.getSysName() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _wallMessage.getSysName());
          }
          if (_wallMessage.getName() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _wallMessage.getName());
          }
        } else {
          // With no message, all twelve message columns are written as NULL, which is exactly the
          // shape the reader treats as a missing message.
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
        }
        // Placeholders 15 to 24 carry the invitation the same way. Its status, id, type and dates
        // go to columns whose names differ from the message's.
        WallInviteDTO _wallInviteDTO = value.getInvite();
        if (_wallInviteDTO !=null) {
          if (_wallInviteDTO.getStatus() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _wallInviteDTO.getStatus());
          }
          if (_wallInviteDTO.get_id() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _wallInviteDTO.get_id());
          }
          if (_wallInviteDTO.getType() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _wallInviteDTO.getType());
          }
          if (_wallInviteDTO.getUserInvited() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _wallInviteDTO.getUserInvited());
          }
          if (_wallInviteDTO.getUserCreation() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _wallInviteDTO.getUserCreation());
          }
          if (_wallInviteDTO.getUserCreationName() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _wallInviteDTO.getUserCreationName());
          }
          if (_wallInviteDTO.getUserCreationProfile() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _wallInviteDTO.getUserCreationProfile());
          }
          if (_wallInviteDTO.getUserUpdate() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _wallInviteDTO.getUserUpdate());
          }
          if (_wallInviteDTO.getDateCreation() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _wallInviteDTO.getDateCreation());
          }
          if (_wallInviteDTO.getDateUpdate() == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _wallInviteDTO.getDateUpdate());
          }
        } else {
          // No invite means ten NULL columns, which the reader later turns back into a null
          // invite.
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
        }
      }
    };
    // The delete has no parameters, so one statement text serves every deleteAll call.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM activity_table";
        return _query;
      }
    };
  }

  @Override
  public void insert(final WallActivityDTO activity) {
    // The insert runs in its own transaction. If it throws, setTransactionSuccessful is skipped
    // and endTransaction does not commit the write.
    __db.beginTransaction();
    try {
      __insertionAdapterOfWallActivityDTO.insert(activity);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs on every path, and it commits only when setTransactionSuccessful was
      // reached.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction starts and released in the finally block
    // after it ends, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<WallActivityDTO>> getWallActivities() {
    final String _sql = "SELECT * FROM activity_table";
    // The query has no arguments, hence 0 bind slots. The same RoomSQLiteQuery is reused by every
    // compute and goes back to its pool only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // compute runs whenever the LiveData needs fresh data, and getLiveData exposes each result to
    // observers.
    return new ComputableLiveData<List<WallActivityDTO>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<WallActivityDTO> compute() {
        // The observer is created on the first compute only, so later recomputes do not register
        // duplicates.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("activity_table") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any reported change to activity_table calls invalidate, which schedules another
              // compute and so another full reload of the table.
              invalidate();
            }
          };
          // The tracker keeps only a weak reference, so the _observer field is what keeps the
          // observer alive for as long as this LiveData object is reachable.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The cursor is closed in the finally block, whether the mapping finishes or throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up once per query, not once per row. getColumnIndexOrThrow
          // throws IllegalArgumentException if a named column is missing from the result.
          final int _cursorIndexOfActivityId = _cursor.getColumnIndexOrThrow("activityId");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("wall_type");
          final int _cursorIndexOf_idMessage = _cursor.getColumnIndexOrThrow("wall_message_id");
          final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
          final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
          final int _cursorIndexOfPostedBy = _cursor.getColumnIndexOrThrow("postedBy");
          final int _cursorIndexOfPostedByName = _cursor.getColumnIndexOrThrow("postedByName");
          final int _cursorIndexOfPostedByProfile = _cursor.getColumnIndexOrThrow("postedByProfile");
          final int _cursorIndexOfDateCreation = _cursor.getColumnIndexOrThrow("wall_message_dateCreation");
          final int _cursorIndexOfDateUpdate = _cursor.getColumnIndexOrThrow("wall_message_dateUpdate");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("wall_message_status");
          final int _cursorIndexOfAttachments = _cursor.getColumnIndexOrThrow("attachments");
          final int _cursorIndexOfSysName = _cursor.getColumnIndexOrThrow("sysName");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfInviteStatus = _cursor.getColumnIndexOrThrow("wall_invitation_status");
          final int _cursorIndexOf_idInvite = _cursor.getColumnIndexOrThrow("wall_invitation_id");
          // The plain column named type holds the invite's type. The activity's own type comes
          // from wall_type, read above.
          final int _cursorIndexOfInviteType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfUserInvited = _cursor.getColumnIndexOrThrow("userInvited");
          final int _cursorIndexOfUserCreation = _cursor.getColumnIndexOrThrow("userCreation");
          final int _cursorIndexOfUserCreationName = _cursor.getColumnIndexOrThrow("userCreationName");
          final int _cursorIndexOfUserCreationProfile = _cursor.getColumnIndexOrThrow("userCreationProfile");
          final int _cursorIndexOfUserUpdate = _cursor.getColumnIndexOrThrow("userUpdate");
          final int _cursorIndexOfInviteDateCreation = _cursor.getColumnIndexOrThrow("wall_invitation_dateCreation");
          final int _cursorIndexOfInviteDateUpdate = _cursor.getColumnIndexOrThrow("wall_invitation_dateUpdate");
          // The list is sized to the row count up front. An empty table gives an empty list, not
          // null.
          final List<WallActivityDTO> _result = new ArrayList<WallActivityDTO>(_cursor.getCount());
          // moveToNext starts before the first row, so the loop visits each row once and stops
          // after the last.
          while(_cursor.moveToNext()) {
            final WallActivityDTO _item;
            final WallMessageDTO _tmpMessage;
            // A message object is built only when at least one of its twelve columns is non-NULL.
            // A row whose message columns are all NULL yields a null message, mirroring how insert
            // writes an absent message.
            if (! (_cursor.isNull(_cursorIndexOf_idMessage) && _cursor.isNull(_cursorIndexOfMessageId) && _cursor.isNull(_cursorIndexOfMessage) && _cursor.isNull(_cursorIndexOfPostedBy) && _cursor.isNull(_cursorIndexOfPostedByName) && _cursor.isNull(_cursorIndexOfPostedByProfile) && _cursor.isNull(_cursorIndexOfDateCreation) && _cursor.isNull(_cursorIndexOfDateUpdate) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfAttachments) && _cursor.isNull(_cursorIndexOfSysName) && _cursor.isNull(_cursorIndexOfName))) {
              _tmpMessage = new WallMessageDTO();
              _tmpMessage.set_id(_cursor.getString(_cursorIndexOf_idMessage));
              _tmpMessage.setMessageId(_cursor.getString(_cursorIndexOfMessageId));
              _tmpMessage.setMessage(_cursor.getString(_cursorIndexOfMessage));
              _tmpMessage.setPostedBy(_cursor.getString(_cursorIndexOfPostedBy));
              _tmpMessage.setPostedByName(_cursor.getString(_cursorIndexOfPostedByName));
              _tmpMessage.setPostedByProfile(_cursor.getString(_cursorIndexOfPostedByProfile));
              _tmpMessage.setDateCreation(_cursor.getString(_cursorIndexOfDateCreation));
              _tmpMessage.setDateUpdate(_cursor.getString(_cursorIndexOfDateUpdate));
              _tmpMessage.setStatus(_cursor.getString(_cursorIndexOfStatus));
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfAttachments);
              // The stored attachment string is turned back into a list, the inverse of the
              // conversion used in bind.
              _tmpMessage.setAttachments(AttachmentConverter.stringToAttachmentList(_tmp));
              _tmpMessage.setSysName(_cursor.getString(_cursorIndexOfSysName));
              _tmpMessage.setName(_cursor.getString(_cursorIndexOfName));
            }  else  {
              _tmpMessage = null;
            }
            final WallInviteDTO _tmpInvite;
            // The same all-NULL test over the ten invitation columns decides whether the invite is
            // rebuilt or left null.
            if (! (_cursor.isNull(_cursorIndexOfInviteStatus) && _cursor.isNull(_cursorIndexOf_idInvite) && _cursor.isNull(_cursorIndexOfInviteType) && _cursor.isNull(_cursorIndexOfUserInvited) && _cursor.isNull(_cursorIndexOfUserCreation) && _cursor.isNull(_cursorIndexOfUserCreationName) && _cursor.isNull(_cursorIndexOfUserCreationProfile) && _cursor.isNull(_cursorIndexOfUserUpdate) && _cursor.isNull(_cursorIndexOfInviteDateCreation) && _cursor.isNull(_cursorIndexOfInviteDateUpdate))) {
              _tmpInvite = new WallInviteDTO();
              _tmpInvite.setStatus(_cursor.getString(_cursorIndexOfInviteStatus));
              _tmpInvite.set_id(_cursor.getString(_cursorIndexOf_idInvite));
              _tmpInvite.setType(_cursor.getString(_cursorIndexOfInviteType));
              _tmpInvite.setUserInvited(_cursor.getString(_cursorIndexOfUserInvited));
              _tmpInvite.setUserCreation(_cursor.getString(_cursorIndexOfUserCreation));
              _tmpInvite.setUserCreationName(_cursor.getString(_cursorIndexOfUserCreationName));
              _tmpInvite.setUserCreationProfile(_cursor.getString(_cursorIndexOfUserCreationProfile));
              _tmpInvite.setUserUpdate(_cursor.getString(_cursorIndexOfUserUpdate));
              _tmpInvite.setDateCreation(_cursor.getString(_cursorIndexOfInviteDateCreation));
              _tmpInvite.setDateUpdate(_cursor.getString(_cursorIndexOfInviteDateUpdate));
            }  else  {
              _tmpInvite = null;
            }
            // Each row becomes a new WallActivityDTO holding its id, its wall_type and whichever
            // of message and invite were rebuilt. Either of those can be null.
            _item = new WallActivityDTO();
            _item.setActivityId(_cursor.getInt(_cursorIndexOfActivityId));
            _item.setType(_cursor.getString(_cursorIndexOfType));
            _item.setMessage(_tmpMessage);
            _item.setInvite(_tmpInvite);
            _result.add(_item);
          }
          // Rows come back in whatever order the cursor returns them, because the query has no
          // ORDER BY.
          return _result;
        } finally {
          // Closing here also runs when a column lookup throws, so no cursor is left open.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the shared query object to its pool once this LiveData object is finalized.
        _statement.release();
      }
    }.getLiveData();
  }
}
