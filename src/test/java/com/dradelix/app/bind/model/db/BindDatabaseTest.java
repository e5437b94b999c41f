package com.dradelix.app.bind.model.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.room.Room;

import com.dradelix.app.bind.model.dao.BindDao;
import com.dradelix.app.bind.model.dao.RecentDao;
import com.dradelix.app.bind.model.entity.BindEntity;
import com.dradelix.app.bind.model.entity.RecentEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BindDatabaseTest {
    private BindDatabase db;

    @Before
    public void open() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), BindDatabase.class)
                .allowMainThreadQueries().setQueryExecutor(Runnable::run).build();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void onlyBoundRowsAreListedAndClearUnbindsThem() {
        BindDao dao = db.getBindDao();
        dao.insert(new BindEntity("m1", "e1", "bind", "UA", "AES1", "HMAC1", "m1e1", 1000L, 1000L));
        dao.insert(new BindEntity("m1", "e2", "init", "UA", "AES2", "", "m1e2", 2000L, 2000L));
        dao.update(new BindEntity("m1", "e2", "bind", "UA", "AES2", "HMAC2", "m1e2", 2000L, 3000L));

        List<BindEntity> bound = dao.getBindList();
        assertEquals(Arrays.asList("m1e2", "m1e1"), Arrays.asList(bound.get(0).getBindId(), bound.get(1).getBindId()));
        assertEquals("HMAC2", bound.get(0).getHmacKey());
        dao.clear();
        assertTrue(dao.getBindList().isEmpty());
    }

    @Test
    public void recentEntriesAreKeptByKeyNewestFirst() {
        RecentDao dao = db.getRecentDao();
        dao.insert(new RecentEntity(1, "uuid-a", 100L));
        dao.insert(new RecentEntity(1, "uuid-b", 200L));
        dao.insert(new RecentEntity(1, "uuid-a", 300L));
        dao.updateType(2, "uuid-b");

        assertEquals(Arrays.asList(new RecentEntity(1, "uuid-a", 300L), new RecentEntity(2, "uuid-b", 200L)),
                observe(dao.getRecentList()));
        dao.delete(new RecentEntity(0, "uuid-a", 0L));
        assertEquals(Arrays.asList(new RecentEntity(2, "uuid-b", 200L)), observe(dao.getRecentList()));
    }

    private static <T> T observe(LiveData<T> data) {
        Object[] seen = new Object[1];
        data.observeForever(value -> seen[0] = value);
        shadowOf(Looper.getMainLooper()).idle();
        @SuppressWarnings("unchecked") T value = (T) seen[0];
        return value;
    }
}
