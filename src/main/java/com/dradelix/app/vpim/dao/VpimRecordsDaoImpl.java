/*
 * Stores message records in the vpim_records table through Room and reads them back as
 * MessageEntity objects. Each write runs inside a database transaction. Insert and update go
 * through entity adapters that bind all six columns in order. The two deletes reuse precompiled
 * shared statements that are acquired, bound, executed and then released. Reads map cursor rows
 * back to entities by column name, either once (getAll, findById) or as LiveData that reruns its
 * query whenever vpim_records changes. Every query that returns a list sorts by createTime, newest
 * first.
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

/**
 * Takes one RoomDatabase and builds every adapter and shared statement up front in the
 * constructor, so each of them is tied to that database for the life of this object.
 */
public final class VpimRecordsDaoImpl implements MessageDao {
    private final RoomDatabase database;
    /**
     * Holds the compiled six-column INSERT and reuses it across insert calls instead of
     * recompiling it each time.
     */
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * Fixed-text deletes: each use must acquire a statement, bind it and release it afterwards, so
     * the next caller can take the same compiled statement.
     */
    private final SharedSQLiteStatement deleteByIdStatement;
    private final SharedSQLiteStatement deleteAllStatement;

    public VpimRecordsDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<MessageEntity>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation on this row throw. The enclosing
                // transaction then skips setTransactionSuccessful and rolls back in
                // endTransaction.
                return "INSERT OR ABORT INTO `vpim_records`(`id`,`sender`,`receiver`,`createTime`,`cms`,`code`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MessageEntity entity) {
                // Placeholders are 1-based and follow the column list: 1 id, 2 sender, 3 receiver,
                // 4 createTime, 5 cms, 6 code. Each nullable string is bound as NULL explicitly
                // instead of being passed to bindString.
                if (entity.getMessageId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getMessageId());
                }
                if (entity.getSender() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getSender());
                }
                if (entity.getReceiver() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getReceiver());
                }
                // The creation time is bound with no null branch, into the createTime column; the
                // entity accessor is named getCreateAt even though the column is createTime.
                statement.bindLong(4, entity.getCreateAt());
                if (entity.getCms() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getCms());
                }
                if (entity.getCode() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getCode());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<MessageEntity>(database) {
            @Override
            public String createQuery() {
                // Keys on id alone, so the other fields of the passed entity have no effect on
                // which row goes.
                return "DELETE FROM `vpim_records` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MessageEntity entity) {
                if (entity.getMessageId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getMessageId());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<MessageEntity>(database) {
            @Override
            public String createQuery() {
                // Rewrites every column, id included, for the row whose current id matches. Slots
                // 1 and 7 carry the same value, so the key itself is left as it was. An entity
                // whose id matches no row changes nothing and raises no error.
                return "UPDATE OR ABORT `vpim_records` SET `id` = ?,`sender` = ?,`receiver` = ?,`createTime` = ?,`cms` = ?,`code` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MessageEntity entity) {
                if (entity.getMessageId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getMessageId());
                }
                if (entity.getSender() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getSender());
                }
                if (entity.getReceiver() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getReceiver());
                }
                statement.bindLong(4, entity.getCreateAt());
                if (entity.getCms() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getCms());
                }
                if (entity.getCode() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getCode());
                }
                // the id is bound again for the WHERE clause
                if (entity.getMessageId() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getMessageId());
                }
            }
        };
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Under ==, a NULL argument compares as unknown, so deleteById(null) removes no
                // rows.
                return "DELETE FROM vpim_records WHERE id == ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so this empties the whole table.
                return "delete from vpim_records";
            }
        };
    }

    @Override
    public void insert(MessageEntity message) {
        // Room's guard, run before any blocking database work in each method that has it.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        // The row is committed only if insert returns normally. If it throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the write back.
        try {
            this.insertionAdapter.insert(message);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void update(MessageEntity message) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle runs the UPDATE for this one entity; the count of affected rows it produces
            // is discarded here.
            this.updateAdapter.handle(message);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteById(String messageId) {
        this.database.assertNotSuspendingTransaction();
        // The statement is acquired before binding, and binding happens outside the transaction.
        // It is handed back in the finally block so it can be reused.
        SupportSQLiteStatement acquire = this.deleteByIdStatement.acquire();
        if (messageId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, messageId);
        }
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Release follows endTransaction and runs even on failure, so the shared statement is
            // never left checked out.
            this.deleteByIdStatement.release(acquire);
        }
    }

    @Override
    public void deleteAll() {
        // Same acquire, execute, release order as deleteById, without an argument to bind.
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(acquire);
        }
    }

    @Override
    public LiveData<List<MessageEntity>> observeAll() {
        // The statement stays acquired for as long as the LiveData lives, because the callable
        // reruns it on each invalidation. It is released only in finalize.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from vpim_records order by createTime DESC", 0);
        // The table list decides which writes trigger a rerun, so any insert, update or delete on
        // vpim_records pushes a freshly built list to active observers. The false flag runs the
        // query outside a transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"vpim_records"}, false, new Callable<List<MessageEntity>>() {
            @Override
            public List<MessageEntity> call() throws Exception {
                Cursor _cursor = DBUtil.query(database, _statement, false);
                try {
                    // Columns are looked up by name, and the lookup throws if one is missing. The
                    // createTime column fills the entity's createAt argument.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "sender");
                    int _cursorIndexOfReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver");
                    int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
                    int _cursorIndexOfCms = CursorUtil.getColumnIndexOrThrow(_cursor, "cms");
                    int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
                    // The list is presized to the row count. An empty table yields an empty list,
                    // never null.
                    List<MessageEntity> result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        String _tmpMessageId = _cursor.getString(_cursorIndexOfId);
                        String _tmpSender = _cursor.getString(_cursorIndexOfSender);
                        String _tmpReceiver = _cursor.getString(_cursorIndexOfReceiver);
                        long _tmpCreateAt = _cursor.getLong(_cursorIndexOfCreateAt);
                        String _tmpCms = _cursor.getString(_cursorIndexOfCms);
                        String _tmpCode = _cursor.getString(_cursorIndexOfCode);
                        result.add(new MessageEntity(_tmpMessageId, _tmpSender, _tmpReceiver, _tmpCreateAt, _tmpCms, _tmpCode));
                    }
                    return result;
                } finally {
                    // The cursor is closed after every run, but the statement is kept for the next
                    // rerun.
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
    public LiveData<List<MessageEntity>> observeBetween(String sender, String receiver) {
        // sender is compared exactly and receiver with LIKE, so % and _ in receiver act as
        // wildcards and ASCII letters match regardless of case. A row qualifies if either test
        // holds. Example: sender "a" with receiver "b%" returns rows sent by a plus rows whose
        // receiver starts with b, newest first.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from vpim_records where sender == ? or receiver like ? order by createTime DESC", 2);
        // A null argument is bound as NULL, which matches nothing under == or LIKE, so only the
        // other condition can then select rows.
        if (sender == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, sender);
        }
        if (receiver == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, receiver);
        }
        // Invalidation and statement lifetime work as in observeAll. The two bound values stay
        // fixed for every rerun of this LiveData.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"vpim_records"}, false, new Callable<List<MessageEntity>>() {
            @Override
            public List<MessageEntity> call() throws Exception {
                Cursor _cursor = DBUtil.query(database, _statement, false);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "sender");
                    int _cursorIndexOfReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver");
                    int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
                    int _cursorIndexOfCms = CursorUtil.getColumnIndexOrThrow(_cursor, "cms");
                    int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
                    List<MessageEntity> result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        String _tmpMessageId = _cursor.getString(_cursorIndexOfId);
                        String _tmpSender = _cursor.getString(_cursorIndexOfSender);
                        String _tmpReceiver = _cursor.getString(_cursorIndexOfReceiver);
                        long _tmpCreateAt = _cursor.getLong(_cursorIndexOfCreateAt);
                        String _tmpCms = _cursor.getString(_cursorIndexOfCms);
                        String _tmpCode = _cursor.getString(_cursorIndexOfCode);
                        result.add(new MessageEntity(_tmpMessageId, _tmpSender, _tmpReceiver, _tmpCreateAt, _tmpCms, _tmpCode));
                    }
                    return result;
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
    public List<MessageEntity> getAll() {
        // A blocking one-shot read with the same ordering as observeAll. Because nothing reruns
        // it, the statement is released together with the cursor in finally.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from vpim_records order by createTime DESC", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "sender");
            int _cursorIndexOfReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver");
            int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            int _cursorIndexOfCms = CursorUtil.getColumnIndexOrThrow(_cursor, "cms");
            int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
            ArrayList arrayList = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                String _tmpMessageId = _cursor.getString(_cursorIndexOfId);
                String _tmpSender = _cursor.getString(_cursorIndexOfSender);
                String _tmpReceiver = _cursor.getString(_cursorIndexOfReceiver);
                long _tmpCreateAt = _cursor.getLong(_cursorIndexOfCreateAt);
                String _tmpCms = _cursor.getString(_cursorIndexOfCms);
                String _tmpCode = _cursor.getString(_cursorIndexOfCode);
                arrayList.add(new MessageEntity(_tmpMessageId, _tmpSender, _tmpReceiver, _tmpCreateAt, _tmpCms, _tmpCode));
            }
            return arrayList;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public MessageEntity findById(String messageId) {
        MessageEntity messageEntity;
        // The query has no ORDER BY or LIMIT. If several rows shared an id, only the first one the
        // cursor returns would be used.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from vpim_records where id == ?", 1);
        if (messageId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, messageId);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "sender");
            int _cursorIndexOfReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver");
            int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            int _cursorIndexOfCms = CursorUtil.getColumnIndexOrThrow(_cursor, "cms");
            int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
            // moveToFirst returns false for an empty result, so an unknown id, or a null one,
            // yields null rather than an exception.
            if (_cursor.moveToFirst()) {
                String _tmpMessageId = _cursor.getString(_cursorIndexOfId);
                String _tmpSender = _cursor.getString(_cursorIndexOfSender);
                String _tmpReceiver = _cursor.getString(_cursorIndexOfReceiver);
                long _tmpCreateAt = _cursor.getLong(_cursorIndexOfCreateAt);
                String _tmpCms = _cursor.getString(_cursorIndexOfCms);
                String _tmpCode = _cursor.getString(_cursorIndexOfCode);
                messageEntity = new MessageEntity(_tmpMessageId, _tmpSender, _tmpReceiver, _tmpCreateAt, _tmpCms, _tmpCode);
            } else {
                messageEntity = null;
            }
            return messageEntity;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
