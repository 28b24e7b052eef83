/*
 * Implements the app's Room database: it builds the SQLite open helper whose callback creates,
 * drops and validates six tables, registers the same six tables with the invalidation tracker, and
 * lazily hands out one instance of each of four DAO implementations. When the file is opened,
 * RoomOpenHelper calls createAllTables for a new file and validateMigration after a migration. It
 * calls onOpen on every open, and onOpen stores the connection and starts invalidation tracking.
 * clearAllTables empties all six tables in one transaction. The table names must match exactly
 * across createAllTables, dropAllTables, validateMigration, createInvalidationTracker and
 * clearAllTables, because each of them lists the tables by hand.
 */
package com.project.pod.Utilities.Abstracts;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.project.pod.Utilities.Interfaces.ActivityDAO;
import com.project.pod.Utilities.Interfaces.ActivityDAO_Impl;
import com.project.pod.Utilities.Interfaces.MessageDAO;
import com.project.pod.Utilities.Interfaces.MessageDAO_Impl;
import com.project.pod.Utilities.Interfaces.PodDAO;
import com.project.pod.Utilities.Interfaces.PodDAO_Impl;
import com.project.pod.Utilities.Interfaces.UserDAO;
import com.project.pod.Utilities.Interfaces.UserDAO_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class PodRoomDatabase_Impl extends PodRoomDatabase {
  /**
   * Cached MessageDAO, null until messageDAO() first runs. It is volatile so the unlocked read in
   * messageDAO() from another thread sees a fully constructed instance, not a partly published
   * one.
   */
  private volatile MessageDAO _messageDAO;

  /**
   * Cached ActivityDAO, created on first call to activityDAO() under the same volatile
   * double-checked scheme as the message DAO.
   */
  private volatile ActivityDAO _activityDAO;

  /**
   * Cached PodDAO, created on first call to podDAO(); null until then.
   */
  private volatile PodDAO _podDAO;

  /**
   * Cached UserDAO, created on first call to userDAO(); null until then.
   */
  private volatile UserDAO _userDAO;

  /**
   * Wraps the schema delegate in a RoomOpenHelper callback, then lets the configuration's factory
   * build the helper with the configured context and name. No database file is opened here; the
   * callback methods run only when the helper is first asked for a database.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 given to the delegate is the schema version it describes. An existing file at another
    // version goes through the upgrade path, which ends in validateMigration, before onOpen runs.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // message_id is the primary key and the only NOT NULL column; `_id` is a separate nullable
        // column. `from` is quoted with backticks because FROM is an SQL keyword and would not
        // parse bare.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatMessageData` (`_id` TEXT, `message_id` TEXT NOT NULL, `dateCreation` TEXT, `dateUpdate` TEXT, `conversation_id` TEXT, `message` TEXT, `from` TEXT, `postedBy` TEXT, `postedByName` TEXT, `postedByProfile` TEXT, `status` TEXT, `attachments` TEXT, PRIMARY KEY(`message_id`))");
        // Keyed on messageId, so the table holds at most one recipient row per messageId. status,
        // count and current are NOT NULL integers, and inserting null into them fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecipientDTO` (`recipient_id` TEXT, `status` INTEGER NOT NULL, `user` TEXT, `messageId` TEXT NOT NULL, `count` INTEGER NOT NULL, `current` INTEGER NOT NULL, `pod` TEXT, PRIMARY KEY(`messageId`))");
        // Also keyed on messageId, and holds at most one row per messageId. longitude and latitude
        // are NOT NULL REAL columns and isSelected is a NOT NULL INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MessagePodDTO` (`messageId` TEXT NOT NULL, `_id` TEXT, `members` TEXT, `moderators` TEXT, `invitees` TEXT, `security` TEXT, `theme` TEXT, `status` TEXT, `name` TEXT, `coverImg` TEXT, `coverImgSrc` TEXT, `bannerImg` TEXT, `bannerImgSrc` TEXT, `owner` TEXT, `eventDate` TEXT, `locationName` TEXT, `address` TEXT, `longitude` REAL NOT NULL, `latitude` REAL NOT NULL, `userCreation` TEXT, `userRelease` TEXT, `userUpdate` TEXT, `dateCreation` TEXT, `dateUpdate` TEXT, `dateRelease` TEXT, `isSelected` INTEGER NOT NULL, PRIMARY KEY(`messageId`))");
        // activityId is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it on insert and
        // never reuses a deleted id. Every other column is nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `activity_table` (`activityId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `wall_type` TEXT, `wall_message_id` TEXT, `messageId` TEXT, `message` TEXT, `postedBy` TEXT, `postedByName` TEXT, `postedByProfile` TEXT, `wall_message_dateCreation` TEXT, `wall_message_dateUpdate` TEXT, `wall_message_status` TEXT, `attachments` TEXT, `sysName` TEXT, `name` TEXT, `wall_invitation_status` TEXT, `wall_invitation_id` TEXT, `type` TEXT, `userInvited` TEXT, `userCreation` TEXT, `userCreationName` TEXT, `userCreationProfile` TEXT, `userUpdate` TEXT, `wall_invitation_dateCreation` TEXT, `wall_invitation_dateUpdate` TEXT)");
        // Keyed on pod_id. Unlike MessagePodDTO it adds an image column and keeps messageId as an
        // ordinary nullable column rather than the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PODDTO` (`pod_id` TEXT NOT NULL, `members` TEXT, `moderators` TEXT, `invitees` TEXT, `security` TEXT, `theme` TEXT, `status` TEXT, `name` TEXT, `image` TEXT, `coverImg` TEXT, `coverImgSrc` TEXT, `bannerImg` TEXT, `bannerImgSrc` TEXT, `owner` TEXT, `eventDate` TEXT, `locationName` TEXT, `address` TEXT, `longitude` REAL NOT NULL, `latitude` REAL NOT NULL, `userCreation` TEXT, `userRelease` TEXT, `userUpdate` TEXT, `dateCreation` TEXT, `dateUpdate` TEXT, `dateRelease` TEXT, `isSelected` INTEGER NOT NULL, `messageId` TEXT, PRIMARY KEY(`pod_id`))");
        // Keyed on user_id; isVerified and isSelected are the only other NOT NULL columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserDTO` (`user_id` TEXT NOT NULL, `conversations` TEXT, `pods` TEXT, `contacts` TEXT, `deviceContacts` TEXT, `playerIds` TEXT, `type` TEXT, `status` TEXT, `dateCreation` TEXT, `role` TEXT, `isVerified` INTEGER NOT NULL, `firstname` TEXT, `lastname` TEXT, `email` TEXT, `mobileCountryNo` TEXT, `mobileCountry` TEXT, `mobileNo` TEXT, `dateUpdate` TEXT, `profileImage` TEXT, `lastLogin` TEXT, `contactStatus` TEXT, `contactType` TEXT, `isSelected` INTEGER NOT NULL, PRIMARY KEY(`user_id`))");
        // room_master_table is kept apart from the six entity tables. None of dropAllTables,
        // validateMigration, the invalidation tracker or clearAllTables touches it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the single row with id 42 holding the same string passed as the first hash to the
        // RoomOpenHelper constructor. On later opens the helper compares the two, and opening
        // fails when they differ. INSERT OR REPLACE overwrites an existing id 42 row instead of
        // failing on the primary key.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"41986d687011fca89e4d25bd7b993d18\")");
      }

      // Drops the six entity tables but not room_master_table. On a destructive fallback,
      // createAllTables runs right after and rewrites the master row. Any table added to
      // createAllTables also needs a line here, or it survives the fallback with its old shape.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ChatMessageData`");
        _db.execSQL("DROP TABLE IF EXISTS `RecipientDTO`");
        _db.execSQL("DROP TABLE IF EXISTS `MessagePodDTO`");
        _db.execSQL("DROP TABLE IF EXISTS `activity_table`");
        _db.execSQL("DROP TABLE IF EXISTS `PODDTO`");
        _db.execSQL("DROP TABLE IF EXISTS `UserDTO`");
      }

      // Runs only for a freshly created file, after createAllTables. It forwards the event to each
      // registered callback in list order; mCallbacks is null when none were added, hence the
      // guard.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open. mDatabase is set before internalInitInvalidationTracker so tracking
      // starts on this same connection. User callbacks get onOpen only after that, so they already
      // see a tracked database.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // After a migration, checks each of the six tables in creation order and throws on the first
      // mismatch. For each table it builds the expected TableInfo and compares it with the one
      // read from the file. Each Column takes the name, type affinity, NOT NULL flag and
      // primary-key position. Position 1 means the first key column and 0 means not part of the
      // key, so message_id is ("TEXT", true, 1) and `_id` is ("TEXT", false, 0).
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The 12 is a capacity hint equal to the column count. Columns are keyed by name, so map
        // insertion order has no effect on the comparison.
        final HashMap<String, TableInfo.Column> _columnsChatMessageData = new HashMap<String, TableInfo.Column>(12);
        _columnsChatMessageData.put("_id", new TableInfo.Column("_id", "TEXT", false, 0));
        _columnsChatMessageData.put("message_id", new TableInfo.Column("message_id", "TEXT", true, 1));
        _columnsChatMessageData.put("dateCreation", new TableInfo.Column("dateCreation", "TEXT", false, 0));
        _columnsChatMessageData.put("dateUpdate", new TableInfo.Column("dateUpdate", "TEXT", false, 0));
        _columnsChatMessageData.put("conversation_id", new TableInfo.Column("conversation_id", "TEXT", false, 0));
        _columnsChatMessageData.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsChatMessageData.put("from", new TableInfo.Column("from", "TEXT", false, 0));
        _columnsChatMessageData.put("postedBy", new TableInfo.Column("postedBy", "TEXT", false, 0));
        _columnsChatMessageData.put("postedByName", new TableInfo.Column("postedByName", "TEXT", false, 0));
        _columnsChatMessageData.put("postedByProfile", new TableInfo.Column("postedByProfile", "TEXT", false, 0));
        _columnsChatMessageData.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsChatMessageData.put("attachments", new TableInfo.Column("attachments", "TEXT", false, 0));
        // Empty sets: this table is expected to have no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatMessageData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatMessageData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatMessageData = new TableInfo("ChatMessageData", _columnsChatMessageData, _foreignKeysChatMessageData, _indicesChatMessageData);
        // Reads the table's actual columns, keys and indices from the open file.
        final TableInfo _existingChatMessageData = TableInfo.read(_db, "ChatMessageData");
        // A fresh install never runs this check. So if a column is changed here but not in
        // createAllTables (or the other way round), new installs open fine and only migrated
        // installs throw.
        if (! _infoChatMessageData.equals(_existingChatMessageData)) {
          throw new IllegalStateException("Migration didn't properly handle ChatMessageData(com.project.pod.DataModels.ChatMessageData).\n"
                  + " Expected:\n" + _infoChatMessageData + "\n"
                  + " Found:\n" + _existingChatMessageData);
        }
        // Seven columns. messageId carries primary-key position 1 even though it sits fourth in
        // the map, matching PRIMARY KEY(`messageId`) in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsRecipientDTO = new HashMap<String, TableInfo.Column>(7);
        _columnsRecipientDTO.put("recipient_id", new TableInfo.Column("recipient_id", "TEXT", false, 0));
        _columnsRecipientDTO.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsRecipientDTO.put("user", new TableInfo.Column("user", "TEXT", false, 0));
        _columnsRecipientDTO.put("messageId", new TableInfo.Column("messageId", "TEXT", true, 1));
        _columnsRecipientDTO.put("count", new TableInfo.Column("count", "INTEGER", true, 0));
        _columnsRecipientDTO.put("current", new TableInfo.Column("current", "INTEGER", true, 0));
        _columnsRecipientDTO.put("pod", new TableInfo.Column("pod", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecipientDTO = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecipientDTO = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecipientDTO = new TableInfo("RecipientDTO", _columnsRecipientDTO, _foreignKeysRecipientDTO, _indicesRecipientDTO);
        final TableInfo _existingRecipientDTO = TableInfo.read(_db, "RecipientDTO");
        if (! _infoRecipientDTO.equals(_existingRecipientDTO)) {
          // The message shows the expected and found descriptions one after the other, which makes
          // a missing or retyped column easy to spot.
          throw new IllegalStateException("Migration didn't properly handle RecipientDTO(com.project.pod.DataModels.RecipientDTO).\n"
                  + " Expected:\n" + _infoRecipientDTO + "\n"
                  + " Found:\n" + _existingRecipientDTO);
        }
        // 26 columns, with messageId as key position 1. longitude, latitude and isSelected are the
        // NOT NULL ones, mirroring the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsMessagePodDTO = new HashMap<String, TableInfo.Column>(26);
        _columnsMessagePodDTO.put("messageId", new TableInfo.Column("messageId", "TEXT", true, 1));
        _columnsMessagePodDTO.put("_id", new TableInfo.Column("_id", "TEXT", false, 0));
        _columnsMessagePodDTO.put("members", new TableInfo.Column("members", "TEXT", false, 0));
        _columnsMessagePodDTO.put("moderators", new TableInfo.Column("moderators", "TEXT", false, 0));
        _columnsMessagePodDTO.put("invitees", new TableInfo.Column("invitees", "TEXT", false, 0));
        _columnsMessagePodDTO.put("security", new TableInfo.Column("security", "TEXT", false, 0));
        _columnsMessagePodDTO.put("theme", new TableInfo.Column("theme", "TEXT", false, 0));
        _columnsMessagePodDTO.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsMessagePodDTO.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsMessagePodDTO.put("coverImg", new TableInfo.Column("coverImg", "TEXT", false, 0));
        _columnsMessagePodDTO.put("coverImgSrc", new TableInfo.Column("coverImgSrc", "TEXT", false, 0));
        _columnsMessagePodDTO.put("bannerImg", new TableInfo.Column("bannerImg", "TEXT", false, 0));
        _columnsMessagePodDTO.put("bannerImgSrc", new TableInfo.Column("bannerImgSrc", "TEXT", false, 0));
        _columnsMessagePodDTO.put("owner", new TableInfo.Column("owner", "TEXT", false, 0));
        _columnsMessagePodDTO.put("eventDate", new TableInfo.Column("eventDate", "TEXT", false, 0));
        _columnsMessagePodDTO.put("locationName", new TableInfo.Column("locationName", "TEXT", false, 0));
        _columnsMessagePodDTO.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        _columnsMessagePodDTO.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsMessagePodDTO.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsMessagePodDTO.put("userCreation", new TableInfo.Column("userCreation", "TEXT", false, 0));
        _columnsMessagePodDTO.put("userRelease", new TableInfo.Column("userRelease", "TEXT", false, 0));
        _columnsMessagePodDTO.put("userUpdate", new TableInfo.Column("userUpdate", "TEXT", false, 0));
        _columnsMessagePodDTO.put("dateCreation", new TableInfo.Column("dateCreation", "TEXT", false, 0));
        _columnsMessagePodDTO.put("dateUpdate", new TableInfo.Column("dateUpdate", "TEXT", false, 0));
        _columnsMessagePodDTO.put("dateRelease", new TableInfo.Column("dateRelease", "TEXT", false, 0));
        _columnsMessagePodDTO.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessagePodDTO = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessagePodDTO = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessagePodDTO = new TableInfo("MessagePodDTO", _columnsMessagePodDTO, _foreignKeysMessagePodDTO, _indicesMessagePodDTO);
        final TableInfo _existingMessagePodDTO = TableInfo.read(_db, "MessagePodDTO");
        if (! _infoMessagePodDTO.equals(_existingMessagePodDTO)) {
          throw new IllegalStateException("Migration didn't properly handle MessagePodDTO(com.project.pod.DataModels.MessagePodDTO).\n"
                  + " Expected:\n" + _infoMessagePodDTO + "\n"
                  + " Found:\n" + _existingMessagePodDTO);
        }
        // 24 columns, with activityId the only NOT NULL column and key position 1. The table name
        // activity_table differs from the WallActivityDTO class named in the exception text.
        final HashMap<String, TableInfo.Column> _columnsActivityTable = new HashMap<String, TableInfo.Column>(24);
        _columnsActivityTable.put("activityId", new TableInfo.Column("activityId", "INTEGER", true, 1));
        _columnsActivityTable.put("wall_type", new TableInfo.Column("wall_type", "TEXT", false, 0));
        _columnsActivityTable.put("wall_message_id", new TableInfo.Column("wall_message_id", "TEXT", false, 0));
        _columnsActivityTable.put("messageId", new TableInfo.Column("messageId", "TEXT", false, 0));
        _columnsActivityTable.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsActivityTable.put("postedBy", new TableInfo.Column("postedBy", "TEXT", false, 0));
        _columnsActivityTable.put("postedByName", new TableInfo.Column("postedByName", "TEXT", false, 0));
        _columnsActivityTable.put("postedByProfile", new TableInfo.Column("postedByProfile", "TEXT", false, 0));
        _columnsActivityTable.put("wall_message_dateCreation", new TableInfo.Column("wall_message_dateCreation", "TEXT", false, 0));
        _columnsActivityTable.put("wall_message_dateUpdate", new TableInfo.Column("wall_message_dateUpdate", "TEXT", false, 0));
        _columnsActivityTable.put("wall_message_status", new TableInfo.Column("wall_message_status", "TEXT", false, 0));
        _columnsActivityTable.put("attachments", new TableInfo.Column("attachments", "TEXT", false, 0));
        _columnsActivityTable.put("sysName", new TableInfo.Column("sysName", "TEXT", false, 0));
        _columnsActivityTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsActivityTable.put("wall_invitation_status", new TableInfo.Column("wall_invitation_status", "TEXT", false, 0));
        _columnsActivityTable.put("wall_invitation_id", new TableInfo.Column("wall_invitation_id", "TEXT", false, 0));
        _columnsActivityTable.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsActivityTable.put("userInvited", new TableInfo.Column("userInvited", "TEXT", false, 0));
        _columnsActivityTable.put("userCreation", new TableInfo.Column("userCreation", "TEXT", false, 0));
        _columnsActivityTable.put("userCreationName", new TableInfo.Column("userCreationName", "TEXT", false, 0));
        _columnsActivityTable.put("userCreationProfile", new TableInfo.Column("userCreationProfile", "TEXT", false, 0));
        _columnsActivityTable.put("userUpdate", new TableInfo.Column("userUpdate", "TEXT", false, 0));
        _columnsActivityTable.put("wall_invitation_dateCreation", new TableInfo.Column("wall_invitation_dateCreation", "TEXT", false, 0));
        _columnsActivityTable.put("wall_invitation_dateUpdate", new TableInfo.Column("wall_invitation_dateUpdate", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActivityTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesActivityTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoActivityTable = new TableInfo("activity_table", _columnsActivityTable, _foreignKeysActivityTable, _indicesActivityTable);
        final TableInfo _existingActivityTable = TableInfo.read(_db, "activity_table");
        if (! _infoActivityTable.equals(_existingActivityTable)) {
          throw new IllegalStateException("Migration didn't properly handle activity_table(com.project.pod.DataModels.WallActivityDTO).\n"
                  + " Expected:\n" + _infoActivityTable + "\n"
                  + " Found:\n" + _existingActivityTable);
        }
        // 27 columns, with pod_id as key position 1. messageId is expected nullable and outside
        // the key here, unlike in MessagePodDTO.
        final HashMap<String, TableInfo.Column> _columnsPODDTO = new HashMap<String, TableInfo.Column>(27);
        _columnsPODDTO.put("pod_id", new TableInfo.Column("pod_id", "TEXT", true, 1));
        _columnsPODDTO.put("members", new TableInfo.Column("members", "TEXT", false, 0));
        _columnsPODDTO.put("moderators", new TableInfo.Column("moderators", "TEXT", false, 0));
        _columnsPODDTO.put("invitees", new TableInfo.Column("invitees", "TEXT", false, 0));
        _columnsPODDTO.put("security", new TableInfo.Column("security", "TEXT", false, 0));
        _columnsPODDTO.put("theme", new TableInfo.Column("theme", "TEXT", false, 0));
        _columnsPODDTO.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsPODDTO.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsPODDTO.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsPODDTO.put("coverImg", new TableInfo.Column("coverImg", "TEXT", false, 0));
        _columnsPODDTO.put("coverImgSrc", new TableInfo.Column("coverImgSrc", "TEXT", false, 0));
        _columnsPODDTO.put("bannerImg", new TableInfo.Column("bannerImg", "TEXT", false, 0));
        _columnsPODDTO.put("bannerImgSrc", new TableInfo.Column("bannerImgSrc", "TEXT", false, 0));
        _columnsPODDTO.put("owner", new TableInfo.Column("owner", "TEXT", false, 0));
        _columnsPODDTO.put("eventDate", new TableInfo.Column("eventDate", "TEXT", false, 0));
        _columnsPODDTO.put("locationName", new TableInfo.Column("locationName", "TEXT", false, 0));
        _columnsPODDTO.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        _columnsPODDTO.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsPODDTO.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsPODDTO.put("userCreation", new TableInfo.Column("userCreation", "TEXT", false, 0));
        _columnsPODDTO.put("userRelease", new TableInfo.Column("userRelease", "TEXT", false, 0));
        _columnsPODDTO.put("userUpdate", new TableInfo.Column("userUpdate", "TEXT", false, 0));
        _columnsPODDTO.put("dateCreation", new TableInfo.Column("dateCreation", "TEXT", false, 0));
        _columnsPODDTO.put("dateUpdate", new TableInfo.Column("dateUpdate", "TEXT", false, 0));
        _columnsPODDTO.put("dateRelease", new TableInfo.Column("dateRelease", "TEXT", false, 0));
        _columnsPODDTO.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0));
        _columnsPODDTO.put("messageId", new TableInfo.Column("messageId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPODDTO = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPODDTO = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPODDTO = new TableInfo("PODDTO", _columnsPODDTO, _foreignKeysPODDTO, _indicesPODDTO);
        final TableInfo _existingPODDTO = TableInfo.read(_db, "PODDTO");
        if (! _infoPODDTO.equals(_existingPODDTO)) {
          throw new IllegalStateException("Migration didn't properly handle PODDTO(com.project.pod.DataModels.PODDTO).\n"
                  + " Expected:\n" + _infoPODDTO + "\n"
                  + " Found:\n" + _existingPODDTO);
        }
        // 23 columns. user_id is key position 1, and isVerified and isSelected are the only other
        // NOT NULL columns.
        final HashMap<String, TableInfo.Column> _columnsUserDTO = new HashMap<String, TableInfo.Column>(23);
        _columnsUserDTO.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1));
        _columnsUserDTO.put("conversations", new TableInfo.Column("conversations", "TEXT", false, 0));
        _columnsUserDTO.put("pods", new TableInfo.Column("pods", "TEXT", false, 0));
        _columnsUserDTO.put("contacts", new TableInfo.Column("contacts", "TEXT", false, 0));
        _columnsUserDTO.put("deviceContacts", new TableInfo.Column("deviceContacts", "TEXT", false, 0));
        _columnsUserDTO.put("playerIds", new TableInfo.Column("playerIds", "TEXT", false, 0));
        _columnsUserDTO.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsUserDTO.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsUserDTO.put("dateCreation", new TableInfo.Column("dateCreation", "TEXT", false, 0));
        _columnsUserDTO.put("role", new TableInfo.Column("role", "TEXT", false, 0));
        _columnsUserDTO.put("isVerified", new TableInfo.Column("isVerified", "INTEGER", true, 0));
        _columnsUserDTO.put("firstname", new TableInfo.Column("firstname", "TEXT", false, 0));
        _columnsUserDTO.put("lastname", new TableInfo.Column("lastname", "TEXT", false, 0));
        _columnsUserDTO.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columnsUserDTO.put("mobileCountryNo", new TableInfo.Column("mobileCountryNo", "TEXT", false, 0));
        _columnsUserDTO.put("mobileCountry", new TableInfo.Column("mobileCountry", "TEXT", false, 0));
        _columnsUserDTO.put("mobileNo", new TableInfo.Column("mobileNo", "TEXT", false, 0));
        _columnsUserDTO.put("dateUpdate", new TableInfo.Column("dateUpdate", "TEXT", false, 0));
        _columnsUserDTO.put("profileImage", new TableInfo.Column("profileImage", "TEXT", false, 0));
        _columnsUserDTO.put("lastLogin", new TableInfo.Column("lastLogin", "TEXT", false, 0));
        _columnsUserDTO.put("contactStatus", new TableInfo.Column("contactStatus", "TEXT", false, 0));
        _columnsUserDTO.put("contactType", new TableInfo.Column("contactType", "TEXT", false, 0));
        _columnsUserDTO.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserDTO = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserDTO = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserDTO = new TableInfo("UserDTO", _columnsUserDTO, _foreignKeysUserDTO, _indicesUserDTO);
        final TableInfo _existingUserDTO = TableInfo.read(_db, "UserDTO");
        if (! _infoUserDTO.equals(_existingUserDTO)) {
          throw new IllegalStateException("Migration didn't properly handle UserDTO(com.project.pod.DataModels.UserDTO).\n"
                  + " Expected:\n" + _infoUserDTO + "\n"
                  + " Found:\n" + _existingUserDTO);
        }
      }
    }, "41986d687011fca89e4d25bd7b993d18", "4380219e9a279ed58f4f99daac117dfa");
    // configuration.name is passed through unchanged, so the file name (or its absence) is decided
    // by whoever built the configuration, not by this class.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    // The factory held in the configuration decides which concrete helper is built; this method
    // only supplies the callback and settings.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Lists the tables the tracker watches for changes. A table left out here would change without
   * notifying observers of that table.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "ChatMessageData","RecipientDTO","MessagePodDTO","activity_table","PODDTO","UserDTO");
  }

  /**
   * Deletes every row from all six tables but keeps their schemas and the room_master_table row.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the database was configured to allow
    // main-thread queries.
    super.assertNotMainThread();
    // Gets the writable connection first, because the cleanup in finally runs statements on it
    // directly.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six DELETEs share one transaction. If any of them throws, setTransactionSuccessful is
      // skipped and endTransaction rolls every deletion back, so the tables are never left partly
      // cleared.
      super.beginTransaction();
      // No foreign keys exist between these tables, so the DELETE order has no constraint effect.
      _db.execSQL("DELETE FROM `ChatMessageData`");
      _db.execSQL("DELETE FROM `RecipientDTO`");
      _db.execSQL("DELETE FROM `MessagePodDTO`");
      _db.execSQL("DELETE FROM `activity_table`");
      _db.execSQL("DELETE FROM `PODDTO`");
      _db.execSQL("DELETE FROM `UserDTO`");
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally, so the transaction is closed whether the deletes succeeded or threw.
      super.endTransaction();
      // A full WAL checkpoint copies the committed deletions from the write-ahead log into the
      // main file before VACUUM. The returned cursor is closed at once because its rows are not
      // needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside an open transaction. When this call is nested in an outer transaction
      // on the same connection, the rows are still removed, but file space is not reclaimed here.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking. The fast path returns the cached DAO without a lock. The slow path
   * locks on this database and checks again, so two threads racing on the first call still create
   * only one MessageDAO_Impl.
   */
  @Override
  public MessageDAO messageDAO() {
    if (_messageDAO != null) {
      return _messageDAO;
    } else {
      synchronized(this) {
        if(_messageDAO == null) {
          _messageDAO = new MessageDAO_Impl(this);
        }
        return _messageDAO;
      }
    }
  }

  /**
   * Same lazy, locked creation as messageDAO. The one ActivityDAO_Impl is built with this database
   * and reused for every later call.
   */
  @Override
  public ActivityDAO activityDAO() {
    if (_activityDAO != null) {
      return _activityDAO;
    } else {
      synchronized(this) {
        if(_activityDAO == null) {
          _activityDAO = new ActivityDAO_Impl(this);
        }
        return _activityDAO;
      }
    }
  }

  /**
   * Same lazy, locked creation. The one PodDAO_Impl is built with this database on first use and
   * cached in _podDAO.
   */
  @Override
  public PodDAO podDAO() {
    if (_podDAO != null) {
      return _podDAO;
    } else {
      synchronized(this) {
        if(_podDAO == null) {
          _podDAO = new PodDAO_Impl(this);
        }
        return _podDAO;
      }
    }
  }

  /**
   * Same lazy, locked creation. The one UserDAO_Impl is built with this database on first use and
   * returned on every later call.
   */
  @Override
  public UserDAO userDAO() {
    if (_userDAO != null) {
      return _userDAO;
    } else {
      synchronized(this) {
        if(_userDAO == null) {
          _userDAO = new UserDAO_Impl(this);
        }
        return _userDAO;
      }
    }
  }
}
