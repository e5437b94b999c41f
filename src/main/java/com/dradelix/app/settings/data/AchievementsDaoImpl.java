/*
 * Room-backed AchievementDao over the achievements table, keyed by id. Writes run in explicit
 * transactions through adapters and shared statements built once in the constructor. Blocking
 * reads acquire a RoomSQLiteQuery, map each row's id into an AchievementEntity, and release the
 * query when done. observeAchievements instead returns LiveData that reruns its sorted query
 * whenever the invalidation tracker reports a change to achievements. Blocking methods first
 * assert that they are not inside a suspending transaction.
 */
package com.dradelix.app.settings.data;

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

public final class AchievementsDaoImpl implements AchievementDao {

    /**
     * This one database backs every adapter, statement and query below, so all of them share its
     * connection and transaction state.
     */
    private final RoomDatabase database;
    /**
     * OR ABORT makes a constraint violation abort the statement and throw, which leaves insert()'s
     * transaction unmarked so that it rolls back.
     */
    private final EntityInsertionAdapter<AchievementEntity> insertionAdapter;
    /**
     * Deletes the row whose id matches the entity's id; an absent id matches zero rows without
     * error.
     */
    private final EntityDeletionOrUpdateAdapter<AchievementEntity> deletionAdapter;
    /**
     * A SharedSQLiteStatement compiles its SQL once and is handed out by acquire() and returned by
     * release(), so it can be reused across calls.
     */
    private final SharedSQLiteStatement deleteAllStatement;
    private final SharedSQLiteStatement deleteByIdStatement;

    public AchievementsDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<AchievementEntity>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `achievements`(`id`) VALUES (?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AchievementEntity value) {
                // Index 1 fills the single placeholder, and the int id is bound as a long.
                statement.bindLong(1, value.getAchievementId());
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<AchievementEntity>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `achievements` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AchievementEntity value) {
                statement.bindLong(1, value.getAchievementId());
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from achievements";
            }
        };
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // In SQLite, == is equality, the same as =.
                return "DELETE FROM achievements WHERE id == ?";
            }
        };
    }

    @Override
    public void insert(AchievementEntity achievement) {
        // setTransactionSuccessful() sits after the insert inside try, so it runs only if the insert
        // did not throw. endTransaction() in finally runs on both paths.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(achievement);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void clear() {
        // Throws if the calling thread is inside a suspending transaction, where blocking DAO
        // calls are not allowed.
        this.database.assertNotSuspendingTransaction();
        // The statement is taken before beginTransaction() and handed back with release(stmt) in
        // finally, so it returns to deleteAllStatement even when the delete throws.
        SupportSQLiteStatement stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            // There is no WHERE clause, so every row goes; on an empty table it changes nothing.
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Runs after endTransaction(), so the statement is released whether or not the delete
            // succeeded.
            this.deleteAllStatement.release(stmt);
        }
    }

    @Override
    public LiveData<List<AchievementEntity>> observeAchievements() {
        // Acquired once per observeAchievements call with zero bind arguments; the same query
        // object backs every rerun of the LiveData.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from achievements order by id ASC", 0);
        // Watches only the achievements table, and false means each load runs outside a
        // transaction. Each invalidation reruns call() and posts the fresh list.
        return database.getInvalidationTracker().createLiveData(new String[]{"achievements"}, false, new Callable<List<AchievementEntity>>() {
            @Override
            public List<AchievementEntity> call() throws Exception {
                return loadAchievements();
            }

            public List<AchievementEntity> loadAchievements() throws Exception {
                Cursor _cursor = DBUtil.query(database, query, false);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    // Sized from getCount() so the list need not grow while filling.
                    List<AchievementEntity> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // Only the id column is read into each entity.
                        AchievementEntity _item = new AchievementEntity(_cursor.getInt(_cursorIndexOfId));
                        _result.add(_item);
                    }
                    // An empty table yields an empty list, not null.
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The query is shared by every run of call(), so query.release() waits until this
            // Callable is finalized instead of running after each load.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    @Override
    public List<AchievementEntity> getAll() {
        // There is no ORDER BY, so row order is left to SQLite, unlike observeAchievements, which
        // sorts by id ascending.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from achievements", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false);
        try {
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            List<AchievementEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(new AchievementEntity(cursor.getInt(idColumn)));
            }
            return result;
        } finally {
            cursor.close();
            // release() returns the query to Room's shared pool, so it must not be used after this
            // point.
            query.release();
        }
    }

    @Override
    public AchievementEntity findById(int achievementId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from achievements where id == ?", 1);
        // The int id is bound as a long into the single placeholder.
        query.bindLong(1, achievementId);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false);
        // This stays null when nothing matches; for example, findById(7) on a table without id 7
        // returns null.
        AchievementEntity result = null;
        try {
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            // Only the first row is read, even if several rows match.
            if (cursor.moveToFirst()) {
                result = new AchievementEntity(cursor.getInt(idColumn));
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
