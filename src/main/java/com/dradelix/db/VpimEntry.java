package com.dradelix.db;

import java.util.UUID;

/**
 * An entry of the vault: the five standard KeePass fields, its id and the group that holds it.
 * Getters never return null.
 */
public abstract class VpimEntry {

    Group parent;

    public abstract UUID getUUID();

    public abstract String getTitle();

    public abstract String getUrl();

    public abstract String getUsername();

    public abstract String getPassword();

    public abstract String getNotes();

    /**
     * The database decides whether the field is stored protected (its memory protection setting).
     */
    public abstract void setTitle(String title, Database db);

    public abstract void setUrl(String url, Database db);

    public abstract void setUsername(String username, Database db);

    public abstract void setPassword(String password, Database db);

    public abstract void setNotes(String notes, Database db);

    public Group getGroup() {
        return parent;
    }

    /**
     * True for the meta-stream entries a KeePass 1 file keeps for its own settings; they are no
     * user data.
     */
    public abstract boolean isHidden();
}
