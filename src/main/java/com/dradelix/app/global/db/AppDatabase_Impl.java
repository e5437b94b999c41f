/*
 * Implements AppDatabase on Room for schema version 8, with five tables: contacts, contact_groups,
 * shareContactRecord, vpim_records and achievements. createOpenHelper gives Room a delegate that
 * creates or drops these tables, checks each table's columns after a migration, and, on open,
 * stores the database and starts an invalidation tracker over the same five tables. clearAllTables
 * empties all five in one transaction and then compacts the file. Four accessors each build their
 * DAO once on first use and share a lock on this instance.
 */
package com.dradelix.app.global.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.dradelix.app.vpim.dao.ContactDao;
import com.dradelix.app.vpim.dao.ContactDaoImpl;
import com.dradelix.app.vpim.dao.GroupDao;
import com.dradelix.app.vpim.dao.GroupDaoImpl;
import com.dradelix.app.vpim.dao.MessageDao;
import com.dradelix.app.vpim.dao.VpimRecordsDaoImpl;
import com.dradelix.app.settings.data.AchievementDao;
import com.dradelix.app.settings.data.AchievementsDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Holds the ContactDao returned by vpimDao. It is volatile so the accessor's unlocked read sees
   * a fully built object.
   */
  private volatile ContactDao _vpimDao;

  /**
   * Holds the GroupDao returned by contactDao.
   */
  private volatile GroupDao _contactDao;

  /**
   * Holds the MessageDao returned by shareContactDao.
   */
  private volatile MessageDao _shareContactDao;

  /**
   * Holds the AchievementDao returned by achievementsDao.
   */
  private volatile AchievementDao _achievementsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Room compares 8 with the version stored in the file to decide between creating, migrating or
    // just opening. The two trailing strings are the expected identity hash, matching the row
    // written into room_master_table, and the legacy hash.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // email is the key. alias may be NULL, but cert may not.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contacts` (`email` TEXT NOT NULL, `alias` TEXT, `cert` TEXT NOT NULL, PRIMARY KEY(`email`))");
        // name is the key, and the contacts column here is nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contact_groups` (`name` TEXT NOT NULL, `contacts` TEXT, PRIMARY KEY(`name`))");
        // shareId is the key, and every column, isConsume included, is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `shareContactRecord` (`shareId` TEXT NOT NULL, `remark` TEXT NOT NULL, `shortUrl` TEXT NOT NULL, `isConsume` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`shareId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `vpim_records` (`id` TEXT NOT NULL, `sender` TEXT NOT NULL, `receiver` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `cms` TEXT NOT NULL, `code` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // A single-column table, so each id can be stored at most once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `achievements` (`id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps exactly one row with id 42, even if this runs on a file that
        // already has that row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9af6ab9077876b50cde72ffaa2b97c62\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the five data tables, leaving room_master_table for createAllTables to rewrite
        // after a destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `contacts`");
        _db.execSQL("DROP TABLE IF EXISTS `contact_groups`");
        _db.execSQL("DROP TABLE IF EXISTS `shareContactRecord`");
        _db.execSQL("DROP TABLE IF EXISTS `vpim_records`");
        _db.execSQL("DROP TABLE IF EXISTS `achievements`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs each registered callback's onCreate in registration order, once the tables above
        // exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before tracker setup and before the callbacks, because both may reach the
        // database through this instance.
        mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops Room's FTS sync triggers ahead of migration SQL. None of the five tables is an FTS
        // table, so onPostMigrate has nothing to rebuild.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // For each table, the code builds the expected columns, reads the real table from the file
        // and throws if they differ. The first table that differs ends the check.
        final HashMap<String, TableInfo.Column> _columnsContacts = new HashMap<String, TableInfo.Column>(3);
        _columnsContacts.put("email", new TableInfo.Column("email", "TEXT", true, 1));
        // alias passes false for NOT NULL, matching its nullable declaration. A migration that
        // made it NOT NULL would fail this comparison.
        _columnsContacts.put("alias", new TableInfo.Column("alias", "TEXT", false, 0));
        _columnsContacts.put("cert", new TableInfo.Column("cert", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContacts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContacts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContacts = new TableInfo("contacts", _columnsContacts, _foreignKeysContacts, _indicesContacts);
        final TableInfo _existingContacts = TableInfo.read(_db, "contacts");
        if (! _infoContacts.equals(_existingContacts)) {
          throw new IllegalStateException("Migration didn't properly handle contacts(com.dradelix.app.vpim.db.ContactEntity).\n"
                  + " Expected:\n" + _infoContacts + "\n"
                  + " Found:\n" + _existingContacts);
        }
        final HashMap<String, TableInfo.Column> _columnsContactGroups = new HashMap<String, TableInfo.Column>(2);
        _columnsContactGroups.put("name", new TableInfo.Column("name", "TEXT", true, 1));
        // The group's contacts column is also expected to be nullable, and name at position 1 is
        // the whole key.
        _columnsContactGroups.put("contacts", new TableInfo.Column("contacts", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContactGroups = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContactGroups = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContactGroups = new TableInfo("contact_groups", _columnsContactGroups, _foreignKeysContactGroups, _indicesContactGroups);
        final TableInfo _existingContactGroups = TableInfo.read(_db, "contact_groups");
        if (! _infoContactGroups.equals(_existingContactGroups)) {
          throw new IllegalStateException("Migration didn't properly handle contact_groups(com.dradelix.app.vpim.db.GroupEntity).\n"
                  + " Expected:\n" + _infoContactGroups + "\n"
                  + " Found:\n" + _existingContactGroups);
        }
        final HashMap<String, TableInfo.Column> _columnsShareContactRecord = new HashMap<String, TableInfo.Column>(5);
        // shareId at position 1 is the only key column, and the other four all carry position 0.
        _columnsShareContactRecord.put("shareId", new TableInfo.Column("shareId", "TEXT", true, 1));
        _columnsShareContactRecord.put("remark", new TableInfo.Column("remark", "TEXT", true, 0));
        _columnsShareContactRecord.put("shortUrl", new TableInfo.Column("shortUrl", "TEXT", true, 0));
        _columnsShareContactRecord.put("isConsume", new TableInfo.Column("isConsume", "INTEGER", true, 0));
        _columnsShareContactRecord.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShareContactRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShareContactRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShareContactRecord = new TableInfo("shareContactRecord", _columnsShareContactRecord, _foreignKeysShareContactRecord, _indicesShareContactRecord);
        final TableInfo _existingShareContactRecord = TableInfo.read(_db, "shareContactRecord");
        if (! _infoShareContactRecord.equals(_existingShareContactRecord)) {
          throw new IllegalStateException("Migration didn't properly handle shareContactRecord(com.dradelix.app.vpim.db.ShareContactRecord).\n"
                  + " Expected:\n" + _infoShareContactRecord + "\n"
                  + " Found:\n" + _existingShareContactRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsVpimRecords = new HashMap<String, TableInfo.Column>(6);
        // id is TEXT here, unlike achievements, whose id is an INTEGER key.
        _columnsVpimRecords.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsVpimRecords.put("sender", new TableInfo.Column("sender", "TEXT", true, 0));
        _columnsVpimRecords.put("receiver", new TableInfo.Column("receiver", "TEXT", true, 0));
        _columnsVpimRecords.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsVpimRecords.put("cms", new TableInfo.Column("cms", "TEXT", true, 0));
        _columnsVpimRecords.put("code", new TableInfo.Column("code", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVpimRecords = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVpimRecords = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVpimRecords = new TableInfo("vpim_records", _columnsVpimRecords, _foreignKeysVpimRecords, _indicesVpimRecords);
        final TableInfo _existingVpimRecords = TableInfo.read(_db, "vpim_records");
        if (! _infoVpimRecords.equals(_existingVpimRecords)) {
          throw new IllegalStateException("Migration didn't properly handle vpim_records(com.dradelix.app.vpim.db.VpimRecordEntity).\n"
                  + " Expected:\n" + _infoVpimRecords + "\n"
                  + " Found:\n" + _existingVpimRecords);
        }
        final HashMap<String, TableInfo.Column> _columnsAchievements = new HashMap<String, TableInfo.Column>(1);
        // The one column is both NOT NULL and key position 1, which matches "INTEGER NOT NULL,
        // PRIMARY KEY(id)" above.
        _columnsAchievements.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAchievements = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAchievements = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAchievements = new TableInfo("achievements", _columnsAchievements, _foreignKeysAchievements, _indicesAchievements);
        final TableInfo _existingAchievements = TableInfo.read(_db, "achievements");
        // The message names the table and the entity class and prints both schemas, so a broken
        // migration shows exactly which column drifted.
        if (! _infoAchievements.equals(_existingAchievements)) {
          throw new IllegalStateException("Migration didn't properly handle achievements(com.dradelix.app.settings.db.AchievementEntity).\n"
                  + " Expected:\n" + _infoAchievements + "\n"
                  + " Found:\n" + _existingAchievements);
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "9af6ab9077876b50cde72ffaa2b97c62", "255444f7189523c4a8f4f2787481587a");
    // The helper comes from the configuration's factory, named by configuration.name, with the
    // RoomOpenHelper above as its callback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Fails fast on the main thread unless main-thread queries were allowed, because five deletes
    // plus VACUUM can take a while.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes commit together or not at all. A throw skips setTransactionSuccessful, so
      // endTransaction rolls everything back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `contacts`");
      _db.execSQL("DELETE FROM `contact_groups`");
      _db.execSQL("DELETE FROM `shareContactRecord`");
      _db.execSQL("DELETE FROM `vpim_records`");
      _db.execSQL("DELETE FROM `achievements`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even after a failed delete. The FULL checkpoint moves WAL pages into the database
      // file, and VACUUM then rebuilds the file, but only when no outer transaction is open,
      // because SQLite refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no views. Writes to any of
    // the five listed tables notify their observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "contacts","contact_groups","shareContactRecord","vpim_records","achievements");
  }

  @Override
  public ContactDao vpimDao() {
    // Returns the cached ContactDao, building a ContactDaoImpl on the first call. The field is
    // checked outside the lock and again inside it.
    if (_vpimDao != null) {
      return _vpimDao;
    } else {
      synchronized(this) {
        if(_vpimDao == null) {
          _vpimDao = new ContactDaoImpl(this);
        }
        return _vpimDao;
      }
    }
  }

  @Override
  public GroupDao contactDao() {
    // Returns the GroupDao cached in _contactDao. Its lock is the same monitor as the other
    // accessors, so first calls to different DAOs briefly wait on each other.
    if (_contactDao != null) {
      return _contactDao;
    } else {
      synchronized(this) {
        if(_contactDao == null) {
          _contactDao = new GroupDaoImpl(this);
        }
        return _contactDao;
      }
    }
  }

  @Override
  public MessageDao shareContactDao() {
    // The MessageDao handed out is a VpimRecordsDaoImpl, cached in _shareContactDao after the
    // first call.
    if (_shareContactDao != null) {
      return _shareContactDao;
    } else {
      synchronized(this) {
        if(_shareContactDao == null) {
          _shareContactDao = new VpimRecordsDaoImpl(this);
        }
        return _shareContactDao;
      }
    }
  }

  @Override
  public AchievementDao achievementsDao() {
    // Builds an AchievementsDaoImpl once. After that, every call returns the same instance without
    // locking.
    if (_achievementsDao != null) {
      return _achievementsDao;
    } else {
      synchronized(this) {
        if(_achievementsDao == null) {
          _achievementsDao = new AchievementsDaoImpl(this);
        }
        return _achievementsDao;
      }
    }
  }
}
