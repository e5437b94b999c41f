package com.dradelix.app.global.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import com.dradelix.app.settings.data.AchievementDao;
import com.dradelix.app.settings.data.AchievementEntity;
import com.dradelix.app.vpim.dao.ContactDao;
import com.dradelix.app.vpim.dao.ContactEntity;
import com.dradelix.app.vpim.dao.GroupDao;
import com.dradelix.app.vpim.dao.GroupEntity;
import com.dradelix.app.vpim.dao.MessageDao;
import com.dradelix.app.vpim.dao.MessageEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private AppDatabase db;

    @Before
    public void open() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries().build();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void contactsAreKeptByEmail() {
        ContactDao dao = db.vpimDao();
        dao.insert(new ContactEntity("en:1-2-3", "Ann", "CERT-A"));
        dao.insert(new ContactEntity("en:1-2-3", null, "CERT-B"));
        dao.insert(new ContactEntity("en:4-5-6", "Bob", "CERT-C"));

        assertEquals(new ContactEntity("en:1-2-3", null, "CERT-B"), dao.findByEmail("en:1-2-3"));
        assertEquals(2, dao.getAll().size());
        dao.deleteByEmail("en:4-5-6");
        assertNull(dao.findByEmail("en:4-5-6"));
    }

    @Test
    public void groupsAreStoredUpdatedAndDeletedByName() {
        GroupDao dao = db.contactDao();
        dao.insert(new GroupEntity("Team", "a,b"));
        dao.update(new GroupEntity("Team", "a,b,c"));

        assertEquals("a,b,c", dao.findByName("Team").getContacts());
        dao.deleteByName("Team");
        assertNull(dao.findByName("Team"));
    }

    @Test
    public void recordsComeBackNewestFirstAndDeleteById() {
        MessageDao dao = db.shareContactDao();
        dao.insert(new MessageEntity("m1", "me", "you", 1000L, "CMS1", "c1"));
        dao.insert(new MessageEntity("m2", "you", "me", 2000L, "CMS2", "c2"));

        List<MessageEntity> all = dao.getAll();
        assertEquals("m2", all.get(0).getMessageId());
        assertEquals(new MessageEntity("m1", "me", "you", 1000L, "CMS1", "c1"), dao.findById("m1"));
        dao.deleteById("m1");
        assertNull(dao.findById("m1"));
        assertEquals(1, dao.getAll().size());
    }

    @Test
    public void achievementsAreStoredAndCleared() {
        AchievementDao dao = db.achievementsDao();
        dao.insert(new AchievementEntity(1001));
        dao.insert(new AchievementEntity(1007));

        assertEquals(1007, dao.findById(1007).getAchievementId());
        assertEquals(2, dao.getAll().size());
        dao.clear();
        assertTrue(dao.getAll().isEmpty());
    }
}
