package com.dradelix.app.bind.model.dao;

import android.database.Cursor;

import androidx.g.a.f_2;
import androidx.lifecycle.LiveData;
import androidx.room.j;
import androidx.room.m;
import androidx.room.o;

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
    private final j database;
    /**
     * 针对RecentEntity的插入方法
     */
    private final androidx.room.c_2 insertionAdapterOfRecentEntity;
    /**
     * 针对RecentEntity的删除方法
     */
    private final androidx.room.b_2 deletionAdapterOfRecentInfo;
    /**
     * 针对RecentEntity的更新方法
     */
    private final androidx.room.b_2 updateAdapterOfRecentInfo;
    /**
     * 更新最近使用类型的方法
     */
    private final o updateTypeStatement;
    /**
     * 清空最近使用记录的方法
     */
    private final o clearStatement;

    public RecentDaoImpl(j database) {
        this.database = database;
        this.insertionAdapterOfRecentEntity = new androidx.room.c_2<RecentEntity>(database) {
            @Override
            public void a(f_2 statement, RecentEntity value) {
                // type and lastTime are bound with no null branch; only key may take the
                // one-argument a(n).
                statement.a(1, value.getType());
                if (value.getKey() == null) {
                    statement.a(2);
                } else {
                    statement.a(2, value.getKey());
                }
                statement.a(3, value.getLastTime());
            }

            @Override
            public String a() {
                // OR REPLACE: inserting an entry that clashes with a uniqueness constraint
                // replaces the old row, refreshing type and lastTime.
                return "INSERT OR REPLACE INTO `table_recent`(`type`,`key`,`lastTime`) VALUES (?,?,?)";
            }
        };
        this.deletionAdapterOfRecentInfo = new androidx.room.b_2<RecentEntity>(database) {
            @Override
            public void a(f_2 statement, RecentEntity value) {
                if (value.getKey() == null) {
                    statement.a(1);
                } else {
                    statement.a(1, value.getKey());
                }
            }

            @Override
            public String a() {
                // Rows are matched by key only; type and lastTime of the passed entity are not
                // used.
                return "DELETE FROM `table_recent` WHERE `key` = ?";
            }
        };
        this.updateAdapterOfRecentInfo = new androidx.room.b_2<RecentEntity>(database) {
            @Override
            public void a(f_2 statement, RecentEntity value) {
                statement.a(1, value.getType());
                if (value.getKey() == null) {
                    statement.a(2);
                } else {
                    statement.a(2, value.getKey());
                }
                statement.a(3, value.getLastTime());
                // Slot 4 repeats the key from slot 2, so an update rewrites type and lastTime but
                // never moves a row to another key.
                if (value.getKey() == null) {
                    statement.a(4);
                } else {
                    statement.a(4, value.getKey());
                }
            }

            @Override
            public String a() {
                return "UPDATE OR ABORT `table_recent` SET `type` = ?,`key` = ?,`lastTime` = ? WHERE `key` = ?";
            }
        };
        this.updateTypeStatement = new o(database) {
            @Override
            public String a() {
                // idc is bound as the key value and type is the only column changed. `key` stays
                // quoted because KEY is an SQLite keyword.
                String _query = "UPDATE table_recent SET type = ? WHERE `key` = ?";
                return _query;
            }
        };
        this.clearStatement = new o(database) {
            @Override
            public String a() {
                // Unlike BindDaoImpl.clear(), this deletes every row rather than marking them.
                String _query = "DELETE FROM table_recent";
                return _query;
            }
        };
    }

    @Override
    public void insert(RecentEntity info) {
        // k() is reached only if the insert returned; h() in finally runs either way.
        this.database.f();
        this.database.g();
        try {
            this.insertionAdapterOfRecentEntity.a(info);
            this.database.k();
        } finally {
            this.database.h();
        }
    }

    @Override
    public void delete(RecentEntity info) {
        this.database.f();
        this.database.g();
        try {
            this.deletionAdapterOfRecentInfo.a(info);
            this.database.k();
        } finally {
            this.database.h();
        }
    }

    @Override
    public void updateType(int type, String idc) {
        this.database.f();
        // Both values are bound before g(), and the statement goes back through a(_stmt) after h()
        // even if the update throws.
        final f_2 _stmt = this.updateTypeStatement.c();
        _stmt.a(1, type);
        if (idc == null) {
            _stmt.a(2);
        } else {
            _stmt.a(2, idc);
        }
        this.database.g();
        try {
            _stmt.a();
            this.database.k();
        } finally {
            this.database.h();
            this.updateTypeStatement.a(_stmt);
        }
    }

    @Override
    public void clear() {
        this.database.f();
        final f_2 _stmt = this.clearStatement.c();
        this.database.g();
        try {
            _stmt.a();
            this.database.k();
        } finally {
            this.database.h();
            this.clearStatement.a(_stmt);
        }
    }

    @Override
    public LiveData<List<RecentEntity>> getRecentList() {
        // No limit: every stored entry comes back, newest lastTime first.
        final String _sql = "select * from table_recent order by table_recent.lastTime desc";
        final m _statement = m.a(_sql, 0);
        return this.database.l().a(new String[]{"table_recent"}, false, new Callable<List<RecentEntity>>() {
            @Override
            public List<RecentEntity> call() throws Exception {
                final Cursor _cursor = androidx.room.b.b_2.a(RecentDaoImpl.this.database, _statement, false);
                try {
                    final int _cursorIndexOfType = androidx.room.b.a_2.a(_cursor, "type");
                    final int _cursorIndexOfKey = androidx.room.b.a_2.a(_cursor, "key");
                    final int _cursorIndexOfLastTime = androidx.room.b.a_2.a(_cursor, "lastTime");
                    final List<RecentEntity> _result = new ArrayList<RecentEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final RecentEntity _item;
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        final String _tmpKey;
                        _tmpKey = _cursor.getString(_cursorIndexOfKey);
                        final long _tmpLastTime;
                        _tmpLastTime = _cursor.getLong(_cursorIndexOfLastTime);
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
                // call() reuses _statement and does not pass it to a(), so it can run more than
                // once; a() runs only on finalization.
                _statement.a();
            }
        });
    }
}
