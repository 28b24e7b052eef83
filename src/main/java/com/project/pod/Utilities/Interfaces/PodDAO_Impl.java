/*
 * Stores PODDTO objects as rows of the PODDTO SQLite table through Room's RoomDatabase, and reads
 * rows back into new PODDTO objects. The constructor builds four reusable statement holders:
 * insert-or-replace, delete by pod_id, update by pod_id, and delete every row. The write methods
 * run these inside a transaction. The four list fields are stored as single strings via
 * StringConverter, and isSelected is stored as 1 or 0. getAllPods returns LiveData that requeries
 * after each table change, while get runs one query at once on the calling thread.
 */
package com.project.pod.Utilities.Interfaces;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.project.pod.DataModels.PODDTO;
import com.project.pod.Utilities.Converters.StringConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Each bind method fills positions 1 to 27 in the order of the column list in its SQL text, and
 * both read paths look columns up by the same names, so adding a column means changing the SQL,
 * both bind methods and both read loops together.
 */
@SuppressWarnings("unchecked")
public class PodDAO_Impl implements PodDAO {
  /**
   * Database that every statement runs against; it also supplies the transactions and the
   * invalidation tracker that getAllPods relies on.
   */
  private final RoomDatabase __db;

  /**
   * Writes one PODDTO with INSERT OR REPLACE; only insert uses it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPODDTO;

  /**
   * Removes the row whose pod_id equals the entity's id; used by delete.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPODDTO;

  /**
   * Rewrites every column of the row whose pod_id matches the entity's id; used by update.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPODDTO;

  /**
   * Holder for the statement that empties the table; deleteAll acquires it and releases it on each
   * call, so one statement object is reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only builds the statement holders; no SQL runs until a DAO method is called.
   */
  public PodDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPODDTO = new EntityInsertionAdapter<PODDTO>(__db) {
      // INSERT OR REPLACE deletes any row that clashes with the new one on a unique or primary key
      // constraint and then inserts, so storing a pod whose id is already present overwrites it
      // instead of failing.
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `PODDTO`(`pod_id`,`members`,`moderators`,`invitees`,`security`,`theme`,`status`,`name`,`image`,`coverImg`,`coverImgSrc`,`bannerImg`,`bannerImgSrc`,`owner`,`eventDate`,`locationName`,`address`,`longitude`,`latitude`,`userCreation`,`userRelease`,`userUpdate`,`dateCreation`,`dateUpdate`,`dateRelease`,`isSelected`,`messageId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds the 27 placeholders in column order, with SQL NULL for any null String field. For
      // the four list fields, the string from StringConverter.fromArrayList is what gets checked
      // for null, not the list itself. Example: a pod named "Picnic" with no theme binds "Picnic"
      // at 8 and NULL at 6.
      @Override
      public void bind(SupportSQLiteStatement stmt, PODDTO value) {
        if (value.get_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_id());
        }
        final String _tmp;
        _tmp = StringConverter.fromArrayList(value.getMembers());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = StringConverter.fromArrayList(value.getModerators());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = StringConverter.fromArrayList(value.getInvitees());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = StringConverter.fromArrayList(value.getSecurity());
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_3);
        }
        if (value.getTheme() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTheme());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStatus());
        }
        if (value.getName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getName());
        }
        if (value.getImage() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getImage());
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
        // Coordinates are bound as doubles with no null check, unlike the String fields.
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
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false; the
        // read code maps any non-zero value back to true.
        _tmp_4 = value.isSelected() ? 1 : 0;
        stmt.bindLong(26, _tmp_4);
        if (value.getMessageId() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getMessageId());
        }
      }
    };
    // Deletion uses only the entity's pod_id; all other fields are ignored, so a PODDTO holding
    // just the id is enough to remove its row.
    this.__deletionAdapterOfPODDTO = new EntityDeletionOrUpdateAdapter<PODDTO>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `PODDTO` WHERE `pod_id` = ?";
      }

      // Binds the single placeholder; a null id binds NULL, and pod_id = NULL is never true in
      // SQL, so nothing is deleted.
      @Override
      public void bind(SupportSQLiteStatement stmt, PODDTO value) {
        if (value.get_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_id());
        }
      }
    };
    this.__updateAdapterOfPODDTO = new EntityDeletionOrUpdateAdapter<PODDTO>(__db) {
      // UPDATE OR ABORT stops the statement and undoes its changes if it breaks a constraint.
      // pod_id is both set and matched on, so the matched row keeps the same id.
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `PODDTO` SET `pod_id` = ?,`members` = ?,`moderators` = ?,`invitees` = ?,`security` = ?,`theme` = ?,`status` = ?,`name` = ?,`image` = ?,`coverImg` = ?,`coverImgSrc` = ?,`bannerImg` = ?,`bannerImgSrc` = ?,`owner` = ?,`eventDate` = ?,`locationName` = ?,`address` = ?,`longitude` = ?,`latitude` = ?,`userCreation` = ?,`userRelease` = ?,`userUpdate` = ?,`dateCreation` = ?,`dateUpdate` = ?,`dateRelease` = ?,`isSelected` = ?,`messageId` = ? WHERE `pod_id` = ?";
      }

      // Binds the same 27 values as the insert adapter, then the id again at 28 for the WHERE
      // clause. Example: updating pod "p1" binds "p1" at 1 and at 28; if no row has that id,
      // nothing changes.
      @Override
      public void bind(SupportSQLiteStatement stmt, PODDTO value) {
        if (value.get_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_id());
        }
        final String _tmp;
        _tmp = StringConverter.fromArrayList(value.getMembers());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = StringConverter.fromArrayList(value.getModerators());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = StringConverter.fromArrayList(value.getInvitees());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = StringConverter.fromArrayList(value.getSecurity());
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_3);
        }
        if (value.getTheme() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTheme());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStatus());
        }
        if (value.getName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getName());
        }
        if (value.getImage() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getImage());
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
        _tmp_4 = value.isSelected() ? 1 : 0;
        stmt.bindLong(26, _tmp_4);
        if (value.getMessageId() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getMessageId());
        }
        // key for the WHERE clause
        if (value.get_id() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.get_id());
        }
      }
    };
    // The lowercase table name still reaches `PODDTO` because SQLite table names are
    // case-insensitive.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM poddto";
        return _query;
      }
    };
  }

  /**
   * setTransactionSuccessful is reached only if the adapter call returns normally; endTransaction
   * in finally then commits, or rolls back after an exception.
   */
  @Override
  public void insert(final PODDTO pod) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPODDTO.insert(pod);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handle returns the number of rows removed, but the count is dropped here, so deleting a pod
   * that is not stored fails silently.
   */
  @Override
  public void delete(final PODDTO pod) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfPODDTO.handle(pod);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Changes an existing row only; a pod that was never inserted is not added, and the call simply
   * affects zero rows.
   */
  @Override
  public void update(final PODDTO pod) {
    __db.beginTransaction();
    try {
      __updateAdapterOfPODDTO.handle(pod);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The statement is acquired before the transaction and released in finally after it ends, so it
   * goes back to its holder even if the delete throws.
   */
  @Override
  public void deleteAll() {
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

  /**
   * Returns LiveData instead of a list: ComputableLiveData runs compute on a background executor
   * when the data is observed, and again after each invalidation.
   */
  @Override
  public LiveData<List<PODDTO>> getAllPods() {
    final String _sql = "SELECT * FROM poddto";
    // The query has no arguments and lives as long as the returned LiveData; every recompute
    // reuses it, and only finalize releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<PODDTO>>() {
      // Kept in a field because the tracker holds its observers only weakly; without this strong
      // reference the observer could be collected and updates would stop.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<PODDTO> compute() {
        // Registers on the first compute only, so later recomputes add no duplicate observers.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("poddto") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // invalidate makes ComputableLiveData run compute again and post the fresh list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The cursor is closed in finally, even if a column lookup or a setter throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow
          // throws IllegalArgumentException if a column is missing.
          final int _cursorIndexOfPodId = _cursor.getColumnIndexOrThrow("pod_id");
          final int _cursorIndexOfMembers = _cursor.getColumnIndexOrThrow("members");
          final int _cursorIndexOfModerators = _cursor.getColumnIndexOrThrow("moderators");
          final int _cursorIndexOfInvitees = _cursor.getColumnIndexOrThrow("invitees");
          final int _cursorIndexOfSecurity = _cursor.getColumnIndexOrThrow("security");
          final int _cursorIndexOfTheme = _cursor.getColumnIndexOrThrow("theme");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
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
          final int _cursorIndexOfIsSelected = _cursor.getColumnIndexOrThrow("isSelected");
          final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
          // Sized to the row count; an empty table yields an empty list, not null.
          final List<PODDTO> _result = new ArrayList<PODDTO>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PODDTO _item;
            // Each row builds a fresh PODDTO filled through setters, so each recompute posts new
            // objects.
            _item = new PODDTO();
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfPodId);
            _item.set_id(_tmp);
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfMembers);
            // List columns are turned back into lists with StringConverter.fromString, mirroring
            // fromArrayList on the write side.
            _item.setMembers(StringConverter.fromString(_tmp_1));
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfModerators);
            _item.setModerators(StringConverter.fromString(_tmp_2));
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfInvitees);
            _item.setInvitees(StringConverter.fromString(_tmp_3));
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfSecurity);
            _item.setSecurity(StringConverter.fromString(_tmp_4));
            _item.setTheme(_cursor.getString(_cursorIndexOfTheme));
            _item.setStatus(_cursor.getString(_cursorIndexOfStatus));
            _item.setName(_cursor.getString(_cursorIndexOfName));
            _item.setImage(_cursor.getString(_cursorIndexOfImage));
            _item.setCoverImg(_cursor.getString(_cursorIndexOfCoverImg));
            _item.setCoverImgSrc(_cursor.getString(_cursorIndexOfCoverImgSrc));
            _item.setBannerImg(_cursor.getString(_cursorIndexOfBannerImg));
            _item.setBannerImgSrc(_cursor.getString(_cursorIndexOfBannerImgSrc));
            _item.setOwner(_cursor.getString(_cursorIndexOfOwner));
            _item.setEventDate(_cursor.getString(_cursorIndexOfEventDate));
            _item.setLocationName(_cursor.getString(_cursorIndexOfLocationName));
            _item.setAddress(_cursor.getString(_cursorIndexOfAddress));
            _item.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
            _item.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
            _item.setUserCreation(_cursor.getString(_cursorIndexOfUserCreation));
            _item.setUserRelease(_cursor.getString(_cursorIndexOfUserRelease));
            _item.setUserUpdate(_cursor.getString(_cursorIndexOfUserUpdate));
            _item.setDateCreation(_cursor.getString(_cursorIndexOfDateCreation));
            _item.setDateUpdate(_cursor.getString(_cursorIndexOfDateUpdate));
            _item.setDateRelease(_cursor.getString(_cursorIndexOfDateRelease));
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsSelected);
            // Any non-zero stored value reads as true, so 1 gives true and 0 gives false.
            _item.setSelected(_tmp_5 != 0);
            _item.setMessageId(_cursor.getString(_cursorIndexOfMessageId));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled query once the LiveData holder is garbage collected, since compute
      // itself never releases it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Runs one lookup synchronously, matching eventId against pod_id, and returns null when no row
   * matches.
   */
  @Override
  public PODDTO get(final String eventId) {
    final String _sql = "SELECT * FROM poddto WHERE pod_id = ?";
    // Borrows a pooled query sized for one argument; the release in finally returns it to the
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and pod_id = NULL never matches in SQL, so the method then returns
    // null.
    if (eventId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eventId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPodId = _cursor.getColumnIndexOrThrow("pod_id");
      final int _cursorIndexOfMembers = _cursor.getColumnIndexOrThrow("members");
      final int _cursorIndexOfModerators = _cursor.getColumnIndexOrThrow("moderators");
      final int _cursorIndexOfInvitees = _cursor.getColumnIndexOrThrow("invitees");
      final int _cursorIndexOfSecurity = _cursor.getColumnIndexOrThrow("security");
      final int _cursorIndexOfTheme = _cursor.getColumnIndexOrThrow("theme");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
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
      final int _cursorIndexOfIsSelected = _cursor.getColumnIndexOrThrow("isSelected");
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
      final PODDTO _result;
      // Only the first row is read. moveToFirst is false for an empty result, which leaves the
      // result null; for example, get("x") with no row "x" returns null.
      if(_cursor.moveToFirst()) {
        _result = new PODDTO();
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfPodId);
        _result.set_id(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfMembers);
        _result.setMembers(StringConverter.fromString(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfModerators);
        _result.setModerators(StringConverter.fromString(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfInvitees);
        _result.setInvitees(StringConverter.fromString(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfSecurity);
        _result.setSecurity(StringConverter.fromString(_tmp_4));
        _result.setTheme(_cursor.getString(_cursorIndexOfTheme));
        _result.setStatus(_cursor.getString(_cursorIndexOfStatus));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setImage(_cursor.getString(_cursorIndexOfImage));
        _result.setCoverImg(_cursor.getString(_cursorIndexOfCoverImg));
        _result.setCoverImgSrc(_cursor.getString(_cursorIndexOfCoverImgSrc));
        _result.setBannerImg(_cursor.getString(_cursorIndexOfBannerImg));
        _result.setBannerImgSrc(_cursor.getString(_cursorIndexOfBannerImgSrc));
        _result.setOwner(_cursor.getString(_cursorIndexOfOwner));
        _result.setEventDate(_cursor.getString(_cursorIndexOfEventDate));
        _result.setLocationName(_cursor.getString(_cursorIndexOfLocationName));
        _result.setAddress(_cursor.getString(_cursorIndexOfAddress));
        _result.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
        _result.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
        _result.setUserCreation(_cursor.getString(_cursorIndexOfUserCreation));
        _result.setUserRelease(_cursor.getString(_cursorIndexOfUserRelease));
        _result.setUserUpdate(_cursor.getString(_cursorIndexOfUserUpdate));
        _result.setDateCreation(_cursor.getString(_cursorIndexOfDateCreation));
        _result.setDateUpdate(_cursor.getString(_cursorIndexOfDateUpdate));
        _result.setDateRelease(_cursor.getString(_cursorIndexOfDateRelease));
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsSelected);
        _result.setSelected(_tmp_5 != 0);
        _result.setMessageId(_cursor.getString(_cursorIndexOfMessageId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool whether reading succeeded or
      // threw.
      _cursor.close();
      _statement.release();
    }
  }
}
