package com.dradelix.db;

import org.bouncycastle.util.encoders.Base64;
import org.linguafranca.pwdb.kdb.KdbCredentials;
import org.linguafranca.pwdb.kdb.KdbDatabase;
import org.linguafranca.pwdb.kdb.KdbEntry;
import org.linguafranca.pwdb.kdb.KdbGroup;
import org.linguafranca.pwdb.kdb.KdbHeader;
import org.linguafranca.pwdb.kdb.KdbSerializer;
import org.linguafranca.pwdb.kdbx.KdbxCreds;
import org.linguafranca.pwdb.kdbx.dom.DomSerializableDatabase;
import org.linguafranca.pwdb.kdbx.stream_3_1.KdbxStreamFormat;
import org.spongycastle.crypto.io.InvalidCipherTextIOException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPInputStream;


/**
 * The file formats. KeePassJava2 does the KDBX 3.1 container (AES-KDF, AES-256, gzip, the Salsa20
 * inner stream that protects values) and reads KeePass 1 files; this class maps the KDBX XML and
 * the KeePass 1 tree to the model.
 */
public final class KeePassFormat {

    private static final List<String> STANDARD_FIELDS = Arrays.asList(
            EntryV4.TITLE, EntryV4.USER_NAME, EntryV4.PASSWORD, EntryV4.URL, EntryV4.NOTES);

    private KeePassFormat() {
    }

    public static LocalDatabase readKdbx(InputStream in, String password)
            throws IOException, InvalidDBException {
        DomSerializableDatabase file = DomSerializableDatabase.createEmptyDatabase();
        try {
            new KdbxStreamFormat().load(file, new KdbxCreds(password.getBytes(StandardCharsets.UTF_8)), in);
        } catch (IllegalStateException e) {
            String message = String.valueOf(e.getMessage());
            if (message.contains("credentials")) {
                throw new InvalidPasswordException("Invalid password", e);
            }
            throw new InvalidDBException(message, e);
        }
        Element keePassFile = file.getDoc().getDocumentElement();
        Element meta = child(keePassFile, "Meta");
        Element rootGroup = child(child(keePassFile, "Root"), "Group");
        if (meta == null || rootGroup == null) {
            throw new InvalidDBException("No root group");
        }

        Set<String> protectedFields = new HashSet<>();
        Element memoryProtection = child(meta, "MemoryProtection");
        for (String field : STANDARD_FIELDS) {
            if ("True".equalsIgnoreCase(text(memoryProtection, "Protect" + field))) {
                protectedFields.add(field);
            }
        }
        LocalDatabase db = new LocalDatabase(new RootGroup(text(rootGroup, "Name")), protectedFields);
        db.password = password;
        readGroup(rootGroup, db.rootGroup, db, child(meta, "Binaries"));
        return db;
    }

    private static void readGroup(Element element, Group group, Database db, Element binaries) {
        group.uuid = readUuid(text(element, "UUID"));
        group.iconId = readInt(text(element, "IconID"), 48);
        Element times = child(element, "Times");
        group.creationTime = readTime(text(times, "CreationTime"));
        group.lastModificationTime = readTime(text(times, "LastModificationTime"));
        group.lastAccessTime = readTime(text(times, "LastAccessTime"));
        for (Element childElement : children(element, "Entry")) {
            EntryV4 entry = readEntry(childElement, db, binaries);
            entry.parent = group;
            group.entries.add(entry);
        }
        for (Element childElement : children(element, "Group")) {
            Group childGroup = new Group(text(childElement, "Name"));
            childGroup.parent = group;
            group.groups.add(childGroup);
            readGroup(childElement, childGroup, db, binaries);
        }
    }

    private static EntryV4 readEntry(Element element, Database db, Element binaries) {
        EntryV4 entry = new EntryV4();
        entry.uuid = readUuid(text(element, "UUID"));
        entry.icon = new EntryV4.Icon(readInt(text(element, "IconID"), 0));
        Element times = child(element, "Times");
        entry.creationTime = readTime(text(times, "CreationTime"));
        entry.lastModificationTime = readTime(text(times, "LastModificationTime"));
        entry.lastAccessTime = readTime(text(times, "LastAccessTime"));
        for (Element string : children(element, "String")) {
            // The protection of a read value is lost when it is decrypted; standard fields take the
            // database setting again.
            String key = text(string, "Key");
            entry.setStringField(key, text(string, "Value"), db.protects(key));
        }
        for (Element binary : children(element, "Binary")) {
            Element value = child(binary, "Value");
            entry.attachments.put(text(binary, "Key"), readBinary(value, binaries));
        }
        for (Element old : children(child(element, "History"), "Entry")) {
            entry.history.add(readEntry(old, db, binaries));
        }
        return entry;
    }

    /**
     * A value either refers to the shared binaries of the file (Ref) or holds its Base64 inline.
     */
    private static byte[] readBinary(Element value, Element binaries) {
        if (value == null) {
            return new byte[0];
        }
        Element source = value;
        if (value.hasAttribute("Ref")) {
            source = null;
            for (Element shared : children(binaries, "Binary")) {
                if (value.getAttribute("Ref").equals(shared.getAttribute("ID"))) {
                    source = shared;
                }
            }
            if (source == null) {
                return new byte[0];
            }
        }
        byte[] data = Base64.decode(source.getTextContent().trim());
        if ("True".equalsIgnoreCase(source.getAttribute("Compressed"))) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
                data = readAll(in);
            } catch (IOException e) {
                return new byte[0];
            }
        }
        return data;
    }

    public static void writeKdbx(LocalDatabase db, OutputStream out) throws PwDbOutputException {
        try {
            DomSerializableDatabase file = DomSerializableDatabase.createEmptyDatabase();
            Document doc = file.getDoc();
            Element keePassFile = doc.getDocumentElement();
            Element memoryProtection = child(child(keePassFile, "Meta"), "MemoryProtection");
            for (String field : STANDARD_FIELDS) {
                child(memoryProtection, "Protect" + field).setTextContent(db.protects(field) ? "True" : "False");
            }
            Element root = child(keePassFile, "Root");
            root.replaceChild(writeGroup(doc, db.rootGroup), child(root, "Group"));
            new KdbxStreamFormat().save(file, new KdbxCreds(db.password.getBytes(StandardCharsets.UTF_8)), out);
        } catch (IOException | RuntimeException e) {
            throw new PwDbOutputException(e);
        }
    }

    private static Element writeGroup(Document doc, Group group) {
        Element element = doc.createElement("Group");
        add(doc, element, "UUID", writeUuid(group.uuid));
        add(doc, element, "Name", group.name);
        add(doc, element, "IconID", String.valueOf(group.iconId));
        element.appendChild(writeTimes(doc, group.creationTime, group.lastModificationTime, group.lastAccessTime));
        add(doc, element, "IsExpanded", "True");
        for (VpimEntry entry : group.entries) {
            if (entry instanceof EntryV4) {
                element.appendChild(writeEntry(doc, (EntryV4) entry));
            }
        }
        for (Group child : group.groups) {
            element.appendChild(writeGroup(doc, child));
        }
        return element;
    }

    private static Element writeEntry(Document doc, EntryV4 entry) {
        Element element = doc.createElement("Entry");
        add(doc, element, "UUID", writeUuid(entry.uuid));
        add(doc, element, "IconID", String.valueOf(entry.icon.iconId));
        element.appendChild(writeTimes(doc, entry.creationTime, entry.lastModificationTime, entry.lastAccessTime));
        for (Map.Entry<String, ProtectedString> field : entry.strings.entrySet()) {
            Element string = add(doc, element, "String", null);
            add(doc, string, "Key", field.getKey());
            Element value = add(doc, string, "Value", field.getValue().toString());
            if (field.getValue().isProtected()) {
                value.setAttribute("Protected", "True");
            }
        }
        for (Map.Entry<String, byte[]> attachment : entry.attachments.entrySet()) {
            Element binary = add(doc, element, "Binary", null);
            add(doc, binary, "Key", attachment.getKey());
            add(doc, binary, "Value", Base64.toBase64String(attachment.getValue()));
        }
        if (!entry.history.isEmpty()) {
            Element history = add(doc, element, "History", null);
            for (EntryV4 old : entry.history) {
                history.appendChild(writeEntry(doc, old));
            }
        }
        return element;
    }

    private static Element writeTimes(Document doc, Date creation, Date modification, Date access) {
        Element times = doc.createElement("Times");
        add(doc, times, "LastModificationTime", formatter().format(modification));
        add(doc, times, "CreationTime", formatter().format(creation));
        add(doc, times, "LastAccessTime", formatter().format(access));
        add(doc, times, "ExpiryTime", formatter().format(creation));
        add(doc, times, "Expires", "False");
        add(doc, times, "UsageCount", "0");
        add(doc, times, "LocationChanged", formatter().format(modification));
        return times;
    }

    /**
     * A KeePass 1 file has no root group of its own: its top groups go under an unnamed root. Its
     * meta-stream entries are kept, hidden.
     */
    public static Database readKdb(InputStream in, String password, final long rounds)
            throws IOException, InvalidDBException {
        byte[] data = readAll(in);
        KdbCredentials credentials = new KdbCredentials.Password(password.getBytes(StandardCharsets.ISO_8859_1));
        checkKdbPassword(data, credentials, rounds);
        KdbHeader header = new KdbHeader() {
            @Override
            public void setTransformRounds(long transformRounds) {
                super.setTransformRounds(rounds > 0 ? rounds : transformRounds);
            }
        };
        KdbDatabase kdb;
        try {
            kdb = KdbSerializer.createKdbDatabase(credentials, header, new ByteArrayInputStream(data));
        } catch (IllegalStateException e) {
            throw new InvalidDBException(String.valueOf(e.getMessage()), e);
        }
        Database db = new Database(new RootGroup(""));
        db.password = password;
        readKdbGroup(kdb.getRootGroup(), db.rootGroup, db);
        return db;
    }

    /**
     * Decrypts the content and compares its SHA-256 with the header's before anything is parsed,
     * since content decrypted with a wrong key is garbage that the parser does not stop on.
     * The KeePass 1 header is 124 bytes: signatures, flags, version, master seed, IV, group and
     * entry counts, content hash, transform seed and rounds, little-endian.
     */
    private static void checkKdbPassword(byte[] data, KdbCredentials credentials, long rounds)
            throws IOException, InvalidDBException {
        if (data.length < 124) {
            throw new InvalidDBException("File too short");
        }
        ByteBuffer buffer = ByteBuffer.wrap(data, 8, 116).order(ByteOrder.LITTLE_ENDIAN);
        KdbHeader header = new KdbHeader();
        header.setFlags(buffer.getInt());
        header.setVersion(buffer.getInt());
        header.setMasterSeed(take(buffer, 16));
        header.setEncryptionIv(take(buffer, 16));
        buffer.getInt();
        buffer.getInt();
        byte[] contentHash = take(buffer, 32);
        header.setTransformSeed(take(buffer, 32));
        long headerRounds = buffer.getInt() & 0xFFFFFFFFL;
        header.setTransformRounds(rounds > 0 ? rounds : headerRounds);
        byte[] content;
        try {
            content = readAll(header.createDecryptedInputStream(credentials.getKey(),
                    new ByteArrayInputStream(data, 124, data.length - 124)));
        } catch (IllegalStateException e) {
            throw new InvalidDBException(String.valueOf(e.getMessage()), e);
        } catch (InvalidCipherTextIOException e) {
            // The padding of the last block came out wrong: the key is wrong.
            throw new InvalidPasswordException("Invalid password", e);
        }
        try {
            if (!MessageDigest.isEqual(contentHash, MessageDigest.getInstance("SHA-256").digest(content))) {
                throw new InvalidPasswordException("Invalid password", null);
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] take(ByteBuffer buffer, int length) {
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return bytes;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void readKdbGroup(KdbGroup source, Group group, Database db) {
        for (KdbEntry kdbEntry : source.getEntries()) {
            EntryV4 entry = new EntryV4();
            entry.uuid = kdbEntry.getUuid();
            entry.setTitle(kdbEntry.getTitle(), db);
            entry.setUsername(kdbEntry.getUsername(), db);
            entry.setPassword(kdbEntry.getPassword(), db);
            entry.setUrl(kdbEntry.getUrl(), db);
            entry.setNotes(kdbEntry.getNotes(), db);
            entry.icon = new EntryV4.Icon(kdbEntry.getIcon().getIndex());
            entry.creationTime = kdbEntry.getCreationTime();
            entry.lastModificationTime = kdbEntry.getLastModificationTime();
            entry.lastAccessTime = kdbEntry.getLastAccessTime();
            if (kdbEntry.getBinaryData() != null && kdbEntry.getBinaryData().length > 0) {
                entry.attachments.put(kdbEntry.getBinaryDescription(), kdbEntry.getBinaryData());
            }
            entry.hidden = "Meta-Info".equals(kdbEntry.getTitle()) && "SYSTEM".equals(kdbEntry.getUsername())
                    && "$".equals(kdbEntry.getUrl()) && "bin-stream".equals(kdbEntry.getBinaryDescription());
            entry.parent = group;
            group.entries.add(entry);
        }
        for (KdbGroup kdbGroup : source.getGroups()) {
            Group child = new Group(kdbGroup.getName());
            child.uuid = kdbGroup.getUuid();
            child.parent = group;
            group.groups.add(child);
            readKdbGroup(kdbGroup, child, db);
        }
    }

    private static SimpleDateFormat formatter() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static Date readTime(String value) {
        try {
            return formatter().parse(value);
        } catch (ParseException e) {
            return new Date();
        }
    }

    private static int readInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static UUID readUuid(String base64) {
        byte[] bytes = base64.isEmpty() ? new byte[0] : Base64.decode(base64);
        if (bytes.length != 16) {
            return UUID.randomUUID();
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return new UUID(buffer.getLong(), buffer.getLong());
    }

    private static String writeUuid(UUID uuid) {
        ByteBuffer buffer = ByteBuffer.allocate(16);
        buffer.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        return Base64.toBase64String(buffer.array());
    }

    private static Element add(Document doc, Element parent, String name, String text) {
        Element element = doc.createElement(name);
        if (text != null) {
            element.setTextContent(text);
        }
        parent.appendChild(element);
        return element;
    }

    private static Element child(Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<>();
        if (parent != null) {
            for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element && name.equals(node.getNodeName())) {
                    found.add((Element) node);
                }
            }
        }
        return found;
    }

    private static String text(Element parent, String name) {
        Element element = child(parent, name);
        return element == null ? "" : element.getTextContent();
    }
}
