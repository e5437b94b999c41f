package com.dradelix.app.settings.data;

import android.database.Cursor;

import androidx.g.a.f_2;
import androidx.lifecycle.LiveData;
import androidx.room.j;
import androidx.room.m;
import androidx.room.o;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access for the achievements table, whose rows carry only an integer id column.
 */
public final class AchievementsDaoImpl implements AchievementDao {

    private final j database;
    private final androidx.room.c_2<AchievementEntity> insertionAdapter;
    private final androidx.room.b_2<AchievementEntity> deletionAdapter;
    private final o deleteAllStatement;
    private final o deleteByIdStatement;

    public AchievementsDaoImpl(j database) {
        this.database = database;
        this.insertionAdapter = new androidx.room.c_2<AchievementEntity>(database) {
            @Override
            public String a() {
                // OR ABORT makes inserting an id that already exists fail the statement instead of
                // replacing the row.
                return "INSERT OR ABORT INTO `achievements`(`id`) VALUES (?)";
            }

            @Override
            public void a(f_2 statement, AchievementEntity value) {
                // SQLite numbers bind positions from 1, so 1 fills the single placeholder.
                statement.a(1, value.getAchievementId());
            }
        };
        this.deletionAdapter = new androidx.room.b_2<AchievementEntity>(database) {
            @Override
            public String a() {
                return "DELETE FROM `achievements` WHERE `id` = ?";
            }

            @Override
            public void a(f_2 statement, AchievementEntity value) {
                statement.a(1, value.getAchievementId());
            }
        };
        this.deleteAllStatement = new o(database) {
            @Override
            public String a() {
                return "delete from achievements";
            }
        };
        this.deleteByIdStatement = new o(database) {
            @Override
            public String a() {
                return "DELETE FROM achievements WHERE id == ?";
            }
        };
    }

    @Override
    public void insert(AchievementEntity achievement) {
        // k() sits after the insert inside try, so it runs only if the insert did not throw. h()
        // in finally runs on both paths.
        this.database.f();
        this.database.g();
        try {
            this.insertionAdapter.a(achievement);
            this.database.k();
        } finally {
            this.database.h();
        }
    }

    @Override
    public void clear() {
        this.database.f();
        // The statement is taken before g() and handed back with a(stmt) in finally, so it returns
        // to deleteAllStatement even when the delete throws.
        f_2 stmt = this.deleteAllStatement.c();
        this.database.g();
        try {
            stmt.a();
            this.database.k();
        } finally {
            this.database.h();
            // Runs after h(), so the statement is released whether or not the delete succeeded.
            this.deleteAllStatement.a(stmt);
        }
    }

    @Override
    public LiveData<List<AchievementEntity>> observeAchievements() {
        // 0 because the query has no placeholders. Rows come back in ascending id order.
        final m query = m.a("select * from achievements order by id ASC", 0);
        return database.l().a(new String[]{"achievements"}, false, new Callable<List<AchievementEntity>>() {
            @Override
            public List<AchievementEntity> call() throws Exception {
                return loadAchievements();
            }

            public List<AchievementEntity> loadAchievements() throws Exception {
                // Each run opens a fresh cursor and closes it in finally, even if reading a row
                // throws.
                Cursor _cursor = androidx.room.b.b_2.a(database, query, false);
                try {
                    int _cursorIndexOfId = androidx.room.b.a_2.a(_cursor, "id");
                    // Sized from getCount(). An empty table yields an empty list, never null.
                    List<AchievementEntity> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        AchievementEntity _item = new AchievementEntity(_cursor.getInt(_cursorIndexOfId));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The query is shared by every run of call(), so query.a() waits until this Callable
            // is finalized instead of running after each load.
            @Override
            protected void finalize() {
                query.a();
            }
        });
    }

    @Override
    public List<AchievementEntity> getAll() {
        // There is no ORDER BY here, so row order is whatever SQLite returns, unlike
        // observeAchievements.
        m query = m.a("select * from achievements", 0);
        this.database.f();
        Cursor cursor = androidx.room.b.b_2.a(this.database, query, false);
        try {
            int idColumn = androidx.room.b.a_2.a(cursor, "id");
            List<AchievementEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(new AchievementEntity(cursor.getInt(idColumn)));
            }
            return result;
        } finally {
            cursor.close();
            // Runs after cursor.close() in finally, so both happen even when reading fails.
            query.a();
        }
    }

    /**
     * Returns null when no row has this id.
     */
    @Override
    public AchievementEntity findById(int achievementId) {
        // 1 because the query has a single placeholder, filled by the next line.
        m query = m.a("select * from achievements where id == ?", 1);
        query.a(1, achievementId);
        this.database.f();
        Cursor cursor = androidx.room.b.b_2.a(this.database, query, false);
        AchievementEntity result = null;
        try {
            int idColumn = androidx.room.b.a_2.a(cursor, "id");
            // Only the first matching row is read. Any further rows are ignored.
            if (cursor.moveToFirst()) {
                result = new AchievementEntity(cursor.getInt(idColumn));
            }
            return result;
        } finally {
            cursor.close();
            query.a();
        }
    }
}
