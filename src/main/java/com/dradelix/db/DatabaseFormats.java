package com.dradelix.db;

import com.dradelix.db.load.DatabaseReader;
import com.dradelix.db.save.DatabaseWriter;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picks the reader by the file signature and the writer by the database kind.
 */
public final class DatabaseFormats {

    private static final int SIGNATURE_1 = 0x9AA2D903;
    private static final int SIGNATURE_2_KDB = 0xB54BFB65;
    private static final int SIGNATURE_2_KDBX = 0xB54BFB67;

    private DatabaseFormats() {
    }

    /**
     * Reads the 8 signature bytes only, so a caller can mark and reset the stream around it.
     */
    public static DatabaseReader getReader(InputStream in) throws IOException, InvalidDBException {
        byte[] signature = new byte[8];
        int read = 0;
        while (read < signature.length) {
            int n = in.read(signature, read, signature.length - read);
            if (n < 0) {
                throw new InvalidDBException("File too short");
            }
            read += n;
        }
        int first = littleEndianInt(signature, 0);
        int second = littleEndianInt(signature, 4);
        if (first == SIGNATURE_1 && second == SIGNATURE_2_KDBX) {
            return new DatabaseReader(false);
        }
        if (first == SIGNATURE_1 && second == SIGNATURE_2_KDB) {
            return new DatabaseReader(true);
        }
        throw new InvalidDBException("Not a KeePass database");
    }

    /**
     * Null for a database that cannot be written (a KeePass 1 file).
     */
    public static DatabaseWriter getWriter(Database db) {
        return db instanceof LocalDatabase ? new DatabaseWriter((LocalDatabase) db) : null;
    }

    private static int littleEndianInt(byte[] b, int offset) {
        return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8
                | (b[offset + 2] & 0xFF) << 16 | (b[offset + 3] & 0xFF) << 24;
    }
}
