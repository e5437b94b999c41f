package com.dradelix.app.bind.model.dao;

import android.database.Cursor;

import androidx.g.a.f_2;
import androidx.lifecycle.LiveData;
import androidx.room.j;
import androidx.room.m;
import androidx.room.o;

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
    private final j database;
    /**
     * 针对BindEntity的插入方法
     */
    private final androidx.room.c_2 __insertionAdapterOfBindEntity;
    /**
     * 针对BindEntity的删除方法
     */
    private final androidx.room.b_2 __deletionAdapterOfBindEntity;
    /**
     * 针对BindEntity的更新方法
     */
    private final androidx.room.b_2 __updateAdapterOfBindEntity;
    /**
     * 清除所有绑定关系，但保留绑定记录
     */
    private final o __preparedStmtOfClear;

    /**
     * Every statement here names table_bind and its nine columns by hand; a column rename must be
     * repeated in each SQL string and in both cursor readers below.
     */
    public BindDaoImpl(j __db) {
        this.database = __db;
        this.__insertionAdapterOfBindEntity = new androidx.room.c_2<BindEntity>(__db) {
            @Override
            public String a() {
                // OR REPLACE: an insert that clashes with a uniqueness constraint replaces the
                // stored row instead of failing. Placeholder n binds the nth column in this list.
                return "INSERT OR REPLACE INTO `table_bind`(`mobileId`,`extensionId`,`bindState`,`userAgent`,`aesKey`,`hmacKey`,`bindId`,`createTime`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void a(f_2 stmt, BindEntity value) {
                // Nullable String fields take the one-argument a(n), so no null reaches the
                // two-argument call; slots 8 and 9 are read as long and have no null branch.
                if (value.getMobileId() == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.getMobileId());
                }
                if (value.getExtensionId() == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.getExtensionId());
                }
                if (value.getBindState() == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.getBindState());
                }
                if (value.getUserAgent() == null) {
                    stmt.a(4);
                } else {
                    stmt.a(4, value.getUserAgent());
                }
                if (value.getAesKey() == null) {
                    stmt.a(5);
                } else {
                    stmt.a(5, value.getAesKey());
                }
                if (value.getHmacKey() == null) {
                    stmt.a(6);
                } else {
                    stmt.a(6, value.getHmacKey());
                }
                if (value.getBindId() == null) {
                    stmt.a(7);
                } else {
                    stmt.a(7, value.getBindId());
                }
                stmt.a(8, value.getCreateTime());
                stmt.a(9, value.getUpdateTime());
            }
        };
        this.__deletionAdapterOfBindEntity = new androidx.room.b_2<BindEntity>(__db) {
            @Override
            public String a() {
                // Rows are matched by bindId alone, so the other fields of the passed entity do
                // not matter.
                return "DELETE FROM `table_bind` WHERE `bindId` = ?";
            }

            @Override
            public void a(f_2 stmt, BindEntity value) {
                if (value.getBindId() == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.getBindId());
                }
            }
        };
        this.__updateAdapterOfBindEntity = new androidx.room.b_2<BindEntity>(__db) {
            @Override
            public String a() {
                // bindId is both written in slot 7 and matched in slot 10 with the same value, so
                // this update cannot move a row to a new bindId. OR ABORT makes a constraint clash
                // fail this statement.
                return "UPDATE OR ABORT `table_bind` SET `mobileId` = ?,`extensionId` = ?,`bindState` = ?,`userAgent` = ?,`aesKey` = ?,`hmacKey` = ?,`bindId` = ?,`createTime` = ?,`updateTime` = ? WHERE `bindId` = ?";
            }

            @Override
            public void a(f_2 stmt, BindEntity value) {
                if (value.getMobileId() == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.getMobileId());
                }
                if (value.getExtensionId() == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.getExtensionId());
                }
                if (value.getBindState() == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.getBindState());
                }
                if (value.getUserAgent() == null) {
                    stmt.a(4);
                } else {
                    stmt.a(4, value.getUserAgent());
                }
                if (value.getAesKey() == null) {
                    stmt.a(5);
                } else {
                    stmt.a(5, value.getAesKey());
                }
                if (value.getHmacKey() == null) {
                    stmt.a(6);
                } else {
                    stmt.a(6, value.getHmacKey());
                }
                if (value.getBindId() == null) {
                    stmt.a(7);
                } else {
                    stmt.a(7, value.getBindId());
                }
                stmt.a(8, value.getCreateTime());
                stmt.a(9, value.getUpdateTime());
                if (value.getBindId() == null) {
                    stmt.a(10);
                } else {
                    stmt.a(10, value.getBindId());
                }
            }
        };
        this.__preparedStmtOfClear = new o(__db) {
            @Override
            public String a() {
                // Clear only flips every row to 'unbind'; rows and their stored keys remain. The
                // lists below return only 'bind' rows, so cleared entries drop out of them.
                String _query = "update table_bind set bindState = 'unbind'";
                return _query;
            }
        };
    }

    @Override
    public void insert(BindEntity info) {
        // Same order in every write: f(), then g(), the write, k() only if the write returned, and
        // h() in finally so it runs even when the write throws.
        this.database.f();
        this.database.g();
        try {
            this.__insertionAdapterOfBindEntity.a(info);
            this.database.k();
        } finally {
            this.database.h();
        }
    }

    @Override
    public void update(BindEntity info) {
        this.database.f();
        this.database.g();
        try {
            this.__updateAdapterOfBindEntity.a(info);
            this.database.k();
        } finally {
            this.database.h();
        }
    }

    @Override
    public void clear() {
        this.database.f();
        // The statement is taken before g() and handed back through a(_stmt) after h(), inside the
        // finally, so it is returned on failure too.
        final f_2 _stmt = this.__preparedStmtOfClear.c();
        this.database.g();
        try {
            _stmt.a();
            this.database.k();
        } finally {
            this.database.h();
            this.__preparedStmtOfClear.a(_stmt);
        }
    }

    @Override
    public List<BindEntity> getBindList() {
        // Only rows whose bindState is exactly 'bind' are returned, newest createTime first; rows
        // set to 'unbind' by clear() are excluded.
        final String _sql = "select * from table_bind where bindState = 'bind' order by createTime desc";
        final m _statement = m.a(_sql, 0);
        this.database.f();
        // Columns are looked up by name, so the column order that select * yields does not matter.
        final Cursor _cursor = androidx.room.b.b_2.a(this.database, _statement, false);
        try {
            final int _cursorIndexOfMobileId = androidx.room.b.a_2.a(_cursor, "mobileId");
            final int _cursorIndexOfExtensionId = androidx.room.b.a_2.a(_cursor, "extensionId");
            final int _cursorIndexOfBindState = androidx.room.b.a_2.a(_cursor, "bindState");
            final int _cursorIndexOfUserAgent = androidx.room.b.a_2.a(_cursor, "userAgent");
            final int _cursorIndexOfAesKey = androidx.room.b.a_2.a(_cursor, "aesKey");
            final int _cursorIndexOfHmacKey = androidx.room.b.a_2.a(_cursor, "hmacKey");
            final int _cursorIndexOfBindId = androidx.room.b.a_2.a(_cursor, "bindId");
            final int _cursorIndexOfCreateTime = androidx.room.b.a_2.a(_cursor, "createTime");
            final int _cursorIndexOfUpdateTime = androidx.room.b.a_2.a(_cursor, "updateTime");
            // Sized from the row count; an empty table gives an empty list, never null.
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
            // _statement.a() follows in the same finally, so both run even if reading a row
            // throws.
            _cursor.close();
            _statement.a();
        }
    }

    @Override
    public LiveData<List<BindEntity>> getBindListLiveData() {
        final String _sql = "select * from table_bind where bindState = 'bind' order by createTime desc";
        final m _statement = m.a(_sql, 0);
        // table_bind is the only table this query reads, so it is the one name passed here.
        return this.database.l().a(new String[]{"table_bind"}, false, new Callable<List<BindEntity>>() {
            @Override
            public List<BindEntity> call() throws Exception {
                final Cursor _cursor = androidx.room.b.b_2.a(BindDaoImpl.this.database, _statement, false);
                try {
                    final int _cursorIndexOfMobileId = androidx.room.b.a_2.a(_cursor, "mobileId");
                    final int _cursorIndexOfExtensionId = androidx.room.b.a_2.a(_cursor, "extensionId");
                    final int _cursorIndexOfBindState = androidx.room.b.a_2.a(_cursor, "bindState");
                    final int _cursorIndexOfUserAgent = androidx.room.b.a_2.a(_cursor, "userAgent");
                    final int _cursorIndexOfAesKey = androidx.room.b.a_2.a(_cursor, "aesKey");
                    final int _cursorIndexOfHmacKey = androidx.room.b.a_2.a(_cursor, "hmacKey");
                    final int _cursorIndexOfBindId = androidx.room.b.a_2.a(_cursor, "bindId");
                    final int _cursorIndexOfCreateTime = androidx.room.b.a_2.a(_cursor, "createTime");
                    final int _cursorIndexOfUpdateTime = androidx.room.b.a_2.a(_cursor, "updateTime");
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

            // call() reuses _statement and never passes it to a(), so it can run more than once;
            // a() waits until this object is finalized.
            @Override
            protected void finalize() {
                _statement.a();
            }
        });
    }
}
