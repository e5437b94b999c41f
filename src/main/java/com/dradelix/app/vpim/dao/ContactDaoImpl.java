/*
 * Implements ContactDao over the contacts table with Room, where each row holds an email, alias
 * and cert string. Writes use adapters and shared statements prepared once in the constructor, and
 * each write runs in its own transaction. Reads map cursor rows into ContactEntity objects, and
 * observeAll wraps its query in LiveData that reruns whenever the table changes. Every method
 * except observeAll asserts it is not inside a suspending transaction, so callers must use plain
 * blocking calls.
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
public final class ContactDaoImpl implements ContactDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<ContactEntity> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<ContactEntity> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<ContactEntity> updateAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  private final SharedSQLiteStatement deleteByEmailStatement;

  /**
   * Only builds the SQL holders; each write below borrows one and binds its values per call.
   */
  public ContactDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<ContactEntity>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE: a row clashing on a unique key is removed and the new one written, so insert
        // acts as an upsert.
        return "INSERT OR REPLACE INTO `contacts`(`email`,`alias`,`cert`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactEntity value) {
        // Columns are bound by position in the order of the column list, with null fields stored
        // as SQL NULL.
        if (value.getEmail() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEmail());
        }
        if (value.getAlias() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAlias());
        }
        if (value.getCert() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCert());
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ContactEntity>(database) {
      @Override
      public String createQuery() {
        // Rows are matched by email only; the alias and cert of the passed entity play no part.
        return "DELETE FROM `contacts` WHERE `email` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactEntity value) {
        if (value.getEmail() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEmail());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<ContactEntity>(database) {
      @Override
      public String createQuery() {
        // Email is bound both as the new value and as the WHERE key, so update rewrites alias and
        // cert of the row with that email and cannot change a contact's email; OR ABORT makes a
        // constraint clash throw.
        return "UPDATE OR ABORT `contacts` SET `email` = ?,`alias` = ?,`cert` = ? WHERE `email` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactEntity value) {
        if (value.getEmail() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEmail());
        }
        if (value.getAlias() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAlias());
        }
        if (value.getCert() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCert());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEmail());
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String _query = "delete from contacts";
        return _query;
      }
    };
    this.deleteByEmailStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // SQLite table names ignore case, so the upper-case name targets the same contacts table.
        String _query = "DELETE FROM CONTACTS WHERE email == ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(ContactEntity Contact) {
    database.assertNotSuspendingTransaction();
    // Without setTransactionSuccessful, the endTransaction in finally rolls back, so a throwing
    // insert leaves the table unchanged.
    database.beginTransaction();
    try {
      insertionAdapter.insert(Contact);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(ContactEntity Contact) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // A contact whose email is not in the table changes nothing.
      deletionAdapter.handle(Contact);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(ContactEntity Contact) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      updateAdapter.handle(Contact);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally, so the shared statement is returned
    // for reuse even when the delete throws.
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
  public void deleteByEmail(String email) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByEmailStatement.acquire();
    // A null email binds NULL, and since "email == NULL" is never true in SQL, no row is deleted.
    if (email == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, email);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByEmailStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ContactEntity>> observeAll() {
    // Sorted by email ascending, unlike getAll.
    final String _sql = "select * from contacts order by email ASC";
    // This query object is reused on every recompute of the LiveData, so it is released only in
    // finalize instead of after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room reruns call() on its query executor whenever a write invalidates the contacts table;
    // false means the read is not wrapped in a transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"contacts"}, false, new Callable<List<ContactEntity>>() {
      @Override
      public List<ContactEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          // Looking columns up by name fails fast if the result set lacks one of them.
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
          final int _cursorIndexOfCert = CursorUtil.getColumnIndexOrThrow(_cursor, "cert");
          // Sized from the cursor's row count; an empty table gives an empty list, never null.
          final List<ContactEntity> _result = new ArrayList<ContactEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ContactEntity _item;
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            final String _tmpAlias;
            _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
            final String _tmpCert;
            _tmpCert = _cursor.getString(_cursorIndexOfCert);
            _item = new ContactEntity(_tmpEmail,_tmpAlias,_tmpCert);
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
  public List<ContactEntity> getAll() {
    // No ORDER BY, so rows come in whatever order SQLite returns them.
    final String _sql = "select * from contacts";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false);
    try {
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
      final int _cursorIndexOfCert = CursorUtil.getColumnIndexOrThrow(_cursor, "cert");
      final List<ContactEntity> _result = new ArrayList<ContactEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContactEntity _item;
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        final String _tmpAlias;
        _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
        final String _tmpCert;
        _tmpCert = _cursor.getString(_cursorIndexOfCert);
        _item = new ContactEntity(_tmpEmail,_tmpAlias,_tmpCert);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor and the pooled query are both released in finally, including when mapping a row
      // throws.
      _statement.release();
    }
  }

  @Override
  public ContactEntity findByEmail(String email) {
    final String _sql = "select * from contacts where email == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (email == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, email);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false);
    try {
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
      final int _cursorIndexOfCert = CursorUtil.getColumnIndexOrThrow(_cursor, "cert");
      final ContactEntity _result;
      // Only the first matching row is read; no match, including a null email, returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        final String _tmpAlias;
        _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
        final String _tmpCert;
        _tmpCert = _cursor.getString(_cursorIndexOfCert);
        _result = new ContactEntity(_tmpEmail,_tmpAlias,_tmpCert);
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
