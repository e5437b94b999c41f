package com.dradelix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dradelix.db.load.DatabaseReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The vault file through the model the way VaultDatabaseManager drives it: a new KDBX database
 * under a password, entries added to the root group, written, opened again by its signature.
 * The outside files are KeePassJava2's samples (password "123").
 */
public class VaultFileTest {

    private static final String KEY = "q1ZbPz0w3u+Yb9m7kS2XrA==";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Database open(InputStream source, String password) throws Exception {
        InputStream in = new BufferedInputStream(source);
        in.mark(10);
        DatabaseReader reader = DatabaseFormats.getReader(in);
        in.reset();
        Database db = reader.openDatabase(in, password, null, 0L);
        db.loadGroup(db.getRootGroup());
        return db;
    }

    private static EntryV4 add(Database db, String type, String title, String user, String password, String notes) {
        EntryV4 entry = new EntryV4((RootGroup) db.getRootGroup());
        entry.attachTo((LocalDatabase) db);
        entry.setTitle(title, db);
        entry.setUsername(user, db);
        entry.setPassword(password, db);
        entry.setNotes(notes, db);
        entry.setStringField("EType", type, false);
        db.addEntry(entry, entry.getGroup());
        return entry;
    }

    private static EntryV4 byTitle(Database db, String title) {
        for (VpimEntry entry : db.getEntries()) {
            if (entry.getTitle().equals(title)) {
                return (EntryV4) entry;
            }
        }
        return null;
    }

    @Test
    public void vaultIsWrittenAndReadBackUnderItsKeyOnly() throws Exception {
        LocalDatabase db = new LocalDatabase();
        db.setMasterKey(KEY, null);
        EntryV4 login = add(db, "Password", "Mail", "alice", "s3cret ü", "note\nline 2");
        login.setUrl("https://mail.example", db);
        login.setStringField("ETags", "bank,work,", false);
        login.setStringField("LinkedApp", "com.example.mail", false);
        login.setStringField("OTP", "otpauth://totp/x?secret=JBSWY3DPEHPK3PXP", false);
        add(db, "VPIM", "alice@vpim", "", "-----BEGIN PRIVATE KEY-----", "-----BEGIN CERTIFICATE-----");
        add(db, "DSK", "DSK", "", "private pem", "public pem");
        EntryV4 dropped = add(db, "Password", "Old", "bob", "x", "");
        db.deleteEntry(dropped);
        UUID loginId = login.getUUID();

        File file = folder.newFile("vault.kdbx");
        try (OutputStream out = new FileOutputStream(file)) {
            DatabaseFormats.getWriter(db).output(out);
        }

        Database read = open(new FileInputStream(file), KEY);
        assertTrue(read instanceof LocalDatabase);
        assertEquals(3, read.getEntries().size());
        assertNull(byTitle(read, "Old"));
        EntryV4 mail = byTitle(read, "Mail");
        assertEquals(loginId, mail.getUUID());
        assertEquals(read.getRootGroup(), mail.getGroup());
        assertEquals("https://mail.example", mail.getUrl());
        assertEquals("alice", mail.getUsername());
        assertEquals("s3cret ü", mail.getPassword());
        assertEquals("note\nline 2", mail.getNotes());
        assertEquals("bank,work,", mail.getStringField("ETags"));
        assertEquals("com.example.mail", mail.getStringField("LinkedApp"));
        assertEquals("otpauth://totp/x?secret=JBSWY3DPEHPK3PXP", mail.getStringField("OTP"));
        assertEquals("Password", mail.getStringField("EType"));
        assertTrue(mail.strings.get("Password").isProtected());
        assertEquals("", mail.getStringField("ESubType"));
        EntryV4 vpim = byTitle(read, "alice@vpim");
        assertEquals("VPIM", vpim.getStringField("EType"));
        assertEquals("-----BEGIN PRIVATE KEY-----", vpim.getPassword());
        assertEquals("-----BEGIN CERTIFICATE-----", vpim.getNotes());
        EntryV4 dsk = byTitle(read, "DSK");
        assertEquals("public pem", dsk.getNotes());
        assertEquals("private pem", dsk.getPassword());
        assertTrue(read.isWritable(KEY));

        try {
            open(new FileInputStream(file), "q1ZbPz0w3u+Yb9m7kS2XrB==");
            fail("opened with a wrong key");
        } catch (InvalidPasswordException expected) {
        }
    }

    @Test
    public void outsideKdbxKeepsItsGroupTree() throws Exception {
        Database outside = open(getClass().getClassLoader().getResourceAsStream("test123.kdbx"), "123");
        assertEquals(10, outside.getEntries().size());
        EntryV4 accents = byTitle(outside, "password with accents àéç");
        assertEquals("passwords", accents.getGroup().getName());
        assertEquals(outside.getRootGroup(), accents.getGroup().getParent());
    }

    @Test
    public void keePass1FileIsReadOnlyAndHidesItsMetaStreams() throws Exception {
        Database kdb = open(getClass().getClassLoader().getResourceAsStream("test123.kdb"), "123");
        List<String> visible = new ArrayList<>();
        int hidden = 0;
        for (VpimEntry entry : kdb.getEntries()) {
            if (entry.isHidden()) {
                hidden++;
            } else {
                visible.add(entry.getTitle());
            }
        }
        assertEquals(10, visible.size());
        assertEquals(3, hidden);
        assertEquals("pass", byTitle(kdb, "hello world").getPassword());
        assertFalse(kdb instanceof LocalDatabase);
        assertNull(DatabaseFormats.getWriter(kdb));

        try {
            open(getClass().getClassLoader().getResourceAsStream("test123.kdb"), "124");
            fail("opened with a wrong password");
        } catch (InvalidPasswordException expected) {
        }
    }
}
