package com.dradelix.db;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * A KeePass database in memory: the group tree under the root and a flat list of its entries.
 * A plain Database is read only (a KeePass 1 file); a LocalDatabase can be written as KDBX.
 */
public class Database {

    final RootGroup rootGroup;

    private final List<VpimEntry> entries = new ArrayList<>();

    /**
     * The standard fields stored protected (KeePass's memory protection setting).
     */
    final Set<String> protectedFields;

    String password;

    private String path;

    Database(RootGroup rootGroup, Set<String> protectedFields) {
        this.rootGroup = rootGroup;
        this.protectedFields = protectedFields;
    }

    Database(RootGroup rootGroup) {
        this(rootGroup, new HashSet<>(Collections.singleton(EntryV4.PASSWORD)));
    }

    public List<VpimEntry> getEntries() {
        return entries;
    }

    public Group getRootGroup() {
        return rootGroup;
    }

    /**
     * Adds the entries of the group and its subgroups to the entry list; loading the root group
     * rebuilds the list.
     */
    public void loadGroup(Group group) {
        if (group == rootGroup) {
            entries.clear();
        }
        entries.addAll(group.entries);
        for (Group child : group.groups) {
            loadGroup(child);
        }
    }

    /**
     * Whether the database can be saved under this password.
     */
    public boolean isWritable(String password) {
        return false;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setMasterKey(String password, InputStream keyFile)
            throws InvalidKeyFileException, IOException {
        if (keyFile != null) {
            throw new InvalidKeyFileException("Key files are not supported");
        }
        this.password = password;
    }

    public void addEntry(VpimEntry entry, Group group) {
        entry.parent = group;
        group.entries.add(entry);
        entries.add(entry);
    }

    public void deleteEntry(VpimEntry entry) {
        if (entry.parent != null) {
            entry.parent.entries.remove(entry);
        }
        entries.remove(entry);
    }

    public void undoDeleteEntry(VpimEntry entry, Group group) {
        if (group != null && !group.entries.contains(entry)) {
            addEntry(entry, group);
        }
    }

    VpimEntry findEntry(UUID uuid) {
        for (VpimEntry entry : entries) {
            if (entry.getUUID().equals(uuid)) {
                return entry;
            }
        }
        return null;
    }

    boolean protects(String field) {
        return protectedFields.contains(field);
    }
}
