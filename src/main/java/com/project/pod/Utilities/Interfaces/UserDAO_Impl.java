/*
 * Stores and reads UserDTO rows in a Room database table, which the SQL names as both `UserDTO`
 * and userdto; SQLite treats the two spellings as one table. An insertion adapter binds 23 columns
 * for an INSERT OR REPLACE, and a shared prepared statement deletes by user_id. get maps one row
 * back into a UserDTO, and getAllUsers returns a LiveData list that queries again when the table
 * is invalidated. The five list fields pass through StringConverter in both directions, and the
 * two boolean fields are stored as 1 or 0. Both writes run inside a transaction on the shared
 * RoomDatabase.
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

import com.project.pod.DataModels.UserDTO;
import com.project.pod.Utilities.Converters.StringConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The raw EntityInsertionAdapter field is called with a UserDTO, which gives the unchecked
 * warnings this silences.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class UserDAO_Impl implements UserDAO {
  // Every statement, query and transaction here runs on this database, and getAllUsers also takes
  // its invalidation tracker from it.
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE statement and the bind logic that fills its 23 placeholders from a
  // UserDTO.
  private final EntityInsertionAdapter __insertionAdapterOfUserDTO;

  // A reusable DELETE statement; each use must acquire it and then release it so that later calls
  // can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // The constructor builds only the two statement helpers; their SQL text is supplied through
  // createQuery.
  public UserDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserDTO = new EntityInsertionAdapter<UserDTO>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert that breaks a uniqueness constraint replace the existing row
        // rather than fail. The order of the column list fixes the placeholder indexes 1 to 23
        // used by bind, so adding or moving a column means renumbering every bind call after it.
        return "INSERT OR REPLACE INTO `UserDTO`(`user_id`,`conversations`,`pods`,`contacts`,`deviceContacts`,`playerIds`,`type`,`status`,`dateCreation`,`role`,`isVerified`,`firstname`,`lastname`,`email`,`mobileCountryNo`,`mobileCountry`,`mobileNo`,`dateUpdate`,`profileImage`,`lastLogin`,`contactStatus`,`contactType`,`isSelected`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserDTO value) {
        // Placeholder 1 is user_id; a null id is bound as SQL NULL rather than passed to
        // bindString.
        if (value.get_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_id());
        }
        final String _tmp;
        // StringConverter folds the conversations list into one string for placeholder 2, and a
        // null result is stored as NULL. get and getAllUsers reverse this with
        // StringConverter.fromString.
        _tmp = StringConverter.fromArrayList(value.getConversations());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = StringConverter.fromArrayList(value.getPods());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = StringConverter.fromArrayList(value.getContacts());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = StringConverter.fromArrayList(value.getDeviceContacts());
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = StringConverter.fromArrayList(value.getPlayerIds());
        if (_tmp_4 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_4);
        }
        // From here to placeholder 22, plain string fields bind directly, and each null value
        // becomes NULL.
        if (value.getType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getType());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getStatus());
        }
        if (value.getDateCreation() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDateCreation());
        }
        if (value.getRole() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRole());
        }
        final int _tmp_5;
        // The boolean becomes an integer; for example, isVerified true binds 1 to placeholder 11
        // and false binds 0. Reads turn any non-zero value back into true.
        _tmp_5 = value.isVerified() ? 1 : 0;
        stmt.bindLong(11, _tmp_5);
        if (value.getFirstname() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getFirstname());
        }
        if (value.getLastname() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getLastname());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getEmail());
        }
        if (value.getMobileCountryNo() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMobileCountryNo());
        }
        if (value.getMobileCountry() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getMobileCountry());
        }
        if (value.getMobileNo() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getMobileNo());
        }
        if (value.getDateUpdate() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getDateUpdate());
        }
        if (value.getProfileImage() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getProfileImage());
        }
        if (value.getLastLogin() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getLastLogin());
        }
        if (value.getContactStatus() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getContactStatus());
        }
        if (value.getContactType() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getContactType());
        }
        final int _tmp_6;
        // isSelected uses the same 1 or 0 encoding for placeholder 23, the last one in the column
        // list.
        _tmp_6 = value.isSelected() ? 1 : 0;
        stmt.bindLong(23, _tmp_6);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes by user_id only; every other column is ignored.
        final String _query = "DELETE FROM userdto WHERE user_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final UserDTO users) {
    // The insert runs in a transaction. setTransactionSuccessful must come before endTransaction
    // for the row to be committed; if insert throws, endTransaction runs without it and the write
    // is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserDTO.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final String _id) {
    // The statement is acquired before the transaction starts and released last in the finally
    // block, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // A null id is bound as NULL, and because `user_id = NULL` is never true in SQL, such a call
      // deletes nothing.
      if (_id == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, _id);
      }
      // The count of deleted rows this returns is not used, so deleting an id that does not exist
      // passes without notice.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public UserDTO get(final String _id) {
    final String _sql = "SELECT * FROM userdto WHERE user_id= ?";
    // Takes a query object with room for one bound argument; it is handed back by release in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As with delete, a null id binds NULL, matches no row, and makes get return null.
    if (_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column index is looked up once by name before any row is read. getColumnIndexOrThrow
      // throws if the table has no column with that name.
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfConversations = _cursor.getColumnIndexOrThrow("conversations");
      final int _cursorIndexOfPods = _cursor.getColumnIndexOrThrow("pods");
      final int _cursorIndexOfContacts = _cursor.getColumnIndexOrThrow("contacts");
      final int _cursorIndexOfDeviceContacts = _cursor.getColumnIndexOrThrow("deviceContacts");
      final int _cursorIndexOfPlayerIds = _cursor.getColumnIndexOrThrow("playerIds");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfDateCreation = _cursor.getColumnIndexOrThrow("dateCreation");
      final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("role");
      final int _cursorIndexOfVerified = _cursor.getColumnIndexOrThrow("isVerified");
      final int _cursorIndexOfFirstname = _cursor.getColumnIndexOrThrow("firstname");
      final int _cursorIndexOfLastname = _cursor.getColumnIndexOrThrow("lastname");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfMobileCountryNo = _cursor.getColumnIndexOrThrow("mobileCountryNo");
      final int _cursorIndexOfMobileCountry = _cursor.getColumnIndexOrThrow("mobileCountry");
      final int _cursorIndexOfMobileNo = _cursor.getColumnIndexOrThrow("mobileNo");
      final int _cursorIndexOfDateUpdate = _cursor.getColumnIndexOrThrow("dateUpdate");
      final int _cursorIndexOfProfileImage = _cursor.getColumnIndexOrThrow("profileImage");
      final int _cursorIndexOfLastLogin = _cursor.getColumnIndexOrThrow("lastLogin");
      final int _cursorIndexOfContactStatus = _cursor.getColumnIndexOrThrow("contactStatus");
      final int _cursorIndexOfContactType = _cursor.getColumnIndexOrThrow("contactType");
      final int _cursorIndexOfSelected = _cursor.getColumnIndexOrThrow("isSelected");
      final UserDTO _result;
      // Only the first row is read. An empty cursor gives null, and any further rows that share
      // the same user_id are ignored.
      if(_cursor.moveToFirst()) {
        _result = new UserDTO();
        _result.set_id(_cursor.getString(_cursorIndexOfUserId));
        // Each stored list string is turned back into a list through StringConverter.fromString,
        // the reverse of the conversion in bind.
        _result.setConversations(StringConverter.fromString(_cursor.getString(_cursorIndexOfConversations)));
        _result.setPods(StringConverter.fromString(_cursor.getString(_cursorIndexOfPods)));
        _result.setContacts(StringConverter.fromString(_cursor.getString(_cursorIndexOfContacts)));
        _result.setDeviceContacts(StringConverter.fromString(_cursor.getString(_cursorIndexOfDeviceContacts)));
        _result.setPlayerIds(StringConverter.fromString(_cursor.getString(_cursorIndexOfPlayerIds)));
        _result.setType(_cursor.getString(_cursorIndexOfType));
        _result.setStatus(_cursor.getString(_cursorIndexOfStatus));
        _result.setDateCreation(_cursor.getString(_cursorIndexOfDateCreation));
        _result.setRole(_cursor.getString(_cursorIndexOfRole));
        final int _tmp;
        // A stored 0 gives false and any other integer gives true, matching the 1 or 0 written by
        // bind.
        _tmp = _cursor.getInt(_cursorIndexOfVerified);
        _result.setVerified(_tmp != 0);
        _result.setFirstname(_cursor.getString(_cursorIndexOfFirstname));
        _result.setLastname(_cursor.getString(_cursorIndexOfLastname));
        _result.setEmail(_cursor.getString(_cursorIndexOfEmail));
        _result.setMobileCountryNo(_cursor.getString(_cursorIndexOfMobileCountryNo));
        _result.setMobileCountry(_cursor.getString(_cursorIndexOfMobileCountry));
        _result.setMobileNo(_cursor.getString(_cursorIndexOfMobileNo));
        _result.setDateUpdate(_cursor.getString(_cursorIndexOfDateUpdate));
        _result.setProfileImage(_cursor.getString(_cursorIndexOfProfileImage));
        _result.setLastLogin(_cursor.getString(_cursorIndexOfLastLogin));
        _result.setContactStatus(_cursor.getString(_cursorIndexOfContactStatus));
        _result.setContactType(_cursor.getString(_cursorIndexOfContactType));
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSelected);
        _result.setSelected(_tmp_1 != 0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally also covers the case where a
      // column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<UserDTO>> getAllUsers() {
    final String _sql = "SELECT * FROM userdto";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // ComputableLiveData runs compute when the LiveData becomes active and again after each
    // invalidate call, and publishes each resulting list.
    return new ComputableLiveData<List<UserDTO>>() {
      // Created by the first compute and kept so that the tracker gets only one observer for this
      // LiveData.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<UserDTO> compute() {
        if (_observer == null) {
          // Watches the userdto table, so any committed insert or delete on it leads to a new
          // compute.
          _observer = new InvalidationTracker.Observer("userdto") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // invalidate asks for compute to run again, which reads the whole table once more
              // rather than changing the old list.
              invalidate();
            }
          };
          // A weak observer lets the tracker drop it once this LiveData is no longer reachable.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
          final int _cursorIndexOfConversations = _cursor.getColumnIndexOrThrow("conversations");
          final int _cursorIndexOfPods = _cursor.getColumnIndexOrThrow("pods");
          final int _cursorIndexOfContacts = _cursor.getColumnIndexOrThrow("contacts");
          final int _cursorIndexOfDeviceContacts = _cursor.getColumnIndexOrThrow("deviceContacts");
          final int _cursorIndexOfPlayerIds = _cursor.getColumnIndexOrThrow("playerIds");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfDateCreation = _cursor.getColumnIndexOrThrow("dateCreation");
          final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("role");
          final int _cursorIndexOfVerified = _cursor.getColumnIndexOrThrow("isVerified");
          final int _cursorIndexOfFirstname = _cursor.getColumnIndexOrThrow("firstname");
          final int _cursorIndexOfLastname = _cursor.getColumnIndexOrThrow("lastname");
          final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
          final int _cursorIndexOfMobileCountryNo = _cursor.getColumnIndexOrThrow("mobileCountryNo");
          final int _cursorIndexOfMobileCountry = _cursor.getColumnIndexOrThrow("mobileCountry");
          final int _cursorIndexOfMobileNo = _cursor.getColumnIndexOrThrow("mobileNo");
          final int _cursorIndexOfDateUpdate = _cursor.getColumnIndexOrThrow("dateUpdate");
          final int _cursorIndexOfProfileImage = _cursor.getColumnIndexOrThrow("profileImage");
          final int _cursorIndexOfLastLogin = _cursor.getColumnIndexOrThrow("lastLogin");
          final int _cursorIndexOfContactStatus = _cursor.getColumnIndexOrThrow("contactStatus");
          final int _cursorIndexOfContactType = _cursor.getColumnIndexOrThrow("contactType");
          final int _cursorIndexOfSelected = _cursor.getColumnIndexOrThrow("isSelected");
          // The list is sized from the row count. moveToNext starts before the first row, so the
          // loop visits every row, and an empty table yields an empty list, not null.
          final List<UserDTO> _result = new ArrayList<UserDTO>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UserDTO _item;
            _item = new UserDTO();
            _item.set_id(_cursor.getString(_cursorIndexOfUserId));
            _item.setConversations(StringConverter.fromString(_cursor.getString(_cursorIndexOfConversations)));
            _item.setPods(StringConverter.fromString(_cursor.getString(_cursorIndexOfPods)));
            _item.setContacts(StringConverter.fromString(_cursor.getString(_cursorIndexOfContacts)));
            _item.setDeviceContacts(StringConverter.fromString(_cursor.getString(_cursorIndexOfDeviceContacts)));
            _item.setPlayerIds(StringConverter.fromString(_cursor.getString(_cursorIndexOfPlayerIds)));
            _item.setType(_cursor.getString(_cursorIndexOfType));
            _item.setStatus(_cursor.getString(_cursorIndexOfStatus));
            _item.setDateCreation(_cursor.getString(_cursorIndexOfDateCreation));
            _item.setRole(_cursor.getString(_cursorIndexOfRole));
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfVerified);
            _item.setVerified(_tmp != 0);
            _item.setFirstname(_cursor.getString(_cursorIndexOfFirstname));
            _item.setLastname(_cursor.getString(_cursorIndexOfLastname));
            _item.setEmail(_cursor.getString(_cursorIndexOfEmail));
            _item.setMobileCountryNo(_cursor.getString(_cursorIndexOfMobileCountryNo));
            _item.setMobileCountry(_cursor.getString(_cursorIndexOfMobileCountry));
            _item.setMobileNo(_cursor.getString(_cursorIndexOfMobileNo));
            _item.setDateUpdate(_cursor.getString(_cursorIndexOfDateUpdate));
            _item.setProfileImage(_cursor.getString(_cursorIndexOfProfileImage));
            _item.setLastLogin(_cursor.getString(_cursorIndexOfLastLogin));
            _item.setContactStatus(_cursor.getString(_cursorIndexOfContactStatus));
            _item.setContactType(_cursor.getString(_cursorIndexOfContactType));
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSelected);
            _item.setSelected(_tmp_1 != 0);
            // Each row becomes a new UserDTO, built with the same column mapping as get.
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the query object stays open because later computes
          // still need it.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The shared query object is released only when this object is finalized during garbage
        // collection.
        _statement.release();
      }
    }.getLiveData();
  }
}
