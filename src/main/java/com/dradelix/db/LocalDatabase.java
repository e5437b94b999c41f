package com.dradelix.db;

import java.nio.charset.StandardCharsets;
import java.util.Set;

/**
 * A KeePass 2 (KDBX) database: new with an empty root group, or read from a file; written back
 * with DatabaseFormats.getWriter.
 */
public class LocalDatabase extends Database {

    public LocalDatabase() {
        super(new RootGroup(""));
    }

    LocalDatabase(RootGroup rootGroup, Set<String> protectedFields) {
        super(rootGroup, protectedFields);
    }

    /**
     * KDBX keys the password as UTF-8, which any password encodes in unless it holds broken
     * surrogates.
     */
    @Override
    public boolean isWritable(String password) {
        return password != null && StandardCharsets.UTF_8.newEncoder().canEncode(password);
    }
}
