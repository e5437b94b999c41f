/*
 * Keeps a list of recently used keys in table_recent, each with an int type and a lastTime,
 * through Room. Rows are added by insert-or-replace, deleted or updated by key, given a new type
 * by key through a shared statement, or all deleted at once. Every write runs in its own
 * transaction. The one read is a LiveData that reruns its query, newest lastTime first, whenever
 * table_recent changes.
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

import com.dradelix.app.bind.model.entity.RecentEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 由Room生成的RecentDao的实现类
 */
public final class RecentDaoImpl implements RecentDao {
    /**
     * 依赖的数据库对象
     */
    private final RoomDatabase database;
    /**
     * 针对RecentEntity的插入方法
     */
    private final EntityInsertionAdapter insertionAdapterOfRecentEntity;
    /**
     * 针对RecentEntity的删除方法
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapterOfRecentInfo;
    /**
     * 针对RecentEntity的更新方法
     */
    private final EntityDeletionOrUpdateAdapter updateAdapterOfRecentInfo;
    /**
     * 更新最近使用类型的方法
     */
    private final SharedSQLiteStatement updateTypeStatement;
    /**
     * 清空最近使用记录的方法
     */
    private final SharedSQLiteStatement clearStatement;

    /**
     * Each field holds its SQL in createQuery() and compiles it on first use; all of them work on
     * the database passed in here.
     */
    public RecentDaoImpl(RoomDatabase database) {
        this.database = database;
        // On a unique or primary key conflict, OR REPLACE swaps out the old row instead of
        // failing. Storing a row again with a later lastTime then lifts it to the front of
        // getRecentList().
        this.insertionAdapterOfRecentEntity = new EntityInsertionAdapter<RecentEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, RecentEntity value) {
                // type and lastTime are bound with no null branch; only key may take
                // bindNull(n).
                statement.bindLong(1, value.getType());
                if (value.getKey() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getKey());
                }
                statement.bindLong(3, value.getLastTime());
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `table_recent`(`type`,`key`,`lastTime`) VALUES (?,?,?)";
            }
        };
        // Deletes by key only. A null key binds NULL, which no row equals in SQL, so nothing is
        // removed.
        this.deletionAdapterOfRecentInfo = new EntityDeletionOrUpdateAdapter<RecentEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, RecentEntity value) {
                if (value.getKey() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getKey());
                }
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `table_recent` WHERE `key` = ?";
            }
        };
        // Rewrites type, key and lastTime of the row found by key; OR ABORT undoes the statement
        // on a constraint violation.
        this.updateAdapterOfRecentInfo = new EntityDeletionOrUpdateAdapter<RecentEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, RecentEntity value) {
                statement.bindLong(1, value.getType());
                if (value.getKey() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getKey());
                }
                statement.bindLong(3, value.getLastTime());
                // Slot 4 repeats key for the WHERE clause and slot 2 writes the same value, so an
                // update keeps the row's key. An unknown or null key updates nothing.
                if (value.getKey() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getKey());
                }
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `table_recent` SET `type` = ?,`key` = ?,`lastTime` = ? WHERE `key` = ?";
            }
        };
        // Two placeholders, type then key, which updateType() binds in that order. lastTime is
        // untouched, so the row keeps its place in getRecentList().
        this.updateTypeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query = "UPDATE table_recent SET type = ? WHERE `key` = ?";
                return _query;
            }
        };
        // Has no WHERE clause, so every row goes and getRecentList() observers then get an empty
        // list.
        this.clearStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM table_recent";
                return _query;
            }
        };
    }

    @Override
    public void insert(RecentEntity info) {
        // setTransactionSuccessful() is reached only if the insert returned; endTransaction() in
        // finally runs either way.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapterOfRecentEntity.insert(info);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void delete(RecentEntity info) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle() returns the number of rows deleted, but the count is ignored, so deleting
            // an absent key is silent.
            this.deletionAdapterOfRecentInfo.handle(info);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void updateType(int type, String idc) {
        this.database.assertNotSuspendingTransaction();
        // Both values are bound before beginTransaction(), and the statement goes back through
        // release(_stmt) after endTransaction()
        // even if the update throws.
        final SupportSQLiteStatement _stmt = this.updateTypeStatement.acquire();
        // For updateType(2, "k"), slot 1 gets 2 and slot 2 gets "k", so only the row keyed "k"
        // changes its type to 2.
        _stmt.bindLong(1, type);
        // A null idc binds NULL, which no key equals, so the update then changes no row.
        if (idc == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, idc);
        }
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateTypeStatement.release(_stmt);
        }
    }

    @Override
    public void clear() {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.clearStatement.acquire();
        this.database.beginTransaction();
        try {
            // Deletes all rows in one statement. The returned count is ignored, so clearing an
            // empty table simply does nothing.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.clearStatement.release(_stmt);
        }
    }

    @Override
    public LiveData<List<RecentEntity>> getRecentList() {
        // Returns every row, newest lastTime first, with no LIMIT. SQL does not fix the order of
        // rows that share the same lastTime.
        final String _sql = "select * from table_recent order by table_recent.lastTime desc";
        // Acquired once for this LiveData and reused by each rerun of call(); the 0 means there is
        // nothing to bind.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Watches table_recent only, so each committed insert, delete, updateType() or clear()
        // reruns call() for active observers. The false argument says the query is not run in a
        // transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"table_recent"}, false, new Callable<List<RecentEntity>>() {
            @Override
            public List<RecentEntity> call() throws Exception {
                // Runs on Room's query executor, not the caller's thread, and each run reads the
                // full table afresh.
                final Cursor _cursor = DBUtil.query(RecentDaoImpl.this.database, _statement, false);
                try {
                    // Indexes are found by name, so the table's column order does not matter; a
                    // missing column throws here.
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
                    final int _cursorIndexOfLastTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTime");
                    final List<RecentEntity> _result = new ArrayList<RecentEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final RecentEntity _item;
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        final String _tmpKey;
                        _tmpKey = _cursor.getString(_cursorIndexOfKey);
                        final long _tmpLastTime;
                        _tmpLastTime = _cursor.getLong(_cursorIndexOfLastTime);
                        // The argument order type, key, lastTime must match RecentEntity's
                        // constructor.
                        _item = new RecentEntity(_tmpType, _tmpKey, _tmpLastTime);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // call() reuses _statement and does not release it, so it can run more than
                // once; release() runs only on finalization.
                _statement.release();
            }
        });
    }
}
