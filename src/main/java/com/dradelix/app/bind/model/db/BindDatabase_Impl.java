/*
 * Implements BindDatabase on Room for schema version 2, with the tables table_bind and
 * table_recent. createOpenHelper gives Room a delegate whose callbacks create or drop those
 * tables, check their shape after a migration, and, on open, store the live database and start the
 * invalidation tracker. The tracker watches the same two tables that clearAllTables empties in one
 * transaction. The two DAO getters each build their DAO once and share a lock on this instance.
 */
package com.dradelix.app.bind.model.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.dradelix.app.bind.model.dao.BindDao;
import com.dradelix.app.bind.model.dao.BindDaoImpl;
import com.dradelix.app.bind.model.dao.RecentDao;
import com.dradelix.app.bind.model.dao.RecentDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class BindDatabase_Impl extends BindDatabase {
  /**
   * Cached DAO, null until the first getBindDao call. It is volatile so that the unlocked read in
   * the getter sees an object that another thread has fully built.
   */
  private volatile BindDao _bindDao;

  private volatile RecentDao _recentDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2 is the schema version this code expects. When the file holds another version, Room
    // runs migrations and then validateMigration. The first hash passed at the end must equal the
    // one written into room_master_table below; the second is the legacy hash.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // bindId is the sole primary key, so a second row with the same bindId conflicts. Every
        // other column, the two key strings included, is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_bind` (`mobileId` TEXT NOT NULL, `extensionId` TEXT NOT NULL, `bindState` TEXT NOT NULL, `userAgent` TEXT NOT NULL, `aesKey` TEXT NOT NULL, `hmacKey` TEXT NOT NULL, `bindId` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`bindId`))");
        // key alone is the primary key, so table_recent holds at most one row per key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_recent` (`type` INTEGER NOT NULL, `key` TEXT NOT NULL, `lastTime` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        // Room reads the row with id 42 on each open and compares its hash with the expected one.
        // A mismatch fails the open instead of using a schema Room does not recognise.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"dc5e1a66f984968f6a6efc21f61efe3a\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops both data tables but keeps room_master_table. On a destructive migration Room
        // follows this with createAllTables, which rewrites that table's row.
        _db.execSQL("DROP TABLE IF EXISTS `table_bind`");
        _db.execSQL("DROP TABLE IF EXISTS `table_recent`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were added on the builder, hence the check before
        // the loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the tracker is set up and before the callbacks run, so
        // both can reach it through this RoomDatabase.
        mDatabase = _db;
        BindDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers before the migration SQL runs. This schema creates no
        // FTS tables, so onPostMigrate has none to restore.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTableBind = new HashMap<String, TableInfo.Column>(9);
        // Each Column takes a name, an SQL type, a NOT NULL flag and a primary-key position.
        // Position 0 means the column is not part of the key, and bindId's 1 makes it the first
        // and only key column.
        _columnsTableBind.put("mobileId", new TableInfo.Column("mobileId", "TEXT", true, 0));
        _columnsTableBind.put("extensionId", new TableInfo.Column("extensionId", "TEXT", true, 0));
        _columnsTableBind.put("bindState", new TableInfo.Column("bindState", "TEXT", true, 0));
        _columnsTableBind.put("userAgent", new TableInfo.Column("userAgent", "TEXT", true, 0));
        _columnsTableBind.put("aesKey", new TableInfo.Column("aesKey", "TEXT", true, 0));
        _columnsTableBind.put("hmacKey", new TableInfo.Column("hmacKey", "TEXT", true, 0));
        _columnsTableBind.put("bindId", new TableInfo.Column("bindId", "TEXT", true, 1));
        _columnsTableBind.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsTableBind.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableBind = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableBind = new HashSet<TableInfo.Index>(0);
        // The expected table has no foreign keys and no indices. TableInfo.read loads what SQLite
        // reports for the real table so the two can be compared in full.
        final TableInfo _infoTableBind = new TableInfo("table_bind", _columnsTableBind, _foreignKeysTableBind, _indicesTableBind);
        final TableInfo _existingTableBind = TableInfo.read(_db, "table_bind");
        // Any difference, such as a migration that leaves aesKey nullable, aborts the open and
        // puts both schemas in the message.
        if (! _infoTableBind.equals(_existingTableBind)) {
          throw new IllegalStateException("Migration didn't properly handle table_bind(com.dradelix.app.bind.model.entity.BindEntity).\n"
                  + " Expected:\n" + _infoTableBind + "\n"
                  + " Found:\n" + _existingTableBind);
        }
        final HashMap<String, TableInfo.Column> _columnsTableRecent = new HashMap<String, TableInfo.Column>(3);
        _columnsTableRecent.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        // Only key has position 1 here, so the expected primary key is key alone, while type and
        // lastTime are plain NOT NULL integers.
        _columnsTableRecent.put("key", new TableInfo.Column("key", "TEXT", true, 1));
        _columnsTableRecent.put("lastTime", new TableInfo.Column("lastTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableRecent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableRecent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableRecent = new TableInfo("table_recent", _columnsTableRecent, _foreignKeysTableRecent, _indicesTableRecent);
        final TableInfo _existingTableRecent = TableInfo.read(_db, "table_recent");
        if (! _infoTableRecent.equals(_existingTableRecent)) {
          throw new IllegalStateException("Migration didn't properly handle table_recent(com.dradelix.app.bind.model.entity.RecentEntity).\n"
                  + " Expected:\n" + _infoTableRecent + "\n"
                  + " Found:\n" + _existingTableRecent);
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "dc5e1a66f984968f6a6efc21f61efe3a", "7784cb56b2e56518ce7a980d40455e5a");
    // The factory from the configuration builds the real helper, using the file named by
    // configuration.name and the callback above for create, open and migration events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, because the
    // deletes and the VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction. If either throws, setTransactionSuccessful is skipped
      // and endTransaction rolls back both.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `table_bind`");
      _db.execSQL("DELETE FROM `table_recent`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint copies WAL content into the main file, and its cursor is closed at once.
      // SQLite rejects VACUUM inside a transaction, so VACUUM is skipped while a caller's outer
      // transaction is open. Both steps still run after a failed delete.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so both maps are empty and only the two named
    // tables are observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "table_bind","table_recent");
  }

  @Override
  public BindDao getBindDao() {
    // The fast path reads the volatile field without locking. The second null check inside the
    // lock stops two racing threads from each building a DAO.
    if (_bindDao != null) {
      return _bindDao;
    } else {
      synchronized(this) {
        if(_bindDao == null) {
          _bindDao = new BindDaoImpl(this);
        }
        return _bindDao;
      }
    }
  }

  @Override
  public RecentDao getRecentDao() {
    // Same double-checked pattern, guarded by the same monitor as getBindDao, so first calls to
    // the two getters wait on each other.
    if (_recentDao != null) {
      return _recentDao;
    } else {
      synchronized(this) {
        if(_recentDao == null) {
          _recentDao = new RecentDaoImpl(this);
        }
        return _recentDao;
      }
    }
  }
}
