/*
 * Implements GroupDao over the contact_groups table with Room; each row is a name plus a contacts
 * value stored as one string. Writes go through adapters and shared statements prepared in the
 * constructor, and each runs in its own transaction. Reads turn cursor rows into GroupEntity
 * objects, and observeAll returns LiveData that requeries whenever the table changes. Unlike
 * contact inserts, a group insert uses OR ABORT, so a unique-key clash throws instead of replacing
 * the row.
 */
package com.dradelix.app.vpim.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class GroupDaoImpl implements GroupDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<GroupEntity> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<GroupEntity> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<GroupEntity> updateAdapter;

  private final SharedSQLiteStatement deleteByNameStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public GroupDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<GroupEntity>(database) {
      @Override
      public String createQuery() {
        // OR ABORT: an insert that breaks a unique constraint throws, the surrounding transaction
        // rolls back, and the existing group is kept.
        return "INSERT OR ABORT INTO `contact_groups`(`name`,`contacts`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupEntity value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        // The contacts value is stored in one string column and bound as NULL when absent.
        if (value.getContacts() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContacts());
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<GroupEntity>(database) {
      @Override
      public String createQuery() {
        // Matches on name only; the contacts of the passed entity play no part.
        return "DELETE FROM `contact_groups` WHERE `name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupEntity value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<GroupEntity>(database) {
      @Override
      public String createQuery() {
        // Name is bound both as the new value and as the WHERE key, so update replaces a group's
        // contacts but cannot rename it.
        return "UPDATE OR ABORT `contact_groups` SET `name` = ?,`contacts` = ? WHERE `name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupEntity value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getContacts() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContacts());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
      }
    };
    this.deleteByNameStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Has the same effect as delete(), but takes the name directly instead of an entity.
        String _query = "DELETE FROM CONTACT_GROUPS WHERE name =?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String _query = "delete from contact_groups";
        return _query;
      }
    };
  }

  @Override
  public void insert(GroupEntity group) {
    database.assertNotSuspendingTransaction();
    // Without setTransactionSuccessful, the endTransaction in finally rolls back, so a failed
    // insert leaves the table unchanged.
    database.beginTransaction();
    try {
      insertionAdapter.insert(group);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(GroupEntity group) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      deletionAdapter.handle(group);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(GroupEntity group) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      updateAdapter.handle(group);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteByName(String name) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByNameStatement.acquire();
    // A null name binds NULL, which "name = NULL" never matches, so no row is removed.
    if (name == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, name);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByNameStatement.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // Acquired outside the transaction but released in finally, so the shared statement is
    // returned even if the delete fails.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<List<GroupEntity>> observeAll() {
    final String _sql = "select * from contact_groups order by name ASC";
    // Reused by every recompute of the LiveData and released only when the callable is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Recomputed on Room's executor after any write invalidates contact_groups; the results are
    // ordered by name.
    return database.getInvalidationTracker().createLiveData(new String[]{"contact_groups"}, false, new Callable<List<GroupEntity>>() {
      @Override
      public List<GroupEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfContacts = CursorUtil.getColumnIndexOrThrow(_cursor, "contacts");
          // An empty table yields an empty list rather than null.
          final List<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final GroupEntity _item;
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpContacts;
            _tmpContacts = _cursor.getString(_cursorIndexOfContacts);
            _item = new GroupEntity(_tmpName,_tmpContacts);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<GroupEntity> getAll() {
    // Unordered, unlike observeAll.
    final String _sql = "select * from contact_groups";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfContacts = CursorUtil.getColumnIndexOrThrow(_cursor, "contacts");
      final List<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroupEntity _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpContacts;
        _tmpContacts = _cursor.getString(_cursorIndexOfContacts);
        _item = new GroupEntity(_tmpName,_tmpContacts);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released in finally so the pooled query goes back to Room's pool even if reading fails.
      _statement.release();
    }
  }

  @Override
  public GroupEntity findByName(String name) {
    final String _sql = "select * from contact_groups where name == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfContacts = CursorUtil.getColumnIndexOrThrow(_cursor, "contacts");
      final GroupEntity _result;
      // Only the first matching row is read; no match, including a null name, returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpContacts;
        _tmpContacts = _cursor.getString(_cursorIndexOfContacts);
        _result = new GroupEntity(_tmpName,_tmpContacts);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
