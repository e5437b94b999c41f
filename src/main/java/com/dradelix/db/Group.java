package com.dradelix.db;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A group of the vault file, with its subgroups and entries.
 */
public class Group {

    UUID uuid = UUID.randomUUID();

    String name;

    int iconId = 48;

    Group parent;

    final List<Group> groups = new ArrayList<>();

    final List<VpimEntry> entries = new ArrayList<>();

    Date creationTime = new Date();

    Date lastModificationTime = creationTime;

    Date lastAccessTime = creationTime;

    Group(String name) {
        this.name = name == null ? "" : name;
    }

    public Group getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    void touch(boolean modified, boolean touchParents) {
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
