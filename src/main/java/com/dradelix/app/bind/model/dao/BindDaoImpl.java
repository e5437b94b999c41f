/*
 * Stores binding records in the SQLite table table_bind through Room and reads back the rows whose
 * bindState is 'bind'. The constructor prepares one statement each for insert-or-replace, delete
 * by bindId, update by bindId and a bulk reset of bindState. Each write method wraps its statement
 * in its own transaction. getBindList() reads once on the calling thread, while
 * getBindListLiveData() reruns the same query whenever Room reports a change to table_bind. Rows
 * are mapped to BindEntity by column name, so the column order in the table does not matter.
 */
package com.dradelix.app.bind.model.dao;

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

import com.dradelix.app.bind.model.entity.BindEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 由Room生成的BindDao接口的实现类
 */
public final class BindDaoImpl implements BindDao {
    /**
     * 依赖的数据库对象
     */
    private final RoomDatabase database;
    /**
     * 针对BindEntity的插入方法
     */
    private final EntityInsertionAdapter __insertionAdapterOfBindEntity;
    /**
     * 针对BindEntity的删除方法
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBindEntity;
    /**
     * 针对BindEntity的更新方法
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfBindEntity;
    /**
     * 清除所有绑定关系，但保留绑定记录
     */
    private final SharedSQLiteStatement __preparedStmtOfClear;

    /**
     * Builds four statement holders over the given database, and none of them touches the database
     * yet: each compiles the SQL from its createQuery() only when first used.
     */
    public BindDaoImpl(RoomDatabase __db) {
        this.database = __db;
        // With OR REPLACE, an entity that conflicts with a stored row on a unique or primary key
        // replaces that row instead of making insert() fail. The nine placeholders take their
        // values in the order of the column list.
        this.__insertionAdapterOfBindEntity = new EntityInsertionAdapter<BindEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `table_bind`(`mobileId`,`extensionId`,`bindState`,`userAgent`,`aesKey`,`hmacKey`,`bindId`,`createTime`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BindEntity value) {
                // Nullable String fields take bindNull(n), so no null reaches bindString; slots 8
                // and 9 are read as long and have no null branch.
                if (value.getMobileId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getMobileId());
                }
                if (value.getExtensionId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getExtensionId());
                }
                if (value.getBindState() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getBindState());
                }
                if (value.getUserAgent() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUserAgent());
                }
                if (value.getAesKey() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getAesKey());
                }
                if (value.getHmacKey() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getHmacKey());
                }
                if (value.getBindId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getBindId());
                }
                stmt.bindLong(8, value.getCreateTime());
                stmt.bindLong(9, value.getUpdateTime());
            }
        };
        // Only bindId is bound, so the entity's other fields play no part. A null bindId binds
        // NULL, and because = NULL is never true in SQL, no row is deleted.
        this.__deletionAdapterOfBindEntity = new EntityDeletionOrUpdateAdapter<BindEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `table_bind` WHERE `bindId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BindEntity value) {
                if (value.getBindId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getBindId());
                }
            }
        };
        // UPDATE OR ABORT rewrites all nine columns of the row found by bindId. If a constraint is
        // violated, the statement stops and its changes are undone, so the caller sees an
        // exception instead of a partial write.
        this.__updateAdapterOfBindEntity = new EntityDeletionOrUpdateAdapter<BindEntity>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `table_bind` SET `mobileId` = ?,`extensionId` = ?,`bindState` = ?,`userAgent` = ?,`aesKey` = ?,`hmacKey` = ?,`bindId` = ?,`createTime` = ?,`updateTime` = ? WHERE `bindId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BindEntity value) {
                if (value.getMobileId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getMobileId());
                }
                if (value.getExtensionId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getExtensionId());
                }
                if (value.getBindState() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getBindState());
                }
                if (value.getUserAgent() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUserAgent());
                }
                if (value.getAesKey() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getAesKey());
                }
                if (value.getHmacKey() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getHmacKey());
                }
                if (value.getBindId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getBindId());
                }
                stmt.bindLong(8, value.getCreateTime());
                stmt.bindLong(9, value.getUpdateTime());
                // Slot 10 feeds the WHERE clause and slot 7 sets bindId to the same value, so an
                // update keeps the row's bindId. With a null bindId no row matches and nothing
                // changes.
                if (value.getBindId() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getBindId());
                }
            }
        };
        // Takes no parameters and deletes nothing: every row's bindState becomes 'unbind', which
        // is why both list queries then return empty lists while the rows stay in the table.
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "update table_bind set bindState = 'unbind'";
                return _query;
            }
        };
    }

    @Override
    public void insert(BindEntity info) {
        // Same order in every write: assertNotSuspendingTransaction(), then beginTransaction(), the
        // write, setTransactionSuccessful() only if the write returned, and endTransaction() in finally so it runs even when the write throws.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // If the insert throws, setTransactionSuccessful() is skipped and endTransaction()
            // rolls the write back, so a failed call leaves the table as it was.
            this.__insertionAdapterOfBindEntity.insert(info);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void update(BindEntity info) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle() reports how many rows it changed, but that count is dropped here. An entity
            // whose bindId is not stored is therefore silently left out rather than inserted.
            this.__updateAdapterOfBindEntity.handle(info);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void clear() {
        this.database.assertNotSuspendingTransaction();
        // The statement is taken before beginTransaction() and handed back through release(_stmt)
        // after endTransaction(), inside the
        // finally, so it is returned on failure too.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfClear.acquire();
        this.database.beginTransaction();
        try {
            // Changes every row in one statement. The returned row count is ignored, so clear() on
            // an empty table, or a second clear() in a row, simply changes nothing.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.__preparedStmtOfClear.release(_stmt);
        }
    }

    @Override
    public List<BindEntity> getBindList() {
        // Lists only rows whose bindState is exactly 'bind', newest createTime first. SQL does not
        // fix the order of rows that share the same createTime.
        final String _sql = "select * from table_bind where bindState = 'bind' order by createTime desc";
        // The 0 says the SQL has no placeholders to bind. This pooled query object is handed back
        // by the release() in the finally below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        // Runs at once on the calling thread, unlike the LiveData variant, so the caller blocks
        // until the disk read is done.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow
            // fails immediately if table_bind lacks any of the nine columns.
            final int _cursorIndexOfMobileId = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileId");
            final int _cursorIndexOfExtensionId = CursorUtil.getColumnIndexOrThrow(_cursor, "extensionId");
            final int _cursorIndexOfBindState = CursorUtil.getColumnIndexOrThrow(_cursor, "bindState");
            final int _cursorIndexOfUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "userAgent");
            final int _cursorIndexOfAesKey = CursorUtil.getColumnIndexOrThrow(_cursor, "aesKey");
            final int _cursorIndexOfHmacKey = CursorUtil.getColumnIndexOrThrow(_cursor, "hmacKey");
            final int _cursorIndexOfBindId = CursorUtil.getColumnIndexOrThrow(_cursor, "bindId");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            // Presized to the row count; when no rows match, the result is an empty list, not
            // null.
            final List<BindEntity> _result = new ArrayList<BindEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BindEntity _item;
                final String _tmpMobileId;
                // getString returns null for a NULL column, so a field stored through bindNull
                // comes back as null.
                _tmpMobileId = _cursor.getString(_cursorIndexOfMobileId);
                final String _tmpExtensionId;
                _tmpExtensionId = _cursor.getString(_cursorIndexOfExtensionId);
                final String _tmpBindState;
                _tmpBindState = _cursor.getString(_cursorIndexOfBindState);
                final String _tmpUserAgent;
                _tmpUserAgent = _cursor.getString(_cursorIndexOfUserAgent);
                final String _tmpAesKey;
                _tmpAesKey = _cursor.getString(_cursorIndexOfAesKey);
                final String _tmpHmacKey;
                _tmpHmacKey = _cursor.getString(_cursorIndexOfHmacKey);
                final String _tmpBindId;
                _tmpBindId = _cursor.getString(_cursorIndexOfBindId);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                // Arguments must follow the order of BindEntity's constructor. Swapping two String
                // columns here would still compile but would put values in the wrong fields.
                _item = new BindEntity(_tmpMobileId, _tmpExtensionId, _tmpBindState, _tmpUserAgent, _tmpAesKey, _tmpHmacKey, _tmpBindId, _tmpCreateTime, _tmpUpdateTime);
                _result.add(_item);
            }
            // Every row has been read into the list before returning, so the caller's list no
            // longer depends on the cursor closed below.
            return _result;
        } finally {
            // _statement.release() follows in the same finally, so both run even if reading a row
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<BindEntity>> getBindListLiveData() {
        // Same SQL as getBindList(); keep the two in step so that a one-shot read and an observed
        // read return the same rows.
        final String _sql = "select * from table_bind where bindState = 'bind' order by createTime desc";
        // Acquired once for this LiveData and shared by every rerun of call() below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Room watches table_bind only, so each committed insert, update or clear() reruns call()
        // and pushes a fresh list to active observers. The false argument says the query is not
        // run in a transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"table_bind"}, false, new Callable<List<BindEntity>>() {
            @Override
            public List<BindEntity> call() throws Exception {
                // Runs on Room's query executor rather than the caller's thread, and skips the
                // assertNotSuspendingTransaction() guard that getBindList() uses.
                final Cursor _cursor = DBUtil.query(BindDaoImpl.this.database, _statement, false);
                try {
                    // The mapping from here to the end of the loop repeats getBindList(), so a
                    // change to one must be copied to the other.
                    final int _cursorIndexOfMobileId = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileId");
                    final int _cursorIndexOfExtensionId = CursorUtil.getColumnIndexOrThrow(_cursor, "extensionId");
                    final int _cursorIndexOfBindState = CursorUtil.getColumnIndexOrThrow(_cursor, "bindState");
                    final int _cursorIndexOfUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "userAgent");
                    final int _cursorIndexOfAesKey = CursorUtil.getColumnIndexOrThrow(_cursor, "aesKey");
                    final int _cursorIndexOfHmacKey = CursorUtil.getColumnIndexOrThrow(_cursor, "hmacKey");
                    final int _cursorIndexOfBindId = CursorUtil.getColumnIndexOrThrow(_cursor, "bindId");
                    final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
                    final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
                    final List<BindEntity> _result = new ArrayList<BindEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final BindEntity _item;
                        final String _tmpMobileId;
                        _tmpMobileId = _cursor.getString(_cursorIndexOfMobileId);
                        final String _tmpExtensionId;
                        _tmpExtensionId = _cursor.getString(_cursorIndexOfExtensionId);
                        final String _tmpBindState;
                        _tmpBindState = _cursor.getString(_cursorIndexOfBindState);
                        final String _tmpUserAgent;
                        _tmpUserAgent = _cursor.getString(_cursorIndexOfUserAgent);
                        final String _tmpAesKey;
                        _tmpAesKey = _cursor.getString(_cursorIndexOfAesKey);
                        final String _tmpHmacKey;
                        _tmpHmacKey = _cursor.getString(_cursorIndexOfHmacKey);
                        final String _tmpBindId;
                        _tmpBindId = _cursor.getString(_cursorIndexOfBindId);
                        final long _tmpCreateTime;
                        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                        final long _tmpUpdateTime;
                        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                        _item = new BindEntity(_tmpMobileId, _tmpExtensionId, _tmpBindState, _tmpUserAgent, _tmpAesKey, _tmpHmacKey, _tmpBindId, _tmpCreateTime, _tmpUpdateTime);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // call() reuses _statement and never releases it, so it can run more than once;
            // release() waits until this object is finalized.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
