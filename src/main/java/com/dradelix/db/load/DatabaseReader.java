package com.dradelix.db.load;

import com.dradelix.db.Database;
import com.dradelix.db.InvalidDBException;
import com.dradelix.db.InvalidKeyFileException;
import com.dradelix.db.KeePassFormat;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a KeePass 2 (KDBX 3.1) or KeePass 1 (KDB) file with its password.
 */
public class DatabaseReader {

    private final boolean keePass1;

    public DatabaseReader(boolean keePass1) {
        this.keePass1 = keePass1;
    }

    /**
     * rounds, when above 0, replaces the key transformation rounds a KeePass 1 header states (for
     * files written with a wrong count); KDBX ignores it.
     */
    public Database openDatabase(InputStream in, String password, InputStream keyFile, long rounds)
            throws IOException, InvalidDBException {
        if (keyFile != null) {
            throw new InvalidKeyFileException("Key files are not supported");
        }
        return keePass1 ? KeePassFormat.readKdb(in, password, rounds) : KeePassFormat.readKdbx(in, password);
    }
}
