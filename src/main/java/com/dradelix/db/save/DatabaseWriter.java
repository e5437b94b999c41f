package com.dradelix.db.save;

import com.dradelix.db.KeePassFormat;
import com.dradelix.db.LocalDatabase;
import com.dradelix.db.PwDbOutputException;

import java.io.OutputStream;

/**
 * Writes a database as a KeePass 2 (KDBX 3.1) file under its password.
 */
public class DatabaseWriter {

    private final LocalDatabase database;

    public DatabaseWriter(LocalDatabase database) {
        this.database = database;
    }

    public void output(OutputStream out) throws PwDbOutputException {
        KeePassFormat.writeKdbx(database, out);
    }
}
