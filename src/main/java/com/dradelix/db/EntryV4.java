package com.dradelix.db;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * A KeePass 2 entry: every field, standard or custom (EType, ETags, ...), is a named string.
 */
public class EntryV4 extends VpimEntry {

    public static final String TITLE = "Title";
    public static final String URL = "URL";
    public static final String USER_NAME = "UserName";
    public static final String PASSWORD = "Password";
    public static final String NOTES = "Notes";

    /**
     * The standard icon number of the entry.
     */
    public static class Icon implements Cloneable {
        public final int iconId;

        public Icon(int iconId) {
            this.iconId = iconId;
        }

        @Override
        public Icon clone() {
            try {
                return (Icon) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public UUID uuid = UUID.randomUUID();

    public HashMap<String, ProtectedString> strings = new HashMap<>();

    /**
     * Attached files by name.
     */
    public HashMap<String, byte[]> attachments = new HashMap<>();

    /**
     * Earlier versions of this entry, oldest first.
     */
    public ArrayList<EntryV4> history = new ArrayList<>();

    public Icon icon = new Icon(0);

    Date creationTime = new Date();

    Date lastModificationTime = creationTime;

    Date lastAccessTime = creationTime;

    boolean hidden;

    public EntryV4() {
    }

    /**
     * The entry belongs to the group only once it is added to the database with it.
     */
    public EntryV4(Group parent) {
        this.parent = parent;
    }

    /**
     * Makes the entry's id unique in the database it is going to be added to.
     */
    public void attachTo(LocalDatabase db) {
        while (db.findEntry(uuid) != null) {
            uuid = UUID.randomUUID();
        }
    }

    @Override
    public UUID getUUID() {
        return uuid;
    }

    public String getStringField(String key) {
        ProtectedString value = strings.get(key);
        return value == null ? "" : value.toString();
    }

    public void setStringField(String key, String value, boolean protect) {
        strings.put(key, new ProtectedString(protect, value));
    }

    private void setStandardField(String key, String value, Database db) {
        setStringField(key, value, db != null && db.protects(key));
    }

    @Override
    public String getTitle() {
        return getStringField(TITLE);
    }

    @Override
    public String getUrl() {
        return getStringField(URL);
    }

    @Override
    public String getUsername() {
        return getStringField(USER_NAME);
    }

    @Override
    public String getPassword() {
        return getStringField(PASSWORD);
    }

    @Override
    public String getNotes() {
        return getStringField(NOTES);
    }

    @Override
    public void setTitle(String title, Database db) {
        setStandardField(TITLE, title, db);
    }

    @Override
    public void setUrl(String url, Database db) {
        setStandardField(URL, url, db);
    }

    @Override
    public void setUsername(String username, Database db) {
        setStandardField(USER_NAME, username, db);
    }

    @Override
    public void setPassword(String password, Database db) {
        setStandardField(PASSWORD, password, db);
    }

    @Override
    public void setNotes(String notes, Database db) {
        setStandardField(NOTES, notes, db);
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    public void setLastAccessTime(Date time) {
        lastAccessTime = time;
    }

    public void setLastModificationTime(Date time) {
        lastModificationTime = time;
    }

    /**
     * Marks the entry as accessed now, and as modified if asked; with touchParents the groups up
     * to the root are marked the same way.
     */
    public void touch(boolean modified, boolean touchParents) {
        Date now = new Date();
        lastAccessTime = now;
        if (modified) {
            lastModificationTime = now;
        }
        if (touchParents && parent != null) {
            parent.touch(modified, true);
        }
    }
}
